/*
 * Connects the R.id.et_search view to AttendeesFragment.onTextChanged. The constructor finds that
 * view in the given root and attaches a TextWatcher whose only active callback forwards each
 * change to the fragment. unbind detaches the watcher and drops the references it holds.
 */
package com.norrivik.event.raw.Fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrivik.event.raw.R;

public class AttendeesFragment_ViewBinding implements Unbinder {
  private AttendeesFragment target;

  private View view;
  private TextWatcher viewTextWatcher;

  public AttendeesFragment_ViewBinding(final AttendeesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_search, "method 'onTextChanged'");
    this.view = view;
    viewTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        target.onTextChanged(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewTextWatcher);
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag, so a second unbind call throws instead of removing the
    // watcher twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((TextView) view).removeTextChangedListener(viewTextWatcher);
    viewTextWatcher = null;
    view = null;


  }
}
