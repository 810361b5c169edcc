/*
 * Binds a list of videos to grid cells and, when mode is non-zero and edit mode is on, keeps a
 * checked selection in two parallel lists: checkedIds holds ids and checkedVideos the video
 * objects, and every change adds to or removes from both together. The caller flips editMode and
 * reads the selection through the getters. setEditMode does not redraw anything, so the caller
 * must refresh the list for the check icons to show or hide. A tap either toggles a video's check
 * or starts VidInfoActivity with the video's id.
 */
package com.lanridor.kboxth.alladapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanridor.kboxth.R;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.model.HomeInfoModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.ArrayList;

/**
 * Video grid of the home sections (mode 0), favourites (1) and history (2). A tap opens
 * VidInfoActivity; in edit mode it checks or unchecks the video instead.
 */
public class VidListAdapter extends RecyclerView.Adapter<BaseHolder> {
    public final Activity activity;
    public final ArrayList<HomeInfoModel.InfoBean.HjVideoBean> videos;
    /**
     * 0 never shows check icons or toggles on tap; any other value allows edit mode.
     */
    public final int mode;
    public boolean editMode;
    /**
     * Kept in step with checkedVideos by every toggle and by setAllChecked.
     */
    public final ArrayList<Integer> checkedIds = new ArrayList<>();
    /**
     * Matched with contains and remove, that is by equals; HjVideoBean does not override equals,
     * so a video counts as checked only if it is the same object.
     */
    public final ArrayList<HomeInfoModel.InfoBean.HjVideoBean> checkedVideos = new ArrayList<>();

    public static final class VideoHolder extends BaseHolder {
        public final QMUIRadiusImageView cover;
        public final RelativeLayout mainLayout;
        public final QMUIAlphaTextView nameView;
        public final QMUIAlphaTextView tagView;
        public final ImageView checkIcon;

        public VideoHolder(View view) {
            super(view);
            this.cover = (QMUIRadiusImageView) view.findViewById(R.id.iv);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.rlmain);
            this.nameView = (QMUIAlphaTextView) view.findViewById(R.id.tv_name);
            this.tagView = (QMUIAlphaTextView) view.findViewById(R.id.tv_tag);
            this.checkIcon = (ImageView) view.findViewById(R.id.rb_fav);
        }
    }

    public VidListAdapter(Activity activity, ArrayList<HomeInfoModel.InfoBean.HjVideoBean> videos, int mode) {
        this.activity = activity;
        this.videos = videos;
        this.mode = mode;
    }

    public final boolean isEditMode() {
        return this.editMode;
    }

    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public final ArrayList<Integer> getCheckedIds() {
        return this.checkedIds;
    }

    public final ArrayList<HomeInfoModel.InfoBean.HjVideoBean> getCheckedVideos() {
        return this.checkedVideos;
    }

    /**
     * False for an empty list even though nothing is unchecked; otherwise only counts are
     * compared, e.g. 3 checked of 3 videos gives true.
     */
    public final boolean isAllChecked() {
        return !this.videos.isEmpty() && this.checkedVideos.size() == this.videos.size();
    }

    /**
     * Both lists are cleared first, so false unchecks everything and true rebuilds them from
     * videos without duplicates.
     */
    public final void setAllChecked(boolean allChecked) {
        this.checkedIds.clear();
        this.checkedVideos.clear();
        if (allChecked) {
            for (HomeInfoModel.InfoBean.HjVideoBean video : this.videos) {
                this.checkedIds.add(video.getId());
                this.checkedVideos.add(video);
            }
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the cell itself.
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.item_video, viewGroup, false);
        return new VideoHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, int i) {
        // Holders of any other type are left unbound.
        if (baseHolder instanceof VideoHolder) {
            final VideoHolder holder = (VideoHolder) baseHolder;
            final HomeInfoModel.InfoBean.HjVideoBean video = this.videos.get(i);
            holder.nameView.setText(video.getName());
            Glide.with(this.activity).load(video.getPic()).into(holder.cover);
            // Same label as the "more" list: finished, or the episode it is updated to.
            if (video.getState() == 0) {
                holder.tagView.setText(this.activity.getString(R.string.updated_done));
            } else {
                // tvup is used as a format string with the state value as its argument.
                holder.tagView.setText(String.format(this.activity.getString(R.string.tvup), video.getState()));
            }
            // Only favourites and history have an edit mode; the icon shows whether a video is checked.
            holder.checkIcon.setVisibility(this.mode != 0 && this.editMode ? View.VISIBLE : View.GONE);
            // Set on every bind because holders are recycled and would otherwise keep another
            // video's icon.
            holder.checkIcon.setImageResource(this.checkedVideos.contains(video) ? 2131230983 : 2131230982);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Read at tap time, not bind time, so a change of edit mode applies even to
                    // cells not yet rebound.
                    if (VidListAdapter.this.mode != 0 && VidListAdapter.this.editMode) {
                        // remove returns whether the video was present, so one call both tests and
                        // unchecks it.
                        if (checkedVideos.remove(video)) {
                            // Boxing with Integer.valueOf selects remove(Object); a plain int
                            // would call remove(int index) and drop the wrong entry or throw.
                            checkedIds.remove(Integer.valueOf(video.getId()));
                        } else {
                            checkedVideos.add(video);
                            checkedIds.add(video.getId());
                        }
                        // Only this cell's icon is updated; no notify call is made.
                        holder.checkIcon.setImageResource(checkedVideos.contains(video) ? 2131230983 : 2131230982);
                        // Returning here keeps an edit-mode tap from also opening the detail page.
                        return;
                    }
                    Intent intent = new Intent(VidListAdapter.this.activity, VidInfoActivity.class);
                    // The id goes as an int extra under the key videoid.
                    intent.putExtra("videoid", video.getId());
                    VidListAdapter.this.activity.startActivity(intent);
                }
            });
        }
    }
}
