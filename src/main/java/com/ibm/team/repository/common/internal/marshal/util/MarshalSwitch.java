/*
 * Maps each marshal-model object to a result through overridable case methods, chosen by the
 * classifier id of its class in MarshalPackage. Subclasses override only the cases they handle.
 * The rest return null, which the dispatch treats as no answer. The package instance is kept in a
 * static field that the first constructor fills and later instances share.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

import com.ibm.team.repository.common.internal.marshal.ComplexTypeMarshaller;
import com.ibm.team.repository.common.internal.marshal.MarshalPackage;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.PrimitiveTypeMarshaller;

/**
 * The switch of the marshal model: {@link #doSwitch(EObject)} calls the <code>caseXXX</code>
 * method of the object's class and, while they answer <code>null</code>, those of its
 * superclasses, and then {@link #defaultCase(EObject)}.
 */
public class MarshalSwitch extends Switch<Object> {

	protected static MarshalPackage modelPackage;

	public MarshalSwitch() {
		// Only the first instance reads MarshalPackage.eINSTANCE; later ones reuse the stored
		// value, so every instance compares against the same package.
		if (modelPackage == null) {
			modelPackage = MarshalPackage.eINSTANCE;
		}
	}

	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		// The comparison is by identity, so only objects whose class belongs to this exact package
		// instance are dispatched by classifier id here.
		return ePackage == modelPackage;
	}

	@Override
	protected Object doSwitch(int classifierID, EObject theEObject) {
		Object result;
		// Example: a PrimitiveTypeMarshaller whose casePrimitiveTypeMarshaller gives null is tried
		// with caseMarshaller; if that also gives null, the result comes from defaultCase.
		switch (classifierID) {
		case MarshalPackage.COMPLEX_TYPE_MARSHALLER: {
			ComplexTypeMarshaller complexTypeMarshaller = (ComplexTypeMarshaller) theEObject;
			result = caseComplexTypeMarshaller(complexTypeMarshaller);
			if (result == null) {
				result = caseMarshaller(complexTypeMarshaller);
			}
			break;
		}
		case MarshalPackage.MARSHALLER:
			result = caseMarshaller((Marshaller) theEObject);
			break;
		case MarshalPackage.PRIMITIVE_TYPE_MARSHALLER: {
			PrimitiveTypeMarshaller primitiveTypeMarshaller = (PrimitiveTypeMarshaller) theEObject;
			result = casePrimitiveTypeMarshaller(primitiveTypeMarshaller);
			if (result == null) {
				result = caseMarshaller(primitiveTypeMarshaller);
			}
			break;
		}
		// An id other than the three known ones goes straight to defaultCase, with no case method
		// tried.
		default:
			return defaultCase(theEObject);
		}
		return result == null ? defaultCase(theEObject) : result;
	}

	/**
	 * Returning non-null here ends the search, so caseMarshaller is not called for that object.
	 */
	public Object caseComplexTypeMarshaller(ComplexTypeMarshaller object) {
		return null;
	}

	public Object caseMarshaller(Marshaller object) {
		return null;
	}

	public Object casePrimitiveTypeMarshaller(PrimitiveTypeMarshaller object) {
		return null;
	}

	/**
	 * @return the result for an object no case answered for
	 */
	@Override
	public Object defaultCase(EObject object) {
		return null;
	}
}
