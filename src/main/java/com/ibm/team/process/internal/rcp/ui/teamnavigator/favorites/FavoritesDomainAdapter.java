/*
 * Builds preview content for favorites. Objects are used unchanged as domain objects. For a
 * URIFavorite, its details text is escaped from plain text to XML and then appended to the body.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

public class FavoritesDomainAdapter extends DomainAdapter {
	
	protected Object convertToDomainObject(Object object) {
		return object;
	}

	public void generateContentAsHTML(HashMap head, StringBuffer body, final Object input, IDomainAdapter.Info info) {
		// Inputs of any other type leave both head and body unchanged.
		if (input instanceof URIFavorite) {
			URIFavorite favorite = (URIFavorite) input;
			body.append(XMLString.createFromPlainText(favorite.getDetails()).getXMLText());
		}
	}
}
