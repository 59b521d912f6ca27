/*
 * Feeds the preview pane for favorites. Objects pass through unconverted, and for a URIFavorite
 * the HTML body is filled from its details.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

public class FavoritesDomainAdapter extends DomainAdapter {

    /* (non-Javadoc)
     * @see com.ibm.team.jface.preview.DomainAdapter#convertToDomainObject(java.lang.Object)
     */
    protected Object convertToDomainObject(Object object) {
        // Identity conversion: the input is used as the domain object unchanged.
        return object;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.jface.preview.DomainAdapter#generateContentAsHTML(java.util.HashMap, java.lang.StringBuffer, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
     */
    public void generateContentAsHTML(HashMap head, StringBuffer body,
            Object input, IDomainAdapter.Info info) {
        // Any other input leaves the body untouched. The head map is not used, and the details are
        // appended exactly as returned.
        if (input instanceof URIFavorite) {
            URIFavorite favorite = (URIFavorite)input;
            body.append(favorite.getDetails());
        }
    }
}
