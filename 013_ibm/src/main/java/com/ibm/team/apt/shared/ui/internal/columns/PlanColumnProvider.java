/*
 * Builds the column layout of a plan view. The constructor turns column descriptions into property
 * descriptors. refreshHeader then adds one property column list per kind of element (plan element,
 * group, schedule group) to the root entry column, and caches a ColumnTag for each kind, which
 * provideColumnInfo returns by element type. Hidden ids and size overrides sit in maps that are
 * read only while refreshHeader builds the lists, so changes to them show up at the next refresh.
 * refreshHeader must run before provideColumnInfo, because the tag maps are unset until then.
 */
package com.ibm.team.apt.shared.ui.internal.columns;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.ui.essentials.IColumnContext;
import com.ibm.team.apt.api.ui.essentials.IGanttColumnPropertyDescriptor;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.IPlanningLinkProvider;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttLinkProvider;
import com.ibm.team.apt.shared.ui.structure.ScheduleGroupElement;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Size;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Unit;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

public class PlanColumnProvider extends DojoObject implements IPlanningAttributeDependent {

	/**
	 * Minimum size, maximum size and weight, passed unchanged to IPropertyColumn.setSize for a
	 * general column whose id has an entry in fColumnSize.
	 */
	public static class SizeData {
		IColumn.Size min;
		IColumn.Size max;
		double weight;
		
		public SizeData(Size min, Size max, double weight) {
			super();
			this.min = min;
			this.max = max;
			this.weight = weight;
		}
	}
	
	/**
	 * Keyed by IPlanningAttributeIdentifier.getId() but looked up by descriptor getId(), so an
	 * override applies only when the two ids are equal.
	 */
	private final JSMap<SizeData> fColumnSize= new JSMap<SizeData>();
	/**
	 * Holds only hidden ids: an id that is absent counts as visible, so any new column is shown by
	 * default.
	 */
	private final JSMap<Boolean> fHiddenColumns= new JSMap<Boolean>();
    protected boolean fShowWorkItemHeadersInRoot;
    /**
     * Filled during refreshHeader with the Gantt header lists, then possibly the plan element
     * list; the root entry gets a tag only when this is non-empty.
     */
    private JSArray<IColumnList> fRootHeaders;
    /**
     * This map and the three below are keyed by entry column and recreated on every refreshHeader,
     * so tags from an earlier build are dropped.
     */
    private TypedJSMap<IEntryColumn,ColumnTag> fPlanElementColumns;
    protected TypedJSMap<IEntryColumn,ColumnTag> fGroupElementColumns;
	private TypedJSMap<IEntryColumn,ColumnTag> fScheduleGroupElementColumns;
	private TypedJSMap<IEntryColumn,ColumnTag> fEntryColumnsHeaders;
	protected IPlanModel fInput;
	/**
	 * Starts empty and the result of JSArrays.push is ignored, so the code relies on push growing
	 * this array in place; its order follows the constructor's columns argument and sets the order
	 * of the general columns.
	 */
	private final IColumnPropertyDescriptor[] fColumnPropertyDescriptors;
	private final JSMap<IColumnPropertyDescriptor> fPlanColumnPropertyDescriptors;
	
	/**
	 * Attribute handle values of the descriptions for which the factory returned no descriptor.
	 */
	private final JSArray<String> fMissingColumns= new JSArray<String>();
	/**
	 * One GanttLinkProvider per Gantt descriptor, created in the constructor and later given its
	 * column in addColumnsToEntryColumn.
	 */
	private final JSArray<IPlanningLinkProvider> fLinkProviders= new JSArray<IPlanningLinkProvider>();
	
