package com.ibm.team.enterprise.scd.common;

import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.internal.common.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Throws specific exception when a condition to be checked is FALSE.
 */
public class AssertHelper {

	/**
	 * Check the parameter is legal, or throws an <code>IllegalArgumentException</code>.
	 * 
	 * @param param
	 * @param paramName
	 * @throws IllegalArgumentException if the parameter is illegal.
	 */
	public static void validateParam(Object param, String paramName)
			throws IllegalArgumentException {
		// Only null is rejected; an empty string passes.
		if (param == null)
			throw new IllegalArgumentException(NLS.bind(Messages.AssertHelper_ERROR_NULL_PARAM, paramName));
	}

	/**
	 * Throw the TeamRepositoryException with the specification message when the parameter is null.
	 * 
	 * @param object
	 * @param errorMessage
	 * @throws TeamRepositoryException
	 */
	public static void isNotNull(Object object, String errorMessage)
			throws TeamRepositoryException {
		if (object == null)
			throw new TeamRepositoryException(errorMessage);
	}

	/**
	 * Throw the IllegalArgumentException when the workspace is not a stream
	 * 
	 * @param workspace
	 * @throws IllegalArgumentException
	 */
	public static void isStream(IWorkspace workspace)
			throws IllegalArgumentException {
		// The workspace must not be null; a null workspace throws NullPointerException here, not
		// IllegalArgumentException.
		if (!workspace.isStream()) {
			throw new IllegalArgumentException(NLS.bind(Messages.AssertHelper_ERROR_IS_NOT_STREAM, workspace.getName()));
		}
	}

	/**
	 * Validate the namespace name, or throw an <code>IllegalArgumentException</code>.
	 * 
	 * @param namespace
	 * @throws IllegalArgumentException if namespace is disallowed.
	 */
	public static void validateNamespace(String namespace) throws IllegalArgumentException {
		// enforce namespace needs.
		if (namespace == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.AssertHelper_ERROR_NULL_PARAM, "namespace")); //$NON-NLS-1$
		}
		if (!namespace.endsWith("/")) {
			throw new IllegalArgumentException(NLS.bind(Messages.AssertHelper_ERROR_INVALID_NAMESPACE, namespace));
		}

		// Also, make sure we can create a URI out of it.
		try {
			// throws IllegalArgumentException if address is illegal.
			URI.create(namespace);
		} catch (IllegalArgumentException e) {
			// A URI.create failure reaches the caller as the same IllegalArgumentException, with
			// the URI syntax message.
			throw e;
		}
	}

	/**
	 * Throws an IllegalArgumentException when the list holds a duplicate of the property whose value has a different type.
	 * 
	 * @param properties
	 * @param property
	 * @throws IllegalArgumentException
	 */
	public static void validateDuplicateProperty (List<IScdProperty> properties, IScdProperty property) throws IllegalArgumentException {
		// An empty list always passes; a null list throws NullPointerException.
		for (IScdProperty listedProperty : properties) {
			// Duplicates are rejected only when both values are non-null and their types differ. A
			// same-type duplicate, or one with a null value, passes. The exception carries no
			// message.
			if (listedProperty.isDuplicate(property) && listedProperty.getValue() != null && property.getValue() != null && listedProperty.getValue().getType() != property.getValue().getType()) {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Check whether the property is a modifiable property or not. If it's readonly, an UnsupportedOperationException
	 * will show up.
	 * 
	 * @param property
	 * @throws UnsupportedOperationException
	 */
	public static void isModifiableProperty(IScdProperty property) throws UnsupportedOperationException {
		// Only properties in exactly SCM_NAMESPACE are read-only. equals is called on the
		// constant, so a null namespace counts as modifiable.
		if (IScdConstants.SCM_NAMESPACE.equals(property.getNamespace())) {
			throw new UnsupportedOperationException(NLS.bind(Messages.AssertHelper_ERROR_READ_ONLY_PROPERTY, property.getName()));
		}
	}

	/**
	 * Check whether the property is a modifiable property or not by the property's namespace and name. If it's readonly,
	 * an UnsupportedOperationException will show up.
	 * 
	 * @param namespace
	 * @param name
	 * @throws UnsupportedOperationException
	 */
	public static void isModifiableProperty(String namespace, String name) throws UnsupportedOperationException {
		if (IScdConstants.SCM_NAMESPACE.equals(namespace)) {
			throw new UnsupportedOperationException(NLS.bind(Messages.AssertHelper_ERROR_READ_ONLY_PROPERTY, name));
		}
	}
}
