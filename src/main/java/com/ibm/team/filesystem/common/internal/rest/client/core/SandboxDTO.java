package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The sandbox data the filesystem REST client exchanges with the daemon (core).
 */
public interface SandboxDTO extends EObject {

	public List<ShareDTO> getAllShares();

	public boolean isCaseSensitive();

	public void setCaseSensitive(boolean value);

	public boolean isCorrupted();

	public void setCorrupted(boolean value);

	public String getSandboxPath();

	public void setSandboxPath(String value);
}
