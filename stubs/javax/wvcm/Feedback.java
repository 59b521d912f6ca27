/*
 * Stand-in for javax.wvcm.Feedback of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import java.util.List;

import javax.wvcm.PropertyRequestItem.PropertyRequest;

/**
 * What an operation reports while it runs (progress, activity, warnings), and what its caller
 * asks of it (the properties to fetch for the result, an abort).
 */
public interface Feedback {

	/** A feedback for a sub-operation. */
	Feedback nest();

	/** A feedback for a sub-operation whose result is to have the given properties. */
	Feedback nest(PropertyRequest resultPropertyRequest);

	/** A feedback for a sub-operation that brings this one to the given percent. */
	Feedback nest(int percentToBeCompleted);

	Feedback nest(PropertyRequest resultPropertyRequest, int percentToBeCompleted);

	/** The properties to fetch for each resource that the operation modifies, or null. */
	PropertyRequest getPropertyRequestForModified();

	/** The properties to fetch for the result of the operation, or null. */
	PropertyRequest getPropertyRequestForResult();

	void abortRequested(boolean isAbortRequested);

	boolean isAbortRequested();

	/** The message pattern filled in with the arguments ({0}, {1} ...). */
	String format(String fmt, Object... arguments);

	void notifyActive(String message);

	void notifyCompleted(String message);

	void notifyWarning(String message);

	void notifyIsModified(Resource resource);

	void notifyPercentComplete(int percentComplete);

	/** The warnings reported so far. */
	List<String> warnings();
}
