// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

/**
 * A JSON array: an {@link ObjectList} whose getters give {@link JsonMap}s.
 */
public class JsonList extends ObjectList {
	private static final long serialVersionUID = 1L;

	public JsonMap getJsonMap(int index) {
		return get(JsonMap.class, index);
	}
}
