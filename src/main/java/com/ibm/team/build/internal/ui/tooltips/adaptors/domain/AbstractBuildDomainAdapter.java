/*
 * Base for the build tooltip adapters: generateContentAsHTML asks the subclass's getGenerator for
 * an HTMLGenerator and has it write the tooltip into the given properties map and head buffer. The
 * overload without a monitor supplies a NullProgressMonitor.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractBuildDomainAdapter extends DomainAdapter {
	
	public void generateContentAsHTML(HashMap properties, StringBuffer head, Object input, IDomainAdapter.Info hint) {
		generateContentAsHTML(properties, head, input, hint, new NullProgressMonitor());
	}
	public void generateContentAsHTML(HashMap properties, StringBuffer head,
			Object input, IDomainAdapter.Info hint, IProgressMonitor monitor) {
		// Progress is split into five units: one for obtaining the generator, which may fetch from
		// a repository, and four for generating the content.
		SubMonitor progress = SubMonitor.convert(monitor, 5);
		final HTMLGenerator generator = getGenerator(input, progress.newChild(1));
		// getGenerator must return a non-null generator, since its result is used here without a
		// check.
		generator.generate(properties, head, hint, progress.newChild(4));
	}
	protected abstract HTMLGenerator getGenerator(Object input,
			IProgressMonitor monitor);
	
	public String generateJobInfo(Object input, IDomainAdapter.Info hint) {
		return TooltipDomainAdaptorMessages._PENDING_MESSAGE;
	}

}
