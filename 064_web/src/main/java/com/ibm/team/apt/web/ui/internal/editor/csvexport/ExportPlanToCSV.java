/*
 * Builds a CSV export of the visible plan view and hands it to CSVDownloader. exportToCSV starts
 * loading all items. When the view shows a progress column, each loaded OSLC change-request
 * element without progress may start an asynchronous progress load, and
 * fPendingProgressAttributeLoadCallbackCount counts these loads. The export runs from
 * allItemsLoaded when that count is zero, or otherwise from the callback that brings it to zero.
 * doExport takes the column set of the first plan element found breadth-first. It then writes a
 * byte order mark, a header row and one row per visible plan element in depth-first order. Each
 * row starts with fixed columns (ID, optional item notes, primary location, summary, plan parent
 * ID, group), followed by the converter's sub-columns for each exportable view column.
 */
package com.ibm.team.apt.web.ui.internal.editor.csvexport;

import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.WorkItemAttributeType;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumnProvider;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.items.planning.PlanningAttributeDescription;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItem;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.IPlanningWorkItemAttribute3;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PathBuilder;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttributeAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanAttributeColumnPropertyDescriptor;
import com.ibm.team.apt.web.ui.internal.editor.actions.AllItemsLoader;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.rtc.foundation.web.ui.items.model.OslcItem;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;

import java.util.List;

