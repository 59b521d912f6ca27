/*
 * Renders a week of time-tracking entries as an HTML table inside a templated Dojo widget, and
 * keeps the table, the TimeSheetEntries model and the owning entry-part widget in step.
 * initializeTimesheetTableViewer must run first: it stores the providers, the week date and the
 * owning widget, and it builds the header. After that, setInput, setWeekDate and refresh clear the
 * body and rebuild one row per user and time code from the entries in the seven days starting at
 * the week date. Each row gets a random id that fRowIdtoUserIdMap links to its owner, and the
 * edit, delete and time-code handlers look up that id to check that the current user owns the row
 * before changing the model and asking the widget to save. Columns are positional: 0 is the owner
 * name, 1 the time code, 2 to 8 the seven days, 9 the week total, 10 the total for the time code,
 * and 11 a cell built by the label provider. The handlers read cells by these indexes.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.viewers;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLCollection;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.tpt.web.ui.timesheet.internal.TimeSheetEntryPartWeb;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.TimeSheetEntries;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.TimeSheetEntryDTO;
import com.ibm.team.tpt.web.ui.timesheet.internal.util.DateUtil;
import com.ibm.team.tpt.web.ui.timesheet.internal.util.NumberFormatUtil;

/**
 * This class represents a Viewer for providing timesheet table as an HTML table.
 * 
 */
public class TimesheetTableViewer extends _Widget implements _Templated {

