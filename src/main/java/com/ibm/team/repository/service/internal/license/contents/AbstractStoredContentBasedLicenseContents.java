/*
 * Base for license contents backed by the content service. Subclasses receive the service through
 * the constructor and reach it via getContentService(), and canStore() reports true unless a
 * subclass overrides it.
 */
package com.ibm.team.repository.service.internal.license.contents;

import com.ibm.team.repository.service.IContentService;

/**
 * Common superclass for licenses that are persisted in the content manager
 */
public abstract class AbstractStoredContentBasedLicenseContents implements ILicenseContents {

	private IContentService contentService = null;

	public AbstractStoredContentBasedLicenseContents(IContentService contentService) {
		this.contentService = contentService;
	}

	protected IContentService getContentService() {
		return contentService;
	}

	@Override
	public boolean canStore() {
		return true;
	}
}
