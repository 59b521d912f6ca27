/*
 * Builds a one-row grid model for the board columns configuration tab. On refresh it adds a
 * property column list with a single weighted column and wraps a description of the current plan
 * mode's view-mode configuration as the only content entry. Both that entry and the content root
 * are tagged with the column list so the grid can lay the row out against it. Refreshing does
 * nothing until the inherited input is set, and the other transformer callbacks return null.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;
import com.ibm.team.apt.web.client.internal.items.planning.BoardColumnAndLimitsDescription;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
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

public class BoardColumnsTabViewModelTransformer extends PlanModeTransformer implements
		IViewModelTransformer {

    public enum Columns {
        Configuration,
    };

    /**
     * Empty path given to addEntry, so the single configuration entry is added with no parent path
     * segments.
     */
    protected static final Object[] PATH = new Object[0];
    public static final String CONFIGURATION_ID = "BoardColumnsTabConfiguration";

    public BoardColumnsTabViewModelTransformer(PlanModeConfigWidget apply, GridViewer fGridViewer,
			boolean attributes) {
		super(apply, fGridViewer, attributes);
	}

	@Override
	public void refreshModel(IViewModelUpdater updater) {
		// There is no plan mode to read without input, and the dereference of fInput.planMode
		// below would fail.
		if (this.fInput == null) {
			return;
		}
        IEntryColumn rootColumn = updater.getRootColumn();
        IPropertyColumnList kanbanColumnsPropertyColumnList = rootColumn.addPropertyColumnList("__row_board_columns_and_limits", updater);
        // One column with an empty label and no minimum or maximum size, so its width comes only
        // from the weight 8.
        defineKanbanColumn(kanbanColumnsPropertyColumnList, Columns.Configuration, "", null, null, 8, updater);
		String implementation = this.fInput.planMode.getViewMode().getImplementationName();
		// The description is keyed by the view mode's implementation name, with the fixed
		// CONFIGURATION_ID as the item id.
		ConfigurationDTO dto = new ConfigurationDTO();
		dto.id = implementation;
		dto.itemId = CONFIGURATION_ID;
		BoardColumnAndLimitsDescription description = new BoardColumnAndLimitsDescription(dto);
		// Wraps the description with an identifier function looked up by name on
		// IdentityDelegate.INSTANCE, so the entry is mapped through getIdentifier.
		MappableObject<Object> configurationContentCellMappable = new MappableObject<Object>(Functions.getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), description);
		ColumnTag kanbanContentCellTag = new ColumnTag(kanbanColumnsPropertyColumnList, null);
		// The entry's tag points at the column list so its cell is filled from that list's single
		// column.
		updater.setTag(updater.addEntry(IViewModel.Domain.Content, PATH, configurationContentCellMappable), kanbanContentCellTag);
		// The root tag lists the column lists its children may use; here that is the one list
		// created above.
		updater.setTag(updater.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { kanbanColumnsPropertyColumnList }));
	}
		
    /**
     * The enum constant's name is the first argument to addColumn and the constant itself is
     * passed as well; the sizes are applied before the column is returned.
     */
    private IPropertyColumn defineKanbanColumn(IPropertyColumnList columnList, Columns column, String label, IColumn.Size min,
            IColumn.Size max, double weight, IViewModelUpdater updater) {
        IPropertyColumn kanbanPropertyColumn = columnList.addColumn(column.name(), label, null, column, updater);
        kanbanPropertyColumn.setSize(min, max, weight, updater);
        return kanbanPropertyColumn;
    }

	@Override
	public ColumnTag provideColumnInfo(IViewEntry<?> viewEntry,
			IViewModelReader model) {
		return null;
	}

	@Override
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return null;
	}

	@Override
	public IMarker calculateLocationMarker(IViewEntry<?> entry) {
		return null;
	}

}
