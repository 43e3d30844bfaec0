/*
 * Shows a bottom sheet of content declarations and reports the one the user picks through
 * CheckCallback. The list comes from the constructor when it is non-empty, and otherwise from a
 * GET request. bindList inflates one row per JSON entry and puts a check icon on the row whose id
 * equals mCurrentId. The reprint entry (id "2") opens a second bottom sheet where the user types a
 * source of up to 20 characters; confirming it fires the callback with that source and closes both
 * sheets. Any other entry fires the callback with an empty source.
 */
package net.duohuo.magappx.circle.show.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import net.duohuo.core.net.Net;
import net.duohuo.core.net.Result;
import net.duohuo.core.net.Task;
import net.duohuo.core.util.SafeJsonUtil;
import net.duohuo.magapp.R;

public class ContentStatementDialog extends BottomSheetDialog {

    /**
     * Id of the entry that needs a source text; each row's "id" string is compared to it both when
     * the row is bound and when it is clicked.
     */
    private static final String REPRINT_ID = "2";//转载


    /**
     * Receives the name, id and source of the chosen declaration; when it is null, tapping a plain
     * entry neither reports nor closes the sheet.
     */
    private CheckCallback callback;

    /**
     * Set by the generated binding during ButterKnife.bind; every list row and every status
     * message is added here.
     */
    @BindView(R.id.statement_box)
    LinearLayout statementBox;


    /**
     * Preloaded list; when it is null or empty, loadData fetches the list instead.
     */
    private JSONArray mDeclarationList;
    /**
     * mCurrentId picks the row that shows the check icon; mReprintSource is shown on the reprint
     * row and prefills its input.
     */
    private String mCurrentId, mReprintSource;
    private Context mContext;

    /**
     * No preloaded list and an empty reprint source, so the list is always fetched and the reprint
     * row starts blank.
     */
    public ContentStatementDialog(Context context, String currentId, CheckCallback callback) {
        this(context, null, currentId, "", callback);
    }

    public ContentStatementDialog(Context context,  String currentId, String reprintSource,CheckCallback callback) {
        this(context, null, currentId, reprintSource, callback);
    }

    /**
     * The content view must be set before ButterKnife.bind so statementBox can be found, and the
     * fields must be assigned before loadData because bindList reads mCurrentId and
     * mReprintSource.
     */
    public ContentStatementDialog(Context context, JSONArray declarationList, String currentId, String reprintSource,CheckCallback callback) {
        super(context, R.style.BottomSheetDialog);
        setContentView(R.layout.view_content_statement);
        ButterKnife.bind(this);
        mContext = context;
        mDeclarationList = declarationList;
        mCurrentId = currentId;
        mReprintSource = reprintSource;
        this.callback = callback;
        loadData();
    }

    private void loadData() {
        if (mDeclarationList != null && !mDeclarationList.isEmpty()) {
            bindList(mDeclarationList);
            return;
        }

        // Toasts are off because failures are shown inside the sheet by showLoadFailed.
        Net net = Net.url("https://app.example//mag/circle/v2/contentDeclaration/list");
        net.showToast(false);
        net.get(new Task<Result>() {
            @Override
            public void onResult(Result result) {
                // A failed result is treated like an empty list, so both cases reach the same
                // message path.
                JSONArray list = result.success() ? result.getList() : null;
                if (list == null || list.isEmpty()) {
                    // Only a failed request gets a tap-to-retry message; a successful but empty
                    // list shows a plain notice.
                    showLoadFailed(result.success() ? "暂无可选内容声明" : "内容声明加载失败，点击重试", !result.success());
                    return;
                }
                bindList(list);
            }
        });
    }

    private void showLoadFailed(String message, boolean retryable) {
        statementBox.removeAllViews();
        TextView tvMessage = new TextView(mContext);
        tvMessage.setText(message);
        tvMessage.setTextSize(14);
        tvMessage.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels; for example, at density 3.0 the padding is 72 px on each side.
        int padding = (int) (24 * mContext.getResources().getDisplayMetrics().density);
        tvMessage.setPadding(padding, padding, padding, padding);
        tvMessage.setTextColor(Color.parseColor("#999999"));
        if (retryable) {
            // Retry reruns loadData, which replaces this message with rows or a new message,
            // because both paths clear statementBox first.
            tvMessage.setOnClickListener(v -> loadData());
        }
        statementBox.addView(tvMessage);
    }

