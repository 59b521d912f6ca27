package com.ibm.team.datawarehouse.service.scm.internal.util;

import com.ibm.team.datawarehouse.service.scm.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.service.scm.internal.StreamDTO;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class DatawarehouseAdapterFactory extends AdapterFactoryImpl {

    protected static DatawarehousePackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     * 
     */
    public DatawarehouseAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = DatawarehousePackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * This implementation returns true if the object is either the model's package or is an instance object of the
     * model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    @Override
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject) object).eClass().getEPackage() == modelPackage) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     * 
     */
    protected DatawarehouseSwitch modelSwitch = new DatawarehouseSwitch() {
        @Override
        public Object caseStreamDTO(StreamDTO object) {
            return createStreamDTOAdapter();
        }

        @Override
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>.
     * This implementation sends the object to the {@link #modelSwitch}, which will delegate to one of the
     * <code>createXXX</code> methods.
     * 
     * @return the adapter created.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.service.scm.internal.StreamDTO
     * <em>Stream DTO</em>}'.
     * 
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.service.scm.internal.StreamDTO
     * @generated
     */
    public Adapter createStreamDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * 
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
