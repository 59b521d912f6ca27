/*
 * Performs a PUT that writes a collection feed at a URI, either building a new feed or applying
 * the parsed request body to an existing collection. perform saves the result through the resource
 * service and, when both an entry and a parent were supplied, also saves a working copy of the
 * entry. The saved copies and the created flag stay in fields that getChangeEvent, getIndexEvent
 * and writeResponse read, so those run after perform succeeds.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.operations.ResourceAction;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletResponse;

class AtomCollectionService$11$1 implements ResourceAction {
	public void perform() throws TeamRepositoryException {
		// Requests whose content type does not begin with the collection type are rejected with
		// status 400 before anything is parsed or saved.
		if (!this.outer.request.getContentType().startsWith(AtomCollectionService.CONTENT_TYPE_COLLECTION)) {
			throw new JRSException(400, "A collection cannot be overwritten with another type of resource on this server."); //$NON-NLS-1$
		}
		try {
			AtomCollection workingCollection;
			// Without an existing collection a new feed is built; otherwise the body is parsed and
			// the scheme check runs before the update.
			if (this.collection == null) {
				workingCollection = this.outer.service.createFeed(this.outer.uri, null, this.outer.request);
			} else {
				XmlDocument feedDoc = AtomCollectionService.parseFeedDocument(this.outer.service, this.outer.request);
				validateJurisdictionSwitching(feedDoc, this.collection);
				workingCollection = this.outer.service.update(this.collection, feedDoc, this.outer.request);
				// An archived collection being overwritten is revived: it is unarchived and gets
				// the current time as its creation time and the authenticated contributor as its
				// creator.
				if (workingCollection.isArchived()) {
					workingCollection.setArchived(false);
					workingCollection.setCreated(new Timestamp(System.currentTimeMillis()));
					workingCollection.setCreator(this.outer.service.getAuthenticatedContributor());
				}
			}

			IJRSResourceService resourceService = (IJRSResourceService) this.outer.service.getService(IJRSResourceService.class);

			this.savedCollection = (Resource) resourceService.saveResource(workingCollection);

			if (this.entry != null && this.parent != null) {
				Resource entryWorking = (Resource) this.entry.getWorkingCopy();
				this.savedEntry = (Resource) resourceService.saveResource(entryWorking);
			}

			// Reads the pre-PUT collection, so a PUT over an archived collection is reported as a
			// creation, just like a PUT to an empty URI.
			this.created = this.collection == null || this.collection.isArchived();
		} catch (IOException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (HttpConflictException e) {
			this.outer.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
			throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Rejects a change of the jurisdiction-management scheme with 400. If the feed names no
	 * scheme, the stored scheme must be absent or equal to "single". If it names one, it must
	 * equal the stored value exactly: stored "single" with feed "single" passes, but stored null
	 * with feed "single" fails.
	 */
	private void validateJurisdictionSwitching(XmlDocument feedDoc, AtomCollection collection) throws JRSException {
		String scheme = this.outer.service.getJurisdictionManagement(feedDoc);
		if (scheme == null && collection.getJurisdictionManagement() != null
				&& !collection.getJurisdictionManagement().equals("single")) { //$NON-NLS-1$
			throw new JRSException(400, "Jurisdication management for a collection cannot be changed on this server."); //$NON-NLS-1$
		}
		if (scheme != null && !scheme.equals(collection.getJurisdictionManagement())) {
			throw new JRSException(400, "Jurisdication management for a collection cannot be changed on this server."); //$NON-NLS-1$
		}
	}

	Resource savedCollection;
	Resource savedEntry;
	boolean created;
	private final AtomCollection collection;
	private final AtomEntry entry;
	private final AtomCollection parent;

	AtomCollectionService$11$1(AtomCollectionService$11 outer, AtomCollection collection, AtomEntry entry, AtomCollection parent) {
		this.outer = outer;
		this.collection = collection;
		this.entry = entry;
		this.parent = parent;
	}

	public IJRSChangeEvent getChangeEvent() {
		return new AtomCollectionService$11$1$1(this, this.collection, this.entry);
	}

	public IJRSIndexEvent getIndexEvent() {
		return new AtomCollectionService$11$1$2(this, this.collection, this.entry);
	}

	public void writeResponse() throws TeamRepositoryException, IOException {
		this.outer.service.updatePutResponseHeaders(this.savedCollection, this.created, this.outer.response);
	}

	final AtomCollectionService$11 outer;
}
