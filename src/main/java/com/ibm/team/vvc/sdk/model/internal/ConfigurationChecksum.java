/*
 * Holds a fixed record of a configuration's etag, modification time, checksum and checksum time,
 * copied once from a ConfigurationInfo and tagged with the URI it was requested for.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.model.IConfigurationChecksum;
import com.ibm.team.vvc.shared.core.models.ConfigurationInfo;

import java.math.BigInteger;
import java.util.Date;

class ConfigurationChecksum implements IConfigurationChecksum {
	
	private final String uri;
	private final String etag;
	private final Date modified;
	private final BigInteger checksum;
	private final Date checksumModified;

	/**
	 * info must be non-null; its field values are copied at construction, so later reassignments
	 * of info's fields do not reach this object.
	 */
	public ConfigurationChecksum(String uri, ConfigurationInfo info) {
		this.uri = uri;
		this.etag = info.etag;
		this.modified = info.modified;
		this.checksum = info.checksum;
		this.checksumModified = info.checksumModified;
	}
	
	@Override
	public String getUri() {
		return uri;
	}
	@Override
	public String getETag() {
		return etag;
	}
	@Override
	public Date getModified() {
		return modified;
	}
	@Override
	public BigInteger getChecksum() {
		return checksum;
	}
	@Override
	public Date getChecksumModified() {
		return checksumModified;
	}

	
}
