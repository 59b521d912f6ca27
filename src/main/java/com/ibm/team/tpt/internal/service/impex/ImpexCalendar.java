/*
 * Calendar variant of ImpexObject whose node hook does nothing.
 */
package com.ibm.team.tpt.internal.service.impex;

import org.w3c.dom.Node;

public class ImpexCalendar extends ImpexObject {

	@Override 
	public void setProperties(Node xmlNode){
		
	}
	
}
