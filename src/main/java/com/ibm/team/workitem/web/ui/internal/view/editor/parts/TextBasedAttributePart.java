/*
 * Base for attribute editors that edit a value as one line of text, with subclasses supplying
 * validateInput, parse and format. Each key-up validates the raw text, and valid text is parsed
 * and stored only if it differs from the stored value. _inhibitUpdate stops the change
 * notification caused by that write from overwriting the field while the user types. Two statuses
 * are kept: _inputStatus comes from the typed text and _externalStatus from validate() or change
 * events, and getStatus shows the input status while it is not OK.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;

public abstract class TextBasedAttributePart extends AbstractAttributePart implements _Templated {
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/templates/TextBasedAttributePart.html"); //$NON-NLS-1$ //$NON-NLS-2$

	private HTMLElement _status;
	private HTMLInputElement _input;
	private HTMLElement _readOnlyLabel;
	private StatusIndicator _statusIndicator;
	/**
	 * True only while _onKeyUp writes the value, making _updateUI a no-op for that span.
	 */
	private boolean _inhibitUpdate;
	/**
	 * Status of the text last typed; it stays non-OK until valid text is entered.
	 */
	private IStatus _inputStatus = Status.OK_STATUS;
	/**
	 * Status reported for the stored value by validate() or by the last value-change event.
	 */
	private IStatus _externalStatus = Status.OK_STATUS;

	public TextBasedAttributePart(AbstractAttributePartParams p) {
		super(p);
		_inhibitUpdate = false;
	}

	public void postCreate() {
		super.postCreate();

		_statusIndicator = new StatusIndicator();

		// Both the field and the read-only label start hidden, and setReadOnly shows exactly one
		// of them.
		dojo.addClass(_input, "displayNone"); //$NON-NLS-1$
		dojo.addClass(_readOnlyLabel, "displayNone"); //$NON-NLS-1$

		dojo.place(_statusIndicator.domNode, _status);
		_externalStatus = validate();
		_statusIndicator.setStatus(getStatus());

		_updateUI();
	}

	public void setReadOnly(boolean isReadOnly) {
		if (isReadOnly) {
			dojo.addClass(_input, "displayNone"); //$NON-NLS-1$
			dojo.removeClass(_readOnlyLabel, "displayNone"); //$NON-NLS-1$
		} else {
			dojo.removeClass(_input, "displayNone"); //$NON-NLS-1$
			dojo.addClass(_readOnlyLabel, "displayNone"); //$NON-NLS-1$
		}
	}

	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
	}

	private void _onKeyUp() {
		String value = _input.value;

		_inputStatus = validateInput(value);
		_statusIndicator.setStatus(getStatus());
		// Invalid text is not stored, so the attribute keeps its previous value.
		if (!_inputStatus.isOK()) {
			return;
		}

		Object storedValue = getValue();
		String parsedValue = parse(value);
		// parse must not return null, because equals is called on its result.
		if (!parsedValue.equals(storedValue)) {
			_inhibitUpdate = true;
			try {
				setValue(parsedValue);
				setValueRepresentation(format(parsedValue));
			} finally {
				_inhibitUpdate = false;
			}
		}
	}

	private void _onBlur() {
		// only reset the value if it is a valid input
		if (_inputStatus.isOK()) {
			_updateUI();
		}
	}

	protected void handleAttributeDependencyChanged(final IAttributeListener.AttributeChangeEvent attributeDependencyChangedEvent) {
		// has no dependencies
	}

	protected void handleValueSetChanged(UIItemDTO[] valueSet) {
	}

	protected void handleAttributeValueChanged(final IAttributeListener.AttributeChangeEvent attributeValueChangedEvent) {
		_updateUI();
		// The field is refreshed before the event's validation status replaces _externalStatus.
		_externalStatus = attributeValueChangedEvent.validationStatus;
		_statusIndicator.setStatus(getStatus());
	}

	private void _updateUI() {
		if (_inhibitUpdate) {
			return;
		}

		String val = format(getValue());
		_input.value = val;
		// shown as plain text, never interpreted as markup
		_readOnlyLabel.innerHTML = ""; //$NON-NLS-1$
		// A null formatted value shows as empty text in the label.
		_readOnlyLabel.appendChild(BrowserEnvironment.window.document.createTextNode(val != null ? val : "")); //$NON-NLS-1$
	}

	protected abstract IStatus validateInput(String inputValue);

	protected abstract String parse(String inputValue);

	protected abstract String format(Object value);

	/**
	 * Example: typed text fails with error E while the stored value validated OK, so E is
	 * returned; once the text is valid again, the external status shows.
	 */
	protected IStatus getStatus() {
		if (!_inputStatus.isOK()) {
			return _inputStatus;
		}
		return _externalStatus;
	}
}
