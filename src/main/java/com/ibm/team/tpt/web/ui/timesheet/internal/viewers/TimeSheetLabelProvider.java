/*
 * Builds the DOM content for each cell of a timesheet table row and routes user actions on it to
 * TimesheetTableViewer. getColumn chooses by column index: index 11 becomes an action bar holding
 * a delete link, indexes 0, 1 and 9 upward become read-only text, and indexes 2 to 8 become input
 * fields whose change, key, focus and blur events call the viewer. Every event connection made
 * here is pushed onto eventHandlers, and destroy disconnects them all, so it should be called when
 * the cells are thrown away.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.viewers;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.TimeSheetEntryDTO;
import com.ibm.team.tpt.web.ui.timesheet.internal.messages.TimesheetMessages;

public class TimeSheetLabelProvider extends DojoObject {

	/**
	 * Shared by all rows built by this provider; grows with each input and action created until
	 * destroy empties it.
	 */
	JSArray<ConnectHandle> eventHandlers= JSArray.<ConnectHandle>create();

	/**
	 * Returns a span for every index except 11, which gets the action bar div. With a null element
	 * the cell shows "0"; otherwise it shows getLabel's text for that index.
	 */
	public HTMLElement getColumn(final TimeSheetEntryDTO element, final int index, final TimesheetTableViewer fTimesheetTableViewer, final String fRowId) {
		final int indexValue = index;
		if(isActionColumIndex(indexValue)) {
			return createActionBar(fTimesheetTableViewer, fRowId);
		} else {
			final HTMLElement spanElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
			
			String label = "0";
			if(element != null) {
				label = String.valueOf(getLabel(element, index)); 
			}
			
			if(isNonWeekDaysColumnIndex(indexValue)) {
				spanElement.appendChild(BrowserEnvironment.window.document.createTextNode(label));
			} else {
				final int indx = index;
				final HTMLInputElement inputElement = (HTMLInputElement) BrowserEnvironment.window.document.createElement(HTMLTags.INPUT);
				inputElement.value = label;
				// Keeps the starting text on the input as a preValue attribute alongside the live
				// value.
				inputElement.setAttribute("preValue", label);
				
				ConnectHandle eventHandle = dojo.connect(inputElement, EventType.CHANGE, new IEventHandler<Event>() {	
					public void handle( Event e) {
						// An emptied input is set to "0" before the viewer handles the change, so
						// the viewer never reads an empty value.
						if(inputElement.value=="")
							inputElement.value="0";
						fTimesheetTableViewer.handleChangeEvent(e,indx,fRowId);
					}
				});
				
				eventHandlers.push(eventHandle);

				eventHandle = dojo.connect(inputElement, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {	
					public void handle( KeyboardEvent e) {
						fTimesheetTableViewer.handleKeyUpEvent(e);
					}
				});
				
				eventHandlers.push(eventHandle);
				
				eventHandle = dojo.connect(inputElement, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {	
					public void handle( KeyboardEvent e) {
						// Enter finishes editing
						if(e.keyCode == 13)
							inputElement.blur();
					}
				});
				
				eventHandlers.push(eventHandle);

				eventHandle = dojo.connect(inputElement, EventType.FOCUS, new IEventHandler<Event>() {	
					public void handle( Event e) {
					fTimesheetTableViewer.handleStartEditEvent(e);
					}
				});
				
				eventHandlers.push(eventHandle);
				
				eventHandle = dojo.connect(inputElement, EventType.BLUR, new IEventHandler<Event>() {	
					
					public void handle( Event e) {
						fTimesheetTableViewer.handleFinishEdit(e);
					}
				});			
				
				eventHandlers.push(eventHandle);

				spanElement.appendChild(inputElement);
			}
			return spanElement;
		}
	}
	
	/**
	 * Index 1 gives the time code, indexes 2 to 8 give the entry's hours formatted with default
	 * number options, and every other index gives an empty string.
	 */
	public Object getLabel(TimeSheetEntryDTO timesheet, int index) {
		// column 1 holds the time code
		if(index==1)
		{
			return timesheet.timeCode;			
		}
		else if(!isNonWeekDaysColumnIndex(index)){
			double timeSpent= timesheet.getHoursSpent();
			number.FormatOptions opt = new number.FormatOptions();
			String resultString = number.format(timeSpent, opt);
			return resultString;
		}
		return "";
	}
	
	/**
	 * Only index 11 holds the action bar.
	 */
	public boolean isActionColumIndex(int indexValue) {
		if(indexValue == 11) {
			return true;
		}
		return false;
	}
	
	// columns 2 to 8 are the editable week days
	 private boolean isNonWeekDaysColumnIndex( int indexValue) {
		if(indexValue==1 || indexValue==0 || indexValue >=9) {
			return true;
		}
		return false;
	}
	 	
	/**
	 * Currently yields only the delete action; createActionBar appends whatever this returns, in
	 * order.
	 */
	public JSArray<HTMLElement> createActions(TimesheetTableViewer timesheetTableViewer, String rowId) {
		final JSArray<HTMLElement> result= new JSArray<HTMLElement>();
		result.push(createDeleteAction(timesheetTableViewer, rowId));
		return result;
	}
	
	public HTMLElement createDeleteAction(TimesheetTableViewer timesheetTableViewer, String rowId) {
		return createAction(TimesheetMessages.DELETE, TPTImagePool.TIMESHEET_DELETE, timesheetTableViewer, rowId);
	}
	
	/**
	 * Creates an icon link titled with the label; whatever the label and image, a click calls
	 * deleteRow for the row.
	 */
	public HTMLElement createAction(String label, ImageSource image, final TimesheetTableViewer timesheetTableViewer, final String rowId) {
		final HTMLAnchorElement result=(HTMLAnchorElement)BrowserEnvironment.window.document.createElement(HTMLTags.A);
		result.setAttribute("title",label);
		result.href="#";
		
		result.appendChild(Sprites.create(image));
		
		ConnectHandle eventHandle = dojo.connect(result, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {	
			public void handle( MouseEvent event) {
				// Stopping the event keeps the "#" href from navigating and the click from
				// reaching parent elements.
				dojo.stopEvent(event);
				timesheetTableViewer.deleteRow(rowId);
			}
		});
		
		eventHandlers.push(eventHandle);
		
		return result;
	}

	private HTMLElement createActionBar(final TimesheetTableViewer timesheetTableViewer, final String rowId) {
		final HTMLElement actionDiv = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.DIV);
		dojo.addClass(actionDiv, "tptActionBar");
		final JSArray<HTMLElement> actions =createActions(timesheetTableViewer, rowId);
		for (int i = 0; i < actions.length; i++) {
			actionDiv.appendChild((Node)actions.get(i));
		}		
		
		// When the bar itself takes focus it is made visible and focus moves on to its first
		// action, so the keyboard lands on a usable link.
		ConnectHandle eventHandle = dojo.connect(actionDiv, EventType.FOCUS, new IEventHandler<Event>() {	
			public void handle( Event event) {
				dojo.stopEvent(event);
				actionDiv.style.visibility="visible";
				if(actions.length>0){
					((HTMLAnchorElement)actions.get(0)).focus();
				}
			}
		});
		
		eventHandlers.push(eventHandle);
		
		return actionDiv;
	}
	
	
	/**
	 * The length is read before the loop because each pop shortens the array; afterwards
	 * eventHandlers is empty and the provider can be reused.
	 */
	public void destroy(){
		int length= eventHandlers.length;
		for(int i=0; i<length; i++){
			dojo.disconnect(((ConnectHandle)eventHandlers.pop()));
		}
	}
}
