/*
 * Action that opens the links of one or more news items. The items come from a single news item,
 * or from a selection in which items are taken directly and aggregation bins contribute their most
 * recent entry. run marks the items as read through a domain adapter, then opens each link through
 * Hyperlinks with a context made of the item and the section's page. A link that fails URI parsing
 * is retried with spaces encoded as %20, and is otherwise reported in an error dialog.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.NewsContextProvider;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;

public class OpenNewsAction extends Action {	
    	
    private List<NewsItem> fNewsItems;    
    private ISectionSite fSectionSite;

    public OpenNewsAction(ISectionSite sectionSite, NewsItem newsItem) {
    	// The singleton list cannot grow; only the selection constructor builds a list that
    	// elements can be added to.
    	fNewsItems = Collections.singletonList(newsItem);
    	fSectionSite = sectionSite;
    }
    
    public OpenNewsAction(ISectionSite sectionSite, IStructuredSelection selection) {    	
    	fNewsItems = new ArrayList<NewsItem>(selection.size());
    	List list = selection.toList();
    	for (Object object: list) {
    		if (object instanceof NewsItem) {
    			fNewsItems.add((NewsItem) object);
    		} else if (object instanceof GenericAggregationBin) {
				// A bin contributes only its most recent element, and only when that element is a
				// NewsItem; all other objects are dropped.
				Object mostRecent = ((GenericAggregationBin) object).getMostRecent();
				if (mostRecent instanceof NewsItem) {
					fNewsItems.add((NewsItem) mostRecent);
				}    			    			
    		}
    	}
    	fSectionSite = sectionSite;
    }
        
    public String getText() {
        return Messages.OpenNewsAction_OPEN; 
    }

    public void run() {
        for (NewsItem newsitem : fNewsItems) {
            String link = newsitem.getLink();
            // An item without a link ends the whole loop, so items after it are not opened.
            if (link == null || link.length() == 0) {
            	return;
            }
            
            // mark as read
            IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(fNewsItems);
    		if(adapter != null) {
    			adapter.markAsRead(fNewsItems, 0);
    		}
            
            try {
                Hyperlinks.open(new URI(link), new NewsContextProvider(newsitem, fSectionSite.getViewSite().getPage()));
            } catch (URISyntaxException e) { // try again with spaces encoded
                if (link.contains(" ")) { //$NON-NLS-1$
                    String encodedLink = link.replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        Hyperlinks.open(new URI(encodedLink), new NewsContextProvider(newsitem, fSectionSite.getViewSite().getPage()));
                    } catch (URISyntaxException e1) {
                        handleError(e);
                    }
                } else {
                    handleError(e);
                }
            }
        }
    }

    private void handleError(URISyntaxException e) {
        IViewSite viewSite = fSectionSite.getViewSite();
        // The dialog opens without a parent shell when the section has no view site.
        Shell shell = viewSite != null ? viewSite.getShell() : null;
        String msg = Messages.OpenNewsAction_UNEXPECTED_ERROR; 
        ErrorDialog.openError(shell, Messages.OpenNewsAction_PROBLEM_ON_OPEN, msg,
                new Status(IStatus.ERROR, "com.ibm.team.feed.ui", -1, msg, e)); //$NON-NLS-1$
    }
}
