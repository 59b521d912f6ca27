package com.ibm.team.repository.common.serialize.internal.message.util;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.serialize.internal.message.Fault;
import com.ibm.team.repository.common.serialize.internal.message.MessagePackage;
import com.ibm.team.repository.common.serialize.internal.message.Request;
import com.ibm.team.repository.common.serialize.internal.message.Response;
import com.ibm.team.repository.common.serialize.internal.message.TypedObject;

/**
 * The switch of the message model: {@link #doSwitch(EObject)} calls the <code>caseXXX</code>
 * method of the object's class (and, while they answer <code>null</code>, those of its
 * superclasses), and then {@link #defaultCase(EObject)}.
 */
public class MessageSwitch {

	protected static MessagePackage modelPackage;

	public MessageSwitch() {
		if (modelPackage == null) {
			modelPackage = MessagePackage.eINSTANCE;
		}
	}

	/**
	 * @return the first non-null result of the case methods for the object's class
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		List<EClass> eSuperTypes = theEClass.getESuperTypes();
		return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes.get(0), theEObject);
	}

	protected Object doSwitch(int classifierID, EObject theEObject) {
		Object result;
		switch (classifierID) {
		case MessagePackage.FAULT:
			result = caseFault((Fault) theEObject);
			break;
		case MessagePackage.REQUEST:
			result = caseRequest((Request) theEObject);
			break;
		case MessagePackage.RESPONSE:
			result = caseResponse((Response) theEObject);
			break;
		case MessagePackage.TYPED_OBJECT:
			result = caseTypedObject((TypedObject) theEObject);
			break;
		default:
			return defaultCase(theEObject);
		}
		return result == null ? defaultCase(theEObject) : result;
	}

	public Object caseFault(Fault object) {
		return null;
	}

	public Object caseRequest(Request object) {
		return null;
	}

	public Object caseResponse(Response object) {
		return null;
	}

	public Object caseTypedObject(TypedObject object) {
		return null;
	}

	/**
	 * @return the result for an object no case answered for
	 */
	public Object defaultCase(EObject object) {
		return null;
	}
}
