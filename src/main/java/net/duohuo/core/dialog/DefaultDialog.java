/*
 * Shows a two-button system alert dialog for the IDialog contract and passes the raw
 * DialogInterface id of the pressed button to the caller's callback.
 */
package net.duohuo.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * IDialog 的默认实现：系统 AlertDialog，两个按钮的 id 原样交给回调。
 */
public class DefaultDialog implements IDialog {

    @Override
    public Dialog showDialog(Context context, String title, String msg, String cancelText, String okText, final DialogCallBack callBack) {
        // One listener serves both buttons, and the which argument tells them apart. With a null
        // callback a click only closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callBack != null) {
                    callBack.onClick(which);
                }
            }
        };
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancelText, listener)
                .setPositiveButton(okText, listener)
                .show();
    }
}
