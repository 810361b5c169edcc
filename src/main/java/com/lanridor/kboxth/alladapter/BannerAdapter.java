/*
 * Binds a list of image URLs into banner cards for a RecyclerView, loading each image with Glide.
 * Tapping a card opens VidInfoActivity with the id of the banner at the same position as the
 * "videoid" extra. The item count comes from imgs while the tap handler reads banners, so the two
 * lists have to line up index by index.
 */
package com.lanridor.kboxth.alladapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.model.HomeInfoModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.ArrayList;
import java.util.List;

public final class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Banner records parallel to imgs: entry i must describe image i, or a tap on that card opens
     * the wrong video or throws IndexOutOfBoundsException.
     */
    public final List<HomeInfoModel.InfoBean.BannerBean> banners;
    public final Context context;
    /**
     * Image URLs, one per card; the size of this list alone sets the item count.
     */
    public final ArrayList<String> imgs;

    /**
     * Holds the rounded image and the tappable container of one banner card.
     */
    public static final class ImagesHolder extends BaseHolder {
        public final RelativeLayout container;
        public final QMUIRadiusImageView image;

        public ImagesHolder(View view) {
            super(view);
            this.image = (QMUIRadiusImageView) view.findViewById(2131362102);
            this.container = (RelativeLayout) view.findViewById(2131362286);
        }

        public final RelativeLayout getContainer() {
            return this.container;
        }

        public final QMUIRadiusImageView getImage() {
            return this.image;
        }
    }

    public BannerAdapter(Context context, ArrayList<String> arrayList, List<HomeInfoModel.InfoBean.BannerBean> list) {
        this.context = context;
        this.imgs = arrayList;
        this.banners = list;
    }

    public final List<HomeInfoModel.InfoBean.BannerBean> getBanners() {
        return this.banners;
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public int getItemCount() {
        return this.imgs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // Every holder comes from onCreateViewHolder as an ImagesHolder, so this check passes for
        // all rows.
        if (viewHolder instanceof ImagesHolder) {
            Glide.with(this.context).load(this.imgs.get(i)).into(((ImagesHolder) viewHolder).getImage());
            ((ImagesHolder) viewHolder).getContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(BannerAdapter.this.getContext(), VidInfoActivity.class);
                    // Position i is captured when the card is bound, so the id stays right only
                    // while banners is not reordered without a rebind.
                    intent.putExtra("videoid", BannerAdapter.this.getBanners().get(i).getId());
                    BannerAdapter.this.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type i is ignored; every card uses the same layout.
        View inflate = LayoutInflater.from(this.context).inflate(2131558480, viewGroup, false);
        return new ImagesHolder(inflate);
    }
}
