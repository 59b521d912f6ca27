/*
 * Pairs one link handle with its copy status code; both are unsettable, so isSet tells a cleared
 * field from one given a value.
 */
package com.ibm.team.projectmove.internal.projectmovedto;

import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.repository.common.model.Helper;

public interface LinkCopyStatus extends Helper {
	ILinkHandle getLinkToCopy();

	void setLinkToCopy(ILinkHandle value);

	void unsetLinkToCopy(); 

	boolean isSetLinkToCopy(); 

	LinkCopyStatusCode getStatusCode();

	void setStatusCode(LinkCopyStatusCode value);

	void unsetStatusCode();

	boolean isSetStatusCode();

}
