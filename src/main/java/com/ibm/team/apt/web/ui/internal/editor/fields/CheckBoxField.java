/*
 * Supplies a labelled checkbox table row that reports user toggles through a callback and tracks
 * whether the user changed it. create builds the row, the checkbox and its label and hooks the
 * change event, so getValue, setEditable and initValue need create to have run first. initValue
 * sets the state without counting as a user change, and destroy releases the event connection and
 * the info link.
 */
package com.ibm.team.apt.web.ui.internal.editor.fields;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.web.ui.widgets.InfoLink;

/**
 * A control for checkbox field.
 * 
 */
public class CheckBoxField extends DojoObject implements IField<Boolean> {

	private static final String CELL_CLASS = "cell"; //$NON-NLS-1$
	private static final String ID = "com.ibm.team.apt.web.ui.internal.editor.PlanPropertiesWidget.CheckBoxField"; //$NON-NLS-1$	
	/**
	 * Static counter shared by every instance, so each checkbox gets a distinct element id.
	 */
	private static int fgInstance = 0;

	/**
	 * Appended to ID to form the checkbox id; the label's for attribute uses the same id, so
	 * clicking the label toggles this checkbox.
	 */
	private final int fId;
	private ICheckBoxFieldChanged fCallback;
	private boolean fChanged;
	protected HTMLInputElement fCheckBox;
	private ConnectHandle fConnectHandle;
	private InfoLink fInfoLink;
	private final String fLabel;
	private final String fInfoLinkExplanation;

	/**
	 * Constructor
	 *
	 */
	public CheckBoxField(ICheckBoxFieldChanged callback, String label, String infoLinkExplanation) {
		fId = fgInstance++;
		fCallback = callback;
		fLabel = label;
		fInfoLinkExplanation = infoLinkExplanation;
		fChanged = false;
	}

	@Override
	public Boolean getValue() {
		return fCheckBox.checked;
	}

	@Override
	public boolean isChanged() {
		return fChanged;
	}

	@Override
	public boolean isSet() {
		// A checkbox always has a value, so the field reports set even before initValue.
		return true;
	}

	@Override
	public HTMLElement create() {
		HTMLElement container = (HTMLElement)dojo.create(HTMLTags.TR, new HTMLElement.HTMLElementAttrs());
		
		// TD element
		HTMLElement cell = (HTMLElement)dojo.create(HTMLTags.TD, new HTMLTableCellElement.HTMLTableCellElementAttrs().colSpan(2).className(CELL_CLASS), container);

		// Checkbox
		fCheckBox = (HTMLInputElement)dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type("checkbox").checked(false).disabled(true).className("checkbox").id(ID + fId), cell); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fConnectHandle = dojo.connect(fCheckBox, EventType.CHANGE, new IEventHandler<Event>() {
			@Override
			public void handle(Event event) {
				onCheckBoxChanged();
			}
		});

		HTMLElement labelInfoLink = (HTMLElement)dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs(), cell);
		labelInfoLink.setAttribute("for", ID + fId ); //$NON-NLS-1$
		dojo.place(dojo.doc.createTextNode(fLabel), labelInfoLink);
		// The info link is built only when an explanation was given; destroy checks for the same
		// null.
		if(fInfoLinkExplanation != null)
		{
			fInfoLink = new InfoLink(labelInfoLink, fInfoLinkExplanation);
		}

		return container;
	}

	public void setEditable(boolean editable) {
		fCheckBox.disabled = !editable;
	}

	public void initValue(boolean value) {
		// The callback is detached while the checked state is set, so any change handling during
		// the assignment cannot notify the owner; it is then restored and the changed flag
		// cleared.
		ICheckBoxFieldChanged callback = fCallback;
		fCallback = null;
        fCheckBox.checked = value;
        fCallback = callback;	
		fChanged = false;
	}

	private void onCheckBoxChanged() {
		if (fCallback != null) {
			fCallback.onCheckBoxChanged(fCheckBox.checked);
		}
		// Set after the callback runs and not cleared until the next initValue.
		fChanged = true;
	}

	public void destroy(boolean preserveDom){
		if (fInfoLink != null) {
			fInfoLink.destroy(preserveDom);
		}
		// Disconnects the change handler so later events no longer reach this field.
		dojo.disconnect(fConnectHandle);
	}

	public interface ICheckBoxFieldChanged extends IJSFunction{
		public void onCheckBoxChanged(boolean newValue);
	}
}
