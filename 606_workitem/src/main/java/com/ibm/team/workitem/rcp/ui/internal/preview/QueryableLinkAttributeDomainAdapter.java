/*
 * Supplies HTML previews for queryable link attribute objects by handing them to
 * QueryableLinkHTMLGenerator; any other input adds nothing to the buffer.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.workitem.rcp.ui.internal.viewer.QueryableLinkAttributeDomainObject;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class QueryableLinkAttributeDomainAdapter extends ResolveDomainAdapter {

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer buffer,
			Object input, IDomainAdapter.Info info) {
		// Without a monitor, progress is neither reported nor cancellable.
		generateContentAsHTML(head, buffer, input, info, new NullProgressMonitor());
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer buffer,
			Object input, IDomainAdapter.Info info, IProgressMonitor monitor) {
		if (input instanceof QueryableLinkAttributeDomainObject) {
			QueryableLinkHTMLGenerator generator =
	            new QueryableLinkHTMLGenerator((QueryableLinkAttributeDomainObject) input);
	        generator.generate(head, buffer, info, monitor);
		}
	}

	@Override
	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		// Hover tooltips get no job text; other modes get the resolving-links message.
		if (info.isHoverTooltip) {
			return null;
		}
		return Messages.QueryableLinkAttributeDomainAdapter_RESOLVING_LINKS;
	}

}
