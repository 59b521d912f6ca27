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

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the inheritance
 * hierarchy until a non-null result is returned, which is the result of the
 * switch. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.datawarehouse.common.internal.DatawarehousePackage
 * @generated
 */
public class DatawarehouseSwitch {
    /**
     * The cached model package <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected static DatawarehousePackage modelPackage;

    /**
     * Creates an instance of the switch. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    public DatawarehouseSwitch() {
        if (modelPackage == null) {
            modelPackage = DatawarehousePackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns
     * a non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns
     * a non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            List eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns
     * a non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            case 0: {
                NamedDescriptor namedDescriptor = (NamedDescriptor) theEObject;
                Object result = caseNamedDescriptor(namedDescriptor);
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 1: {
                SnapshotDescriptor snapshotDescriptor = (SnapshotDescriptor) theEObject;
                Object result = caseSnapshotDescriptor(snapshotDescriptor);
                if (result == null) {
                    result = caseNamedDescriptor(snapshotDescriptor);
                }
                if (result == null) {
                    result = caseSnapshotDescriptorFacade(snapshotDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 3: {
                TableDescriptor tableDescriptor = (TableDescriptor) theEObject;
                Object result = caseTableDescriptor(tableDescriptor);
                if (result == null) {
                    result = caseNamedDescriptor(tableDescriptor);
                }
                if (result == null) {
                    result = caseTableDescriptorFacade(tableDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 5: {
                ViewDescriptor viewDescriptor = (ViewDescriptor) theEObject;
                Object result = caseViewDescriptor(viewDescriptor);
                if (result == null) {
                    result = caseTableDescriptor(viewDescriptor);
                }
                if (result == null) {
                    result = caseViewDescriptorFacade(viewDescriptor);
                }
                if (result == null) {
                    result = caseNamedDescriptor(viewDescriptor);
                }
                if (result == null) {
                    result = caseTableDescriptorFacade(viewDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 7: {
                ItemDescriptor itemDescriptor = (ItemDescriptor) theEObject;
                Object result = caseItemDescriptor(itemDescriptor);
                if (result == null) {
                    result = caseTableDescriptor(itemDescriptor);
                }
                if (result == null) {
                    result = caseItemDescriptorFacade(itemDescriptor);
                }
                if (result == null) {
                    result = caseNamedDescriptor(itemDescriptor);
                }
                if (result == null) {
                    result = caseTableDescriptorFacade(itemDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 9: {
                DataDescriptor dataDescriptor = (DataDescriptor) theEObject;
                Object result = caseDataDescriptor(dataDescriptor);
                if (result == null) {
                    result = caseTableDescriptor(dataDescriptor);
                }
                if (result == null) {
                    result = caseDataDescriptorFacade(dataDescriptor);
                }
                if (result == null) {
                    result = caseNamedDescriptor(dataDescriptor);
                }
                if (result == null) {
                    result = caseTableDescriptorFacade(dataDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 11: {
                FieldDescriptor fieldDescriptor = (FieldDescriptor) theEObject;
                Object result = caseFieldDescriptor(fieldDescriptor);
                if (result == null) {
                    result = caseNamedDescriptor(fieldDescriptor);
                }
                if (result == null) {
                    result = caseFieldDescriptorFacade(fieldDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 13: {
                KeyDescriptor keyDescriptor = (KeyDescriptor) theEObject;
                Object result = caseKeyDescriptor(keyDescriptor);
                if (result == null) {
                    result = caseNamedDescriptor(keyDescriptor);
                }
                if (result == null) {
                    result = caseKeyDescriptorFacade(keyDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 15: {
                IndexDescriptor indexDescriptor = (IndexDescriptor) theEObject;
                Object result = caseIndexDescriptor(indexDescriptor);
                if (result == null) {
                    result = caseNamedDescriptor(indexDescriptor);
                }
                if (result == null) {
                    result = caseIndexDescriptorFacade(indexDescriptor);
                }
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            case 17: {
                Map.Entry orderByEntry = (Map.Entry) theEObject;
                Object result = caseOrderByEntry(orderByEntry);
                if (result == null) {
                    result = defaultCase(theEObject);
                }
                return result;
            }
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.TableDescriptor
     * <em>Table Descriptor</em> }'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Table Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseTableDescriptor(TableDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.ITableDescriptor
     * <em>ITable Descriptor</em> }'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>ITable Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseTableDescriptorFacade(ITableDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor
     * <em>Snapshot Descriptor</em> }'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Snapshot Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseSnapshotDescriptor(SnapshotDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.ISnapshotDescriptor
     * <em>ISnapshot Descriptor</em> }'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>ISnapshot Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseSnapshotDescriptorFacade(ISnapshotDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.FieldDescriptor
     * <em>Field Descriptor</em> }'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Field Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseFieldDescriptor(FieldDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.IFieldDescriptor
     * <em>IField Descriptor</em> }'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate
     * the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IField Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseFieldDescriptorFacade(IFieldDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.KeyDescriptor
     * <em>Key Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Key Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseKeyDescriptor(KeyDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.IKeyDescriptor
     * <em>IKey Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IKey Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseKeyDescriptorFacade(IKeyDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.IndexDescriptor
     * <em>Index Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Index Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseIndexDescriptor(IndexDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.IIndexDescriptor
     * <em>IIndex Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIndex Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseIndexDescriptorFacade(IIndexDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Order By Entry</em> '.
     * <!-- begin-user-doc --> This implementation returns null; returning a
     * non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Order By Entry</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseOrderByEntry(Map.Entry object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor
     * <em>Named Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Named Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseNamedDescriptor(NamedDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.ViewDescriptor
     * <em>View Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>View Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseViewDescriptor(ViewDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.IViewDescriptor
     * <em>IView Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IView Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseViewDescriptorFacade(IViewDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.ItemDescriptor
     * <em>Item Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseItemDescriptor(ItemDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.IItemDescriptor
     * <em>IItem Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IItem Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseItemDescriptorFacade(IItemDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.internal.DataDescriptor
     * <em>Data Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Data Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseDataDescriptor(DataDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '
     * {@link com.ibm.team.datawarehouse.common.IDataDescriptor
     * <em>IData Descriptor</em> }'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IData Descriptor</em>
     *         '.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object caseDataDescriptorFacade(IDataDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of
     * 'EObject'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the
     * last case anyway. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of 'EObject'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
