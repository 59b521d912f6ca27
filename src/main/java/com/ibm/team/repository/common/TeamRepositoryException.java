package com.ibm.team.repository.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * The checked exception of the repository: a message, an optional cause, the object it came
 * from (its origin), an optional data object that goes with it, and the values a subclass keeps
 * with it by key.
 */
public class TeamRepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	private transient Object origin;

	private Object data;

	private Map<String, Object> extraData;

	public TeamRepositoryException() {
		super();
	}

	public TeamRepositoryException(String message) {
		super(message);
	}

	public TeamRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public TeamRepositoryException(Throwable cause) {
		super(cause);
	}

	public TeamRepositoryException(Object origin, String message) {
		super(message);
		this.origin = origin;
	}

	public TeamRepositoryException(Object origin, String message, Throwable cause) {
		super(message, cause);
		this.origin = origin;
	}

	public TeamRepositoryException(Object origin, Throwable cause) {
		super(cause);
		this.origin = origin;
	}

	/**
	 * @return the object this exception came from, or null
	 */
	public Object getOrigin() {
		return origin;
	}

	public void setOrigin(Object origin) {
		this.origin = origin;
	}

	/**
	 * @return the data object that goes with this exception, or null
	 */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Keeps a value with this exception under the key, replacing any value kept there before.
	 */
	protected void setExtraData(String key, Object value) {
		if (extraData == null) {
			extraData = new HashMap<String, Object>();
		}
		extraData.put(key, value);
	}

	/**
	 * @return the value kept under the key by {@link #setExtraData(String, Object)}, or null
	 */
	protected Object getExtraData(String key) {
		return extraData == null ? null : extraData.get(key);
	}

	/**
	 * The model objects this exception carries to the other side when it is serialized, by key.
	 * This class carries none; a subclass with such data adds it.
	 *
	 * @return a new map of the objects, empty if none
	 */
	public Map<String, EObject> getSerializableData() {
		return new LinkedHashMap<String, EObject>();
	}
}
