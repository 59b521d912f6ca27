/*
 * Supplies tooltips for the build engines node: only BuildEnginesNode inputs are accepted, and
 * each is rendered by a BuildEnginesNodeHTMLGenerator without using the monitor.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.build.internal.ui.domain.BuildEnginesNode;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildEnginesNodeHTMLGenerator;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildEnginesNodeDomainAdapter extends AbstractBuildDomainAdapter implements IDomainAdapter {
	
	@Override
	protected Object convertToDomainObject(Object object) {
		Object result = null;
		if (object instanceof BuildEnginesNode)
			result = object;
		return result;
	}

	@Override
	protected HTMLGenerator getGenerator(Object input, IProgressMonitor monitor) {
		HTMLGenerator result = null;
		result = new BuildEnginesNodeHTMLGenerator((BuildEnginesNode)input);
		return result;
	}
	
	/**
	 * Returns the same pending message as the inherited generateJobInfo, so this override leaves
	 * the text shown while the tooltip is prepared unchanged.
	 */
	@Override
	public String generateJobInfo(Object input, IDomainAdapter.Info hint) {
		return TooltipDomainAdaptorMessages._PENDING_MESSAGE;
	}

}
