/*
 * Shows a work item's planned start and end dates, read from a plan snapshot of the "planned"
 * type, as read-only values in the work item editor. The constructor reworks the surrounding label
 * table: it swaps the default label for a start-date label and appends a new table row that holds
 * the end-date label and value container. postCreate subscribes to snapshot-change publishes. It
 * then shows "None" for unsaved work items, shows "None" with an explanatory tooltip when no
 * iteration target is set, or otherwise asks the snapshot service for the schedule. The service
 * callback and each later snapshot-change publish lead into updateContent, which replaces the date
 * spans, attaches info icons that carry the current tooltip, and wires hover highlighting.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.HTMLTableSectionElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.web.client.SnapshotClient;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleDTO;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.DateFormatUtil;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorHeader;

public class WorkItemPlannedTimePresentationPart extends _Widget implements _Templated {

	/**
	 * Resolved through dojo.moduleUrl relative to the com.ibm.team.apt.web.ui module; the
	 * annotation initializes it on the prototype rather than per instance.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui",
			"internal/parts/templates/WorkItemPlannedTimePresentationPart.html"); //$NON-NLS-1$

	@SuppressWarnings("nls")
	private static final String INFO_ICON_CLASS_NAME = "info-icon";

	@SuppressWarnings("nls")
	private static final String ALT_TXT_ATTRIBUTE = "alt";

	@SuppressWarnings("nls")
	private static final String TITLE_ATTRIBUTE = "title";

	/**
	 * When null or new, no snapshot lookup is made and both values show "None".
	 */
	private WorkItemProxy fWorkingCopy;

	/**
	 * Editor parts map from the parent controller; it is only read once, to look up the "header"
	 * entry.
	 */
	private JSMap<Object> fHeader;

	private WorkItemEditorHeader fEditorHeader;

	private HTMLElement fStartDateAttribute;

	/**
	 * Created only in the constructor, and only when the presentation supplies a default label
	 * span; otherwise it stays null, so postCreate guards it before setting its WAI state.
	 */
	private HTMLElement fEndDateAttribute;

	private HTMLElement fInfoIconStartDate;

	private HTMLElement fInfoIconEndDate;

	/**
	 * Current start-date span, kept so updateContent can remove the previous one before adding a
	 * new one; it is null until the first update.
	 */
	private HTMLElement fStartDateSpan;

	private HTMLElement fEndDateSpan;

	/**
	 * Used as alt and title on the info icons; postCreate or the service callback may replace it
	 * before updateContent runs, so the icons show the latest lookup's explanation.
	 */
	@SuppressWarnings("nls")
	private String fTooltip = "No ''Planned'' snapshot found to display the dates from.";

	/**
	 * Released in destroy so snapshot-change publishes stop calling back into a destroyed widget.
	 */
	private dojo.SubscribeHandle fSubscribeHandle;

	/**
	 * Severity copied into the header message for service failures.
	 */
	private final int SEVERITY_ERROR = 8;

	/**
	 * Descriptor handed in by the editor; only displaySpec and presentationDescription are read
	 * here.
	 */
	static public class Presentation {
		public String attributeLabel;

		public String presentationDescription;

		public DisplaySpec displaySpec;

		public String widget;

		public JSMap<String>[] properties;
	}

	/**
	 * Only labelSpan is used here, as the anchor whose parent becomes the start-date label
	 * container.
	 */
	static public class DisplaySpec {
		public boolean hasDeferredLabel;

		public HTMLElement labelSpan;

		public String partId;
	}

	/**
	 * parentController supplies the editor parts used for header messages, and presentation
	 * supplies the label layout.
	 */
	static public class WorkItemPlannedTimePresentationPart_Params extends _Widget._WidgetParameters {
		public WorkItemProxy workingCopy;
		
		public Presentation presentation;
		
		public WorkItemEditor parentController;
	}

	/**
	 * Constructor.
	 * Replaces the default label with a planned start date label and appends a table row
	 * holding the planned end date label and value.
	 * 
	 * @param params - WorkItemPlannedTimePresentationPart parameters
	 */
	public WorkItemPlannedTimePresentationPart(WorkItemPlannedTimePresentationPart_Params params) {
		this.fWorkingCopy = params.workingCopy;
		if (params.parentController != null) {
			this.fHeader = params.parentController._editorParts;
		}	
		if(params.presentation != null && params.presentation.displaySpec != null)
		{
			// The default label is removed and its parent reused, so the start label takes the
			// same position.
			Node defaultLabelSpan = params.presentation.displaySpec.labelSpan;
			if (defaultLabelSpan != null)
			{
				Node labelContainer = defaultLabelSpan.parentNode;
				labelContainer.removeChild(defaultLabelSpan);
				@SuppressWarnings("nls")
				HTMLElement startDateLabel = createHTMLElement(HTMLTags.DIV, null, (HTMLElement)labelContainer);
				@SuppressWarnings("nls")
				HTMLElement startDateLabelSpan = createHTMLElement(HTMLTags.SPAN, "Planned Start Date:", startDateLabel);	
				if (params.presentation.presentationDescription != null)
					startDateLabelSpan.title = params.presentation.presentationDescription;
				
				// Climbs from the label container through its row to the table body, so the
				// container must sit in a cell of a row of a tbody; the new end-date row is
				// appended at the end of that body.
				HTMLTableSectionElement tBodyContainer = (HTMLTableSectionElement)labelContainer.parentNode.parentNode;
				@SuppressWarnings("nls")
				HTMLTableRowElement endDateTableRow = (HTMLTableRowElement)dojo.create(HTMLTags.TR,  new HTMLElement.HTMLElementAttrs().className("LabelValueTableRow"), tBodyContainer); //$NON-NLS-1$
				@SuppressWarnings("nls")
				HTMLTableCellElement endDateTableCell = (HTMLTableCellElement)dojo.create(HTMLTags.TD,  new HTMLElement.HTMLElementAttrs().className("Column LabelColumn"), endDateTableRow); //$NON-NLS-1$
				@SuppressWarnings("nls")
				HTMLElement endDateLabel = createHTMLElement(HTMLTags.DIV, null, endDateTableCell);
				@SuppressWarnings("nls")
				HTMLElement endDateLabelSpan = createHTMLElement(HTMLTags.SPAN, "Planned End Date:", endDateLabel);	
				if (params.presentation.presentationDescription != null)
					endDateLabelSpan.title = params.presentation.presentationDescription;

				@SuppressWarnings("nls")
				HTMLTableCellElement endDateValueCell = (HTMLTableCellElement)dojo.create(HTMLTags.TD,  new HTMLElement.HTMLElementAttrs().className("Column LabelColumn"), endDateTableRow); //$NON-NLS-1$
				@SuppressWarnings("nls")
				HTMLElement endDateValueDiv = (HTMLElement)dojo.create(HTMLTags.DIV,  new HTMLElement.HTMLElementAttrs().className("Column ValueColumn2"), endDateValueCell);
				// Carries the widget's own CSS class so the end-date value, built here in the
				// surrounding table, picks up the same styles as the templated part.
				@SuppressWarnings("nls")
				HTMLElement endDateContainer = (HTMLElement)dojo.create(HTMLTags.DIV,  new HTMLElement.HTMLElementAttrs().className("com-ibm-team-apt-web-ui-internal-parts-WorkItemPlannedTimePresentationPart"), endDateValueDiv);
				// This is the container that postCreate and updateContent fill.
				fEndDateAttribute = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("EndDateAttribute DateAttribute"), endDateContainer); //$NON-NLS-1$
			}
		}	
		// Runs after fHeader is set; fEditorHeader stays null when no parent controller was
		// passed, so handleError then falls back to an alert.
		getWorkitemEditorHeader();
	}

	@Override
	public void postCreate() {
		// The subscription is made for every work item, so a later snapshot-change publish reruns
		// fetchWorkItemInSnapshot.
		subscribeEvents();
		if (this.fWorkingCopy != null && !this.fWorkingCopy.isNew()) {
			// Reads the work item's target attribute through the path attributes/target.
			ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs(new String[]{"attributes", "target"}); //$NON-NLS-1$ //$NON-NLS-2$
			UIItemDTO argValue = (UIItemDTO) this.fWorkingCopy.getValue(args);
			// An empty id means the item has no target, so both dates show "None" with a tooltip
			// saying why, and no request is made.
			if (argValue.id == "") { //$NON-NLS-1$
				fTooltip = "The work item is not planned for any iteration."; //$NON-NLS-1$
				updateContent(null, null);
			} else {
				fetchWorkItemInSnapshot();
			}
		} else {
			// the work item is new and hasn't been saved yet
			createHTMLElement(HTMLTags.SPAN, getFormattedDateString(null), fStartDateAttribute);
			createHTMLElement(HTMLTags.SPAN, getFormattedDateString(null), fEndDateAttribute);
		}		
		dijit.setWaiState(fStartDateAttribute, "readonly", "true");
		if(fEndDateAttribute!=null){
			dijit.setWaiState(fEndDateAttribute, "readonly", "true");
		}
	}

	/**
	 * Caches the header part so handleError can post messages inside the editor; does nothing when
	 * there is no editor parts map.
	 */
	private void getWorkitemEditorHeader() {
		if (this.fHeader != null) {
			this.fEditorHeader = (WorkItemEditorHeader) this.fHeader.get("header"); //$NON-NLS-1$
		}
	}

	/**
	 * Creates an element of the given tag as the last child of content, puts a text node holding
	 * value inside it when value is non-null, and returns the new element.
	 */
	private HTMLElement createHTMLElement(HTMLTags.Enum<HTMLElement> htmlTag, String value, HTMLElement content) {
		HTMLElement htmlElement = (HTMLElement) dojo.create(htmlTag, new HTMLElement.HTMLElementAttrs(), content);
		if (value != null) {
			dojo.place(dojo.doc.createTextNode(value), htmlElement);
		}

		return htmlElement;
	}

	/**
	 * Asks the snapshot service for the schedule of this work item in the snapshot of the planned
	 * type; the answer arrives asynchronously through onSuccess or onFailure.
	 */
	private void fetchWorkItemInSnapshot() {		
		ServiceResponseHandler.IServiceResponseCallback<SnapshotWorkItemScheduleDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<SnapshotWorkItemScheduleDTO>() {
			public void invoke(SnapshotWorkItemScheduleDTO workItemScheduleDTO) {
				JSDate startDate = null;
				JSDate endDate = null;
				// A missing DTO or planHandle leaves both dates null and keeps the tooltip's
				// previous text.
				if (workItemScheduleDTO != null && workItemScheduleDTO.planHandle != null) {
					if (workItemScheduleDTO.scheduledStart != null) {
						// Each ISO string is parsed on its own, so a missing start or end shows as
						// "None" for that date only.
						startDate = Stamp.fromISOString(workItemScheduleDTO.scheduledStart);
					}

					if (workItemScheduleDTO.scheduledEnd != null) {
						endDate = Stamp.fromISOString(workItemScheduleDTO.scheduledEnd);
					}
					
					String snapshotName = workItemScheduleDTO.snapshotName;
					String planName = workItemScheduleDTO.planName;
					// NLS.bind puts the snapshot name into ${0} and the plan name into ${1};
					// snapshot "S1" of plan "P" gives "...from snapshot 'S1' of the plan 'P'."
					if (workItemScheduleDTO.foundInMultiple) {
						fTooltip = NLS.bind("The work item is contained in multiple snapshots. The planned dates are fetched from the snapshot '${0}' of the plan '${1}'.", //$NON-NLS-1$
								snapshotName, new Object[] { planName } );
					} else {
						fTooltip = NLS.bind("The planned dates are fetched from snapshot '${0}' of the plan '${1}'.", //$NON-NLS-1$
								snapshotName, new Object[] { planName } );
					}
				}
				// Runs even when nothing was found, so earlier values are replaced by "None".
				updateContent(startDate, endDate);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				// On failure the displayed dates stay as they were; only the message is reported.
				handleError(result.message, SEVERITY_ERROR);
			}
		};
		
		ServiceResponseHandler<SnapshotWorkItemScheduleDTO> responseHandler = new ServiceResponseHandler<SnapshotWorkItemScheduleDTO>(onSuccess, onFailure);
		SnapshotClient.ParamsGetWorkItemInSnapshot params = new SnapshotClient.ParamsGetWorkItemInSnapshot ();
		params.workItemId = this.fWorkingCopy.getId();
		params.typeId = "com.ibm.team.apt.plansnapshot.planned"; //$NON-NLS-1$
		SnapshotClient.getWorkItemInSnapshotOfType(responseHandler, params);
	}

	/**
	 * The previous span, together with its icon, is removed first, so a refresh after a snapshot
	 * change leaves one value per date instead of appending another.
	 */
	private void updateContent(JSDate startDate, JSDate endDate) {
		String startDateString = getFormattedDateString(startDate);
		if (fStartDateSpan != null) {
			fStartDateAttribute.removeChild(fStartDateSpan);
		}
		fStartDateSpan = createHTMLElement(HTMLTags.SPAN, startDateString, fStartDateAttribute);
		// add info about snapshot
		HTMLElement.HTMLElementAttrs params = new HTMLElement.HTMLElementAttrs().className(INFO_ICON_CLASS_NAME);
		// The icon is placed inside the date span, so removing the span on the next update also
		// removes the icon.
		fInfoIconStartDate = Sprites.create(CommonPlanImagePool.INFO_ICON_URL, params, fStartDateSpan, dojo.Position.last);
		// Alt and title both carry the tooltip, so it shows on hover and is available as
		// alternative text.
		fInfoIconStartDate.setAttribute(ALT_TXT_ATTRIBUTE, fTooltip);
		fInfoIconStartDate.setAttribute(TITLE_ATTRIBUTE, fTooltip);

		if (fEndDateSpan != null) {
			fEndDateAttribute.removeChild(fEndDateSpan);
		}
		fEndDateSpan = createHTMLElement(HTMLTags.SPAN, getFormattedDateString(endDate), fEndDateAttribute);
		// add info about snapshot
		fInfoIconEndDate = Sprites.create(CommonPlanImagePool.INFO_ICON_URL, new HTMLElement.HTMLElementAttrs().className(INFO_ICON_CLASS_NAME), fEndDateSpan, dojo.Position.last);
		fInfoIconEndDate.setAttribute(ALT_TXT_ATTRIBUTE, fTooltip);
		fInfoIconEndDate.setAttribute(TITLE_ATTRIBUTE, fTooltip);
		connectEvents();
	}

	/**
	 * Return the formatted string representation of the specified date
	 * 
	 * @param date the date to format, may be null
	 * @return the formatted date, or "None" if the date is null
	 */
	protected String getFormattedDateString(JSDate date) {
		// A null date, for example a schedule without scheduledEnd, is shown as "None".
		if (date == null) {
			return "None"; //$NON-NLS-1$
		}
		// The date's toString form is passed to the formatter, asking for date and time in medium
		// style.
		String dateString = date.toString();
		return DateFormatUtil.formatDateWithOptions(
				dateString, "date and time", "medium");   //$NON-NLS-1$  //$NON-NLS-2$
	}

	/**
	 * Notify user either in the header or in a dialog
	 * 
	 * @param message Error message string
	 * @param severity An integer indicating the status severity type
	 */
	private void handleError(final String message, final int severity) {
		// if editor is not available, show dialog instead
		WorkItemEditorHeader.Message mesg = new WorkItemEditorHeader.Message();
		mesg.message = message;
		mesg.action = null;
		mesg.isSticky = false;
		mesg.severity = severity;
		// The header message is non-sticky and has no action.
		if (fEditorHeader != null) {
			fEditorHeader.setHeaderMessage(mesg);
		} else {
			BrowserEnvironment.window.alert(message);
		}
	}
	
	private void subscribeEvents() {
		// The handler is named by string; dojo calls it with this widget as scope each time the
		// topic is published.
		this.fSubscribeHandle = dojo.subscribe("PUBLISH_ON_SNAPSHOT_CHANGE", this, "fetchWorkItemInSnapshot"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void destroy(boolean preserveDom) {
		if (this.fSubscribeHandle != null) {
			dojo.unsubscribe(this.fSubscribeHandle);
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * Highlights the parent of the element under the pointer by adding the "hover" class;
	 * onMouseLeave removes the same class.
	 */
	public boolean onMouseEnter(MouseEvent event) {
		Node parentNode = event.target.parentNode;
		@SuppressWarnings("nls")
		String HOVER_CLASS = "hover";
		dojo.addClass((Element)parentNode, HOVER_CLASS);
		return true;
	}
	
	public boolean onMouseLeave(MouseEvent event) {
		Node parentNode = event.target.parentNode;
		@SuppressWarnings("nls")
		String HOVER_CLASS = "hover";
		dojo.removeClass((Element)parentNode, HOVER_CLASS);
		return true;
	}
	
	protected void connectEvents() {
		// stopEvent cancels the default action and stops propagation, so the hover event does not
		// bubble to outer elements; connections made through this.connect are tied to the widget.
		this.connect(this.fStartDateAttribute, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				onMouseEnter(event);
			}
		});
		this.connect(this.fStartDateAttribute, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				onMouseLeave(event);
			}
		});
		this.connect(this.fEndDateAttribute, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				onMouseEnter(event);
			}
		});
		this.connect(this.fEndDateAttribute, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				onMouseLeave(event);
			}
		});
	}
}
