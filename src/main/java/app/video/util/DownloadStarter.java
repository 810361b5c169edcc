/*
 * Queues one ExoPlayer download per selected item by sending an add-download request to
 * DemoDownloadService, using the activity as the context. Each request's id is the video name
 * followed by the item's file name, and its URI is parsed from the item's URL. The false argument
 * starts the service without making it a foreground service.
 */
package app.video.util;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.exodownutils.DemoDownloadService;
import com.lanridor.kboxth.model.ToDownListBean;

import java.util.ArrayList;

public final class DownloadStarter {
    public final VidInfoActivity activity;
    public final ArrayList<ToDownListBean> items;
    public final String videoName;


    public DownloadStarter(
            VidInfoActivity vidInfoActivity,
            ArrayList<ToDownListBean> dselectlist,
            String vName
    ) {
        this.activity = vidInfoActivity;
        this.items = dselectlist;
        this.videoName = vName;
    }

    public final void startDownloads() {
        // An empty list sends no requests.
        for (ToDownListBean item : items) {
            // ExoPlayer treats a request whose id it already holds as an update to that download,
            // so two items with the same file name under one video merge into one download.
            String fileName = videoName + item.getFilename();
            Uri uri = Uri.parse(item.getUrl());
            DownloadRequest request = new DownloadRequest.Builder(fileName, uri).build();
            DownloadService.sendAddDownload(
                    activity,
                    DemoDownloadService.class,
                    request,
                    false
            );
        }
    }
}
