/*
 * Hyperlink handler that builds links only from URIFavorite objects, using text, details and
 * uri(), plus the favorite type when one is set; all other objects go to the superclass.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

public class FavoritesHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Claims no URI, so this handler never resolves incoming links.
	 */
	public boolean handles(URI uri) {
		return false;
	}

	public boolean links(Object object) {
		return object instanceof URIFavorite;
	}

	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		if (object instanceof URIFavorite) {
			URIFavorite favorite = (URIFavorite) object;
			if (favorite.getFavoriteType() != null) {
				return new URIReference(favorite.getText(), favorite.getDetails(), favorite.getFavoriteType(), favorite.uri());
			}
			return new URIReference(favorite.getText(), favorite.getDetails(), favorite.uri());
		}
		return super.createHyperlink(object, monitor);
	}

}
