/*
 * Lists ExoPlayer downloads as rows that show each request id, a progress bar until the download
 * completes, and a selection icon that is visible only in edit mode. Selection is kept both on the
 * icon's tag, "t" or "f", and in selectedIds, the list of selected request ids. The selectAll flag
 * makes every bound row look selected but adds nothing to selectedIds. Outside edit mode, tapping
 * a completed row builds a LocalPlaylistModel of all completed downloads plus the tapped one's
 * index, and the owning DownItemActivity starts LocalPlayActivity for a result.
 */
package com.lanridor.kboxth.alladapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.offline.Download;
import com.lanridor.kboxth.R;
import com.lanridor.kboxth.activity.DownItemActivity;
import com.lanridor.kboxth.activity.LocalPlayActivity;
import com.lanridor.kboxth.model.LocalPlaylistModel;
import com.lanridor.kboxth.model.LocalVidModel;

import java.util.ArrayList;
import java.util.Objects;

public final class LocalVidAdapter extends RecyclerView.Adapter<BaseHolder> {
    public final DownItemActivity activity;
    /**
     * Read at bind time to show or hide the icon, and at tap time to choose between toggling
     * selection and playing.
     */
    public boolean editMode;
    public final ArrayList<Download> downloads;
    /**
     * Only changes how rows are drawn when they are bound; it never adds to or removes from
     * selectedIds.
     */
    public boolean selectAll;
    /**
     * Request ids of the rows the user selected, added and removed by taps on the row or the icon.
     */
    public ArrayList<String> selectedIds;

    public static final class MovieItemHolder extends BaseHolder {
        public final ProgressBar progressBar;
        public final RelativeLayout totalLayout;
        public final TextView numView;
        public final ImageView favIcon;

        public MovieItemHolder(View view) {
            super(view);
            this.totalLayout = (RelativeLayout) view.findViewById(R.id.rl_total);
            this.numView = (TextView) view.findViewById(R.id.tv_num);
            this.favIcon = (ImageView) view.findViewById(R.id.rb_fav);
            this.progressBar = (ProgressBar) view.findViewById(R.id.qpbar);
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final ImageView getFavIcon() {
            return this.favIcon;
        }

        public final RelativeLayout getTotalLayout() {
            return this.totalLayout;
        }

        public final TextView getNumView() {
            return this.numView;
        }
    }

    public LocalVidAdapter(DownItemActivity downItemActivity, ArrayList<Download> arrayList) {
        this.activity = downItemActivity;
        this.downloads = arrayList;
        this.selectedIds = new ArrayList<>();
    }

    public final ArrayList<Download> getDownloads() {
        return this.downloads;
    }

    public final DownItemActivity getActivity() {
        return this.activity;
    }

    public final ArrayList<String> getSelectedIds() {
        return this.selectedIds;
    }

    public final boolean isEditMode() {
        return this.editMode;
    }

    public final boolean isSelectAll() {
        return this.selectAll;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.item_downitem, viewGroup, false);
        return new MovieItemHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.downloads.size();
    }

