/*
 * Handles a tap on one episode button of a PidAdapter row. When the stored "usercode" preference
 * is empty and the AppSettings flag is on, it turns the flag off and shows a dialog with two
 * actions, handled by PlayConfirmListener and LoginClickListener. Otherwise it plays at once: it
 * builds a PidModel from the adapter's list, the tapped position and the adapter's stored fields,
 * sends it as the "pmodel" extra to XexoPlayActivity with request code 213, then stores the
 * position as the adapter's p and redraws the list.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lanridor.kboxth.activity.XexoPlayActivity;
import com.lanridor.kboxth.model.PidModel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import app.video.util.AppSettings;
import app.video.util.PrefsUtil;

public final class ItemClickListener implements View.OnClickListener {
    /**
     * Adapter and row index captured when the row was bound; the dialog listeners reach both
     * through this object.
     */
    public final PidAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View v) {
        // not logged in: ask once before playing
        if ("".equals(PrefsUtil.getString("usercode", "", adapter.getActivity()))&& AppSettings.Companion.isEnabled()) {
            // Clearing the flag before the dialog appears means a later tap with the same empty
            // usercode skips the dialog and plays directly, unless something turns the flag back
            // on.
            AppSettings.Companion.setEnabled(false);
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(adapter.getActivity());
            builder.setTitle(adapter.getActivity().getString(2131886285));
            builder.setMessage(adapter.getActivity().getString(2131886416));
            // The first action repeats the play path below through PlayConfirmListener; the second
            // opens login instead.
            builder.addAction(adapter.getActivity().getString(2131886290),new PlayConfirmListener(this));
            builder.addAction(adapter.getActivity().getString(2131886284),new LoginClickListener(this));
            builder.create(2131951964).show();
        } else {
            Intent intent;
            PidModel pmodel = null;
            // Only a tap on the episode equal to p, the last one played or restored by
            // applyHistory, passes the saved gotime; with p 3, tapping 3 forwards gotime while
            // tapping 5 forwards 0.
            if (position ==PidAdapter.access$getP$p(adapter)) {
                pmodel = new PidModel(adapter.getArraylist(), position, PidAdapter.access$getPo$p(adapter), PidAdapter.access$getNamex$p(adapter), PidAdapter.access$getPicb$p(adapter), PidAdapter.access$getGotime$p(adapter), PidAdapter.access$getVnote$p(adapter), PidAdapter.access$getVsubid$p(adapter));
                intent = new Intent(adapter.getActivity(), XexoPlayActivity.class);
                intent.putExtra("pmodel", pmodel);
                adapter.getActivity().startActivityForResult(intent, 213);
                // The playback screen is launched before p moves; notifyDataSetChanged rebinds
                // every row so the tapped button takes the selected color.
                PidAdapter.access$setP$p(adapter, position);
                adapter.notifyDataSetChanged();

            } else {
                pmodel = new PidModel(adapter.getArraylist(), position, PidAdapter.access$getPo$p(adapter), PidAdapter.access$getNamex$p(adapter), PidAdapter.access$getPicb$p(adapter), 0, PidAdapter.access$getVnote$p(adapter), PidAdapter.access$getVsubid$p(adapter));
                intent = new Intent(adapter.getActivity(), XexoPlayActivity.class);
                intent.putExtra("pmodel", pmodel);
                adapter.getActivity().startActivityForResult(intent, 213);
                PidAdapter.access$setP$p(adapter, position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public ItemClickListener(PidAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
