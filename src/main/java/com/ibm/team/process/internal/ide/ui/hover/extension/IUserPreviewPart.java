package com.ibm.team.process.internal.ide.ui.hover.extension;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.IContributor;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A part contributed by an extension to the preview (hover) of a user: it adds its own HTML to the
 * preview of a contributor.
 */
public interface IUserPreviewPart {

	/**
	 * Generates this part's HTML for the given contributor.
	 * 
	 * @param contributor the contributor that is previewed
	 * @param head receives the entries this part adds to the head of the page
	 * @param body receives the HTML of this part
	 * @param info the preview's information
	 * @param monitor a progress monitor
	 */
	void generateHtml(IContributor contributor, Map<String, String> head, StringBuffer body, IDomainAdapter.Info info, IProgressMonitor monitor);
}
