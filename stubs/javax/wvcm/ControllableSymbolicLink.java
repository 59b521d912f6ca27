/*
 * Stand-in for javax.wvcm.ControllableSymbolicLink of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** ControllableSymbolicLink of a versioning provider. */
public interface ControllableSymbolicLink extends ControllableResource {

	PropertyName<String> LINK_TARGET = new PropertyName<String>("link-target"); //$NON-NLS-1$

	String getLinkTarget() throws WvcmException;
}
