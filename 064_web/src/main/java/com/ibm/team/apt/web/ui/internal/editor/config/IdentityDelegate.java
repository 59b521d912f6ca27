/*
 * Maps an element shown in the configuration editor to a string identifier. Grouping, Style, Sort
 * and Bars entries from Master yield their enum name. Any other element takes its id from the
 * first type it matches among configuration element, UI item, mappable, action and Bars. An
 * element that matches none throws, and callers share the single instance.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;

class IdentityDelegate
extends DojoObject {

	static public final IdentityDelegate INSTANCE = new IdentityDelegate();

	private IdentityDelegate()
	{
	}
	public String getIdentifier(Object element) {
		Master master = Master.fromElement( element );
		if( master != null )
		{
			switch( master )
			{
			case Grouping:
			case Style:
			case Sort:
			case Bars:
				return master.name();
			default:
				break;
			}
		}
		// The checks run in order, so an element that implements several of these types gets the
		// identifier of the first one it matches.
		if( element instanceof IConfigurationElement ) {
			return ((IConfigurationElement)element).getId();
		} else if( element instanceof IUIItem ) {
			return ((IUIItem)element).getItemId();
		} else if( element instanceof IMappable ) {
			return ((IMappable)element).getIdentifier();
		} else if( element instanceof IAction ) {
			return ((IAction)element).getId();
		} else if( element instanceof Bars ) {
			return ((Bars)element).name();
		}
		throw new RuntimeException();
	}

}
