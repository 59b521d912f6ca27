package com.ibm.team.datawarehouse.common.internal.util;

import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IIndexDescriptor;
import com.ibm.team.datawarehouse.common.IItemDescriptor;
import com.ibm.team.datawarehouse.common.IKeyDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.common.internal.DataDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.FieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.IndexDescriptor;
import com.ibm.team.datawarehouse.common.internal.ItemDescriptor;
import com.ibm.team.datawarehouse.common.internal.KeyDescriptor;
import com.ibm.team.datawarehouse.common.internal.NamedDescriptor;
import com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.TableDescriptor;
import com.ibm.team.datawarehouse.common.internal.ViewDescriptor;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * 
 * @see com.ibm.team.datawarehouse.common.internal.DatawarehousePackage
 * @generated
 */
public class DatawarehouseAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected static DatawarehousePackage modelPackage;

    /**
     * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    public DatawarehouseAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = DatawarehousePackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc --> This implementation returns <code>true</code> if
     * the object is either the model's package or is an instance object of the
     * model. <!-- end-user-doc -->
     * 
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
            }
            return false;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected DatawarehouseSwitch modelSwitch = new DatawarehouseSwitch() {
        @Override
        public Object caseNamedDescriptor(NamedDescriptor object) {
            return createNamedDescriptorAdapter();
        }

        @Override
        public Object caseSnapshotDescriptor(SnapshotDescriptor object) {
            return createSnapshotDescriptorAdapter();
        }

        @Override
        public Object caseSnapshotDescriptorFacade(ISnapshotDescriptor object) {
            return createSnapshotDescriptorFacadeAdapter();
        }

        @Override
        public Object caseTableDescriptor(TableDescriptor object) {
            return createTableDescriptorAdapter();
        }

        @Override
        public Object caseTableDescriptorFacade(ITableDescriptor object) {
            return createTableDescriptorFacadeAdapter();
        }

        @Override
        public Object caseViewDescriptor(ViewDescriptor object) {
            return createViewDescriptorAdapter();
        }

        @Override
        public Object caseViewDescriptorFacade(IViewDescriptor object) {
            return createViewDescriptorFacadeAdapter();
        }

        @Override
        public Object caseItemDescriptor(ItemDescriptor object) {
            return createItemDescriptorAdapter();
        }

        @Override
        public Object caseItemDescriptorFacade(IItemDescriptor object) {
            return createItemDescriptorFacadeAdapter();
        }

        @Override
        public Object caseDataDescriptor(DataDescriptor object) {
            return createDataDescriptorAdapter();
        }

        @Override
        public Object caseDataDescriptorFacade(IDataDescriptor object) {
            return createDataDescriptorFacadeAdapter();
        }

        @Override
        public Object caseFieldDescriptor(FieldDescriptor object) {
            return createFieldDescriptorAdapter();
        }

        @Override
        public Object caseFieldDescriptorFacade(IFieldDescriptor object) {
            return createFieldDescriptorFacadeAdapter();
        }

        @Override
        public Object caseKeyDescriptor(KeyDescriptor object) {
            return createKeyDescriptorAdapter();
        }

        @Override
        public Object caseKeyDescriptorFacade(IKeyDescriptor object) {
            return createKeyDescriptorFacadeAdapter();
        }

        @Override
        public Object caseIndexDescriptor(IndexDescriptor object) {
            return createIndexDescriptorAdapter();
        }

        @Override
        public Object caseIndexDescriptorFacade(IIndexDescriptor object) {
            return createIndexDescriptorFacadeAdapter();
        }

        @Override
        public Object caseOrderByEntry(Map.Entry object) {
            return createOrderByEntryAdapter();
        }

        @Override
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @param target
     *            the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.TableDescriptor
     * <em>Table Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.TableDescriptor
     * @generated
     */
    public Adapter createTableDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.ITableDescriptor
     * <em>ITable Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.ITableDescriptor
     * @generated
     */
    public Adapter createTableDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor
     * <em>Snapshot Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor
     * @generated
     */
    public Adapter createSnapshotDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.ISnapshotDescriptor
     * <em>ISnapshot Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.ISnapshotDescriptor
     * @generated
     */
    public Adapter createSnapshotDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor
     * <em>Field Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.FieldDescriptor
     * @generated
     */
    public Adapter createFieldDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.IFieldDescriptor
     * <em>IField Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IFieldDescriptor
     * @generated
     */
    public Adapter createFieldDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.KeyDescriptor
     * <em>Key Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.KeyDescriptor
     * @generated
     */
    public Adapter createKeyDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.IKeyDescriptor
     * <em>IKey Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IKeyDescriptor
     * @generated
     */
    public Adapter createKeyDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.IndexDescriptor
     * <em>Index Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.IndexDescriptor
     * @generated
     */
    public Adapter createIndexDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.IIndexDescriptor
     * <em>IIndex Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IIndexDescriptor
     * @generated
     */
    public Adapter createIndexDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '<em>Order By Entry</em> '.
     * <!-- begin-user-doc --> This default implementation returns null so that
     * we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see java.util.Map.Entry
     * @generated
     */
    public Adapter createOrderByEntryAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor
     * <em>Named Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.NamedDescriptor
     * @generated
     */
    public Adapter createNamedDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.ViewDescriptor
     * <em>View Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.ViewDescriptor
     * @generated
     */
    public Adapter createViewDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.IViewDescriptor
     * <em>IView Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IViewDescriptor
     * @generated
     */
    public Adapter createViewDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor
     * <em>Item Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.ItemDescriptor
     * @generated
     */
    public Adapter createItemDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.IItemDescriptor
     * <em>IItem Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IItemDescriptor
     * @generated
     */
    public Adapter createItemDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.internal.DataDescriptor
     * <em>Data Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.DataDescriptor
     * @generated
     */
    public Adapter createDataDescriptorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.datawarehouse.common.IDataDescriptor
     * <em>IData Descriptor</em> }'. <!-- begin-user-doc --> This default
     * implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IDataDescriptor
     * @generated
     */
    public Adapter createDataDescriptorFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case. <!-- begin-user-doc --> This
     * default implementation returns null. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