    /**
     * Returns the first entry whose is_default is the string "1", skipping unreadable entries;
     * returns null when the list is null or no entry matches.
     */
    public static JSONObject findDefaultDeclaration(JSONArray declarationList) {
        if (declarationList == null) {
            return null;
        }
        for (int i = 0; i < declarationList.size(); i++) {
            JSONObject item = SafeJsonUtil.getJSONObjectFromArray(declarationList, i);
            if (item != null && "1".equals(SafeJsonUtil.getString(item, "is_default"))) {
                return item;
            }
        }
        return null;
    }

    private void bindList(JSONArray statementList) {
        // Clearing first stops rows from piling up when the list is bound again, for example after
        // a retry.
        statementBox.removeAllViews();
        if (statementList == null) {
            return;
        }

        for (int i = 0; i < statementList.size(); i++) {
            JSONObject jsonObject = SafeJsonUtil.getJSONObjectFromArray(statementList, i);
            if (jsonObject == null) continue;
            String id = SafeJsonUtil.getString(jsonObject, "id");
            // Inflated with no parent and then added to statementBox, so each row is a separate
            // view that holds its own listener.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_content_statement_item, null);
            statementBox.addView(view);

            TextView tvContent = view.findViewById(R.id.content);
            TextView tvSourceText = view.findViewById(R.id.source_text);
            View checkIcon = view.findViewById(R.id.check_icon);
            View arrowIcon = view.findViewById(R.id.arrow_icon);

            // The reprint row shows an arrow instead of a check and displays the saved source; it
            // never shows the check icon, even when mCurrentId equals its id.
            if (REPRINT_ID.equals(id)) {
                arrowIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mReprintSource)) {
                    tvSourceText.setText(mReprintSource);
                    tvSourceText.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the space of the source text in the row layout, which GONE
                    // would not.
                    tvSourceText.setVisibility(View.INVISIBLE);
                }
            } else {
                arrowIcon.setVisibility(View.GONE);
                tvSourceText.setVisibility(View.INVISIBLE);
                // The null check stops a missing current id from matching any row.
                if (mCurrentId != null && mCurrentId.equals(id)) {
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    checkIcon.setVisibility(View.GONE);
                }
            }

            tvContent.setText(SafeJsonUtil.getString(jsonObject, "name"));
            view.setTag(jsonObject);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // id and jsonObject are captured for each row, so each listener acts on its
                    // own entry.
                    if (REPRINT_ID.equals(id)) {
                        showReprintSourceDialog(jsonObject);
                    } else {
                        if (callback != null) {
                            callback.callback(SafeJsonUtil.getString(jsonObject, "name"), id, "");
                            dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens on top of this sheet; this sheet stays open until the user confirms.
     */
    private void showReprintSourceDialog(JSONObject statementItem) {
        BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_reprint_source_dialog, null);
        dialog.setContentView(view);

        EditText sourceInput = view.findViewById(R.id.source_input);
        sourceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        View closeBtn = view.findViewById(R.id.close);
        TextView confirmBtn = view.findViewById(R.id.confirm_btn);

        if (!TextUtils.isEmpty(mReprintSource)) {
            sourceInput.setText(mReprintSource);
            // Places the cursor after the prefilled text.
            sourceInput.setSelection(mReprintSource.length());
        }

        closeBtn.setOnClickListener(v -> dialog.dismiss());

        confirmBtn.setOnClickListener(v -> {
            // Trimmed, so a source made only of spaces is reported as an empty string.
            String source = sourceInput.getText().toString().trim();
            if (callback != null) {
                callback.callback(SafeJsonUtil.getString(statementItem, "name"), SafeJsonUtil.getString(statementItem, "id"), source);
            }
            dialog.dismiss();
            // Both sheets close on confirm, even when callback is null.
            ContentStatementDialog.this.dismiss();
        });

        dialog.show();
    }


    /**
     * The generated binding wires this to the close view through a debounced listener.
     */
    @OnClick(R.id.close)
    public void onClose() {
        dismiss();
    }


    public interface CheckCallback {

        /**
         * source is empty for every entry except the reprint one, where it is the trimmed input.
         */
        void callback(String name, String id, String source);

    }
}
