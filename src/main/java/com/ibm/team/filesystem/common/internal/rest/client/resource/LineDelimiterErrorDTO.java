package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The line delimiter error data the filesystem REST client exchanges with the daemon (resource).
 */
public interface LineDelimiterErrorDTO extends EObject {

	public String getLineDelimiter();

	public void setLineDelimiter(String value);

	public ShareDTO getShare();

	public void setShare(ShareDTO value);
}
