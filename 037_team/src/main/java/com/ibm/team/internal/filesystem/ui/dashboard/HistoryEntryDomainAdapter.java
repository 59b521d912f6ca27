/*
 * Previews a history entry by first rendering its underlying domain element through the inherited
 * delegation, then appending delivery details. The deliverer's name and the delivery time are
 * added only when the entry has no target item and its dynamic context is a WorkspaceContext. The
 * deliverer is fetched from the entry's repository with the caller's progress monitor. A failed
 * fetch is logged and only that line is skipped.
 */
package com.ibm.team.internal.filesystem.ui.dashboard;

import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.HistoryBin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class HistoryEntryDomainAdapter extends DelegatingDomainAdapter {

	@Override
	protected Object getDomainElement(Object input) {
		if(input instanceof IHistoryEntry){
			IHistoryEntry entry = (IHistoryEntry) input;
			// The delegating base class looks up an adapter for this element, not for the entry
			// itself.
			return entry.getDomainElement();
		}
		return null;
	}
	
	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info, IProgressMonitor progress) {
	    // Delegated content is written first, so the delivery lines always follow it in the body.
	    super.generateContentAsHTML(head, body, input, info, progress);
	    if(input instanceof IHistoryEntry){
	        IHistoryEntry historyEntry = (IHistoryEntry) input;
	        String boldStart = "<span style=\"font-weight: bold; \">"; //$NON-NLS-1$
	        String boldEnd = "</span>"; //$NON-NLS-1$
	        // Starts true only when no target item is set; the next step additionally requires a
	        // workspace context.
	        boolean showAddedInformation = historyEntry.getTargetItem() == null; 
	        // show the delivery information only for entries without a target item
	        // whose dynamic context is a workspace
	        showAddedInformation = showAddedInformation && (historyEntry.getDynamicContext() instanceof WorkspaceContext);
            if(showAddedInformation){
                // show who delivered the entry
                if(historyEntry.getDeliveredBy() != null){
                    try {
						// The deliveredBy handle is resolved to a contributor so its name can be
						// shown; the name is escaped before it is appended.
						IContributor contributor = (IContributor) RepoFetcher.fetchCurrent(historyEntry.getRepository(), historyEntry.getDeliveredBy(), progress);
						body.append(boldStart).append(Messages.HistoryEntryDomainAdapter_2).append(boldEnd).append(XMLString.createFromPlainText(contributor.getName()).getXMLText()).append("<br/>"); //$NON-NLS-1$
					} catch (TeamRepositoryException e) {
						// The failure is logged, and the delivery-time line below is still
						// attempted.
						StatusUtil.log(this, e);
					}
                }
                // show the delivery date and time
                if(historyEntry.getDeliveryTime() != null){
                    // The delivery time uses the same HistoryBin.formatDif formatting as other
                    // preview dates.
                    body.append(boldStart).append(Messages.HistoryEntryDomainAdapter_4).append(boldEnd).append(HistoryBin.formatDif(historyEntry.getDeliveryTime(), true, true)).append("<br/>"); //$NON-NLS-1$
                }
            }

	    }
	}
	
    @Override
    public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info) {
        // Routes through the monitor-taking overload with null, so both entry points produce the
        // same output.
        generateContentAsHTML(head, body, input, info, null);
    }

}
