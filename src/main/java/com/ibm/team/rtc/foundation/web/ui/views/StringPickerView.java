/*
 * Picker for strings: when allowAnyValue is set it embeds an editable TextView whose edits flow
 * into the picker model, and otherwise it shows the value as plain text. The AllowAnyValue CSS
 * class marks which of the two modes is active.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

public class StringPickerView extends PickerView<String> {

  public static class StringPickerViewParams extends PickerViewParams<String> {
    public boolean allowAnyValue;
  }

  private static final String ALLOW_ANY_VALUE_CLASS = "AllowAnyValue";

  private boolean _allowAnyValue;
  private TextView _textView;

  public StringPickerView(StringPickerViewParams params, HTMLElement domNode) {
    super(params, domNode);
    this._allowAnyValue = params.allowAnyValue;
  }

  @Override
  public void postCreate() {
    super.postCreate();
    dojo.toggleClass(domNode, ALLOW_ANY_VALUE_CLASS, _allowAnyValue);

    // The TextView is created even when it is never attached, because _render, syncView and
    // destroy use it in both modes.
    _textView = new TextView(new TextView.TextViewParams(), null);
    _textView.onValueChanged(new CallBacks.ICallback<ViewChangedEvent<String>>() {
      @Override
      public void invokeCallback(ViewChangedEvent<String> callbackArg) {
        // Typed text goes into the picker model, which calls _render and writes the same text
        // back; TextView skips that write when the input already matches.
        _model.setValue(callbackArg.value);
      }
    });
    _model.onReadOnlyChanged.addListener(new CallBacks.ICallback<Void>() {
      @Override
      public void invokeCallback(Void callbackArg) {
        _textView.setDynamicReadOnly(_model.isReadOnly());
      }
    });

    if (_allowAnyValue) {
      _valueElement.appendChild(_textView.domNode);
    }
  }

  @Override
  protected void _render(String value) {
    if (_allowAnyValue) {
      _textView.setValue(value);
    } else {
      // Position only replaces whatever the element held, so each render leaves exactly one text
      // node.
      dojo.place(dojo.doc.createTextNode(String.valueOf(value)), _valueElement, dojo.Position.only);
    }
  }

  public void syncView(String modelValue) {
    _textView.syncView(modelValue);
  }

  @Override
  public void destroy(boolean preserveDom) {
    _textView.destroy(preserveDom);
    super.destroy(preserveDom);
  }
}
