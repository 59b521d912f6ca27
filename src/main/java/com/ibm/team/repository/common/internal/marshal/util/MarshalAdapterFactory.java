package com.ibm.team.repository.common.internal.marshal.util;

import com.ibm.team.repository.common.internal.marshal.ComplexTypeMarshaller;
import com.ibm.team.repository.common.internal.marshal.MarshalPackage;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.PrimitiveTypeMarshaller;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.common.internal.marshal.MarshalPackage
 * @generated
 */
public class MarshalAdapterFactory extends AdapterFactoryImpl {
    /**
	 * The cached model package.
	 */
    protected static MarshalPackage modelPackage;

    /**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public MarshalAdapterFactory() {
		if (modelPackage == null) {
            modelPackage = MarshalPackage.eINSTANCE;
        }
	}

    /**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
    public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		return false;
	}

    /**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    protected MarshalSwitch modelSwitch = new MarshalSwitch() {
            public Object caseComplexTypeMarshaller(ComplexTypeMarshaller object) {
                return createComplexTypeMarshallerAdapter();
            }
            public Object caseMarshaller(Marshaller object) {
                return createMarshallerAdapter();
            }
            public Object casePrimitiveTypeMarshaller(PrimitiveTypeMarshaller object) {
                return createPrimitiveTypeMarshallerAdapter();
            }
            public Object defaultCase(EObject object) {
                return createEObjectAdapter();
            }
        };

    /**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
    public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


    /**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.internal.marshal.ComplexTypeMarshaller <em>Complex Type Marshaller</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.internal.marshal.ComplexTypeMarshaller
	 * @generated
	 */
    public Adapter createComplexTypeMarshallerAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.internal.marshal.Marshaller <em>Marshaller</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.internal.marshal.Marshaller
	 * @generated
	 */
    public Adapter createMarshallerAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.internal.marshal.PrimitiveTypeMarshaller <em>Primitive Type Marshaller</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.internal.marshal.PrimitiveTypeMarshaller
	 * @generated
	 */
    public Adapter createPrimitiveTypeMarshallerAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
