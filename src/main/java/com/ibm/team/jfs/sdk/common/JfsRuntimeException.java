package com.ibm.team.jfs.sdk.common;

/**
 * An operation of the storage, query or indexing services failed, reported unchecked: the
 * counterpart of {@link JfsException} that the storage service rethrows as it is when a
 * transaction ends with one.
 */
public class JfsRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
