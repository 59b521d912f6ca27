package com.ibm.team.repository.common.serialize.internal.message;

import org.eclipse.emf.ecore.EObject;

/**
 * Fault is a model object with three optional single-valued attributes: type and message as
 * strings, data as any Java object. Each has lower bound 0, upper bound 1 and default null, so any
 * of them may be absent. A response refers to a fault; it does not contain it.
 */
public interface Fault extends EObject {
	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see #setType(String)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getFault_Type()
	 */
	String getType();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.Fault#getType <em>Type</em>}' attribute.
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 */
	void setType(String value);

	/**
	 * Returns the value of the '<em><b>Message</b></em>' attribute.
	 * @return the value of the '<em>Message</em>' attribute.
	 * @see #setMessage(String)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getFault_Message()
	 */
	String getMessage();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.Fault#getMessage <em>Message</em>}' attribute.
	 * @param value the new value of the '<em>Message</em>' attribute.
	 * @see #getMessage()
	 */
	void setMessage(String value);

	/**
	 * Returns the value of the '<em><b>Data</b></em>' attribute.
	 * @return the value of the '<em>Data</em>' attribute.
	 * @see #setData(Object)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getFault_Data()
	 */
	Object getData();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.Fault#getData <em>Data</em>}' attribute.
	 * @param value the new value of the '<em>Data</em>' attribute.
	 * @see #getData()
	 */
	void setData(Object value);

} // Fault
