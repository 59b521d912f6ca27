package com.ibm.team.enterprise.packaging.common.internal.model.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.packaging.common.internal.model.PackageHandle;
import com.ibm.team.enterprise.packaging.common.model.IContainer;
import com.ibm.team.enterprise.packaging.common.model.IPackage;
import com.ibm.team.enterprise.packaging.common.model.IPackageHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Package</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#getTimestamp <em>Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#isMarkedForDeletion <em>Marked For Deletion</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#getLocation <em>Location</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#getContainers <em>Containers</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#getSummaryWorkItem <em>Summary Work Item</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#getBuildResult <em>Build Result</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.PackageImpl#getBuildDefinition <em>Build Definition</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PackageImpl extends AuditableImpl implements com.ibm.team.enterprise.packaging.common.internal.model.Package {
    /**
     * Bit field holding the set states and boolean values of this object's features.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getLabel() <em>Label</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLabel()
     * @generated
     * @ordered
     */
    protected static final String LABEL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLabel()
     * @generated
     * @ordered
     */
    protected String label = LABEL_EDEFAULT;

    /**
     * This is true if the Label attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int LABEL_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTimestamp()
     * @generated
     * @ordered
     */
    protected static final long TIMESTAMP_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTimestamp()
     * @generated
     * @ordered
     */
    protected long timestamp = TIMESTAMP_EDEFAULT;

    /**
     * This is true if the Timestamp attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TIMESTAMP_ESETFLAG = 1 << 15;

    /**
     * The default value of the '{@link #isMarkedForDeletion() <em>Marked For Deletion</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isMarkedForDeletion()
     * @generated
     * @ordered
     */
    protected static final boolean MARKED_FOR_DELETION_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isMarkedForDeletion() <em>Marked For Deletion</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isMarkedForDeletion()
     * @generated
     * @ordered
     */
    protected static final int MARKED_FOR_DELETION_EFLAG = 1 << 16;

    /**
     * This is true if the Marked For Deletion attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int MARKED_FOR_DELETION_ESETFLAG = 1 << 17;

    /**
     * The default value of the '{@link #getLocation() <em>Location</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLocation()
     * @generated
     * @ordered
     */
    protected static final String LOCATION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getLocation() <em>Location</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLocation()
     * @generated
     * @ordered
     */
    protected String location = LOCATION_EDEFAULT;

    /**
     * This is true if the Location attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int LOCATION_ESETFLAG = 1 << 18;

    /**
     * The cached value of the '{@link #getContainers() <em>Containers</em>}' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getContainers()
     * @generated
     * @ordered
     */
    protected EList containers;

    /**
     * The cached value of the '{@link #getSummaryWorkItem() <em>Summary Work Item</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getSummaryWorkItem()
     * @generated
     * @ordered
     */
    protected IWorkItemHandle summaryWorkItem;

    /**
     * This is true if the Summary Work Item reference has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SUMMARY_WORK_ITEM_ESETFLAG = 1 << 19;

    /**
     * The cached value of the '{@link #getBuildResult() <em>Build Result</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getBuildResult()
     * @generated
     * @ordered
     */
    protected IBuildResultHandle buildResult;

    /**
     * This is true if the Build Result reference has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int BUILD_RESULT_ESETFLAG = 1 << 20;

    /**
     * The cached value of the '{@link #getBuildDefinition() <em>Build Definition</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getBuildDefinition()
     * @generated
     * @ordered
     */
    protected IBuildDefinitionHandle buildDefinition;

    /**
     * This is true if the Build Definition reference has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 21;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * Offset between the model's feature IDs and the local feature numbering,
     *    in which Label is feature 21.
     * @generated
     */
    private static final int EOFFSET_CORRECTION = ModelPackage.Literals.PACKAGE.getFeatureID(ModelPackage.Literals.PACKAGE__LABEL) - 21;

