/*
 * Renders a work item's time sheet entries as a list of weekly hour totals followed by a work item
 * total. postCreate reads the entries from the working copy given to the constructor and sorts
 * them by start day. It then adds up hours per week into three maps that share the short week
 * label as key: summed hours, a longer title and the first start date seen. For each week it
 * builds a clickable link whose click publishes the "Timesheet_Entry_Clicked" topic with that
 * stored date, and it keeps each connect handle so destroy can disconnect them and clear the
 * rendered nodes. With no entries, showEmpty writes a placeholder instead.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.TimeSheetEntries;
import com.ibm.team.tpt.web.ui.timesheet.internal.dto.TimeSheetEntryDTO;
import com.ibm.team.tpt.web.ui.timesheet.internal.util.DateUtil;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.ui.internal.view.layout.SectionLayout;

/**
 * Widget built from the template at templatePath; postCreate and showEmpty append every rendered
 * row to the _timesheetEntries node.
 */
public class TimesheetEntriesSection extends _Widget implements _Templated {

	/* Existing time sheet entries */
	private Node					_timesheetEntries;
	private Node					_endBR;

	private WorkItemProxy			fWorkitemCopy = null;
	/**
	 * Summed hours per week, keyed by the short week string from DateUtil.formatToWeekValue;
	 * fWeekEntriesTitles and fWeekDate use the same keys.
	 */
	private JSMap<Double>		fWeekEntries  = null;
	private JSMap<String>			fWeekEntriesTitles = null;
	/**
	 * First start date string, in yyyy/mm/dd form, seen for each week; it becomes the link's
	 * weekValue attribute and the payload of the click topic.
	 */
	private JSMap<String>			fWeekDate     =	null;

	/**
	 * Click connections made in postCreate; destroy pops and disconnects each one.
	 */
	private JSArray<ConnectHandle>	fEventHandlers = JSArray.create();
	/**
	 * Sum of every entry's hours, shown in the total row.
	 */
	private double					fWorkItemTotal = 0;
	private SectionLayout			fSectionLayout;
	
	/**
	 * Constructor arguments: workingCopy is required, and sectionLayout is optional and only
	 * styled when present.
	 */
	public static class TimeSheetEntryPart_Params extends _WidgetParameters {
		public WorkItemProxy			workingCopy;
		public SectionLayout			sectionLayout;
	}
	
	@InitializeInPrototype
	protected final String templatePath = dojo.moduleUrl("com.ibm.team.tpt.web.ui", "timesheet/internal/templates/TimeSheetEntriesSection.html");

	
	/**
	 * Throws when the parameters or the working copy are missing. No DOM work happens here,
	 * because rendering waits for postCreate, which runs once the template nodes exist.
	 */
	public TimesheetEntriesSection(TimeSheetEntryPart_Params parameters) {
		if (parameters == null || parameters.workingCopy == null) { 
			throw new JavaScriptException("TimesheetEntriesSection: Invalid parameters");
		}
		fWorkItemTotal = 0;
		this.fWorkitemCopy = parameters.workingCopy;
		this.fWeekEntries = new JSMap<Double>();
		this.fWeekDate = new JSMap<String>();
		this.fWeekEntriesTitles = new JSMap<String>();
		this.fSectionLayout = parameters.sectionLayout; 
	}

	
	public void destroy(boolean preserveDom) {
		for (int i = 0, length = fEventHandlers.length; i < length; i++) {
			// The length is read once before the loop because each pop shrinks the array; every
			// pass removes and disconnects one handle.
			dojo.disconnect(fEventHandlers.pop()); //Will loop through all handles and disconnect from elements and topic.
		}
		// Removes the rendered rows before letting the base widget finish destruction.
		if (_timesheetEntries != null) {
			while (_timesheetEntries.hasChildNodes()) {
				_timesheetEntries.removeChild(_timesheetEntries.firstChild);
			}
		}
		super.destroy(preserveDom);
	}
	
