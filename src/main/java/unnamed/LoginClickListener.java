/*
 * Dialog action for the login choice offered by ItemClickListener: it dismisses the dialog and
 * opens LoginActivity from the adapter's activity without starting playback.
 */
package unnamed;

import android.content.Intent;

import com.lanridor.kboxth.activity.LoginActivity;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class LoginClickListener implements QMUIDialogAction.ActionListener {
    public final ItemClickListener itemListener;

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
        // Uses startActivity, not startActivityForResult, so onActivityResult gets no callback.
        this.itemListener.adapter.getActivity().startActivity((new Intent(itemListener.adapter.getActivity(), LoginActivity.class)));
    }

    public LoginClickListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
