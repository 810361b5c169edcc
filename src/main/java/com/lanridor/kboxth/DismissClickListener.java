package com.lanridor.kboxth;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import d.h.a.l.f.b_2;

/**
 * A single shared, stateless instance that closes the dialog whatever button index is passed.
 */
public final class DismissClickListener implements b_2.b_3 {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void a(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
