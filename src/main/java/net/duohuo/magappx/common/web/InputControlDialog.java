/*
 * Shows a full-screen dialog with a dim layer and a bottom card that holds an EditText and a send
 * button. The constructor inflates the layout, sets up the window and wires the views. show resets
 * the closing flag, slides the card in, focuses the input and raises the keyboard. The send button
 * hands the trimmed text to onConfirm and dismisses. A dim tap or the back key goes through
 * requestExit, which dismisses at once when the trimmed text is empty and otherwise asks for
 * confirmation, calling onExit when the user confirms. dismiss animates out before calling the
 * real dismiss, and a global layout listener swaps the card background whenever the keyboard state
 * flips.
 */
package net.duohuo.magappx.common.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;

import net.duohuo.core.dialog.DialogCallBack;
import net.duohuo.core.dialog.IDialog;
import net.duohuo.core.ioc.Ioc;
import net.duohuo.core.util.IUtil;
import net.duohuo.magapp.R;

/**
 * 底部输入框弹窗。
 * <p>
 * 点输入区唤起键盘，点发送按钮回调输入内容；点蒙层或返回键时，
 * 有内容先弹出确认框，无内容直接退出。卡片背景随键盘弹起/收起切换。
 */
public class InputControlDialog extends Dialog {

    /** 默认最大输入长度，0 表示不限制 */
    public static final int DEFAULT_MAX_LENGTH = 0;

    /** 判定键盘弹起的屏幕可见高度差阈值（dp） */
    private static final int IME_HEIGHT_THRESHOLD_DP = 100;

    /**
     * Duration in milliseconds of the card slide and the dim fade, used both on show and on
     * dismiss.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Title and message of the exit confirmation dialog that requestExit shows when the input is
     * not empty.
     */
    private static final String EXIT_CONFIRM_TITLE = "提示";
    private static final String EXIT_CONFIRM_MSG = "是否确认退出，退出会保存文字内容在输入框";

    /**
     * Provides density conversion, screen height, the host for the confirmation dialog, and the
     * finishing check in show and dismiss.
     */
    private final Activity activity;
    private final int maxLength;
    /**
     * May be null; confirm and the confirmed exit still dismiss the dialog without calling it.
     */
    private OnResultListener resultListener;

    private View rootV;
    private View dimV;
    private View cardV;
    private EditText inputV;
    private ImageView sendV;

    /**
     * Set when dismiss starts and cleared in show, so a dismissed instance can be shown again.
     */
    private boolean isClosing;
    /**
     * True while the confirmation dialog is up, so further dim taps or back presses are ignored
     * until it is answered.
     */
    private boolean isExitConfirming;
    /** 最近一次已应用的背景状态，键盘状态一致时跳过重复设置，避免闪烁 */
    private Boolean imeBackgroundApplied;

    public interface OnResultListener {
        /** 点击发送按钮，返回输入框中的文本 */
        void onConfirm(String text);
        /** 内容非空时，确认退出提示框点确定退出会回调该方法，content 为退出前输入框内容 */
        void onExit(String content);
    }

    /**
     * Any maxLength of 0 or below leaves the length unlimited. setContentView runs before
     * initView, so the findViewById calls there find views.
     */
    public InputControlDialog(Activity activity, String hint, String defaultText, int maxLength) {
        super(activity, R.style.InputControlDialogTheme);
        this.activity = activity;
        this.maxLength = maxLength;
        // Outside taps must not cancel the dialog, because the full-screen dim view handles them
        // through requestExit instead.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_input_control);
        initWindow();
        initView(hint, defaultText);
    }

    private void initWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A full-size window lets the dim view cover the whole screen while the card stays at the
        // bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        // 键盘始终弹出，窗口随键盘调整大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initView(String hint, String defaultText) {
        rootV = findViewById(R.id.input_control_root);
        dimV = findViewById(R.id.input_control_dim);
        cardV = findViewById(R.id.input_control_card);
        inputV = findViewById(R.id.input_control_input);
        sendV = findViewById(R.id.input_control_send);

