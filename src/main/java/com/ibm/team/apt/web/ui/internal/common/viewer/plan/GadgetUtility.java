/*
 * Computes how deep an entry sits in a view model tree, inside a read of the model.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;

public class GadgetUtility extends DojoObject {

	
	/**
	 * Climbs from the entry's parent, counting ancestors until it reaches the root or, when type
	 * is non-null, an ancestor not of that type; e.g. parent and grandparent both of the type and
	 * then the root give 2, while a null type counts all non-root ancestors.
	 */
	public static int getTreeLevel(final IViewEntry<? extends IMappable> entry, 
			final Class<?> type) {
		
		return entry.getModel().readModel(new IViewModelReadFunction<Integer, RuntimeException>() {
		
			@Override
			public Integer run(IViewModelReader readAccessor) throws RuntimeException {
				int level=0;
				IViewEntry<?> nextParent=readAccessor.getParent(entry);
				while(!nextParent.isRootEntry()
					&& (type==null || EntryUtils.isType(nextParent, type))){
					nextParent=readAccessor.getParent(nextParent);
					level++;
				}
				return level;
			}
		
		}).intValue();
	}
	
}
