/*
 * Declares the accessors of the encoding error DTO, an EMF object pairing a shareable with its
 * encoding and with flags for atomic commit, malformed content and unknown encoding.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The encoding error data the filesystem REST client exchanges with the daemon (resource).
 */
public interface EncodingErrorDTO extends EObject {

	public boolean isAtomicCommit();

	public void setAtomicCommit(boolean value);

	/**
	 * Write-only here, as is setPredecessorEncoding; reading either needs eGet with the package's
	 * feature.
	 */
	public void setDirectionProvided(boolean value);

	public String getEncoding();

	public void setEncoding(String value);

	public boolean isMalformedContent();

	public void setMalformedContent(boolean value);

	public void setPredecessorEncoding(String value);

	public ShareableDTO getShareable();

	public void setShareable(ShareableDTO value);

	public boolean isUnknownEncoding();

	public void setUnknownEncoding(boolean value);
}