protected PackageImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ModelPackage.Literals.PACKAGE;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String newLabel) {
        String oldLabel = label;
        label = newLabel;
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        ALL_FLAGS |= LABEL_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldLabel, label, !oldLabelESet));
        }
    }

    public void unsetLabel() {
        String oldLabel = label;
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        label = LABEL_EDEFAULT;
        ALL_FLAGS &= ~LABEL_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldLabel, LABEL_EDEFAULT, oldLabelESet));
        }
    }

    public boolean isSetLabel() {
        return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long newTimestamp) {
        long oldTimestamp = timestamp;
        timestamp = newTimestamp;
        boolean oldTimestampESet = (ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
        ALL_FLAGS |= TIMESTAMP_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldTimestamp, timestamp, !oldTimestampESet));
        }
    }

    public void unsetTimestamp() {
        long oldTimestamp = timestamp;
        boolean oldTimestampESet = (ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
        timestamp = TIMESTAMP_EDEFAULT;
        ALL_FLAGS &= ~TIMESTAMP_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldTimestamp, TIMESTAMP_EDEFAULT, oldTimestampESet));
        }
    }

    public boolean isSetTimestamp() {
        return (ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
    }

    public boolean isMarkedForDeletion() {
        return (ALL_FLAGS & MARKED_FOR_DELETION_EFLAG) != 0;
    }

    public void setMarkedForDeletion(boolean newMarkedForDeletion) {
        boolean oldMarkedForDeletion = (ALL_FLAGS & MARKED_FOR_DELETION_EFLAG) != 0;
        if (newMarkedForDeletion) {
            ALL_FLAGS |= MARKED_FOR_DELETION_EFLAG;
        } else {
            ALL_FLAGS &= ~MARKED_FOR_DELETION_EFLAG;
        }
        boolean oldMarkedForDeletionESet = (ALL_FLAGS & MARKED_FOR_DELETION_ESETFLAG) != 0;
        ALL_FLAGS |= MARKED_FOR_DELETION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldMarkedForDeletion, newMarkedForDeletion, !oldMarkedForDeletionESet));
        }
    }

    public void unsetMarkedForDeletion() {
        boolean oldMarkedForDeletion = (ALL_FLAGS & MARKED_FOR_DELETION_EFLAG) != 0;
        boolean oldMarkedForDeletionESet = (ALL_FLAGS & MARKED_FOR_DELETION_ESETFLAG) != 0;
        ALL_FLAGS &= ~MARKED_FOR_DELETION_EFLAG;
        ALL_FLAGS &= ~MARKED_FOR_DELETION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldMarkedForDeletion, false, oldMarkedForDeletionESet));
        }
    }

    public boolean isSetMarkedForDeletion() {
        return (ALL_FLAGS & MARKED_FOR_DELETION_ESETFLAG) != 0;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String newLocation) {
        String oldLocation = location;
        location = newLocation;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        ALL_FLAGS |= LOCATION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldLocation, location, !oldLocationESet));
        }
    }

    public void unsetLocation() {
        String oldLocation = location;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        location = LOCATION_EDEFAULT;
        ALL_FLAGS &= ~LOCATION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldLocation, LOCATION_EDEFAULT, oldLocationESet));
        }
    }

    public boolean isSetLocation() {
        return (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
    }

    public List getContainers() {
        if (containers == null) {
            containers = new EObjectContainmentEList.Unsettable(IContainer.class, this, 25 + EOFFSET_CORRECTION);
        }
        return containers;
    }

    public void unsetContainers() {
        if (containers != null) ((InternalEList.Unsettable)containers).unset();
    }

    public boolean isSetContainers() {
        return containers != null && ((InternalEList.Unsettable)containers).isSet();
    }

    public IWorkItemHandle getSummaryWorkItem() {
        if (summaryWorkItem != null && ((EObject)summaryWorkItem).eIsProxy()) {
            InternalEObject oldSummaryWorkItem = (InternalEObject)summaryWorkItem;
            summaryWorkItem = (IWorkItemHandle)eResolveProxy(oldSummaryWorkItem);
            if (summaryWorkItem != oldSummaryWorkItem) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 26 + EOFFSET_CORRECTION, oldSummaryWorkItem, summaryWorkItem));
            }
        }
        return summaryWorkItem;
    }

    public IWorkItemHandle basicGetSummaryWorkItem() {
        return summaryWorkItem;
    }

    public void setSummaryWorkItem(IWorkItemHandle newSummaryWorkItem) {
        IWorkItemHandle oldSummaryWorkItem = summaryWorkItem;
        summaryWorkItem = newSummaryWorkItem;
        boolean oldSummaryWorkItemESet = (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= SUMMARY_WORK_ITEM_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldSummaryWorkItem, summaryWorkItem, !oldSummaryWorkItemESet));
        }
    }

    public void unsetSummaryWorkItem() {
        IWorkItemHandle oldSummaryWorkItem = summaryWorkItem;
        boolean oldSummaryWorkItemESet = (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
        summaryWorkItem = null;
        ALL_FLAGS &= ~SUMMARY_WORK_ITEM_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldSummaryWorkItem, null, oldSummaryWorkItemESet));
        }
    }

    public boolean isSetSummaryWorkItem() {
        return (ALL_FLAGS & SUMMARY_WORK_ITEM_ESETFLAG) != 0;
    }

    public IBuildResultHandle getBuildResult() {
        if (buildResult != null && ((EObject)buildResult).eIsProxy()) {
            InternalEObject oldBuildResult = (InternalEObject)buildResult;
            buildResult = (IBuildResultHandle)eResolveProxy(oldBuildResult);
            if (buildResult != oldBuildResult) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 27 + EOFFSET_CORRECTION, oldBuildResult, buildResult));
            }
        }
        return buildResult;
    }

    public IBuildResultHandle basicGetBuildResult() {
        return buildResult;
    }

    public void setBuildResult(IBuildResultHandle newBuildResult) {
        IBuildResultHandle oldBuildResult = buildResult;
        buildResult = newBuildResult;
        boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
        ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldBuildResult, buildResult, !oldBuildResultESet));
        }
    }

    public void unsetBuildResult() {
        IBuildResultHandle oldBuildResult = buildResult;
        boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
        buildResult = null;
        ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldBuildResult, null, oldBuildResultESet));
        }
    }

    public boolean isSetBuildResult() {
        return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
    }

    public IBuildDefinitionHandle getBuildDefinition() {
        if (buildDefinition != null && ((EObject)buildDefinition).eIsProxy()) {
            InternalEObject oldBuildDefinition = (InternalEObject)buildDefinition;
            buildDefinition = (IBuildDefinitionHandle)eResolveProxy(oldBuildDefinition);
            if (buildDefinition != oldBuildDefinition) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 28 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition));
            }
        }
        return buildDefinition;
    }

    public IBuildDefinitionHandle basicGetBuildDefinition() {
        return buildDefinition;
    }

    public void setBuildDefinition(IBuildDefinitionHandle newBuildDefinition) {
        IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
        buildDefinition = newBuildDefinition;
        boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
        ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition, !oldBuildDefinitionESet));
        }
    }

    public void unsetBuildDefinition() {
        IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
        boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
        buildDefinition = null;
        ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldBuildDefinition, null, oldBuildDefinitionESet));
        }
    }

    public boolean isSetBuildDefinition() {
        return (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 25:
                return ((InternalEList)getContainers()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                return getLabel();
            case 22:
                return new Long(getTimestamp());
            case 23:
                return isMarkedForDeletion() ? Boolean.TRUE : Boolean.FALSE;
            case 24:
                return getLocation();
            case 25:
                return getContainers();
            case 26:
                if (resolve) return getSummaryWorkItem();
                return basicGetSummaryWorkItem();
            case 27:
                if (resolve) return getBuildResult();
                return basicGetBuildResult();
            case 28:
                if (resolve) return getBuildDefinition();
                return basicGetBuildDefinition();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                setLabel((String)newValue);
                return;
            case 22:
                setTimestamp(((Long)newValue).longValue());
                return;
            case 23:
                setMarkedForDeletion(((Boolean)newValue).booleanValue());
                return;
            case 24:
                setLocation((String)newValue);
                return;
            case 25:
                getContainers().clear();
                getContainers().addAll((Collection)newValue);
                return;
            case 26:
                setSummaryWorkItem((IWorkItemHandle)newValue);
                return;
            case 27:
                setBuildResult((IBuildResultHandle)newValue);
                return;
            case 28:
                setBuildDefinition((IBuildDefinitionHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                unsetLabel();
                return;
            case 22:
                unsetTimestamp();
                return;
            case 23:
                unsetMarkedForDeletion();
                return;
            case 24:
                unsetLocation();
                return;
            case 25:
                unsetContainers();
                return;
            case 26:
                unsetSummaryWorkItem();
                return;
            case 27:
                unsetBuildResult();
                return;
            case 28:
                unsetBuildDefinition();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                return isSetLabel();
            case 22:
                return isSetTimestamp();
            case 23:
                return isSetMarkedForDeletion();
            case 24:
                return isSetLocation();
            case 25:
                return isSetContainers();
            case 26:
                return isSetSummaryWorkItem();
            case 27:
                return isSetBuildResult();
            case 28:
                return isSetBuildDefinition();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IPackageHandle.class) {
            return -1;
        }
        if (baseClass == PackageHandle.class) {
            return -1;
        }
        if (baseClass == IPackage.class) {
            return -1;
        }
        if (baseClass == com.ibm.team.enterprise.packaging.common.internal.model.Package.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                case 25: return 25 + EOFFSET_CORRECTION;
                case 26: return 26 + EOFFSET_CORRECTION;
                case 27: return 27 + EOFFSET_CORRECTION;
                case 28: return 28 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (label: ");
        if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
        result.append(", timestamp: ");
        if ((ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0) result.append(timestamp); else result.append("<unset>");
        result.append(", markedForDeletion: ");
        if ((ALL_FLAGS & MARKED_FOR_DELETION_ESETFLAG) != 0) result.append((ALL_FLAGS & MARKED_FOR_DELETION_EFLAG) != 0); else result.append("<unset>");
        result.append(", location: ");
        if ((ALL_FLAGS & LOCATION_ESETFLAG) != 0) result.append(location); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //PackageImpl
