package com.lanridor.kboxth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import app.video.util.Md5Util;
import app.video.util.PrefsUtil;

/** Steps shared by the account, login, video and list tests. */
public abstract class Steps extends AppTest {
    /** Registers a fresh user on the server and stores its codes as login does; returns its ucode. */
    public static String newUser() throws Exception {
        String email = UUID.randomUUID() + "@t.test";
        String answer = post("hjkcuser/", "v=17&token=x&email=" + email + "&password=" + Md5Util.INSTANCE.md5("pw"));
        String ucode = answer.replaceAll(".*\"ucode\":\"([^\"]+)\".*", "$1");
        PrefsUtil.putString("usercode", ucode, RuntimeEnvironment.getApplication());
        PrefsUtil.putString("emailcode", email, RuntimeEnvironment.getApplication());
        return ucode;
    }

    /** Finds the view showing exactly this text and clicks it or the nearest ancestor that listens. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || view instanceof QMUICommonListItemView && text.equals(((QMUICommonListItemView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays a list out tall enough to hold all its items. */
    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** Lays the list out and returns the item view at pos. */
    public static View item(RecyclerView list, int pos) {
        layout(list);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }
}
