/*
 * Declares typed accessors for the properties of one filesystem resource, whose features are built
 * in FilesystemRestClientDTOresourcePackageImpl. Flags and strings such as dirty, ignored and
 * itemId are EAttributes. fileProperties and ignoreReason point at classes of this package, while
 * path, remotePath and share point at classes of the core package.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The resource properties data the filesystem REST client exchanges with the daemon (resource).
 */
public interface ResourcePropertiesDTO extends EObject {

	public void setDirty(boolean value);

	public void setFileProperties(FilePropertiesDTO value);

	public String getFullPath();

	public void setFullPath(String value);

	public void setIgnoreReason(IgnoreReasonDTO value);

	public boolean isIgnored();

	public void setIgnored(boolean value);

	public String getItemId();

	public void setItemId(String value);

	public boolean isLocal();

	public void setLocal(boolean value);

	/**
	 * Returns the location as a core ShareableDTO reference, not a string; the string form is held
	 * separately in fullPath.
	 */
	public ShareableDTO getPath();

	public void setPath(ShareableDTO value);

	public void setRemote(boolean value);

	public void setRemotePath(PathDTO value);

	public ShareDTO getShare();

	public void setShare(ShareDTO value);

	public boolean isShared();

	public void setShared(boolean value);

	public String getStateId();

	public void setStateId(String value);

	public String getVersionableItemType();

	public void setVersionableItemType(String value);
}
