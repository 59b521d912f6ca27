/*
 * Editable duration field that starts as a read-only display and, when clicked or focused,
 * switches to a text input plus a unit select. While editing, key releases and unit changes read
 * the input and pass the old and new AttributeValue to the callback given at construction. Enter
 * or Escape ends editing, which reports the current value once more and shows again the optional
 * correction label that startEditing hid. Connect handles for the editing listeners are stored in
 * fields, and doDisconnectAll releases the key-up and unit-select ones.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.web.ui.internal.parts.AbstractAttributePart.AttributeValue;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;

public class DurationWidget extends SimpleDurationWidget
{
	/**
	 * Receives every value change and the final value from stopEditing. It is called without a
	 * null check, so the parameters must supply it.
	 */
	private final IDurationUserInputFinished fCallback;
	protected ConnectHandle fValueInputKeyPressConnect;
	private ConnectHandle fValueInputKeyUpConnect;
	private ConnectHandle fDurationUnitChangeConnect;
	private ConnectHandle fDurationUnitKeyUpConnect;
	/**
	 * Optional element that is hidden while editing and shown again when editing stops. When it is
	 * null, both steps are skipped.
	 */
	private HTMLElement fCorrectionLabelElement;
	/**
	 * Text for the INFO status set when editing starts. It is only consulted when a correction
	 * label element is present.
	 */
	public String ariaInputLabel;

	public static interface IDurationUserInputFinished extends IJSFunction
	{
		void handle(AttributeValue oldValue, AttributeValue newValue);
	}
	
	public static class DurationWidgetParameters extends SimpleDurationWidgetParameters{
		IDurationUserInputFinished callback;
		HTMLElement correctionLabelElement;
		/**
		 * Creates a new DurationWidgetParameters instance.
		 */
		public DurationWidgetParameters(boolean isShortForm, boolean isRequired, String ariaUnitLabel, String ariaLabel, String errorMessage, String statusIconDivClassName, IDurationUserInputFinished callback){
		}
		
		public DurationWidgetParameters(boolean isShortForm, boolean isRequired, String ariaUnitLabel, String ariaLabel, String errorMessage, String statusIconDivClassName, IDurationUserInputFinished callback, HTMLElement correctionLabelElement){
		}
	}
	/**
	 * This widget manages the gadgeting of inputting and displaying durations.
	 * It allows an editable value and selectable unit for entering duration values.
	 * The general design for this widget is that it begins with a domNode containing 
	 * read only data about the duration and then, when the user clicks on it, its value 
	 * is replaced by a more editable control which is displayed in the exact place where 
	 * the user clicked.
	 * @param params
	 */
	DurationWidget(DurationWidgetParameters params){	
		super(params);
		this.fCallback=params.callback;	
		this.fCorrectionLabelElement=params.correctionLabelElement;
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		// Both click and focus on the display start editing, so tabbing onto the display opens the
		// editor as well. Read-only widgets ignore both events.
		connect(fReadOnlyContainer, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent evt) {
				if (!isReadOnly()) {
					startEditing();
				}
			}});
		connect(fReadOnlyContainer, EventType.FOCUS, new IEventHandler<Event>() {
			public void handle(Event evt) {
				if (!isReadOnly()) {
					startEditing();
				}
			}});

	}
	
	// Start editing...
	public void startEditing() 
	{
		super.startEditing();
		addConnectors();
		if (this.fCorrectionLabelElement != null){
			CSS2Properties.CSS2Attrs attrs= new CSS2Properties.CSS2Attrs().display("none");
			dojo.style(this.fCorrectionLabelElement,attrs);
			// Parsed as (label set and no status) or (status is OK). An existing warning or error
			// status is kept, and an OK status is replaced even when ariaInputLabel is null.
			if (this.ariaInputLabel!=null && getStatus()==null || (getStatus()!=null && getStatus().getSeverity().compareTo(Severity.OK)==0)){
				this.setStatus(new Status(Severity.INFO, ariaInputLabel));
			}
		}
	}
	
	private void addConnectors() 
	{
    addAllFocusConnectors();
    addConnectorsForInputElement();
    addConnectorsForSelectElement();
  }

  /**
   * Connects the value input element while in editing mode:
   * Enter or Escape stops editing, and every key release reports a value change.
   */
	private void addConnectorsForInputElement() 
	{
		// Enter and Escape are both consumed by stopEvent, which keeps them from the page and from
		// their default action, and both end editing the same way. Other keys pass through
		// untouched.
		fValueInputKeyPressConnect=dojo.connect(fValueInputElement, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent theEvent) {
				switch(theEvent.which) {
					case KeyboardEvent.DOM_VK_RETURN:{
						dojo.stopEvent(theEvent);
					  stopEditing();
						break;
					}
					case KeyboardEvent.DOM_VK_ESCAPE:{
						dojo.stopEvent(theEvent);
						stopEditing();
						break;
					}
				}
			}});
		// Key up is used rather than key press, so the input already contains the typed character
		// when the value is read.
		fValueInputKeyUpConnect = dojo.connect(fValueInputElement, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent theEvent) {
				valueChanged();
			}});
  }

  private void addConnectorsForSelectElement()
  {
    fDurationUnitChangeConnect=dojo.connect(fDurationUnitSelectElement,EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(Event theEvent) {
				valueChanged();
			}});
		// Key up is watched as well as change, so moving through the options with the keyboard is
		// reported too.
		fDurationUnitKeyUpConnect=dojo.connect(fDurationUnitSelectElement, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent theEvent) {
				valueChanged();
			}});
  }
  
  private void valueChanged()
  {
    // The value is captured before readValue, so the callback receives the value from before this
    // edit alongside the one read now.
    final AttributeValue oldValue = getDurationValue();
		readValue();
		fCallback.handle(oldValue, getDurationValue());
  }

	public void stopEditing() 
	{
		super.stopEditing();
	  if(fValueInputElement!=null)
		{
	    // The current value is passed as both old and new. The estimate part's handlers compare
	    // the two with DurationUtil.isEqual before writing anything.
	    fCallback.handle(getDurationValue(), getDurationValue());
		}
	  if (this.fCorrectionLabelElement != null){
			// An empty display value removes the inline "none" set in startEditing, so the
			// element's stylesheet display applies again.
			CSS2Properties.CSS2Attrs attrs= new CSS2Properties.CSS2Attrs().display("");
			dojo.style(this.fCorrectionLabelElement,attrs);
		}	
	}
	
	@Override
	protected void doDisconnectAll() 
	{
		// The superclass disconnects first, then each handle here is replaced by what doDisconnect
		// returns.
		super.doDisconnectAll();
		fValueInputKeyUpConnect=doDisconnect(fValueInputKeyUpConnect);
		fDurationUnitChangeConnect=doDisconnect(fDurationUnitChangeConnect);
		fDurationUnitKeyUpConnect=doDisconnect(fDurationUnitKeyUpConnect);
	}
	
}
