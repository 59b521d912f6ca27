/*
 * Stand-in for javax.wvcm.Provider of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import java.util.Map;

/**
 * A versioning provider: it makes the locations and resources of its host.
 */
public interface Provider {

	/** The location that the given string names in this provider's syntax. */
	Location location(String string) throws WvcmException;

	/** The arguments this provider was made with; it holds what is put in. */
	Map<String, String> initArgs();

	/** A list of the given resources, made by this provider. */
	<T extends Resource> ResourceList<T> resourceList(T... resources);
}
