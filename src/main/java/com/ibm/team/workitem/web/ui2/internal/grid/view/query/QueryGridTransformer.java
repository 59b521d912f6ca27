package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.jdojo.lang.DojoObject;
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
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Element;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Query;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.ScopeFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Input for this transformer is a {@link Element}[] array.
 * 
 */
public class QueryGridTransformer extends DojoObject implements IViewModelTransformer {
	
	/**
	 * Model.
	 */
	private IViewModel fViewModel;
	
	/**
	 * Input.
	 */
	private Element[] fInput;
	/**
	 * Built by doRefreshHeader and replaced on every refresh; null until refreshModel has run, so
	 * provideColumnInfo returns null before that.
	 */
	private ColumnTag fQueryColumnInfo;
	private ColumnTag fScopeColumnInfo;

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#inputChanged(com.ibm.team.rtc.foundation.api.ui.model.IViewModel, java.lang.Object)
	 */
	public void inputChanged(IViewModel model, Object newInput) {
		fViewModel = model;
		// A null input is accepted: refreshModel then builds only the header and adds no content
		// entries.
		fInput = (Element[])newInput;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#refreshModel(com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater)
	 */
	public void refreshModel(IViewModelUpdater updater) {
		// The header is rebuilt first, on every refresh, so the column tags handed out by
		// provideColumnInfo always match the current column lists.
		doRefreshHeader(updater);
		
		if(fInput != null){
			for(Element element : fInput) {
				addRecursive(element, new Object[0], updater);	
			}
		}
	}
	
	/**
	 * path holds the ancestors of element; top-level elements get an empty path. The same array is
	 * shared by the whole walk, so every push must be matched by a pop.
	 */
	private void addRecursive(Element element, Object[] path, IViewModelUpdater updater){
		//register current element
		updater.addEntry(IViewModel.Domain.Content, path, element);
		
		// Only scope folders have children. Their children are Query objects, so the walk goes at
		// most two levels deep.
		if (element instanceof ScopeFolder){
			// The pop in the finally block restores path even if a child throws, so siblings of
			// this folder are still registered under the right parent.
			JSArrays.push(path, element, new Object[0]);
			try{
				//register descendents of current element
				for(Element child : ((ScopeFolder)element).getQueries()) {
					addRecursive(child, path, updater);	
				}
			}
			finally{
				JSArrays.pop(path);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#getElementsToExpandInitially()
	 */
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		/*
		 * For now, just request that the first node is expanded automatically.
		 */
		return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
			
			public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
				IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
				// Only top-level scope folders count. With zero or one folder the list is returned
				// as is; with more, only the first folder is expanded.
				List<IViewEntry<?>> folders = new ArrayList<IViewEntry<?>>(EntryUtils.entriesOfType(navigator.childEntries(readAccessor.getRootEntry(IViewModel.Domain.Content)), ScopeFolder.class));
				if(folders.size() > 1) {
					IViewEntry<?> toExpand = folders.get(0);
					folders = new ArrayList<IViewEntry<?>>();
					folders.add(toExpand);
				}
				return folders;
			}
		});
		
	}
	
	
	
	 /**
	   * Fills the header of the tree table.
	    	 */
	    private void doRefreshHeader(IViewModelUpdater updateAccessor) {
	    	IEntryColumn rootColumn = updateAccessor.getRootColumn();
	    	
	    	// Flex weights work out to 20 for the query name, 50 for the description, 0 for the
	    	// action column and 10 for the folder name.
	    	double flexWeight = 50;
	    	
	    	IPropertyColumnList queryColumns = rootColumn.addPropertyColumnList(Types.getName(Query.class), updateAccessor);
	    	addColumn(queryColumns, QueryColumns.NAME, new IColumn.Size(10, IColumn.Unit.em), null, flexWeight-30, updateAccessor);
	    	addColumn(queryColumns, QueryColumns.DESCRIPTION, new IColumn.Size(10, IColumn.Unit.em), null, flexWeight, updateAccessor);
	    	addColumn(queryColumns, QueryColumns.ACTION, new IColumn.Size(5, IColumn.Unit.em), null, 0, updateAccessor);
	    	
	    	IPropertyColumnList scopeFolderColumns = rootColumn.addPropertyColumnList(Types.getName(ScopeFolder.class), updateAccessor);
	    	addColumn(scopeFolderColumns, QueryColumns.NAME, null, null, flexWeight-40, updateAccessor);
	    	

	    	fQueryColumnInfo = new ColumnTag(queryColumns, null);
	    	fScopeColumnInfo = new ColumnTag(scopeFolderColumns, null);
	    	
	    	// Only the query column list is tagged on the root entry. The scope folder columns are
	    	// reached through provideColumnInfo.
	    	updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[]{queryColumns}));
		
	    }
	    
	    private void addColumn(IPropertyColumnList columnList, QueryColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor){
	    	IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
	    	result.setSize(min, max, weight, updateAccessor);
	    }

		@Override
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			if(EntryUtils.isType(entry, ScopeFolder.class)){
				return fScopeColumnInfo;				
			}
			if(EntryUtils.isType(entry, Query.class)){
				return fQueryColumnInfo;				
			}
			// Entries that are neither folders nor queries get no column info.
			return null;
		}

}