    /**
     * Module-relative path of the HTML template that the _Templated mixin loads; the template
     * supplies the header, body, table and info-message nodes declared further down.
     */
    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "timesheet/internal/templates/TimesheetTableViewer.html"); //$NON-NLS-1$
    
    /**
     * This method initializes the timesheet viewer components.
     * 
     * @param tableStyles css styles to be applied.
     * @param labelProvider label provider for labels.
     * @param columnProvider column provider for column definitions.
     * @param weekDate date for the given week.
     * @param timesheetEntryPartWidget timesheetWidget entry part widget
     */
    public void initializeTimesheetTableViewer(String[] tableStyles, TimeSheetLabelProvider labelProvider, TimeSheetColumnProvider columnProvider, JSDate weekDate, TimeSheetEntryPartWeb timesheetEntryPartWidget) {
        // Row building reads the week date, the label and column providers and the owning widget
        // stored here, so this must run before setInput or setWeekDate.
        ftableStyles = tableStyles;
        fcolumnProvider = columnProvider;
        fweekDate = weekDate;
        flabelProvider = labelProvider;
        ftimesheetEnrtyPartWidget = timesheetEntryPartWidget;
        // Each style name is added as a CSS class on the template's table node before the header
        // is built.
        for (int i = 0; i < ftableStyles.length; i++) {
            dojo.addClass((HTMLElement) __table, ftableStyles[i]);
        }
        // The header is built only here; refresh rebuilds just the body, so later input or week
        // changes keep these header cells.
        createTimesheetTableHeader();
    }

    /**
     * Owning entry-part widget; it supplies the current user and the work-item owner, and it
     * receives error messages and save requests.
     */
    private TimeSheetEntryPartWeb ftimesheetEnrtyPartWidget = null;
    /**
     * First day of the displayed week; every date window and day column is counted from it in
     * whole days.
     */
    private JSDate fweekDate = null;
    /**
     * Model being shown and edited; it stays null until setInput, and refresh does nothing while
     * it is null.
     */
    private TimeSheetEntries finput = null;
    private TimeSheetLabelProvider flabelProvider = null;
    private TimeSheetColumnProvider fcolumnProvider = null;
    private String[] ftableStyles = null;
    /**
     * Time codes offered in the drop-down of a newly added row; when this is null, a new row shows
     * a plain message instead of a drop-down.
     */
    private String[] fuserDefinedTimeCodes = null;
    /**
     * Sorted time codes from the latest getTimeCodes call; it is overwritten for each user while
     * rows are built.
     */
    private String[] fsavedTimeCodes = null;
    /**
     * True while the body holds at least one data row; addTimesheetRow uses it to decide whether
     * the 'No Time entries' text must be cleared first.
     */
    private Boolean ftimesheetRecordPresent = false;
    /**
     * Time code a drop-down showed when it was last clicked (on mouse-over for IE); the following
     * change event uses it as the old code and then resets it to null.
     */
    private String fselectedTimeCode = null;
    /**
     * Passed as the work type of entries created from a day cell.
     */
    private String fworkItemType = "";
    private int fTimesheetTableRowCount = 0;

    public void setWorkItemType(String workItemType) {
        fworkItemType = workItemType;
    }

    /**
     * This method sets the week date for the timesheet table viewer.
     * 
     * @param weekDateVal weekDate to be set.
     */
    public void setWeekDate(JSDate weekDateVal) {
        // Both branches end in refresh, so the body is rebuilt for the new week either way; with
        // no input set, nothing is redrawn.
        fweekDate = weekDateVal;
        if (!ftimesheetRecordPresent) {
            refresh();
        }
        else {
            refreshTimesheetTableforNewDate();
        }
    }

    /**
     * This method returns the label provider for the timesheet table viewer.
     * 
     * @return TimeSheetLabelProvider as a label provider.
     */
    public TimeSheetLabelProvider getLabelProvider() {
        return flabelProvider;
    }

    /**
     * This method returns the column provider for the timesheet table viewer.
     * 
     * @return TimeSheetColumnProvider as a column provider.
     */
    public TimeSheetColumnProvider getColumnProvider() {
        return fcolumnProvider;
    }

    /**
     * This method sets the input for the viewer.
     * 
     * @param timesheet input to be set.
     */
    public void setInput(Object timesheet) {
        // The argument is treated as TimeSheetEntries, and setting it redraws the body at once.
        finput = (TimeSheetEntries) timesheet;
        refresh();
    }

    /**
     * This method sets the time codes for the timesheet table.
     * 
     * @param timeCodes time codes to be set.
     */
    public void setTimeCodes(String[] timeCodes) {
        // Only stored here; existing rows keep their drop-downs, and the list is read when the
        // next row is added.
        fuserDefinedTimeCodes = timeCodes;
    }

    /**
     * This method refreshes the table and if table contain some rows then we remove all those rows from the table.
     */
    public void refresh() {
        // With no input, the existing rows and message stay untouched. Both the body rows and any
        // 'No Time entries' text are removed so the rebuild starts from an empty table.
        if (finput != null) {
            if (__tableBody != null) {
                while (__tableBody.hasChildNodes()) {
                    __tableBody.removeChild(__tableBody.firstChild);
                }
            }
            if (ftInfoMessage != null) {
                while (ftInfoMessage.hasChildNodes()) {
                    ftInfoMessage.removeChild(ftInfoMessage.firstChild);
                }
            }
            createTimesheetRow(finput);
        }
    }

    /**
     * This method destroys the timesheet table viewer component.
     * 
     * @param param parameter for preserving the DOM tree while destroying the timesheettableviewer.
     * 
     */
    @Override
    public void destroy(boolean param) {
        // Clears the body and the message the same way refresh does, then releases the label
        // provider and both event connections before the base widget is destroyed.
        if (__tableBody != null) {
            while (__tableBody.hasChildNodes()) {
                __tableBody.removeChild(__tableBody.firstChild);
            }
        }
        if (ftInfoMessage != null) {
            while (ftInfoMessage.hasChildNodes()) {
                ftInfoMessage.removeChild(ftInfoMessage.firstChild);
            }
        }
        // flabelProvider is dereferenced here, so destroy expects initializeTimesheetTableViewer
        // to have run.
        flabelProvider.destroy();
        dojo.disconnect(fConnectChangeHandle);
        dojo.disconnect(fConnectHandle);
        super.destroy(param);
    }

    // attach points filled in from the template
    private Node __tableHeaderRow;

    /**
     * Receives one empty TH per column, alongside the labelled cells appended to __tableHeaderRow.
     */
    private Node __tableHeaderRowLine;

    /**
     * Holds the data rows as direct children; alreadySelectedTimeCodes and deleteRow rely on that
     * nesting.
     */
    private Node __tableBody;

    private Node __table;

    /**
     * Holds the 'No Time entries' text while the body has no data rows.
     */
    private Node ftInfoMessage;

    /**
     * Click connection (mouse-over on IE) of the most recently created new-row drop-down.
     */
    private ConnectHandle fConnectHandle;
    /**
     * Change connection of the most recently created new-row drop-down.
     */
    private ConnectHandle fConnectChangeHandle;

    /**
     * This method creates the header of the timesheet table.
     * 
     */
    protected void createTimesheetTableHeader() {
        // The column count is converted to a base-10 integer before it bounds the loop.
        TimeSheetColumnProvider columnProvider = getColumnProvider();
        int count = JSNumbers.parseInt(String.valueOf(columnProvider.getColumnCount()), 10);
        int index;
        for (index = 0; index < count; index++) {
            HTMLElement ftrowLine = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TH);
            __tableHeaderRowLine.appendChild(ftrowLine);
            HTMLElement ftheaderColumn = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);

            // CSS suffix by position: 0 for the first two columns, 1 for columns 2 to 8, 2 from
            // column 9 on, and 0 again for the last column. With 12 columns, index 5 gets
            // tptHeaderRowColumn1 and index 11 gets tptHeaderRowColumn0.
            int cssIndex = 0;
            if (index >= 9)
                cssIndex = 2;
            else if (index >= 2)
                cssIndex = 1;
            if (index == count - 1)
                cssIndex = 0;
            dojo.addClass(ftheaderColumn, "tptHeaderRowColumn" + cssIndex);
            // Labels come from the column provider by index and are inserted as text nodes, not as
            // HTML.
            String label = String.valueOf(columnProvider.getLabel(index));
            ftheaderColumn.appendChild(BrowserEnvironment.window.document.createTextNode(label));
            __tableHeaderRow.appendChild(ftheaderColumn);
        }
    }

    /**
     * Prefixing a random UUID gives every row a document-unique id, so getElementById in the
     * handlers finds exactly that row, even after many rebuilds.
     */
    private String createTimesheetRowId() {
        String newRowId = "Timesheet_Table_Row_ID" + uuid.generateRandomUuid();
        return newRowId;
    }

    /**
     * This method adds the time sheet row to the table.
     */
    public void addTimesheetRow() {
        // When no data row is present, the body may hold only leftovers and the message node the
        // info text, so both are cleared before the first new row; otherwise the new row is
        // appended after the existing ones.
        if (!ftimesheetRecordPresent) {
            if (__tableBody != null) {
                while (__tableBody.hasChildNodes()) {
                    __tableBody.removeChild(__tableBody.firstChild);
                }
            }
            if (ftInfoMessage != null) {
                while (ftInfoMessage.hasChildNodes()) {
                    ftInfoMessage.removeChild(ftInfoMessage.firstChild);
                }
            }
        }
        // Blank entry that only carries values into the new cells; it is not added to the model
        // here.
        TimeSheetEntryDTO newDTO = new TimeSheetEntryDTO();
        newDTO.timeCode = "";
        newDTO.timeSpent = 0;
        newDTO.startDate = "";
        newDTO.workType = "";
        newDTO.itemId = null;
        HTMLElement ftResult = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TR);
        String id = createTimesheetRowId();
        ftResult.id = id;
        HTMLElement ftColumn = null;
        // The row is mapped to the current user, and the name cache is filled only when that user
        // has no cached name yet.
        String ownerId = getCurrentUserId();
        if (!fOwnerNamesCache.contains(ownerId)) {
            fOwnerNamesCache.put(ownerId, getCurrentUserName());
        }
        fRowIdtoUserIdMap.put(id, ownerId);
        ftColumn = createTimesheetColumn_1(fOwnerNamesCache.get(ownerId), 0);
        ftResult.appendChild(ftColumn);
        // Column 1 is a drop-down preselected with the first code not used by the user's other
        // rows; that code is written into newDTO.timeCode.
        ftColumn = createNewTimeCodeColumn(newDTO, 1, getCurrentUserId(), id);
        // Null means every offered code is already used in another of the user's rows, so an INFO
        // message is shown and no row is appended.
        if (ftColumn == null) {
            ftimesheetEnrtyPartWidget.handleError("Time codes not available", Severity.INFO);
            return;
        }
        ftResult.appendChild(ftColumn);
        long currentDateValue;
        int currentDateIndex = 0;
        // Columns 2 to 8 are the seven days: column i carries the week date plus (i - 2) days, so
        // column 4 carries the week date plus two days.
        for (int i = 2; i <= 8; i++) {
            currentDateValue = fweekDate.getTime() + currentDateIndex * getDaysInMillis(1);
            newDTO.startDate = DateUtil.normalizedFormatDate(new JSDate(currentDateValue));
            ftColumn = createTimesheetColumn(newDTO, i, id);
            ftResult.appendChild(ftColumn);
            currentDateIndex++;
        }
        // A new row starts with a week total of 0.
        ftColumn = createTimesheetColumn_1("0", 9);
        ftResult.appendChild(ftColumn);
        NodeList list = ftResult.childNodes;
        // The time code is read back from the cell just built, so the work-item total matches the
        // preselected drop-down value.
        HTMLTableCellElement timeCodeColumn = (HTMLTableCellElement) list.item(1);
        String timecode = fetchHTMLElementText(timeCodeColumn);
        String workItemTotalValue = new StringBuilder().append(finput.getWorkItemTotalForTimeCodeAndUser(timecode, getCurrentUserId())).toString();
        ftColumn = createTimesheetColumn_1(workItemTotalValue, 10);
        ftResult.appendChild(ftColumn);
        // Column 11 is built by the label provider from the row id alone, with no entry.
        ftColumn = createTimesheetColumn(null, 11, id);
        ftResult.appendChild(ftColumn);
        __tableBody.appendChild(ftResult);
        // Marks the table as holding data, so the next add keeps this row instead of clearing the
        // body.
        ftimesheetRecordPresent = true;
    }

    /**
     * This method creates the new time code column for the time code selected by user.
     */
    private HTMLElement createNewTimeCodeColumn(TimeSheetEntryDTO timesheet, int index, String userId, String rowId) {
        // Codes shown in the current user's other rows; they are skipped for preselection but
        // still listed as options.
        JSMap<String> alreadyExistingTimeCodes = alreadySelectedTimeCodes(rowId, userId);
        // Creating Column
        HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
        dojo.addClass(result, "tptViewerColumn" + index);
        Boolean isSelectValueFound = false;

        if (fuserDefinedTimeCodes != null) {
            HTMLSelectElement ftSelectElement = (HTMLSelectElement) BrowserEnvironment.window.document.createElement(HTMLTags.SELECT);

            // Add timecodes in Dropdown list
            for (int i = 0; i < fuserDefinedTimeCodes.length; i++) {
                // The options get no value attribute, so under the DOM rules each option's value
                // is its text, which is the time code itself.
                HTMLOptionElement ftOptionElement = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id("TimeCodeOption" + i));
                ftOptionElement.appendChild(dojo.doc.createTextNode(fuserDefinedTimeCodes[i]));
                // Codes already used elsewhere stay unselected, and the first free code in list
                // order becomes the selection. For example, codes [A, B, C] with A used elsewhere
                // preselect B.
                if (alreadyExistingTimeCodes.contains(fuserDefinedTimeCodes[i])) {
                    ftOptionElement.selected = false;
                }
                else if (!isSelectValueFound) {
                    ftOptionElement.selected = true;
                    ftSelectElement.value = ftOptionElement.value;
                    timesheet.timeCode = ftOptionElement.value;
                    isSelectValueFound = true;
                }
                ftSelectElement.appendChild(ftOptionElement);
            }
            // When no code is free, the caller treats null as meaning no row can be added.
            if (!isSelectValueFound)
                return null;
            // IE runs validateTimeCodes on mouse-over and other browsers on click; either way it
            // runs before the change event that modifyExistingTimesheetDate handles.
            if (dojo.isIE())
                fConnectHandle = dojo.connect(ftSelectElement, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        validateTimeCodes(event);
                    }
                });
            else
                fConnectHandle = dojo.connect(ftSelectElement, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        validateTimeCodes(event);
                    }
                });
            // The change handler relies on fselectedTimeCode, which the click or mouse-over
            // handler sets; without that earlier event it leaves the model unchanged.
            fConnectChangeHandle = dojo.connect(ftSelectElement, EventType.CHANGE, new IEventHandler<Event>() {
                public void handle(Event event) {
                    modifyExistingTimesheetDate(event);
                };
            });
            result.appendChild(ftSelectElement);
        }
        else {
            // Without a code list, the cell holds plain text and a non-null cell is returned, so
            // the row is still added.
            result.appendChild(BrowserEnvironment.window.document.createTextNode("Time codes not available"));
        }
        return result;
    }

    /*
     * if time code is changed later then we iterate on all rows and see if there is a matching date for the same row then modify the timecode in the local model so that
     * the change remains in the model.
     */
    protected void modifyExistingTimesheetDate(Event event) {
        // Acts only when a model is set and validateTimeCodes has stored the previous code.
        if (finput != null && fselectedTimeCode != null) {
            HTMLSelectElement timeCodeSelectElement = (HTMLSelectElement) event.target;
            // Returns the current user's entries that still carry the old code, from any week; the
            // date test below keeps only those in this week.
            TimeSheetEntryDTO[] timesheetEntries = finput.getAllTimesheetWithTimeCodes(fselectedTimeCode, getCurrentUserId());
            String newTimeCode = "";
            if (timeCodeSelectElement != null && timeCodeSelectElement.nodeName == "SELECT") {
                // On IE the value is read from the option at selectedIndex; other browsers read
                // the select's value directly.
                if (dojo.isIE()) {
                    HTMLCollection options = timeCodeSelectElement.options;
                    HTMLOptionElement selectedOption = (HTMLOptionElement) options.item(timeCodeSelectElement.selectedIndex);
                    newTimeCode = selectedOption.value;
                }
                else {
                    newTimeCode = timeCodeSelectElement.value;
                }
            }
            if (timesheetEntries != null && timesheetEntries.length > 0) {
                // The window runs from the week date up to, but not including, seven days later,
                // compared by date. An entry on the eighth day keeps its old code.
                JSDate sevenDaysAfterStartDate = new JSDate(fweekDate.getTime() + getDaysInMillis(7));
                for (int i = 0; i < timesheetEntries.length; i++) {
                    TimeSheetEntryDTO timesheetEntry = timesheetEntries[i];
                    JSDate startDate = getDTOStartDate(timesheetEntry);
                    if (Date.compare(startDate, fweekDate, "date") >= 0 && Date.compare(startDate, sevenDaysAfterStartDate, "date") < 0) {
                        timesheetEntry.timeCode = newTimeCode;
                    }
                }
            }
            // Cleared so that a later change without a preceding click does not reuse an old code.
            fselectedTimeCode = null;
        }
    }

    /**
     * Sets the code that the next change event treats as the old code to replace.
     */
    protected void setSelectedTimeCode(String selectedTimeCode) {
        fselectedTimeCode = selectedTimeCode;
    }

    /**
     * Runs before a drop-down change: it records the value shown now as the old code and disables
     * options already used in the user's other rows.
     */
    protected void validateTimeCodes(Event event) {
        HTMLSelectElement timeCodeSelectElement = (HTMLSelectElement) event.target;
        String newTimeCode = "";
        if (timeCodeSelectElement.nodeName == "SELECT") {
            if (dojo.isIE()) {

                HTMLCollection options = timeCodeSelectElement.options;
                HTMLOptionElement selectedOption = (HTMLOptionElement) options.item(timeCodeSelectElement.selectedIndex);
                newTimeCode = selectedOption.value;
            }
            else {
                newTimeCode = timeCodeSelectElement.value;
            }
        }
        // Stored even when the target is not a SELECT, in which case the stored code is the empty
        // string.
        fselectedTimeCode = newTimeCode;
        // The select sits directly in a TD, which sits directly in the row, so two parent steps
        // reach the row id.
        HTMLTableCellElement selectParentTDElement = (HTMLTableCellElement) timeCodeSelectElement.parentNode;
        HTMLTableRowElement trElement = (HTMLTableRowElement) selectParentTDElement.parentNode;
        String rowId = trElement.id;
        JSMap<String> alreadySelectedValues = alreadySelectedTimeCodes(rowId, getCurrentUserId());
        HTMLCollection optionCollection = timeCodeSelectElement.options;
        if (optionCollection != null) {
            for (int i = 0; i < optionCollection.length; i++) {
                HTMLOptionElement option = (HTMLOptionElement) optionCollection.item(i);
                // Every option is first re-enabled, so codes freed since the last check become
                // selectable again.
                option.disabled = false;
                if (alreadySelectedValues.contains(option.value)) {
                    option.setAttribute("disabled", "true");
                }
            }
        }
        // Stops both propagation and the default action of the click or mouse-over.
        dojo.stopEvent(event);
    }

    /**
     * This method iterates over the other rows of the given user and adds their time codes to a map; if no timecode is present it returns an empty map.
     */
    private JSMap<String> alreadySelectedTimeCodes(String selectedRowId, String loggedInUserId) {
        // Always returns a map, which is empty when the body has no rows.
        JSMap<String> alreadySelectedValues = new JSMap<String>();
        if (__tableBody.hasChildNodes()) {
            NodeList rows = __tableBody.childNodes;
            String rowUserId = null;
            String timeCode = null;
            for (int i = 0; i < rows.length; i++) {
                HTMLTableRowElement tableRow = (HTMLTableRowElement) rows.item(i);
                // The row being edited is skipped so that its own code stays selectable; a null id
                // skips no row.
                if (selectedRowId != null && tableRow.id == selectedRowId)
                    continue;
                NodeList list = tableRow.childNodes;
                rowUserId = fRowIdtoUserIdMap.get(tableRow.id);
                // Rows of other users, and rows with no recorded owner, do not block a code.
                if (rowUserId == null || rowUserId.compareTo(loggedInUserId) != 0)
                    continue;
                // Cell 1 holds either a drop-down or plain text, and fetchHTMLElementText reads
                // both forms.
                timeCode = fetchHTMLElementText((HTMLTableCellElement) list.item(1));
                if (timeCode != null) {
                    alreadySelectedValues.put(timeCode, timeCode);
                }
            }
        }
        return alreadySelectedValues;
    }

    private String fetchHTMLElementText(HTMLTableCellElement tdElement) {
        // Reads the time code shown in a cell: the selected value of a drop-down, or the data of a
        // text node. Returns null when the cell or its first child is missing.
        if (tdElement == null)
            return null;
        // The cast checks nothing; the nodeName test below decides how the child is read.
        HTMLSelectElement displayElement = (HTMLSelectElement) tdElement.firstChild;
        if (displayElement == null)
            return null;

        String timeCode = "";
        if (displayElement.nodeName == "SELECT") {
            if (dojo.isIE()) {
                HTMLCollection options = displayElement.options;
                HTMLOptionElement selectedOption = (HTMLOptionElement) options.item(displayElement.selectedIndex);
                timeCode = selectedOption.value;
                // On IE, an empty option value falls back to the option's text.
                if (timeCode == null || timeCode == "") {
                    timeCode = selectedOption.text;
                }
                return timeCode;
            }
            else {
                timeCode = displayElement.value;
                return timeCode;
            }
        }
        else {
            Text textElement = (Text) tdElement.firstChild;
            timeCode = textElement.data;
            return timeCode;
        }
    }

    /**
     * Maps each built row's id to its owner's user id; it is used for authorization, owner checks
     * and finding the user's own rows.
     */
    private JSMap<String> fRowIdtoUserIdMap = new JSMap<String>();

    /**
     * This method creates the rows for the timesheet table.
     * 
     * @param timesheet timesheet entries to create the rows from.
     */
    protected void createTimesheetRow(TimeSheetEntries timesheet) {
        // Users come from all entries, with creator-less entries counted as the current user. If
        // there are no users, the 'No Time entries' text is shown and no rows are built.
        String[] allUsers = getUsersFromDTOs();
        if (allUsers == null || allUsers.length == 0) {
            ftInfoMessage.appendChild(BrowserEnvironment.window.document.createTextNode("No Time entries"));
            ftimesheetRecordPresent = false;
            return;
        }
        boolean isRowAdded = false;
        // One default set of format options is shared by all number output in this rebuild.
        number.FormatOptions opt = new number.FormatOptions();
        for (String user : allUsers) {
            // Codes come back sorted, so each user's rows appear in ascending code order.
            String[] timeCodes = getTimeCodes(timesheet, user);
            if (timeCodes == null || timeCodes.length == 0)
                continue;
            int dayIndex;
            // Only codes with at least one of this user's entries inside the week get an array, so
            // a code without entries this week produces no row.
            JSMap<TimeSheetEntryDTO[]> validTimesheetDTOs = getWeekData(timeCodes, timesheet, user);
            HTMLElement ftColumn = null;
            for (int timeCodeCount = 0; timeCodeCount < timeCodes.length; timeCodeCount++) {
                HTMLElement ftResult = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TR);
                String id = createTimesheetRowId();
                ftResult.id = id;
                String timeCode = timeCodes[timeCodeCount];
                TimeSheetEntryDTO[] validTimesheetDTO = validTimesheetDTOs.get(timeCode);
                if (validTimesheetDTO != null) {
                    double weekTotal = 0;
                    // Strict mode ignores empty day slots and creator-less entries, and falls back
                    // to the current user only when no creator was found.
                    JSMap<String> owners = getUserFromDTOs1(validTimesheetDTO, true);
                    refreshOwnerNames(owners);
                    String[] ownerArray = owners != null ? owners.keys() : null;
                    String owner = null;
                    // A single creator across the week's entries owns the row; several creators
                    // fall back to the current user, whose name is then cached.
                    if (ownerArray != null && ownerArray.length == 1)
                        owner = ownerArray[0];
                    else {
                        owner = getCurrentUserId();
                        fOwnerNamesCache.put(owner, getCurrentUserName());
                    }
                    ftColumn = createTimesheetColumn_1(fOwnerNamesCache.get(owner), 0);
                    ftResult.appendChild(ftColumn);
                    // The recorded owner decides later whether this row may be edited or deleted.
                    fRowIdtoUserIdMap.put(id, owner);
                    // Rows built from saved entries show the code as plain text rather than a
                    // drop-down.
                    ftColumn = createTimesheetColumn_1(timeCodes[timeCodeCount], 1);
                    ftResult.appendChild(ftColumn);
                    dayIndex = 0;
                    // Columns 2 to 8 map to slots 0 to 6 of the week array through dayIndex.
                    for (int i = 2; i <= 8; i++) {
                        if (validTimesheetDTO[dayIndex] != null) {
                            double hoursSpent = validTimesheetDTO[dayIndex].getHoursSpent();
                            // Rows of other users get read-only text cells; only the current
                            // user's rows get editable cells from the label provider.
                            if (owner == null || owner.compareTo(getCurrentUserId()) != 0) {
                                ftColumn = createTimesheetColumn_2(number.format(hoursSpent, opt));
                            }
                            else {
                                ftColumn = createTimesheetColumn(validTimesheetDTO[dayIndex], i, id);
                            }
                            // The week total sums the hours from every filled slot, whether the
                            // cell is read-only or editable.
                            weekTotal = weekTotal + hoursSpent;
                            if (validTimesheetDTO[dayIndex].itemId != null) {
                            }
                        }
                        else {
                            // An empty slot gets a zero-hour placeholder entry carrying this row's
                            // time code; the placeholder is not added to the model.
                            TimeSheetEntryDTO newDTO = new TimeSheetEntryDTO();
                            newDTO.timeCode = timeCode;
                            newDTO.timeSpent = 0;
                            newDTO.startDate = "";
                            newDTO.workType = "";
                            newDTO.itemId = null;
                            JSDate startDate = new JSDate();
                            startDate = new JSDate(startDate.getTime() + dayIndex * getDaysInMillis(1));
                            newDTO.startDate = DateUtil.normalizedFormatDate(startDate);
                            if (owner == null || owner.compareTo(getCurrentUserId()) != 0) {
                                ftColumn = createTimesheetColumn_2("0");
                            }
                            else {
                                ftColumn = createTimesheetColumn(newDTO, i, id);
                            }
                        }
                        ftResult.appendChild(ftColumn);
                        dayIndex++;
                    }
                    // Column 9 holds the formatted week total; for example, slots of 2, 3.5 and 4
                    // hours give 9.5.
                    ftColumn = createTimesheetColumn_1(number.format(weekTotal, opt), 9);
                    ftResult.appendChild(ftColumn);
                    // An empty owner id falls back to the current user for the total lookup.
                    if (owner == null || owner.compareTo("") == 0)
                        owner = getCurrentUserId();
                    // Column 10 comes from the model's total for this time code and owner.
                    String wiTotal = number.format(finput.getWorkItemTotalForTimeCodeAndUser(timeCode, owner), opt);
                    ftColumn = createTimesheetColumn_1(wiTotal, 10);
                    ftResult.appendChild(ftColumn);
                    // Only the current user's rows get the label provider's column 11; other rows
                    // get an empty span, so every row has the same number of cells.
                    if (owner != null && owner.compareTo(getCurrentUserId()) == 0) {
                        ftColumn = createTimesheetColumn(null, 11, id);
                    }
                    else {
                        HTMLElement blankCell = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.SPAN);
                        ftColumn = createTimesheetColumnFor(blankCell);
                    }
                    ftResult.appendChild(ftColumn);
                    __tableBody.appendChild(ftResult);
                    ftimesheetRecordPresent = true;
                    isRowAdded = true;
                }
            }
        }
        // Users may exist with no entries in this week; in that case no row was added and the info
        // text is shown.
        if (!isRowAdded) {
            ftimesheetRecordPresent = false;
            ftInfoMessage.appendChild(BrowserEnvironment.window.document.createTextNode("No Time entries"));
        }
    }

    /**
     * Maps a user id to a display name; the first name stored for an id is kept.
     */
    private JSMap<String> fOwnerNamesCache = new JSMap<String>();

    /**
     * Adds names only for ids not cached yet; cached names are not replaced, and a null name from
     * the strict fallback is stored as it is.
     */
    private void refreshOwnerNames(JSMap<String> newList) {
        String[] ownerIds = newList.keys();
        String owner;
        for (String ownerIdsCopy : ownerIds) {
            owner = ownerIdsCopy;
            if (!fOwnerNamesCache.contains(owner)) {
                fOwnerNamesCache.put(owner, newList.get(owner));
            }
        }
    }

    /**
     * Returns the distinct creator ids of the given entries. In non-strict mode, every null slot
     * or creator-less entry adds the current user; in strict mode the current user is added only
     * when no creator was found, so the result has at least one id.
     */
    private String[] getUserFromDTOs(TimeSheetEntryDTO[] tsEntries, boolean strict) {
        String tempUser = null;
        JSMap<String> userMap = new JSMap<String>();
        for (TimeSheetEntryDTO singleEntry : tsEntries) {    
            if (singleEntry != null && singleEntry.creator != null) {
                tempUser = singleEntry.creator.userId;
                if (!userMap.contains(tempUser)) {
                    userMap.put(tempUser, singleEntry.creator.name);
                }
            } else if (!strict) {
                userMap.put(getCurrentUserId(), null);
            }
        }
        if (strict && userMap.keys().length == 0) {
            userMap.put(getCurrentUserId(), null);
        }

        return userMap.keys();
    }

    /**
     * Selects users the same way as getUserFromDTOs, but returns the id-to-name map, which feeds
     * the name cache.
     */
    private JSMap<String> getUserFromDTOs1(TimeSheetEntryDTO[] tsEntries, boolean strict) {
        String tempUser = null;
        JSMap<String> userMap = new JSMap<String>();
        for (TimeSheetEntryDTO singleEntry : tsEntries) {    
            if (singleEntry != null && singleEntry.creator != null) {
                tempUser = singleEntry.creator.userId;
                if (!userMap.contains(tempUser)) {
                    userMap.put(tempUser, singleEntry.creator.name);
                }
            } else if (!strict) {
                userMap.put(getCurrentUserId(), null);
            }
        }
        if (strict && userMap.keys().length == 0) {
            userMap.put(getCurrentUserId(), null);
        }

        return userMap;
    }

    /**
     * Requires finput to be set; refresh checks this before createTimesheetRow calls here.
     */
    private String[] getUsersFromDTOs() {
        return getUserFromDTOs(finput.getTimeSheetEntries(), false);
    }

    /**
     * This function rebuilds the timesheet table for the new week date.
     */
    private void refreshTimesheetTableforNewDate() {
        // setWeekDate calls this when rows are already shown; it rebuilds the body exactly as
        // refresh does.
        refresh();
    }
    
    /**
     * Collects the distinct codes of entries created by userId; for the current user, entries of
     * other creators and creator-less entries also contribute.
     */
    private String[] getTimeCodes(TimeSheetEntries timesheet, String userId) {
        JSMap<String> timeCodes = new JSMap<String>();
        TimeSheetEntryDTO[] timesheetDTO = timesheet.getTimeSheetEntries();
        if (timesheetDTO != null) {
            for (int i = 0; i < timesheetDTO.length; i++) {
                // Codes already collected are skipped, so each code appears once.
                if (timeCodes.contains(timesheetDTO[i].timeCode)) {
                    continue;
                }
                if (timesheetDTO[i].creator != null && timesheetDTO[i].creator.userId.compareTo(userId) == 0) {
                    timeCodes.put(timesheetDTO[i].timeCode, timesheetDTO[i].timeCode);
                }
                else if (getCurrentUserId().compareTo(userId) == 0) {
                    timeCodes.put(timesheetDTO[i].timeCode, timesheetDTO[i].timeCode);
                }
            }
        }
        // The result is also kept in fsavedTimeCodes.
        fsavedTimeCodes = timeCodes.keys();
        if (fsavedTimeCodes != null) {
            // Sorts in ascending string order; the comparator only narrows compareTo to -1, 0 or
            // 1.
            JSArrays.sort(fsavedTimeCodes, new JSArrays.IComparator<String>() {

                @Override
                public int compare(String left, String right) {
                    int compareVal = left.compareTo(right);
                    if (compareVal > 0)
                        return 1;
                    else if (compareVal < 0)
                        return -1;
                    return 0;
                }
            });
        }
        return fsavedTimeCodes;
    }

    /**
     * This method creates the timesheet column.
     * 
     * @param timesheet timesheet to be used for table.
     * @param index column index for which the column is to be created.
     * @param rowId id of the associated row
     * 
     * @return HTMLElement as created column element for the timesheet table.
     */
    private HTMLElement createTimesheetColumn(TimeSheetEntryDTO timesheet, int index, String rowId) {
        // The label provider builds the content from the entry, the column index, this viewer and
        // the row id; the content is then wrapped in a cell.
        TimeSheetLabelProvider labelProvider = getLabelProvider();
        HTMLElement ftContent = labelProvider.getColumn(timesheet, index, this, rowId);
        return createTimesheetColumnFor(ftContent);
    }

    /**
     * This method wraps the column element into a table cell element.
     * 
     * @param columnElement HTMLElement content to wrap in cell
     * 
     * @return HTMLElement wrapped column element for the timesheet table.
     */
    private HTMLElement createTimesheetColumnFor(HTMLElement columnElement) {
        // Every wrapped cell gets tptViewerColumn1, whatever column it fills; null content gives
        // an empty cell.
        HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
        dojo.addClass(result, "tptViewerColumn1");
        if (columnElement != null)
            result.appendChild(columnElement);
        return result;
    }

    /**
     * This method creates a timesheet column holding the given text.
     * 
     * @param value text shown in the column.
     * @param index column index, used to pick the css class.
     * 
     * @return HTMLElement as created column element for the timesheet table.
     */
    private HTMLElement createTimesheetColumn_1(String value, int index) {
        HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
        // Indexes 9 and above, the two total columns, get tptViewerColumn2; all others get
        // tptViewerColumn0.
        int cssIndex = 0;
        if (index >= 9)
            cssIndex = 2;
        dojo.addClass(result, "tptViewerColumn" + cssIndex);

        result.appendChild(BrowserEnvironment.window.document.createTextNode(value));
        return result;
    }

    /**
     * This method creates a read-only timesheet column holding the given text.
     * 
     * @param value text shown in the column.
     * 
     * @return HTMLElement as created column element for the timesheet table.
     */
    private HTMLElement createTimesheetColumn_2(String value) {
        HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.TD);
        // tptViewerColumn3 is used only for the read-only day cells of other users' rows.
        dojo.addClass(result, "tptViewerColumn3");

        result.appendChild(BrowserEnvironment.window.document.createTextNode(value));
        return result;
    }

    /**
     * This method gives you the map for TimesheetDTO for a particular timecode and will also gives you the valid TimesheetDto which is in the weekdate requested..
     * 
     * @param timeCodes timeCodes to be used to create Timesheet table.
     * @param timesheet timesheet to be looked for.
     * @param userId user whose entries are collected.
     * 
     * @return JSMap<TimeSheetEntryDTO[]> map of DTOs against timecodes.
     */
    protected JSMap<TimeSheetEntryDTO[]> getWeekData(String[] timeCodes, TimeSheetEntries timesheet, String userId) {
        // Maps each time code to a 7-slot array indexed by day offset from the week date; the map
        // is empty when there are no codes or no model.
        JSMap<TimeSheetEntryDTO[]> timesheetEntriesMap = new JSMap<TimeSheetEntryDTO[]>();
        if (timeCodes == null || timeCodes.length == 0 || timesheet == null)
            return timesheetEntriesMap;
        TimeSheetEntryDTO[] timesheetDTO = timesheet.getTimeSheetEntries();
        JSDate sevenDaysAfterStartDate = new JSDate(fweekDate.getTime() + getDaysInMillis(7));
        TimeSheetEntryDTO[] validTimeSheetEntries = null;
        for (int i = 0; i < timesheetDTO.length; i++) {
            // Entries of other creators are skipped, but creator-less entries count for every
            // user.
            if (timesheetDTO[i].creator != null && timesheetDTO[i].creator.userId.compareTo(userId) != 0)
                continue;
            JSDate startDate = getDTOStartDate(timesheetDTO[i]);
            String timeCode = timesheetDTO[i].timeCode;
            // Only entries dated from the week date up to, but not including, seven days later are
            // placed.
            if (Date.compare(startDate, fweekDate, "date") >= 0 && Date.compare(startDate, sevenDaysAfterStartDate, "date") < 0) {
                int index = getIndex(startDate);
                validTimeSheetEntries = timesheetEntriesMap.get(timeCode);
                if (validTimeSheetEntries != null) {
                    // When two entries share a code and a day, the one later in the list replaces
                    // the earlier one.
                    validTimeSheetEntries[index] = timesheetDTO[i];
                    timesheetEntriesMap.put(timeCode, validTimeSheetEntries);
                }
                else {
                    // Slots without an entry stay null and are filled with placeholders when the
                    // row is drawn.
                    TimeSheetEntryDTO[] newEntry = new TimeSheetEntryDTO[7];
                    newEntry[index] = timesheetDTO[i];
                    timesheetEntriesMap.put(timeCode, newEntry);
                }
            }
        }
        return timesheetEntriesMap;
    }

    /**
     * Converts days to milliseconds: 1 gives 86,400,000 and 7 gives 604,800,000.
     */
    private long getDaysInMillis(int days) {
        return (days) * 24 * 60 * 60 * 1000;
    }

    /**
     * Returns the day offset of a date from the week date, rounding any part day up. A date 2 days
     * and 3 hours after the week date gives 2 + 1 = 3; the week date itself gives 0.
     */
    private int getIndex(JSDate startDate) {
        long startTime = startDate.getTime();
        long weekDateTime = fweekDate.getTime();
        long diff = (long) (startTime - weekDateTime);
        int index = (int) (diff / getDaysInMillis(1));
        index = index + ((diff % getDaysInMillis(1) > 0) ? 1 : 0);
        return index;
    }

    /**
     * This method handles the change event for timesheet table date columns.
     * 
     * @param e Change event to be handled.
     * @param indx column index.
     * @param rowId current time rowId
     */
    public void handleChangeEvent(Event e, int indx, String rowId) {
        // The input is validated first, so only hours from 0 to 24 reach the model.
        HTMLInputElement inputField = (HTMLInputElement) e.target;
        String timeSpent = inputField.value;
        double timeSpentInHours = validateTimeSpent(timeSpent);
        // -1 marks invalid input: the field reverts to the value stored in preValue and loses its
        // error class, and nothing else changes.
        if (timeSpentInHours == -1) {
            // NOT A VALID VALUE, REVERT BACK TO THE OLD VALUE
            String val = inputField.getAttribute("preValue");
            inputField.value = val;
            // REMOVE EXISTING CLASSES
            if (dojo.hasClass(inputField, "tptinputerror")) {
                dojo.removeClass(inputField, "tptinputerror");
            }
            return;
        }
        // Maps the column index to a date: column 2 is the week date and column 8 is six days
        // later.
        long timesheetTime = fweekDate.getTime() + (indx - 2) * getDaysInMillis(1);
        JSDate timesheetStartDate = new JSDate(timesheetTime);
        String startDateString = DateUtil.normalizedFormatDate(timesheetStartDate);

        HTMLTableRowElement tableRow = (HTMLTableRowElement) BrowserEnvironment.window.document.getElementById(rowId);
        NodeList list = tableRow.childNodes;
        // Rows not owned by the current user are rejected with an error message before anything
        // changes.
        if (!preCheckUserAuthorization(rowId))
            return;
        HTMLTableCellElement timeCodeColumn = (HTMLTableCellElement) list.item(1);
        String timeCode = fetchHTMLElementText(timeCodeColumn);
        // UPDATE IN DTO
        if (finput != null) {
            // An existing entry of the current user for this date and code is updated in place,
            // and the work item's time spent is recomputed.
            TimeSheetEntryDTO timesheetDTO = finput.getTimesheetEntryWithStartDateAndTimecode(startDateString, timeCode, getCurrentUserId());
            if (timesheetDTO != null) {
                timesheetDTO.setHoursSpent(timeSpentInHours);
                finput.updateWorkItemTimeSpent();
            }
            else {
                // A new entry is still added when the row owner is not the work-item owner; the
                // user only gets a warning.
                boolean isOwner = checkOwnerValidation(rowId);
                if (!isOwner)
                    ftimesheetEnrtyPartWidget.handleError("Depending on the server setting, you might need to be the owner of the WorkItem to add time tracking entries",
                                    Severity.WARNING);
                finput.addTimeSheetEntry(startDateString, timeSpentInHours, fworkItemType, timeCode, getCurrentUserId());
            }
            // Each accepted change triggers a save through the owning widget.
            ftimesheetEnrtyPartWidget._handleSave();
        }

        // UPDATE IN VIEWER (WEEK TOTAL & TOTAL)
        String prevValue = inputField.getAttribute("preValue");
        // The totals change by the difference between the new and the previous value; an
        // unparsable previous value counts as 0.
        double prevVal = 0;
        prevVal = NumberFormatUtil.parseHours(prevValue);
        if (JSNumbers.isNaN(prevVal)) {
            prevVal = 0;
        }
        // WEEK TOTAL
        NodeList rowContent = tableRow.childNodes;
        // For the week total in column 9: with 8 hours shown, a previous cell value of 2 and a new
        // value of 5, the new total is 8 + 5 - 2 = 11.
        HTMLTableCellElement weekTotalColumn = (HTMLTableCellElement) rowContent.item(9);
        Text weekTotalContent = (Text) weekTotalColumn.firstChild;
        double weekTotalVal = 0;
        String weekTotalValStr = weekTotalContent.data;
        weekTotalVal = NumberFormatUtil.parseHours(weekTotalValStr);
        if (JSNumbers.isNaN(weekTotalVal)) {
            weekTotalVal = 0;
        }
        weekTotalVal = weekTotalVal + timeSpentInHours - prevVal;
        weekTotalContent.data = NumberFormatUtil.formatHours(weekTotalVal);

        // TOTAL TIME SPENT ON WI
        HTMLTableCellElement totalColumn = (HTMLTableCellElement) rowContent.item(10);
        // Column 10 is adjusted by the same difference rather than recomputed from the model.
        Text totalContent = (Text) totalColumn.firstChild;
        double totalVal = 0;
        String totalValStr = totalContent.data;
        totalVal = NumberFormatUtil.parseHours(totalValStr);
        if (JSNumbers.isNaN(totalVal)) {
            totalVal = 0;
        }
        totalVal = totalVal + timeSpentInHours - prevVal;
        totalContent.data = NumberFormatUtil.formatHours(totalVal);

        // The accepted value becomes the new preValue, which is the baseline for the next change
        // and the value restored on invalid input.
        inputField.setAttribute("preValue", inputField.value);
    }

    /**
     * This method handles the keyboard event for time cell in timesheet table.
     * 
     * @param e keyboard event to be handled.
     */
    public void handleKeyUpEvent(KeyboardEvent e) {
        // ignore the Enter key
        switch (e.keyCode) {
            // Enter (key code 13) is ignored completely, so it neither sets nor clears the error
            // state.
            case 13:
                return;
        }
        HTMLInputElement inputField = (HTMLInputElement) e.target;
        // An empty field counts as 0 hours and is treated as valid while typing.
        double timeSpentInHours = inputField.value == "" ? 0 : validateTimeSpent(inputField.value);
        if (timeSpentInHours == -1) {
            // NOT A VALID VALUE, MARK THE FIELD AS INVALID
            if (!dojo.hasClass(inputField, "tptinputerror")) {
                dojo.addClass(inputField, "tptinputerror");
            }
            // Invalid input gets the tptinputerror class and the key event is stopped; the change
            // handler reverts the value later.
            dojo.stopEvent(e);
        }
        else {
            if (dojo.hasClass(inputField, "tptinputerror")) {
                dojo.removeClass(inputField, "tptinputerror");
            }
        }
    }

    /**
     * This method handles the start edit event for time cell in timesheet table.
     * 
     * @param e start edit event to be handled.
     */
    public void handleStartEditEvent(Event e) {
        // The input sits in a span inside the day cell. The cell gets inputEdit while editing, and
        // the text is selected so typing replaces it.
        HTMLInputElement inputField = (HTMLInputElement) e.target;
        String value = inputField.value;
        HTMLElement spanElement = (HTMLElement) inputField.parentNode;
        HTMLTableCellElement tdElement = (HTMLTableCellElement) spanElement.parentNode;
        if (!dojo.hasClass(tdElement, "inputEdit")) {
            dojo.addClass(tdElement, "inputEdit");
        }
        inputField.select();
    }

    /**
     * This method handles the finish edit event for time cell in timesheet table.
     * 
     * @param e finish edit event to be handled.
     */
    public void handleFinishEdit(Event e) {
        // Removes the inputEdit class added when editing started, walking the same input, span and
        // cell nesting.
        HTMLInputElement inputField = (HTMLInputElement) e.target;
        HTMLElement spanElement = (HTMLElement) inputField.parentNode;
        HTMLTableCellElement tdElement = (HTMLTableCellElement) spanElement.parentNode;
        if (dojo.hasClass(tdElement, "inputEdit")) {
            dojo.removeClass(tdElement, "inputEdit");
        }
    }

    /**
     * Returns -1 for input that is not a number or lies outside 0 to 24 inclusive; 24 is accepted
     * and 24.5 gives -1. Because negatives are rejected, -1 can never be a valid result.
     */
    private double validateTimeSpent(String value) {
        double hrsSpent = NumberFormatUtil.parseHours(value);
        if (JSNumbers.isNaN(hrsSpent))
            return -1;
        else if (hrsSpent > 24 || hrsSpent < 0) {
            return -1;
        }
        return hrsSpent;
    }

    /**
     * This method deletes an existing row from the table.
     * 
     * @param rowId row to be deleted.
     */
    public void deleteRow(String rowId) {
        // Only the current user's rows can be deleted; for any other row an error is shown and the
        // row stays.
        HTMLTableRowElement tableRow = (HTMLTableRowElement) BrowserEnvironment.window.document.getElementById(rowId);
        NodeList list = tableRow.childNodes;
        if (!preCheckUserAuthorization(rowId))
            return;
        String timeCode = fetchHTMLElementText((HTMLTableCellElement) list.item(1));
        // When the code cell yields an empty string or null, there are no model entries to remove,
        // so only the DOM row is removed.
        if (timeCode != "" && timeCode != null) {
            // All entries of this user and code are fetched, but only those dated in the displayed
            // week are removed.
            TimeSheetEntryDTO[] dtos = finput.getAllTimesheetWithTimeCodes(timeCode, getCurrentUserId());
            if (dtos != null && dtos.length > 0) {
                int length = dtos.length;
                TimeSheetEntryDTO currentDTO;
                JSDate sevenDaysAfterStartDate = new JSDate(fweekDate.getTime() + getDaysInMillis(7));
                for (int i = 0; i < length; i++) {
                    currentDTO = dtos[i];
                    JSDate startDate = getDTOStartDate(dtos[i]);
                    if (Date.compare(startDate, fweekDate, "date") >= 0 && Date.compare(startDate, sevenDaysAfterStartDate, "date") < 0) {
                        finput.removeTimeSheetEntry(currentDTO);
                    }
                }
                // Save runs whenever entries with this code were found, even if none fell inside
                // the week.
                ftimesheetEnrtyPartWidget._handleSave();
            }
        }
        // The row's parent is the table body; when no rows are left, the info text is shown and
        // the record flag is cleared.
        HTMLTableElement table = (HTMLTableElement) (Object) tableRow.parentNode;
        table.removeChild(tableRow);
        if (!table.hasChildNodes()) {
            ftInfoMessage.appendChild(BrowserEnvironment.window.document.createTextNode("No Time entries"));
            ftimesheetRecordPresent = false;
        }
    }

    private boolean preCheckUserAuthorization(String rowId) {
        // CHECKS IF USER IS AUTHORIZED
        String rowUserId = fRowIdtoUserIdMap.get(rowId);
        // Returns true only when the row is mapped to the current user; any other case, including
        // an unknown row id, reports an ERROR and returns false.
        if (rowUserId != null && getCurrentUserId().compareTo(rowUserId) == 0) {
            return true;
        }
        else {
            ftimesheetEnrtyPartWidget.handleError("You are not authorized to perform the current action", Severity.ERROR);
            return false;
        }
    }

    private boolean checkOwnerValidation(String rowId) {
        // CHECKS IF THE ROW'S USER OWNS THE WORK ITEM
        String rowUserId = fRowIdtoUserIdMap.get(rowId);
        // True only when the row's owner is the work item's current owner; handleChangeEvent uses
        // it to warn, not to block.
        if (rowUserId != null && rowUserId.compareTo(ftimesheetEnrtyPartWidget.getCurrentWIOwner()) == 0) {
            return true;
        }
        return false;
    }

    protected String getCurrentUserId() {
        // The current user's id and name always come from the owning widget, so the widget must be
        // set before any row is built.
        return ftimesheetEnrtyPartWidget.getCurrentUserId();
    }

    private String getCurrentUserName() {
        return ftimesheetEnrtyPartWidget.getCurrentUserName();
    }

    public static JSDate getDTOStartDate(TimeSheetEntryDTO dto) {
        // Converts the entry's startDate string to a date through DateUtil; every week-window test
        // in this class uses it.
        return DateUtil.createNormalizedDate(dto.startDate);
    }
}
