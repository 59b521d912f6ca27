/*
 * Bad-request failure raised for an unsupported content type or version. Each constructor looks up
 * a localized message by key and binds its argument into it, either the raw content type or the
 * version's identifier.
 */
package com.ibm.team.calm.foundation.common;

import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.util.NLS;

/**
 * The request failed because the representation or version is unsupported.
 */
public class UnsupportedVersionException extends BadRequestException {
	
	private static final long serialVersionUID = 1L;

	public UnsupportedVersionException(String contentType) {
		super(NLS.bind(Messages.getString("UnsupportedVersionException.UNSUPPORTED_MESSAGE"), contentType)); //$NON-NLS-1$
	}
	
	public UnsupportedVersionException(Version version) {
		super(NLS.bind(Messages.getString("UnsupportedVersionException.UNSUPPORTED_VERSION_MESSAGE"), version.getIdentifier())); //$NON-NLS-1$
	}
}
