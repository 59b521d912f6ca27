/*
 * Turns typing in an input element into debounced change notifications. Each input event, and on
 * IE 9 and older each key-up of a character key, restarts a DebounceOperation. When it runs, its
 * runnable calls every registered listener with a ViewChangedEvent holding the value read from the
 * getter. flush runs a pending notification at once, and userTyped schedules one by hand. The
 * debounce operation and the event connections are owned, so destroy releases them and then drops
 * the runnable and the listeners.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.util.DebounceOperation;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;

public class UserTypedListener extends Destroyable {
  public interface IReturnCallback<T> extends IJSFunction {
    T invokeCallback();
  }

  private DebounceOperation _inputHandler;
  /**
   * Listeners are stored with a wildcard type; addUserTypeListener casts each typed callback into
   * this array.
   */
  private CallBacks.ICallback<AbstractView.ViewChangedEvent<?>>[] _userTypedListeners = JSArrays.<CallBacks.ICallback<AbstractView.ViewChangedEvent<?>>> create();
  private Window.IDeferredRunnable _runnable;

  public <M> UserTypedListener(HTMLElement inputElement, final IReturnCallback<M> getValueCallback) {
    this._runnable = new Window.IDeferredRunnable() {
      @Override
      public void run() {
        // The getter is called once per listener, so each listener gets its own event holding the
        // value at notification time.
        for (CallBacks.ICallback<AbstractView.ViewChangedEvent<?>> callback : _userTypedListeners) {
          callback.invokeCallback(new AbstractView.ViewChangedEvent<M>(getValueCallback.invokeCallback()));
        }
      }
    };

    this._inputHandler = (DebounceOperation) own(new DebounceOperation());

    own(Destroyables.fromHandle(dojo.connect(inputElement, EventType.INPUT, new IEventHandler<Event>() {
      public void handle(Event event) {
        // dojo.stopEvent stops propagation and the default action, so outer handlers do not see
        // this input event.
        dojo.stopEvent(event);
        _inputHandler.debounce(_runnable);
      }
    })));

    // IE 9 and older additionally need key up handling
    if (dojo.isIE <= 9) {
      own(Destroyables.fromHandle(dojo.connect(inputElement, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
        @Override
        public void handle(KeyboardEvent event) {
          dojo.stopEvent(event);
          // Only keys outside the list in _isTypedCharacter schedule a notification.
          if (_isTypedCharacter(event)) {
            _inputHandler.debounce(_runnable);
          }
        }
      })));
    }
  }

  public <M> void addUserTypeListener(CallBacks.ICallback<AbstractView.ViewChangedEvent<M>> userTypedListener) {
    JSArrays.push(_userTypedListeners, (CallBacks.ICallback<AbstractView.ViewChangedEvent<?>>) (Object) userTypedListener);
  }

  @Override
  public void destroy() {
    super.destroy();
    // With the handler cleared, userTyped and flush must not be called after destroy.
    _inputHandler = null;
    _runnable = null;
    _userTypedListeners = JSArrays.<CallBacks.ICallback<AbstractView.ViewChangedEvent<?>>> create();
  }

  public void userTyped() {
    _inputHandler.debounce(_runnable);
  }

  public void flush() {
    _inputHandler.flush();
  }

  // Modifier and navigation keys do not change the text
  private static boolean _isTypedCharacter(KeyboardEvent event) {
    switch (event.keyCode) {
      case 16: // shift
      case 17: // control
      case 18: // alt
      case 33: // page up
      case 34: // page down
      case 35: // end
      case 36: // home
      case 37: // left arrow
      case 38: // up arrow
      case 39: // right arrow
      case 40: // down arrow
      case 45: // insert
        return false;
      default:
        return true;
    }
  }

}
