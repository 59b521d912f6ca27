/*
 * Holds license key bytes in memory and hands them to the content service only when store() is
 * called. getBytes() returns the held array itself, and getId() derives an id from those bytes and
 * caches it.
 */
package com.ibm.team.repository.service.internal.license.contents;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.license.LicenseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A license implementation where the license file contents are contained in a byte stream.
 * Neither the license nor license contributor stores the license. This class is responsible for storing the license.
 */
public class UnsavedLicenseContents extends AbstractStoredContentBasedLicenseContents {

	private final byte[] licenseKeyBytes;
	/**
	 * Filled lazily by getId(); volatile, so a value written by one thread is seen by the others.
	 */
	private volatile String id = null;

	public UnsavedLicenseContents(IContentService contentService, byte[] licenseKeyBytes) {
		super(contentService);
		this.licenseKeyBytes = licenseKeyBytes;
	}

	@Override
	public byte[] getBytes() throws TeamRepositoryException {
		return licenseKeyBytes;
	}

	/**
	 * Each call hashes the bytes and asks the content service to store them along with their
	 * length and hash. Nothing here records an earlier store, so repeated calls store the bytes
	 * again.
	 */
	@Override
	public IContent store() throws TeamRepositoryException {
		IContentService contentService = getContentService();
		HashCode hashcode = calculateHashcode(licenseKeyBytes);
		IContent content = contentService.storeContent3("application/unknown", //$NON-NLS-1$
				"us-ascii", LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream( //$NON-NLS-1$
						licenseKeyBytes), licenseKeyBytes.length, null, hashcode);
		return content;
	}

	/**
	 * Wraps the IOException from hashing in a TeamRepositoryException, so store() reports a single
	 * exception type.
	 */
	protected HashCode calculateHashcode(byte[] parmLicenseKeyBytes) throws TeamRepositoryException {
		try {
			return HashCode.createHashCode(new ByteArrayInputStream(parmLicenseKeyBytes));
		} catch (IOException e) {
			throw new TeamRepositoryException("The hashcode of the license key could not be calculated", e); //$NON-NLS-1$
		}
	}

	@Override
	public String getId() {
		// Two threads can both see null and both compute the id; the last write wins.
		if (id != null) {
			return id;
		}

		id = LicenseUtils.computeIdForBytes(licenseKeyBytes);
		return id;
	}
}
