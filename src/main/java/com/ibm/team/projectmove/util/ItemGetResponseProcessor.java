/*
 * Treats a 404 reply as a normal outcome, so getResult returns that response to the caller; every
 * other non-200 status still throws.
 */
package com.ibm.team.projectmove.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ItemGetResponseProcessor extends ProjectMoveResponseProcessor {

	@Override
	public void handleErrorStatus(HttpResponse response, int status,
			String content) throws TeamRepositoryException {
		// item not found is not an error
		if (status == HttpStatus.SC_NOT_FOUND)
			return;
		super.handleErrorStatus(response, status, content);
	}
}
