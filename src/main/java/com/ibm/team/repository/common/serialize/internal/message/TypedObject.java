package com.ibm.team.repository.common.serialize.internal.message;

import org.eclipse.emf.ecore.EObject;

/**
 * TypedObject pairs any Java value with a class name string. Both are single-valued and may be
 * null. Nothing in the model ties valueClass to the runtime class of value.
 */
public interface TypedObject extends EObject {
	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #setValue(Object)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getTypedObject_Value()
	 */
	Object getValue();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.TypedObject#getValue <em>Value</em>}' attribute.
	 * @param value the new value of the '<em>Value</em>' attribute.
	 * @see #getValue()
	 */
	void setValue(Object value);

	/**
	 * Returns the value of the '<em><b>Value Class</b></em>' attribute.
	 * @return the value of the '<em>Value Class</em>' attribute.
	 * @see #setValueClass(String)
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#getTypedObject_ValueClass()
	 */
	String getValueClass();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.common.serialize.internal.message.TypedObject#getValueClass <em>Value Class</em>}' attribute.
	 * @param value the new value of the '<em>Value Class</em>' attribute.
	 * @see #getValueClass()
	 */
	void setValueClass(String value);

} // TypedObject
