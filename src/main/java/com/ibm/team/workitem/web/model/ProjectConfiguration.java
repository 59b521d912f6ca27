/*
 * Fetches the link endpoint descriptors of one project area and loads them into the shared
 * WorkItemEndpoints registry. The first getLinkTypes call starts the request through LinksClient
 * and caches its promise. On success the registry is cleared and refilled with each descriptor; on
 * failure the error is logged to the console. Later calls return the cached promise without a new
 * request.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.LinksClient;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;

public class ProjectConfiguration extends DojoObject implements IProjectConfiguration {
	private final String _projectAreaItemId;
	private Promise<IList<IEndPointDescriptor>> _linkTypes;

	ProjectConfiguration(String projectAreaItemId) {
		_projectAreaItemId= projectAreaItemId;
	}

	@Override
	public Promise<IList<IEndPointDescriptor>> getLinkTypes() {
		// The cached promise is never reset, so a rejected fetch is handed back again on later
		// calls rather than retried.
		if (_linkTypes == null) {
			_linkTypes= LinksClient.getLinkTypes(_projectAreaItemId);
			_linkTypes.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
				@Override
				public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> descriptors) {
					// Clearing first leaves the registry holding only the descriptors of this
					// load, not those of an earlier one.
					WorkItemEndpoints.getInstance().clearRegistry();
					for (IEndPointDescriptor descriptor : descriptors) {
						WorkItemEndpoints.getInstance().register(descriptor);
					}
					return descriptors;
				}
			}).otherwise(new Promise.IDeferredHandler<JSError>() {
				@Override
				public JSError handle(JSError object) {
					Console.error(object);
					return object;
				}
			});
		}
		return _linkTypes;
	}
}
