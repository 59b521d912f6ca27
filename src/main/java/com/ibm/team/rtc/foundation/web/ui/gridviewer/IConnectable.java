package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dijit.dijit;

/**
 * Gadget a connection line can attach to. The point may differ for the starting and ending ends.
 */
public interface IConnectable {
	/* returns the middle point position of this gadget, represents where a connection should be connected to.
	 * 
	 * @param starting true if this gadget is the starting point of a connection, otherwise false/ending
	 */
	public dijit.Position getConnectionPosition(boolean starting);
}
