/*
 * Exposes read-only REST views of server-rename data under /serverRename. Each request passes
 * through the JPI mapping and URL change event filters. The root GET lists two child resources.
 * /jpiMappings returns every JPI mapping together with the mapping set's etag and last-modified
 * values, and /history returns the mapping events. The services behind each view are looked up
 * through getService on every call.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.util.List;

@RestResource(path = "/serverRename", messages = "nls/messages", filters={
	ServerRenameRestServiceFilters.JPIMappingFilter.class, ServerRenameRestServiceFilters.URLChangeEventFilter.class
})
public class ServerRenameRestService extends JazzDefaultRestResource implements IServerRenameRestService {

	private static final long serialVersionUID = 1L;

	@RestMethod(name = "GET", path = "/")
	public ResourceDescription[] getChildren(RestRequest req) throws Exception {
		// Each child's name matches a sub-path below, and its description comes from the message
		// key passed to getMessage.
		return new ResourceDescription[] {
				new ResourceDescription(req, "jpiMappings", req.getMessage("getJpiMappings")), //$NON-NLS-1$
				new ResourceDescription(req, "history", req.getMessage("getHistory"))};		 //$NON-NLS-1$
	}
	
	@RestMethod(name = "GET", path = "/jpiMappings")
	public JpiMappings getJpiMappings() throws Exception {
		IInternalJPIMappingService internalJpiMappingService = getInternalJpiMappingService();
		IJPIMappingService jpiMappingService = getJpiMappingService();
		// The mapping list comes from the internal service, while etag and last-modified come from
		// the public IJPIMappingService.
		List<JPIMapping> jpiMappings = internalJpiMappingService.getAllMappings();	
		String etag= jpiMappingService.getMappingsEtag();
		String lastModified =jpiMappingService.getMappingsLastModified();
		return new JpiMappings(etag, lastModified, jpiMappings);
	}
	
	@RestMethod(name = "GET", path = "/history")
	public List<MappingEvent> getHistory() throws Exception {
		// Passes null, the same argument the status poller uses to load the full event list.
		return getMappingEventService().getMappingEvents(null);
	}
	
	// The three public fields make up the body returned by the /jpiMappings GET.
	public static class JpiMappings {
		public String etag;
		public String lastModified;
		public List<JPIMapping> mappings;
		
		public JpiMappings(String etag, String lastModified, List<JPIMapping> mappings) {
			this.etag = etag;
			this.lastModified = lastModified;
			this.mappings = mappings;
		}
	}
    
	// Each helper resolves its service on every call instead of caching it in a field.
	private IInternalMappingEventService getMappingEventService() {
		return getService(IInternalMappingEventService.class);
	}
	
	private IInternalJPIMappingService getInternalJpiMappingService() {
		return getService(IInternalJPIMappingService.class);
	}
	
	private IJPIMappingService getJpiMappingService() {
		return getService(IJPIMappingService.class);
	}

}
