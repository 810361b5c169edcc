/*
 * Common holder type the adapters declare, then narrow with instanceof.
 */
package com.lanridor.kboxth.alladapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View view) {
        super(view);
    }
}
