package com.ibm.team.repository.common;

/**
 * A Java object that a service can return as a data transfer object; the DTO makes the object
 * again on the caller's side ({@link IDtoReverseConverter#toJavaObject()}).
 *
 * @param <T> the type of the object
 */
public interface IDtoConverter<T> {
	// no member is called through this type yet
}
