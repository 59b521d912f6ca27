/*
 * Performs a PUT that writes an Atom entry document at a URI. When a resource already exists, its
 * working copy receives the validated entry content and is reset as a fresh top-level resource;
 * otherwise a new resource is created from the content. The result is saved through the resource
 * service and kept in saved and created, which the event factories and writeResponse read
 * afterwards.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

class AtomCollectionService$11$2 extends AtomCollectionService.AbstractAction {
	Resource saved;
	boolean created;
	private final Resource resource;

	AtomCollectionService$11$2(AtomCollectionService$11 outer, AtomCollectionService service, Resource resource) {
		// AbstractAction is an inner class of AtomCollectionService
		service.super();
		this.outer = outer;
		this.resource = resource;
	}

	public void perform() throws TeamRepositoryException {
		try {
			Resource workingResource = null;
			// An existing resource is reset: it is unarchived, restamped with the current time and
			// the authenticated contributor, and detached from its parent, its referenced resource
			// and, for entries, its media resource. This way the PUT replaces whatever stood at
			// the URI.
			if (this.resource != null) {
				workingResource = (Resource) this.resource.getWorkingCopy();
				// The request body is validated as an entry document and turned into stored
				// content under the entry content type, using the request's character encoding.
				Document entryDoc = this.outer.service.validateEntryInput(this.outer.request);
				IContent content = XmlResourceUtil.createContentFor(entryDoc, this.outer.request.getCharacterEncoding(), AtomCollectionService.CONTENT_TYPE_ENTRY, (IContentService) this.outer.service.getService(IContentService.class));
				workingResource.setContent(content);
				workingResource.setArchived(false);
				workingResource.setCreated(new Timestamp(System.currentTimeMillis()));
				workingResource.setCreator(this.outer.service.getAuthenticatedContributor());
				workingResource.setParent(null);
				workingResource.setReferencedResource(null);
				if (workingResource instanceof AtomEntry) {
					((AtomEntry) workingResource).setMediaResource(null);
				}
			} else {
				Document entryDoc = this.outer.service.validateEntryInput(this.outer.request);
				IContent content = XmlResourceUtil.createContentFor(entryDoc, this.outer.request.getCharacterEncoding(), AtomCollectionService.CONTENT_TYPE_ENTRY, (IContentService) this.outer.service.getService(IContentService.class));
				workingResource = this.outer.service.createNewResource(this.outer.uri, content, AtomCollectionService.CONTENT_TYPE_ENTRY, null);
			}

			// Ownership is set only when the PUT counts as a creation, from the containing project
			// area and the request's owner header. Updates of live resources do not go through
			// setOwner.
			if (this.resource == null || this.resource.isArchived()) {
				this.outer.service.setOwner(this.outer.service.getContainingProjectArea(this.outer.request), this.outer.service.getOwnerHeader(this.outer.request), workingResource);
			}

			IJRSResourceService resourceService = (IJRSResourceService) this.outer.service.getService(IJRSResourceService.class);

			this.saved = (Resource) resourceService.saveResource(workingResource);
			// Uses the pre-PUT resource's archived state. For example, overwriting an archived
			// resource reports created as true, while overwriting a live one reports false.
			this.created = this.resource == null || this.resource.isArchived();
		} catch (IOException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (HttpConflictException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	public IJRSChangeEvent getChangeEvent() {
		return new AtomCollectionService$11$2$1(this, this.resource);
	}

	public IJRSIndexEvent getIndexEvent() {
		return new AtomCollectionService$11$2$2(this, this.resource);
	}

	public void writeResponse() throws TeamRepositoryException, IOException {
		this.outer.service.updatePutResponseHeaders(this.saved, this.created, this.outer.response);
	}

	final AtomCollectionService$11 outer;
}
