package com.ibm.team.tpt.web.ui.timesheet.internal;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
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
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.UIItemDTO;
import com.ibm.team.tpt.web.ui.timesheet.internal.editor.WeekTextBox;
import com.ibm.team.tpt.web.ui.timesheet.internal.viewers.TimeSheetColumnProvider;
import com.ibm.team.tpt.web.ui.timesheet.internal.viewers.TimeSheetLabelProvider;
import com.ibm.team.tpt.web.ui.timesheet.internal.viewers.TimesheetTableViewer;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;

/**
 * Widget for the timesheet part of a work item editor. It builds the week picker, the entry table
 * and the add link into a template, and releases its listeners in destroy.
 */
public class TimeSheetEntryPartWeb extends _Widget implements _Templated {

    private UIItemDTO[] fTimecodeList = null;
    private boolean isOperationComplete = false;

    public static class TimeSheetEntryPart_Params extends _Widget._WidgetParameters {
        public WorkItemProxy workingCopy;
        public WorkItemEditor parentController;
    }

    public TimeSheetEntryPartWeb(TimeSheetEntryPart_Params parameters) {

        //********* check for work item context to be valid ****** 
        if (parameters == null || parameters.workingCopy == null) {
            // Only parameters and workingCopy are checked. parentController is dereferenced two
            // lines below, so it is required as well.
            throw new JavaScriptException("TimeSheetEntryPartWeb: Invalid parameters");
        }
        fWorkitemCopy = parameters.workingCopy;
        fTimesheetEntries = new TimeSheetEntries(fWorkitemCopy);
        fHeader = parameters.parentController._editorParts;
        fProjectAreaId = fWorkitemCopy.getProjectAreaItemId();
        // These three calls start or read data in the constructor. The time code and time tracking
        // requests complete asynchronously and fill fields later, possibly after postCreate.
        getTimeCodes();
        getWorkItemType();
        fetchTimetrackingInfo(fProjectAreaId);
    }

    private void getWorkItemType() {
        ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs();
        args.path = new String[] { "attributes", "workItemType" };

        UIItemDTO literal = (UIItemDTO) fWorkitemCopy.getValue(args);
        if (literal != null) {
            fWorkItemType = literal.label;
        }
    }

    @Override
    public void destroy(boolean preserveDom) {
        if (ftTimeSheetViewer != null)
            ftTimeSheetViewer.destroy(preserveDom);
        // The length is captured first because pop shrinks the array. Looping on
        // eventHandlers.length would disconnect only about half the handles.
        int len = eventHandlers.length; // length of connectdHandle array
        for (int ind = 0; ind < len; ind++) {
            dojo.disconnect(eventHandlers.pop()); // remove event listeners
        }
        if (subscribeHandle != null) {
            dojo.unsubscribe(subscribeHandle); // unsubscribe from all publishers we subscribed to
            subscribeHandle = null;
        }
        super.destroy(preserveDom);
    }

    @Override
    public void postCreate() {
        super.postCreate();

        // The week picker must exist first. It sets fWeekSelected, which the viewer is initialized
        // with below.
        createWeekPicker();

        String[] cssClasses = { "tptTSTable" };
        ftTimeSheetViewer = new TimesheetTableViewer();
        ftTimeSheetViewer.initializeTimesheetTableViewer(cssClasses, new TimeSheetLabelProvider(), new TimeSheetColumnProvider(),
                fWeekSelected, this);

        // captures the current user ID
        this.fCurrentUserId = getCurrentUserId();
        // captures the current user Name
        this.fCurrentUserName = getCurrentUserName();

        _timesheet.appendChild(ftTimeSheetViewer.domNode);
        //Build Add Button link
        createAddButton();

        // sets start date as today and sets duration for week
        ftWeekTextBox.setValue(new JSDate());
        // fWeekSelected is read back from the box so it matches the value the box holds, not the
        // raw date passed in.
        fWeekSelected = (JSDate) ftWeekTextBox.getValue();
        ftTimeSheetViewer.setInput(fTimesheetEntries);
        ftTimeSheetViewer.setWorkItemType(fWorkItemType);

        // Status Indicator
        this._statusIndicator = new StatusIndicator();
        dojo.place(_statusIndicator.domNode, this._status);

        // subscribe for "Timesheet_Entry_Clicked" event
        subscribeHandle = dojo.subscribe("Timesheet_Entry_Clicked", this, "handleTimesheetEntryClick");

    }

