package app.video.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Layout params of the home banner's indicator: centred at the bottom of the banner.
 */
public final class BannerIndicatorParams {
    public static RelativeLayout.LayoutParams bottomCenter(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = QMUIDisplayHelper.dp2px(context, 10);
        return params;
    }
}
