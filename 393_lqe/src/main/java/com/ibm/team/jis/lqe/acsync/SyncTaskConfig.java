/*
 * Decides which access context lists get synced and derives an application base URI from an ACL
 * URI.
 */
package com.ibm.team.jis.lqe.acsync;

import com.ibm.team.integration.lqe.lib.acsync.ISyncTaskConfig;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContextList;

import java.net.URI;
import java.net.URISyntaxException;

public class SyncTaskConfig implements ISyncTaskConfig {

	@Override
	public boolean isSyncEnabledForAcl(AccessContextList ac) {
		AccessContextList.ToolType toolType = ac.getToolType();
		// Only CCM, QM, RM and GC lists are synced; a null or any other tool type is not.
		if (toolType != null && (toolType == AccessContextList.ToolType.CCM || toolType == AccessContextList.ToolType.QM || toolType == AccessContextList.ToolType.RM || toolType == AccessContextList.ToolType.GC)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps scheme, user info, host, port, query and fragment but cuts the path to its first
	 * segment, e.g. a path /ccm/acl/x becomes /ccm; an unparsable URI returns null.
	 */
	public String getReportableRestBaseUri(String aclUri) {
		try {
			URI uriObj = new URI(aclUri);
			String path = uriObj.getPath();
			int startIndex = 0;
			if (path.startsWith("/")) { //$NON-NLS-1$
				startIndex = 1;
			}
			String firstSegment = path.substring(0, path.indexOf('/', startIndex));			
			URI appBaseURI = new URI(uriObj.getScheme(), uriObj.getUserInfo(), uriObj.getHost(), uriObj.getPort(), firstSegment, uriObj.getQuery(), uriObj.getFragment());
			return appBaseURI.toString();
		} catch (URISyntaxException e) {
			return null;
		}
	}

}
