/*
 * Wraps a contributed license key as license contents that are never persisted. The bytes and the
 * id are read from the key on each call, store() yields null and canStore() reports false.
 */
package com.ibm.team.repository.service.internal.license.contents;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.license.ILicenseKeyContributor;

/**
 * A license contents implementation that is not persisted
 */
public class NonPersistingLicenseContents implements ILicenseContents {

	private final ILicenseKeyContributor.ContributedKey licenseKey;

	public NonPersistingLicenseContents(ILicenseKeyContributor.ContributedKey key) {
		this.licenseKey = key;
	}

	@Override
	public byte[] getBytes() throws TeamRepositoryException {
		return licenseKey.getKeyBytes();
	}

	@Override
	public IContent store() throws TeamRepositoryException {
		// A contributed key has no content item behind it, so there is nothing to return here.
		return null;
	}

	@Override
	public boolean canStore() {
		return false;
	}

	@Override
	public String getId() {
		return licenseKey.getId();
	}
}
