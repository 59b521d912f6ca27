/*
 * Holds final references to two mappable endpoints plus an opaque link descriptor, and derives its
 * identifier from both endpoint identifiers.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;

public class LinkElement extends DojoObject implements IMappable {
	
	public final IMappable fSource;
	public final IMappable fTarget;
	public final Object fLinkDescriptor;
	
	public LinkElement(IMappable source, IMappable target, Object linkDescriptor) {
		this.fSource= source;
		this.fTarget= target;
		this.fLinkDescriptor= linkDescriptor;
	}

	@Override
	public String getIdentifier() {
		// For example, endpoints identified "a" and "b" give "a->b". The descriptor plays no part,
		// so two links between the same pair share an identifier.
		return this.fSource.getIdentifier() + "->" + this.fTarget.getIdentifier();
	}
}
