package com.lanridor.kboxth.alladapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.kboxth.R;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.model.ToDownListBean;
import com.lanridor.kboxth.model.VinfoBean;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.Objects;

public final class DownVidAdapter extends RecyclerView.Adapter<BaseHolder> {
    public final VidInfoActivity activity;
    public final ArrayList<VinfoBean.InfoBean.VdBean.LinkBean> links;
    /**
     * Picked links in tap order, matched to links by url equal to dlink, each holding the link's
     * num, its dlink and an empty third value.
     */
    public ArrayList<ToDownListBean> selectedList;

    public static final class MovieItemHolder extends BaseHolder {
        public final QMUIRoundButton numButton;

        public MovieItemHolder(View view) {
            super(view);
            this.numButton = (QMUIRoundButton) view.findViewById(R.id.bt_num);
        }

        public final QMUIRoundButton getNumButton() {
            return this.numButton;
        }
    }

    public DownVidAdapter(VidInfoActivity vidInfoActivity, ArrayList<VinfoBean.InfoBean.VdBean.LinkBean> alist) {
        this.links = alist;
        this.activity = vidInfoActivity;
        this.selectedList = new ArrayList<>();
    }

    public final ArrayList<VinfoBean.InfoBean.VdBean.LinkBean> getLinks() {
        return this.links;
    }

    public final VidInfoActivity getActivity() {
        return this.activity;
    }

    public final ArrayList<ToDownListBean> getSelectedList() {
        return this.selectedList;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.lay_bt_down, viewGroup, false);
        return new MovieItemHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.links.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, final int i) {
        if (baseHolder instanceof MovieItemHolder) {
            QMUIRoundButton numButton = ((MovieItemHolder) baseHolder).getNumButton();
            ArrayList<VinfoBean.InfoBean.VdBean.LinkBean> arrayList = this.links;
            // The button label is the link's num.
            numButton.setText(arrayList.get(i).getNum());
            // A recycled button shows whether this episode is picked, not the one it showed before.
            boolean picked = false;
            // Linear scan: the link counts as picked when any entry's url equals its dlink.
            for (ToDownListBean bean : this.selectedList) {
                picked = picked || Objects.equals(bean.getUrl(), arrayList.get(i).getDlink());
            }
            numButton.setTag(picked ? "2" : "1");
            // -1 is 0xFFFFFFFF, opaque white, used as the unpicked background.
            numButton.setBackgroundColor(picked ? this.activity.getResources().getColor(R.color.colorAccent) : -1);
            ((MovieItemHolder) baseHolder).getNumButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Tag "2" marks a link chosen for download; other tags deselect it
                    int x = 0;
                    // Any tag other than "1" counts as picked, so this branch deselects: it resets
                    // the tag and colour, then removes the first entry whose url equals this
                    // link's dlink.
                    if (!Objects.equals(((MovieItemHolder) baseHolder).getNumButton().getTag(), "1")) {
                        ((MovieItemHolder) baseHolder).getNumButton().setTag("1");
                        ((MovieItemHolder) baseHolder).getNumButton().setBackgroundColor(-1);
                        // The size snapshot is safe because the loop returns straight after its
                        // one removal and never reads the shrunk list.
                        int size = DownVidAdapter.this.getSelectedList().size();
                        while (x < size) {
                            ArrayList<ToDownListBean> selectedList = DownVidAdapter.this.getSelectedList();
                            ArrayList<VinfoBean.InfoBean.VdBean.LinkBean> links = DownVidAdapter.this.getLinks();
                            if (Objects.equals(selectedList.get(x).getUrl(), links.get(i).getDlink())) {
                                DownVidAdapter.this.getSelectedList().remove(x);
                                return;
                            }
                            x++;
                        }
                        // With no matching entry the button is cleared but the list is left
                        // unchanged.
                        return;
                    }
                    ((MovieItemHolder) baseHolder).getNumButton().setTag("2");
                    ((MovieItemHolder) baseHolder).getNumButton().setBackgroundColor(DownVidAdapter.this.getActivity().getResources().getColor(2131099716));
                    String num = DownVidAdapter.this.getLinks().get(i).getNum();
                    String dlink = DownVidAdapter.this.getLinks().get(i).getDlink();
                    // Adds without looking for an existing entry; after the add the tag is "2", so
                    // the next tap on this button takes the removal branch instead.
                    DownVidAdapter.this.getSelectedList().add(new ToDownListBean(num, dlink, ""));
                }
            });
        }
    }
}
