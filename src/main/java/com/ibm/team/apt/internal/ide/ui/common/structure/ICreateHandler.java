package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * A handler interface for creating new items of a given type.
 * 
 * @deprecated
 */
@Deprecated
public interface ICreateHandler {
	
	/**
	 * An empty marker type; a request carries no data of its own.
	 */
	interface ICreateRequest {
		
	}
	
	interface ICreateResponse {
		
		/**
		 * Reports whether the request allows creation; setNewItem receives the created item.
		 */
		boolean canCreate();

		void setNewItem(Object newItem);
	}
	
	/**
	 * Determine whether we can create a new item, given the current model state.
	 * @param request
	 */
	ICreateResponse canCreate(ICreateRequest request, IViewModelReader readAccessor);

	/**
	 * Create this item.
	 * @param response
	 */
	void create(ICreateResponse response, IViewModelUpdater modelUpdater);
	
}
