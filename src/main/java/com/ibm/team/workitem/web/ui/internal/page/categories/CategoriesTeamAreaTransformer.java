/*
 * Fills the view model behind the team-area grid from a CategoriesModel. inputChanged must run
 * first, because it stores the view model and the data model that the other methods read. Each
 * refreshModel rebuilds the single Team Area column and stores its ColumnTag. It then adds one
 * entry per non-archived team-area path, nested under that path's ancestor entries. The entry
 * whose item id matches the id given to the constructor is selected and later expanded.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

public class CategoriesTeamAreaTransformer extends DojoObject implements IViewModelTransformer {

	
	private CategoriesModel fCategoryModel;
	private ColumnTag fCategoryTeamAreaColumnInfo;
	private IViewModel fViewModel;
	private String fSelectedTeamAreaId;
		
	public CategoriesTeamAreaTransformer(String selectedTeamAreaId) {
		this.fSelectedTeamAreaId = selectedTeamAreaId;
	}
	
	/**
	 * Reads the root's children through fViewModel, so it needs inputChanged to have run first.
	 */
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return (fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
			public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
		    	 return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
			}
		}));
	}

	public void inputChanged(IViewModel model, Object newInput) {
		this.fViewModel = model;
		this.fCategoryModel = (CategoriesModel) newInput;
	}

	/**
	 * Returns null for anything other than a team-area entry. It also stays null until
	 * refreshModel has built the header.
	 */
	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
		Object element = entry.getElement();
		if (element instanceof CategoriesModel.TeamAreaEntry) {
			return this.fCategoryTeamAreaColumnInfo;
		}
		return null;
	}

	public void refreshModel(IViewModelUpdater updater) {
		
		doRefreshHeader(updater);
		
		// The header is rebuilt first, so the column tag exists even when there is no data to
		// show.
		if (fCategoryModel == null) {
			return;
		}
		int teamAreasCount = fCategoryModel.teamAreasViewSize();
		for (int i = 0; i < teamAreasCount; i++) {
			CategoriesModel.TeamAreaEntry[] teamArea = fCategoryModel.getTeamAreasView(i);
			IViewEntry<CategoriesModel.TeamAreaEntry> addEntry = null;
			// Each view is a path whose last element is the team area itself; paths ending in an
			// archived team area are skipped.
			if (teamArea != null && !teamArea[teamArea.length - 1].fTeamArea.isArchived ) {
				if( teamArea != null && teamArea.length > 1 ){
					// The ancestors become the parent path. Example: path [A, B, C] gives parents
					// [A, B], and C is added beneath them.
					CategoriesModel.TeamAreaEntry[] parentCategories = (CategoriesModel.TeamAreaEntry[]) JSArrays.slice(teamArea, 0, teamArea.length - 1);
					addEntry = updater.addEntry(IViewModel.Domain.Content, parentCategories, teamArea[teamArea.length - 1]);					
					updater.setTag(addEntry, this.fCategoryTeamAreaColumnInfo);
				} else if( teamArea != null && teamArea.length == 1 ){					
					// A one-element path has no ancestors, so the entry is added directly under
					// the content root.
					addEntry = updater.addEntry(IViewModel.Domain.Content, new Object [0], teamArea[teamArea.length - 1]);					
					updater.setTag(addEntry, this.fCategoryTeamAreaColumnInfo);
				}
				
				if( addEntry != null && ( fSelectedTeamAreaId != null ) && ( fSelectedTeamAreaId.length() > 0) && 
						fSelectedTeamAreaId == addEntry.getElement().fTeamArea.itemId ){					
					addEntry.getModel().setSelected(addEntry, true);
					// addEntry is reassigned on each pass, so the callback reads the entry through
					// this holder. Expansion is deferred until the update has been applied.
					final ScopeVariable<IViewEntry<CategoriesModel.TeamAreaEntry>> expandEntry = new ScopeVariable<IViewEntry<CategoriesModel.TeamAreaEntry>>(null);
					expandEntry.value = addEntry; 
		  				updater.executeAfterUpdate(new IViewModelFunction() {
		  				public void run() {
		  				 expandEntry.value.getModel().setEntryExpandState(expandEntry.value, true);
		  				}
		  			  });
				}
			}
			
		}
	}
	
	private void doRefreshHeader(IViewModelUpdater updateAccessor) {
		IEntryColumn rootColumn = updateAccessor.getRootColumn();
		// The property column list is keyed by the TeamAreaEntry type name. It gets one column
		// with a 150px minimum, no maximum and weight 100.
		IPropertyColumnList teamAreaColumns = rootColumn.addPropertyColumnList(Types.getName(CategoriesModel.TeamAreaEntry.class), updateAccessor);
		addColumn(teamAreaColumns, CategoriesTeamAreaGridRow.CategoriesTeamAreaColumns.TEAM_AREA, new IColumn.Size(150, IColumn.Unit.px), null, 100, updateAccessor);
		this.fCategoryTeamAreaColumnInfo = new ColumnTag(teamAreaColumns, null);
		// The root entry's tag lists the column lists for the whole grid, while the per-row tag
		// stored above names the column list for team-area rows.
		updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, 
			new IColumnList[]{ teamAreaColumns }));
	}


	/**
	 * The enum constant itself is passed to the column list along with its identifier and label.
	 */
	private void addColumn(IPropertyColumnList columnList, CategoriesTeamAreaGridRow.CategoriesTeamAreaColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
		final IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
		result.setSize(min, max, weight, updateAccessor);
	}

}
