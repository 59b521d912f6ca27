/*
 * Builds the grid model for the board's card display tab, where each configured attribute is a row
 * with one column per card display size, plus a dialog action that adds new attributes to the plan
 * mode. refreshModel reads the column descriptions from the plan mode held in fInput. It lays out
 * two property column lists under the root column: one for the attribute rows, and one for a final
 * row holding the add action. The action's OK callback writes new column descriptions back to the
 * plan mode through ResolvedPlanMode.modifyMany.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.web.client.internal.items.planning.ColumnDescription;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditorActionsImagePool;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.apt.web.ui.internal.widgets.ListSelectionDialogContent;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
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

public class BoardCardDisplayTabViewModelTransformer extends PlanModeTransformer implements IViewModelTransformer {

	public BoardCardDisplayTabViewModelTransformer(PlanModeConfigWidget widget, GridViewer viewer, boolean allowEdit) {
		super(widget, viewer, allowEdit);
	}

	/**
	 * Reuses the column-adding dialog from ColumnGadget.AddColumnAction but replaces its OK
	 * handling, so that each chosen item becomes an IColumnDescription element of the plan mode
	 * with one parameter per card display size.
	 */
	static class BoardAddAttributeAction extends ColumnGadget.AddColumnAction {

		/**
		 * Identifier returned by getId, derived from this class's name with Types.getName.
		 */
		public static final String ID = Types.getName(BoardAddAttributeAction.class);

		public BoardAddAttributeAction(GridViewer viewer) {
			super(viewer);
			setName("Add Attribute");
		}

		@Override
		public String getId() {
			return ID;
		}

		@Override
		protected ListSelectionDialogContent.ListSelectionDialogContentParameters getListSelectionDialogContentParameters(final IUIItem[] attributes) {
			ListSelectionDialogContent.ListSelectionDialogContentParameters contentParams = super.getListSelectionDialogContentParameters(attributes);
			// Replaces the inherited OK callback. The viewer's current input must be a
			// PlanModeConfigWidget.PlanModeEditData, or the cast on the next lines fails.
			contentParams.fOnOK = new StyledBox.IStyledBoxCallback() {

				@Override
				public boolean invoke() {
					// When fDialogContents is null nothing is added, but the dialog is still
					// closed below.
					if(fDialogContents != null) {
						final ResolvedPlanMode planMode = ((PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput()).planMode;
						final IUIItem[] selection = fDialogContents.getSelection();
						// The existing descriptions are read before the update so that their count
						// can offset each new attribute's position against the size defaults.
						final IColumnDescription[] columns = planMode.getConfigurationElements(IColumnDescription.class);
						ResolvedPlanMode.IPlanModeUpdater updater = new ResolvedPlanMode.IPlanModeUpdater() {

							@Override
							public void update(ResolvedPlanMode planMode) {
								for(int i=0; i<selection.length; i++) {
									// The selected item's handle value is stored as the attribute
									// reference of the new description.
									IColumnDescription description = new ColumnDescription(JSNumbers.toString(0), UIItemHandle.itemHandleFor(selection[i]).getHandleValue());
									// a size shows the new attribute only while the attribute count stays below its default
									for(CardDisplaySize size : CardDisplaySize.values()) {
										// Worked example: with 3 existing columns and a size whose
										// default is 4, the first selected attribute gets "true"
										// (0 + 3 < 4) and the second gets "false" (1 + 3 is not
										// below 4).
										description.setParameter(size.getId(), JSBoolean.Boolean(i + columns.length < size.getDefaultSize()).toString());
									}
									planMode.addConfigurationElement(description);
								}
							}
						};
						// All selected attributes are added inside a single modifyMany call rather
						// than one modification per attribute.
						planMode.modifyMany(updater);
					}
					if(fDialog != null) {
						fDialog.close(null);
					}
					return false;
				}
			};
			return contentParams;
		}

		@Override
		protected Dialog.DialogParameters getDialogParameters() {
			Dialog.DialogParameters dialogParams = super.getDialogParameters();
			dialogParams.primaryTitle = "Select Attributes";
			return dialogParams;
		}
	}

	@Override
	public void refreshModel(IViewModelUpdater accessor) {
		if(fInput == null) {
			return;
		}
		IEntryColumn mainColumn = accessor.getRootColumn();
		IPropertyColumnList pcl = mainColumn.addPropertyColumnList("__row_attributes", accessor);
		defineKanbanColumn(pcl, Columns.Master, "Attribute", null, null, null, 8d, accessor);
		defineKanbanColumn(pcl, CardDisplaySize.SMALL, CardDisplaySize.SMALL.getLabel(), EditorActionsImagePool.STICKY_SET_SMALL_ALL.toUri(), new IColumn.Size(3.5d, IColumn.Unit.em), new IColumn.Size(3.5d, IColumn.Unit.em), 2d, accessor);
		defineKanbanColumn(pcl, CardDisplaySize.MEDIUM, CardDisplaySize.MEDIUM.getLabel(), EditorActionsImagePool.STICKY_SET_MEDIUM_ALL.toUri(), new IColumn.Size(3.5d, IColumn.Unit.em), new IColumn.Size(3.5d, IColumn.Unit.em), 2d, accessor);
		defineKanbanColumn(pcl, CardDisplaySize.LARGE, CardDisplaySize.LARGE.getLabel(), EditorActionsImagePool.STICKY_SET_LARGE_ALL.toUri(), new IColumn.Size(3.5d, IColumn.Unit.em), new IColumn.Size(3.5d, IColumn.Unit.em), 2d, accessor);
		defineKanbanColumn(pcl, Columns.Action, "Actions", null, new IColumn.Size(80d, IColumn.Unit.px), new IColumn.Size(100d, IColumn.Unit.px), 2d, accessor);
		// listTag marks an entry as rendered with pcl. entryTag on the root content entry declares
		// pcl as the column list used below it.
		ColumnTag listTag = new ColumnTag(pcl, null);
		ColumnTag entryTag = new ColumnTag(null, new IColumnList[] { pcl });
		accessor.setTag(accessor.getRootEntry(IViewModel.Domain.Content), entryTag);
		// Adds one content entry per IColumnDescription, in the order the plan mode returns them.
		// Each is wrapped in a MappableObject whose identity comes from
		// IdentityDelegate.getIdentifier.
		for(IColumnDescription d : fInput.planMode.getConfigurationElements(IColumnDescription.class)) {
			MappableObject<Object> elementEntity = new MappableObject<Object>((MappableObject.IMapping) Functions.getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), d);
			IViewEntry<IMappable> entry = accessor.addEntry(IViewModel.Domain.Content, PATH, elementEntity);
			accessor.setTag(entry, listTag);
		}
		// A second column list, with only Master and Action columns, carries the single row
		// holding BoardAddAttributeAction. That row is added after the attribute rows, so it
		// follows them.
		IPropertyColumnList pcl2 = mainColumn.addPropertyColumnList("__row_actions", accessor);
		defineKanbanColumn(pcl2, Columns.Master, null, null, new IColumn.Size(80d, IColumn.Unit.px), null, 2d, accessor);
		defineKanbanColumn(pcl2, Columns.Action, null, null, new IColumn.Size(80d, IColumn.Unit.px), null, 2d, accessor);
		ColumnTag listTag2 = new ColumnTag(pcl2, null);
		MappableObject<Object> elementEntity = new MappableObject<Object>((MappableObject.IMapping) Functions.getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), new BoardAddAttributeAction(fViewer));
		IViewEntry<IMappable> entry = accessor.addEntry(IViewModel.Domain.Content, PATH, elementEntity);
		accessor.setTag(entry, listTag2);
	}

	/**
	 * Registers a column under the enum constant's name and also passes the constant itself. It
	 * then applies the given minimum and maximum sizes, either of which may be null, and the
	 * layout weight.
	 */
	private IPropertyColumn defineKanbanColumn(IPropertyColumnList pcl, Enum col, String label, String icon, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updater) {
		IPropertyColumn column = pcl.addColumn(col.name(), label, icon, col, updater);
		column.setSize(min, max, weight, updater);
		return column;
	}

	/**
	 * No column info is given per entry; the tags set in refreshModel carry the column lists.
	 */
	@Override
	public ColumnTag provideColumnInfo(IViewEntry<?> element, IViewModelReader accessor) {
		return null;
	}

	@Override
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return null;
	}

	@Override
	public IMarker calculateLocationMarker(IViewEntry<?> element) {
		return null;
	}

}
