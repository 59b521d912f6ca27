/*
 * Turns the plan mode being edited into grid viewer rows for its configuration editor. The
 * attributes flag decides which rows are built: the plan mode's column descriptions, or its other
 * configuration elements, each set followed by one add-action row. inputChanged must run first; it
 * stores the edit data and moves a single change listener from the old plan mode to the new one.
 * Any change then refreshes the viewer's model, which rebuilds the rows through refreshModel,
 * where three row layouts are declared and each row is tagged with the layout it uses.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeConfigWidget.PlanModeEditData;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode.IResolvedPlanModeListener;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Size;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Unit;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

import java.util.List;

public class PlanModeTransformer extends DojoObject implements IViewModelTransformer {
	/**
	 * Names the three cell slots each row layout defines; each value's name also serves as its
	 * column id in defineColumn.
	 */
	public enum Columns {
		Master,
		Content,
		Action
	}

	/**
	 * Empty path given to every addEntry call, so all rows are added at the same level.
	 */
	protected static final Object[] PATH = new Object[0]; 
	
	/**
	 * Chooses which rows refreshModel builds: column descriptions when true, other configuration
	 * elements when false.
	 */
	protected boolean fAttributes;

	protected PlanModeConfigWidget fConfigWidget;
	/**
	 * Current edit data; it is null until inputChanged supplies it, and refreshModel does nothing
	 * while it is null.
	 */
	protected PlanModeEditData fInput;

	protected final GridViewer fViewer;
	/**
	 * Created once and then reused, so the same listener instance is removed from an old plan mode
	 * and added to a new one.
	 */
	private IResolvedPlanModeListener fListener;
	
	public PlanModeTransformer(PlanModeConfigWidget configWidget, GridViewer gridViewer, boolean attributes) {
		fViewer = gridViewer;
		fAttributes = attributes;
		fConfigWidget = configWidget;
	}

	public boolean isAttributes() {
		return fAttributes;
	}
	
	public void inputChanged(IViewModel model, Object newInput) {
		PlanModeEditData oldInput = fInput;
		fInput = (PlanModeEditData) newInput;

		// Detaching from the old plan mode before attaching to the new one keeps a replaced plan
		// mode from refreshing this viewer.
		if (oldInput != null) {
			// do remove from old input
			if (fListener != null) {
				oldInput.planMode.getListener().removeListener(fListener);
			}
		}
		
		if (fInput != null) {
			// do add to new input
			if (fListener == null) {
				// Ignores the event flags and the plan mode, and refreshes the whole viewer model
				// on any change.
				fListener = new IResolvedPlanModeListener() {

					public void onChanged(int eventFlags, ResolvedPlanMode planMode) {
						fViewer.getViewModel().refresh();
					}
				};
			}
			fInput.planMode.getListener().addListener(fListener);
		}
	}
	
	public void refreshModel(IViewModelUpdater updater) {
		if (fInput == null) {
			return;
		}

		// refresh the view mode configuration in here:
		// this goes into the root column, sets added as child columns
		// and then the cells as entries in there and finally sets the tags on 
		// the entries
		
		IEntryColumn rootColumn= updater.getRootColumn();
		// Three named property column lists are declared on each refresh, one per row kind. The
		// column tag of each is later set on the rows that use that layout.
		IPropertyColumnList optionsPropertyColumnList = rootColumn.addPropertyColumnList("__row_configuration", updater);
		// Options layout: a Master cell fixed at 10em, a Content cell with no size limits, and an
		// Action cell of 80 to 100 px, with default widths of 2, 8 and 2.
		defineColumn(optionsPropertyColumnList, Columns.Master, null, new Size(10, Unit.em), new Size(10, Unit.em), 2, updater);
		defineColumn(optionsPropertyColumnList, Columns.Content, null, null, null, 8, updater);
		defineColumn(optionsPropertyColumnList, Columns.Action, null, new Size(80, Unit.px), new Size(100, Unit.px), 2, updater);
		ColumnTag optionsColumnTag = new ColumnTag(optionsPropertyColumnList, null);

		// The action row layout has only an Action cell, at least 80 px wide with no maximum.
		IPropertyColumnList actionsPropertyColumnList = rootColumn.addPropertyColumnList("__row_actions", updater);
		defineColumn(actionsPropertyColumnList, Columns.Action, null,  new Size(80, Unit.px), null, 2, updater);
		ColumnTag actionsColumnTag = new ColumnTag(actionsPropertyColumnList, null);
		
		// Attribute row layout, the only one whose cells carry labels; it is used for the column
		// description rows.
		IPropertyColumnList columnsPropertyColumnList = rootColumn.addPropertyColumnList("__row_attributes", updater);
		defineColumn(columnsPropertyColumnList, Columns.Master, "Column", null, null, 8, updater); 
		defineColumn(columnsPropertyColumnList, Columns.Content, "Width", new Size(25, Unit.em), new Size(25, Unit.em), 2, updater);
		defineColumn(columnsPropertyColumnList, Columns.Action, "Actions", new Size(80, Unit.px), new Size(100, Unit.px), 2, updater);
		ColumnTag columnsColumnTag = new ColumnTag(columnsPropertyColumnList, null);

		if (fAttributes) {
			IViewEntry<?> rootContentEntry = updater.getRootEntry(IViewModel.Domain.Content);
			// Only in attribute mode does the content root get a column tag, and that tag lists
			// the attribute layout as its column list.
			updater.setTag(rootContentEntry, new ColumnTag(null, new IColumnList[] { columnsPropertyColumnList }));
			
			IColumnDescription[] elements= fInput.planMode.getConfigurationElements(IColumnDescription.class);
			for (IColumnDescription element : elements) {
				// Each row wraps its element in a mappable object whose mapping is the identity
				// delegate's getIdentifier function, looked up by name.
				MappableObject<Object> mappable= new MappableObject<Object>(Functions.<MappableObject.IMapping<Object>>getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), element); //$NON-NLS-1$
				IViewEntry<Object> entry= updater.addEntry(IViewModel.Domain.Content, PATH , mappable);
				updater.setTag(entry, columnsColumnTag);
			}
			
			// An add-column action row, tagged with the action layout, always follows the column
			// description rows.
			MappableObject<Object> mappable= new MappableObject<Object>(Functions.<MappableObject.IMapping<Object>>getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), new ColumnGadget.AddColumnAction(fViewer)); //$NON-NLS-1$
			IViewEntry<Object> entry= updater.addEntry(IViewModel.Domain.Content, PATH , mappable);
			updater.setTag(entry, actionsColumnTag);
		} else {
			Object[] elements= fInput.planMode.getAllConfigurationElements();
			for (Object element : elements) {
				// An element becomes a row only if Master matches it and it is not a default
				// configuration element. When isNewBoardConfiguration2 returns true, it must also
				// not be one for which Master.isDisplay is true.
				if (Master.matchesAny(element)) {
					if( (!ResolvedPlanMode.isDefaultConfigurationElement(element)) && (!BoardColumnsAndLimitsViewConfiguration.isNewBoardConfiguration2() || !Master.isDisplay(element)))
					{
						MappableObject<Object> mappable= new MappableObject<Object>(Functions.<MappableObject.IMapping<Object>>getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), element); //$NON-NLS-1$
						IViewEntry<Object> entry= updater.addEntry(IViewModel.Domain.Content, PATH , mappable);
						updater.setTag(entry, optionsColumnTag);
					}
				}
			}
			MappableObject<Object> mappable= new MappableObject<Object>(Functions.<MappableObject.IMapping<Object>>getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), new AddConfigurationElementAction(fViewer)); //$NON-NLS-1$
			IViewEntry<Object> entry= updater.addEntry(IViewModel.Domain.Content, PATH , mappable);
			updater.setTag(entry, actionsColumnTag);
			// Only in this branch, and after the rows are added, is the config widget told which
			// tabs to show for the current plan mode.
			fConfigWidget.updateDisplayedTabs((IPlanMode) fInput.planMode);
		}
	}
	
	/**
	 * Adds a column named after the enum value, passing the value itself as the column's object,
	 * then applies the minimum size, maximum size and default width; a null size means none is
	 * given.
	 */
	protected IPropertyColumn defineColumn(IPropertyColumnList columnList, Columns column, String label, Size minSize, Size maxSize, double defaultWidth, IViewModelUpdater updater) {
		IPropertyColumn propertyColumn = columnList.addColumn(column.name(), label, null, column, updater);
		propertyColumn.setSize(minSize, maxSize, defaultWidth, updater);
		return propertyColumn;
	}

	/**
	 * This method and the two below return null, so the transformer supplies no per-entry column
	 * info, no rows to expand at first and no location marker.
	 */
	public ColumnTag provideColumnInfo(IViewEntry<?> element, IViewModelReader readAccessor) {
		return null;
	}
	
	
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return null;
	}
	
	public IMarker calculateLocationMarker(IViewEntry<?> parent) {
		return null;
	}
}
