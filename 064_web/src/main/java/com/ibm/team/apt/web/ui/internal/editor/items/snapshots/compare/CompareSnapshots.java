/*
 * Renders a side-by-side comparison of two plan snapshots as a dijit widget with a grid. The
 * constructor stores the two snapshot DTOs, the comparison DTO and the plan model. It also builds
 * the page container with a link holder and reads hours per day and days per week from the
 * project's duration configuration. postCreate adds the back link, then builds a root model list
 * with two groups: an overview group of attribute rows and a progress bar, and a work items group
 * that pairs added, removed and changed items by position. A view model feeds that list into the
 * grid, and the page replaces the widget's DOM. Clicking the back link hides the page, destroys
 * the grid and asks the snapshots list to show its snapshot page.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotComparisonDTO;
import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotMemberDTO;
import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotWorkItemMemberDTO;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsTableStyle;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.DateFormatUtil;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.NumberFormatUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

import java.util.List;

/**
 * Widget for the compare page; the row labels it builds are plain English literals, which is why
 * NLS warnings are suppressed for the class.
 */
@SuppressWarnings("nls")
public class CompareSnapshots extends _Widget {

    /**
     * CSS class names put on the page container, the link holder, the anchor and the div that
     * wraps the grid.
     */
    public static final String COMPARE_SNAPSHOT_PAGE_CLASS = "compareSnapshotsPage"; //$NON-NLS-1$
    public static final String SNAPSHOTS_LINK_CLASS = "linkToSnapshots"; //$NON-NLS-1$
    public final static String SNAPSHOTS_LINK_TITLE_CLASS = "linktitle"; //$NON-NLS-1$
    public static final String SECTION_TITLE_CLASS = "sectionTitle"; //$NON-NLS-1$

    /**
     * Type tags for createRowData; that method compares the type with ==, so callers pass these
     * constants rather than equal strings built at run time.
     */
    public final static String DATE_TYPE = "Date"; //$NON-NLS-1$
    public final static String INTEGER_TYPE = "Integer"; //$NON-NLS-1$
    /**
     * Placeholder shown for empty values, empty differences, dates that cannot be compared and
     * not-accessible counts of zero or less.
     */
    public final static String UNSET_VALUE = "--"; //$NON-NLS-1$
    /**
     * Owner of the snapshot page; it receives the compare grid and is asked to show its page again
     * when the user goes back.
     */
    public final SnapshotsList fSnapshotsList;
    /**
     * The first snapshot supplies the added work items and the second snapshot supplies the
     * removed ones; changed items come from fSnapshotsComparison, which also holds the precomputed
     * differences shown in the delta column.
     */
    public final CompareSnapshotMemberDTO fFirstSnapshot;
    public final CompareSnapshotMemberDTO fSecondSnapshot;
    public final CompareSnapshotComparisonDTO fSnapshotsComparison;
    private HTMLElement fLinkToSnapshots;
    private HTMLElement fSectionTitle;
    private HTMLElement fCompareSnapshotsPage;
    private ViewModel fViewModel;
    private GridViewer fCompareSSGridViewer;

