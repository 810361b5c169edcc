/*
 * Dialog action for the play choice offered by ItemClickListener. After dismissing the dialog it
 * runs the same steps as that listener's direct play path: it builds a PidModel, launches
 * XexoPlayActivity for result 213 and moves the adapter's highlight. It reads everything through
 * itemListener, so the adapter and position are the ones captured when the row was bound.
 */
package unnamed;

import android.content.Intent;

import com.lanridor.kboxth.activity.XexoPlayActivity;
import com.lanridor.kboxth.model.PidModel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class PlayConfirmListener implements QMUIDialogAction.ActionListener {
    public final ItemClickListener itemListener;

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
        // Saved gotime goes only to the episode equal to p; with p 4, tapping 4 forwards gotime
        // and tapping 1 forwards 0.
        PidModel pmodel = itemListener.position == PidAdapter.access$getP$p(itemListener.adapter)
                ? new PidModel(itemListener.adapter.getArraylist(), itemListener.position, PidAdapter.access$getPo$p(itemListener.adapter), PidAdapter.access$getNamex$p(itemListener.adapter), PidAdapter.access$getPicb$p(itemListener.adapter), PidAdapter.access$getGotime$p(itemListener.adapter), PidAdapter.access$getVnote$p(itemListener.adapter), PidAdapter.access$getVsubid$p(itemListener.adapter))
                : new PidModel(itemListener.adapter.getArraylist(), itemListener.position, PidAdapter.access$getPo$p(itemListener.adapter), PidAdapter.access$getNamex$p(itemListener.adapter), PidAdapter.access$getPicb$p(itemListener.adapter), 0, PidAdapter.access$getVnote$p(itemListener.adapter), PidAdapter.access$getVsubid$p(itemListener.adapter));
        Intent intent = new Intent(itemListener.adapter.getActivity(), XexoPlayActivity.class);
        intent.putExtra("pmodel", pmodel);
        itemListener.adapter.getActivity().startActivityForResult(intent, 213);
        // p changes only after the launch, and the refresh redraws every button so the tapped one
        // takes the selected color.
        PidAdapter.access$setP$p(itemListener.adapter, itemListener.position);
        itemListener.adapter.notifyDataSetChanged();
    }

    public PlayConfirmListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
