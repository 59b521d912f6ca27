package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.PropertyInfoDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class PropertyInfoDTOImpl extends VirtualImpl implements PropertyInfoDTO {
    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getName() <em>Name</em>}' attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 0;

    protected static final String DISPLAYNAME_EDEFAULT = null;

    protected String displayname = DISPLAYNAME_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getDisplayname() <em>Displayname</em>}' attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getDisplayname()
     * @generated
     * @ordered
     */
    protected static final int DISPLAYNAME_ESETFLAG = 1 << 1;

    protected static final boolean IDENTIFIER_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIdentifier() <em>Identifier</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isIdentifier()
     * @generated
     * @ordered
     */
    protected static final int IDENTIFIER_EFLAG = 1 << 2;

    /**
     * The flag representing whether the Identifier attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isIdentifier()
     * @generated
     * @ordered
     */
    protected static final int IDENTIFIER_ESETFLAG = 1 << 3;

    protected static final boolean MODIFIER_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isModifier() <em>Modifier</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isModifier()
     * @generated
     * @ordered
     */
    protected static final int MODIFIER_EFLAG = 1 << 4;

    /**
     * The flag representing whether the Modifier attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isModifier()
     * @generated
     * @ordered
     */
    protected static final int MODIFIER_ESETFLAG = 1 << 5;

    /**
     * The cached value of the '{@link #getAllowedValues() <em>Allowed Values</em>}' attribute list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getAllowedValues()
     * @generated
     * @ordered
     */
    protected EList allowedValues;

    /**
     * The cached value of the '{@link #getRequiredProperties() <em>Required Properties</em>}' attribute list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getRequiredProperties()
     * @generated
     * @ordered
     */
    protected EList requiredProperties;

    protected static final String TRANSFORMER_EDEFAULT = null;

    protected String transformer = TRANSFORMER_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getTransformer() <em>Transformer</em>}' attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTransformer()
     * @generated
     * @ordered
     */
    protected static final int TRANSFORMER_ESETFLAG = 1 << 6;

    protected static final String REFERENCE_TYPE_NAME_EDEFAULT = null;

    protected String referenceTypeName = REFERENCE_TYPE_NAME_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getReferenceTypeName() <em>Reference Type Name</em>}' attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getReferenceTypeName()
     * @generated
     * @ordered
     */
    protected static final int REFERENCE_TYPE_NAME_ESETFLAG = 1 << 7;

    /**
     * The flags representing which features have been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The offset correction for this class
     */
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.PROPERTY_INFO_DTO.getFeatureID(DtoPackage.Literals.PROPERTY_INFO_DTO__NAME)
            - 0;

    protected PropertyInfoDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.PROPERTY_INFO_DTO;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT,
                    oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String newDisplayname) {
        String oldDisplayname = displayname;
        displayname = newDisplayname;
        boolean oldDisplaynameESet = (ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAYNAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldDisplayname, displayname,
                    !oldDisplaynameESet));
    }

    public void unsetDisplayname() {
        String oldDisplayname = displayname;
        boolean oldDisplaynameESet = (ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0;
        displayname = DISPLAYNAME_EDEFAULT;
        ALL_FLAGS &= ~DISPLAYNAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldDisplayname,
                    DISPLAYNAME_EDEFAULT, oldDisplaynameESet));
    }

    public boolean isSetDisplayname() {
        return (ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0;
    }

    public boolean isIdentifier() {
        return (ALL_FLAGS & IDENTIFIER_EFLAG) != 0;
    }

    public void setIdentifier(boolean newIdentifier) {
        boolean oldIdentifier = (ALL_FLAGS & IDENTIFIER_EFLAG) != 0;
        if (newIdentifier)
            ALL_FLAGS |= IDENTIFIER_EFLAG;
        else
            ALL_FLAGS &= ~IDENTIFIER_EFLAG;
        boolean oldIdentifierESet = (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
        ALL_FLAGS |= IDENTIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldIdentifier, newIdentifier,
                    !oldIdentifierESet));
    }

    public void unsetIdentifier() {
        boolean oldIdentifier = (ALL_FLAGS & IDENTIFIER_EFLAG) != 0;
        boolean oldIdentifierESet = (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
        ALL_FLAGS &= ~IDENTIFIER_EFLAG;
        ALL_FLAGS &= ~IDENTIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldIdentifier,
                    IDENTIFIER_EDEFAULT, oldIdentifierESet));
    }

    public boolean isSetIdentifier() {
        return (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
    }

    public boolean isModifier() {
        return (ALL_FLAGS & MODIFIER_EFLAG) != 0;
    }

    public void setModifier(boolean newModifier) {
        boolean oldModifier = (ALL_FLAGS & MODIFIER_EFLAG) != 0;
        if (newModifier)
            ALL_FLAGS |= MODIFIER_EFLAG;
        else
            ALL_FLAGS &= ~MODIFIER_EFLAG;
        boolean oldModifierESet = (ALL_FLAGS & MODIFIER_ESETFLAG) != 0;
        ALL_FLAGS |= MODIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldModifier, newModifier,
                    !oldModifierESet));
    }

    public void unsetModifier() {
        boolean oldModifier = (ALL_FLAGS & MODIFIER_EFLAG) != 0;
        boolean oldModifierESet = (ALL_FLAGS & MODIFIER_ESETFLAG) != 0;
        ALL_FLAGS &= ~MODIFIER_EFLAG;
        ALL_FLAGS &= ~MODIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldModifier,
                    MODIFIER_EDEFAULT, oldModifierESet));
    }

    public boolean isSetModifier() {
        return (ALL_FLAGS & MODIFIER_ESETFLAG) != 0;
    }

    public List getAllowedValues() {
        if (allowedValues == null) {
            allowedValues = new EDataTypeEList.Unsettable(String.class, this, 4 + EOFFSET_CORRECTION);
        }
        return allowedValues;
    }

    public void unsetAllowedValues() {
        if (allowedValues != null)
            ((InternalEList.Unsettable) allowedValues).unset();
    }

    public boolean isSetAllowedValues() {
        return allowedValues != null && ((InternalEList.Unsettable) allowedValues).isSet();
    }

    public List getRequiredProperties() {
        if (requiredProperties == null) {
            requiredProperties = new EDataTypeEList.Unsettable(String.class, this, 5 + EOFFSET_CORRECTION);
        }
        return requiredProperties;
    }

    public void unsetRequiredProperties() {
        if (requiredProperties != null)
            ((InternalEList.Unsettable) requiredProperties).unset();
    }

    public boolean isSetRequiredProperties() {
        return requiredProperties != null && ((InternalEList.Unsettable) requiredProperties).isSet();
    }

    public String getTransformer() {
        return transformer;
    }

    public void setTransformer(String newTransformer) {
        String oldTransformer = transformer;
        transformer = newTransformer;
        boolean oldTransformerESet = (ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0;
        ALL_FLAGS |= TRANSFORMER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldTransformer, transformer,
                    !oldTransformerESet));
    }

    public void unsetTransformer() {
        String oldTransformer = transformer;
        boolean oldTransformerESet = (ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0;
        transformer = TRANSFORMER_EDEFAULT;
        ALL_FLAGS &= ~TRANSFORMER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldTransformer,
                    TRANSFORMER_EDEFAULT, oldTransformerESet));
    }

    public boolean isSetTransformer() {
        return (ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0;
    }

    public String getReferenceTypeName() {
        return referenceTypeName;
    }

    public void setReferenceTypeName(String newReferenceTypeName) {
        String oldReferenceTypeName = referenceTypeName;
        referenceTypeName = newReferenceTypeName;
        boolean oldReferenceTypeNameESet = (ALL_FLAGS & REFERENCE_TYPE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= REFERENCE_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldReferenceTypeName,
                    referenceTypeName, !oldReferenceTypeNameESet));
    }

    public void unsetReferenceTypeName() {
        String oldReferenceTypeName = referenceTypeName;
        boolean oldReferenceTypeNameESet = (ALL_FLAGS & REFERENCE_TYPE_NAME_ESETFLAG) != 0;
        referenceTypeName = REFERENCE_TYPE_NAME_EDEFAULT;
        ALL_FLAGS &= ~REFERENCE_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldReferenceTypeName,
                    REFERENCE_TYPE_NAME_EDEFAULT, oldReferenceTypeNameESet));
    }

    public boolean isSetReferenceTypeName() {
        return (ALL_FLAGS & REFERENCE_TYPE_NAME_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            return getName();
        case 1:
            return getDisplayname();
        case 2:
            return isIdentifier() ? Boolean.TRUE : Boolean.FALSE;
        case 3:
            return isModifier() ? Boolean.TRUE : Boolean.FALSE;
        case 4:
            return getAllowedValues();
        case 5:
            return getRequiredProperties();
        case 6:
            return getTransformer();
        case 7:
            return getReferenceTypeName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            setName((String) newValue);
            return;
        case 1:
            setDisplayname((String) newValue);
            return;
        case 2:
            setIdentifier(((Boolean) newValue).booleanValue());
            return;
        case 3:
            setModifier(((Boolean) newValue).booleanValue());
            return;
        case 4:
            getAllowedValues().clear();
            getAllowedValues().addAll((Collection) newValue);
            return;
        case 5:
            getRequiredProperties().clear();
            getRequiredProperties().addAll((Collection) newValue);
            return;
        case 6:
            setTransformer((String) newValue);
            return;
        case 7:
            setReferenceTypeName((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            unsetName();
            return;
        case 1:
            unsetDisplayname();
            return;
        case 2:
            unsetIdentifier();
            return;
        case 3:
            unsetModifier();
            return;
        case 4:
            unsetAllowedValues();
            return;
        case 5:
            unsetRequiredProperties();
            return;
        case 6:
            unsetTransformer();
            return;
        case 7:
            unsetReferenceTypeName();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 0:
            return isSetName();
        case 1:
            return isSetDisplayname();
        case 2:
            return isSetIdentifier();
        case 3:
            return isSetModifier();
        case 4:
            return isSetAllowedValues();
        case 5:
            return isSetRequiredProperties();
        case 6:
            return isSetTransformer();
        case 7:
            return isSetReferenceTypeName();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IPropertyInfoDTO.class) {
            return -1;
        }
        if (baseClass == PropertyInfoDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 0:
                return 0 + EOFFSET_CORRECTION; //PropertyInfoDTO.NAME

            case 1:
                return 1 + EOFFSET_CORRECTION; //PropertyInfoDTO.DISPLAYNAME

            case 2:
                return 2 + EOFFSET_CORRECTION; //PropertyInfoDTO.IDENTIFIER

            case 3:
                return 3 + EOFFSET_CORRECTION; //PropertyInfoDTO.MODIFIER

            case 4:
                return 4 + EOFFSET_CORRECTION; //PropertyInfoDTO.ALLOWED_VALUES

            case 5:
                return 5 + EOFFSET_CORRECTION; //PropertyInfoDTO.REQUIRED_PROPERTIES

            case 6:
                return 6 + EOFFSET_CORRECTION; //PropertyInfoDTO.TRANSFORMER

            case 7:
                return 7 + EOFFSET_CORRECTION; //PropertyInfoDTO.REFERENCE_TYPE_NAME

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
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", displayname: ");
        if ((ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0)
            result.append(displayname);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", identifier: ");
        if ((ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0)
            result.append((ALL_FLAGS & IDENTIFIER_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", modifier: ");
        if ((ALL_FLAGS & MODIFIER_ESETFLAG) != 0)
            result.append((ALL_FLAGS & MODIFIER_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", allowedValues: ");
        result.append(allowedValues);
        result.append(", requiredProperties: ");
        result.append(requiredProperties);
        result.append(", transformer: ");
        if ((ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0)
            result.append(transformer);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", referenceTypeName: ");
        if ((ALL_FLAGS & REFERENCE_TYPE_NAME_ESETFLAG) != 0)
            result.append(referenceTypeName);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(')');
        return result.toString();
    }

}
