/*
 * Shows a work item's time sheet entries as one hyperlink per week with the hours summed, plus a
 * work item total, inside a rounded, gradient-backed panel. setInput stores the working copy, item
 * and UUID, then calls displayWeekEntries, which adds a heading and schedules a job; the job
 * resolves WORK_TIME references in the background and then builds the week links on the UI thread
 * in updateQuickSection. The panel is rebuilt by clearAndDisplayEntries after any of three events:
 * a save of this item, a references change that touches time sheet entry links, or a shell MouseUp
 * event naming this item. Clicking a week link fires a MouseDown event on the shell that carries
 * the item's UUID and the week's start date. displayWeekEntries uses fToolkit, fParent and
 * fResourceManager, which only createContent sets, so createContent must run before setInput.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.tpt.ide.ui.Activator;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.DateUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.NumberUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.TimesheetMessages;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.model.ITimeSheetEntry;
import com.ibm.team.workitem.common.model.ITimeSheetEntryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * Displays the time sheet entries of a work item grouped by week, together with
 * the hours spent against them
 */
public class TimeSheetEntriesSectionIDE extends PresentationPart{

	/**
	 * One instance receives both working copy events and attribute change events, and both paths
	 * end in clearAndDisplayEntries.
	 */
	private class WorkItemListener implements IWorkingCopyListener, IWorkItemListener {

		public void workingCopyEvent(WorkingCopyEvent event) {
			
			// A null working copy means setInput got unresolved input, so there is nothing to
			// refresh.
			if(fWorkingCopy == null){
				return;
			}
			
			// Only "saved" events matter; every other type falls through to the else branch and
			// returns.
			if (event.hasType("saved")) { //$NON-NLS-1$
				UUID uuid = event.getSource().getWorkItem().getItemId();
				 // Comparing the UUID string values limits the rebuild to saves of the work item
				 // shown in this section.
				 if(uuid != null && uuid.getUuidValue().compareTo(fWorkitemUUID.getUuidValue()) == 0){
					 clearAndDisplayEntries();
				 }
			}
			else{
				return;
			}
				
		}

		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			
			// Changes to other work items are ignored.
			if(!(event.affects(fWorkItem))){
				return;
			}
			
			String[] allAttribs = event.getChangedAttributes();
			
			// An event with no changed attributes cannot touch the time sheet links.
			if(allAttribs == null || allAttribs.length == 0){
				return;
			}
			
			for (String attributeType : allAttribs) {
				
					// Only the "references" attribute is examined, and the first match ends the
					// method whether or not it rebuilds.
					if(attributeType.compareTo("references") == 0){
										
						ReferencesChangeDetails changes = (ReferencesChangeDetails) event.getAttributeChangeDetails("references");
										
						if(changes == null){
							return;
						}
										
						List<IReference> added = changes.getAdded();
						List<IReference> removed = changes.getRemoved();
										
						// Rebuilds only if the added or removed references include a time sheet
						// entry link. For example, a change that adds just a non-time link returns
						// without redisplay.
						if(!checkListForTimeTrackingEntries(added)){
							if(!checkListForTimeTrackingEntries(removed)){
								return;
							}
						}
										
						clearAndDisplayEntries();
						return;
					}
				}
			}

		/**
		 * Returns true at the first reference whose link type id equals the time sheet entry link
		 * type, and false for an empty list.
		 */
		private boolean checkListForTimeTrackingEntries(List<IReference> allRefs) {
			
			for (IReference iter : allRefs) {
				String typeId = iter.getLink().getLinkType().getLinkTypeId();
				if(typeId != null && typeId.compareTo("com.ibm.team.workitem.linktype.timeSheetEntry") == 0){ //$NON-NLS-1$
					return true;
				}
			}
			return false;
		}