	public PlanColumnProvider(IColumnDescription[] columns, IColumnContext propertyDescriptorFactory) {
		fColumnPropertyDescriptors= new IColumnPropertyDescriptor[0];
		for (int i= 0; i < columns.length; i++) {
			IColumnDescription column= columns[i];
			IColumnPropertyDescriptor descriptor= propertyDescriptorFactory.createColumnDescriptor(column);
			if (descriptor != null) {
				JSArrays.push(fColumnPropertyDescriptors, descriptor, new IColumnPropertyDescriptor[0]);
				if (descriptor instanceof IGanttColumnPropertyDescriptor) {
					// The provider keeps the descriptor so that addColumnsToEntryColumn can match
					// it by identity to the column built from it.
					fLinkProviders.push(new GanttLinkProvider((IGanttColumnPropertyDescriptor)descriptor));
				}
			} else {
				fMissingColumns.push(column.getAttribute().getHandleValue());
			}
		}
		fPlanColumnPropertyDescriptors= new JSMap<IColumnPropertyDescriptor>();
		// The four fixed plan columns are built here whatever the column descriptions are;
		// addColumnsToEntryColumn fetches them by identifier.
		fPlanColumnPropertyDescriptors.put(PlanColumns.ACTION.getIdentifier(), propertyDescriptorFactory.createPlanColumnDescriptor(PlanColumns.ACTION));
		fPlanColumnPropertyDescriptors.put(PlanColumns.MARKER.getIdentifier(), propertyDescriptorFactory.createPlanColumnDescriptor(PlanColumns.MARKER));
		fPlanColumnPropertyDescriptors.put(PlanColumns.GROUP_INFO.getIdentifier(), propertyDescriptorFactory.createPlanColumnDescriptor(PlanColumns.GROUP_INFO));
		fPlanColumnPropertyDescriptors.put(PlanColumns.GROUP_PROGRESS.getIdentifier(), propertyDescriptorFactory.createPlanColumnDescriptor(PlanColumns.GROUP_PROGRESS));
	}
	
	/**
	 * Takes effect only at the next refreshHeader, which is when fColumnSize is read.
	 */
	public void setColumnSize(IPlanningAttributeIdentifier attribute, SizeData newValue) {
		fColumnSize.put(attribute.getId(), newValue);
	}
	
	/**
	 * Showing removes the id and hiding stores true; repeating either call leaves the map
	 * unchanged.
	 */
	public void setColumnVisibility(String id, boolean visible) {
	    if (visible) {
	        fHiddenColumns.remove(id);
	    } else {
	        fHiddenColumns.put(id, true);
	    }
	}
	
