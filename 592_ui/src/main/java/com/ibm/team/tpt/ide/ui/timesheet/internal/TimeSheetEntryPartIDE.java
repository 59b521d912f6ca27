/*
 * Presentation part for a work item editor that shows one Sunday-to-Saturday week of timesheet
 * rows in a table. Users move between weeks with previous/next links or a calendar picker, and
 * add, edit or delete their own rows through AddTimeCodeDialog, whose results go to
 * TimeSheetTableHelper. createContent must run before setInput, because setInput uses the warning
 * label built there. setInput starts a background job that asks the server whether time tracking
 * is enabled, loads TimeSheetEntries, then loads time codes; onTimeCodesLoaded hands both to the
 * helper and refreshes it on the UI thread. findWeek writes fStartDateOfWeek and fEndDateOfWeek,
 * and every week change copies them into the date text box and fWeekSelected.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.tpt.ide.ui.Activator;
import com.ibm.team.tpt.ide.ui.internal.TPTHelpContextIds;
import com.ibm.team.tpt.ide.ui.timesheet.internal.helper.TimeSheetEntries;
import com.ibm.team.tpt.ide.ui.timesheet.internal.helper.TimeSheetTableHelper;
import com.ibm.team.tpt.ide.ui.timesheet.internal.helper.TimesheetIDEColumnProvider;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.DateUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.NumberUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.OperationUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.TimeCodeUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.TimesheetMessages;
import com.ibm.team.tpt.internal.client.ITptClient;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.IWorkItemCommon.ITimeCode;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.ITimeSheetEntry;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class TimeSheetEntryPartIDE extends PresentationPart {
	/**
	 * Public so other code can reach the table directly; every row's data is a map with "userId",
	 * "isSaved" and "timeCode" keys, which this class reads when a row is selected, edited or
	 * checked.
	 */
	public Table fTable;
	private Button fAddButton;
	private Button fEditButton;
	private Button fDeleteButton;
	private Hyperlink fPreviousLink;
	private Hyperlink fNextLink;
	private ToolItem fCalendarButton;

	/**
	 * Listener that notifies updates to Timesheet also when it changes in other
	 * IDE windows.
	 * This makes sure updates on server are fetched.
	 *
	 */
	private class WorkItemListener implements IWorkingCopyListener, IWorkItemListener {
		/**
		 * Ignores events that arrive before setInput has resolved a working copy; only a "saved"
		 * event triggers a reload, and other event types are dropped.
		 */
		public void workingCopyEvent(WorkingCopyEvent event) {
			if (fWorkingCopy == null)
				return;

			if (event.hasType("saved")) {
				reloadTimeTrackingData();
			}
		}

		/**
		 * Handles only changes to this part's work item. A "references" change reloads the table
		 * when any added or removed link is a timesheet-entry link. An "owner" change shows the
		 * warning label when the new owner differs from the current user.
		 */
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			if (event.affects(fWorkItem)) {
				String[] allAttribs = event.getChangedAttributes();
				if (allAttribs != null && allAttribs.length > 0) {
					for (String attributeType : allAttribs) {
						if (attributeType.compareTo("references") == 0) {
							ReferencesChangeDetails changes = (ReferencesChangeDetails) event
								.getAttributeChangeDetails("references");
							if (changes != null) {
								List<IReference> added = changes.getAdded();
								List<IReference> removed = changes.getRemoved();
								if (checkListForTimeTrackingEntries(added) || checkListForTimeTrackingEntries(removed)) {
									reloadTimeTrackingData();
								}
							}
							// Leaves the loop after the references attribute, so any attribute
							// listed after it in the same event, including "owner", is not
							// examined.
							break;
						} else if (attributeType.compareTo("owner") == 0) {
							ChangeDetails details = (ChangeDetails) event.getAttributeChangeDetails(attributeType);
							IContributorHandle appovedContributor = (IContributorHandle) details.getNewValue();
							// Owner and current user are compared as UUID strings; the label is
							// visible exactly when they differ.
							fNotOwnerWarningLabel.setVisible(appovedContributor.getItemId().toString().compareTo(fOperationUtil.
									getCurrentUserItemId(fWorkingCopy, true).toString()) != 0);
						}
					}
				}
			}
		}

		/**
		 * Dependency changes have no effect on the timesheet.
		 */
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}

		/**
		 * Returns true at the first reference whose link type id is the timesheet-entry link type;
		 * an empty list gives false.
		 */
		private boolean checkListForTimeTrackingEntries(List<IReference> allRefs) {
			Iterator iterator = allRefs.iterator();
			while (iterator.hasNext()) {
				IReference iter = (IReference) iterator.next();
				String typeId = iter.getLink().getLinkType().getLinkTypeId();
				if ((typeId != null) && (typeId.compareTo("com.ibm.team.workitem.linktype.timeSheetEntry") == 0)) {
					return true;
					
				}
			}

			return false;
		}
	}
	
	public boolean fUnsavedItem = false; // Set when the selected timesheet row has not been saved yet

	public TimeSheetTableHelper fTimeSheetViewer = null; // content provider

	/**
	 * Replaced with a new instance on every setInput call and filled by the background job started
	 * there.
	 */
	public TimeSheetEntries fTimesheetEntries = null;

	/**
	 * Stays null until onTimeCodesLoaded runs; until then getAvailableTimeCodesFor returns null
	 * and the add dialog shows an error.
	 */
	private ITimeCode[] fProjectTimeCodes;
	private WorkItemWorkingCopy fWorkingCopy;

	private IWorkItem fWorkItem = null;

	/**
	 * Sunday of the displayed week, passed to TimeSheetTableHelper.setWeekDate whenever the week
	 * changes.
	 */
	private Date fWeekSelected = new Date();

	private TimeCodeUtil fTimeCodeUtil;
	private Text fDateTextBox;

	/**
	 * Holds the time this part was built, so the first week shown is the one containing that
	 * moment.
	 */
	private Date fMaxDate = new Date();

	/**
	 * These two fields are written only by findWeek, and each caller reads them right after that
	 * call.
	 */
	private Date fStartDateOfWeek;
	private Date fEndDateOfWeek;

	private DatePicker fPicker;

	private static final int DATE_FORMAT = DateFormat.MEDIUM;

	/**
	 * Previous and next add or subtract seven days from this date, not from the week start, so the
	 * weekday chosen in the picker is kept.
	 */
	private Date fSelectedDate = new Date(); // Date selected from the Calendar
												// button

	private UUID workitemUUID = null;

	/**
	 * The form container; its shell parents the dialogs and carries the timesheet events.
	 */
	private Composite parent = null;

	/**
	 * Kept in a field so the dispose listener can remove this same instance from the shell.
	 */
	private Listener fListener = null;

	/**
	 * Written by the background job in setInput and read by checkAndUpdateTimeSpent in that same
	 * job.
	 */
	private Boolean fIsTimetrackingEnabled = new Boolean(false);

	private OperationUtil fOperationUtil = new OperationUtil();

	/**
	 * Static, so every instance shares the toolkit set by the most recent createContent; the
	 * dialog's changeColor reads its colors.
	 */
	public static WorkItemEditorToolkit fToolkit = null;
	
	private WorkItemListener fWorkItemListener = new WorkItemListener();
	
	private Label fNotOwnerWarningLabel = null;

	/**
	 * Builds the part top-down in one column: the date toolbar, then the table with its button
	 * panel, then the owner warning label. It also hooks a shell listener and registers the work
	 * item listener with the site's adapters.
	 */
	public void createContent(ITeamFormLayout formLayout) {

		fToolkit = (WorkItemEditorToolkit) getSite().getToolkit();

		Composite parent = formLayout.getContainer();
		this.parent = parent;

		fTimeSheetViewer = new TimeSheetTableHelper();

		GridLayout gridLayout = new GridLayout();

		gridLayout.numColumns = 1;

		parent.setLayout(gridLayout);

		// Runs before the table helper is set up at the initializeTimesheetTableViewer call,
		// because it gives fWeekSelected the Sunday of the current week, which that call needs.
		this.createDateToolBar(parent);
		// Reacts to MouseDown events on the shell whose text is "Timesheet_Entry_Clicked" and
		// whose data maps a work item UUID string to a date. It jumps to the week containing that
		// date, but only for this part's own work item.
		fListener = new Listener() {
			public void handleEvent(Event event) {

				TimeSheetTableHelper timesheetHelperForEvent = TimeSheetEntryPartIDE.this.getTimesheetTableHelper();

				String currWorkitemUUID = TimeSheetEntryPartIDE.this.getWorkItemId();

				String text = event.text;

				if (!(text == null || text.compareTo("") == 0)) {
					if (text.compareTo("Timesheet_Entry_Clicked") == 0) {
						HashMap<String, Date> eventData = (HashMap<String, Date>) event.data;
						if (eventData == null)
							return;
						Object[] dateKeySet = eventData.keySet().toArray();
						// A map with several keys is not handled; a single key is read as the work
						// item UUID.
						if (dateKeySet != null && dateKeySet.length != 1 && dateKeySet[0] != null)
							return;

						String eventWorkitemUUID = (String) dateKeySet[0];

						// Another editor in the same shell may send this event, so UUIDs are
						// compared case-insensitively and other work items are skipped.
						if (!currWorkitemUUID.equalsIgnoreCase(eventWorkitemUUID))
							return;

						Date startDate = (Date) eventData.get(eventWorkitemUUID);

						// Same order as the navigation links: compute the week, show it, record
						// the week and anchor date, then tell the helper.
						TimeSheetEntryPartIDE.this.findWeek(startDate);

						TimeSheetEntryPartIDE.this.setDateTextBox(TimeSheetEntryPartIDE.this.fStartDateOfWeek,
								TimeSheetEntryPartIDE.this.fEndDateOfWeek);
						TimeSheetEntryPartIDE.this.fWeekSelected = TimeSheetEntryPartIDE.this.fStartDateOfWeek;
						TimeSheetEntryPartIDE.this.fSelectedDate = startDate;
						timesheetHelperForEvent.setWeekDate(TimeSheetEntryPartIDE.this.fWeekSelected);
					}
				}

			}
		};

		// Registered on the shell rather than the table, so events sent from any control in the
		// window reach it.
		parent.getShell().addListener(SWT.MouseDown, fListener);

		// Tied to the parent's disposal, so the shell stops calling this part's listener once the
		// part's controls are gone.
		parent.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				TimeSheetEntryPartIDE.this.getParent().getShell()
						.removeListener(SWT.MouseDown, TimeSheetEntryPartIDE.this.fListener);
			}
		});

		Composite composite = fToolkit.createComposite(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		fToolkit.paintBordersFor(composite);

		/*
		 * Create table where the items are populated.
		 */
		fTable = new Table(composite, (SWT.FULL_SELECTION | SWT.BORDER));
		fTable.setLinesVisible(true);
		fTable.setHeaderVisible(true);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);

		data.horizontalSpan = 1;
		data.heightHint = 100;
		fTable.setLayoutData(data);

		// Edit and Delete become enabled only when the selected row's userId equals the current
		// user. fUnsavedItem records whether the row's "isSaved" value is the string "false".
		fTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				int selection = fTable.getSelectionIndex();
				TableItem row = fTable.getItem(selection);

				String currUser = fOperationUtil.getCurrentUser(fTimesheetEntries.getWorkingCopy(), true);

				// Both flags are reset first, so nothing from the previous selection remains when
				// this row's data decides them.
				fDeleteButton.setEnabled(false);
				fUnsavedItem = false;

				HashMap<String, Object> rowData = (HashMap<String, Object>) row.getData();

				// Remember whether the selected row has not been saved yet
				if (((String) rowData.get("isSaved")).compareTo("false") == 0) {
					fUnsavedItem = true;
				}

				if (((String) rowData.get("userId")).compareTo(currUser) == 0) {
					fEditButton.setEnabled(true);
					fDeleteButton.setEnabled(true);

				} else {
					fEditButton.setEnabled(false);
					fDeleteButton.setEnabled(false);
				}
			}
		});

		// The helper receives the column provider, the initial week, this part (for callbacks) and
		// the table it fills.
		fTimeSheetViewer.initializeTimesheetTableViewer(new TimesheetIDEColumnProvider(), fWeekSelected, this, fTable);

		/*
		 * Create buttons for : Delete,Edit and AddTimeEntry
		 */
		this.createToolPanel(composite);

		/*
		 * Create headers for the columns in the Timesheet
		 */
		createTimesheetTableHeader();

		// Repeats the toolbar's initial week computation and display; fWeekSelected was already
		// set inside createDateToolBar.
		findWeek(fMaxDate);

		setDateTextBox(fStartDateOfWeek, fEndDateOfWeek);

		TPTHelpContextIds.hookHelpListener(parent,
				"com.ibm.team.workitem.ide.ui.tab_plan_timetracking");

		// One listener object implements both interfaces and is registered with whichever adapters
		// the site provides; a missing adapter is skipped.
		UIWorkItemWorkingCopyListener uiCopyListener = (UIWorkItemWorkingCopyListener) getSite()
				.getAdapter(UIWorkItemWorkingCopyListener.class);
		UIWorkItemListener uiWorkItemListener = (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
		if (uiCopyListener != null) {
			uiCopyListener.addListener(fWorkItemListener);
		}
		if (uiWorkItemListener != null) {
			uiWorkItemListener.addListener(fWorkItemListener);
		}

		// Created last so it sits under the table; it stays hidden until setInput or an owner
		// change shows it.
		createNotOwnerWarningLabel(parent);
	}

	protected TimeSheetTableHelper getTimesheetTableHelper() {
		return fTimeSheetViewer;
	}

	/**
	 * Returns the UUID string of the work item that setInput resolved; shell events are matched
	 * against it.
	 */
	protected String getWorkItemId() {
		String currWorkitemUUID = workitemUUID.getUuidValue();
		return currWorkitemUUID;
	}
	
	private void createNotOwnerWarningLabel(Composite parent) {
		fNotOwnerWarningLabel = new Label(parent, SWT.NONE);
		fNotOwnerWarningLabel.setText(TimesheetMessages.NOT_WI_OWNER_WARNING);
		fNotOwnerWarningLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fNotOwnerWarningLabel.setVisible(false);
	}

	/**
	 * Creates a toolbar with a button to go to the previous week,next week and the calendar.On 
	 * clicking a button start date
	 * and end date of the week are fetched and a date textbox shows the value.
	 * All the date time stamps are saved in a variable of type Date
	 * 
	 * @param parent
	 */
	private void createDateToolBar(Composite parent) {
		
		Composite composite = fToolkit.createComposite(parent);
		// Ten columns lay the hyperlinks, date box and calendar toolbar out in one row, with a
		// 200-pixel horizontal margin on each side.
		GridLayout layout = new GridLayout(10, false);
		layout.marginHeight = 0;
		layout.marginWidth = 200;
		composite.setLayout(layout);
		fToolkit.paintBordersFor(composite);

		HyperlinkGroup fHyperlinkGroup = new HyperlinkGroup(Display.getCurrent());
		fHyperlinkGroup.setBackground(fToolkit.getColors().getBackground());

		fPreviousLink = new Hyperlink(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		fPreviousLink.setLayoutData(gridData);
		fPreviousLink.setText(TimesheetMessages.PREVIOUS);
		fPreviousLink.setToolTipText(TimesheetMessages.PREVIOUS);
		fHyperlinkGroup.add(fPreviousLink);
		fPreviousLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Date date = fSelectedDate;

				// 7 * 24 * 3600 * 1000 is 604,800,000 ms and fits in an int. From a Wednesday
				// anchor this lands on the previous Wednesday, whose week runs from the Sunday
				// three days earlier to the Saturday three days later.
				Date previousWeek = new Date(date.getTime() - 7 * 24 * 3600 * 1000); // -7
				// days

				findWeek(previousWeek);

				setDateTextBox(fStartDateOfWeek, fEndDateOfWeek);

				// fWeekSelected takes the computed Sunday, while fSelectedDate keeps the raw
				// shifted date for the next step.
				fWeekSelected = fStartDateOfWeek;
				fSelectedDate = previousWeek;
				fTimeSheetViewer.setWeekDate(fWeekSelected);

			}
		});

		// Create a date readonly textbox of width 52
		fDateTextBox = new Text(composite, SWT.READ_ONLY | SWT.SINGLE);

		GridData griddata3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);

		int columns = 52 ;//Change this value to resize your date text box

		griddata3.widthHint = columns;
		
		fDateTextBox.setData(griddata3);

		// The GC only reads the text's font metrics and is disposed right after, since GC objects
		// hold native resources.
		GC gc = new GC(fDateTextBox);

		FontMetrics fm = gc.getFontMetrics();

		// The width is in pixels: 52 average characters, so with 7-pixel characters the box asks
		// for 364 pixels, one text line high.
		int width = columns * fm.getAverageCharWidth();

		int height = fm.getHeight();

		gc.dispose();

		fDateTextBox.setSize(fDateTextBox.computeSize(width, height));

		// Create toolbar and toolbar item in the area
		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		fCalendarButton = new ToolItem(toolBar, SWT.PUSH);
		fCalendarButton.setToolTipText(TimesheetMessages.PICK_DATE);
		ResourceManager resourceManager;
		// The manager is bound to the toolbar, so the calendar image it allocates is released when
		// the toolbar is disposed.
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), toolBar);

		Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);

		fCalendarButton.setImage(image);

		fCalendarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				/* Popup a calendar window for the user to choose a specific date. */
				fCalendarButton.setEnabled(false);
				Rectangle rect = fCalendarButton.getBounds();
				// Places the picker just below the button, converted from toolbar coordinates to
				// display coordinates.
				Point pt = toolBar.toDisplay(new Point(rect.x, rect.y + rect.height));
				fPicker = new DatePicker(composite.getShell(), DATE_FORMAT);
				
				fPicker.setLocation(pt.x, pt.y);
				fPicker.setDate(fSelectedDate);

				fPicker.open();

				Date date = fPicker.getDateObject();		
				
				fCalendarButton.setEnabled(true);	
				
				if (date != null) {
					/*
					 * If user chooses cancel in the date picker dialog, no date will be returned and in this case, don't do anything.
					 */
					
					date = TimeSheetTableHelper.formatDate(date);
					
					findWeek(date);
					
					setDateTextBox(fStartDateOfWeek, fEndDateOfWeek);
					
					fWeekSelected = fStartDateOfWeek;
					
					fSelectedDate = date;
					
					fTimeSheetViewer.setWeekDate(fWeekSelected);
					

				}
			}
		});

		fNextLink = new Hyperlink(composite, SWT.NONE);
		GridData gridData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		fNextLink.setLayoutData(gridData2);
		fNextLink.setText(TimesheetMessages.NEXT);
		fNextLink.setToolTipText(TimesheetMessages.NEXT);
		fHyperlinkGroup.add(fNextLink);
		fNextLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Date date = fSelectedDate;

				// Same seven-day step as the previous link, in the other direction; the same
				// int-range reasoning applies.
				Date nextWeek = new Date(date.getTime() + 7 * 24 * 3600 * 1000); // +7
				// days

				findWeek(nextWeek);

				setDateTextBox(fStartDateOfWeek, fEndDateOfWeek);

				fWeekSelected = fStartDateOfWeek;

				fSelectedDate = nextWeek;
				fTimeSheetViewer.setWeekDate(fWeekSelected);
			}
		});

		// Sets the initial week before createContent hands fWeekSelected to the table helper.
		findWeek(fMaxDate);

		setDateTextBox(fStartDateOfWeek, fEndDateOfWeek);

		fWeekSelected = fStartDateOfWeek;

	}

	/**
	 * Stacks Add, Edit and Delete in one column to the right of the table. Edit and Delete start
	 * disabled and are enabled only by selecting one of the current user's rows.
	 */
	private void createToolPanel(final Composite parent) {

		final Composite composite = fToolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		fToolkit.paintBordersFor(composite);

		fAddButton = new Button(composite, SWT.PUSH);
		fAddButton.setText(TimesheetMessages.ADD_TIME_ENTRY);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		fAddButton.setLayoutData(gridData);
		fAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				displayAddTimeEntryDialog(parent);

			}
		});

		fEditButton = new Button(composite, SWT.PUSH);
		fEditButton.setText(TimesheetMessages.EDIT_TIME_ENTRY);
		gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		fEditButton.setLayoutData(gridData);
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				displayEditTimeEntryDialog(parent);
			}
		});
		fEditButton.setEnabled(false);

		fDeleteButton = new Button(composite, SWT.PUSH);
		fDeleteButton.setText(TimesheetMessages.DELETE_TIME_ENTRY);
		GridData gridData1 = new GridData(SWT.FILL, SWT.TOP, false, false);
		fDeleteButton.setLayoutData(gridData1);
		fDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteRow(parent);
			}
		});
		fDeleteButton.setEnabled(false);

		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

	}

	private void createTimesheetTableHeader() {

		// Column 1 is the time code (120 px, left), 9 and 10 are the totals (80 px, right), and
		// every other index, including 0 and the day columns 2 to 8, gets 60 px right-aligned.
		int columnCount = TimesheetIDEColumnProvider.getColumnCount();
		for (int element = 0; element < columnCount; element++) {
			TableColumn header = new TableColumn(fTable, SWT.LEFT);
			header.setText(TimesheetIDEColumnProvider.getLabel(element));
			switch (element) {
			case 1:
				header.setWidth(120);
				header.setAlignment(SWT.LEFT);
				break; //Time code column
			case 9:
				header.setWidth(80);
				header.setAlignment(SWT.RIGHT);
				break; // Week total column
			case 10:
				header.setWidth(80);
				header.setAlignment(SWT.RIGHT);
				break; // Time Spent column
			default:
				header.setWidth(60);
				header.setAlignment(SWT.RIGHT);
				break;
			}
		}

	}

	/**
	 * Given a particular date, finds the start date and end date corresponding
	 * to one week containing the date
	 * 
	 * @param date
	 *            - The input date.
	 */
	private void findWeek(Date date) {

		// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so for a Wednesday (4) the
		// start is 3 days back and the end is 3 days ahead. Both keep the input's time of day. The
		// largest product, 6 * 86,400,000, still fits in an int.
		Calendar cal = Calendar.getInstance();

		cal.setTime(date);

		// Start week from sunday
		int day = cal.get(Calendar.DAY_OF_WEEK);

		int beginOffset = day - 1;
		int endOffset = 7 - day;
		fStartDateOfWeek = new Date(date.getTime() - (beginOffset * 86400000));
		fEndDateOfWeek = new Date(date.getTime() + (endOffset * 86400000));
	}

	private void setDateTextBox(Date startDate, Date endDate) {

		String label = DateUtil.formatDateRangeMedium(startDate, endDate);
		// Week changes can come from shell events, so writing to a disposed text box is skipped.
		if (!fDateTextBox.isDisposed())
			fDateTextBox.setText(label);
	}

	/**
	 * Resolves the working copy and work item, updates the owner warning, and starts the
	 * background load. Unresolved input clears fWorkingCopy but still schedules the job.
	 */
	public void setInput(Object input) {
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = ((WorkItemEditorInput) input);

			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			fWorkItem = workItemEditorInput.getWorkItem();
			workitemUUID = (UUID) fWorkingCopy.getWorkItem().getItemId();
		} else {
			fWorkingCopy = null;
		}
		// The warning is shown when checkValidation reports that the current user does not own the
		// work item.
		fNotOwnerWarningLabel.setVisible(!checkValidation());
		fTimesheetEntries = new TimeSheetEntries();

		/*
		 * Get timesheet table data from server in background job
		 * TimesheetEntries.initialize()
		 */

		FoundationJob job = new FoundationJob(TimesheetMessages.FETCHING_TIMETRACK_INFO) {
			// Runs off the UI thread. A repository error from initialize is only logged, and the
			// flow then continues to onTimesheetEntriesInitialized, so time codes are still
			// loaded.
			protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {

				// Make server call to check if time tracking is enabled for PA
				// and get the related entries (if time tracking is enabled)
				IProjectAreaHandle projectAreaHandle = fWorkingCopy.getWorkItem().getProjectArea();
				ITeamRepository repository = fWorkingCopy.getTeamRepository();
				ITptClient client = (ITptClient)repository.getClientLibrary(ITptClient.class);
				fIsTimetrackingEnabled = client.getTimetrackingInfo(projectAreaHandle.getItemId().getUuidValue(),monitor);
					
				try {
					fTimesheetEntries.initialize(fWorkingCopy,fIsTimetrackingEnabled);
				} catch (TeamRepositoryException ste) {
					Activator.log(ste);
				}

				// Second part of setInput
				onTimesheetEntriesInitialized();

				return null;
			}
		};
		
		job.schedule();

	}

	/**
	 * Second part of setInput method. This is function is called once
	 * timesheet entries are fetched from server. These entries are used to
	 * initialize TimeCode Literals from Server(references are tied to the
	 * TimeCode objects)
	 */
	private void onTimesheetEntriesInitialized() {
		// Runs on the background job's thread; fetchLiterals receives this part together with the
		// working copy.
		checkAndUpdateTimeSpent();
		fTimeCodeUtil = new TimeCodeUtil();
		fTimeCodeUtil.fetchLiterals(this, fWorkingCopy);
	}

	/**
	 * Stores the codes that the add and edit availability checks rely on and gives both codes and
	 * entries to the helper. The work item type and refresh are then applied in a UI job, because
	 * this can be called off the UI thread.
	 */
	public void onTimeCodesLoaded(ITimeCode[] projectTimeCodes) {
		fProjectTimeCodes = projectTimeCodes;
		fTimeSheetViewer.setProjectTimecodes(fProjectTimeCodes);
		fTimeSheetViewer.setInput(fTimesheetEntries);

		FoundationUIJob job = new FoundationUIJob("") {
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
				String workItemType = fWorkingCopy.getWorkItem().getWorkItemType();
				fTimeSheetViewer.setWorkItemType(workItemType);
				fTimeSheetViewer.refresh();
				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	/*
	 * TimeSpent field is auto updated based on timesheet entries. HOWEVER, if
	 * timesheet entries are not present and if time spent is present for a work
	 * item, it needs to be updated to 0.0
	 */
	private void checkAndUpdateTimeSpent() {
		// Runs only when the server reported time tracking as enabled for the project area.
		if (fIsTimetrackingEnabled)
			fTimesheetEntries.updateWorkItemTimeSpent();
	}

	/**
	 * Copies the entries into the working copy. With doNotify set, it also sends a shell-wide
	 * MouseUp event whose text is "Timesheet_Entry_Modified" and whose data is this work item's
	 * UUID string.
	 */
	public void handleSave(boolean doNotify) {
		TimeSheetEntries entries = fTimesheetEntries;
		entries.saveToWorkingCopy();
		if (doNotify) {
			Event e = new Event();
			e.text = "Timesheet_Entry_Modified";
			e.data = getWorkItemId();
			parent.getShell().notifyListeners(SWT.MouseUp, e);
		}
	}

	/**
	 * Getter for the parent composite
	 */
	protected Composite getParent() {
		return parent;
	}

	/**
	 * Offers only the time codes the current user has not yet used in this table. null (codes not
	 * loaded, or all used) ends with an error. The dialog starts with seven zero hours; on OK the
	 * helper adds a row with the returned hours and code, and Cancel changes nothing.
	 */
	private void displayAddTimeEntryDialog(Composite parent) {

		String currUser = fOperationUtil.getCurrentUser(fTimesheetEntries.getWorkingCopy(), true);

		ITimeCode[] availableTimeCodes = getAvailableTimeCodesFor(currUser, null);
		if (availableTimeCodes == null) {
			displayErrorDialog(TimesheetMessages.NO_TIMECODE_PRESENT);
			return;
		}
		AddTimeCodeDialog addTimeCodeDialog = new AddTimeCodeDialog(parent.getShell(), false, true, availableTimeCodes,
				null);

		double weekData[] = {0.0,0.0,0.0,0.0,0.0,0.0,0.0};

		addTimeCodeDialog.setWeekData(weekData);

		if (addTimeCodeDialog
				.open() != AddTimeCodeDialog.OK)
			return;

		double weekRow[] = addTimeCodeDialog.getWeekData();

		ITimeCode timeCode = addTimeCodeDialog.getSelectedTimeCode();

		fTimeSheetViewer.addTimesheetRow(weekRow, timeCode);


	}

	private void displayEditTimeEntryDialog(Composite parent) {
		// Check if the entry is user's itself
		// and popup a dialog populated with time codes and hours of a row
		int[] rowNumbers = fTable.getSelectionIndices();
		int rowNumber = -1;
		if (rowNumbers.length == 1) {
			rowNumber = rowNumbers[0];
		} else if (rowNumber < 0 || rowNumbers.length > 1) {
			displayErrorDialog(TimesheetMessages.SELECT_ROW_EDIT);
			return;
		}

		TableItem row = fTable.getItem(rowNumber);

		// Rows owned by another user are refused, and the selection and buttons are cleared.
		if (!preCheckUserAuthorization(row)) {
			displayErrorDialog(TimesheetMessages.INVALID_USER);
			deSelectButton(rowNumber);
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> rowData = (Map<String, Object>) row.getData();
		ITimeCode currentTimeCode = (ITimeCode) rowData.get("timeCode");

		double weekRow[] = new double[7];
		String oldData[] = new String[7];

		// Table columns 2 to 8 hold Sunday to Saturday, copied into indices 0 to 6; text that
		// cannot be parsed counts as 0.0 hours.
		for (int i = 2, element = 0; i <= 8; i++, element++) {

			weekRow[element] = NumberUtil.parseHours(row.getText(i), 0.0);

		}
		
		// A saved row may only keep its own code. An unsaved row may switch to any code the user
		// has not used yet, plus its current one.
		ITimeCode[] availableTimeCodes = new ITimeCode[] { currentTimeCode };
		if (fUnsavedItem) {
			// An unsaved row may switch to any time code the user has not
			// used yet
			String currUser = fOperationUtil.getCurrentUser(fTimesheetEntries.getWorkingCopy(), true);
			availableTimeCodes = getAvailableTimeCodesFor(currUser,
					currentTimeCode);
			if (availableTimeCodes == null) {
				displayErrorDialog(TimesheetMessages.NO_TIMECODE_PRESENT);
				return;
			}
		}

		AddTimeCodeDialog editTimeCodeDialog = new AddTimeCodeDialog(parent.getShell(), true, checkValidation(),
				availableTimeCodes, currentTimeCode);

		editTimeCodeDialog.setWeekData(weekRow);
		if (editTimeCodeDialog.open() != AddTimeCodeDialog.OK) {
			deSelectButton(rowNumber);
			return;
		}

		weekRow = editTimeCodeDialog.getWeekData();

		ITimeCode timeCode = editTimeCodeDialog.getSelectedTimeCode();

		// Taken after the dialog closes, but the dialog does not touch the table, so these are
		// still the pre-edit values the helper compares against.
		for (int i = 2, element = 0; i <= 8; i++, element++) {
			oldData[element] = row.getText(i);
		}

		fTimeSheetViewer.editTimesheetRow(oldData, weekRow, row, currentTimeCode, timeCode);
		deSelectButton(rowNumber);
	}

	/**
	 * Resets the row to its unselected state: both row buttons off and the row deselected.
	 */
	private void deSelectButton(int rowNum) {
		fEditButton.setEnabled(false);
		fDeleteButton.setEnabled(false);
		fTable.deselect(rowNum);
	}

	private void deleteRow(Composite parent) {
		// Delete the single selected row, otherwise show an error
		int[] rowNumbers = fTable.getSelectionIndices();
		int rowNumber = -1;
		// Only the first selected index is taken, and the delete goes ahead only when exactly one
		// row is selected; no selection leaves -1 and several rows both show the error.
		if (rowNumbers.length > 0) {
			rowNumber = rowNumbers[0];
		}
		if (!(rowNumber < 0 || rowNumbers.length > 1)) {
			fTimeSheetViewer.deleteRow(rowNumber);
			deSelectButton(rowNumber);
		} else {
			displayErrorDialog(TimesheetMessages.SELECT_ROW_DELETE);
		}
	}

	/**
	 * Returns the project codes the user has not used, keeping include even if used. Example:
	 * project codes A, B, C and a user row with A give B, C; with include A they give A, B, C.
	 * When the user's row count equals the project code count, only include is returned, or null
	 * without it. Unloaded project codes give null.
	 */
	private ITimeCode[] getAvailableTimeCodesFor(String user, ITimeCode include) {
		List<ITimeCode> selectedTimeCodes = getSelectedTimeCodesFor(user);
		if (fProjectTimeCodes == null)
			return null;

		if (selectedTimeCodes == null)
			return fProjectTimeCodes;
		if (fProjectTimeCodes.length == selectedTimeCodes.size())
			return include != null ? new ITimeCode[] { include } : null;

		List<ITimeCode> availableTimeCodes = new ArrayList<ITimeCode>();
		for (ITimeCode timeCode : fProjectTimeCodes) {
			if (!selectedTimeCodes.contains(timeCode) || timeCode.equals(include))
				availableTimeCodes.add(timeCode);
		}

		return availableTimeCodes.toArray(new ITimeCode[availableTimeCodes.size()]);
	}

	/**
	 * A null user gives null. Otherwise the list holds the time code of every row whose userId
	 * matches, duplicates kept, and is empty when none match.
	 */
	private List<ITimeCode> getSelectedTimeCodesFor(String user) {
		List<ITimeCode> selectedTimeCodes = null;

		int rowCount = fTable.getItemCount();
		TableItem[] rows = fTable.getItems();
		HashMap<String, Object> rowData = null;
		if (user != null) {
			selectedTimeCodes = new ArrayList<ITimeCode>();
			for (int i = 0; i < rowCount; i++) {
				rowData = (HashMap<String, Object>) rows[i].getData();
				if (user.compareTo((String) rowData.get("userId")) == 0)
					selectedTimeCodes.add((ITimeCode) rowData.get("timeCode"));
			}
			return selectedTimeCodes;
		}

		return selectedTimeCodes;
	}

	private Date getMaxDate() {

		ITimeSheetEntry timesheetEntry[] = fTimesheetEntries.getTimeSheetEntries();
		// The epoch marks "none found", so with no entries, only null start dates, or all starts
		// exactly at the epoch, the method returns null.
		Date maxDate = new Date(0);

		Timestamp sDate;

		for (int i = 0; i < timesheetEntry.length; i++) {

			if (timesheetEntry[i] != null && timesheetEntry[i].getStartDate() != null) {
				sDate = timesheetEntry[i].getStartDate();
				Date startDate = new Date(sDate.getTime());

				if (startDate.compareTo(maxDate) >= 0) {
					maxDate = startDate;
				}
			}
		}
		if (maxDate.compareTo(new Date(0)) == 0)
			return null;
		else
			return maxDate;

	}

	/**
	 * Keeps the calendar day and moves the time to 12:00:00.000 local time, so 23:59 and 00:01 on
	 * the same day both become noon of that day.
	 */
	private Date formatDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date d = cal.getTime();
		return d;
	}

	@Override
	public void dispose() {
		// Unregisters from the working copy adapter before the table and the superclass are
		// disposed.
		UIWorkItemWorkingCopyListener uiCopyListener = (UIWorkItemWorkingCopyListener) getSite()
				.getAdapter(UIWorkItemWorkingCopyListener.class);
		if (uiCopyListener != null) {
			uiCopyListener.removeListener(fWorkItemListener);
		}
		fTable.dispose();
		super.dispose();
	}

	// Add time entry for given row Dialog
	public class AddTimeCodeDialog extends Dialog {
		/**
		 * Choices for the time code; it must hold at least one entry, since createDialogArea reads
		 * the first element.
		 */
		private final ITimeCode[] fUserTimeCodes;

		private CCombo fCombo;

		Label labelArray[] = new Label[7];
		DecoratedText textArray[] = new DecoratedText[7];

		private double ftimeSpent[];
		private boolean fedit;
		private FocusListener fTextFocusListener;

		private ITimeCode fSelectedTimeCode;

		protected AddTimeCodeDialog(Shell parentShell, boolean edit, boolean isCurrentUserTheOwner,
				ITimeCode[] timeCodes, ITimeCode selectTimeCode) {
			super(parentShell);

			fedit = edit;
			fUserTimeCodes = timeCodes;
			fSelectedTimeCode = selectTimeCode;

			// Selecting all text on focus lets typing replace the shown hours, and the selection
			// is cleared when focus leaves.
			this.fTextFocusListener = new FocusListener() {
				public void focusLost(FocusEvent e) {
					Text textInput = (Text) e.widget;
					if (!textInput.isDisposed())
						textInput.clearSelection();
				}

				public void focusGained(FocusEvent e) {
					Text textInput = (Text) e.widget;
					if (!textInput.isDisposed())
						textInput.selectAll();
				}
			};

		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(fedit ? TimesheetMessages.EDIT_TIME_ENTRY_DIALOG : TimesheetMessages.ADD_TIME_ENTRY_DIALOG);
		}

		public ITimeCode getSelectedTimeCode() {
			return fSelectedTimeCode;
		}

		/**
		 * Must be called before open, because createText reads ftimeSpent. The first seven values
		 * are copied into a new array, so edits never change the caller's array.
		 */
		public void setWeekData(double weekData[]) {
			ftimeSpent = new double[7];

			for (int i = 0; i < 7; i++)
				ftimeSpent[i] = weekData[i];

		}

		/**
		 * Returns the dialog's own array, which the modify listeners updated on every keystroke.
		 */
		public double[] getWeekData() {
			return ftimeSpent;
		}

		/**
		 * Lays out three columns: a label, an input and a unit. The first row is the time code;
		 * each of the next seven rows pairs a weekday name with an hours field and the unit label.
		 */
		protected Control createDialogArea(Composite parent) {

			Composite container = (Composite) super.createDialogArea(parent);

			Composite composite = new Composite(container, SWT.NONE);

			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);

			composite.setLayoutData(data);

			GridLayout layout = new GridLayout(3, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 9;
			composite.setLayout(layout);

			Label timeCodeLabel = new Label(composite, SWT.None);
			timeCodeLabel.setText(TimesheetMessages.TIME_CODE + " :");
			timeCodeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			// The add dialog passes no code, so the first available one becomes the default.
			if (fSelectedTimeCode == null)
				fSelectedTimeCode = fUserTimeCodes[0];

			// A combo appears only when there is a choice; with one code a plain label is shown
			// and fSelectedTimeCode stays as already set.
			if (fUserTimeCodes.length > 1) {
				fCombo = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
				fCombo.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				data.horizontalIndent = 10;
				fCombo.setLayoutData(data);
				int selectionIndex = 0;
				for (int i = 0; i < fUserTimeCodes.length; i++) {
					fCombo.add(fUserTimeCodes[i].getTimeCodeLabel());
					if (fSelectedTimeCode.equals(fUserTimeCodes[i]))
						selectionIndex = i;
				}

				fCombo.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						fSelectedTimeCode = fUserTimeCodes[fCombo.getSelectionIndex()];
					}

					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				fCombo.select(selectionIndex);

			} else {
				Label timeCode = new Label(composite, SWT.None);
				timeCode.setText(fUserTimeCodes[0].getTimeCodeLabel());
				data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				data.horizontalIndent = 10;
				timeCode.setLayoutData(data);
			}

			// Empty label filling the third column, so the weekday rows start on a fresh grid row.
			Label hours = new Label(composite, SWT.None);

			hours.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			// DateFormatSymbols.getWeekdays returns eight entries with index 0 empty and Sunday at
			// 1, so names 1 to 7 pair with hour indices 0 to 6.
			String weekDay[] = getWeekDayNames();

			/*
			 * Creating labels: Sunday,Monday...Saturday and text boxes
			 * corresponding to each one of them along with its corresponding
			 * Label (hours)
			 */

			createLabel(weekDay[1], composite);

			final int index0 = 0;
			// Only the Sunday field is kept, so it can take the initial focus.
			final Text text = createText(composite, index0);
			createHours(TimesheetMessages.HOUR_UNIT, composite);

			createLabel(weekDay[2], composite);
			final int index1 = 1;
			createText(composite, index1);
			createHours(TimesheetMessages.HOUR_UNIT, composite);

			createLabel(weekDay[3], composite);
			final int index2 = 2;
			createText(composite, index2);
			createHours(TimesheetMessages.HOUR_UNIT, composite);

			createLabel(weekDay[4], composite);
			final int index3 = 3;
			createText(composite, index3);
			createHours(TimesheetMessages.HOUR_UNIT, composite);

			createLabel(weekDay[5], composite);
			final int index4 = 4;
			createText(composite, index4);
			createHours(TimesheetMessages.HOUR_UNIT, composite);

			createLabel(weekDay[6], composite);
			final int index5 = 5;
			createText(composite, index5);
			createHours(TimesheetMessages.HOUR_UNIT, composite);

			createLabel(weekDay[7], composite);
			final int index6 = 6;
			createText(composite, index6);
			createHours(TimesheetMessages.HOUR_UNIT, composite);

			text.setFocus();

			return container;

		}

		/**
		 * Builds one hour field 50 pixels wide and shows ftimeSpent[index], with -1 displayed as
		 * zero hours. Every edit is checked at once: a valid value is stored and drawn normally,
		 * while an invalid one stores 0.0 and turns the text red, so it counts as zero if OK is
		 * pressed.
		 */
		private Text createText(final Composite composite, final int index) {

			final Text textBox = new Text(composite, SWT.SINGLE | SWT.BORDER);
			GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);

			data.horizontalIndent = 10;

			int HOURS_INPUT_LENGTH = 50;

			data.widthHint = HOURS_INPUT_LENGTH;

			textBox.setLayoutData(data);

			int columns = 3;

			GC gc = new GC(textBox);

			FontMetrics fm = gc.getFontMetrics();

			int width = columns * fm.getAverageCharWidth();

			int height = fm.getHeight();

			gc.dispose();

			textBox.setSize(textBox.computeSize(width, height));

			if (ftimeSpent[index] == -1) {

				String hrsInString = NumberUtil.formatHours(0.0);

				textBox.setText(hrsInString);
			} else {
				String hrsInString = NumberUtil.formatHours(ftimeSpent[index]);
				textBox.setText(hrsInString);
			}

			textBox.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {

					String value = textBox.getText();
					double hoursSpent = validateTimeSpent(value);
					if (hoursSpent != -1) {
						ftimeSpent[index] = hoursSpent;
						changeColor(textBox, true, composite);
					} else {
						ftimeSpent[index] = 0.0;
						changeColor(textBox, false, composite);
					}

				}
			});
			textBox.addFocusListener(fTextFocusListener);

			return textBox;
		}

		private Label createLabel(String name, Composite composite) {

			Label label = new Label(composite, SWT.None);
			label.setText(name);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			return label;

		}

		private Label createHours(String name, Composite composite) {

			Label hours = new Label(composite, SWT.None);

			hours.setText(TimesheetMessages.HOUR_UNIT);

			hours.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			return hours;
		}

		/**
		 * Text that cannot be parsed yields -1, and so does any value above 24 or below 0. For
		 * example, "25" gives -1 and "7.5" gives 7.5.
		 */
		private double validateTimeSpent(String value) {
			double hoursSpent = NumberUtil.parseHours(value, -1);
			if (hoursSpent == -1) {
				return hoursSpent;
			}
			if (hoursSpent > 24 || hoursSpent < 0.0) {
				hoursSpent = -1;
			}
			return hoursSpent;
		}

		private void changeColor(final Text text, boolean valid, final Composite composite) {
			Color col;
			if (valid) {
				// The normal color comes from the shared static toolkit; red marks an invalid
				// entry.
				col = fToolkit.getColors().getForeground();
				text.setForeground(col);
			} else {
				col = composite.getDisplay().getSystemColor(SWT.COLOR_RED);
				text.setForeground(col);
			}
		}
	}

	/*
	 * Displays error message in Dialog
	 * 
	 * @param message
	 */
	private void displayErrorDialog(String message) {
		// Error box parented on the part's shell, with an OK button and an error icon.
		MessageBox messageBox = new MessageBox(parent.getShell(),
		SWT.ICON_ERROR | SWT.OK);
		messageBox.setText(TimesheetMessages.ALERT);
		messageBox.setMessage(message);
		messageBox.open();
	}

	/**
	 * Read-only changes leave this part's controls as they are.
	 */
	protected void doUpdateReadOnly(boolean readonly) {
	}

	/**
	 * Checks if the 'user' field of the row belongs to the current user.
	 * 
	 * @param row
	 */
	private boolean preCheckUserAuthorization(TableItem row) {

		@SuppressWarnings("unchecked")
		HashMap<String, Object> rowData = (HashMap<String, Object>) row.getData();

		// A row without a userId, or with a different one, is refused.
		String rowUser = (String) rowData.get("userId");

		if (rowUser != null && (rowUser.compareTo(fOperationUtil.getCurrentUser(fWorkingCopy, true)) == 0))
			return true;

		return false;
	}

	/**
	 * Checks if the current user is the Owner of the workItem
	 * 
	 * @return true if the current user is the owner of the workItem. false
	 *         otherwise
	 */
	private boolean checkValidation() {
		return fOperationUtil.validateWorkItemOwnerWithUser(fWorkItem, fWorkingCopy);
	}

	/**
	 * Uses the default locale, so weekday names follow the user's language.
	 */
	private static String[] getWeekDayNames() {
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		return symbols.getWeekdays();
	}

	/**
	 * Reloads the timesheet entries in a background job, disables the edit and
	 * delete buttons and shows the selected week again.
	 */
	private void reloadTimeTrackingData() {
		// Does nothing before both the entries and the helper exist. Job.schedule returns at once,
		// so the buttons are disabled and the week is re-shown without waiting for the reload to
		// finish.
		if (fTimesheetEntries != null && fTimeSheetViewer != null)
		{
			FoundationJob job = new FoundationJob("") {
				protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {
					fTimesheetEntries.reloadEntries();
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			fDeleteButton.setEnabled(false);
			fEditButton.setEnabled(false);
			
			if (fTimeSheetViewer != null)
				fTimeSheetViewer.setWeekDate(fWeekSelected);
		}
	}

	protected boolean isDirty() {
		// With no resolved input there is nothing unsaved, so the part reports clean.
		return fWorkingCopy != null ? fWorkingCopy.isDirty() : false; 
	}	
}
