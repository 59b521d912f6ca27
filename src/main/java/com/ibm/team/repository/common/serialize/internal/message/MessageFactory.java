package com.ibm.team.repository.common.serialize.internal.message;

import com.ibm.team.repository.common.serialize.internal.message.impl.MessageFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the four model classes of this package. eINSTANCE is set when this interface is first
 * loaded, from MessageFactoryImpl.init, so it is either the factory registered for the namespace
 * URI or a new one.
 */
public interface MessageFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 */
	MessageFactory eINSTANCE = MessageFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Fault</em>'.
	 * @return a new object of class '<em>Fault</em>'.
	 */
	Fault createFault();

	/**
	 * Returns a new object of class '<em>Request</em>'.
	 * @return a new object of class '<em>Request</em>'.
	 */
	Request createRequest();

	/**
	 * Returns a new object of class '<em>Response</em>'.
	 * @return a new object of class '<em>Response</em>'.
	 */
	Response createResponse();

	/**
	 * Returns a new object of class '<em>Typed Object</em>'.
	 * @return a new object of class '<em>Typed Object</em>'.
	 */
	TypedObject createTypedObject();

	/**
	 * Returns the package supported by this factory.
	 * @return the package supported by this factory.
	 */
	MessagePackage getMessagePackage();

} //MessageFactory
