package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.GadgetViewDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Gadget View DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetViewDTOImpl#getName <em>Name</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetViewDTOImpl#getHeight <em>Height</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class GadgetViewDTOImpl extends EObjectImpl implements GadgetViewDTO {

    /**
     * The flag representing whether the Name feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 0;

    /**
     * The flag representing whether the Height feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int HEIGHT_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getName()
     * @generated
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getHeight() <em>Height</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getHeight()
     * @generated
     * @ordered
     */
    protected static final long HEIGHT_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getHeight() <em>Height</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getHeight()
     * @generated
     * @ordered
     */
    protected long height = HEIGHT_EDEFAULT;

    /**
     * <!-- begin-user-doc --> Flags are needed to keep track which attribute has been set. <!-- end-user-doc -->
     * 
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected GadgetViewDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.GADGET_VIEW_DTO;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getName() {
        return name;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setName(final String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GADGET_VIEW_DTO__NAME, oldName, name, !oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GADGET_VIEW_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public long getHeight() {
        return height;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setHeight(final long newHeight) {
        long oldHeight = height;
        height = newHeight;
        boolean oldHeightESet = (ALL_FLAGS & HEIGHT_ESETFLAG) != 0;
        ALL_FLAGS |= HEIGHT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GADGET_VIEW_DTO__HEIGHT, oldHeight, height, !oldHeightESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetHeight() {
        long oldHeight = height;
        boolean oldHeightESet = (ALL_FLAGS & HEIGHT_ESETFLAG) != 0;
        height = HEIGHT_EDEFAULT;
        ALL_FLAGS &= ~HEIGHT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GADGET_VIEW_DTO__HEIGHT, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetHeight() {
        if ((ALL_FLAGS & HEIGHT_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
            case DtoPackage.GADGET_VIEW_DTO__NAME:
                return getName();
            case DtoPackage.GADGET_VIEW_DTO__HEIGHT:
                return new Long(getHeight());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
            case DtoPackage.GADGET_VIEW_DTO__NAME:
                setName((String) newValue);
                return;
            case DtoPackage.GADGET_VIEW_DTO__HEIGHT:
                setHeight(((Long) newValue).longValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
            case DtoPackage.GADGET_VIEW_DTO__NAME:
                unsetName();
                return;
            case DtoPackage.GADGET_VIEW_DTO__HEIGHT:
                unsetHeight();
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
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
            case DtoPackage.GADGET_VIEW_DTO__NAME:
                return isSetName();
            case DtoPackage.GADGET_VIEW_DTO__HEIGHT:
                return isSetHeight();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", height: ");
        if ((ALL_FLAGS & HEIGHT_ESETFLAG) != 0)
            result.append(height);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // GadgetViewDTOImpl
