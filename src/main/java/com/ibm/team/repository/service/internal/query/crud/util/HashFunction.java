package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Computes the hash value that a hashed collection files an object under; it must agree with the
 * collection's EqualityRelation.
 */
public interface HashFunction {

	public int hashValue(Object anObject);
}
