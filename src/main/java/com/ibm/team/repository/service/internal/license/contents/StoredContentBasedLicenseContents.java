package com.ibm.team.repository.service.internal.license.contents;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayOutputStream;

/**
 * A license implementation whose contents are a regular stored content item.
 * If the license should be saved, this implementation immediately returns the content item.
 */
public class StoredContentBasedLicenseContents extends AbstractStoredContentBasedLicenseContents {

	/**
	 * The persisted license contents
	 */
	private final IContent content;
	/**
	 * Lazily filled cache of the content bytes; null means they have not been fetched yet.
	 */
	private byte[] contents = null;

	public StoredContentBasedLicenseContents(IContentService contentService, IContent content) {
		super(contentService);
		this.content = content;
	}

	/**
	 * The content is read at most once per instance; later calls return the same array, so callers
	 * share it.
	 */
	@Override
	public byte[] getBytes() throws TeamRepositoryException {
		// If retrieveContent throws, contents stays null and the next call tries the fetch again.
		if (contents == null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			getContentService().retrieveContent(content, outStream);
			contents = outStream.toByteArray();
		}
		return contents;
	}

	/**
	 * The content is already persisted, so this writes nothing and hands back the item given to
	 * the constructor.
	 */
	@Override
	public IContent store() throws TeamRepositoryException {
		return content;
	}

	/**
	 * The id is the UUID of the stored content item, not a value computed from the license bytes.
	 */
	@Override
	public String getId() {
		return content.getContentId().getUuidValue();
	}
}
