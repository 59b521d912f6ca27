/*
 * Renders a group of radio buttons bound to a RadioGroupViewModel. The valueSet binding rebuilds
 * one DecoratedRadioButton per element, and the value binding checks whichever button's input
 * equals the current value. The readOnly and retrieving bindings toggle CSS classes, and readOnly
 * also sets each button's enablement. A click does not change the model; it fires onChange with
 * the clicked button's position, leaving the owner to update value. The bindings are registered
 * through own in postCreate so that they are released with the view, and the _radioButtons array
 * is the state shared by every handler.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;

public class RadioGroupView extends View {

  public static class RadioGroupViewParams extends ViewParams {
    public RadioGroupViewParams(RadioGroupViewModel model) {
      super(model);
    }
  }

  public static class RadioGroupViewModel extends ViewModel {
    /**
     * value and readOnly are also read directly each time valueSet changes, not only through their
     * own handlers, so both need usable values by then.
     */
    public final IBindable<RadioViewElement> value;
    public final IBindable<RadioViewElement[]> valueSet;
    public final IBindable<Boolean> readOnly;
    public final IBindable<Boolean> retrieving;

    public RadioGroupViewModel(IBindable<RadioViewElement> value,
                               IBindable<RadioViewElement[]> valueSet,
                               IBindable<Boolean> readOnly,
                               IBindable<IStatus> status,
                               IBindable<Boolean> retrieving) {
      super(status);
      this.value = value;
      this.readOnly = readOnly;
      this.valueSet = valueSet;
      this.retrieving = retrieving;
    }
  }

  @InitializeInPrototype
  private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/templates/RadioGroupView.html");
  protected Class<Messages> _messages = Messages.class;

  public final EventSource<Integer> onChange = new EventSource<Integer>();
  private HTMLElement _radiogroup;
  /**
   * Kept in on-screen order: entry i was built from position i of the last valueSet, and i is the
   * number its click fires through onChange.
   */
  private DecoratedRadioButton[] _radioButtons = JSArrays.<DecoratedRadioButton> create();

  public RadioGroupView(RadioGroupViewParams params, HTMLElement refNode) {
    super(params, refNode);
  }

  public void postCreate() {
    super.postCreate();
    own(Bindings.bindWithHandler(_model().readOnly, new Bindings.IHandler<Boolean>() {
      @Override
      public void handle(Boolean isReadOnly) {
        dojo.toggleClass(domNode, "DynamicReadOnly", isReadOnly.booleanValue());
        // Only the buttons that exist now are updated; buttons built later take the readOnly state
        // from the valueSet handler instead.
        for (DecoratedRadioButton radioButton : _radioButtons) {
          radioButton.setEnabled(!isReadOnly);
        }
      }
    }));
    own(Bindings.bindWithHandler(_model().retrieving, new Bindings.IHandler<Boolean>() {
      @Override
      public void handle(Boolean isRetrieving) {
        dojo.toggleClass(domNode, "ValueSetPending", isRetrieving.booleanValue());
      }
    }));
    own(Bindings.bindWithHandler(_model().value, new Bindings.IHandler<RadioViewElement>() {
      @Override
      public void handle(RadioViewElement value) {
        for (DecoratedRadioButton radioButton : _radioButtons) {
          radioButton.setChecked(JDojoX.isEqual(radioButton.getInput(), value));
        }
      }
    }));
    own(Bindings.bindWithHandler(_model().valueSet, new Bindings.IHandler<RadioViewElement[]>() {
      @Override
      public void handle(RadioViewElement[] valueSet) {
        // The old buttons are destroyed first so the array starts empty, and each new button's
        // index equals its position in valueSet; three elements yield indices 0, 1 and 2.
        _resetValues();
        for (RadioViewElement value : valueSet) {
          _createRadioButton(value, _radioButtons.length);
        }
        // The new buttons missed the earlier value and readOnly notifications, so both are applied
        // here from the bindings' current values.
        RadioViewElement value = _model().value.getValue();
        boolean isEnabled = !_model().readOnly.getValue();
        for (DecoratedRadioButton button : _radioButtons) {
          button.setChecked(JDojoX.isEqual(button.getInput(), value));
          button.setEnabled(isEnabled);
        }
      }
    }));
  }

  /**
   * radioIndex is captured per button, so a click always fires the position the button was created
   * at.
   */
  private void _createRadioButton(RadioViewElement value, final int radioIndex) {
    DecoratedRadioButton.RadioButtonParameters radioParams = new DecoratedRadioButton.RadioButtonParameters();
    radioParams.input(value);
    radioParams.type(DecoratedRadioButton.RadioType.RADIO);
    radioParams.radioClickedCallback(new CallBacks.INoArgsCallback() {
      @Override
      public void invokeCallback() {
        onChange.fire(Integer.valueOf(radioIndex));
      }
    });
    DecoratedRadioButton radioButton = new DecoratedRadioButton(radioParams, null);

    // The first button goes at the top of _radiogroup and each later one goes right after its
    // predecessor's node, so DOM order follows array order; index 2 is placed after
    // _radioButtons[1].
    if (radioIndex == 0) {
      dojo.place(radioButton.domNode, _radiogroup, dojo.Position.first);
    } else {
      dojo.place(radioButton.domNode, _radioButtons[radioIndex - 1].domNode, dojo.Position.after);
    }

    // The caller passes the current length as radioIndex, so this insert appends to the array.
    JSArrays.splice(_radioButtons, radioIndex, 0, radioButton);
  }

  /**
   * Each button is destroyed together with its DOM, and the array is replaced so stale buttons are
   * never reached again.
   */
  private void _resetValues() {
    for (DecoratedRadioButton radioButton : _radioButtons) {
      radioButton.destroy(false);
    }
    _radioButtons = JSArrays.<DecoratedRadioButton> create();
  }

  @Override
  protected RadioGroupViewModel _model() {
    return (RadioGroupViewModel) super._model();
  }

  /**
   * Buttons lose their DOM even when preserveDom is true, because _resetValues always passes
   * false.
   */
  public void destroy(boolean preserveDom) {
    _resetValues();
    super.destroy(preserveDom);
  }
}
