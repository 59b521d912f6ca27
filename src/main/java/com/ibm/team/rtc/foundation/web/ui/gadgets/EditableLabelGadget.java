/*
 * Shows a string as a label that can be swapped for a text input, and writes edits back as the
 * gadget's value. The constructor builds a LabelGadget and a TextInputGadget; getHTMLElement puts
 * both into one div on first call, hides the input and hooks the input's FINISH event so finished
 * input flows into setGadgetValue. startEditing sizes the input to the root and shows it,
 * stopEditing hides it and commits its value, and isEditing reads the input's display style, so
 * getHTMLElement must run before editing starts. CHANGE listeners can veto a new value by
 * returning false.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;

public class EditableLabelGadget extends AbstractStylableDojoObjectHTMLGadget implements IEditable, IUpdateable, IDestroyable {

	protected LabelGadget fLabelGadget;
	protected TextInputGadget fInputGadget;
	protected ListenerCollection.IListenerHandle handle;
	
	/**
	 * Listeners are keyed by event name; each returns a Boolean and receives the new or final
	 * string value.
	 */
	private ListenerCollection<Boolean, String> fListeners;
	
	private String fValue;
	private String fPlaceholder;
	private boolean fIsReadOnly;
	private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-EditableLabelGadget";
	
	public enum EditableLabelGadgetEvents {
		CHANGE, FINISH
	}
	
	public static class EditableLabelGadgetParameters {
		public String value;
		public String labelPlaceholder;
		public TextInputGadget.TextInputGadgetParameters inputParameters;
		
		public native EditableLabelGadgetParameters value(String value);
		
		public native EditableLabelGadgetParameters labelPlaceholder(String labelPlaceholder);
		
		public native EditableLabelGadgetParameters inputParameters(TextInputGadget.TextInputGadgetParameters inputParameters);
	}
	
	public EditableLabelGadget(EditableLabelGadgetParameters parameters) {
		if (parameters != null) 
		{
			this.fValue = parameters.value;
			this.fPlaceholder = parameters.labelPlaceholder;
			this.fInputGadget = new TextInputGadget(parameters.inputParameters);
		}
		else 
		{
			this.fInputGadget = new TextInputGadget(null);
		}
		
		this.fIsReadOnly = false;
		this.fListeners = new ListenerCollection<Boolean, String>();
		// The label starts with the placeholder when the initial value is null or empty, so
		// fPlaceholder must be set before this line.
		this.fLabelGadget = new LabelGadget(getLabelValue(this.fValue));
		
		this.addClass(CLASS_NAME);
	}
	
	/**
	 * ANDs the results of the event's listeners, so the answer is true when none is registered and
	 * false if any returns false; the loop still reads every result.
	 */
	private boolean callListener(EditableLabelGadgetEvents event, String value) {
		Boolean setValue = true;
		for (Boolean listener : this.fListeners.callListeners(event.name(), value)) {
			setValue = setValue && listener;
		}
		return setValue;
	}
	
	public ListenerCollection.IListenerHandle addListener(EditableLabelGadgetEvents event, ListenerCollection.IListener<Boolean, String> listener) {
		return this.fListeners.addListener(event.name(), listener);
	}
	
	public void removeListener(ListenerCollection.IListenerHandle handle) {
		this.fListeners.removeListener(handle);
	}
	
	/**
	 * Example: value "" with placeholder "Name" gives "Name"; value null with no placeholder gives
	 * "".
	 */
	protected String getLabelValue(String value) {
		if (value != null && value.length() > 0) {
			return value;
		}
		if (fPlaceholder == null) {
			return "";
		}
		else {
			return fPlaceholder;
		}
	}
	
	@Override
	public HTMLElement getHTMLElement() {
		if (this.fRootElement == null) {
			this.fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(this.getClasses()));
			this.fRootElement.appendChild(this.fLabelGadget.getHTMLElement());
			this.fRootElement.appendChild(this.fInputGadget.getHTMLElement());
			// The input starts hidden; isEditing treats any display other than none as editing.
			dojo.style(this.fInputGadget.getHTMLElement(), new CSS2Properties.CSS2Attrs().display("none"));
			this.connectEvents();
		}
		
		return this.fRootElement;
	}
	
	protected void connectEvents() {
		// The handle is kept so destroy can unregister this listener, which ignores its argument
		// and reads the input's current value instead.
		this.handle = this.fInputGadget.addListener(TextInputGadget.TextInputGadgetEvents.FINISH, 
			(ListenerCollection.IListener<Boolean, String>)dojo.hitch(
				this,
				new ListenerCollection.IListener<Boolean, String>() {
					@Override
					public Boolean handle(String dragHelper) {
						EditableLabelGadget.this.setGadgetValue(EditableLabelGadget.this.fInputGadget.getGadgetValue());				
						
						return true;
					}
				}
			)
		);
	}
	
	public String getGadgetValue() {
		return this.fValue;
	}
	
	public void setGadgetValue(Object value) {
		// A change happens only when the value is not the current one and every CHANGE listener
		// agrees; a veto leaves label, input and fValue untouched.
		if (this.getGadgetValue() != value && callListener(EditableLabelGadgetEvents.CHANGE, (String) value)) {
			if (this.fLabelGadget != null) {
				this.fLabelGadget.setLabel(getLabelValue((String) value));
				// While editing, the input is kept in line with the accepted value.
				if (this.isEditing()) {
					this.fInputGadget.setValue((String) value);
				}
			}
			this.fValue = (String) value;
		}
	}
	
	public boolean isReadOnly() {
		return this.fIsReadOnly;
	}
	
	public void setReadOnly(boolean isReadOnly) {
		// Turning read-only on while editing first stops editing, which commits the input value
		// and fires FINISH.
		if (isReadOnly) {
			if (this.isEditing()) {
				this.stopEditing();
			}
		}
		this.fIsReadOnly = isReadOnly;
	}
	
	public void startEditing() {
		if (!this.isReadOnly() && this.fInputGadget != null) {
			if (this.fValue == null) {
				this.fInputGadget.setValue("");
			}
			else {
				this.fInputGadget.setValue(this.fValue);
			}
			// Sizing from the root's position box makes the input cover the label area;
			// dojo.position needs the root, so getHTMLElement must have run.
			dojo.Coordinates rootCoordinates = dojo.position(this.fRootElement);
			dojo.style(this.fInputGadget.getHTMLElement(), new CSS2Properties.CSS2Attrs().width(rootCoordinates.w + "px"));
			dojo.style(this.fInputGadget.getHTMLElement(), new CSS2Properties.CSS2Attrs().height(rootCoordinates.h + "px"));
			dojo.style(this.fInputGadget.getHTMLElement(), new CSS2Properties.CSS2Attrs().display(""));
		}
	}
	
	public void stopEditing() {
		if (this.fInputGadget != null) {
			// Hiding first makes isEditing false during setGadgetValue, so the input is not
			// rewritten; FINISH then gets fValue, which stays the old value if a CHANGE listener
			// vetoed.
			dojo.style(this.fInputGadget.getHTMLElement(), new CSS2Properties.CSS2Attrs().display("none"));
			this.setGadgetValue(this.fInputGadget.getGadgetValue());
			this.callListener(EditableLabelGadgetEvents.FINISH, this.getGadgetValue());
		}
	}
	
	public boolean isEditing() {
		if (this.fRootElement != null && this.fInputGadget != null &&
				dojo.style(this.fInputGadget.getHTMLElement(), CSSAttributeName.DISPLAY) != "none") {
			return true;
		}
		else {
			return false;
		}
	}

	public void destroy() {
		// Only the input is torn down; the label gadget and root element are left as they are.
		if (this.fInputGadget != null) {
			if(this.handle != null) {
				this.fInputGadget.removeListener(this.handle);
				this.handle = null;
			}
			this.fInputGadget.destroy();
		}
	}
	
}