    @Override
    public void onBindViewHolder(final BaseHolder baseHolder, final int i) {
        // Every holder comes from onCreateViewHolder as a MovieItemHolder, so this check passes
        // for all rows.
        if (baseHolder instanceof MovieItemHolder) {
            ((MovieItemHolder) baseHolder).getNumView().setText(this.downloads.get(i).request.id);
            // State 3: download completed
            if (this.downloads.get(i).state != Download.STATE_COMPLETED) {
                ((MovieItemHolder) baseHolder).getProgressBar().setVisibility(View.VISIBLE);
                // The float percentage is truncated by the int cast, so 42.9 percent shows as 42.
                ProgressBar progressBar = ((MovieItemHolder) baseHolder).getProgressBar();
                Download download = this.downloads.get(i);
                progressBar.setProgress((int) download.getPercentDownloaded());
            } else {
                ((MovieItemHolder) baseHolder).getProgressBar().setVisibility(View.GONE);
            }
            // INVISIBLE, unlike GONE, keeps the icon's space, so the row layout does not shift
            // when edit mode changes.
            if (this.editMode) {
                ((MovieItemHolder) baseHolder).getFavIcon().setVisibility(View.VISIBLE);
            } else {
                ((MovieItemHolder) baseHolder).getFavIcon().setVisibility(View.INVISIBLE);
            }
            // Tag "t" marks a selected item, "f" an unselected one; a rebound row keeps its selection.
            if (this.selectAll || this.selectedIds.contains(this.downloads.get(i).request.id)) {
                ((MovieItemHolder) baseHolder).getFavIcon().setTag("t");
                Glide.with(this.activity).load(Integer.valueOf(2131230983)).into(((MovieItemHolder) baseHolder).getFavIcon());
            } else {
                ((MovieItemHolder) baseHolder).getFavIcon().setTag("f");
                Glide.with(this.activity).load(Integer.valueOf(2131230982)).into(((MovieItemHolder) baseHolder).getFavIcon());
            }
            ((MovieItemHolder) baseHolder).getTotalLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The playlist starts at index 0 unless the tapped download is found among the
                    // completed ones.
                    int selectedIndex = 0;
                    int count = 0;
                    // Edit mode is checked at tap time, so a row bound before edit mode changed
                    // toggles or plays according to the current mode.
                    if (LocalVidAdapter.this.isEditMode()) {
                        // Same toggle as the icon's own listener: the tag decides the direction,
                        // and the id is added to or removed from selectedIds to match.
                        if (Objects.equals(((MovieItemHolder) baseHolder).getFavIcon().getTag(), "f")) {
                            ((MovieItemHolder) baseHolder).getFavIcon().setTag("t");
                            Glide.with(LocalVidAdapter.this.getActivity()).load(Integer.valueOf(2131230983)).into(((MovieItemHolder) baseHolder).getFavIcon());
                            LocalVidAdapter.this.getSelectedIds().add(LocalVidAdapter.this.getDownloads().get(i).request.id);
                            return;
                        }
                        ((MovieItemHolder) baseHolder).getFavIcon().setTag("f");
                        Glide.with(LocalVidAdapter.this.getActivity()).load(Integer.valueOf(2131230982)).into(((MovieItemHolder) baseHolder).getFavIcon());
                        LocalVidAdapter.this.getSelectedIds().remove(LocalVidAdapter.this.getDownloads().get(i).request.id);
                    } else if (LocalVidAdapter.this.getDownloads().get(i).state == Download.STATE_COMPLETED) {
                        // Build a playlist of completed downloads, starting at the tapped one
                        ArrayList<LocalVidModel> arrayList = new ArrayList<>();
                        // Walks downloads in list order and counts only completed ones: with
                        // states [completed, running, completed] and the third row tapped, the
                        // playlist holds two items and selectedIndex becomes 1.
                        for (Download download : LocalVidAdapter.this.getDownloads()) {
                            if (download.state == Download.STATE_COMPLETED) {
                                String uri = download.request.uri.toString();
                                arrayList.add(new LocalVidModel(download.request.id, uri));
                                // Matches the tapped download by request id, not by list position.
                                if (Objects.equals(download.request.id, LocalVidAdapter.this.getDownloads().get(i).request.id)) {
                                    selectedIndex = count;
                                }
                                count++;
                            }
                        }
                        LocalPlaylistModel localPlaylistModel = new LocalPlaylistModel(selectedIndex, arrayList);
                        DownItemActivity activity = LocalVidAdapter.this.getActivity();
                        Intent intent = new Intent(activity, LocalPlayActivity.class);
                        intent.putExtra("localvidid", localPlaylistModel);
                        // Request code 216 identifies this launch when the result comes back to
                        // the activity's onActivityResult.
                        LocalVidAdapter.this.getActivity().startActivityForResult(intent, 216);
                    }
                }
            });
            ((MovieItemHolder) baseHolder).getFavIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Toggles selection without checking editMode; the row's own click handler
                    // does the same toggle only in edit mode.
                    if (Objects.equals(((MovieItemHolder) baseHolder).getFavIcon().getTag(), "f")) {
                        ((MovieItemHolder) baseHolder).getFavIcon().setTag("t");
                        Glide.with(LocalVidAdapter.this.getActivity()).load(Integer.valueOf(2131230983)).into(((MovieItemHolder) baseHolder).getFavIcon());
                        LocalVidAdapter.this.getSelectedIds().add(LocalVidAdapter.this.getDownloads().get(i).request.id);
                        return;
                    }
                    ((MovieItemHolder) baseHolder).getFavIcon().setTag("f");
                    Glide.with(LocalVidAdapter.this.getActivity()).load(Integer.valueOf(2131230982)).into(((MovieItemHolder) baseHolder).getFavIcon());
                    LocalVidAdapter.this.getSelectedIds().remove(LocalVidAdapter.this.getDownloads().get(i).request.id);
                }
            });
        }
    }

    /**
     * Changes icon visibility only when rows are next bound; tap handling sees the new value at
     * once.
     */
    public final void setEditMode(boolean z) {
        this.editMode = z;
    }

    /**
     * Takes effect on the next bind of each row and leaves selectedIds as it is.
     */
    public final void setSelectAll(boolean z) {
        this.selectAll = z;
    }
}
