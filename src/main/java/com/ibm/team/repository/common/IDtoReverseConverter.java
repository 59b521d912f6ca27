package com.ibm.team.repository.common;

/**
 * A data transfer object that a service returns in place of a Java object, and that makes that
 * object again on the caller's side.
 *
 * @param <T> the type of the object the DTO stands for
 */
public interface IDtoReverseConverter<T> {

	/**
	 * @return the object this DTO stands for
	 */
	T toJavaObject();
}