    /**
     * This method is called from subscriber
     * Sets the week in the date time picker to the week of the clicked entry
     * @param weekDate
     */
    private void handleTimesheetEntryClick(String weekDate) {
        // weekDate is parsed by the JavaScript Date constructor. An unparseable string yields an
        // invalid date.
        JSDate newDate = new JSDate(weekDate);
        this.ftWeekTextBox.setValue(newDate);
        this.fWeekSelected = (JSDate) this.ftWeekTextBox.getValue();
    }

    /**
     * Create the add button, this one is a custom control  
     */
    private void createAddButton() {
        HTMLElement textDivElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
        textDivElement.appendChild(BrowserEnvironment.window.document.createTextNode("Add:"));

        HTMLElement anchorDivElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
        HTMLAnchorElement ftAddButton = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement(HTMLTags.A);
        ftAddButton.href = "#";
        ftAddButton.setAttribute("title", "Add time entry row");
        ConnectHandle eventHandle = dojo.connect(ftAddButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Stops the "#" link from navigating or scrolling the page.
                dojo.stopEvent(event);
                addNewTimeSheetRow();
            }
        });
        dojo.addClass(ftAddButton, "anchorHover");
        eventHandlers.push(eventHandle); // remember event listener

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
     * Adds a new row to the table
     */
    private void addNewTimeSheetRow() {
        // check if current user is valid owner for updating time tracking
        checkOwnerValidation();

        // fTimeCodesArray stays null until the asynchronous fetch has completed with at least one
        // code. A click before the response arrives, after a failure, or with an empty list shows
        // the info message and adds no row. A later click tries again.
        if (fTimeCodesArray == null) { // do this only once, the first time of opening the editor
            this.readTimeCodes(); // get the timecode literals
            if (fTimeCodesArray == null) { // timecode literal fetch was unsuccessful
                handleError("Time codes not available", Severity.INFO);
                return;
            }
            this.ftTimeSheetViewer.setTimeCodes(fTimeCodesArray);
        }
        this.ftTimeSheetViewer.addTimesheetRow();
    }

    /**
     * This function when called, fetches the timecode literals associated with project areas.
     *
     */
    private void getTimeCodes() {
        this.fetchLiteralValue(this.fProjectAreaId, "timecode"); // fetch timecode literal for the given project area
    }

    /**
     * This function fetches the timecode literals for the project area specified by projectAreaId
     * @param projectAreaId The id of the project area
     * @param literalId The id of the literal
     */
    private void fetchLiteralValue(String projectAreaId, String literalId) {
        // Cleared so readTimeCodes ignores fTimecodeList until one of the callbacks below has run.
        isOperationComplete = false;

        ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemDTO[]>() {

            @Override
            public void invoke(UIItemDTO[] result) {
                // A successful but empty response leaves an empty list, which readTimeCodes treats
                // the same as unavailable.
                fTimecodeList = JSArrays.<UIItemDTO> create();
                if (result != null && result.length > 0) {
                    for (int x = 0; x < result.length; x++) {
                        JSArrays.push(fTimecodeList, result[x], new UIItemDTO[0]);
                    }
                }
                isOperationComplete = true;
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
            public void invoke(TeamRepositoryExceptionData result) {
                fTimecodeList = null;
                isOperationComplete = true;
                // handleError needs _statusIndicator, which is created in postCreate.
                handleError(result.message, Severity.ERROR);
            }
        };

        ServiceResponseHandler<UIItemDTO[]> handler = new ServiceResponseHandler<UIItemDTO[]>(onSuccess, onFailure);
        TptClient.getTimecodeForProjectArea(handler, projectAreaId);
    }

    /**
     * This function fetches time tracking info for the project area specified by projectAreaId
     * @param projectAreaId The project area by which enabled/disabled status should be fetched
     */
    private void fetchTimetrackingInfo(String projectAreaId) {

        ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

            @Override
            public void invoke(String result) {
                //cache the result
                if (result != null) {
                    // A null result keeps the default "false" and leaves the entries unchanged.
                    fTimeTrackingSyncEnabled = result;
                    //set the entries for the synchronization information
                    setTimetrackingSyncInfo();
                }

            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
            public void invoke(TeamRepositoryExceptionData result) {
                handleError(result.message, Severity.ERROR);
            }
        };

        ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
        TptClient.getTimetrackingInfo(handler, projectAreaId);
    }

    /**
     * Set the time tracking sync information
     */
    private void setTimetrackingSyncInfo() {
        fTimesheetEntries.setTimetrackingSyncInfo(fTimeTrackingSyncEnabled);
    }

    /**
     * Handles all the error related messages
     * @param message - Message to display on the status
     * @param severity - Severity of the message.
     */
    public void handleError(String message, Severity severity) {
        _statusIndicator.setStatus(new Status(severity, message));
    }

    /**
     * This function when called, reads the fetched timecode literals and fills the array of timecode labels
     */
    private void readTimeCodes() {
        // Copies only labels. Nothing is written unless the fetch finished with a non-empty list,
        // so fTimeCodesArray is either null or non-empty.
        if (isOperationComplete && fTimecodeList != null && fTimecodeList.length > 0) {
            fTimeCodesArray = new String[fTimecodeList.length];
            for (int i = 0; i < fTimecodeList.length; i++) {
                fTimeCodesArray[i] = fTimecodeList[i].label;
            }
        }
    }

    /**
     * Create week picker     
     */
    private void createWeekPicker() {
        ftWeekTextBox = new WeekTextBox();
        // Fires for picker changes, including those caused by the Previous and Next links, and
        // pushes the new week to the table.
        ConnectHandle eventHandle = dojo.connect(ftWeekTextBox.weekPicker, "onChange", new IEventHandler<Event>() {
            public void handle(Event event) {
                fWeekSelected = (JSDate) ftWeekTextBox.getValue();
                resetWeekAndTimeSheetData();
            }
        });
        eventHandlers.push(eventHandle); // remember event listener        
        ftWeekTextBox.buildView();
        _startDateId.appendChild(ftWeekTextBox.domNode);
        // Initial value before postCreate sets today. The table viewer is initialized with this
        // value.
        fWeekSelected = (JSDate) ftWeekTextBox.getValue();

        // ftImg holds the currentCalendarImg
        HTMLImageElement ftImg = (HTMLImageElement) BrowserEnvironment.window.document.createElement(HTMLTags.IMG);
        ftImg.src = TPTImagePool.OUT_OF_OFFICE.toUri();
        _setStartDate.appendChild(ftImg);
        // event to show calendar on image click
        eventHandle = dojo.connect(ftImg, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Prevents any default action of the click before the picker takes focus.
                dojo.stopEvent(event);
                ftWeekTextBox.weekPicker.focus();
            }
        });
        eventHandlers.push(eventHandle); // remember event listener

        // sprint separators
        this._left_Seperator.appendChild(Sprites.create(TPTImagePool.SEPARATOR));
        this._right_Seperator.appendChild(Sprites.create(TPTImagePool.SEPARATOR));

        // Build "previous"
        HTMLAnchorElement ftPrevious = (HTMLAnchorElement) dojo.create(HTMLTags.A,
                new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").innerHTML("Previous"));
        _previous.appendChild(ftPrevious);

        eventHandle = dojo.connect(ftPrevious, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Stop the browser window from following to this element when clicked
                dojo.stopEvent(event);
                fWeekSelected = (JSDate) ftWeekTextBox.getValue();
                // Day overflow is normalized by Date. For example, March 3 minus 7 is day -4,
                // which becomes February 25, or February 24 in a leap year. Hour 12 keeps the date
                // at midday, so a daylight saving shift of one hour cannot move it to another
                // calendar day.
                fWeekSelected = new JSDate(fWeekSelected.getFullYear(), fWeekSelected.getMonth(), fWeekSelected.getDate() - 7, 12);
                ftWeekTextBox.setValue(fWeekSelected);
            }
        });
        eventHandlers.push(eventHandle); // remember event listener        

        // Build "next"
        HTMLAnchorElement ftNext = (HTMLAnchorElement) dojo.create(HTMLTags.A,
                new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").innerHTML("Next"));
        _next.appendChild(ftNext);
        eventHandle = dojo.connect(ftNext, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Stop the browser window from following to this element when clicked
                dojo.stopEvent(event);
                fWeekSelected = (JSDate) ftWeekTextBox.getValue();
                // Same normalization forward: January 28 plus 7 is day 35, which becomes February
                // 4. Midday again guards against daylight saving shifts.
                fWeekSelected = new JSDate(fWeekSelected.getFullYear(), fWeekSelected.getMonth(), fWeekSelected.getDate() + 7, 12);
                ftWeekTextBox.setValue(fWeekSelected);
            }
        });
        eventHandlers.push(eventHandle); // remember event listener          
    }

    /**
     * Resets the table and related fields after event listener detects a change in date
     */
    protected void resetWeekAndTimeSheetData() {
        // Reached through the picker's onChange handler. It assumes ftTimeSheetViewer has already
        // been created.
        ftTimeSheetViewer.setWeekDate(fWeekSelected);
    }

    /**
     * Saves through the shared entries object that the table viewer was given as input.
     */
    public void _handleSave() {
        fTimesheetEntries.saveChanges();
    }

    /**
     * Current user id
     */
    @Inline("com.ibm.team.repository.web.client.session.getAuthenticatedContributor().userId")
    public native String getCurrentUserId();

    /**
     * Current user display name
     */
    @Inline("com.ibm.team.repository.web.client.session.getAuthenticatedContributor().name")
    public native String getCurrentUserName();

    private String fCurrentUserId = null;
    private String fCurrentUserName = null;
    private String fCurrentWIOwnerId = null;

    public String getCurrentWIOwner() {
        // The owner is read once and cached. Later owner changes in the working copy are not
        // picked up by this widget.
        if (this.fCurrentWIOwnerId == null) {
            ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs();
            args.path = new String[] { "attributes", "owner" };

            UIItemDTO argValue = (UIItemDTO) fWorkitemCopy.getValue(args);
            this.fCurrentWIOwnerId = argValue.userId;
        }
        return this.fCurrentWIOwnerId;
    }

    /**
     * checks if current user is valid owner and shows a warning message if not 
     */
    private void checkOwnerValidation() {
        String wiOwner = this.getCurrentWIOwner();
        String currUser = this.getCurrentUserId();
        // Any difference from the owner only shows a warning. The row is still added afterwards.
        if (currUser.compareTo(wiOwner) != 0) {
            handleError(
                    "Depending on the server setting, you might need to be the owner of the WorkItem to add time tracking entries",
                    Severity.WARNING);
        }

    }

    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui",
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

    // UI widgets
    private WeekTextBox ftWeekTextBox;
    private JSDate fWeekSelected;
    private TimesheetTableViewer ftTimeSheetViewer;

    private String fProjectAreaId = null;
    /**
     * Labels derived from fTimecodeList by readTimeCodes. This stays null until it is first filled
     * successfully.
     */
    private String[] fTimeCodesArray = null;
    private String fWorkItemType = null;

    private JSMap<Object> fHeader;
    private StatusIndicator _statusIndicator;

    /**
     * Every ConnectHandle created by this widget is pushed here so destroy can disconnect it.
     */
    private JSArray<ConnectHandle> eventHandlers = JSArray.<ConnectHandle> create();
    private dojo.SubscribeHandle subscribeHandle = null;

    //time tracking synchronization fields
    private String fTimeTrackingSyncEnabled = "false";

}
