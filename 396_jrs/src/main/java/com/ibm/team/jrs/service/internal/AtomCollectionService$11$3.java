/*
 * Performs a PUT that replaces the content of an existing entry and sets nothing else on its
 * working copy. perform validates the request body as an entry document, stores it as content,
 * saves the working copy and keeps the result in saved for the event factories and writeResponse.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

class AtomCollectionService$11$3 extends AtomCollectionService.AbstractAction {
	Resource saved;
	private final Resource entry;

	AtomCollectionService$11$3(AtomCollectionService$11 outer, AtomCollectionService service, Resource resource) {
		// AbstractAction is an inner class of AtomCollectionService
		service.super();
		this.outer = outer;
		this.entry = resource;
	}

	public void perform() throws TeamRepositoryException {
		try {
			// The entry must be non-null here, since getWorkingCopy is called on it without a
			// check.
			Resource workingEntry = (Resource) this.entry.getWorkingCopy();
			Document entryDoc = this.outer.service.validateEntryInput(this.outer.request);
			// Content is built with the request's character encoding and the entry content type,
			// and it replaces the working copy's previous content.
			IContent content = XmlResourceUtil.createContentFor(entryDoc, this.outer.request.getCharacterEncoding(), AtomCollectionService.CONTENT_TYPE_ENTRY, (IContentService) this.outer.service.getService(IContentService.class));
			workingEntry.setContent(content);

			IJRSResourceService resourceService = (IJRSResourceService) this.outer.service.getService(IJRSResourceService.class);

			this.saved = (Resource) resourceService.saveResource(workingEntry);
		} catch (IOException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (HttpConflictException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	public IJRSChangeEvent getChangeEvent() {
		return new AtomCollectionService$11$3$1(this, this.entry);
	}

	public IJRSIndexEvent getIndexEvent() {
		return new AtomCollectionService$11$3$2(this, this.entry);
	}

	public void writeResponse() throws TeamRepositoryException, IOException {
		// Always reports an update, never a creation, because this action only rewrites a resource
		// that already exists.
		this.outer.service.updatePutResponseHeaders(this.saved, false, this.outer.response);
	}

	final AtomCollectionService$11 outer;
}
