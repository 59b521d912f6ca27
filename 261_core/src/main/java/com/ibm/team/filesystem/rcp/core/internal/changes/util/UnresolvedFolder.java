/*
 * Groups unresolved items under one path and links them back to their UnresolvedSource; the class
 * has no way to add items, so the package fills the items field directly, and getItems shows those
 * changes through a read-only view.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class UnresolvedFolder implements IUnresolvedFolder {

	String path;
	Collection<IUnresolvedItem> items;
	UnresolvedSource source; 
	
	static final String UNKNOWN_PATH = "<unknown path>"; //$NON-NLS-1$

	public UnresolvedFolder(UnresolvedSource source, String path) {
		this.source = source;
		this.path = path;
		items = new ArrayList<IUnresolvedItem>();
	}
	
	public Collection<IUnresolvedItem> getItems() {
		return Collections.unmodifiableCollection(items);
	}

	public String getPath() {
		return path;
	}

	public IUnresolvedSource getUnresolvedSource() {
		return source;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