        if (!TextUtils.isEmpty(hint)) {
            inputV.setHint(hint);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            inputV.setText(defaultText);
            // Places the caret after the preset text.
            inputV.setSelection(defaultText.length());
        }
        // 0 表示不限制，超出部分由 LengthFilter 截断
        if (maxLength > 0) {
            // setFilters replaces any filters set in the layout; with maxLength 10, pasting 15
            // characters keeps the first 10.
            inputV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        inputV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendState();
            }
        });
        // Called once right away so the send button matches defaultText before any edit.
        refreshSendState();

        applyBottomInsetPadding();
        initImeWatcher();

        dimV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExit();
            }
        });
        // 点输入区域唤起键盘
        findViewById(R.id.input_control_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IUtil.showSoftInput(inputV);
            }
        });
        sendV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * 让底部卡片跟随系统导航栏/手势条上移，避免被遮挡。
     */
    private void applyBottomInsetPadding() {
        // With 12dp at density 3 (36 px) and a 63 px system bar inset, the bottom padding becomes
        // 99 px; the other three paddings are kept.
        final int basePadding = IUtil.dip2px(activity, 12);
        cardV.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int bottomInset;
                // From API 30 the typed system-bar insets are read; older versions use the system
                // window inset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    bottomInset = insets.getInsets(WindowInsets.Type.systemBars()).bottom;
                } else {
                    bottomInset = insets.getSystemWindowInsetBottom();
                }
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                        v.getPaddingRight(), basePadding + bottomInset);
                // The insets are returned unconsumed, so other views still receive them.
                return insets;
            }
        });
    }

    private void initImeWatcher() {
        rootV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean imeShowing = isImeShowing();
                // The value starts as null, so the first layout always applies a background; after
                // that, only a change in keyboard state does.
                if (imeBackgroundApplied != null && imeBackgroundApplied == imeShowing) {
                    return;
                }
                imeBackgroundApplied = imeShowing;
                // 键盘弹起与收起使用不同的卡片背景
                cardV.setBackgroundResource(imeShowing
                        ? R.drawable.bg_input_control_card
                        : R.drawable.bg_input_control_card_bottom_round);
            }
        });
    }

    /** 通过屏幕高度与可见区域底部的差值判定键盘是否弹出 */
    private boolean isImeShowing() {
        Window window = getWindow();
        View decorView = window == null ? null : window.getDecorView();
        if (decorView == null) {
            return false;
        }
        Rect visibleFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // For example, a 2400 px screen whose visible frame ends at 1500 px leaves a 900 px gap,
        // which is above 100dp (300 px at density 3), so the keyboard counts as shown.
        return screenHeight - visibleFrame.bottom > IUtil.dip2px(activity, IME_HEIGHT_THRESHOLD_DP);
    }

    private void refreshSendState() {
        // The text is trimmed first, so input made only of whitespace keeps the send button
        // disabled.
        boolean enable = !TextUtils.isEmpty(inputV.getText().toString().trim());
        sendV.setEnabled(enable);
    }

    private void confirm() {
        // The listener gets the trimmed text, and an empty result leaves the dialog open.
        String text = inputV.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (resultListener != null) {
            resultListener.onConfirm(text);
        }
        dismiss();
    }

    /** 点击蒙层/返回键：有内容先二次确认，无内容直接退出 */
    private void requestExit() {
        if (isExitConfirming) {
            return;
        }
        // The trimmed text is captured once, so onExit receives the content as it was when the
        // exit was requested.
        final String content = inputV.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            dismiss();
            return;
        }
        isExitConfirming = true;
        // Focus is cleared and the keyboard hidden so the keyboard does not cover the confirmation
        // dialog.
        inputV.clearFocus();
        IUtil.hideSoftInput(inputV);
        Dialog exitDialog = Ioc.get(IDialog.class).showDialog(activity, EXIT_CONFIRM_TITLE, EXIT_CONFIRM_MSG, "取消", "确定", new DialogCallBack() {
            @Override
            public void onClick(int id) {
                isExitConfirming = false;
                // Any button id other than BUTTON_POSITIVE is treated as staying in the dialog.
                if (id == DialogInterface.BUTTON_POSITIVE) {
                    if (resultListener != null) {
                        resultListener.onExit(content);
                    }
                    dismiss();
                } else {
                    // 取消退出：重新唤起键盘，保持原编辑状态
                    IUtil.delayShowSoftInput(inputV);
                }
            }
        });
        if (exitDialog != null) {
            // 确认框不允许点击空白处取消
            exitDialog.setCanceledOnTouchOutside(false);
            // Cancelling with the back key also clears the flag and raises the keyboard again,
            // just like the cancel button.
            exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isExitConfirming = false;
                    IUtil.delayShowSoftInput(inputV);
                }
            });
        }
    }

    @Override
    public void show() {
        // When the activity is gone or finishing, nothing is shown and isClosing is left as it
        // was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        isClosing = false;
        super.show();
        Window window = getWindow();
        if (window != null) {
            // 每次 show 都重设满屏
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // dialog 窗口创建后再请求一次插入回调，确保底部安全区 padding 生效
        cardV.requestApplyInsets();
        playEnterAnimation();
        inputV.requestFocus();
        // 延迟唤起键盘
        IUtil.delayShowSoftInput(inputV);
    }

    /** 底部卡片上滑 + 蒙层渐显动画 */
    private void playEnterAnimation() {
        // The dim view is hidden at once so it does not show at full opacity before the posted
        // animation runs.
        dimV.setAlpha(0f);
        // Posting waits for a layout pass so the card height is known; if it is still 0, 96dp (288
        // px at density 3) is used as the starting offset.
        cardV.post(new Runnable() {
            @Override
            public void run() {
                int cardHeight = cardV.getHeight();
                if (cardHeight <= 0) {
                    cardHeight = IUtil.dip2px(activity, 96);
                }
                cardV.setTranslationY(cardHeight);
                cardV.animate().translationY(0).setDuration(ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator()).start();
                dimV.animate().alpha(1f).setDuration(ANIM_DURATION).start();
            }
        });
    }

    @Override
    public void dismiss() {
        // A repeated call, such as a dim tap during the slide-out, is ignored until show resets
        // the flag.
        if (isClosing) {
            return;
        }
        isClosing = true;
        // With no views or a finishing activity, the dialog skips the animation and closes at
        // once.
        if (dimV == null || cardV == null || activity == null || activity.isFinishing()) {
            dismissImmediately();
            return;
        }
        inputV.clearFocus();
        IUtil.hideSoftInput(inputV);
        // The card slides down by its own height, falling back to 96dp when it has not been
        // measured.
        int cardHeight = cardV.getHeight();
        if (cardHeight <= 0) {
            cardHeight = IUtil.dip2px(activity, 96);
        }
        cardV.animate().translationY(cardHeight).setDuration(ANIM_DURATION)
                .setInterpolator(new AccelerateInterpolator()).start();
        // The real dismiss runs when the dim fade ends, which has the same length as the card
        // slide.
        dimV.animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismissImmediately();
            }
        }).start();
    }

    private void dismissImmediately() {
        // Any exception from super.dismiss is swallowed, so closing after the window is already
        // gone ends quietly.
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as a dim tap, so non-empty input asks for confirmation first.
        requestExit();
    }

    public void setOnResultListener(OnResultListener resultListener) {
        // Can be set or replaced at any time; it is read only when send or the confirmed exit
        // fires.
        this.resultListener = resultListener;
    }
}
