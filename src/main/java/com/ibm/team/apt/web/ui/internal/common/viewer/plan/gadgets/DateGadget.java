/*
 * Displays a date-valued attribute as formatted text and edits it through a TimestampView built
 * inside the label container on the first edit. Clicks, F2 or Enter start editing when the gadget
 * is not read-only, and mouse-over and mouse-out toggle a hover class. The view's edit-complete
 * callback turns the chosen JS date into an instant, stores it in gadget and model, clears the
 * editing flag and fires EDIT_FINISH. The constraint date is shown as a date alone; other
 * attributes show date and time, and read-only attributes use the medium format instead of short.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.DateFormatUtil;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.TimestampView;

public class DateGadget extends EditableGadget<IInstant> {
	private TimestampView fDateTextBox;
	/**
	 * True from startEditing until the timestamp view reports its edit complete; isEditing returns
	 * it.
	 */
	private boolean fIsEditing;
	
	public DateGadget(AttributeGadgetParameters args) {
		super(args);
	}

	@Override
	public void initializeEventHandlers() {
		connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				DateGadget.this.onMouseClick(event);
			}
		});
		connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				DateGadget.this.onMouseEnter(event);
			}
		});
		connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				DateGadget.this.onMouseLeave(event);
			}
		});
		connect(domNode, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				DateGadget.this.onKeyDown(event);
			}
		});
	}
	
	private String getToolTipForSnapshotAttribute() {
        IInstant attributeValue = (IInstant) _getModelValue();
        String tooltip = null;
        // A hint is returned only for proposed or planned start and end dates whose model value is
        // null; every other case returns null.
        if (fAttribute.getId() == IPlanItem.PROPOSED_START_DATE.getId() || fAttribute.getId() == IPlanItem.PROPOSED_END_DATE.getId()) {
            if (attributeValue == null) {
                tooltip = "No ''Proposed'' snapshot found to display the dates from.";
            }            
        } else if (fAttribute.getId() == IPlanItem.PLANNED_START_DATE.getId() || fAttribute.getId() == IPlanItem.PLANNED_END_DATE.getId()) {
            if (attributeValue == null) {
                tooltip = "No ''Planned'' snapshot found to display the dates from.";
            }
        }
        return tooltip;
    }
	
	private boolean isDateOnly(){
		if (fAttribute.getId() == IPlanItem.CONSTRAINT_DATE.getId()) {
			return true;
		}
		return false;
	}
	
	private void createDateTextBox() {
		JSDate date = null;
		IInstant attributeValue = (IInstant) _getModelValue();
		// Timestamp view is expecting a js Date object
		if (attributeValue != null) {
			long time = attributeValue.getTime();
			date = new JSDate(time);
		}
		TimestampView.TimestampViewParms tsParms = new TimestampView.TimestampViewParms();
		tsParms.useDateOnly = isDateOnly();
		// use a more verbose date format when read-only
		tsParms.dateFormatLength = (isAttributeReadOnly()) ? "medium" : "short";
		
		fDateTextBox = new TimestampView(tsParms, fLabelContainer);
		fDateTextBox.setValue(date);
		// The view starts idle; startEditing sets the flag to true right after this method
		// returns.
		fIsEditing = false;
		// need self pointer to access in the callback
		final DateGadget self = this;
		// add call back on the timestamp view, that will get called when edit is done, to update the date and set isEditing to false.
		fDateTextBox.addEditCompleteListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<JSDate>>() {
			@Override
			public void invokeCallback(AbstractView.ViewChangedEvent<JSDate> callbackArg) {
				JSDate date = callbackArg.value;
				IInstant instant = null;
				// Clearing the date in the view gives a null instant, which is written to gadget
				// and model as it is.
				if (date != null) {
					long time = date.getTime();
					instant = Instant.time(time);
				}
				self._setGadgetValue(instant);
				self._setModelValue(instant);
				self.fIsEditing = false;
				self.fListeners.callListeners(EditableGadgetListenerType.EDIT_FINISH.name(), self);
				
			}
		});
	}
	
	public void startEditing() {
		// The view is built once and reused, and later edits only refocus it, so its format
		// options reflect the read-only state at first creation.
		if (fDateTextBox == null) {
			createDateTextBox();
		}
		fDateTextBox.focus();
		fIsEditing = true;
		fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
	}

	public void stopEditing() {
		Console.error("Not Implemented: stopEditing");
	}

	public boolean isEditing() {
		return fIsEditing;
	}
	
	@Override
	protected String getLabelTextValue(IInstant value) {
		if (value == null) {
			return getDefaultLabel();
		}
		// Matches the view's format choice so label and editor agree. For example, an editable
		// constraint date renders in short style as a date only, while a read-only non-constraint
		// date renders in medium style with both date and time.
		String dateStyle = (isAttributeReadOnly()) ? "medium" : "short";
		String formattingOption = isDateOnly() ? "date" : "both";
		return DateFormatUtil.formatDateWithOptions(value.toString(), formattingOption, dateStyle);
	}


	// Event handler for click event
	public boolean onMouseClick(MouseEvent event) {
		if (!isReadOnly()) {
            event.preventDefault();
            startEditing();
            return true;
        }
        return false;
	}
	
	// Event handler for mouseover
	public boolean onMouseEnter(MouseEvent event) {
		if (!isReadOnly()) {
			event.preventDefault();
			dojo.addClass(fLabelContainer, "hover");
			return true;
		}
		return false;
	}
	
	// Event handler for mouse out
	public boolean onMouseLeave(MouseEvent event) {
		if (!isReadOnly()) {
			event.preventDefault();
			dojo.removeClass(fLabelContainer, "hover");
			return true;
		}
		return false;
	}

	public boolean onKeyDown(KeyboardEvent event) {
		// Keys typed inside the timestamp view are claimed here. Enter and Escape have their
		// default suppressed, and other keys keep their default behaviour.
		if (fDateTextBox != null && dojo.isDescendant(event.target, fDateTextBox.domNode)) {
	    	switch (event.charOrCode) {
	    		case dojo.keys.ENTER:
	    		case dojo.keys.ESCAPE:
	    			event.preventDefault();
	        		break;      		
	    	}
			return true;
		}
		switch (event.charOrCode) {
			case dojo.keys.F2:
			// F2 and Enter on the gadget itself start editing; on a read-only gadget the switch
			// falls through and false is returned.
			case dojo.keys.ENTER:
				if (!isReadOnly()) {
					startEditing();
					event.preventDefault();
					return true;
				}			
		}

		return false;
	}
	
	@Override
	public void uninitialize() {
		super.uninitialize();
		// The view exists only if editing ever started, hence the null check before destroying it.
		if (fDateTextBox != null) {
			fDateTextBox.destroy(false);
		}
	}
}
