/*
 * Wraps one text input element, created lazily from attributes gathered in the constructor.
 * fAttributes mirrors the value and read-only state, so both hold before the element exists and
 * after. setValue trims the value to maxLength and asks CHANGE listeners; it keeps the new value
 * only when every listener result is true. On blur, an element value that differs from the kept
 * value goes through setValue, then FINISH listeners receive the kept value. startEditing and
 * stopEditing do nothing, and isEditing depends on focus.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;

public class TextInputGadget extends AbstractDojoObjectHTMLGadget implements IEditable, IUpdateable, IDestroyable {

	public enum TextInputGadgetEvents {
		CHANGE, FINISH
	}

	public static class TextInputGadgetParameters {
		public native TextInputGadgetParameters value(String value);

		public native TextInputGadgetParameters title(String title);

		public native TextInputGadgetParameters placeholder(String placeholder);

		public native TextInputGadgetParameters maxLength(Integer maxLength);
		public String value;
		public String title;
		public String placeholder;
		public Integer maxLength;
	}
	/**
	 * Last value accepted by the CHANGE listeners. Text typed into the element can differ from it
	 * until blur.
	 */
	private String fValue;
	/**
	 * Attributes used to create the element; afterwards it holds the accepted value, maxLength and
	 * readOnly state.
	 */
	private HTMLInputElement.HTMLInputElementAttrs fAttributes;
	private HTMLInputElement fRootElement;
	private JSArray<ConnectHandle> fHandles = new JSArray<ConnectHandle>();
	private ListenerCollection<Boolean, String> fListeners = new ListenerCollection<Boolean, String>();
	private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-TextInputGadget";
	protected IEventHandler<KeyboardEvent> onKeyPress;
	protected IEventHandler<Event> onBlur;

	public TextInputGadget(TextInputGadgetParameters attributes) {
		fAttributes = new HTMLInputElement.HTMLInputElementAttrs();
		fAttributes.type = "text";
		fAttributes.className = CLASS_NAME;
		// A null parameters object yields a plain empty text input.
		if (attributes != null) {
			if (attributes.value != null) {
				fAttributes.value = attributes.value;
				fValue = attributes.value;
			}
			if (attributes.title != null) {
				fAttributes.title = attributes.title;
			}
			if (attributes.placeholder != null) {
				fAttributes.placeholder = attributes.placeholder;
			}
			if (attributes.maxLength != null) {
				fAttributes.maxLength = attributes.maxLength;
			}
		}
	}

	@Override
	public HTMLElement getHTMLElement() {
		if (fRootElement == null) {
			fRootElement = (HTMLInputElement) dojo.create(HTMLTags.INPUT, fAttributes);
			// dojo.hitch binds the handlers to this gadget. Their handles are stored so destroy
			// can disconnect them.
			fHandles.push(dojo.connect(fRootElement, KeyboardEventType.KEY_PRESS, (IEventHandler) dojo.hitch(this, this.onKeyPress)));
			fHandles.push(dojo.connect(fRootElement, EventType.BLUR, (IEventHandler) dojo.hitch(this, this.onBlur)));
		}
		return fRootElement;
	}

	private boolean callListener(TextInputGadgetEvents event, String value) {
		// Starts true, so having no listeners counts as approval. Example: results true and false
		// fold to false.
		Boolean allTrue = true;
		for (Boolean listener : fListeners.callListeners(event.name(), value)) {
			allTrue = allTrue && listener;
		}
		return allTrue;
	}

	public ListenerCollection.IListenerHandle addListener(TextInputGadgetEvents event, ListenerCollection.IListener<Boolean, String> listener) {
		return fListeners.addListener(event.name(), listener);
	}

	public void removeListener(ListenerCollection.IListenerHandle handle) {
		fListeners.removeListener(handle);
	}

	/**
	 * Example: with maxLength 5, "abcdefg" is cut to "abcde". The trimmed text is written back to
	 * the element and fAttributes, but fValue is left unchanged and no listeners are called.
	 */
	protected void onKeyPress(KeyboardEvent event) {
		String value = fRootElement.value;
		if (value == null) {
			value = "";
		}
		if (Integer.valueOf(fAttributes.maxLength) != null && fAttributes.maxLength > 0 && value.length() > fAttributes.maxLength) {
			value = value.substring(0, fAttributes.maxLength);
		}
		if (fRootElement != null && fRootElement.value != value) {
			fRootElement.value = value;
		}
		fAttributes.value = value;
	}

	protected void onBlur(Event event) {
		// CHANGE listeners are consulted only when the element text differs from fValue. FINISH
		// fires on every blur with fValue, which stays the old value if CHANGE was rejected.
		if (fRootElement.value != fValue) {
			setValue(fRootElement.value);
		}
		callListener(TextInputGadgetEvents.FINISH, fValue);
	}

	public void setValue(String value) {
		if (value == null) {
			value = "";
		}
		if (Integer.valueOf(fAttributes.maxLength) != null && fAttributes.maxLength > 0 && value.length() > fAttributes.maxLength) {
			value = value.substring(0, fAttributes.maxLength);
		}
		// On rejection fValue is left unchanged, and the lines below put it back into the element,
		// replacing the user's text.
		if (value != fValue) {
			if (callListener(TextInputGadgetEvents.CHANGE, value)) {
				fValue = value;
			}
		}
		if (fRootElement != null && fRootElement.value != fValue) {
			fRootElement.value = fValue;
		}
		fAttributes.value = fValue;
	}

	@Override
	public Object getGadgetValue() {
		// Once the element exists, its live text wins, even if that text has not been accepted
		// through setValue.
		String value = fAttributes.value;
		if (fRootElement != null) {
			value = fRootElement.value;
		}
		if (value == null) {
			return "";
		}
		return value;
	}

	@Override
	public void setGadgetValue(Object value) {
		setValue((String) value);
	}

	@Override
	public boolean isReadOnly() {
		return fAttributes.readOnly;
	}

	@Override
	public void setReadOnly(boolean isReadOnly) {
		if (fRootElement != null) {
			// Both the element and the mirrored flag are updated, so isReadOnly and isEditing
			// agree before and after the element exists.
			fRootElement.readOnly = isReadOnly;
		}
		fAttributes.readOnly = isReadOnly;
	}

	@Override
	public void startEditing() {
		// do nothing
	}

	@Override
	public void stopEditing() {
		// do nothing
	}

	@Override
	public boolean isEditing() {
		// Returns true only when this input holds focus and neither readOnly nor disabled is set
		// in fAttributes.
		if (fRootElement == BrowserEnvironment.window.document.activeElement) {
			return !fAttributes.readOnly && !fAttributes.disabled;
		}
		return false;
	}

	@Override
	public void destroy() {
		// Only the DOM connections are released; listeners registered through addListener stay in
		// fListeners.
		ConnectHandle[] handles = (ConnectHandle[]) fHandles.toArray();
		for (ConnectHandle handle : handles) {
			dojo.disconnect(handle);
		}
	}
}
