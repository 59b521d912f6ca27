/*
 * Singleton whose getIdentifier serves as the mapping function for MappableObject wrappers. It
 * takes the id from a mappable's identifier or an action's id.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;

class IdentityDelegate extends DojoObject {

	public static final IdentityDelegate INSTANCE= new IdentityDelegate();
	private IdentityDelegate() {
		
	}
	
	@SuppressWarnings("unused")
	public String getIdentifier(Object element) {
		// Elements that are neither IMappable nor IAction throw a RuntimeException.
		if(element instanceof IMappable)
			return ((IMappable)element).getIdentifier();
		else if(element instanceof IAction)
			return ((IAction)element).getId();
		else
			throw new RuntimeException();
	}
}
