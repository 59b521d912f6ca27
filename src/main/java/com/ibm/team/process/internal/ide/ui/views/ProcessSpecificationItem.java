/*
 * Tree node derived from a process container; the explorer opens it on the processConfiguration
 * editor page.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessContainer;

public class ProcessSpecificationItem extends AbstractProcessContainerDerivedItem {

	public ProcessSpecificationItem(IProcessContainer definition) {
		super(definition);
	}

}
