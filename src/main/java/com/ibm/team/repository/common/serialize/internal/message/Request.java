package com.ibm.team.repository.common.serialize.internal.message;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Request names an interface and a method as optional strings and carries an ordered list of
 * TypedObject parameters. The list is a non-containing reference with no upper bound, so the
 * parameters are not owned by the request. The list may be empty, and because it is unique it
 * holds each object at most once.
 */
public interface Request extends EObject{
	/**
	 * Returns the value of the '<em><b>Interface</b></em>' attribute.
	 * @return the value of the '<em>Interface</em>' attribute.
	 * @see #setInterface(String)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getRequest_Interface()
	 */
	String getInterface();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.Request#getInterface <em>Interface</em>}' attribute.
	 * @param value the new value of the '<em>Interface</em>' attribute.
	 * @see #getInterface()
	 */
	void setInterface(String value);

	/**
	 * Returns the value of the '<em><b>Method</b></em>' attribute.
	 * @return the value of the '<em>Method</em>' attribute.
	 * @see #setMethod(String)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getRequest_Method()
	 */
	String getMethod();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.Request#getMethod <em>Method</em>}' attribute.
	 * @param value the new value of the '<em>Method</em>' attribute.
	 * @see #getMethod()
	 */
	void setMethod(String value);

	/**
	 * Returns the value of the '<em><b>Parameters</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.common.serialize.internal.message.TypedObject}.
	 * @return the value of the '<em>Parameters</em>' reference list.
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getRequest_Parameters()
	 */
	EList getParameters();

} // Request
