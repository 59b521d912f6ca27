package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.IValidationEntry;
import com.ibm.team.rtc.trs.common.IValidationEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntryHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>ValidationEntry</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ValidationEntryImpl#getSeverity
 * <em>Severity</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ValidationEntryImpl#getResourceUri
 * <em>Resource Uri</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ValidationEntryImpl#getMessage
 * <em>Message</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ValidationEntryImpl#getData
 * <em>Data</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ValidationEntryImpl#isResolved
 * <em>Resolved</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ValidationEntryImpl#getResolution
 * <em>Resolution</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ValidationEntryImpl
        extends SimpleItemImpl
        implements ValidationEntry
{
    /**
     * The flag representing the value of the '{@link #isResolved() <em>Resolved</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isResolved()
     * @generated
     * @ordered
     */
    protected static final int RESOLVED_EFLAG = 1 << 15;

    /**
     * The flags representing which features have been set. All flags are or-ed together.
     * @generated not
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getSeverity() <em>Severity</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSeverity()
     * @generated
     * @ordered
     */
    protected static final int SEVERITY_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getSeverity() <em>Severity</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSeverity()
     * @generated
     * @ordered
     */
    protected int severity = SEVERITY_EDEFAULT;

    /**
     * The flag representing whether the Severity attribute has been set or not. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SEVERITY_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getResourceUri() <em>Resource Uri</em>}' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * @see #getResourceUri()
     * @generated
     * @ordered
     */
    protected static final String RESOURCE_URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResourceUri() <em>Resource Uri</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @see #getResourceUri()
     * @generated
     * @ordered
     */
    protected String resourceUri = RESOURCE_URI_EDEFAULT;

    /**
     * The flag representing whether the ResourceUri attribute has been set or not. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RESOURCE_URI_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getMessage() <em>Message</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @see #getMessage()
     * @generated
     * @ordered
     */
    protected static final String MESSAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @see #getMessage()
     * @generated
     * @ordered
     */
    protected String message = MESSAGE_EDEFAULT;

    /**
     * The flag representing whether the Message attribute has been set or not. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int MESSAGE_ESETFLAG = 1 << 13;

    /**
     * The cached value of the '{@link #getData() <em>Data</em>}' containment reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getData()
     * @generated
     * @ordered
     */
    protected IValidationData data;

    /**
     * The flag representing whether the Data containment reference has been set or not. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int DATA_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #isResolved() <em>Resolved</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @see #isResolved()
     * @generated
     * @ordered
     */
    protected static final boolean RESOLVED_EDEFAULT = false;

    /**
     * The flag representing whether the Resolved attribute has been set or not. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RESOLVED_ESETFLAG = 1 << 16;

    /**
     * The default value of the '{@link #getResolution() <em>Resolution</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getResolution()
     * @generated
     * @ordered
     */
    protected static final String RESOLUTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResolution() <em>Resolution</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getResolution()
     * @generated
     * @ordered
     */
    protected String resolution = RESOLUTION_EDEFAULT;

    /**
     * The flag representing whether the Resolution attribute has been set or not. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RESOLUTION_ESETFLAG = 1 << 17;

    /**
     * Offset between the feature IDs of the runtime model and the local IDs 18..23 used in this class.
     */
    private static final int EOFFSET_CORRECTION = TrsPackage.Literals.VALIDATION_ENTRY
            .getFeatureID(TrsPackage.Literals.VALIDATION_ENTRY__SEVERITY)
            - 18;

    protected ValidationEntryImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TrsPackage.Literals.VALIDATION_ENTRY;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int newSeverity) {
        int oldSeverity = severity;
        severity = newSeverity;
        boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
        ALL_FLAGS |= SEVERITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldSeverity, severity,
                    !oldSeverityESet));
    }

    public void unsetSeverity() {
        int oldSeverity = severity;
        boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
        severity = SEVERITY_EDEFAULT;
        ALL_FLAGS &= ~SEVERITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldSeverity,
                    SEVERITY_EDEFAULT, oldSeverityESet));
    }

    public boolean isSetSeverity() {
        if ((ALL_FLAGS & SEVERITY_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String newResourceUri) {
        String oldResourceUri = resourceUri;
        resourceUri = newResourceUri;
        boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
        ALL_FLAGS |= RESOURCE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldResourceUri,
                    resourceUri, !oldResourceUriESet));
    }

    public void unsetResourceUri() {
        String oldResourceUri = resourceUri;
        boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
        resourceUri = RESOURCE_URI_EDEFAULT;
        ALL_FLAGS &= ~RESOURCE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldResourceUri,
                    RESOURCE_URI_EDEFAULT, oldResourceUriESet));
    }

    public boolean isSetResourceUri() {
        if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String newMessage) {
        String oldMessage = message;
        message = newMessage;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        ALL_FLAGS |= MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldMessage, message,
                    !oldMessageESet));
    }

    public void unsetMessage() {
        String oldMessage = message;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        message = MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldMessage,
                    MESSAGE_EDEFAULT, oldMessageESet));
    }

    public boolean isSetMessage() {
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public IValidationData getData() {
        return data;
    }

    public NotificationChain basicSetData(IValidationData newData,
            NotificationChain msgs) {
        NotificationChain msgs1 = msgs;
        IValidationData oldData = data;
        data = newData;
        boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
        ALL_FLAGS |= DATA_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION,
                    oldData, newData, !oldDataESet);
            if (msgs1 == null) {
                msgs1 = notification;
            } else {
                msgs1.add(notification);
            }
        }
        return msgs1;
    }

    public void setData(IValidationData newData) {
        if (newData != data) {
            NotificationChain msgs = null;
            if (data != null)
                msgs = ((InternalEObject) data).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
            if (newData != null)
                msgs = ((InternalEObject) newData).eInverseAdd(this, -22 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetData(newData, msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
            ALL_FLAGS |= DATA_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, newData, newData,
                        !oldDataESet));
        }
    }

    public IValidationData getRepairData() {
        return getData();
    }

    public void setRepairData(IValidationData value) {
        ValidationData data = (ValidationData) value;
        data.setEntry(this.getItemId());
        setData(data);
    }

    public NotificationChain basicUnsetData(NotificationChain msgs) {
        NotificationChain msgs1 = msgs;
        IValidationData oldData = data;
        data = null;
        boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
        ALL_FLAGS &= ~DATA_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET,
                    21 + EOFFSET_CORRECTION, oldData, null, oldDataESet);
            if (msgs1 == null) {
                msgs1 = notification;
            } else {
                msgs1.add(notification);
            }
        }
        return msgs1;
    }

    public void unsetData() {
        if (data != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject) data).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetData(msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
            ALL_FLAGS &= ~DATA_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, null, null,
                        oldDataESet));
        }
    }

    public boolean isSetData() {
        if ((ALL_FLAGS & DATA_ESETFLAG) != 0)
            return true;
        return false;
    }

    public boolean isResolved() {
        if ((ALL_FLAGS & RESOLVED_EFLAG) != 0)
            return true;
        return false;
    }

    public void setResolved(boolean newResolved) {
        boolean oldResolved = (ALL_FLAGS & RESOLVED_EFLAG) != 0;
        if (newResolved)
            ALL_FLAGS |= RESOLVED_EFLAG;
        else
            ALL_FLAGS &= ~RESOLVED_EFLAG;
        boolean oldResolvedESet = (ALL_FLAGS & RESOLVED_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldResolved, newResolved,
                    !oldResolvedESet));
    }

    public void unsetResolved() {
        boolean oldResolved = (ALL_FLAGS & RESOLVED_EFLAG) != 0;
        boolean oldResolvedESet = (ALL_FLAGS & RESOLVED_ESETFLAG) != 0;
        ALL_FLAGS &= ~RESOLVED_EFLAG;
        ALL_FLAGS &= ~RESOLVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldResolved,
                    RESOLVED_EDEFAULT, oldResolvedESet));
    }

    public boolean isSetResolved() {
        if ((ALL_FLAGS & RESOLVED_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String newResolution) {
        String oldResolution = resolution;
        resolution = newResolution;
        boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLUTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldResolution, resolution,
                    !oldResolutionESet));
    }

    public void unsetResolution() {
        String oldResolution = resolution;
        boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
        resolution = RESOLUTION_EDEFAULT;
        ALL_FLAGS &= ~RESOLUTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldResolution,
                    RESOLUTION_EDEFAULT, oldResolutionESet));
    }

    public boolean isSetResolution() {
        if ((ALL_FLAGS & RESOLUTION_ESETFLAG) != 0)
            return true;
        return false;
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd,
            int featureID,
            NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                return basicUnsetData(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID,
            boolean resolve,
            boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return new Integer(getSeverity());
            case 19:
                return getResourceUri();
            case 20:
                return getMessage();
            case 21:
                return getData();
            case 22:
                return isResolved() ? Boolean.TRUE : Boolean.FALSE;
            case 23:
                return getResolution();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID,
            Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                setSeverity(((Integer) newValue).intValue());
                return;
            case 19:
                setResourceUri((String) newValue);
                return;
            case 20:
                setMessage((String) newValue);
                return;
            case 21:
                setData((IValidationData) newValue);
                return;
            case 22:
                setResolved(((Boolean) newValue).booleanValue());
                return;
            case 23:
                setResolution((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                unsetSeverity();
                return;
            case 19:
                unsetResourceUri();
                return;
            case 20:
                unsetMessage();
                return;
            case 21:
                unsetData();
                return;
            case 22:
                unsetResolved();
                return;
            case 23:
                unsetResolution();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return isSetSeverity();
            case 19:
                return isSetResourceUri();
            case 20:
                return isSetMessage();
            case 21:
                return isSetData();
            case 22:
                return isSetResolved();
            case 23:
                return isSetResolution();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID,
            Class baseClass) {
        if (baseClass == IValidationEntryHandle.class) {
            switch (baseFeatureID) {
                default:
                    return -1;
            }
        }
        if (baseClass == ValidationEntryHandle.class) {
            switch (baseFeatureID) {
                default:
                    return -1;
            }
        }
        if (baseClass == IValidationEntry.class) {
            switch (baseFeatureID) {
                default:
                    return -1;
            }
        }
        if (baseClass == ValidationEntry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 18:
                    return 18 + EOFFSET_CORRECTION;
                case 19:
                    return 19 + EOFFSET_CORRECTION;
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (severity: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SEVERITY_ESETFLAG) != 0)
            result.append(severity);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", resourceUri: "); //$NON-NLS-1$
        if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0)
            result.append(resourceUri);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", message: "); //$NON-NLS-1$
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0)
            result.append(message);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", resolved: "); //$NON-NLS-1$
        if ((ALL_FLAGS & RESOLVED_ESETFLAG) != 0)
            result.append((ALL_FLAGS & RESOLVED_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", resolution: "); //$NON-NLS-1$
        if ((ALL_FLAGS & RESOLUTION_ESETFLAG) != 0)
            result.append(resolution);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

    public Object getAttribute(String attributeName) {
        return ExtensionsUtil.getAttribute(attributeName,
                getStringExtensions(),
                getMediumStringExtensions(),
                getLargeStringExtensions(),
                getBooleanExtensions(),
                getIntExtensions(),
                getLongExtensions(),
                getTimestampExtensions(),
                getBigDecimalExtensions());
    }

    public Object setAttribute(String attributeName,
            Object value) {
        return ExtensionsUtil.setAttribute(attributeName,
                value,
                getStringExtensions(),
                getMediumStringExtensions(),
                getLargeStringExtensions(),
                getBooleanExtensions(),
                getIntExtensions(),
                getLongExtensions(),
                getTimestampExtensions(),
                getBigDecimalExtensions());
    }

} //ValidationEntryImpl
