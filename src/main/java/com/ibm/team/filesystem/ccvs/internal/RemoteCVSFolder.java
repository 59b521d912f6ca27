/*
 * A RemoteFolder whose child lookup first consults a shared map from absolute repository paths to
 * resources and otherwise falls back to the normal lookup. Its relative path is computed by string
 * prefix against a remote ancestor in the same repository, and it always reports itself as
 * managed.
 */
package com.ibm.team.filesystem.ccvs.internal;

import java.util.Map;

import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.ICVSResource;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFolder;
import org.eclipse.team.internal.ccvs.core.util.Util;

/**
 * A class that provides mapping from remote paths to resources.
 * <p>
 * Overrides getChild(String) to check a precomputed mapping between
 * remote paths and ICVSRemoteResource resources.
 * 
 */
public class RemoteCVSFolder extends RemoteFolder {
	/**
	 * Keys are repository paths with a leading slash and no trailing slash, the form getChild
	 * builds; null disables the lookup.
	 */
	private Map pathMap;
	
	public RemoteCVSFolder(RemoteFolder parent, ICVSRepositoryLocation repository, String repositoryRelativePath, CVSTag tag, Map pathMap) {
		super(parent, repository, repositoryRelativePath, tag);
		this.pathMap = pathMap;
	}

	public RemoteCVSFolder(RemoteFolder parent, String name, ICVSRepositoryLocation repository, String repositoryRelativePath, CVSTag tag, boolean isStatic, Map pathMap) {
		super(parent, name, repository, repositoryRelativePath, tag, isStatic);
		this.pathMap = pathMap;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.team.internal.ccvs.core.ICVSFolder#getRelativePath(org.eclipse.team.internal.ccvs.core.ICVSFolder)
	 */
	public String getRelativePath(ICVSFolder ancestor) throws CVSException {
		// Rejects ancestors that are not remote, belong to another repository, or whose path is
		// not a prefix of this one. Example: ancestor proj and this folder proj/src/a give src/a;
		// equal paths give ".".
		if (!(ancestor instanceof ICVSRemoteFolder))
			throw new CVSException(CVSImportMessages.RemoteCVSFolder_0);
		ICVSRemoteFolder remoteAncestor = (ICVSRemoteFolder)ancestor;
		if (!remoteAncestor.getRepository().equals(getRepository()))
			throw new CVSException(CVSImportMessages.RemoteCVSFolder_1);
		String path = ancestor.getRepositoryRelativePath();
		String myPath = getRepositoryRelativePath();
		if (!myPath.startsWith(path))
			throw new CVSException(CVSImportMessages.RemoteCVSFolder_2);
		String relativePath = myPath.substring(path.length());
		if (relativePath.startsWith("/")) //$NON-NLS-1$
			relativePath = relativePath.substring(1); 
		if (relativePath.equals("")) //$NON-NLS-1$
			return "."; //$NON-NLS-1$
		return relativePath;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.team.internal.ccvs.core.resources.RemoteFolder#getChild(java.lang.String)
	 */
	public ICVSResource getChild(String path) throws CVSException {
		if (pathMap!=null) {
			// check map
			String realPath = Util.appendPath(getRepositoryRelativePath(), path);
			if (realPath.endsWith("/")) //$NON-NLS-1$
				realPath = realPath.substring(0, realPath.length()-1);
			if (!realPath.startsWith("/")) //$NON-NLS-1$
				realPath = "/"+realPath; //$NON-NLS-1$
			ICVSResource resource = (ICVSResource)pathMap.get(realPath);
			if (resource!=null) {
				return resource;
			}
		}
		return super.getChild(path);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.team.internal.ccvs.core.resources.RemoteFolder#isManaged()
	 */
	public boolean isManaged() {
		return true;
	}

}
