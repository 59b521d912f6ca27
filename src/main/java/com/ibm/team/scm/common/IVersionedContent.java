package com.ibm.team.scm.common;

/**
 * Versioned content as stored: the hash it is stored under and its size.
 */
public interface IVersionedContent {

	ContentHash getHash();

	/**
	 * @return the size of the content in bytes
	 */
	long getSize();
}
