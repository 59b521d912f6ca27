/*
 * Single-line input view whose value lives in a SimpleValueModel. Model changes are copied into
 * the input element, and typing reaches the model through a UserTypedListener that debounces input
 * events. The listener is built in postCreate and flushed on blur, so pending keystrokes are
 * committed when focus leaves. syncView and destroy depend on postCreate having run.
 * onValueChanged callbacks fire for both programmatic and typed changes.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.model.SimpleValueModel;

public class TextView extends AbstractView<String> {

  public static class TextViewParams extends AbstractViewParams {
  }

  @InitializeInPrototype
  final private String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/templates/TextView.html");

  private HTMLInputElement _input;
  private String type = _getInputType();
  private UserTypedListener _userTypedListener;
  private SimpleValueModel<String> _model = new SimpleValueModel<String>();

  public TextView(TextViewParams params, HTMLElement domNode) {
    super(params, domNode);
    _model.onValueChanged.addListener(new CallBacks.ICallback<Void>() {
      @Override
      public void invokeCallback(Void callbackArg) {
        String value = _model.getValue();
        // Writing only on a difference leaves the input untouched when the change came from its
        // own text.
        if (_input.value != value) {
          _input.value = value;
        }
      }
    });
    _model.onReadOnlyChanged.addListener(new CallBacks.ICallback<Void>() {
      @Override
      public void invokeCallback(Void callbackArg) {
        _input.disabled = _model.isReadOnly();
      }
    });
  }

  @Override
  public void postCreate() {
    super.postCreate();
    // The getter reads the input's live text when the debounce fires, not at the keystroke, so the
    // value reported is the latest text.
    _userTypedListener = new UserTypedListener(_input, new UserTypedListener.IReturnCallback<String>() {
      @Override
      public String invokeCallback() {
        return _input.value;
      }
    });
    _userTypedListener.addUserTypeListener(new CallBacks.ICallback<ViewChangedEvent<String>>() {
      @Override
      public void invokeCallback(ViewChangedEvent<String> changed) {
        _model.setValue(changed.value);
      }
    });
    // On blur any pending debounced update runs at once, so the model then holds everything typed.
    connect(_input, EventType.BLUR, new IEventHandler<Event>() {
      @Override
      public void handle(Event event) {
        _userTypedListener.flush();
      }
    });
  }

  public void onValueChanged(final CallBacks.ICallback<ViewChangedEvent<String>> userTypedListener) {
    _model.onValueChanged.addListener(new CallBacks.ICallback<Void>() {
      @Override
      public void invokeCallback(Void callbackArg) {
        userTypedListener.invokeCallback(new ViewChangedEvent<String>(_model.getValue()));
      }
    });
  }

  /**
   * Reports the model value, not the raw input text, so it can lag behind the input while a
   * debounced update is still pending.
   */
  public void addInputUserBlurListener(final CallBacks.ICallback<ViewChangedEvent<String>> userBlurListener) {
    IEventHandler<Event> userBlurHandler = new IEventHandler<Event>() {
      @Override
      public void handle(Event event) {
        userBlurListener.invokeCallback(new ViewChangedEvent<String>(_model.getValue()));
      }
    };
    connect(_input, EventType.BLUR, userBlurHandler);
  }

  @Override
  public String getValue() {
    return _model.getValue();
  }

  public void setValue(String value) {
    _model.setValue(value);
  }

  /**
   * The argument is not used; the call only commits pending typed text to the model.
   */
  public void syncView(String modelValue) {
    _userTypedListener.flush();
  }

  protected void setStaticReadOnly() {
    setDynamicReadOnly(true);
  }

  public void setDynamicReadOnly(boolean isReadOnly) {
    _model.setReadOnly(isReadOnly);
  }

  /**
   * Subclasses may override this to give another input type; the result is stored in the type
   * field during construction.
   */
  protected String _getInputType() {
    return "text";
  }

  @Override
  public void destroy(boolean preserveDom) {
    _userTypedListener.destroy();
    super.destroy(preserveDom);
  }
}
