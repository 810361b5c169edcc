/*
 * Runs a foreground download service whose downloads come from the process-wide manager in
 * PlayerUtil, and shows a progress notification rebuilt from the current list of downloads.
 */
package com.lanridor.kboxth.exodownutils;

import android.app.Notification;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.lanridor.kboxth.R;

import java.util.List;

import d.app.common.player.PlayerUtil;

/**
 * Runs the downloads of the shared download manager into the download cache.
 */
public class DemoDownloadService extends DownloadService {
    private static final String CHANNEL_ID = "download_channel";

    public DemoDownloadService() {
        // Notification id 1, the default update interval and the download_channel channel; the
        // final 0 means the channel gets no description.
        super(1, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID,
                R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return PlayerUtil.getDownloadManager(this);
    }

    @Override
    protected Scheduler getScheduler() {
        // With no scheduler, nothing restarts the service to resume downloads while it is not
        // running.
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // No content intent and no message; the helper derives the progress shown from the
        // downloads list.
        return new DownloadNotificationHelper(this, CHANNEL_ID)
                .buildProgressNotification(this, R.drawable.exo_notification_small_icon, null, null, downloads);
    }
}
