/*
 * Callback receiving lists of favorites that were added, removed or changed.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites;

import java.util.List;

public interface IFavoritesListener {

	public void favoritesAdded(List favorites);
	
	public void favoritesRemoved(List favorites);
	
	public void favoritesChanged(List favorites);
}
