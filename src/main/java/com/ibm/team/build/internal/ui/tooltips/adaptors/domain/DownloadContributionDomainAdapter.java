/*
 * Tooltip adapter for download contribution nodes: it accepts only DownloadContributionNode inputs
 * and renders each one with a new DownloadContributionHTMLGenerator.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import com.ibm.team.build.internal.ui.editors.result.download.DownloadContributionNode;
import com.ibm.team.build.internal.ui.tooltips.generators.DownloadContributionHTMLGenerator;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import org.eclipse.core.runtime.IProgressMonitor;

public class DownloadContributionDomainAdapter extends AbstractBuildDomainAdapter implements IDomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		Object result = null;
		if (object instanceof DownloadContributionNode) {
			result = object;
		}
		return result;
	}

	@Override
	protected HTMLGenerator getGenerator(Object node, IProgressMonitor monitor) {
		// The cast relies on convertToDomainObject having admitted only these nodes; no repository
		// is read and the monitor is unused.
		return new DownloadContributionHTMLGenerator((DownloadContributionNode)node);
	}
}
