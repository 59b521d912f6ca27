/*
 * Performs a PUT that overwrites a media resource linked to an entry. perform refuses Atom
 * collections and entries, has the opaque resource service prepare the new resource from the
 * request, validates it against the parent, saves it, and then saves a working copy of the entry.
 * Both saved copies are kept in fields for the event factories and writeResponse.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IOpaqueResourceService;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

class AtomCollectionService$11$4 extends AtomCollectionService.AbstractAction {
	public void perform() throws TeamRepositoryException {
		try {
			// Collections and entries cannot be replaced by opaque content, so this check runs
			// before anything is prepared or saved.
			if (this.resource instanceof AtomCollection || this.resource instanceof AtomEntry) {
				throw new JRSException(400, "An Atom collection or entry cannot be overwritten with another type of resource on this server."); //$NON-NLS-1$
			}
			IOpaqueResourceService opaqueService = (IOpaqueResourceService) this.outer.service.getService(IOpaqueResourceService.class);
			IJRSResourceService resourceService = (IJRSResourceService) this.outer.service.getService(IJRSResourceService.class);

			Resource workingMediaResource = opaqueService.prepareNewResource(this.resource, this.outer.uri, this.outer.request, this.outer.response);
			// The parent must be an AtomCollection here, since it is cast before validation.
			this.outer.service.validateContent((AtomCollection) this.parent, workingMediaResource);

			this.saved = (Resource) resourceService.saveResource(workingMediaResource);

			// The entry is saved after the media resource, as a working copy this action does not
			// modify.
			Resource workingEntry = (Resource) this.entry.getWorkingCopy();
			this.savedEntry = (Resource) resourceService.saveResource(workingEntry);
		} catch (IOException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (HttpConflictException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	public IJRSChangeEvent getChangeEvent() {
		return new AtomCollectionService$11$4$1(this, this.resource, this.entry);
	}

	public IJRSIndexEvent getIndexEvent() {
		return new AtomCollectionService$11$4$2(this, this.resource);
	}

	public void writeResponse() throws TeamRepositoryException, IOException {
		// Always reports an update, because the media resource already existed.
		this.outer.service.updatePutResponseHeaders(this.saved, false, this.outer.response);
	}

	Resource saved;
	Resource savedEntry;
	private final Resource resource;
	private final Resource parent;
	private final AtomEntry entry;

	AtomCollectionService$11$4(AtomCollectionService$11 outer, AtomCollectionService service, Resource resource, Resource parent, AtomEntry entry) {
		// AbstractAction is an inner class of AtomCollectionService
		service.super();
		this.outer = outer;
		this.resource = resource;
		this.parent = parent;
		this.entry = entry;
	}

	final AtomCollectionService$11 outer;
}
