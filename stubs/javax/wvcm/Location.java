/*
 * Stand-in for javax.wvcm.Location of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

/**
 * Where a resource of a provider is found: a path of segments, in the provider's syntax.
 */
public interface Location {

	/** The location as a string in the provider's syntax. */
	String string();

	/** The location of the member of this folder location with the given name. */
	Location child(String bindingName) throws WvcmException;

	/** The location of the folder that holds this one, or null at the root. */
	Location parent();

	/** The last segment of this location. */
	String lastSegment();
}
