/*
 * Fills a list of video cards with a cover loaded by Glide, the video name, an update label and a
 * secondary text line. Tapping a card opens VidInfoActivity with that video's id as the "videoid"
 * extra. The label shows the updated_done string when the state is 0, and otherwise the tvup
 * string formatted with the state number.
 */
package com.lanridor.kboxth.alladapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanridor.kboxth.R;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.model.HomeInfoModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.ArrayList;

public final class MoreListAdapter extends RecyclerView.Adapter<BaseHolder> {
    public final Activity activity;
    /**
     * Video records shown in list order; the list size is the item count.
     */
    public final ArrayList<HomeInfoModel.InfoBean.HjVideoBean> videos;

    public static final class MoreVideoHolder extends BaseHolder {
        public final QMUIAlphaTextView actorView;
        public final QMUIRadiusImageView cover;
        public final RelativeLayout mainLayout;
        public final QMUIAlphaTextView nameView;
        public final QMUIAlphaTextView tagView;

        public MoreVideoHolder(View view) {
            super(view);
            this.cover = (QMUIRadiusImageView) view.findViewById(R.id.iv);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.rlmain);
            this.nameView = (QMUIAlphaTextView) view.findViewById(R.id.tv_name);
            this.tagView = (QMUIAlphaTextView) view.findViewById(R.id.tv_tag);
            this.actorView = (QMUIAlphaTextView) view.findViewById(R.id.tv_actor);
        }

        public final QMUIRadiusImageView getCover() {
            return this.cover;
        }

        public final RelativeLayout getMainLayout() {
            return this.mainLayout;
        }

        public final QMUIAlphaTextView getNameView() {
            return this.nameView;
        }

        public final QMUIAlphaTextView getTagView() {
            return this.tagView;
        }

        public final QMUIAlphaTextView getActorView() {
            return this.actorView;
        }
    }

    public MoreListAdapter(Activity activity2, ArrayList<HomeInfoModel.InfoBean.HjVideoBean> arrayList) {
        this.activity = activity2;
        this.videos = arrayList;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final ArrayList<HomeInfoModel.InfoBean.HjVideoBean> getVideos() {
        return this.videos;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.item_morevideo, viewGroup, false);
        return new MoreVideoHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, final int i) {
        // Every holder comes from onCreateViewHolder as a MoreVideoHolder, so this check passes
        // for all rows.
        if (baseHolder instanceof MoreVideoHolder) {
            ((MoreVideoHolder) baseHolder).getMainLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Position i is captured at bind time but the list is read again at tap time,
                    // so if the list changes without a rebind the tap opens whatever video is now
                    // at i.
                    Intent intent = new Intent(MoreListAdapter.this.getActivity(), VidInfoActivity.class);
                    ArrayList<HomeInfoModel.InfoBean.HjVideoBean> videos = MoreListAdapter.this.getVideos();
                    intent.putExtra("videoid", videos.get(i).getId());
                    MoreListAdapter.this.getActivity().startActivity(intent);
                }
            });
            QMUIAlphaTextView nameView = ((MoreVideoHolder) baseHolder).getNameView();
            nameView.setText(this.videos.get(i).getName());
            RequestBuilder<Drawable> r = Glide.with(this.activity).load(this.videos.get(i).getPic());
            QMUIRadiusImageView cover = ((MoreVideoHolder) baseHolder).getCover();
            r.into(cover);
            // A state of 0 selects the finished label; any other value, negative ones included,
            // goes to the formatted label.
            if (this.videos.get(i).getState() == 0) {
                ((MoreVideoHolder) baseHolder).getTagView().setText(this.activity.getString(R.string.updated_done));
            } else {
                QMUIAlphaTextView tagView = ((MoreVideoHolder) baseHolder).getTagView();
                String string = this.activity.getString(R.string.tvup);
                // The state is passed as a boxed Integer: a %d placeholder in tvup turns state 12
                // into "12", while a placeholder that cannot take an integer, such as %f, makes
                // format throw.
                String format = String.format(string, this.videos.get(i).getState());
                tagView.setText(format);
            }
            // The tag must be non-null, since length() is called on it; an empty tag makes the
            // line show the name instead.
            CharSequence tag = this.videos.get(i).getTag();
            // Without a tag the name is shown in its place
            if (tag.length() == 0) {
                ((MoreVideoHolder) baseHolder).getActorView().setText(this.videos.get(i).getName());
            } else {
                ((MoreVideoHolder) baseHolder).getActorView().setText(this.videos.get(i).getTag());
            }
        }
    }
}
