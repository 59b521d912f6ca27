package com.ibm.team.repository.common.serialize.internal.message;

import org.eclipse.emf.ecore.EObject;

/**
 * Response holds a result and a fault as two independent optional references, neither contained by
 * the response. The model allows both to be set at once, or neither.
 */
public interface Response extends EObject {
	/**
	 * Returns the value of the '<em><b>Result</b></em>' reference.
	 * @return the value of the '<em>Result</em>' reference.
	 * @see #setResult(TypedObject)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getResponse_Result()
	 */
	TypedObject getResult();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.Response#getResult <em>Result</em>}' reference.
	 * @param value the new value of the '<em>Result</em>' reference.
	 * @see #getResult()
	 */
	void setResult(TypedObject value);

	/**
	 * Returns the value of the '<em><b>Fault</b></em>' reference.
	 * @return the value of the '<em>Fault</em>' reference.
	 * @see #setFault(Fault)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getResponse_Fault()
	 */
	Fault getFault();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.Response#getFault <em>Fault</em>}' reference.
	 * @param value the new value of the '<em>Fault</em>' reference.
	 * @see #getFault()
	 */
	void setFault(Fault value);

} // Response
