/*
 * Builds one JSON object for the client by asking each initialization service held by the
 * activator's tracker for its data, and wraps it as the response. Each service supplies a name and
 * a JSON value; a value is stored under its name only when it has entries.
 */
package com.ibm.team.qp.server.internal.renderers;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.internal.Activator;
import com.ibm.team.qp.server.internal.IInitializationService;
import com.ibm.team.qp.server.internal.IRenderer;
import com.ibm.team.qp.server.internal.IRequest;
import com.ibm.team.qp.server.internal.IResponse;
import com.ibm.team.qp.server.internal.JSONObjectResponse;
import com.ibm.team.qp.server.internal.ServiceTrackerWrapper;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;

public class InitializationData implements IRenderer {

	public InitializationData() {
		super();
	}

	public IResponse render(IRequest request, IServiceProvider serviceProvider) throws TeamRepositoryException {
		ServiceTrackerWrapper<IInitializationService> tracker = Activator.INSTANCE.getInitializationServiceTracker();
		JSONObject result = new JSONObject();
		for (IInitializationService s : tracker.getServices()) {
			// The uri passed is empty, so a service whose data depends on the uri, such as the
			// JazzHub one that only fills its object for "jazzhub.html", returns an empty value
			// here and is skipped below.
			IInitializationService.Data data = s.getInitializationData("", request.getServletRequest(), serviceProvider); //$NON-NLS-1$
			if (!data.value.isEmpty()) {
				result.put(data.name, data.value);
			}
		}
		return new JSONObjectResponse(result);
	}

}
