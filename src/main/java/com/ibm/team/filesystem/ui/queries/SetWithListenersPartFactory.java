/*
 * Creates SetWithListenersPart instances from a stored set, title, message and SWT style flags,
 * using single selection by default. The initialInput passed to createPart must be the IPartResult
 * that receives the dialog's outcome.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import org.eclipse.swt.SWT;

public class SetWithListenersPartFactory implements IPartFactory { 
	private String titleMsg;
	private String msg;
	private ISetWithListeners nestedInput;
	private int flags;
	
	public SetWithListenersPartFactory(ISetWithListeners nestedInput, String titleMsg, String msg) {
		// Defaults to SWT.SINGLE, so only one row can be selected.
		this(nestedInput, titleMsg, msg, SWT.SINGLE);
	}
	
	public SetWithListenersPartFactory(ISetWithListeners nestedInput, String titleMsg, String msg, int flags) {
		this.titleMsg = titleMsg;
		this.msg = msg;
		this.nestedInput = nestedInput;
		this.flags = flags;
	}

	public AbstractPart createPart(IControlSite site, Object initialInput) {
		// The cast throws ClassCastException if initialInput is not an IPartResult.
		return new SetWithListenersPart(site, nestedInput, (IPartResult) initialInput, titleMsg, msg, flags);
	}
}
