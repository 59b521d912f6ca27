/*
 * Static helpers for the history search UI. They turn a scored search result into a repository
 * item handle through its location URI, and look up an already-cached shared item across several
 * repositories. They also strip wildcard or quote padding from query text.
 */
package com.ibm.team.fulltext.ide.ui.internal.history;

import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

class ArtifactHistoryUtils {

    public static IItemHandle getItemHandle(IScoredResult element) {
        Location location = getLocation(element);
        if (location == null)
            return null;        
        return location.getItemHandle();               
    }

    /**
     * If Location cannot parse the URI, this returns null instead of throwing, so getItemHandle
     * returns null too.
     */
    private static Location getLocation(IScoredResult element) {
        try {
            URI uri = element.getResult().getURI();
            return Location.location(uri);            
        } catch(TeamRepositoryException e ) {
            return null;
        }
    }

    public static IItem getSharedItemIfKnown(IItemHandle handle,
            List<ITeamRepository> repositories) {
        
        // Repositories are tried in list order and the first cached hit wins; an empty list gives
        // null.
        for (Iterator<ITeamRepository> iter = repositories.iterator(); iter.hasNext();) {
            ITeamRepository repository = iter.next();
            IItem item = repository.itemManager().getSharedItemIfKnown(handle);
            if (item != null)
                return item;
        }
        
        return null;
    }
    
    public static String removeQueryPadding(String text) {
        text = text.trim();

        // Only one padding character is removed at each end, after trimming; for example "*foo*"
        // becomes "foo", but "**foo" becomes "*foo".
        if (text.startsWith("*") || text.startsWith("?") || text.startsWith("\""))
            text = text.substring(1);        
        if (text.endsWith("*") || text.endsWith("?") || text.endsWith("\""))
            text = text.substring(0, text.length()-1);        
        return text;
    }
    
}
