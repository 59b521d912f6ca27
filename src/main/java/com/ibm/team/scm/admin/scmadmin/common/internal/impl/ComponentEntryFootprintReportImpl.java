package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Component Entry Footprint Report</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ComponentEntryFootprintReportImpl#getTotalContentUncompressed <em>Total Content Uncompressed</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ComponentEntryFootprintReportImpl#getNumItems <em>Num Items</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ComponentEntryFootprintReportImpl#getComponentId <em>Component Id</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ComponentEntryFootprintReportImpl#getTotalContentCompressed <em>Total Content Compressed</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ComponentEntryFootprintReportImpl extends EObjectImpl implements ComponentEntryFootprintReport {

    /**
     * Bit field holding the '<em>ESet</em>' flags of the attributes.
     * 
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc -->
     * <p>
     * The default value of the '{@link #getTotalContentUncompressed() <em>Total Content Uncompressed</em>}' attribute. <!-- end-user-doc -->
     * 
     * @see #getTotalContentUncompressed()
     * @generated NOT
     */
    protected static final long TOTAL_CONTENT_UNCOMPRESSED_EDEFAULT = 0L;

    /**
     * long
     * 
     */
    protected long totalContentUncompressed = TOTAL_CONTENT_UNCOMPRESSED_EDEFAULT;

    /**
     * <!-- begin-user-doc --> flag to signal if the attribute is set <!-- end-user-doc -->
     * 
     * @see #getTotalContentUncompressed
     * @generated
     */
    protected static final int TOTAL_CONTENT_UNCOMPRESSED_ESETFLAG = 1 << 0;

    /**
     * <!-- begin-user-doc --> The default value of the '{@link #getNumItems() <em>Num Items</em>}' attribute. <!-- end-user-doc -->
     * 
     * @see #getNumItems()
     * @generated NOT
     */
    protected static final long NUM_ITEMS_EDEFAULT = 0L;

    /**
     * long
     * 
     */
    protected long numItems = NUM_ITEMS_EDEFAULT;

    /**
     * <!-- begin-user-doc --> flag to signal if the attribute is set <!-- end-user-doc -->
     * 
     * @see #getNumItems
     * @generated
     */
    protected static final int NUM_ITEMS_ESETFLAG = 1 << 1;

    /**
     * <!-- begin-user-doc --> The default value of the '{@link #getComponentId() <em>Component Id</em>}' attribute. <!-- end-user-doc -->
     * 
     * @see #getComponentId()
     * @generated
     */
    protected static final UUID COMPONENT_ID_EDEFAULT = null;

    /**
     * UUID
     * 
     */
    protected UUID componentId = COMPONENT_ID_EDEFAULT;

    /**
     * <!-- begin-user-doc --> flag to signal if the attribute is set <!-- end-user-doc -->
     * 
     * @see #getComponentId
     * @generated
     */
    protected static final int COMPONENT_ID_ESETFLAG = 1 << 2;

    /**
     * <!-- begin-user-doc --> The default value of the '{@link #getTotalContentCompressed() <em>Total Content Compressed</em>}' attribute. <!--
     * end-user-doc -->
     * 
     * @see #getTotalContentCompressed()
     * @generated NOT
     */
    protected static final long TOTAL_CONTENT_COMPRESSED_EDEFAULT = 0L;

    /**
     * long
     * 
     */
    protected long totalContentCompressed = TOTAL_CONTENT_COMPRESSED_EDEFAULT;

    /**
     * <!-- begin-user-doc --> flag to signal if the attribute is set <!-- end-user-doc -->
     * 
     * @see #getTotalContentCompressed
     * @generated
     */
    protected static final int TOTAL_CONTENT_COMPRESSED_ESETFLAG = 1 << 3;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ComponentEntryFootprintReportImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return ScmadminPackage.Literals.COMPONENT_ENTRY_FOOTPRINT_REPORT;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public long getTotalContentUncompressed() {
        return totalContentUncompressed;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void setTotalContentUncompressed(long newTotalContentUncompressed) {
        long oldTotalContentUncompressed = totalContentUncompressed;
        totalContentUncompressed = newTotalContentUncompressed;
        boolean oldTotalContentUncompressedESet = (ALL_FLAGS & TOTAL_CONTENT_UNCOMPRESSED_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_CONTENT_UNCOMPRESSED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0,
                oldTotalContentUncompressed, totalContentUncompressed, !oldTotalContentUncompressedESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void unsetTotalContentUncompressed() {
        long oldTotalContentUncompressed = totalContentUncompressed;
        boolean oldTotalContentUncompressedESet = (ALL_FLAGS & TOTAL_CONTENT_UNCOMPRESSED_ESETFLAG) != 0;
        totalContentUncompressed = TOTAL_CONTENT_UNCOMPRESSED_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_CONTENT_UNCOMPRESSED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0,
                oldTotalContentUncompressed, TOTAL_CONTENT_UNCOMPRESSED_EDEFAULT, oldTotalContentUncompressedESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetTotalContentUncompressed() {
        if ((ALL_FLAGS & TOTAL_CONTENT_UNCOMPRESSED_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public long getNumItems() {
        return numItems;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void setNumItems(long newNumItems) {
        long oldNumItems = numItems;
        numItems = newNumItems;
        boolean oldNumItemsESet = (ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0;
        ALL_FLAGS |= NUM_ITEMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldNumItems, numItems,
                !oldNumItemsESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void unsetNumItems() {
        long oldNumItems = numItems;
        boolean oldNumItemsESet = (ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0;
        numItems = NUM_ITEMS_EDEFAULT;
        ALL_FLAGS &= ~NUM_ITEMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldNumItems, NUM_ITEMS_EDEFAULT,
                oldNumItemsESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetNumItems() {
        if ((ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public UUID getComponentId() {
        return componentId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void setComponentId(UUID newComponentId) {
        UUID oldComponentId = componentId;
        componentId = newComponentId;
        boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= COMPONENT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldComponentId, componentId,
                !oldComponentIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void unsetComponentId() {
        UUID oldComponentId = componentId;
        boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
        componentId = COMPONENT_ID_EDEFAULT;
        ALL_FLAGS &= ~COMPONENT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldComponentId,
                COMPONENT_ID_EDEFAULT, oldComponentIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetComponentId() {
        if ((ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public long getTotalContentCompressed() {
        return totalContentCompressed;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void setTotalContentCompressed(long newTotalContentCompressed) {
        long oldTotalContentCompressed = totalContentCompressed;
        totalContentCompressed = newTotalContentCompressed;
        boolean oldTotalContentCompressedESet = (ALL_FLAGS & TOTAL_CONTENT_COMPRESSED_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_CONTENT_COMPRESSED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3,
                oldTotalContentCompressed, totalContentCompressed, !oldTotalContentCompressedESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void unsetTotalContentCompressed() {
        long oldTotalContentCompressed = totalContentCompressed;
        boolean oldTotalContentCompressedESet = (ALL_FLAGS & TOTAL_CONTENT_COMPRESSED_ESETFLAG) != 0;
        totalContentCompressed = TOTAL_CONTENT_COMPRESSED_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_CONTENT_COMPRESSED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3,
                oldTotalContentCompressed, TOTAL_CONTENT_COMPRESSED_EDEFAULT, oldTotalContentCompressedESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetTotalContentCompressed() {
        if ((ALL_FLAGS & TOTAL_CONTENT_COMPRESSED_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return new Long(getTotalContentUncompressed());
            case 1:
                return new Long(getNumItems());
            case 2:
                return getComponentId();
            case 3:
                return new Long(getTotalContentCompressed());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setTotalContentUncompressed(((Long) newValue).longValue());
                return;
            case 1:
                setNumItems(((Long) newValue).longValue());
                return;
            case 2:
                setComponentId((UUID)newValue);
                return;
            case 3:
                setTotalContentCompressed(((Long) newValue).longValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetTotalContentUncompressed();
                return;
            case 1:
                unsetNumItems();
                return;
            case 2:
                unsetComponentId();
                return;
            case 3:
                unsetTotalContentCompressed();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetTotalContentUncompressed();
            case 1:
                return isSetNumItems();
            case 2:
                return isSetComponentId();
            case 3:
                return isSetTotalContentCompressed();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (totalContentUncompressed: ");
        if ((ALL_FLAGS & TOTAL_CONTENT_UNCOMPRESSED_ESETFLAG) != 0) result.append(totalContentUncompressed);
        else result.append("<unset>");
        result.append(", numItems: ");
        if ((ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0) result.append(numItems);
        else result.append("<unset>");
        result.append(", componentId: ");
        if ((ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0) result.append(componentId);
        else result.append("<unset>");
        result.append(", totalContentCompressed: ");
        if ((ALL_FLAGS & TOTAL_CONTENT_COMPRESSED_ESETFLAG) != 0) result.append(totalContentCompressed);
        else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    @Override
    public long getUncompressedContentSize() {
        return getTotalContentUncompressed();
    }

    @Override
    public long getNumberOfVersionables() {
        return getNumItems();
    }

    @Override
    public long getCompressedContentSize() {
        return getTotalContentCompressed();
    }

} // ComponentEntryFootprintReportImpl
