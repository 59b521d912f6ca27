/*
 * Supplies tooltip content for build definitions: convertToDomainObject accepts only
 * IBuildDefinition instances and returns null for anything else, and getGenerator wraps the
 * accepted definition in a BuildDefinitionHTMLGenerator, ignoring the monitor since nothing is
 * fetched.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.tooltips.generators.BuildDefinitionHTMLGenerator;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildDefinitionDomainAdapter extends AbstractBuildDomainAdapter implements IDomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		Object result = null;
		if (object instanceof IBuildDefinition)
			result = object;
		return result;
	}
	
	@Override
	protected HTMLGenerator getGenerator(Object input, IProgressMonitor monitor) {
		return new BuildDefinitionHTMLGenerator((IBuildDefinition)input);

	}
}
