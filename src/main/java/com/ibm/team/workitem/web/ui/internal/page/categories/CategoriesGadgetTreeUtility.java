/*
 * Computes how deep a view entry sits in its tree by walking parent links inside a single model
 * read, counting the ancestors below the root entry.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class CategoriesGadgetTreeUtility extends DojoObject {
	public static int getTreeLevel(final IViewEntry<? extends IMappable> entry) {
		return entry.getModel().readModel(new IViewModelReadFunction<Integer, RuntimeException>() {
			public Integer run(IViewModelReader readAccessor) throws RuntimeException {
				int treeLevel = 0;
				IViewEntry<?> candidateParent = readAccessor.getParent(entry);
				
				// The root itself is not counted, so a direct child of the root gets 0 and a
				// grandchild gets 1.
				while (!candidateParent.isRootEntry()) {
					treeLevel++;
					candidateParent = readAccessor.getParent(candidateParent);
				}
				
				return Integer.valueOf(treeLevel);
			}
		}).intValue();
	}
}
