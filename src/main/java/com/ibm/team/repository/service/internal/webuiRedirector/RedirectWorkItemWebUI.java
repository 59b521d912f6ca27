/*
 * Builds web UI links for work items and saved queries. getWebUIURI joins the project area's web
 * application URI, "#action=", an action name and an encoded id. hasWebUI accepts the same two
 * item type names, so it answers true only for the types getWebUIURI can link.
 */
package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.service.AbstractWebUIRedirectService;
import com.ibm.team.repository.service.IWebUIRedirectService;

import java.io.UnsupportedEncodingException;

public class RedirectWorkItemWebUI extends AbstractWebUIRedirectService implements IWebUIRedirectService {

    private static final String WORKITEM_TYPE = "WorkItem";
    private static final String QUERY_TYPE = "QueryDescriptor";

    @Override
    public String getWebUIURI(Location loc) throws TeamRepositoryException {
    	StringBuffer buf = new StringBuffer(128);

        try {
            IItem item = getItem(loc);

            String projectArea = getProjectAreaNameByProperty(item);

            buf.append(getWebAppUri(loc, projectArea));
            
            buf.append("#action=");

            if (loc.getItemType().getName().equals(WORKITEM_TYPE)) {
                buf.append("com.ibm.team.workitem.viewWorkItem&id=");
                buf.append(LocationUtil.encode(LocationUtil.namedIdentifierPropValue(item).toString()));
                
            } else if (loc.getItemType().getName().equals(QUERY_TYPE)) {
                buf.append("com.ibm.team.workitem.runSavedQuery&id=");
                // Saved queries are addressed by the item's UUID value, not by a named identifier.
                buf.append(LocationUtil.encode(item.getItemId().getUuidValue()));
                
            } else {
                return null;
            }

        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        }

        return buf.toString();
    }

    /**
     * A location with no item type returns false rather than failing.
     */
    public boolean hasWebUI(Location loc) {
        IItemType type = loc.getItemType();

        if (type != null && (type.getName().equals(WORKITEM_TYPE) || type.getName().equals(QUERY_TYPE))) {
            return true;
        }
        return false;
    }
}
