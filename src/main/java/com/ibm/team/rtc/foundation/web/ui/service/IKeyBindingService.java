/*
 * Declares how keyboard listeners are registered for one key code or several codes and one event
 * type. Each registration returns a handle that can activate, deactivate or remove the listener.
 */
package com.ibm.team.rtc.foundation.web.ui.service;

import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;

public interface IKeyBindingService {

	public interface IKeyListener extends IJSFunction {

		void handle(KeyboardEvent keyboardEvent);
	}

	public interface IKeyListenerHandle extends IMappable {

		void activate();

		void deactivate();

		void deregister();
	}

	public IKeyListenerHandle registerKey(int keyCode, KeyboardEventType eventType, IKeyListener listener);

	public IKeyListenerHandle registerKeys(int[] keyCodes, KeyboardEventType eventType, IKeyListener listener);
	
}
