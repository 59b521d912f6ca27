package com.ibm.team.jfs.app.util.jpimapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;

/**
 * The mappings could not be had for now (their source answered that it is unavailable): a later
 * try may succeed.
 */
public class TemporaryMappingException extends JPIMappingException {

	private static final long serialVersionUID = 1L;

	public TemporaryMappingException(String message) {
		super(message);
	}
}
