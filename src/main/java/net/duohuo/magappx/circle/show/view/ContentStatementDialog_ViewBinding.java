/*
 * Connects ContentStatementDialog's statementBox field and its close button to the dialog's views.
 * The constructor finds both in the given root view and fails if either is missing, then sends
 * debounced clicks on close to onClose. unbind clears the field and the listener and may run only
 * once.
 */
package net.duohuo.magappx.circle.show.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.duohuo.magapp.R;

public class ContentStatementDialog_ViewBinding implements Unbinder {
  private ContentStatementDialog target;

  /**
   * Kept so unbind can remove the click listener from the close view.
   */
  private View view7f0a03cc;

  public ContentStatementDialog_ViewBinding(ContentStatementDialog target) {
    // Uses the dialog window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ContentStatementDialog_ViewBinding(final ContentStatementDialog target, View source) {
    this.target = target;

    View view;
    target.statementBox = Utils.findRequiredViewAsType(source, R.id.statement_box, "field 'statementBox'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClose'");
    view7f0a03cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    ContentStatementDialog target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statementBox = null;

    view7f0a03cc.setOnClickListener(null);
    view7f0a03cc = null;
  }
}
