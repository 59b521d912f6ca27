/*
 * Stand-in for javax.wvcm.WorkspaceProvider of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

/**
 * A provider of workspaces and the resources they hold.
 */
public interface WorkspaceProvider extends Provider {

	/** The location of the root of this provider's resources. */
	Location rootLocation();

	ControllableResource controllableResource(Location location);

	Stream stream(Location location);

	VersionHistory versionHistory(Location location);
}
