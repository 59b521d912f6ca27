package com.ibm.team.rtc.foundation.api.ui.model;

/** Columns that are valid in the contextual location of other columns are also entry columns.<br>
 * <br>
 * An entry column in addition to being a column also allows to mark nested columns ({@link IPropertyColumn}s and {@link IEntryColumn}s) to be used 
 * in cells that render siblings of elements represented by an entry of this column.<br>
 * <br>
 * What exactly a sibling is depends on the model in use. In a tree for example siblings are the other children of the parent of an element.<br>
 * <br>
 * */
public interface IEntryColumn extends IColumn {

	
	
	/** Returns all lists of this column that contain property columns to be rendered in the sense of siblings of this column.
	 */
	public IPropertyColumnList[] getPropertyColumnsLists(IViewModelReader viewModelUpdater);
	/**
	 * Looks up one of the lists returned by getPropertyColumnsLists by the id it was added with.
	 */
	public IPropertyColumnList getPropertyColumns(String listId, IViewModelReader viewModelReader);
	/** Returns all lists of this column that contain entry columns to be rendered in the sense of siblings of this column.
	 */
	public IEntryColumnList[] getEntryColumnsLists(IViewModelReader viewModelUpdater);
	/**
	 * Looks up one of the lists returned by getEntryColumnsLists by its id.
	 */
	public IEntryColumnList getEntryColumns(String listId, IViewModelReader viewModelReader);
	
	/** Adds a new list of property columns with the given id to this column.
	 */
	public IPropertyColumnList addPropertyColumnList(String listId, IViewModelUpdater viewModelUpdater);
	/**
	 * Entry-column counterpart of addPropertyColumnList. It needs an updater, so call it only
	 * inside an ongoing model update.
	 */
	public IEntryColumnList addEntryColumnList(String listId, IViewModelUpdater viewModelUpdater);
	
	/** Returns the descriptor of the content of this column.
	 */
	public Object getColumnDescriptor();
}
