/*
 * Answers HEAD requests with status 200 and, when the mapping service has one, puts the current
 * mappings ETag in the ETag header so a client can compare it with an earlier value.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MappingsResource extends AbstractResource {

	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {

		IJPIMappingService mappingService = (IJPIMappingService) context.getPeerService(IJPIMappingService.class);

		String mappingsETag = mappingService.getMappingsEtag();
		// With no ETag the header is omitted, but the status is still 200.
		if (mappingsETag != null) {
			response.setHeader("ETag", mappingsETag); //$NON-NLS-1$
		}
		response.setStatus(HttpServletResponse.SC_OK);
		
	}

}
