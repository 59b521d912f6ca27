package com.ibm.team.filesystem.ccvs.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.team.internal.ccvs.core.ICVSFolder;
import org.eclipse.team.internal.ccvs.core.client.listeners.IStatusListener;

public class CVSStatusVersionListener implements IStatusListener {
	/**
	 * Map from path relative to repository root to checked in version.
	 */
	private Map checkedInVersions = new HashMap();
	
	/* (non-Javadoc)
	 * @see org.eclipse.team.internal.ccvs.core.client.listeners.IStatusListener#fileStatus(org.eclipse.team.internal.ccvs.core.ICVSFolder, java.lang.String, java.lang.String)
	 */
	public void fileStatus(ICVSFolder commandRoot, String path, String remoteRevision) {
		// commandRoot must be a RemoteCVSFolder. Reported paths start with the repository root, so
		// root "/cvs" and "/cvs/mod/a.txt" give "mod/a.txt".
		String root = ((RemoteCVSFolder)commandRoot).getRepository().getRootDirectory();
		path = path.substring(root.length());
		if(path.startsWith("/")) //strip off leading slash
			path = path.substring(1);
		checkedInVersions.put(path, remoteRevision);
	}

	public String getVersion(String path){
		return (String)checkedInVersions.get(path);
	}

}