	public void postCreate() {
		super.postCreate();
		dojo.isIE();
		if (fSectionLayout != null) { 
			fSectionLayout.setBackgroundClassName("QuickInformationBackground"); //$NON-NLS-1$
			fSectionLayout.setBorder(false);
		}

		TimeSheetEntries timesheetEntries = new TimeSheetEntries(this.fWorkitemCopy);
		TimeSheetEntryDTO[] entryDTOs = timesheetEntries.getTimeSheetEntries();
		// Orders entries by start day; Date.compare with the "date" portion ignores time of day,
		// so two entries on the same day compare equal.
		JSArrays.sort(entryDTOs, new JSArrays.IComparator<TimeSheetEntryDTO>() {
			public int compare(TimeSheetEntryDTO left, TimeSheetEntryDTO right) {
				// Keeps the first ten characters, the yyyy-mm-dd part, and the two replace calls
				// turn its dashes into slashes, so yyyy-mm-dd becomes yyyy/mm/dd before it is
				// parsed.
				String sLeftDate = String.valueOf(left.startDate.substring(0, 10));
				sLeftDate = sLeftDate.replace("-", "/"); //$NON-NLS-1$
				sLeftDate = sLeftDate.replace("-", "/"); //$NON-NLS-1$
				JSDate leftStartDate = new JSDate(sLeftDate);
				
				String sRightDate = String.valueOf(right.startDate.substring(0, 10));
				sRightDate = sRightDate.replace("-", "/"); //$NON-NLS-1$
				sRightDate = sRightDate.replace("-", "/"); //$NON-NLS-1$
				JSDate rightStartDate = new JSDate(sRightDate);

				int dateCompareVal = Date.compare(leftStartDate, rightStartDate, "date"); //$NON-NLS-1$
				
				if (dateCompareVal > 0) 
					return 1;
				if (dateCompareVal < 0)
					return -1;
				
				return 0;
			}
		});
		
		if (entryDTOs.length != 0) {
			for (int i = 0; i < entryDTOs.length; i++) {
				TimeSheetEntryDTO entryDTO = entryDTOs[i];
				String startDate = String.valueOf(entryDTO.startDate.substring(0, 10));
				startDate = startDate.replace("-", "/"); //$NON-NLS-1$
				startDate = startDate.replace("-", "/"); //$NON-NLS-1$
				JSDate date = new JSDate(startDate);
				Locale.FormatOptions constraints = new Locale.FormatOptions();
				constraints.selector = "date"; //$NON-NLS-1$
				constraints.formatLength = "short"; //$NON-NLS-1$
				// The short formatted week string is both the map key and the visible label; the
				// title from the default format is used only as the link tooltip.
				String week = DateUtil.formatToWeekValue(date, constraints, constraints);
				String weekTitle = DateUtil.formatToWeekValue(date, null, null);
				double hoursSpent = entryDTO.getHoursSpent();
				
				// The first entry of a week stores its hours and title, and later entries add to
				// the sum, so entries of 2 h and 1.5 h in one week give 3.5.
				if (!this.fWeekEntries.contains(week)) {				
						this.fWeekEntries.put(week, hoursSpent);
						this.fWeekEntriesTitles.put(week, weekTitle);				
				} else {
					this.fWeekEntries.put(week, this.fWeekEntries.get(week) + hoursSpent);
				}
			
				// only one date per week is needed
				if (!this.fWeekDate.contains(week)) {
					// Because the entries are sorted, the stored date is the earliest start date
					// within that week.
					this.fWeekDate.put(week, startDate);
				}
				
				this.fWorkItemTotal += hoursSpent;
				
			}
						
			// Default number formatting options, shared by every hours label below.
			number.FormatOptions opt = new number.FormatOptions();
			
			if (this.fWeekEntries != null) {
				String[] weekValues = this.fWeekEntries.keys();

				if (weekValues != null) {
					for (int i = 0; i < weekValues.length; i++) {
						
						// Each week gets one div.weekValue holding a link; its href is "#", and
						// the click handler stops the event so the page does not navigate.
						HTMLElement divElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.DIV);
						dojo.addClass(divElement, "weekValue"); //$NON-NLS-1$
						
						HTMLAnchorElement weekAnchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement(HTMLTags.A);
						weekAnchor.href = "#"; //$NON-NLS-1$
		
						String label = ""; //$NON-NLS-1$
						
						if (this.fWeekEntriesTitles.contains(weekValues[i])) {
							// Tooltip text such as "title : 3.5 h", built from the longer week
							// title.
							label = NLS.bind("${0} : ${1} h", //$NON-NLS-1$
									this.fWeekEntriesTitles.get(weekValues[i]),
									new Object[]{number.format(this.fWeekEntries.get(weekValues[i]), opt)});
								weekAnchor.setAttribute("title", label); //$NON-NLS-1$
						}
						
						// The visible text uses the short week key in place of the title.
						label = NLS.bind("${0} : ${1} h", //$NON-NLS-1$
								weekValues[i],
								new Object[]{number.format(this.fWeekEntries.get(weekValues[i]), opt)});
						
						weekAnchor.appendChild(BrowserEnvironment.window.document.createTextNode(label));
						divElement.appendChild(weekAnchor);
						
						this._timesheetEntries.appendChild(divElement);
						
						// The click handler reads this attribute back from the clicked anchor, so
						// the value it publishes is the week's stored start date.
						weekAnchor.setAttribute("weekValue", this.fWeekDate.get(weekValues[i]));  //$NON-NLS-1$
						
						ConnectHandle eventHandle = dojo.connect(weekAnchor, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
									public void handle(MouseEvent event) {
										dojo.stopEvent(event);
										
										HTMLAnchorElement node = (HTMLAnchorElement) event.target;
										
										String week = node.getAttribute("weekValue"); //$NON-NLS-1$
										
										// Subscribers to this topic receive the date string as
										// their only argument.
										dojo.publish("Timesheet_Entry_Clicked", new String [] {week});
									}
								});
						
						fEventHandlers.push(eventHandle);
					}
				}

				// An empty div.weekValueSection separates the weekly rows from the total row.
				HTMLElement divElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.DIV);
				dojo.addClass(divElement, "weekValueSection"); //$NON-NLS-1$
				this._timesheetEntries.appendChild(divElement);

				divElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.DIV);
				dojo.addClass(divElement, "workitemTotal"); //$NON-NLS-1$
				
 				// Shows the total hours of all entries, not of a single week.
 				String message = NLS.bind("Work Item Total : ${0} h", //$NON-NLS-1$
						number.format(this.fWorkItemTotal, opt), new Object[] {});
				divElement.appendChild(BrowserEnvironment.window.document.createTextNode(message));
				
				this._timesheetEntries.appendChild(divElement);
			}
		} else {
			this.showEmpty();
		}
	}

	/**
	 * Placeholder shown when the working copy has no time sheet entries; it appends to
	 * _timesheetEntries, so the template must already be built.
	 */
	public void showEmpty() {
		HTMLElement textDivElement = (HTMLElement) BrowserEnvironment.window.document.createElement(HTMLTags.DIV);
		textDivElement.appendChild(BrowserEnvironment.window.document.createTextNode("No Time entries")); //$NON-NLS-1$
		dojo.addClass(textDivElement, "noData"); //$NON-NLS-1$
		this._timesheetEntries.appendChild(textDivElement);

 }
}