public class ExportPlanToCSV extends DojoObject implements AllItemsLoader.IAllItemsLoadedListener {
	private static final String COLUMN_DELIMITER = ","; //$NON-NLS-1$
	/**
	 * Each header and data row ends with CRLF; line breaks inside a quoted cell stay a bare
	 * newline.
	 */
	private static final String NEW_LINE_DELIMITER = "\r\n"; //$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String CSV_FILE_EXTENSION = ".csv"; //$NON-NLS-1$
	/**
	 * Written once at the very start of the file so readers can detect UTF-8.
	 */
	private static final String UTF_8_BOM = "\uFEFF"; //$NON-NLS-1$
	/**
	 * Matches <br>, <br/> and <br /> in any case and at every occurrence, so HTML line breaks can
	 * become newlines.
	 */
	private static final JSRegExp BREAK_TAG_REGEX = new JSRegExp("<br\\s*[\\/]?>", "gi"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Global flag so that every double quote in a value is doubled, not only the first.
	 */
	private static final JSRegExp QUOTE_REGEX = new JSRegExp("\"", "g"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Turns attribute values into one or more cell strings and supplies matching header labels and
	 * sub-column counts, so headers and rows stay aligned.
	 */
	private final AttributeToCsvConverter fAttributeConverter;
	private final IViewModel fViewModel;
	private final IPlanModelContext fPlanModelContext;
	private final ResolvedPlanMode fResolvedPlanMode;
	private final AllItemsLoader fItemLoader;
	/**
	 * Set in doExport before the header is written; both the header and every row use it to decide
	 * on the item notes column.
	 */
	private boolean fHasStatusColumn;
	/**
	 * True from exportToCSV until the first allItemsLoaded, so a repeated completion notice does
	 * not export again.
	 */
	private boolean fLoading = false;
	/**
	 * Outstanding progress loads; the export waits until this drops back to zero.
	 */
	private int fPendingProgressAttributeLoadCallbackCount;
	
	IPlanningAttribute<?> attribute;

	private static final String DCTERMS_TITLE = "dcterms:title"; //$NON-NLS-1$

	/**
	 * The plan mode's column provider decides the property columns for a single entry.
	 */
	private IPropertyColumn[] getColumnsForEntry(ResolvedPlanMode planMode, IPlanModelContext context, IViewModelReader readAccessor, IViewEntry<?> task) {
		PlanColumnProvider columnProvider = planMode.getColumnProvider(context);
		ColumnTag provideColumnInfo = columnProvider.provideColumnInfo(task, readAccessor);
		IPropertyColumnList propertyColumns = provideColumnInfo.getPropertyColumns();
		IPropertyColumn[] columns = propertyColumns.getColumns(readAccessor);
		return columns;
	}

	/**
	 * Walks the content tree breadth-first and returns the columns of the first entry holding an
	 * IPlanElement, so every row uses that one column set.
	 */
	private IPropertyColumn[] getColumnsForAllEntries(ResolvedPlanMode planMode, IPlanModelContext context, IViewModelReader readAccessor) {
		JSArray<IViewEntry<?>> nextEntries = new JSArray<IViewEntry<?>>();
		nextEntries.push(readAccessor.getRootEntry(IViewModel.Domain.Content));

		IViewEntry<?> task;
		while (nextEntries.length > 0) {
			// Taking from the front while appending children at the back gives breadth-first
			// order, so shallower plan elements are found first.
			task = nextEntries.shift();
			List<IViewEntry<?>> children = readAccessor.getChildren(task);
			nextEntries.pushArray(new JSArray<IViewEntry<?>>(children));
			Object element = task.getElement();

			if (element instanceof IPlanElement) {
				IPropertyColumn[] columns = getColumnsForEntry(planMode, context, readAccessor, task);
				return columns;
			}
		}

		// return an empty array as a last resort
		return new IPropertyColumn[] {};
	}

	public ExportPlanToCSV(IViewModel viewModel, IPlanModelContext planModelContext, ResolvedPlanMode resolvedPlanMode, AllItemsLoader itemLoader) {
		fViewModel = viewModel;
		fPlanModelContext = planModelContext;
		fResolvedPlanMode = resolvedPlanMode;
		// The converter is bound to the context's plan model at construction, so it serves every
		// export made by this instance.
		fAttributeConverter = new AttributeToCsvConverter(fPlanModelContext.getPlanModel());
		fItemLoader = itemLoader;
	}

	/**
	 * Registers as a listener before loadAllItems, so a completion reported during that call still
	 * reaches allItemsLoaded.
	 */
	public void exportToCSV() {
		fLoading = true;
		fItemLoader.addListener(this);
		if (getHasProgressColumn()) {
			// Per-item loading of progress values is only set up when an exportable progress
			// column is present.
			fItemLoader.setItemLoadListener(newItemLoadedListener());
		}
		fItemLoader.loadAllItems();
	}

	@Override
	public void allItemsLoaded() {
		if (fLoading) {
			fItemLoader.removeListener(this);
			if (fPendingProgressAttributeLoadCallbackCount == 0) {
				doExport();
			}
			fLoading = false;
		}
	}

	private void doExport() {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				IPropertyColumn[] columns = getColumnsForAllEntries(fResolvedPlanMode, fPlanModelContext, readAccessor);
				// Must run before writeHeader, because the header and every row read this flag.
				fHasStatusColumn = hasStatusColumn(columns);
				String csv = UTF_8_BOM;
				csv += writeHeader(readAccessor, fPlanModelContext.getPlanModel(), columns);
				IViewEntry<?> rootEntry = readAccessor.getRootEntry(IViewModel.Domain.Content);
				// A null group is passed at the root; writeChildren picks up group elements as it
				// descends.
				csv += writeChildren(readAccessor, columns, rootEntry, null);
				writeCSV(csv);
				return null;
			}
		});
	}

	/**
	 * The marker column itself is filtered out by isValidColumn and written instead as the item
	 * notes column.
	 */
	private boolean hasStatusColumn(IPropertyColumn[] columns) {
		for (IPropertyColumn column : columns) {
			if (column.getId() == PlanColumns.MARKER.getIdentifier()) {
				return true;
			}
		}
		return false;
	}

	protected void writeCSV(String csv) {
		CSVDownloader.download(csv, getFileName());
	}

	/**
	 * The file name is the plan record's label plus the extension; for example, a label of Sprint
	 * 3 gives Sprint 3.csv.
	 */
	public String getFileName() {
		IPlanRecord planRecord = ((IResolvedPlan) fPlanModelContext.getPlanModel().getAdapter(IResolvedPlan.class)).getPlanRecord();
		return planRecord.getLabel() + CSV_FILE_EXTENSION;
	}

	/**
	 * The summary is dropped here because it is already written as a fixed column, and the marker
	 * column is written as item notes; the other three produce no cell.
	 */
	private boolean isValidColumn(IPropertyColumn column) {
		if (column.getId() == PlanColumns.ACTION.getIdentifier()) {
			return false;
		} else if (column.getId() == PlanColumns.MARKER.getIdentifier()) {
			return false;
		} else if (column.getId() == IPlanItem.READ_ONLY_IN_PLAN.getId()) {
			return false;
		} else if (column.getId() == IPlanItem.DIRTY.getId()) {
			return false;
		} else if (column.getId() == IPlanItem.SUMMARY.getId()) {
			return false;
		}
		return true;
	}

	private String writeColumn(String value) {
		// A null or empty value becomes a bare delimiter, with no quotes.
		if (value == null || value == EMPTY_STRING) {
			return COLUMN_DELIMITER;
		}
		// Inner quotes are doubled before the value is wrapped in quotes; for example, say "hi"
		// becomes "say ""hi""", with a trailing comma.
		String escapedValue = JSStrings.replace(value, QUOTE_REGEX, "\"\""); //$NON-NLS-1$
		String column = "\"" + escapedValue + "\"" + COLUMN_DELIMITER; //$NON-NLS-1$ //$NON-NLS-2$
		return column;
	}

	/**
	 * Writes one bare delimiter per sub-column of the attribute, so a row without a value keeps
	 * the same cell count as the header.
	 */
	private String writeEmptyColumns(IPlanningAttribute<?> id) {
		String emptyColumns = EMPTY_STRING;
		for (int index = 0; index < fAttributeConverter.getNumSubColumns(id); index++) {
			emptyColumns = emptyColumns + COLUMN_DELIMITER;
		}
		return emptyColumns;
	}

	/**
	 * Each value becomes one cell ending in a delimiter; the caller strips the last delimiter of a
	 * row.
	 */
	private String writeColumns(String values[]) {
		String columns = ""; //$NON-NLS-1$
		for (String value : values) {
			columns = columns + writeColumn(value);
		}
		return columns;
	}

	private String writeNewLine(String line) {
		return line == null ? NEW_LINE_DELIMITER : line + NEW_LINE_DELIMITER;
	}

	/**
	 * Climbs from the entry's parent, skipping non-plan entries such as groups, and gives up at
	 * the content root.
	 */
	private IPlanElement getParentElement(IViewModelReader readAccessor, IViewEntry<?> viewEntry) {
		String rootIdentifier = readAccessor.getRootEntry(IViewModel.Domain.Content).getIdentifier();
		IViewEntry<?> parent = readAccessor.getParent(viewEntry);
		while (parent != null && parent.getIdentifier() != rootIdentifier) {
			if (parent.getElement() instanceof IPlanElement) {
				return (IPlanElement) parent.getElement();
			} else if (parent.getElement() instanceof IMappable) {
				return null; // a mappable non-plan element ends the search
			}
			parent = readAccessor.getParent(parent);
		}
		return null;
	}

	/**
	 * Depth-first pre-order: each visible child's row is followed by the rows of its descendants,
	 * and an invisible child hides its whole subtree.
	 */
	private String writeChildren(IViewModelReader readAccessor, final IPropertyColumn[] columns, IViewEntry<?> parentEntry, IGroupElement groupElement) {
		String csv = EMPTY_STRING;
		List<IViewEntry<?>> childEntries = readAccessor.getChildren(parentEntry);
		IGroupElement newGroupElement = groupElement;
		Object parentElement = parentEntry.getElement();
		// A group entry replaces the inherited group, so each row is labelled with its nearest
		// enclosing group.
		if (parentElement instanceof IGroupElement) {
			newGroupElement = (IGroupElement) parentEntry.getElement();
		}
		if (childEntries != null && childEntries.size() > 0) {
			for (IViewEntry<?> childEntry : childEntries) {
				if (childEntry.isVisible()) {
					csv = csv + writeEntry(readAccessor, columns, childEntry, newGroupElement);
					csv = csv + writeChildren(readAccessor, columns, childEntry, newGroupElement);
				}
			}
		}
		return csv;
	}

	/**
	 * Only plan elements produce a row; other entries add nothing, while writeChildren still
	 * visits their children.
	 */
	private String writeEntry(IViewModelReader readAccessor, final IPropertyColumn[] columns, IViewEntry<?> viewEntry, IGroupElement groupElement) {
		if (viewEntry.getElement() instanceof IPlanElement) {
			return writePlanElement(readAccessor, columns, groupElement, viewEntry);
		} else {
			return EMPTY_STRING;
		}
	}

	private String[] singleElementArray(String value) {
		String[] array = new String[] { value };
		return array;
	}

	/**
	 * Columns without a plan-attribute descriptor, or a null element, yield a single empty cell.
	 */
	private String[] getColumnInformation(IViewModelReader readAccessor, IPropertyColumn column, IPlanElement planElement, IViewEntry<?> viewEntry) {
		if (planElement != null && column.getPropertyDescriptor() instanceof PlanAttributeColumnPropertyDescriptor) {
			IPlanningAttribute<?> attribute = ((PlanAttributeColumnPropertyDescriptor) column.getPropertyDescriptor()).getColumnAttribute();
			return getElementAttributeValues(planElement, attribute, viewEntry, readAccessor);
		}
		return singleElementArray(EMPTY_STRING);
	}

	/**
	 * When the value is absent, it returns as many empty strings as the attribute has sub-columns,
	 * keeping the row aligned.
	 */
	private String[] getElementAttributeValues(IPlanElement planElement, IPlanningAttribute<?> attribute, IViewEntry<?> viewEntry, IViewModelReader readAccessor) {
		Object attributeValue = getAttributeValue(planElement, attribute);
		if (attributeValue != null) {
			return fAttributeConverter.convertAttribute(planElement.getPlanModel(), attributeValue, viewEntry, readAccessor);
		} else {
			return createEmptyStrings(fAttributeConverter.getNumSubColumns(attribute));
		}
	}

	/**
	 * Reaches the underlying work item attribute through the IPlanningWorkItemAttribute3 adapter;
	 * it returns null when any step is missing.
	 */
	private IWorkItemAttribute getWorkItemAttribute(IPlanningAttribute<?> attribute) {
		IPlanningWorkItemAttribute3 attribute3 = (IPlanningWorkItemAttribute3) attribute.getAdapter(IPlanningWorkItemAttribute3.class);
		if (attribute3 != null) {
			PlanningWorkItemAttributeAttribute planningWorkItemAttribute = attribute3.getPlanningWorkItemAttribute();
			if (planningWorkItemAttribute != null) {
				return planningWorkItemAttribute.getWorkItemAttribute();
			}
		}
		return null;
	}
	
	/**
	 * Only items that are IWorkItem yield a working-copy proxy; for any other item it returns
	 * null.
	 */
	private WorkItemProxy getWorkItemProxy(IPlanElement planElementInterface) {
		PlanElement planElement = (PlanElement) planElementInterface;
		if (planElement.getItem() instanceof IWorkItem) {
			WorkItem item = (WorkItem) planElement.getItem();
			return (WorkItemProxy) item.getWorkingCopyObject(WorkItemProxy.class);
		}
		return null;
	}

	/**
	 * HTML work item attributes are read from the working copy and turned into plain text; every
	 * other value comes straight from the plan element.
	 */
	private Object getAttributeValue(IPlanElement planElement, IPlanningAttribute<?> attribute) {
		IWorkItemAttribute workItemAttribute = getWorkItemAttribute(attribute);
		if (workItemAttribute != null && workItemAttribute.getAttributeType() == WorkItemAttributeType.HTML) {
			WorkItemProxy workItemProxy = getWorkItemProxy(planElement);
			if (workItemProxy != null) {
				ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs();
				args.path = PathBuilder.INSTANCE.buildFor(workItemAttribute);
				WorkItemProxyClient.GetCurrentAndFetchedValuesResult values = workItemProxy.getCurrentAndFetchedValues(args);
				// A locally changed value wins over the value fetched from the server.
				Object rawValue = values.isChanged ? values.currentValue : values.fetchedValue;
				// Break tags become newlines before entities are unescaped. That way text that was
				// escaped as "&lt;br&gt;" stays literal text and is not turned into a line break.
				return Html.unescape(JSStrings.replace((String) rawValue, BREAK_TAG_REGEX, "\n")); //$NON-NLS-1$
			}
		}
		return planElement.getAttributeValue(attribute);
	}

	/**
	 * A count of zero gives an empty array, which adds no cells.
	 */
	private String[] createEmptyStrings(int numSubColumns) {
		String[] emptyStrings = new String[numSubColumns];
		for (int index = 0; index < numSubColumns; index++) {
			emptyStrings[index] = EMPTY_STRING;
		}
		return emptyStrings;
	}

	private String removeTrailingColumnDelimiter(String csv) {
		// A lone delimiter is kept; longer text loses its final delimiter, so "1","x", becomes
		// "1","x".
		if (csv.length() > COLUMN_DELIMITER.length()) {
			return JSStrings.slice(csv, 0, csv.length() - COLUMN_DELIMITER.length());
		} else {
			return csv;
		}
	}

	/**
	 * The fixed header order here must match the cell order written by writePlanElement, or values
	 * shift under the wrong headings.
	 */
	private String writeHeader(IViewModelReader readAccessor, IPlanModel planModel, IPropertyColumn[] columns) {
		String csv = EMPTY_STRING;
		// The ID attribute's sub-column layout is used for both the item ID and the plan parent ID
		// headers.
		IPlanningAttribute<Object> itemId = planModel.findAttribute(IPlanItem.ID);
		IPlanningAttribute<Object> itemSummary = planModel.findAttribute(IPlanItem.SUMMARY);

		csv = csv + writeColumns(getColumnHeaders(getAttributeLabel(IPlanItem.ID, planModel), itemId));
		if (fHasStatusColumn) {
			// Present only with a status column, matching writeMarkerColumn in each row.
			csv = csv + writeColumns(singleElementArray("Item Notes")); //$NON-NLS-1$
		}
		csv = csv + writeColumns(singleElementArray("Primary Location")); //$NON-NLS-1$
		csv = csv + writeColumns(getColumnHeaders(getAttributeLabel(IPlanItem.SUMMARY, planModel), itemSummary));
		// Uses the ID attribute's layout so it lines up with writeEmptyColumns(itemId) or with the
		// parent's ID cells.
		csv = csv + writeColumns(getColumnHeaders("Plan Parent ID", itemId)); //$NON-NLS-1$
		csv = csv + writeColumn("Group"); //$NON-NLS-1$

		for (IPropertyColumn column : columns) {
			if (isValidColumn(column)) {
				String label = column.getLabel();
				// The descriptor is cast without a check, so every exportable column is expected
				// to carry a plan attribute.
				IPlanningAttribute<?> attribute = ((PlanAttributeColumnPropertyDescriptor) column.getPropertyDescriptor()).getColumnAttribute();
				csv = csv + writeColumns(getColumnHeaders(label, attribute));
			}
		}
		// Remove trailing column delimiter from right side
		csv = removeTrailingColumnDelimiter(csv);
		return writeNewLine(csv);
	}

	/**
	 * Returns the label from the attribute's description, or an empty string if the attribute or
	 * its description is missing.
	 */
	public static String getAttributeLabel(IPlanningAttributeIdentifier attributeId, IPlanModel planModel) {
		IPlanningAttribute<?> attribute = planModel.findAttribute(attributeId);
		if (attribute != null) {
			PlanningAttributeDescription description = (PlanningAttributeDescription) attribute.getDescription();
			if (description != null) {
				return description.getLabel();
			}
		}
		return EMPTY_STRING;
	}

	private String[] getColumnHeaders(String label, IPlanningAttribute<?> attribute) {
		return fAttributeConverter.getHeaders(label, attribute);
	}

	/**
	 * Returns null for anything that is not an OSLC change request, which tells the caller to fall
	 * back to the summary attribute.
	 */
	private String[] getOslcTitleColumns(PlanElement element) {
		IUIItem item = element.getItem();
		if (item instanceof CmChangeRequestUIItem) {
			Item changeItem = ((CmChangeRequestUIItem) item).getItem();
			if ((Object) changeItem instanceof OslcItem) {
				String title = (String) ((OslcItem) (Object) changeItem).getAttributeValue(DCTERMS_TITLE);
				return singleElementArray(title);
			}
		}
		return null;
	}

	/**
	 * An OSLC title takes precedence; otherwise the summary attribute goes through the converter
	 * like any other value.
	 */
	private String[] getSummaryColumns(IViewModelReader readAccessor, IViewEntry<?> viewEntry, PlanElement planElement, IPlanningAttribute<Object> itemSummary) {
		String[] summaryStrings = getOslcTitleColumns(planElement);
		if (summaryStrings == null) {
			summaryStrings = getElementAttributeValues(planElement, itemSummary, viewEntry, readAccessor);
		}
		return summaryStrings;
	}

	private String writePlanElement(IViewModelReader readAccessor, final IPropertyColumn[] columns, IGroupElement groupElement, IViewEntry<?> viewEntry) {
		String csv = ""; //$NON-NLS-1$
		PlanElement planElement = (PlanElement) viewEntry.getElement();
		IPlanElement parentElement = getParentElement(readAccessor, viewEntry);
		IPlanModel planModel = planElement.getPlanModel();
		IPlanningAttribute<Object> itemId = planModel.findAttribute(IPlanItem.ID);
		IPlanningAttribute<Object> itemSummary = planModel.findAttribute(IPlanItem.SUMMARY);

		// Use the item ID corresponding to the plan element
		if (planElement.getItem() instanceof CmChangeRequestUIItem) {
			// Change requests write their own item ID as a single cell instead of going through
			// the ID attribute.
			CmChangeRequestUIItem changeRequest = (CmChangeRequestUIItem) planElement.getItem();
			csv = csv + writeColumns(singleElementArray(changeRequest.getItemId()));
		} else {
			csv = csv + writeColumns(getElementAttributeValues(planElement, itemId, viewEntry, readAccessor));
		}

		if (fHasStatusColumn) {
			csv = csv + writeMarkerColumn(planElement);
		}
		// Written as the literal text true or false.
		csv = csv + writeColumns(singleElementArray(viewEntry.hasTag(PrimaryLocationTag.INSTANCE) ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$
		csv = csv + writeColumns(getSummaryColumns(readAccessor, viewEntry, planElement, itemSummary));

		// Use the item ID corresponding to the parent plan element
		if (parentElement == null) {
			// Writes empty cells equal in number to the ID's sub-columns, so the group and
			// attribute cells stay under their headers.
			csv = csv + writeEmptyColumns(itemId);
		} else {
			csv = csv + writeColumns(getElementAttributeValues(parentElement, planModel.findAttribute(IPlanItem.ID), viewEntry, readAccessor));
		}
		// With no enclosing group, the group cell is a bare delimiter.
		String groupLabel = groupElement != null ? groupElement.getLabel() : null;
		csv = csv + writeColumn(groupLabel);
		for (IPropertyColumn column : columns) {
			if (isValidColumn(column)) {
				// Iterates over the same filtered columns as writeHeader, so each column's cells
				// line up with its headers.
				csv = csv + writeColumns(getColumnInformation(readAccessor, column, planElement, viewEntry));
			}
		}
		// Remove trailing column delimiter from right side
		csv = removeTrailingColumnDelimiter(csv);
		return writeNewLine(csv);
	}

	/**
	 * Scans the export's column set for an exportable column whose attribute is progress; the
	 * holder lets the read function pass back its result.
	 */
	protected boolean getHasProgressColumn() {
		final BooleanValue hasProgress = new BooleanValue();
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				IPropertyColumn[] columns = getColumnsForAllEntries(fResolvedPlanMode, fPlanModelContext, readAccessor);
				hasProgress.value = false;
				for (IPropertyColumn column : columns) {
					if (isValidColumn(column)) {
						if (column.getPropertyDescriptor() instanceof PlanAttributeColumnPropertyDescriptor) {
							IPlanningAttribute<?> attribute = ((PlanAttributeColumnPropertyDescriptor) column.getPropertyDescriptor()).getColumnAttribute();
							if (attribute.getId() == IPlanItem.PROGRESS.getId()) {
								hasProgress.value = true;
							}
						}
					}
				}
				return null;
			}
		});
		return hasProgress.value;
	}
	
	/**
	 * True only when the item is a change request that wraps an OslcItem.
	 */
	public static boolean getIsOslcElement(PlanElement element) {
		IUIItem item = element.getItem();
		if (item instanceof CmChangeRequestUIItem) {
			Item changeItem = ((CmChangeRequestUIItem) item).getItem();
			return (Object) changeItem instanceof OslcItem;
		}
		return false;
	}

	/**
	 * Writes all problems into one quoted cell, joined by newlines; for example, a warning Late
	 * and an error Unassigned give warning:Late, a newline, then error:Unassigned.
	 */
	private String writeMarkerColumn(PlanElement planElement) {
		String msg = EMPTY_STRING;
		// With no element or no status report defined, the cell is empty.
		if (planElement != null && planElement.isDefined(IPlanItem.STATUS_REPORT)) {
			PlanCheckAttribute.Problems value = (PlanCheckAttribute.Problems) planElement.getAttributeValue(IPlanItem.STATUS_REPORT);
			JSArray<PlanCheckAttribute.Problem> problems = value.getProblems();
			for (int i = 0; i < problems.length; i++) {
				PlanCheckAttribute.Problem problem = problems.get(i);
				String severity = labelForSeverity(problem.getSeverity());
				String message = problem.getMessage();
				msg = msg + NLS.bind("${0}:${1}", severity, message); //$NON-NLS-1$
				// Status delimiter (new line character)
				if (i < problems.length - 1) {
					msg = msg + "\n"; //$NON-NLS-1$
				}
			}
		}
		return writeColumn(msg);
	}

	/**
	 * ERROR and FATAL_ERROR both map to error; any other severity gives null.
	 */
	private String labelForSeverity(Severity severity) {
		switch (severity) {
		case INFO:
			return "info"; //$NON-NLS-1$
		case WARNING:
			return "warning"; //$NON-NLS-1$
		case ERROR:
		case FATAL_ERROR:
			return "error"; //$NON-NLS-1$
		default:
			return null;
		}
	}

	/**
	 * A mutable holder, because the anonymous read function can only capture final locals.
	 */
	private static class BooleanValue {
		boolean value = false;
	}
	
	/**
	 * Only OSLC elements whose progress is not yet defined are loaded; each load is counted so the
	 * export waits for all of them.
	 */
	private void loadOslcProgressAttribute(IViewEntry<?> viewEntry) {
		Object element = viewEntry.getElement();
		if (element instanceof PlanElement) {
			PlanElement planElement = (PlanElement) element;
			if (getIsOslcElement(planElement) && !planElement.isDefined(IPlanItem.PROGRESS)) {
				IFuture<Void, Object> deferred = new Future<Void, Object>();
				// Counted before initialize is called, so a callback that fires at once still sees
				// a balanced count.
				fPendingProgressAttributeLoadCallbackCount++;
				deferred.setCallback(new IFuture.IResultCallback<Void>() {
					@Override
					public void call(Void result) {
						fPendingProgressAttributeLoadCallbackCount--;
						if (fPendingProgressAttributeLoadCallbackCount == 0) {
							// The last completed load starts the export that allItemsLoaded
							// deferred.
							doExport();
						}
					}
				});
				planElement.getPlanModel().initialize(new IPlanningAttributeIdentifier[] {IPlanItem.PROGRESS}, new IPlanElement[] {planElement}, deferred, new Flag[0]);
			}
		}
	}
	
	/**
	 * Forwards each loaded entry to loadOslcProgressAttribute; exportToCSV installs it only when a
	 * progress column exists.
	 */
	public AllItemsLoader.IItemLoadedListener newItemLoadedListener() {
		return new AllItemsLoader.IItemLoadedListener() {
			@Override
			public void itemLoaded(IViewEntry<?> viewEntry) {
				loadOslcProgressAttribute(viewEntry);
			}
			
		};
	}
}
