package com.ibm.team.repository.common.internal.util;

import com.ibm.team.repository.common.IType;

/**
 * A <code>&lt;model&gt;</code> (or <code>&lt;dtoModel&gt;</code>) element of a component: a
 * model (package) of the component, its version, and the classes and attributes added to it (or
 * generalized) after its first version.
 */
public interface IModelElementDescriptor {

	/**
	 * @return the namespace URI of the model's package
	 */
	String getUriAttribute();

	/**
	 * @return the version of the model, or <code>null</code>
	 */
	String getVersionAttribute();

	/**
	 * @param className the instance class name of the class that holds the attribute
	 * @param attributeName the attribute's name
	 * @param version a version of the model
	 * @return whether the attribute was there in that version: true unless the model names a
	 *         later version as the one that added it
	 */
	boolean attributeExistedInVersion(String className, String attributeName, String version);

	/**
	 * @param className the instance class name of a class of the model
	 * @param clientVersion the version of the model a client knows
	 * @return the version of the model that added the class, if it is later than the client's;
	 *         otherwise <code>null</code>
	 */
	String requiredClientUpgradeVersion(String className, String clientVersion);

	/**
	 * @param className the name of the class that holds the attribute
	 * @param attributeName the attribute's name
	 * @return the type (name and namespace) the attribute had before it was generalized to its
	 *         present type, or <code>null</code> if it never was
	 */
	IType getNamespaceAndTypeBeforeAttributeWasGeneralized(String className, String attributeName);
}
