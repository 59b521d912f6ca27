/*
 * Carries the list of links that goes with a change set in a namespace; the list is kept as given
 * and plays no part in the inherited equals or hashCode.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.links.common.ILink;
import com.ibm.team.scm.common.IChangeSet;

import java.util.List;

public class ChangeSetWithLinksWrapper extends ChangeSetInContextWrapper {

	
	/**
	 * Two wrappers for the same change set and namespace compare equal even when their link lists
	 * differ.
	 */
	private final List<ILink> links;

	public ChangeSetWithLinksWrapper(ItemNamespace namespace, IChangeSet changeSet, List<ILink> links) {
		this(namespace, changeSet, links, false);
	}
	
	public ChangeSetWithLinksWrapper(ItemNamespace namespace, IChangeSet changeSet, List<ILink> links, boolean isSourceChangeSet) {
		super(namespace, changeSet, isSourceChangeSet);
		this.links = links;
	}
	
	public List<ILink> getLinks() {
		return links;
	}
}
