/*
 * Shows one value held in a SimpleValueModel, with clear and edit buttons that run caller-supplied
 * asynchronous commands and store the value each command resolves to. Every model value change
 * calls the subclass's _render with the new value. Each read-only change toggles the
 * DynamicReadOnly CSS class on the root node. Commands come from onPick and onClear, and a button
 * whose command was never set does nothing. The buttons are only created in postCreate, so
 * enableClearButton and destroy depend on postCreate having run first.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.model.IValueCommand;
import com.ibm.team.rtc.foundation.web.ui.views.model.SimpleValueModel;

public abstract class PickerView<V> extends AbstractView<V> {

  public static class PickerViewParams<V> extends AbstractViewParams {

  }
  @InitializeInPrototype
  final private String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/templates/PickerView.html");
  
  private IValueCommand<V> _onPick;
  private IValueCommand<V> _onClear;
  
  protected HTMLElement _valueElement;
  private HTMLElement _commandsElement;
  
  private Button _clearButton;
  private Button _editButton;
  
  /**
   * Each instance gets its own model, and it is the single holder of the shown value; subclasses
   * write to it directly as well as through setValue.
   */
  protected SimpleValueModel<V> _model = new SimpleValueModel<V>();
  
  public PickerView(PickerViewParams<V> params, HTMLElement valueNode) {
    super(params, valueNode);
    // Registered in the constructor, before the buttons exist, so any later value change
    // re-renders whether it comes from setValue, a command or a subclass.
    _model.onValueChanged.addListener(new CallBacks.ICallback<Void>() {
      @Override
      public void invokeCallback(Void callbackArg) {
        _render(_model.getValue());
      }
    });
    _model.onReadOnlyChanged.addListener(new CallBacks.ICallback<Void>() {
      @Override
      public void invokeCallback(Void callbackArg) {
        dojo.toggleClass(domNode, "DynamicReadOnly", _model.isReadOnly());
      }
    });
  }
  
  @Override
  public void postCreate() {
    super.postCreate();
    
    _clearButton = new Button(new Button.ButtonParameters()
        .imgClass(Sprites.cssClassName(ImagePool.CLEAR))
        .title("Clear the value")
        .onClick(new IEventHandler<MouseEvent>() {
          @Override
          public void handle(MouseEvent event) {
            _executeCommand(_onClear);
          }
    }));
    
    _editButton = new Button(new Button.ButtonParameters()
        .imgClass(Sprites.cssClassName(ImagePool.EDIT))
        .title("Select a value from a list")
        .onClick(new IEventHandler<MouseEvent>() {
          @Override
          public void handle(MouseEvent event) {
            _executeCommand(_onPick);
          }
    }));
    
    // dojo.place without a position appends, so clear ends up before edit, after any content the
    // commands element already holds.
    dojo.place(_clearButton.domNode, _commandsElement);
    dojo.place(_editButton.domNode, _commandsElement);
  }
  
  @Override
  public V getValue() {
    return _model.getValue();
  }
  
  public void setValue(V value) {
    _model.setValue(value);
  }
  
  /**
   * Turns the model's argument-less change event into a typed callback by reading the current
   * value when notified; each call adds one more listener.
   */
  public void onValueChanged(final CallBacks.ICallback<V> changeEvent) {
    _model.onValueChanged.addListener(new CallBacks.ICallback<Void>() {
      @Override
      public void invokeCallback(Void callbackArg) {
        changeEvent.invokeCallback(_model.getValue());
      }
    });
  }

  public void onPick(IValueCommand<V> onPick) {
    this._onPick = onPick;
  }

  public void onClear(IValueCommand<V> onClear) {
    this._onClear = onClear;
  }
  
  protected abstract void _render(V value);

  public void enableClearButton(boolean enabled) {
    _clearButton.setEnabled(enabled);
  }
  
  @Override
  public void setDynamicReadOnly(boolean isReadOnly) {
    _model.setReadOnly(isReadOnly);
  }
  
  /**
   * An unset command makes the click a no-op. A resolved value goes into the model, which triggers
   * _render and any onValueChanged callbacks. A rejection is only logged to the console and leaves
   * the current value as it was.
   */
  private void _executeCommand(IValueCommand<V> valueCommand) {
    if (valueCommand == null) {
      return;
    }
    Promise<V> value = valueCommand.execute();
    value.then(new Promise.IDeferredHandler<V>() {
      @Override
      public V handle(V object) {
        _model.setValue(object);
        return object;
      }
      
    }).otherwise(new Promise.IDeferredHandler<JSError>() {

      @Override
      public JSError handle(JSError object) {
        Console.error(object);
        return object;
      }
      
    });
  } 
  
  /**
   * The buttons are destroyed before the base view, and both must already exist from postCreate.
   */
  public void destroy(boolean preserveDom) {
    _clearButton.destroy(preserveDom);
    _editButton.destroy(preserveDom);
    super.destroy(preserveDom);
  };
  
}
