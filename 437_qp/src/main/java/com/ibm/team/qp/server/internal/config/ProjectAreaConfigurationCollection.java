/*
 * Acts as the root of the configuration path and resolves one segment as a project area id. It
 * overrides only getChild, so a GET or PATCH aimed at the root fails with the inherited 400 error.
 */
package com.ibm.team.qp.server.internal.config;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.repository.common.UUID;

import javax.servlet.http.HttpServletResponse;

public class ProjectAreaConfigurationCollection extends AbstractConfigurationResource implements IConfigurationResource {

	public ProjectAreaConfigurationCollection() {
	}

	@Override
	public IConfigurationResource getChild(String id) throws HttpException {
		UUID uuid;
		// A segment that UUID.valueOf rejects is answered with 404, not 400.
		try {
			uuid = UUID.valueOf(id);
		} catch (IllegalArgumentException e) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		}
		return new ProjectAreaConfigurationResource((IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(uuid, null));
	}

}