	public JSArray<String> getMissingColumns() {
		return fMissingColumns;
	}
	
	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader modelAccessor) {
		Object element= entry.getElement();

		if (element instanceof IPlanElement) {
			return fPlanElementColumns.get(getEntryColumn(entry, modelAccessor));
		} else if (element instanceof ScheduleGroupElement) {
			return fScheduleGroupElementColumns.get(getEntryColumn(entry, modelAccessor));
		} else if (element instanceof IGroupElement) {
			return fGroupElementColumns.get(getEntryColumn(entry, modelAccessor));
		} else if (element instanceof IEntryColumn) {
			return fEntryColumnsHeaders.get((IEntryColumn) element);
		}

		return null;
	}
	
	/**
	 * Hook for subclasses; this version always returns the root column, so all entries share the
	 * tags built for it.
	 */
	protected IEntryColumn getEntryColumn(IViewEntry<?> entry, IViewModelReader modelAccessor) {
		return modelAccessor.getRootColumn();
	}

	public void inputChanged(IViewModel model, Object newInput) {
		assert newInput == null || newInput instanceof IPlanModel;
		// A null input is allowed and clears the current plan model.
		fInput= (IPlanModel) newInput;
	}

	/**
	 * If display headers of work items belonging to a group in the root entry instead of the group entry
	 * @param show
	 */
	public void showHeadersInRoot(boolean show) {
		// Read only in refreshHeader, so a change applies at the next header refresh.
		fShowWorkItemHeadersInRoot= show;
	}
	
	public JSArray<IPlanningLinkProvider> getLinkProviders() {
		return fLinkProviders;
	}
	
	public void refreshHeader(IViewModelUpdater modelAccessor) {
	    fGroupElementColumns= new TypedJSMap<IEntryColumn,ColumnTag>();
		fScheduleGroupElementColumns= new TypedJSMap<IEntryColumn,ColumnTag>();
		fPlanElementColumns= new TypedJSMap<IEntryColumn,ColumnTag>();
		fEntryColumnsHeaders= new TypedJSMap<IEntryColumn,ColumnTag>();
		fRootHeaders= new JSArray<IColumnList>();

		final IEntryColumn rootColumn= modelAccessor.getRootColumn();
		// Must run before the lookup below, since it is what puts the root column into
		// fPlanElementColumns.
		addColumnsToEntryColumn(rootColumn, modelAccessor);
		
		if (fShowWorkItemHeadersInRoot) {
			// Gantt header lists were pushed during addColumnsToEntryColumn, so they come before
			// the work item headers in the root tag.
			fRootHeaders.push(fPlanElementColumns.get(rootColumn).getPropertyColumns());
		}
		
		if (fRootHeaders.length > 0) {
			// The root tag has no list of its own, only header lists, for example one Gantt header
			// plus the work item list when both apply.
			ColumnTag tag= new ColumnTag(null, (IColumnList[]) fRootHeaders.toArray());
			IViewEntry<?> rootEntry= modelAccessor.getRootEntry(Domain.Content);
			modelAccessor.setTag(rootEntry, (IViewEntryTag) tag);
		}
	}

	private void addColumnsToEntryColumn(IEntryColumn column, IViewModelUpdater modelAccessor) {
		IPropertyColumnList workItemList= column.addPropertyColumnList(Types.getName(IPlanElement.class), modelAccessor);

		IColumnPropertyDescriptor columnInfo= fPlanColumnPropertyDescriptors.get(PlanColumns.ACTION.getIdentifier());
		if (isColumnVisible(columnInfo.getId())) {
			IPropertyColumn column2= workItemList.addColumn(columnInfo.getId(), columnInfo.getName(), null, columnInfo, modelAccessor);
			// Fixed 72 px minimum with weight 0; the marker column below uses 12 px the same way.
			column2.setSize(new Size(72, Unit.px), null, 0, modelAccessor);
		}
		
		columnInfo= fPlanColumnPropertyDescriptors.get(PlanColumns.MARKER.getIdentifier());
		if (isColumnVisible(columnInfo.getId())) {
			IPropertyColumn column2= workItemList.addColumn(columnInfo.getId(), columnInfo.getName(), null, columnInfo, modelAccessor);
			column2.setSize(new Size(12, Unit.px), null, 0, modelAccessor);
		}
		
		// general columns
		for (IColumnPropertyDescriptor columnInfo2 : fColumnPropertyDescriptors) {
			if (isColumnVisible(columnInfo2.getId())) {
				IPropertyColumn column2= workItemList.addColumn(columnInfo2.getId(), columnInfo2.getName(), null, columnInfo2, modelAccessor);
				SizeData data= fColumnSize.get(columnInfo2.getId());
				if (data != null) {
					column2.setSize(data.min, data.max, data.weight, modelAccessor);
				} else {
					// With no SizeData the column has no size bounds and weight 10, the same
					// weight as the group info column.
					column2.setSize(null, null, 10, modelAccessor);
				}
				
				if (columnInfo2 instanceof IGanttColumnPropertyDescriptor) { 
					// Each visible Gantt column gets its own header list on the root entry.
					fRootHeaders.push(new GanttHeaderColumnList(column2));
					for (IPlanningLinkProvider provider : (IPlanningLinkProvider[]) fLinkProviders.toArray()) {
						if (provider instanceof GanttLinkProvider) {
							// Matches by identity, so only the provider created for this exact
							// descriptor receives the column.
							if( ((GanttLinkProvider) provider).getDescriptor() == columnInfo2) {
								((GanttLinkProvider)provider).setGanttColumn(column2);
							}
						}
					}
				}
			}
		}

		// Group rows get the action, group info and progress columns, with progress fixed at a 400
		// px minimum.
		IPropertyColumnList groupsList= column.addPropertyColumnList(Types.getName(IGroupElement.class), modelAccessor);

		columnInfo= fPlanColumnPropertyDescriptors.get(PlanColumns.ACTION.getIdentifier());
		if (isColumnVisible(columnInfo.getId())) {
			IPropertyColumn column2= groupsList.addColumn(columnInfo.getId(), columnInfo.getName(), null, columnInfo, modelAccessor);
			column2.setSize(new Size(72, Unit.px), null, 0, modelAccessor);
		}
		
		columnInfo= fPlanColumnPropertyDescriptors.get(PlanColumns.GROUP_INFO.getIdentifier());
		if (isColumnVisible(columnInfo.getId())) {
			IPropertyColumn column2= groupsList.addColumn(columnInfo.getId(), columnInfo.getName(), null, columnInfo, modelAccessor);
			column2.setSize(null, null, 10, modelAccessor);
		}

		columnInfo= fPlanColumnPropertyDescriptors.get(PlanColumns.GROUP_PROGRESS.getIdentifier());
		if (isColumnVisible(columnInfo.getId())) {
			IPropertyColumn column2= groupsList.addColumn(columnInfo.getId(), columnInfo.getName(), null, columnInfo, modelAccessor);
			column2.setSize(new Size(400, Unit.px), null, 0, modelAccessor);
		}

		IPropertyColumnList schedulegroupsList= column.addPropertyColumnList(Types.getName(ScheduleGroupElement.class), modelAccessor);

		columnInfo= fPlanColumnPropertyDescriptors.get(PlanColumns.GROUP_INFO.getIdentifier());
		if (isColumnVisible(columnInfo.getId())) {
			IPropertyColumn column2= schedulegroupsList.addColumn(columnInfo.getId(), columnInfo.getName(), null, columnInfo, modelAccessor);
			column2.setSize(null, null, 10, modelAccessor);
		}

		fPlanElementColumns.put(column, new ColumnTag(workItemList, null));
		// The group tag carries the work item list as a second list, so group rows also carry the
		// work item headers.
		fGroupElementColumns.put(column, new ColumnTag(groupsList, new IColumnList[] { workItemList }));
		fScheduleGroupElementColumns.put(column, new ColumnTag(schedulegroupsList, null));
		// Entry column headers get an empty tag with no lists.
		fEntryColumnsHeaders.put(column, new ColumnTag(null, null));
	}

	private boolean isColumnVisible(String id) {
	    return !fHiddenColumns.contains(id);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// RESOLVED is always first. Attributes from every descriptor and link provider are then
		// appended, and duplicates are kept.
		IPlanningAttributeIdentifier[] result= new IPlanningAttributeIdentifier[] { IPlanItem.RESOLVED };
		for (IColumnPropertyDescriptor descriptor : fColumnPropertyDescriptors) {
			if (descriptor instanceof IPlanningAttributeDependent) {
				JSArrays.pushArray(result, ((IPlanningAttributeDependent) descriptor).getDependentAttributes());
			}
		}
		// The fixed plan columns can add dependent attributes too, since their descriptors come
		// from the factory.
		for (String key : fPlanColumnPropertyDescriptors.keys()) {
			IColumnPropertyDescriptor descriptor= fPlanColumnPropertyDescriptors.get(key);
			if (descriptor instanceof IPlanningAttributeDependent) {
				JSArrays.pushArray(result, ((IPlanningAttributeDependent) descriptor).getDependentAttributes());
			}
		}
		for (int i= 0; i < fLinkProviders.length; i++) {
			IPlanningAttributeIdentifier attribute= fLinkProviders.get(i).getReferenceAttribute();
			// Link providers without a reference attribute add nothing.
			if (attribute != null) {
				JSArrays.push(result, attribute, new IPlanningAttributeIdentifier[0]);
			}
		}
		return result;
	}

    /**
     * Column list holding exactly one column that wraps a Gantt column; getIdentifier and getId
     * return the same constant.
     */
    private static class GanttHeaderColumnList extends DojoObject implements IColumnList {
		private static final String ID= "com.ibm.team.apt.gantt";
		private final IColumn[] fColumns;

		public GanttHeaderColumnList(IPropertyColumn ganttColumn) {
			fColumns= new IColumn[] {new GanttControlColumn(ganttColumn, this)};
		}
	
		public String getIdentifier() {
			return ID;
		}

		public String getId() {
			return ID;
		}

		public IColumn[] getColumns(IViewModelReader modelAccessor) {
			return fColumns;
		}
	}

	/**
	 * Forwards every IPropertyColumn call to the wrapped column, except getColumnList, which
	 * returns the Gantt header list, and isCollapsible, which is always false.
	 */
	public static class GanttControlColumn extends DojoObject implements IPropertyColumn {
	    private final IPropertyColumn fColumn;
	    private final GanttHeaderColumnList fGanttHeaderColumnList;
	    
	    public GanttControlColumn(IPropertyColumn column, GanttHeaderColumnList ganttHeaderColumnList) {
	        fColumn= column;
	        fGanttHeaderColumnList= ganttHeaderColumnList;
	    }
	    
        @Override
        public String getIdentifier() {
            return fColumn.getIdentifier();
        }

        @Override
        public Size getMinimalSize() {
            return fColumn.getMinimalSize();
        }

        @Override
        public Size getMaximalSize() {
            return fColumn.getMaximalSize();
        }

        @Override
        public double getWeight() {
            return fColumn.getWeight();
        }

        @Override
        public String getId() {
            return fColumn.getId();
        }

        @Override
        public String getLabel() {
            return fColumn.getLabel();
        }

        @Override
        public String getIconUri() {
            return fColumn.getIconUri();
        }

        @Override
        public void setSize(Size minimalSize, Size maximalSize, double weight, IViewModelUpdater modelAccessor) {
            fColumn.setSize(minimalSize, maximalSize, weight, modelAccessor);
        }

        public IColumnList getColumnList() {
            return fGanttHeaderColumnList;
        }

        public boolean isCollapsible() {
            return false;
        }

        @Override
        public Object getPropertyDescriptor() {
            return fColumn.getPropertyDescriptor();
        }

        public IPropertyColumn getColumn() {
            return fColumn;
        }
	}
}
