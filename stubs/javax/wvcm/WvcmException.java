/*
 * Stand-in for javax.wvcm.WvcmException of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

/**
 * The exception of every versioning operation: a message, the reason it failed, what it failed
 * on (the resource, or the string of its location; may be null) and the exceptions that caused it.
 */
public class WvcmException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Why an operation failed. */
	public enum ReasonCode {
		ABORTED,
		CANNOT_CREATE_AT_THIS_LOCATION,
		CANNOT_MERGE_CHECKOUT_NOT_ALLOWED,
		CANNOT_OVERWRITE,
		CONFLICT,
		FORBIDDEN,
		ILLEGAL_LOCATION_SYNTAX,
		METHOD_NOT_SUPPORTED,
		NOT_FOUND,
		PROPERTY_OVERWRITE_FORBIDDEN,
		READ_FAILED,
		RESOURCE_ALREADY_EXISTS_AT_LOCATION,
		UNAUTHORIZED,
		WRITE_FAILED
	}

	private final ReasonCode reasonCode;
	private final transient Object failedOn;
	private final Throwable[] nestedExceptions;

	public WvcmException(String message, ReasonCode reasonCode, Throwable... nestedExceptions) {
		this(message, null, reasonCode, nestedExceptions);
	}

	/**
	 * @param failedOn the resource the operation failed on, or the string of its location, or null
	 */
	public WvcmException(String message, Object failedOn, ReasonCode reasonCode, Throwable... nestedExceptions) {
		super(message, nestedExceptions != null && nestedExceptions.length > 0 ? nestedExceptions[0] : null);
		this.reasonCode = reasonCode;
		this.failedOn = failedOn;
		this.nestedExceptions = nestedExceptions == null ? new Throwable[0] : nestedExceptions.clone();
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	/** The resource the operation failed on, or null. */
	public Resource getResource() {
		return failedOn instanceof Resource ? (Resource) failedOn : null;
	}

	/** The string of the location the operation failed on, or null. */
	private String locationString() {
		if (failedOn instanceof Resource) {
			Location location = ((Resource) failedOn).location();
			return location == null ? null : location.string();
		}
		return failedOn instanceof String ? (String) failedOn : null;
	}

	public Throwable[] getNestedExceptions() {
		return nestedExceptions.clone();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		b.append(" [").append(reasonCode).append(']');
		String location = locationString();
		if (location != null) {
			b.append(" (").append(location).append(')');
		}
		return b.toString();
	}
}
