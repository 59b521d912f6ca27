package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.dijit.form.DateTextBox;
import com.ibm.jdojo.dijit.form._DateTimeTextBox;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSNumbers;

/**
 * Wraps the dojo DateTextBox in order to add extra functionality
 * 
 * It adds callback functionality when the date value is changed and when
 * the date popup is opened or closed
 */
public class DateTextBoxExtended extends DateTextBox {

	public interface IPopupClosedCallback extends IJSFunction {
		void handle();
	}

	public interface IPopupOpenedCallback extends IJSFunction {
		void handle();
	}

	private IDateChangeCallBack fCallBack;
	private IPopupOpenedCallback fPopupOpenedCallback;
	private IPopupClosedCallback fPopupClosedCallback;
	private Object _selector;

	public DateTextBoxExtended(_DateTimeTextBox.DateTimeTextBoxParameters params, HTMLElement domNode, Object selector) {
		super(params, domNode);
		this._selector = selector;
		final HTMLInputElement inputElement = (HTMLInputElement)domNode; 
		// The widget takes over the tab index of the wrapped input, as a string, so tab order is
		// kept.
		tabIndex = JSNumbers.toString(inputElement.tabIndex);
	}

	public void setCallBackOnChange(
			com.ibm.team.apt.web.ui.internal.widgets.IDateChangeCallBack callback) {
		fCallBack = callback;
	}

	/**
	 * Hooks up a routine that is called only when the DatePopup is opened from
	 * closed state
	 */
	public void setPopupOpenedCallback(IPopupOpenedCallback callback) {
		fPopupOpenedCallback = callback;
	}

	/**
	 * Hooks up a routine that is called only when the DatePopup is being closed
	 * from opened state
	 */
	public void setPopupClosedCallback(IPopupClosedCallback callback) {
		fPopupClosedCallback = callback;
	}

	/**
	 * Forwards each value change to the callback, if one is set.
	 */
	public void onChange(Object newValue) {
		if (fCallBack != null) {
			fCallBack.dateChanged(newValue);
		}
	}

	@Override
    public void _open() {
		// The open state is sampled before and after the base call so the callback fires only on a
		// real closed-to-open change, not when _open runs on an open popup.
		boolean wasOpen = _opened;
		super._open();
		boolean isOpen = _opened;

		if ((!wasOpen) && isOpen && fPopupOpenedCallback != null) {
			fPopupOpenedCallback.handle();
		}
	}

	@Override
    public void _close() {
		// Same check as _open: the callback fires only when the popup was open and is now closed.
		boolean wasClosed = !_opened;
		super._close();
		boolean isClosed = !_opened;

		if (!wasClosed && isClosed && fPopupClosedCallback != null) {
			fPopupClosedCallback.handle();
		}
	}

	@Override
    public void _onKeyPress(KeyboardEvent e) {
		// 40 is the down arrow: open the picker and move focus into it
		if (e.keyCode == 40) {
			// Stops the browser's own handling of the arrow key while the picker takes it.
			e.preventDefault();
			_open();
			if (this._picker != null) {
				// The picker's domNode is read by name and may be undefined or null, so both are
				// checked before focusing.
				HTMLElement domNode = (HTMLElement) Properties.getProperty(
						this._picker, "domNode");
				if (domNode != Undefined.VALUE() && domNode != null) {
					((HTMLElement) domNode).focus();
				}
			}
		} else {
			super._onKeyPress(e);
		}
	}
}
