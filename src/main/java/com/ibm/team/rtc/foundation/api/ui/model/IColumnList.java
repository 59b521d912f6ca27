package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.util.IMappable;

/** A interface representing an abstract collection of {@link IColumn}s.<br>
 * <br>
 * */
public interface IColumnList extends IMappable {

	/**
	 * Id of this list. IEntryColumn looks its lists up by such an id through its listId
	 * parameters.
	 */
	public String getId();
	
	/**
	 * Returns the columns contained in this list.<br>
	 * <br>
	 * @param viewModelUpdater a reader obtained from an ongoing model access.
	 * @return the columns of this list.
	 */
	public IColumn[] getColumns(IViewModelReader viewModelUpdater);
}
