/*
 * Tooltip adapter for compile problems: it accepts only ICompileProblem inputs and renders each
 * one with a new CompileProblemHTMLGenerator.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.internal.ui.tooltips.generators.CompileProblemHTMLGenerator;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.core.runtime.IProgressMonitor;

public class CompileProblemDomainAdapter extends AbstractBuildDomainAdapter implements IDomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		Object result = null;
		if (object instanceof ICompileProblem) {
			result = object;
		}
		return result;
	}

	@Override
	protected HTMLGenerator getGenerator(Object input, IProgressMonitor monitor) {
		// The cast relies on convertToDomainObject having admitted only compile problems; the
		// monitor is not used.
		return new CompileProblemHTMLGenerator((ICompileProblem)input);
	}

}
