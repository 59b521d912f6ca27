/*
 * Elements that render themselves as a serialized string.
 */
package com.ibm.team.enterprise.metadata.query.common;

public interface ISerializeElement {

	String seriallize();
}
