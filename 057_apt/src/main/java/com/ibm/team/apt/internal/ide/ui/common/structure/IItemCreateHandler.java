package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;

/**
 * canCreate is a quick check on the event thread; create then applies the change through an
 * updater.
 */
public interface IItemCreateHandler {
	
	/**
	 * Placement of the new item relative to the target; None is 0.
	 */
	public static final int None = 0;
	public static final int After = 1;
	public static final int Before = 2;
	public static final int Child = 3;

	/**
	 * Main method for determining when item creation is enabled based on the proposed context.
	 * This method is called on an event-thread and should return with a result as quickly as possible.
	 * 
	 * @param request
	 * @param reader
	 */
	public IItemCreateResponse canCreate(IItemCreateRequest request, IOutlineModelReader reader);
	
	/**
	 * Takes the response that canCreate produced.
	 */
	public void create(IItemCreateResponse response, IOutlineModelUpdater updater);

}
