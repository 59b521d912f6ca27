/*
 * Creates SelectionPart instances from a stored contents factory, nested input and messages.
 */
package com.ibm.team.repository.rcp.ui.parts.impl;

import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

public class SelectionPartFactory implements IPartFactory {

	private IPartFactory contents;
	private String titleMsg;
	private String msg;
	private Object nestedInput;
	public SelectionPartFactory(IPartFactory contents, Object nestedInput, String titleMsg, String msg) {
		this.contents=contents;
		this.titleMsg=titleMsg;
		this.msg=msg;
		this.nestedInput=nestedInput;
	}
	public AbstractPart createPart(IControlSite site, Object initialInput) {
		// initialInput must be an IPartResult; the cast fails for any other non-null object. That
		// result receives the selection on OK or null on cancel.
		return new SelectionPart(site, contents, nestedInput, (IPartResult)initialInput, titleMsg, msg);
	}

}