		/**
		 * Dependency changes never affect the displayed entries.
		 */
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}
	};
	
	/**
	 * Set by setInput, and null when the input is unresolved; the listener checks for null before
	 * refreshing.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	/**
	 * Every week link, label and separator is created in this composite, and
	 * clearAndDisplayEntries disposes all of its children.
	 */
	private Composite fParent = null;
	private IWorkItem fWorkItem = null;
	private WorkItemEditorToolkit fToolkit;
	/**
	 * Used to match save events, to check the data of modified events, and as the key in the data
	 * of click events.
	 */
	private UUID fWorkitemUUID = null;
	/**
	 * Caches the bold heading font so that it is freed with this manager.
	 */
	private ResourceManager fResourceManager = null;
	/**
	 * Kept in a field so that the dispose listener can remove the same instance from the shell.
	 */
	private Listener fListener = null;
	
	private final WorkItemListener fWorkItemListener= new WorkItemListener();

	/**
	 * Create and initialize the necessary controls on this page.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		// Stored for displayWeekEntries, which runs later from setInput and from the listeners.
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		fToolkit = toolkit;
		final Composite parent = formLayout.getContainer();
		fParent = parent;
		// Layered on the global JFace registry, so fonts obtained here are reference counted
		// rather than created directly.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());

		GridData gd;
		GC gc;
		FontMetrics metrics;
		final Color start = toolkit.getColors().getColor("org.eclipse.ui.forms.H_GRADIENT_START"); //$NON-NLS-1$
		final Color end = toolkit.getColors().getColor("org.eclipse.ui.forms.H_GRADIENT_END"); //$NON-NLS-1$

		gd = new GridData(GridData.FILL_BOTH);
		gc= new GC(parent);	
		// Width for about 33 average characters
		int widthHint = 33;
		metrics= gc.getFontMetrics();
		// Hint is 33 times the average character width; with a 7-pixel average this is 231 pixels.
		widthHint = widthHint * metrics.getAverageCharWidth();
		gc.dispose();

		// Forcing the layout to show gradient background
		gd.widthHint = widthHint;
		parent.setLayoutData(gd);


		// One column, so the heading, each week link and the total label stack vertically.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginTop = 3;
		layout.marginBottom = 3;
		layout.marginWidth = 6;
		layout.verticalSpacing = 3;
		final WorkItemEditorToolkit tk = fToolkit;
		parent.setLayout(layout);

		// Draws a border with 6-pixel rounded corners, then paints five white pixels at each of
		// the four corners around the arc.
		parent.addPaintListener(new PaintListener() {
			
			public void paintControl(PaintEvent e) {
				// Uses the whole client area of the composite, so the border always traces its
				// full outline.
				Rectangle clArea = getParent().getClientArea();
				GC gc= e.gc;
				gc.setAntialias(SWT.ON);
				gc.setForeground(tk.getColors().getColor("org.eclipse.ui.forms.TB_BORDER")); //$NON-NLS-1$
				gc.drawRoundRectangle(0, 0, clArea.width - 1, clArea.height - 1, 6, 6);
				gc.setForeground(getParent().getDisplay().getSystemColor(SWT.COLOR_WHITE));
				gc.drawPoint(2, 2);
				gc.drawPoint(1, 2);
				gc.drawPoint(1, 3);
				gc.drawPoint(2, 1);
				gc.drawPoint(3, 1);
				gc.drawPoint(clArea.width - 3, 2);
				gc.drawPoint(clArea.width - 2, 2);
				gc.drawPoint(clArea.width - 2, 3);
				gc.drawPoint(clArea.width - 3, 1);
				gc.drawPoint(clArea.width - 4, 1);
				gc.drawPoint(2, clArea.height - 3);
				gc.drawPoint(1, clArea.height - 3);
				gc.drawPoint(1, clArea.height - 4);
				gc.drawPoint(2, clArea.height - 2);
				gc.drawPoint(3, clArea.height - 2);
				gc.drawPoint(clArea.width - 3, clArea.height - 3);
				gc.drawPoint(clArea.width - 2, clArea.height - 3);
				gc.drawPoint(clArea.width - 2, clArea.height - 4);
				gc.drawPoint(clArea.width - 3, clArea.height - 2);
				gc.drawPoint(clArea.width - 4, clArea.height - 2);
				gc.setAntialias(SWT.OFF);
			}
		});


		//		Forcing the background layout to show gradient background//
		Color gradientStart = start;
		Color gradientEnd = end;
		// With INHERIT_DEFAULT, children whose background is null show the parent's gradient
		// image, which is why labels and links call setBackground(null).
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setBackground(gradientStart);
		setBackgroundImage(parent, gradientStart, gradientEnd);

		// Resize the Background even the Viewer is resized
		parent.addListener(SWT.Resize, new Listener() {		
			// The gradient image is sized to the client area, so it must be regenerated at each
			// new size.
			public void handleEvent(Event event) {
				setBackgroundImage(getParent(), start, end);
			}
		});
		//////////////////////////////////////////////

		UIWorkItemWorkingCopyListener uiCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(UIWorkItemWorkingCopyListener.class);
		UIWorkItemListener uiWorkItemListener= (UIWorkItemListener)getSite().getAdapter(UIWorkItemListener.class);

		// Either adapter may be absent, so each one is registered only if the site supplies it.
		if(uiCopyListener != null){
			uiCopyListener.addListener(fWorkItemListener);
		}

		if(uiWorkItemListener != null){
			uiWorkItemListener.addListener(fWorkItemListener);
		}

		// Acts only when the event text is "Timesheet_Entry_Modified" and the event data matches
		// this item's UUID string, ignoring case.
		fListener = new Listener() {

			/*
			 *  Listens to the event fired when the text of time sheet entry is modified.
			 */
			public void handleEvent(Event event) {

				String eventData = (String)event.data;
				String text = event.text;

				if(text == null || text == ""){ //$NON-NLS-1$
					return;
				}

				else if(!text.equals("Timesheet_Entry_Modified")){ //$NON-NLS-1$
					return;
				}

				String workitemUUID = getWorkItemId();

				if(eventData == null){
					return;
				}

				else{

					// Events for other work items are dropped.
					if(!workitemUUID.equalsIgnoreCase(eventData)){

						return;
					}

					clearAndDisplayEntries();				
				}
			}
		};

		// Registered on the shell, where notifyListeners posts these custom events.
		parent.getShell().addListener(SWT.MouseUp, fListener);
		
		// Without this, the shell would keep calling fListener after the section's composite is
		// gone.
		fParent.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(Event event) {
				Composite par = getParent();
				par.getShell().removeListener(SWT.MouseUp, fListener);				
			}
		});
	}
	
	/**
	 * Clears and displays the entries
	 */
	private void clearAndDisplayEntries() {
		
		// Listeners can fire after the panel is disposed, and touching its children then would
		// fail.
		if(getParent().isDisposed()){
			return;
		}
	
		// Disposes every child, including the heading label, because displayWeekEntries creates
		// the heading again.
		Control[] children = getParent().getChildren();

		for (Control cur : children) {
			cur.dispose();
		}
		displayWeekEntries();		
	}
	
	@Override
	public void dispose() {		
		
		super.dispose();
	}

	/**
	 * @return The work item ID
	 */
	protected String getWorkItemId() {
		// fWorkitemUUID is set only by setInput, and only when the work item is non-null.
		return fWorkitemUUID.getUuidValue();
	}

	/**
	 * @return The parent composite
	 */
	protected Composite getParent() {
		return fParent;
	}
	
	/**
	 * Builds a gradient image the size of the client area, installs it, then disposes the previous
	 * image, so the old image is never freed while still in use.
	 */
	private static void setBackgroundImage(Composite control, Color start, Color end) {
		Rectangle rect= control.getClientArea();
		// An empty area, as before the first layout, produces no image.
		if (!rect.isEmpty()) {
			// The minimums of 3 by 4 keep width - 4 and height - 3 from going negative. For
			// example, a 200 by 50 area gets a vertical fill of 196 by 47 from (2,2), running from
			// the start color at the top to the end color at the bottom.
			int height= Math.max(3, rect.height);
			int width= Math.max(4, rect.width);
			Image newImage= new Image(control.getDisplay(), width, height);
			GC gc= new GC(newImage);
			gc.setForeground(start);
			gc.setBackground(end);
			gc.fillGradientRectangle(rect.x + 2, rect.y + 2, width - 4, height - 3, true);
			gc.dispose();
			Image oldImage= control.getBackgroundImage();
			control.setBackgroundImage(newImage);
			if (oldImage != null && !oldImage.isDisposed())
				oldImage.dispose();
		}
	}

	/**
	 * Checks if a reference is already resolved in the working copy and accordingly 
	 * adds it to the list of resolved or unresolved handles 
	 * @param reference
	 * @param resolvedEntries
	 * @param unResolvedEntres
	 */
	private void checkAndAddToAppropriateList(IReference reference, List<ITimeSheetEntry> resolvedEntries, List<ITimeSheetEntryHandle> unResolvedEntres) {
		// The handle is looked up in the working copy's dependent items. If present, the full
		// entry is used without fetching; otherwise the handle is queued for a repository fetch.
		ITimeSheetEntryHandle handle = (ITimeSheetEntryHandle) reference.resolve();
		IAuditable auditable = fWorkingCopy.getDependentItems().get(handle);

		if (auditable != null) {
			// this link has already been resolved in the working copy
			resolvedEntries.add((ITimeSheetEntry)auditable);
		}
		else {
			// this link has not been resolved
			unResolvedEntres.add(handle);
		}
	}
	
	/**
	 * Resolves the link in the work item
	 * @throws TeamRepositoryException if perhaps the work item that is being resolved does not exist
	 */
	private ITimeSheetEntry[] resolveReferences() throws TeamRepositoryException {

		// Collects the current WORK_TIME references, skips those the working copy has marked
		// deleted, and fetches only the entries not already held by the working copy.
		List<ITimeSheetEntry> resolvedEntries = new ArrayList<ITimeSheetEntry>();

		IWorkItemReferences workItemReferences = fWorkingCopy.getReferences();
		List<IReference> currentEntries = workItemReferences.getReferences(WorkItemEndPoints.WORK_TIME);
		List<IReference> removedEntries = workItemReferences.getDeletedReferences(WorkItemEndPoints.WORK_TIME);
		// A null deleted list is treated as empty, so contains() below is always safe to call.
		removedEntries = (removedEntries != null) ? removedEntries : new ArrayList<IReference>();
		List<ITimeSheetEntryHandle> unResolvedEntres = new ArrayList<ITimeSheetEntryHandle>();

		if (currentEntries != null) {
			for (IReference reference : currentEntries) {
				if (!removedEntries.contains(reference)) {
					checkAndAddToAppropriateList(reference, resolvedEntries, unResolvedEntres);
				}
			}
		}

		// The repository is contacted only when some handle is unresolved. Fetched entries are
		// appended after the local ones, and the order does not matter because updateQuickSection
		// sorts by week.
		if (unResolvedEntres.size() > 0) {
			IItemManager itemManager = fWorkingCopy.getTeamRepository().itemManager();
			List<ITimeSheetEntry> resolvedHandles = itemManager.fetchCompleteItems(unResolvedEntres, 1, new NullProgressMonitor());		
			resolvedEntries.addAll(resolvedHandles);
		}

		return resolvedEntries.toArray(new ITimeSheetEntry[resolvedEntries.size()]); 
	}

	/**
	 * Creates a UIUpdaterJob that fetches the time sheet records
	 */
	private void displayWeekEntries() {

		// The heading is added synchronously, before the job runs, so the week links created later
		// in runInUI appear below it.
		Label quickInfoLabel = fToolkit.createLabel(getParent(), TimesheetMessages.QUICK_INFO_LABEL);
		quickInfoLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, false, false, 2, 1));
		quickInfoLabel.setForeground(fToolkit.getColors().getColor("org.eclipse.ui.forms.TITLE")); //$NON-NLS-1$
		quickInfoLabel.setBackground(null);
		// A bold variant of the default font, cached through fResourceManager.
		quickInfoLabel.setFont((Font)fResourceManager.get(JFaceResources.getFontDescriptor("")
				.withStyle(SWT.BOLD)));

		UIUpdaterJob quickInfoUIUpdateJob = new UIUpdaterJob(TimesheetMessages.DISPLAY_TIMESHEET_ENTRY) {
			private ITimeSheetEntry[] timeSheetEntries = null;

			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					// On failure the exception is logged and timeSheetEntries stays null, which
					// updateQuickSection treats as empty, showing the no-records label.
					timeSheetEntries = resolveReferences();
				}
				catch (TeamRepositoryException e) {
						Activator.log(e);
					}
				return Status.OK_STATUS;
			}
			public IStatus runInUI(IProgressMonitor monitor) {
				updateQuickSection(timeSheetEntries);
				return Status.OK_STATUS;
			}
		};
		quickInfoUIUpdateJob.schedule();
	}

	/**
	 * Updates the Quick Information and creates as many links as the number of
	 * week Spent
	 * @param timeSheetEntries -  ITimeSheetEntry[]
	 */
	private void updateQuickSection(ITimeSheetEntry[] timeSheetEntries) {

		// Maps each week's start date to the hours summed across that week's entries.
		HashMap<Date, Double> weekEntriesMap = new HashMap<Date, Double>();
		// Maps each week's start date to the date of the first entry seen in that week.
		HashMap<Date, Date> weekDateMap = new HashMap<Date, Date>();
		double workItemTotal = 0.0;
		
		if(timeSheetEntries == null){
			timeSheetEntries = new ITimeSheetEntry[0];
		}

		// With no entries, only the no-records label is shown and laid out.
		if (timeSheetEntries.length == 0) {
			showEmpty();
			getParent().layout(true, true);
			getParent().layout(getParent().getChildren());
			return;
		}

		for (int i = 0;i < timeSheetEntries.length;i++) {

			Timestamp startDate = timeSheetEntries[i].getStartDate();
			Date date = new Date(startDate.getTime());

			// Normalizing to noon makes entries on different days of one week yield the same
			// findWeek key. For example, Tue 09:15 and Thu 17:40 both become noon, and subtracting
			// whole days from either lands on the same Sunday noon.
			date = formatDate(date);
			Date[] startAndEndDates = findWeek(date);
			double hoursSpent = timeSheetEntries[i].getHoursSpent();

			// The first entry of a week stores its hours, and later entries add to them; for
			// example, 2.5 and then 4 give 6.5.
			if (!weekEntriesMap.containsKey(startAndEndDates[0])) {
				weekEntriesMap.put(startAndEndDates[0], hoursSpent);
			}

			else {
				weekEntriesMap.put(startAndEndDates[0], weekEntriesMap.get(startAndEndDates[0]) + hoursSpent);
			}

			if(!weekDateMap.containsKey(startAndEndDates[0])){

				// Remember the first entry date seen for each week
				weekDateMap.put(startAndEndDates[0], date);
			}
			// The total spans all weeks and is shown in the label below the links.
			workItemTotal += hoursSpent;
			
		}

		if (weekEntriesMap != null) {

			Set<Date> weekValues = weekEntriesMap.keySet();
			Date[] weekArray = new Date[weekValues.size()];
			int j = 0;
			for (Date iter : weekValues) {
				weekArray[j] = iter;
				j++;
			}

			// Ascending date order, so the oldest week is listed first.
			Arrays.sort(weekArray, new Comparator<Date>() {

				@Override
				public int compare(Date leftEntry, Date rightEntry) {

					return leftEntry.compareTo(rightEntry);
				}
			});

			/**
			 * Looping for as many weeks as the size of week date array
			 */
			if (weekValues != null) {

				// Creates one hyperlink per distinct week.
				for (int i = 0;i < weekArray.length;i++) {
					final HyperlinkGroup fHyperlinkGroup;
					final Hyperlink weekLink;

					fHyperlinkGroup = new HyperlinkGroup(Display.getCurrent());
					weekLink = new Hyperlink(fParent, SWT.NONE);
					GridData gridData = new GridData(SWT.LEFT, SWT.CENTER,
							false, false, 1, 1);
					weekLink.setLayoutData(gridData);

					weekLink.setBackground(null);

					// The key is a Sunday noon, so findWeek returns that same Sunday and the
					// following Saturday.
					Date[] startAndEndDates = findWeek(weekArray[i]);
					String dateString = DateUtil.formatDateRangeWithHoursMedium(
							startAndEndDates[0], startAndEndDates[1], weekEntriesMap.get(weekArray[i]));
					String toolTip = DateUtil.formatDateRangeWithHoursLong(
							startAndEndDates[0], startAndEndDates[1], weekEntriesMap.get(weekArray[i]));

					weekLink.setText(dateString);
					weekLink.setToolTipText(toolTip);
					// The week start is stored on the link so that the click handler can read it
					// back from the event source.
					weekLink.setData(startAndEndDates[0]);
					fHyperlinkGroup.add(weekLink);

					final UUID workitemID = fWorkitemUUID;

					// The link is underlined only while the pointer is over it.
					weekLink.setUnderlined(false);

					weekLink.addListener(SWT.MouseEnter, new Listener() {

						public void handleEvent(Event event) {
							weekLink.setUnderlined(true);
						}
					});
					weekLink.addListener(SWT.MouseExit, new Listener() {

						public void handleEvent(Event event) {
							weekLink.setUnderlined(false);
						}
					});

					weekLink.addHyperlinkListener(new HyperlinkAdapter() {

						// Fires a MouseDown event on the shell whose text is
						// "Timesheet_Entry_Clicked" and whose data maps the item's UUID string to
						// the clicked week's start date.
						public void linkActivated(final HyperlinkEvent event) {

							final Hyperlink weekLink = (Hyperlink)event.getSource();
							final Date startDayOfWeek = (Date)weekLink.getData();

							/**
							 * Sends an event to open the week up
							 */
							Event e = new Event();
							e.text = "Timesheet_Entry_Clicked"; //$NON-NLS-1$
							HashMap<String, Date> eventData = new HashMap<String, Date>();
							eventData.put(workitemID.getUuidValue(), startDayOfWeek);
							e.data = eventData;
							fParent.getShell().notifyListeners(SWT.MouseDown, e);
						}
					});

				}

			}

			Label horizontalLine = new Label(fParent, SWT.HORIZONTAL | SWT.SEPARATOR);
			horizontalLine.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
					true, false, 1, 1));
			horizontalLine.setFont(fParent.getFont());

			Label workItemTotalLabel = new Label(fParent, 4);

			GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			workItemTotalLabel.setData(data);
			// The total is formatted by NumberUtil and placed between the total and hours
			// messages.
			String weekTotalInStr = NumberUtil.formatHours(workItemTotal);

			workItemTotalLabel.setText(TimesheetMessages.WORK_ITEM_TOTAL + " "  //$NON-NLS-1$
					+ weekTotalInStr + " " + TimesheetMessages.HOURS);  //$NON-NLS-1$
			

			// After the relayout, the enclosing scrolled form is reflowed so that its scroll
			// extent follows the new height.
			getParent().layout(true,true);
			SharedScrolledComposite form = getScrolledComposite();
			if (form != null) {
				form.reflow(true);
				form.layout(true,true);
			}
		}
	}

	private SharedScrolledComposite getScrolledComposite() {
		// Walks up from the grandparent and returns the nearest SharedScrolledComposite, or null
		// if no ancestor is one.
		Composite parent= getParent().getParent();
		while (parent != null) {
			if (parent instanceof SharedScrolledComposite)
				return (SharedScrolledComposite)parent;
			parent= parent.getParent();
		}
		return null;
	}

	/**
	 * Finds the first (Sunday) and last (Saturday) day of the week containing the specified date
	 * @param date - Date
	 * @return Date[] with the start and end date of the week
	 */
	private Date[] findWeek(Date date) {

		Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    
	    // Only the day of the week comes from the calendar; the shifts below are whole 24-hour
	    // days from the same time of day.
	    int day = cal.get(Calendar.DAY_OF_WEEK);
	    
	    // 86,400,000 milliseconds per day; the largest product, 6 times that, still fits in an
	    // int.
	    final int millis = 24*60*60*1000;
	    
	    // For a Wednesday, DAY_OF_WEEK is 4, so beginOffset is 3 and endOffset is 7 - 4 = 3,
	    // giving the Sunday before and the Saturday after.
	    int beginOffset = day - Calendar.SUNDAY;
	    int endOffset = Calendar.SATURDAY - day;
	    
	    Date[] retVal = new Date[2];
	    retVal[0] = new Date(date.getTime() - (beginOffset*millis));
	    retVal[1] = new Date(date.getTime() + (endOffset*millis));	    
	    
	    return retVal;
	}


	/**
	 * Returns the same calendar day at 12:00:00.000 in the default time zone, used as a date-only
	 * key for grouping by week.
	 */
	public Date formatDate(Date date){

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Date d = cal.getTime();

		return d;
	}

	/**
	 * Shows an empty information
	 */
	private void showEmpty() {

		Label noEntryLabel = new Label(fParent, 4);
		noEntryLabel.setText(TimesheetMessages.NO_TIMESHEET_RECORD_PRESENT);

		// The new label needs a relayout, and the scrolled form a reflow, to become visible.
		getParent().layout(true,true);

		SharedScrolledComposite form = getScrolledComposite();
		if (form != null) {
			form.reflow(true);
			form.layout(true,true);
			return;
		}
	}

	public void setInput(Object input) {
		// Only a resolved WorkItemEditorInput sets the fields; any other input nulls fWorkingCopy.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput)input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			fWorkItem = fWorkingCopy.getWorkItem();

			// If the work item is null, fWorkitemUUID keeps its earlier value.
			if(fWorkItem != null){
				fWorkitemUUID = fWorkItem.getItemId();
			}
		}
		else {
			// clear out the content to signal we are not resolved
			fWorkingCopy= null;
		}


		// Adds a heading and schedules the fetch without disposing existing children; only
		// clearAndDisplayEntries clears them first.
		displayWeekEntries();
	}

	protected boolean isDirty() {
		// With no working copy, the section reports itself as not dirty.
		return fWorkingCopy != null ? fWorkingCopy.isDirty() : false;
	}

	protected void doUpdateReadOnly(boolean readOnly) {

	}


}
