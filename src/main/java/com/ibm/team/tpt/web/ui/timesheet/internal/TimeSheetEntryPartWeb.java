/*
 * Builds a dojo time-sheet widget for one work item: a week picker with Previous and Next links, a
 * table viewer of time entries and an "Add" link that appends a row. The constructor reads the
 * work item's project area and type and sends two asynchronous service requests, one for the
 * project's time codes and one for the time-tracking sync setting. postCreate then builds the
 * widgets in a fixed order, selects the week of the latest entry (or today) and subscribes to the
 * "Timesheet_Entry_Clicked" topic. Week changes from the picker's onChange update fWeekSelected
 * and push the date into the viewer. Time codes are turned into labels lazily, on the first add,
 * and only once their request has finished. destroy tears down the viewer, every connected handler
 * and the topic subscription.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;
import com.ibm.team.tpt.web.client.internal.TptClient;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.TimeSheetEntries;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.TimeSheetEntryDTO;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.UIItemDTO;
import com.ibm.team.tpt.web.ui.timesheet.internal.editor.WeekTextBox;
import com.ibm.team.tpt.web.ui.timesheet.internal.viewers.TimeSheetColumnProvider;
import com.ibm.team.tpt.web.ui.timesheet.internal.viewers.TimeSheetLabelProvider;
import com.ibm.team.tpt.web.ui.timesheet.internal.viewers.TimesheetTableViewer;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;

public class TimeSheetEntryPartWeb extends _Widget implements _Templated {

	/**
	 * Construction parameters; parentController must be non-null too, because the constructor
	 * reads its _editorParts without a check.
	 */
	public static class TimeSheetEntryPart_Params extends _WidgetParameters {
		public WorkItemProxy workingCopy;
		public WorkItemEditor parentController;
	}
	
	/**
	 * Stored on the prototype; the Node fields below are filled by _Templated from this template's
	 * attach points before postCreate runs.
	 */
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web" + ".ui",
			"timesheet/internal/templates/TimeSheetEditorPage.html");

	private Node _startDateId;
	private Node _left_Seperator;
	private Node _right_Seperator;
	private Node _timesheet;
	private Node _previous;
	private Node _next;
	private Node _addButton;
	private Node _setStartDate;
	private Node _status;
	
	private WorkItemProxy fWorkitemCopy = null;
	private TimeSheetEntries fTimesheetEntries = null;

	private WeekTextBox ftWeekTextBox;

	private JSDate fWeekSelected;

	private TimesheetTableViewer ftTimeSheetViewer;

	private String fProjectAreaId = null;

	/**
	 * Filled by the time-code request callback; null before any response and after a failure, and
	 * an array, possibly empty, after a success.
	 */
	private UIItemDTO fTimecodeList[] = null;

	/**
	 * Labels derived from fTimecodeList by readTimeCodes; stays null until a finished request has
	 * returned at least one code, and once set it is never rebuilt.
	 */
	private String[] fTimeCodesArray = null;

	/**
	 * Set false when the time-code request is sent and true on either success or failure, so
	 * readTimeCodes never reads a list that is still in flight.
	 */
	private boolean isOperationComplete = false;
	
	private String fWorkItemType = null;
	
	private JSMap<Object> fHeader;
	private StatusIndicator _statusIndicator;
	
	/**
	 * Throws when the parameters or the working copy are missing; both service requests return
	 * later, so their fields are still unset when this finishes.
	 */
	public TimeSheetEntryPartWeb(TimeSheetEntryPart_Params parameters) {
		if (parameters == null || parameters.workingCopy == null) {
			throw new JavaScriptException("TimeSheetEntryPartWeb: Invalid parameters");
		}
		fWorkitemCopy = parameters.workingCopy;
		fTimesheetEntries = new TimeSheetEntries(fWorkitemCopy);
		fHeader = parameters.parentController._editorParts;
		fProjectAreaId = fWorkitemCopy.getProjectAreaItemId();
		getTimeCodes();
		getWorkItemType();
		
		//Initialises fTimeTrackingSyncEnabled 
		fetchTimetrackingInfo(fProjectAreaId);
	}
	
	/**
	 * Reads the attributes/workItemType value from the working copy; when it is absent
	 * fWorkItemType stays null, and postCreate hands either value to the viewer.
	 */
	private void getWorkItemType() {
		ItemProxy.GetValueArgs valueArgs = new ItemProxy.GetValueArgs();
		valueArgs.path = new String[] {"attributes", "workItemType"};
		UIItemDTO value = (UIItemDTO)fWorkitemCopy.getValue(valueArgs);	
		if (value != null) {
			fWorkItemType = value.label;
		}
	}

	/**
	 * Every dojo.connect handle is pushed here so destroy can disconnect all of them.
	 */
	private JSArray<ConnectHandle> eventHandlers = JSArray.create();
	private dojo.SubscribeHandle subscribeHandle = null;
	
	@Override
	public void destroy(boolean preserveDom) {
		if(ftTimeSheetViewer != null){
			ftTimeSheetViewer.destroy(preserveDom);
		}
		// The length is read once because each pop shrinks the array; popping that many times
		// empties it.
		for (int i = 0, len = eventHandlers.length; i < len; ++i)
		{
			dojo.disconnect(eventHandlers.pop());
		}
		if (subscribeHandle != null) {
			dojo.unsubscribe(subscribeHandle);
			subscribeHandle = null;
		}

		super.destroy(preserveDom);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		
		// Must run first: it creates ftWeekTextBox and sets fWeekSelected, which the viewer
		// initialization below receives.
		createWeekPicker();
		
		String[] columns = new String[] {
				"tptTSTable"
		};
		ftTimeSheetViewer = new TimesheetTableViewer();
		ftTimeSheetViewer.initializeTimesheetTableViewer(columns,
				new TimeSheetLabelProvider(), new TimeSheetColumnProvider(),
				fWeekSelected, this);

		fCurrentUserId = getCurrentUserId();
		fCurrentUserName = getCurrentUserName();
		
		_timesheet.appendChild(ftTimeSheetViewer.domNode);
		createAddButton();
		
		JSDate MaxDate = getMaxDate();
		// getMaxDate returns null when no entry has a start date, and the page then opens on
		// today's date instead of the latest entry's week.
		if(MaxDate == null)  {
			ftWeekTextBox.setValue(new JSDate());
			fWeekSelected = (JSDate)ftWeekTextBox.getValue();
			MaxDate = fWeekSelected;
		}
		ftWeekTextBox.setValue(MaxDate);
		fWeekSelected = (JSDate) ftWeekTextBox.getValue();
		
		
		// The input is set only after the start week is chosen.
		ftTimeSheetViewer.setInput(fTimesheetEntries);
		ftTimeSheetViewer.setWorkItemType(fWorkItemType);

		//Setting Up the Status
		_statusIndicator = new StatusIndicator();
		dojo.place(_statusIndicator.domNode, _status);
		
		// The handler is named by string, so dojo looks it up on this widget whenever the topic is
		// published with a week date string.
		subscribeHandle = dojo.subscribe("Timesheet_Entry_Clicked", this, "handleTimesheetEntryClick");
	}
	
	/**
	 * Parses the published string with the JSDate constructor and moves the picker to that date.
	 */
	private void handleTimesheetEntryClick(String weekDate)  {
		JSDate newDate = new JSDate(weekDate);
		ftWeekTextBox.setValue(newDate);	
		fWeekSelected = (JSDate) ftWeekTextBox.getValue();
	}
	
	/**
	 * Builds an "Add:" label and a link holding the time-code icon and the text "Time entry row",
	 * then places both in the _addButton node.
	 */
	private void createAddButton() {
		
		HTMLElement textDivElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
		textDivElement.appendChild(BrowserEnvironment.window.document.createTextNode("Add:"));
		
		HTMLElement anchorDivElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
		HTMLAnchorElement ftAddButton = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement(HTMLTags.A);
		ftAddButton.href = "#";
		ftAddButton.setAttribute("title", "Add time entry row");
		ConnectHandle eventHandle = dojo.connect(ftAddButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() 
			{
				public void handle(MouseEvent event) {
					// Stops the browser from following the "#" href and stops the event from
					// propagating before the row is added.
					dojo.stopEvent(event);
					addNewTimeSheetRow();
				}
			}
		 );
		dojo.addClass(ftAddButton, "anchorHover");
		eventHandlers.push(eventHandle);
	    
		
		HTMLElement imgDivElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
		HTMLElement img = Sprites.create(TPTImagePool.TIME_CODE);
		img.style.verticalAlign = "bottom";
		imgDivElement.appendChild(img);
		
		HTMLElement textTimeCodeDivElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
		textTimeCodeDivElement.appendChild(BrowserEnvironment.window.document.createTextNode("Time entry row"));
		
		ftAddButton.appendChild(imgDivElement);
		ftAddButton.appendChild(textTimeCodeDivElement);
		
		anchorDivElement.appendChild(ftAddButton);
	
		_addButton.appendChild(textDivElement);
		_addButton.appendChild(anchorDivElement);
	}

	/**
	 * The ownership check only shows a warning and never blocks the add.
	 */
	private void addNewTimeSheetRow() {
		//Displays message if user is not owner of work item - message should include wether RTC server level setting prevents
		
		checkOwnerValidation();
		
		// The first add converts the fetched codes; if the request has not finished, failed or
		// returned no codes, an info message is shown and no row is added, and a later click tries
		// again.
		if (fTimeCodesArray == null) {
			readTimeCodes();
			if (fTimeCodesArray == null) {
				handleError("Time codes not available", Severity.INFO);
				return;
			}
			// The viewer receives the codes once; later adds skip this block because the array is
			// then non-null.
			ftTimeSheetViewer.setTimeCodes(fTimeCodesArray);
		}
		ftTimeSheetViewer.addTimesheetRow();
	}
	
	/**
	 * Sends request to fetch Time Codes
	 */
	private void getTimeCodes() {
		fetchLiteralValue(fProjectAreaId, "timecode");
	}
	
	/**
	 * Fetches list of "Literal" Values (time codes) for the projectAreaId.
	 * 
	 * @param projectAreaId
	 *            - id whose Literal value is to be fetched
	 * @param literalId
	 *            - id of the literal; not used by the request
	 */
	private void fetchLiteralValue(final String projectAreaId,
			final String literalId) {
		isOperationComplete = false;
		ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]> handleSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]>() {
			public void invoke(UIItemDTO[] result) {
				
				// A success always replaces the list with a fresh array, even for an empty or null
				// result, so readTimeCodes then sees length 0 and leaves the codes unset.
				fTimecodeList = JSArrays.create();		
				if (result != null && result.length > 0) {
					for (int x = 0; x < result.length; x++) {
						JSArrays.push(fTimecodeList, result[x]);
					}
				}
				isOperationComplete = true;
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> handleFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				// After a failure the list is cleared and the server's message is shown as an
				// error.
				fTimecodeList = null;
				isOperationComplete = true;
				handleError(result.message, Severity.ERROR);
			}
		};

		ServiceResponseHandler<UIItemDTO[]> handler = new ServiceResponseHandler<UIItemDTO[]>(
				handleSuccess, handleFailure);

		// Invoke the service
		TptClient.getTimecodeForProjectArea(handler, projectAreaId);
	}

	/**
	 * Holds the server's setting as a string, defaulting to "false"; it is forwarded to
	 * fTimesheetEntries only when a response arrives.
	 */
	private String fTimeTrackingSyncEnabled = "false";
	
	private void fetchTimetrackingInfo(final String projectAreaId) {
		ServiceResponseHandler.IServiceResponseCallback<String> handleSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {
			public void invoke(String result) {
				// A null response keeps the default and forwards nothing.
				if (result != null) {
					fTimeTrackingSyncEnabled = result;
					setTimetrackingSyncInfo();
				}
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> handleFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				handleError(result.message, Severity.ERROR);
			}
		};

		ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(
				handleSuccess, handleFailure);

		// Invoke the service
		TptClient.getTimetrackingInfo(handler, projectAreaId);
	}

	private void setTimetrackingSyncInfo() {
		fTimesheetEntries.setTimetrackingSyncInfo(fTimeTrackingSyncEnabled);
	}
	
	public void handleError(String message, Severity severity) {
		_statusIndicator.setStatus(new Status(severity, message));
	}
	
	/**
	 * Sets list of TimeCodes from the ServiceRequest
	 */
	private void readTimeCodes() {
		// Example: three fetched items yield a three-element array of their labels in the same
		// order.
		if (!isOperationComplete || fTimecodeList == null
				|| fTimecodeList.length <= 0) {
			return;
		}
		fTimeCodesArray = new String[fTimecodeList.length];
		for (int i = 0; i < fTimecodeList.length; i++) {
			fTimeCodesArray[i] = (fTimecodeList[i].label);
		}
	}

	/**
	 * The Previous and Next handlers only set the text box value; the viewer is updated solely
	 * through the onChange connection made first.
	 */
	private void createWeekPicker() {
		ftWeekTextBox = new WeekTextBox();
		ConnectHandle eventHandle = dojo.connect(ftWeekTextBox.weekPicker,
				"onChange", new IEventHandler<Event>() {
					public void handle(Event event) {
						fWeekSelected = (JSDate) ftWeekTextBox.getValue();
						resetWeekAndTimeSheetData();
					}
				});
		eventHandlers.push(eventHandle);

		ftWeekTextBox.buildView();
		_startDateId.appendChild(ftWeekTextBox.domNode);
		fWeekSelected = (JSDate) ftWeekTextBox.getValue();

		// The out-of-office image acts as a button that moves focus to the week picker.
		HTMLImageElement ftImg = (HTMLImageElement) BrowserEnvironment.window.document.createElement(HTMLTags.IMG);
		ftImg.src = TPTImagePool.OUT_OF_OFFICE.toUri();
		_setStartDate.appendChild(ftImg);
		
		eventHandle = dojo.connect(ftImg, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						dojo.stopEvent(event);
						ftWeekTextBox.weekPicker.focus();
					}
				});
		eventHandlers.push(eventHandle);

		_left_Seperator.appendChild(Sprites
				.create(TPTImagePool.SEPARATOR));
		_right_Seperator.appendChild(Sprites
				.create(TPTImagePool.SEPARATOR));

		HTMLAnchorElement ftPrevious = (HTMLAnchorElement) dojo.create(HTMLTags.A,
				new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").innerHTML("Previous"));
		_previous.appendChild(ftPrevious);

		eventHandle = dojo.connect(ftPrevious, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						dojo.stopEvent(event);
						fWeekSelected = (JSDate) ftWeekTextBox.getValue();
						// one week back, at noon
						fWeekSelected = new JSDate(fWeekSelected.getFullYear(), fWeekSelected.getMonth(), (fWeekSelected
								.getDate() - 7), 12);
						// Example: day 3 minus 7 gives day -4, which the JavaScript Date
						// constructor rolls back into the previous month; the hour of 12 keeps the
						// value away from midnight so a daylight-saving shift cannot move it to
						// another day.
						ftWeekTextBox.setValue(fWeekSelected);
					}
				});
		eventHandlers.push(eventHandle);

		HTMLAnchorElement ftNext = (HTMLAnchorElement) dojo.create(HTMLTags.A,
				new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").innerHTML("Next"));
		_next.appendChild(ftNext);

		eventHandle = dojo.connect(ftNext, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						dojo.stopEvent(event);
						fWeekSelected = (JSDate) ftWeekTextBox
								.getValue();
						// one week forward, at noon
						fWeekSelected = new JSDate(fWeekSelected.getFullYear(), fWeekSelected.getMonth(), (fWeekSelected
								.getDate() + 7), 12);
						ftWeekTextBox.setValue(fWeekSelected);
					}
				});
		eventHandlers.push(eventHandle);
	}

	protected void resetWeekAndTimeSheetData() {
		// The viewer re-renders for the week chosen in the picker.
		ftTimeSheetViewer.setWeekDate((JSDate) fWeekSelected);
	}
	
	public void _handleSave() {
		// Saving is delegated wholly to the entries model.
		fTimesheetEntries.saveChanges();
	}

	/**
	 * Starts from the epoch as a sentinel and keeps the latest start date, comparing only the date
	 * part; entries with no start date are skipped, and with ">=" an equal date from a later entry
	 * wins.
	 */
	private JSDate getMaxDate() {
		TimeSheetEntryDTO [] timesheetDTO = fTimesheetEntries.getTimeSheetEntries();
		JSDate maxDate = new JSDate(0L);
		for(int i = 0; i < timesheetDTO.length; i++)  {
			if(timesheetDTO[i] != null && timesheetDTO[i].startDate != null) {
				JSDate startDate = TimesheetTableViewer.getDTOStartDate(timesheetDTO[i]);
				if(Date.compare((JSDate) startDate, (JSDate) maxDate, "date") >= 0)
					maxDate = startDate;
			}
		}
		// Still equal to the epoch date means no entry had a later start date, so null is returned
		// and the caller falls back to today.
		if(Date.compare(new JSDate(0L), (JSDate)maxDate, "date") == 0)
			return null;
		return maxDate;
	}
	
	/**
	 * Each native method is replaced by the inline JavaScript expression that reads the
	 * authenticated contributor from the client session.
	 */
	@Inline("com.ibm.team.repository.web.client.session.getAuthenticatedContributor().userId")
	public native String getCurrentUserId();
	
	@Inline("com.ibm.team.repository.web.client.session.getAuthenticatedContributor().name")
	public native String getCurrentUserName();

	private String fCurrentUserId = null;
	private String fCurrentUserName = null;
	private String fCurrentWIOwnerId = null;

	/**
	 * The owner's user id is read from the working copy once and cached, so later owner changes in
	 * the working copy are not seen here.
	 */
	public String getCurrentWIOwner(){
		if(fCurrentWIOwnerId == null){
			ItemProxy.GetValueArgs valueArgs = new ItemProxy.GetValueArgs();
			valueArgs.path = new String[] {"attributes", "owner"};
			UIItemDTO argValue = (UIItemDTO)fWorkitemCopy.getValue(valueArgs);
			fCurrentWIOwnerId = argValue.userId;
		}
		return (fCurrentWIOwnerId);
	}
	
	private void checkOwnerValidation(){
		//Displays message if user is not owner of work item - message should include wether RTC server level setting prevents
		String wiOwner = getCurrentWIOwner();
		String currUser = getCurrentUserId();
		// Any difference between the two user ids only produces a warning; addNewTimeSheetRow
		// still adds the row.
		if(currUser.compareTo(wiOwner) != 0){
			handleError("Depending on the server setting, you might need to be the owner of the WorkItem to add time tracking entries", Severity.WARNING);
		}
	}
}
