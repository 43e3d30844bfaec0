package net.duohuo.core.dialog;

/**
 * 对话框按钮回调，id 为 DialogInterface.BUTTON_NEGATIVE / BUTTON_POSITIVE。
 */
public interface DialogCallBack {

    void onClick(int id);
}
