package com.ibm.team.process.internal.authoring.app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * ProcessAuthoringException is used to forward error information to the client.
 * It is a kind of envelope used to wrap IOExceptions, SAXExceptions, or any other
 * types of exceptions encountered while parsing/generating/persisting information.
 * <p>
 * Clients are intended to call getMessage() to retrieve a diagnostic string for tracing execution.
 * A client may also call getOrigin() to retrieve the object or method that threw the original exception.
 * </p>
 */
public class ProcessAuthoringException extends Exception {

	/**
	 * A null cause gives a null message. A cause without a message gives "Internal error".
	 */
	private static String getMessage(Throwable cause) {
		if (cause == null)
			return null;
		String message = cause.getMessage();
		if (message == null)
			message = "Internal error"; //$NON-NLS-1$
		return message;
	}

	/**
	 * Transient, so the origin is lost when the exception is serialized.
	 */
	private transient Object origin = null;

	/**
	 * Created lazily on the first put, so exceptions without extra data carry no map.
	 */
	private Map<String, Object> extraData = null;

	/**
	 * Creates a new exception with the specified message describing what
	 * caused the exception when it was thrown.
	 *
	 * @param message A message describing the cause of the exception.
	 */
	public ProcessAuthoringException(String message) {
		super(message);
	}

	/**
	 * Creates a new exception with the specified message describing what caused the exception when
	 * it was thrown and a data object with more information regarding the exception.
	 * @param message A message describing the cause of the exception.
	 * @param data An additional part of the exceptional information.
	 */
	public ProcessAuthoringException(String message, int data) {
		super(message);
		// The int is boxed and stored under EXCEPTION_DATA.
		setData(Integer.valueOf(data));
	}

	/**
	 * Creates a new exception with the specified message and wrapping the real cause of the exception.
	 * @param message A message describing the cause of the exception.
	 * @param cause The original cause of the exception.
	 */
	public ProcessAuthoringException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new exception with the specified message describing
	 * the cause of the exception and the entity that threw it.
	 *
	 * @param origin The entity that created this exception.
	 * @param message A message describing the cause of the exception.
	 */
	public ProcessAuthoringException(Object origin, String message) {
		super(message);
		setOrigin(origin);
	}

	/**
	 * Creates a new exception wrapping the real cause of the exception.
	 * The message of this authoring exception uses the cause's message.
	 * @param cause The original cause of the exception.
	 */
	public ProcessAuthoringException(Throwable cause) {
		this(getMessage(cause), cause);
	}

	/**
	 * Creates a new exception with the specified message and wrapping the real cause of the exception.
	 * @param origin The entity that created this exception.
	 * @param message A message describing the cause of the exception.
	 * @param cause The original cause of the exception.
	 */
	public ProcessAuthoringException(Object origin, String message, Throwable cause) {
		this(message, cause);
		setOrigin(origin);
	}

	/**
	 * Returns the entity that threw the exception.
	 *
	 * @return The entity that threw this exception.
	 */
	public Object getOrigin() {
		return origin;
	}

	/**
	 * Sets the entity that threw the exception.
	 *
	 * @param origin The entity that caused the exception.
	 */
	public void setOrigin(Object origin) {
		this.origin = origin;
	}

	/**
	 * Returns the data conveyed by this exception.
	 *
	 * @return The data contained by this exception.
	 */
	public Object getData() {
		return getExtraData(EXCEPTION_DATA);
	}

	/**
	 * Sets the data conveyed by this exception.
	 *
	 * @param data The data contained by this exception.
	 */
	public void setData(Object data) {
		// Stored in the extra-data map under EXCEPTION_DATA, so subclasses must use other keys for
		// their own data.
		setExtraData(EXCEPTION_DATA, data);
	}

	protected void setExtraData(String key, Object data) {
		if (extraData == null)
			extraData = new HashMap<String, Object>(3);
		extraData.put(key, data);
	}

	/**
	 * Returns the value for the given key.
	 *
	 * @return The value for the given key when it is contained by this exception. Returns null otherwise.
	 */
	protected Object getExtraData(String key) {

		// Returns null both when nothing was ever stored and when the key is absent.
		if (extraData == null)
			return null;
		return extraData.get(key);
	}
	/**
	 * Key shared by getData and setData.
	 */
	public static final String EXCEPTION_DATA = "exceptionData"; //$NON-NLS-1$

}
