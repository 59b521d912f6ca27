package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.ServiceParams;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/******************************************************************************
 *
 * This HTTP Request interceptor is responsible for prohibiting or allowing
 * access to this HTTP resource based on whether the current user is a
 * Jazz admin or a Jazz project admin.
 *
 ******************************************************************************/

public class AdminServiceInterceptor implements HttpRequestInterceptor {

	/*-----------------------------------------------------------------------------
	 * 					Public Methods
	 * ---------------------------------------------------------------------------*/
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {

		/*
		 * No access control to facilities if we're in the zero state.
		 */
		if (ConfigurationState.INSTANCE.getCurrentState() == ConfigurationState.State.UNINITIALIZED) {
			return;
		}

		HttpParams params = request.getParams();

		//
		// Jazz Admin
		//
		if (ServiceParams.isAdminService(params)) {
			JfsUserClient jfsUserClient = new JfsUserClient();
			boolean isAdmin = jfsUserClient.isCurrentUserAdmin(context);

			if (!isAdmin) {
				throw new HttpForbiddenException(Messages.getClientString("AdminServiceInterceptor.JazzAdminsRequired", request)); //$NON-NLS-1$
			}
		}

		//
		// Jazz Project Admin
		//
		if (ServiceParams.isProjectAdminService(params)) {
			JfsUserClient jfsUserClient = new JfsUserClient();
			boolean isAdmin = jfsUserClient.isCurrentUserProjectAdmin(context);

			if (!isAdmin) {
				throw new HttpForbiddenException(Messages.getClientString("AdminServiceInterceptor.JazzProjectAdminsRequired", request)); //$NON-NLS-1$
			}
		}
	}

}
