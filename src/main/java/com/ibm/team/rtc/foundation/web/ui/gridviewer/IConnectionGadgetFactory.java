/*
 * Creates the gadget that draws a link entry as a connection from a source entry gadget to a
 * target entry gadget.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;

public interface IConnectionGadgetFactory {
	public ConnectionGadget newConnectionGadget(ViewEntryGadget source, ViewEntryGadget target, ILinkEntry linkEntry);
}
