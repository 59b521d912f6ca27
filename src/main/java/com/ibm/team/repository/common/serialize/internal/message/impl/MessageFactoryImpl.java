/*
 * Creates the four message objects (Fault, Request, Response, TypedObject), either by concrete
 * type or through the reflective create(EClass), which switches on the classifier ID. init()
 * returns a factory already registered under the package namespace URI when one exists. Otherwise
 * it builds a new one, so callers share the registered instance whenever there is one.
 * getMessagePackage hands back the package this factory belongs to.
 */
package com.ibm.team.repository.common.serialize.internal.message.impl;

import com.ibm.team.repository.common.serialize.internal.message.Fault;
import com.ibm.team.repository.common.serialize.internal.message.MessageFactory;
import com.ibm.team.repository.common.serialize.internal.message.MessagePackage;
import com.ibm.team.repository.common.serialize.internal.message.Request;
import com.ibm.team.repository.common.serialize.internal.message.Response;
import com.ibm.team.repository.common.serialize.internal.message.TypedObject;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class MessageFactoryImpl extends EFactoryImpl implements MessageFactory {
	/**
	 * Creates the default factory implementation.
	 * @see #init()
	 */
	public static MessageFactory init() {
		try {
			// The literal equals MessagePackage.eNS_URI; if one changes without the other, this
			// lookup stops finding the registered factory.
			MessageFactory theMessageFactory = (MessageFactory)EPackage.Registry.INSTANCE.getEFactory("http:///com/ibm/team/repository/common/serialize/internal/message.ecore"); 
			if (theMessageFactory != null) {
				return theMessageFactory;
			}
		}
		catch (Exception exception) {
			// A lookup failure is logged and swallowed, so init still falls through and returns a
			// working factory.
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when the registry holds nothing for the URI or the lookup threw; the new
		// instance is not registered here.
		return new MessageFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public MessageFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// Cases 0 to 3 equal MessagePackage.FAULT, REQUEST, RESPONSE and TYPED_OBJECT, so a new
		// class needs a matching case; for example ID 2 yields a fresh ResponseImpl.
		switch (eClass.getClassifierID()) {
			case 0: return createFault();
			case 1: return createRequest();
			case 2: return createResponse();
			case 3: return createTypedObject();
			default:
				// For an EClass named Foo the message reads "The class 'Foo' is not a valid
				// classifier".
				throw new IllegalArgumentException(new StringBuilder("The class '").append(eClass.getName()).append("' is not a valid classifier").toString());
		}
	}

	public Fault createFault() {
		FaultImpl fault = new FaultImpl();
		return fault;
	}

	public Request createRequest() {
		RequestImpl request = new RequestImpl();
		return request;
	}

	public Response createResponse() {
		ResponseImpl response = new ResponseImpl();
		return response;
	}

	public TypedObject createTypedObject() {
		TypedObjectImpl typedObject = new TypedObjectImpl();
		return typedObject;
	}

	/**
	 * Returns the package supported by this factory.
	 * @return the package supported by this factory.
	 */
	public MessagePackage getMessagePackage() {
		// The cast holds only while the owning package is a MessagePackage, as when
		// MessagePackageImpl hands MessageFactory.eINSTANCE to its superclass.
		return (MessagePackage)getEPackage();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static MessagePackage getPackage() {
		// Static, so it returns the package singleton whatever factory instance exists.
		return MessagePackage.eINSTANCE;
	}

} //MessageFactoryImpl
