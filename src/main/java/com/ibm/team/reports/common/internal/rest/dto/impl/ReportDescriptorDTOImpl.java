package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;

public class ReportDescriptorDTOImpl extends EDataObjectImpl implements ReportDescriptorDTO
{
    /**
     * Bit field holding the set-state of each attribute and the value of the Shared attribute.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

    /**
     * This is true if the Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDescription()
     * @generated
     * @ordered
     */
    protected static final String DESCRIPTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDescription()
     * @generated
     * @ordered
     */
    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * This is true if the Description attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int DESCRIPTION_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #isShared() <em>Shared</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isShared()
     * @generated
     * @ordered
     */
    protected static final boolean SHARED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isShared() <em>Shared</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isShared()
     * @generated
     * @ordered
     */
    protected static final int SHARED_EFLAG = 1 << 2;

    /**
     * This is true if the Shared attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SHARED_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getReportId() <em>Report Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getReportId()
     * @generated
     * @ordered
     */
    protected static final String REPORT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getReportId() <em>Report Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getReportId()
     * @generated
     * @ordered
     */
    protected String reportId = REPORT_ID_EDEFAULT;

    /**
     * This is true if the Report Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int REPORT_ID_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getReportUUID() <em>Report UUID</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getReportUUID()
     * @generated
     * @ordered
     */
    protected static final String REPORT_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getReportUUID() <em>Report UUID</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getReportUUID()
     * @generated
     * @ordered
     */
    protected String reportUUID = REPORT_UUID_EDEFAULT;

    /**
     * This is true if the Report UUID attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int REPORT_UUID_ESETFLAG = 1 << 5;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ReportDescriptorDTOImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass()
    {
        return RestPackage.Literals.REPORT_DESCRIPTOR_DTO;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getName()
    {
        return name;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setName(String newName)
    {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetName()
    {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetName()
    {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setDescription(String newDescription)
    {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDescription, description, !oldDescriptionESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetDescription()
    {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetDescription()
    {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isShared()
    {
        return (ALL_FLAGS & SHARED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setShared(boolean newShared)
    {
        boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
        if (newShared) ALL_FLAGS |= SHARED_EFLAG; else ALL_FLAGS &= ~SHARED_EFLAG;
        boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
        ALL_FLAGS |= SHARED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldShared, newShared, !oldSharedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetShared()
    {
        boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
        boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
        ALL_FLAGS &= ~SHARED_EFLAG;
        ALL_FLAGS &= ~SHARED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldShared, SHARED_EDEFAULT, oldSharedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetShared()
    {
        return (ALL_FLAGS & SHARED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getReportId()
    {
        return reportId;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setReportId(String newReportId)
    {
        String oldReportId = reportId;
        reportId = newReportId;
        boolean oldReportIdESet = (ALL_FLAGS & REPORT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= REPORT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldReportId, reportId, !oldReportIdESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetReportId()
    {
        String oldReportId = reportId;
        boolean oldReportIdESet = (ALL_FLAGS & REPORT_ID_ESETFLAG) != 0;
        reportId = REPORT_ID_EDEFAULT;
        ALL_FLAGS &= ~REPORT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldReportId, REPORT_ID_EDEFAULT, oldReportIdESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetReportId()
    {
        return (ALL_FLAGS & REPORT_ID_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getReportUUID()
    {
        return reportUUID;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setReportUUID(String newReportUUID)
    {
        String oldReportUUID = reportUUID;
        reportUUID = newReportUUID;
        boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= REPORT_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldReportUUID, reportUUID, !oldReportUUIDESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetReportUUID()
    {
        String oldReportUUID = reportUUID;
        boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
        reportUUID = REPORT_UUID_EDEFAULT;
        ALL_FLAGS &= ~REPORT_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldReportUUID, REPORT_UUID_EDEFAULT, oldReportUUIDESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetReportUUID()
    {
        return (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID)
        {
            case 0:
                return getName();
            case 1:
                return getDescription();
            case 2:
                return isShared() ? Boolean.TRUE : Boolean.FALSE;
            case 3:
                return getReportId();
            case 4:
                return getReportUUID();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID)
        {
            case 0:
                setName((String)newValue);
                return;
            case 1:
                setDescription((String)newValue);
                return;
            case 2:
                setShared(((Boolean)newValue).booleanValue());
                return;
            case 3:
                setReportId((String)newValue);
                return;
            case 4:
                setReportUUID((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eUnset(int featureID)
    {
        switch (featureID)
        {
            case 0:
                unsetName();
                return;
            case 1:
                unsetDescription();
                return;
            case 2:
                unsetShared();
                return;
            case 3:
                unsetReportId();
                return;
            case 4:
                unsetReportUUID();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID)
    {
        switch (featureID)
        {
            case 0:
                return isSetName();
            case 1:
                return isSetDescription();
            case 2:
                return isSetShared();
            case 3:
                return isSetReportId();
            case 4:
                return isSetReportUUID();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public String toString()
    {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
        result.append(", shared: ");
        if ((ALL_FLAGS & SHARED_ESETFLAG) != 0) result.append((ALL_FLAGS & SHARED_EFLAG) != 0); else result.append("<unset>");
        result.append(", reportId: ");
        if ((ALL_FLAGS & REPORT_ID_ESETFLAG) != 0) result.append(reportId); else result.append("<unset>");
        result.append(", reportUUID: ");
        if ((ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0) result.append(reportUUID); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
