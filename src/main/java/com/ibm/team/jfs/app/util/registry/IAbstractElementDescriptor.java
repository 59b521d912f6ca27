package com.ibm.team.jfs.app.util.registry;

/**
 * Describes a configuration element contributed to an extension point.
 */
public interface IAbstractElementDescriptor {

	/**
	 * @return the name of the contributor of the element's extension (the symbolic name of the
	 *         bundle that contributes it)
	 */
	String getExtensionContributor();
}
