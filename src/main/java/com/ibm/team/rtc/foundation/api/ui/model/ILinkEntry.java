/*
 * Exposes a link as its source and target entries, the property column it belongs to and the
 * LinkElement it stands for.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.util.IMappable;

public interface ILinkEntry extends IMappable {

	public IViewEntry<? extends IMappable> getSource();
	public IViewEntry<? extends IMappable> getTarget();
	public IPropertyColumn getColumn();
	public LinkElement getLinkElement();
}
