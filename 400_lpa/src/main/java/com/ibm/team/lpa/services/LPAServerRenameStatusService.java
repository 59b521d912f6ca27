/*
 * Connects the inherited server rename status handling to this application by returning the JPI
 * mapping service held by the ServerRenameUtil singleton; the request is not read.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.IRestService;
import com.ibm.team.jfs.app.util.jpimapping.IJPIMappingService;
import com.ibm.team.jfs.app.util.renamestatus.BaseServerRenameStatusService;
import com.ibm.team.lpa.common.util.ServerRenameUtil;

import org.apache.http.HttpRequest;

public class LPAServerRenameStatusService extends BaseServerRenameStatusService implements
		IRestService {

	@Override
	public IJPIMappingService initializeServerRename(HttpRequest request)
			throws Exception {
		return ServerRenameUtil.getInstance().getJPIMappingService();
	}
}