    /**
     * Used only for the date rows, so their differences are measured in calendar time (24 hours a
     * day, 7 days a week) rather than working time.
     */
    public static final int DEFAULT_HRS_PER_DAY = 24;
    public static final int DEFAULT_DAYS_PER_WEEK = 7;
    /**
     * Taken from the project's duration configuration and used to format the size, work and delta
     * rows; fWorkingTimePerDay is in whole hours.
     */
    private int fDaysPerWeek;
    private int fWorkingTimePerDay;
    private IPlanModel fPlanModel;
    
  
    /**
     * Initializes the UI with the comparison results, and creates the object
     * 
     * @param compareSnapshotsParams
     */
    public CompareSnapshots(CompareSnapshotsParameters compareSnapshotsParams) {
        // The superclass constructor must run first; the fields below are read later by
        // postCreate.
        super(compareSnapshotsParams);
        fSnapshotsList = compareSnapshotsParams.snapshotsList;
        this.fFirstSnapshot = compareSnapshotsParams.firstSnapshot;

        this.fSecondSnapshot = compareSnapshotsParams.secondSnapshot;
        this.fSnapshotsComparison = compareSnapshotsParams.snapshotsComparison;
        this.fPlanModel = compareSnapshotsParams.planModel;
        // The page container is built here, and the link holder is inserted as its first child so
        // the back link stays above the section title that populateCompareSnapshotsData appends
        // later.
        this.fCompareSnapshotsPage = (HTMLElement) dojo.doc.createElement(HTMLTags.DIV);
        dojo.addClass(this.fCompareSnapshotsPage, COMPARE_SNAPSHOT_PAGE_CLASS);
        this.fLinkToSnapshots = (HTMLElement) dojo.doc.createElement(HTMLTags.DIV);
        dojo.addClass(this.fLinkToSnapshots, SNAPSHOTS_LINK_CLASS);
        this.fCompareSnapshotsPage.insertBefore(fLinkToSnapshots, fCompareSnapshotsPage.firstChild);
        // The plan model is adapted to IResolvedPlan to reach the plan record's project area,
        // whose configuration supplies the duration settings.
        IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
        IProjectConfiguration projConfig = PlanningClient2.getInstance().getProjectConfiguration(projectArea);
        IDurationConfiguration durationConfig = projConfig.getDurationConfiguration();
        fDaysPerWeek = durationConfig.getDaysPerWeek();
        long workingTimePerDay = durationConfig.getWorkingTimePerDay();
        // The working time per day arrives in milliseconds and is cut to whole hours by long
        // division by 3,600,000; for example 28,800,000 ms gives 8, while 27,000,000 ms (7.5 h)
        // gives 7.
        fWorkingTimePerDay = (int) (workingTimePerDay / (long) (1000 * 60 * 60));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.jdojo.dijit._Widget#postCreate()
     */
    @Override
    public void postCreate() {
        // Runs after the widget's DOM exists; first the back link is filled into the holder made
        // in the constructor, then the grid is built and swapped into domNode.
        super.postCreate();
        createLinkToSnapshots();
        populateCompareSnapshotsData();
    }

    /**
     * Creates the "Link to Snapshots" back to the original editor
     */
    private void createLinkToSnapshots() {
        // The anchor points at the current location only to have a valid target; a plain click is
        // stopped in the handler below, so it does not navigate.
        String href = BrowserEnvironment.window.location.href;
        final String title = "Back to Snapshots";
        HTMLElement linkToSnapshots = (HTMLElement) dojo.create(HTMLTags.A, 
                new HTMLAnchorElement.HTMLAnchorElementAttrs().href(href).title(title).className(SNAPSHOTS_LINK_TITLE_CLASS));
                
        linkToSnapshots.appendChild(dojo.doc.createTextNode(title));
        // Registered through the widget's connect, so the listener is tied to this widget's
        // lifetime.
        connect(linkToSnapshots, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Stopping the event cancels the anchor's default navigation before the page is
                // switched back in script.
                dojo.stopEvent(event);
                viewSnapshots(event);
            }

        });
        fLinkToSnapshots.appendChild(linkToSnapshots);
    }

    /**
     * Populates the GridViewer with all the Elements being compared
     */
    protected void populateCompareSnapshotsData() {
        // Initialize and create the grid viewer instance
        fCompareSSGridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new CompareGadgetFactory(), new SnapshotsTableStyle()));
        fViewModel = new ViewModel();
        fViewModel.setViewer(fCompareSSGridViewer);
        // The snapshots list is handed the same grid so it has access to the compare grid this
        // page shows.
        fSnapshotsList.setCompareGridViewer(fCompareSSGridViewer);
        // Creating the model elements
        final CompareElementsList compareSSModel = createModel();
        // The transformer turns the CompareElementsList into view entries; the model list is built
        // before it is given as input.
        fViewModel.setModelTransformer(new CompareTransformer());
        fViewModel.setInput(compareSSModel);
        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                // Index 0 is the overview group, because createModel adds it before the work items
                // group; its entries are read during the update, but expansion is deferred to
                // executeAfterUpdate so it acts on entries the update has finished.
                final List<IViewEntry<CompareGroupElement>> elementEntries = updateAccessor.getElementEntries(compareSSModel.getGroupElements().get(0));
                updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                    public void run() {
                        // Guards against a group that produced no entries, in which case nothing
                        // is expanded.
                        if (!elementEntries.isEmpty()) {
                            // expand the first group
                            fViewModel.setEntryExpandState(elementEntries.get(0), true); 
                        }
                    }
                });
                // The update function has no result to return, so it returns null for the Void
                // type.
                return null;
            }
        });
        // The grid's node is wrapped in a section-title div placed after the link holder, and the
        // whole page then replaces the children of this widget's domNode.
        Document doc = dojo.doc;
        this.fSectionTitle = (HTMLElement) doc.createElement(HTMLTags.DIV);
        dojo.addClass(fSectionTitle, SECTION_TITLE_CLASS);
        fCompareSnapshotsPage.appendChild(this.fSectionTitle);
        fSectionTitle.appendChild(fCompareSSGridViewer.domNode);
        parser.replaceChildren(this.domNode, fCompareSnapshotsPage);
    }

    /**
     * @return viewModel to give access to the view entries
     */
    public ViewModel getCompareSnapshotViewModel() {
        // Null until postCreate has run populateCompareSnapshotsData.
        return fViewModel;
    }

    /**
     * Creates each of our CompareElementer and Group objects and add them to the model
     */
    private CompareElementsList createModel() {

        // Builds a " - date and time" suffix for the header from the snapshot's ISO modified
        // stamp; an empty stamp gives an empty suffix, so the header shows the name alone.
        String firstSnapshotTimestamp = isEmptyValue(fFirstSnapshot.modified) ? "" : " - " + DateFormatUtil.formatDateWithOptions(
            Stamp.fromISOString(fFirstSnapshot.modified).toUTCString(), "date and time", "medium");

        String secondSnapshotTimestamp = isEmptyValue(fSecondSnapshot.modified) ? "" : " - "
            + DateFormatUtil.formatDateWithOptions(Stamp.fromISOString(fSecondSnapshot.modified).toUTCString(), "date and time", "medium");

        CompareHeaderParams compareSnapshotHeaderParams = buildCompareHeaderParams(fFirstSnapshot.name, firstSnapshotTimestamp, fSecondSnapshot.name,
            secondSnapshotTimestamp);
        // Order matters: the overview group is added before the work items group, and
        // populateCompareSnapshotsData expands group 0 on the assumption that it is the overview.
        CompareElementsList rootElement = new CompareElementsList(compareSnapshotHeaderParams);
        populateOverviewGroup(rootElement);
        populateWorkItemsGroup(rootElement);
        return rootElement;
    }

    /**
     * Create the group element for the OVERVIEW model
     * 
     * @param rootElement
     */
    private void populateOverviewGroup(CompareElementsList rootElement) {
        // Rows are added to the root list with this group as parent, and they appear in the order
        // they are added below.
        CompareGroupElement groupElement = new CompareGroupElement(CompareRowsEnum.OVERVIEW.getId(), CompareRowsEnum.OVERVIEW.getLabel());
        rootElement.addGroupElement(groupElement);
        // iteration start
        rootElement.addSnapshotElement(createRowData("Iteration Start Date", fFirstSnapshot.iterationStart, fSecondSnapshot.iterationStart, null,
            DATE_TYPE, false, groupElement));
        // iteration end
        rootElement.addSnapshotElement(createRowData("Iteration End Date", fFirstSnapshot.iterationEnd, fSecondSnapshot.iterationEnd, null, DATE_TYPE,
            false, groupElement));
        // scheduled dates
        rootElement.addSnapshotElement(createRowData("Scheduled Start Date", fFirstSnapshot.scheduledStart, fSecondSnapshot.scheduledStart, null,
            DATE_TYPE, false, groupElement));
        rootElement.addSnapshotElement(createRowData("Scheduled End Date", fFirstSnapshot.scheduledEnd, fSecondSnapshot.scheduledEnd, null, DATE_TYPE,
            false, groupElement));
        // Total number of work items
        rootElement.addSnapshotElement(createRowData("Work Items Total", String.valueOf(fFirstSnapshot.totalCount), String.valueOf(fSecondSnapshot.totalCount),
            String.valueOf(fSnapshotsComparison.totalCountDiff), INTEGER_TYPE, false, groupElement));
        // New
        rootElement.addSnapshotElement(createRowData("New", String.valueOf(fFirstSnapshot.newCount), String.valueOf(fSecondSnapshot.newCount),
            String.valueOf(fSnapshotsComparison.newCountDiff), INTEGER_TYPE, true, groupElement));
        // In Progress
        rootElement.addSnapshotElement(createRowData("In Progress", String.valueOf(fFirstSnapshot.inProgressCount), String.valueOf(fSecondSnapshot.inProgressCount),
            String.valueOf(fSnapshotsComparison.inProgressCountDiff), INTEGER_TYPE, true, groupElement));
        // Closed
        rootElement.addSnapshotElement(createRowData("Closed", String.valueOf(fFirstSnapshot.resolvedCount), String.valueOf(fSecondSnapshot.resolvedCount),
            String.valueOf(fSnapshotsComparison.resolvedCountDiff), INTEGER_TYPE, true, groupElement));
        // Not Accessible
        String notAccessibleCountStrInFirstSnapshot = UNSET_VALUE;
        // A not-accessible count of zero or less is shown as the placeholder, and this row's
        // difference is always the placeholder.
        if (fFirstSnapshot.notAccessibleCount > 0) {
            notAccessibleCountStrInFirstSnapshot = String.valueOf(fFirstSnapshot.notAccessibleCount);
        }
        String notAccessibleCountStrInSecondSnapshot = UNSET_VALUE;
        if (fSecondSnapshot.notAccessibleCount > 0) {
            notAccessibleCountStrInSecondSnapshot = String.valueOf(fSecondSnapshot.notAccessibleCount);
        }
        rootElement.addSnapshotElement(createRowData("Not Accessible", notAccessibleCountStrInFirstSnapshot, notAccessibleCountStrInSecondSnapshot, UNSET_VALUE,
            INTEGER_TYPE, true, groupElement));
        // Size rows are added only when the plan has a complexity attribute with a non-null label,
        // for example a label "Points" gives "Points Done" and "Points Left".
        String sizeLabel = getSizeLabel();
        if (sizeLabel != null) {
            PlanningAttributeType complexityAttributeType = getComplexityAttributeType();
            String sizeDoneLabel = sizeLabel + " Done";
            String sizeLeftLabel = sizeLabel + " Left";
            // Complexity types other than duration show the raw numbers, while a duration
            // complexity is formatted with the plan's working hours and days per week.
            if (complexityAttributeType != PlanningAttributeType.DURATION) {
                // "Size Completed"
                rootElement.addSnapshotElement(createRowData(sizeDoneLabel, String.valueOf(fFirstSnapshot.sizeCompleted), String.valueOf(fSecondSnapshot.sizeCompleted),
                    String.valueOf(fSnapshotsComparison.sizeCompletedDiff), INTEGER_TYPE, false, groupElement));
                // "Size Left"
                rootElement.addSnapshotElement(createRowData(sizeLeftLabel, String.valueOf(fFirstSnapshot.sizeLeft), String.valueOf(fSecondSnapshot.sizeLeft),
                    String.valueOf(fSnapshotsComparison.sizeLeftDiff), INTEGER_TYPE, false, groupElement));
            } else {
                // "size Completed"
                rootElement.addSnapshotElement(createRowDataForDurationType(sizeDoneLabel, fFirstSnapshot.sizeCompleted, fSecondSnapshot.sizeCompleted,
                    fSnapshotsComparison.sizeCompletedDiff, groupElement));
                // "size Left" 
                rootElement.addSnapshotElement(createRowDataForDurationType(sizeLeftLabel,
                    fFirstSnapshot.sizeLeft, fSecondSnapshot.sizeLeft, fSnapshotsComparison.sizeLeftDiff, groupElement));
            }
        }
        
        // "Work Completed"
        rootElement.addSnapshotElement(createRowDataForDurationType("Work Done", fFirstSnapshot.workCompleted, fSecondSnapshot.workCompleted,
            fSnapshotsComparison.workCompletedDiff,groupElement));
        // "Work Left"
        rootElement.addSnapshotElement(createRowDataForDurationType("Work Left", fFirstSnapshot.workLeft, fSecondSnapshot.workLeft,
            fSnapshotsComparison.workLeftDiff,groupElement));
        
        // The progress bar is the last overview row; building it normalizes -1 markers on both
        // snapshot DTOs.
        rootElement.addSnapshotElement(new CompareProgressBarElement(buildCompareProgressBarElementParams(), groupElement));
    }

    /**
     * Returns the complexity attribute
     */
    private ComplexityAttribute getComplexityAttribute() {
        // The cast passes null through, so callers check for null when the plan has no complexity
        // attribute.
        IPlanningAttribute<?> attribute = fPlanModel.findAttribute(IPlanItem.COMPLEXITY);
        ComplexityAttribute complexity = (ComplexityAttribute) attribute;
        return complexity;
    }
    /**
     * Returns the complexity attribute Type
     */
    private PlanningAttributeType getComplexityAttributeType() {
        // Null when there is no complexity attribute; populateOverviewGroup only reaches this when
        // a size label exists.
        ComplexityAttribute complexity = getComplexityAttribute();
        if (complexity != null) {
            IPlanningAttributeDescription complexityDesc = complexity.getDescription();
            return  complexityDesc.getAttributeType();
        }
        return null;
    }
    /**
     * Returns the size label of the complexity attribute
     * @return size label
     */
    private String getSizeLabel() {
        ComplexityAttribute complexity = getComplexityAttribute();
        if (complexity != null) {
            ComplexityAttribute.ComplexityPresentation complexityPresentation = complexity.getPresentationOptions();
            // The label may itself be null, which also makes populateOverviewGroup skip the size
            // rows.
            return complexityPresentation.label;
        }
        return null;
    }

    /**
     * Create the group element for the WORKITEM model
     * 
     * @param rootElement
     */
    private void populateWorkItemsGroup(CompareElementsList rootElement) {
        // create the group element for the parent node of the workitem model element 
        CompareGroupElement groupElement = new CompareGroupElement(CompareRowsEnum.WORKITEMS.getId(), CompareRowsEnum.WORKITEMS.getLabel());
        rootElement.addGroupElement(groupElement);
        // list of 'Added' work items
        CompareSnapshotWorkItemMemberDTO[] addedWorkItems = fFirstSnapshot.addedWorkItems;
        int maxLength = 0;
        if (addedWorkItems != null) {
            maxLength = addedWorkItems.length;
        }
        // list of 'Removed' work items
        CompareSnapshotWorkItemMemberDTO[] removedWorkItems = fSecondSnapshot.removedWorkItems;
        if (removedWorkItems != null) {
            maxLength = JSMath.max(maxLength, removedWorkItems.length);
        }
        // list of 'Modified' work items
        CompareSnapshotWorkItemMemberDTO[] changedWorkItems = fSnapshotsComparison.changedWorkItems;
        if (changedWorkItems != null) {
            maxLength = JSMath.max(maxLength, changedWorkItems.length);
        }
        // Row i holds the i-th added, removed and changed item together; the lists are paired by
        // position, not matched by work item.
        for (int index = 0; index < maxLength; index++) {
            CompareSnapshotWorkItemMemberDTO removedWorkItem = null;
            CompareSnapshotWorkItemMemberDTO addedWorkItem = null;
            CompareSnapshotWorkItemMemberDTO modifiedWorkItem = null;
            if (removedWorkItems != null) {
                if (removedWorkItems[index] != null) {
                    removedWorkItem = removedWorkItems[index];
                }
            }
            if (addedWorkItems != null) {
                if (addedWorkItems[index] != null) {
                    addedWorkItem = addedWorkItems[index];
                }
            }
            if (changedWorkItems != null) {
                if (changedWorkItems[index] != null) {
                    modifiedWorkItem = changedWorkItems[index];
                }
            }
            // Row ids are the group id followed by the index, so each row in the group has a
            // distinct id.
            String id = CompareRowsEnum.WORKITEMS.getId() + JSNumbers.toString(index);
            rootElement.addSnapshotElement(new CompareWorkItemElement(id, modifiedWorkItem, removedWorkItem, addedWorkItem, groupElement));
        }
        // if the list of work items are empty, create an empty node 
        if(maxLength == 0) {
            String id = CompareRowsEnum.WORKITEMS.getId() + JSNumbers.toString(maxLength);
            rootElement.addSnapshotElement(new CompareWorkItemElement(id, null, null, null, groupElement));
        }
    }
    /** 
     * Method to create a row of data in the Compare HTML Table for Duration based fields
     * @param id  id for the attribute
     * @param snapshotOneAttribute    value captured in first snapshot for compare field
     * @param snapshotTwoAttribute 	  value captured in second snapshot for compare field
     * @param delta	difference in value between the two snapshots for field
     * @param groupElement 
     */
    private CompareElement createRowDataForDurationType(String id, long snapshotOneAttribute, long snapshotTwoAttribute, 
    		long delta, CompareGroupElement groupElement) {
    	// Negative snapshot values such as the -1 unset marker are shown as a zero duration; the
    	// delta is not clamped, so a decrease can still be shown.
    	CompareElement result = null;    	 
        long lZero = 0;
        if (snapshotOneAttribute < 0){  
            snapshotOneAttribute = lZero;
        } 
        if (snapshotTwoAttribute < 0) {
            snapshotTwoAttribute = lZero;
        } 
        
        // All three values are formatted with the plan's working hours per day and days per week,
        // without the fourth-argument option.
        String duration1 = NumberFormatUtil.formatDuration(snapshotOneAttribute,fWorkingTimePerDay, fDaysPerWeek,false);
        String duration2 = NumberFormatUtil.formatDuration(snapshotTwoAttribute,fWorkingTimePerDay, fDaysPerWeek,false);
        String deltaValue = NumberFormatUtil.formatDuration(delta, fWorkingTimePerDay, fDaysPerWeek,false);
        // The label doubles as the row id and attribute name, and duration rows are never
        // sub-rows.
        CompareElementParams compareElementParams = buildCompareSnapshotElement(id, id, duration1, deltaValue, duration2, false);
    	result = new CompareElement(compareElementParams,groupElement);
    	return result;   	   	
    }
    
    /**
     * Set up our progress information parameters
     * 
     * @return params
     */
    private CompareProgressBarElementParams buildCompareProgressBarElementParams() {
        CompareProgressBarElementParams compareProgressBarElementParams = new CompareProgressBarElementParams();
        // The progress row uses the fixed id and name "Progress".
        compareProgressBarElementParams.id = "Progress";
        compareProgressBarElementParams.attributeName = "Progress";
        compareProgressBarElementParams.firstSnapshotProgressInfo = buildProgressInformationParams(fFirstSnapshot);
        compareProgressBarElementParams.secondSnapshotProgressInfo = buildProgressInformationParams(fSecondSnapshot);

        return compareProgressBarElementParams;
    }

    /**
     * @param compareSnapshotMember
     * @return snapshotProgressInfo
     */
    private ProgressInformationParams buildProgressInformationParams(CompareSnapshotMemberDTO compareSnapshotMember) {
        ProgressInformationParams snapshotProgressInfo = new ProgressInformationParams();
        // The DTO is changed in place, so the fields of fFirstSnapshot and fSecondSnapshot hold 0
        // instead of -1 from here on; only workCompleted, newCount, resolvedCount and
        // estimatedCount are normalized, and workLeft and inProgressCount pass through as they
        // are.
        compareSnapshotMember = validateAndUpdateDTO(compareSnapshotMember);
        snapshotProgressInfo.workCompleted = compareSnapshotMember.workCompleted;
        snapshotProgressInfo.workRemaining = compareSnapshotMember.workLeft;
        // Open items are new plus in progress, for example 4 new and 3 in progress give 7.
        snapshotProgressInfo.openCount = compareSnapshotMember.newCount + compareSnapshotMember.inProgressCount;
        snapshotProgressInfo.resolvedCount = compareSnapshotMember.resolvedCount;
        snapshotProgressInfo.estimatedCount = compareSnapshotMember.estimatedCount;
        
        return snapshotProgressInfo;
    }

    /**
     * Set up our header parameter list
     * 
     * @param firstSnapshotName
     * @param firstSnapshotTimestamp
     * @param secondSnapshotName
     * @param secondSnapshotTimestamp
     * @return compareHeaderParams
     */
    private CompareHeaderParams buildCompareHeaderParams(String firstSnapshotName, String firstSnapshotTimestamp, String secondSnapshotName,
                                                         String secondSnapshotTimestamp) {
        CompareHeaderParams compareHeaderParams = new CompareHeaderParams();
        compareHeaderParams.firstSnapshotName = firstSnapshotName;
        compareHeaderParams.firstSnapshotTimestamp = firstSnapshotTimestamp;
        compareHeaderParams.secondSnapshotName = secondSnapshotName;
        compareHeaderParams.secondSnapshotTimestamp = secondSnapshotTimestamp;
        return compareHeaderParams;
    }

    /**
     * Set up our per element parameter list
     * 
     * @param id
     * @param attributeName
     * @param firstSnapshotAttribute
     * @param attributeDifference
     * @param secondSnapshotAttribute
     * @param isSubRow
     * @return compareElementParams
     */
    private CompareElementParams buildCompareSnapshotElement(String id, String attributeName, String firstSnapshotAttribute, String attributeDifference,
                                                             String secondSnapshotAttribute, boolean isSubRow) {

        // Plain value holder; createRowData and createRowDataForDurationType pass the same string
        // as id and attribute name.
        CompareElementParams compareElementParams = new CompareElementParams();
        compareElementParams.id = id;
        compareElementParams.attributeName = attributeName;
        compareElementParams.firstSnapshotAttribute = firstSnapshotAttribute;
        compareElementParams.attributeDifference = attributeDifference;
        compareElementParams.secondSnapshotAttribute = secondSnapshotAttribute;
        compareElementParams.isSubRow = isSubRow;
        return compareElementParams;
    }
    
    /** 
     * Method to createa row of data in the Compare HTML Table for all generic fields
     * @param id    id and name of the attribute
     * @param snapshotOneAttribute    value captured in first snapshot for compare field
     * @param snapshotTwoAttribute 	  value captured in second snapshot for compare field
     * @param comparison	difference in value between the two snapshots for field
     * @param type	field data type
     * @param subRow	
     * @param groupElement 
     */
    private CompareElement createRowData(String id, String snapshotOneAttribute, String snapshotTwoAttribute, 
    		String comparison, String type, boolean subRow, CompareGroupElement groupElement) {
    	
    	 CompareElement result = null;    	 
    	
    	CompareElementParams compareElementParams = new CompareElementParams();
    	
    	// An empty or null difference shows the placeholder; the date rows rely on this, because
    	// they always pass null.
    	if (isEmptyValue(comparison)) {
    		comparison = UNSET_VALUE;
    	}    	

    	// Reference comparison against DATE_TYPE and INTEGER_TYPE; any other type leaves the
    	// values untouched.
    	if (type == DATE_TYPE) { 
    		// A date difference is computed only when both snapshots have a date; otherwise the
    		// difference stays the placeholder.
    		if (!isEmptyValue(snapshotOneAttribute) 
					&& !isEmptyValue(snapshotTwoAttribute) ) {
    			// Keeps the first 10 characters of the ISO stamp, the YYYY-MM-DD part, and turns
    			// the dashes into slashes, so the time of day is dropped and the difference is in
    			// whole days.
    			String sDate1 = snapshotOneAttribute.substring(0, 10); 
    			sDate1 = sDate1.replace("-", "/");
    			sDate1 = sDate1.replace("-", "/");
    			JSDate date1 = new JSDate(sDate1);
    			
    			String sDate2 = snapshotTwoAttribute.substring(0, 10); 
    			sDate2 = sDate2.replace("-", "/");
    			sDate2 = sDate2.replace("-", "/");
    			JSDate date2 = new JSDate(sDate2);	
    			
				// The difference is taken in milliseconds and made absolute, so the order of the
				// two snapshots does not matter; for example dates 10 days apart give 864,000,000
				// ms, formatted with 24-hour days and 7-day weeks.
				int dateDiff = Date.difference(date1, date2, "millisecond");
				
				long millis = (long) JSMath.abs(dateDiff);				
				comparison = NumberFormatUtil.formatDuration(millis, DEFAULT_HRS_PER_DAY, DEFAULT_DAYS_PER_WEEK, false);
			} 
        	// Each date is shown in the short date format, or as the placeholder when it is empty.
        	snapshotOneAttribute = formatDate(snapshotOneAttribute); 
        	snapshotTwoAttribute = formatDate(snapshotTwoAttribute);
    	}
        else if (type == INTEGER_TYPE) {    
        	// Empty integer values are shown as the placeholder.
        	snapshotOneAttribute = isEmptyValue(snapshotOneAttribute) ? UNSET_VALUE : snapshotOneAttribute;
        	snapshotTwoAttribute = isEmptyValue(snapshotTwoAttribute) ? UNSET_VALUE : snapshotTwoAttribute;
        }    	
    	
    	compareElementParams = buildCompareSnapshotElement(id, id, snapshotOneAttribute, comparison, snapshotTwoAttribute, subRow);
    	result = new CompareElement(compareElementParams,groupElement);
    	return result;    	
    	
    }

	/**
	 * Validate the string value for a null or empty string 
	 *
	 * @param value the String value
	 * @return true if the given string is null or empty
	 */
	protected boolean isEmptyValue(String value) {
		// Delegates to DateFormatUtil so this class and its date helpers share one test for null
		// and empty strings.
		return DateFormatUtil.isEmptyValue(value);
	}

	/**
	 * Replaces unset (-1) values of the snapshot member with 0
	 * 
	 * @param compareSnapshotMember
	 * @return the updated snapshot member
	 */
	protected CompareSnapshotMemberDTO validateAndUpdateDTO(CompareSnapshotMemberDTO compareSnapshotMember) {
		// -1 marks an unset value and is turned into 0; the argument object itself is changed and
		// then returned.
		compareSnapshotMember.workCompleted = compareSnapshotMember.workCompleted == -1 ? 0 : compareSnapshotMember.workCompleted;
		compareSnapshotMember.newCount = compareSnapshotMember.newCount == -1 ? 0 : compareSnapshotMember.newCount;
		compareSnapshotMember.resolvedCount = compareSnapshotMember.resolvedCount == -1 ? 0 : compareSnapshotMember.resolvedCount;
		compareSnapshotMember.estimatedCount = compareSnapshotMember.estimatedCount == -1 ? 0 : compareSnapshotMember.estimatedCount;

		return compareSnapshotMember;
	}
    /**
     * Click Event listener to return to the snapshots page
     * @param event
     */
    private void viewSnapshots(MouseEvent event) {
    	// The page is hidden first, then the grid is destroyed along with its DOM (preserveDom
    	// false), and then the snapshot page is shown again.
    	hideCompareSnapshots();
    	fCompareSSGridViewer.destroy(false);
    	fSnapshotsList.showSnapshotPage();
    }
    
    /**
     * Hide the Compare Snapshots page
     */
    public void hideCompareSnapshots() {
    	// Hides the page with display none; its nodes stay in the document.
    	dojo.style(fCompareSnapshotsPage, "display", "none");
    }
    
    /**
     * Date format
     * @param sDate
     * @return the formatted date, or UNSET_VALUE if the date is empty
     */
    private String formatDate(String sDate) {
    	// Empty stamps give the placeholder; others are parsed as ISO, turned into a UTC string
    	// and formatted by DateFormatUtil.
    	if (isEmptyValue(sDate)) {
    		return UNSET_VALUE;
    	}
    	return DateFormatUtil.formatDate(Stamp.fromISOString(sDate).toUTCString());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.jdojo.dijit._Widget#destroy(boolean)
     */
    @Override
    public void destroy(boolean preserveDom) {
        // Only delegates to the superclass; the grid is destroyed separately when the user goes
        // back to the snapshots.
        super.destroy(preserveDom);
    }
}
