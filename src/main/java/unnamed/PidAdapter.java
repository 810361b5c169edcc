/*
 * RecyclerView adapter that shows one round button per list entry, labeled with that entry's num,
 * and gives the button at index p a distinct text color. It also holds the show data (po, namex,
 * picb, vnote, vsubid, gotime) that the click listeners read through the static accessors to build
 * the playback model. Each bind attaches a fresh ItemClickListener, and after a play the listeners
 * move p and refresh the list so the highlight follows the tapped episode.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.kboxth.R;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.alladapter.BaseHolder;
import com.lanridor.kboxth.model.OneHistoryBean;
import com.lanridor.kboxth.model.VinfoBean;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;

public final class PidAdapter extends RecyclerView.Adapter<BaseHolder> {
    public final VidInfoActivity activity;
    public final ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX> arraylist;
    /**
     * Resume value, forwarded to playback only for the episode at index p, with 0 used for any
     * other.
     */
    public long gotime;
    public String namex;
    public String picb;
    public String vnote;
    public String vsubid;
    /**
     * Index of the highlighted episode; with fewer than 1000 entries the starting 999 matches no
     * row, so nothing is highlighted.
     */
    public int p = 999;
    /**
     * Holds the vid passed to the constructor.
     */
    public int po;

    /**
     * Static accessors through which ItemClickListener and PlayConfirmListener read the adapter's
     * fields; the fields themselves are also public.
     */
    public static final int access$getP$p(PidAdapter adapter) {
        return adapter.p;
    }

    public static final long access$getGotime$p(PidAdapter adapter) {
        return adapter.gotime;
    }

    public static final String access$getNamex$p(PidAdapter adapter) {
        return adapter.namex;
    }

    public static final String access$getPicb$p(PidAdapter adapter) {
        return adapter.picb;
    }

    public static final int access$getPo$p(PidAdapter adapter) {
        return adapter.po;
    }

    public static final String access$getVnote$p(PidAdapter adapter) {
        return adapter.vnote;
    }

    public static final String access$getVsubid$p(PidAdapter adapter) {
        return adapter.vsubid;
    }

    /**
     * The only writer of p besides applyHistory; listeners call it right after launching playback.
     */
    public static final void access$setP$p(PidAdapter adapter, int p) {
        adapter.p = p;
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public final ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX> getArraylist() {
        return arraylist;
    }

    public final VidInfoActivity getActivity() {
        return activity;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // onCreateViewHolder always returns a MovieItemHolder, so this check passes for every
        // holder this adapter creates. Each bind makes a new ItemClickListener holding this
        // position, so a refresh after a click rewires every button.
        if (holder instanceof MovieItemHolder) {
            ((MovieItemHolder) holder).getNumButton().setText(arraylist.get(position).getNum());
            // the selected episode gets its own text color
            if (position==p) {
                ((MovieItemHolder) holder).getNumButton().setTextColor(activity.getResources().getColor(2131099716));
            } else {
                ((MovieItemHolder) holder).getNumButton().setTextColor(activity.getResources().getColor(2131099963));
            }
            ((MovieItemHolder) holder).getNumButton().setOnClickListener(new ItemClickListener(this,position));
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout parameters apply.
        View v = LayoutInflater.from(this.activity).inflate(2131558489, parent, false);
        return new MovieItemHolder(v);
    }

    public static final class MovieItemHolder  extends BaseHolder {
        public final QMUIRoundButton numButton;

        public final QMUIRoundButton getNumButton() {
            return this.numButton;
        }

        public MovieItemHolder(View view) {
            super(view);
            // The button is looked up once per holder so that binding does not search the view
            // tree again.
            View findViewById = view.findViewById(R.id.bt_num);
            this.numButton = (QMUIRoundButton)findViewById;
        }
    }

    /**
     * Parses both strings from the history bean. A non-numeric pos throws before anything changes,
     * while a bad timed throws after p is already set. For example, pos "2" and timed "35000" give
     * p 2 and gotime 35000. Nothing is redrawn here, so the highlight shows on the next bind.
     */
    public final void applyHistory( OneHistoryBean q) {
        p = Integer.parseInt(q.getInfo().getPos());
        gotime = Long.parseLong(q.getInfo().getTimed());
    }

    /**
     * gotime stays 0 and p stays 999 until applyHistory or a click changes them.
     */
    public PidAdapter(VidInfoActivity context, ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX> arraylist,int vid,String name,String pic,String note,String subid) {
        super();
        this.activity = context;
        this.arraylist = arraylist;
        this.po = vid;
        this.namex = name;
        this.picb = pic;
        this.vnote = note;
        this.vsubid = subid;
    }
}
