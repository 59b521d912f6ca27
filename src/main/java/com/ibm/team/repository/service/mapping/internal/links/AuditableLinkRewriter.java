/*
 * Translates the comment text of a link's source and target references between the stored JPI form
 * and the URL form. On save each URI reference comment is mapped with urlToJpi, and on fetch with
 * jpiToUrl, so saved links hold JPI text and fetched links show URLs.
 */
package com.ibm.team.repository.service.mapping.internal.links;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

public class AuditableLinkRewriter implements IRepositoryItemURLRewriter<AuditableLink> {
	@Override
	public void rewriteItemOnFetch(IJPIMappingService mappingService, AuditableLink item) throws TeamRepositoryException {
		// Both endpoints are cast to Reference, so a different implementation of the reference
		// type would throw ClassCastException here.
		Reference sourceRef = (Reference)item.getSourceRef();
		rewriteReferenceOnFetch(mappingService, sourceRef);
		
		Reference targetRef = (Reference)item.getTargetRef();
		rewriteReferenceOnFetch(mappingService, targetRef);
	}

	@Override
	public void rewriteItemOnSave(IJPIMappingService mappingService, AuditableLink item) throws TeamRepositoryException {
		Reference sourceRef = (Reference)item.getSourceRef();
		rewriteReferenceOnSave(mappingService, sourceRef);
		
		Reference targetRef = (Reference)item.getTargetRef();
		rewriteReferenceOnSave(mappingService, targetRef);
	}

	private void rewriteReferenceOnSave(IJPIMappingService mappingService, Reference reference) throws TeamRepositoryException {
		// Non-URI references and null comments are left untouched, and the setter runs only when
		// the mapping changed the text; for example, a comment the mapper returns unchanged is not
		// rewritten.
		if (reference.isURIReference()) {
			final String urlComment = reference.getComment();
			if (urlComment != null) {
				final String jpiComment = mappingService.urlToJpi(urlComment);
				if (!urlComment.equals(jpiComment)) {
					reference.setComment(jpiComment);
				}
			}
		}
	}

	private void rewriteReferenceOnFetch(IJPIMappingService mappingService, Reference reference) throws TeamRepositoryException {
		if (reference.isURIReference()) {
			final String jpiComment = reference.getComment();
			if (jpiComment != null) {
				final String urlComment = mappingService.jpiToUrl(jpiComment);
				if (!jpiComment.equals(urlComment)) {
					reference.setComment(urlComment);
				}
			}
		}
	}
}
