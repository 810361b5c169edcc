/*
 * Holds a single shared dialog-button listener (instance) that closes whatever QMUI dialog its
 * button belongs to, with no other effect.
 */
package com.lanridor.kboxth;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DismissClickListener implements QMUIDialogAction.ActionListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
