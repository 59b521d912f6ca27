package com.ibm.team.integration.core.common.json;

/**
 * A value that writes itself as JSON text: a
 * {@link com.ibm.team.json.IJSONSerializable}.
 */
public interface IJSONSerializable extends com.ibm.team.json.IJSONSerializable {
}
