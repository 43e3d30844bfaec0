/*
 * Declares the app's prompt-dialog contract. The application binds an implementation in Ioc under
 * this type at startup.
 */
package net.duohuo.core.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 应用的提示框接口，实现由 Application 注册到 Ioc。
 */
public interface IDialog {

    Dialog showDialog(Context context, String title, String msg, String cancelText, String okText, DialogCallBack callBack);
}
