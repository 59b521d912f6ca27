package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IIndexDescriptionHandle;
import com.ibm.team.jrs.internal.IndexDescription;
import com.ibm.team.jrs.internal.IndexDescriptionHandle;
import com.ibm.team.jrs.internal.IndexType;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Index Description</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexDescriptionImpl#getElement <em>Element</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexDescriptionImpl#getSecondaryResource <em>Secondary Resource</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexDescriptionImpl#getPredicate <em>Predicate</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexDescriptionImpl#getObject <em>Object</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexDescriptionImpl#getObjectType <em>Object Type</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexDescriptionImpl#getPropertyGroup <em>Property Group</em>}</li>
 * </ul>
 *
 * @generated
 */
public class IndexDescriptionImpl extends SimpleItemImpl implements IndexDescription {

    /**
     * Bit flags recording which features of this class have been set.
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getElement() <em>Element</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getElement()
     * @generated
     * @ordered
     */
    protected static final String ELEMENT_EDEFAULT = null;

    /**
     * The flag representing whether the Element feature has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int ELEMENT_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getSecondaryResource() <em>Secondary Resource</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSecondaryResource()
     * @generated
     * @ordered
     */
    protected static final String SECONDARY_RESOURCE_EDEFAULT = "";

    /**
     * The flag representing whether the Secondary Resource feature has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SECONDARY_RESOURCE_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPredicate()
     * @generated
     * @ordered
     */
    protected static final String PREDICATE_EDEFAULT = null;

    /**
     * The flag representing whether the Predicate feature has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int PREDICATE_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #getObject() <em>Object</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getObject()
     * @generated
     * @ordered
     */
    protected static final String OBJECT_EDEFAULT = null;

    /**
     * The flag representing whether the Object feature has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int OBJECT_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getObjectType() <em>Object Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getObjectType()
     * @generated
     * @ordered
     */
    protected static final IndexType OBJECT_TYPE_EDEFAULT = IndexType.STRING_LITERAL;

    /**
     * The flag representing whether the Object Type feature has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int OBJECT_TYPE_ESETFLAG = 1 << 15;

    /**
     * The default value of the '{@link #getPropertyGroup() <em>Property Group</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPropertyGroup()
     * @generated
     * @ordered
     */
    protected static final String PROPERTY_GROUP_EDEFAULT = null;

    /**
     * The flag representing whether the Property Group feature has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int PROPERTY_GROUP_ESETFLAG = 1 << 16;

    /**
     * Difference between the runtime feature ID of the Element feature and its local ID 17.
     * @generated
     * @ordered
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.INDEX_DESCRIPTION
            .getFeatureID(JrsPackage.Literals.INDEX_DESCRIPTION__ELEMENT)
            - 17;

    /**
     * The cached value of the '{@link #getElement() <em>Element</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getElement()
     * @generated
     * @ordered
     */
    protected String element = ELEMENT_EDEFAULT;

    /**
     * The cached value of the '{@link #getSecondaryResource() <em>Secondary Resource</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSecondaryResource()
     * @generated
     * @ordered
     */
    protected String secondaryResource = SECONDARY_RESOURCE_EDEFAULT;

    /**
     * The cached value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPredicate()
     * @generated
     * @ordered
     */
    protected String predicate = PREDICATE_EDEFAULT;

    /**
     * The cached value of the '{@link #getObject() <em>Object</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getObject()
     * @generated
     * @ordered
     */
    protected String object = OBJECT_EDEFAULT;

    /**
     * The cached value of the '{@link #getObjectType() <em>Object Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getObjectType()
     * @generated
     * @ordered
     */
    protected IndexType objectType = OBJECT_TYPE_EDEFAULT;

    /**
     * The cached value of the '{@link #getPropertyGroup() <em>Property Group</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPropertyGroup()
     * @generated
     * @ordered
     */
    protected String propertyGroup = PROPERTY_GROUP_EDEFAULT;

    /**
     * <!-- begin-user-doc -->
     * Empty Constructor.
     * <!-- end-user-doc -->
     * @generated
     */
    protected IndexDescriptionImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return <em>EClass</em> for this object.
     * @generated
     */
    protected EClass eStaticClass() {
        return JrsPackage.Literals.INDEX_DESCRIPTION;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return The value of the 'Element' attribute.
     * @generated
     */
    public String getElement() {
        return element;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newElement The new value of the 'Element' attribute.
     * @generated
     */
    public void setElement(String newElement) {
        String oldElement = element;
        element = newElement;
        boolean oldElementESet = (ALL_FLAGS & ELEMENT_ESETFLAG) != 0;
        ALL_FLAGS |= ELEMENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17
                    + EOFFSET_CORRECTION, oldElement, element, !oldElementESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetElement() {
        String oldElement = element;
        boolean oldElementESet = (ALL_FLAGS & ELEMENT_ESETFLAG) != 0;
        element = ELEMENT_EDEFAULT;
        ALL_FLAGS &= ~ELEMENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17
                    + EOFFSET_CORRECTION, oldElement, ELEMENT_EDEFAULT, oldElementESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetElement() {
        return (ALL_FLAGS & ELEMENT_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return The value of the 'Secondary Resource' attribute.
     * @generated
     */
    public String getSecondaryResource() {
        return secondaryResource;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newSecondaryResource The new value of the 'Secondary Resource' attribute.
     * @generated
     */
    public void setSecondaryResource(String newSecondaryResource) {
        String oldSecondaryResource = secondaryResource;
        secondaryResource = newSecondaryResource;
        boolean oldSecondaryResourceESet = (ALL_FLAGS & SECONDARY_RESOURCE_ESETFLAG) != 0;
        ALL_FLAGS |= SECONDARY_RESOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18
                    + EOFFSET_CORRECTION, oldSecondaryResource, secondaryResource, !oldSecondaryResourceESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetSecondaryResource() {
        String oldSecondaryResource = secondaryResource;
        boolean oldSecondaryResourceESet = (ALL_FLAGS & SECONDARY_RESOURCE_ESETFLAG) != 0;
        secondaryResource = SECONDARY_RESOURCE_EDEFAULT;
        ALL_FLAGS &= ~SECONDARY_RESOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18
                    + EOFFSET_CORRECTION, oldSecondaryResource, SECONDARY_RESOURCE_EDEFAULT, oldSecondaryResourceESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetSecondaryResource() {
        return (ALL_FLAGS & SECONDARY_RESOURCE_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return The value of the 'Predicate' attribute.
     * @generated
     */
    public String getPredicate() {
        return predicate;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newPredicate The new value of the 'Predicate' attribute.
     * @generated
     */
    public void setPredicate(String newPredicate) {
        String oldPredicate = predicate;
        predicate = newPredicate;
        boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
        ALL_FLAGS |= PREDICATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19
                    + EOFFSET_CORRECTION, oldPredicate, predicate, !oldPredicateESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetPredicate() {
        String oldPredicate = predicate;
        boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
        predicate = PREDICATE_EDEFAULT;
        ALL_FLAGS &= ~PREDICATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19
                    + EOFFSET_CORRECTION, oldPredicate, PREDICATE_EDEFAULT, oldPredicateESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetPredicate() {
        return (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return The value of the 'Object' attribute.
     * @generated
     */
    public String getObject() {
        return object;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newObject The new value of the 'Object' attribute.
     * @generated
     */
    public void setObject(String newObject) {
        String oldObject = object;
        object = newObject;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        ALL_FLAGS |= OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20
                    + EOFFSET_CORRECTION, oldObject, object, !oldObjectESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetObject() {
        String oldObject = object;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        object = OBJECT_EDEFAULT;
        ALL_FLAGS &= ~OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20
                    + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT, oldObjectESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetObject() {
        return (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return The value of the 'Object Type' attribute.
     * @generated
     */
    public IndexType getObjectType() {
        return objectType;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newObjectType The new value of the 'Object Type' attribute.
     * @generated
     */
    public void setObjectType(IndexType newObjectType) {
        IndexType oldObjectType = objectType;
        objectType = newObjectType == null ? OBJECT_TYPE_EDEFAULT : newObjectType;
        boolean oldObjectTypeESet = (ALL_FLAGS & OBJECT_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= OBJECT_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21
                    + EOFFSET_CORRECTION, oldObjectType, objectType, !oldObjectTypeESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetObjectType() {
        IndexType oldObjectType = objectType;
        boolean oldObjectTypeESet = (ALL_FLAGS & OBJECT_TYPE_ESETFLAG) != 0;
        objectType = OBJECT_TYPE_EDEFAULT;
        ALL_FLAGS &= ~OBJECT_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21
                    + EOFFSET_CORRECTION, oldObjectType, OBJECT_TYPE_EDEFAULT, oldObjectTypeESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetObjectType() {
        return (ALL_FLAGS & OBJECT_TYPE_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return The value of the 'Property Group' attribute.
     * @generated
     */
    public String getPropertyGroup() {
        return propertyGroup;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newPropertyGroup The new value of the 'Property Group' attribute.
     * @generated
     */
    public void setPropertyGroup(String newPropertyGroup) {
        String oldPropertyGroup = propertyGroup;
        propertyGroup = newPropertyGroup;
        boolean oldPropertyGroupESet = (ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0;
        ALL_FLAGS |= PROPERTY_GROUP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22
                    + EOFFSET_CORRECTION, oldPropertyGroup, propertyGroup, !oldPropertyGroupESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetPropertyGroup() {
        String oldPropertyGroup = propertyGroup;
        boolean oldPropertyGroupESet = (ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0;
        propertyGroup = PROPERTY_GROUP_EDEFAULT;
        ALL_FLAGS &= ~PROPERTY_GROUP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22
                    + EOFFSET_CORRECTION, oldPropertyGroup, PROPERTY_GROUP_EDEFAULT, oldPropertyGroupESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetPropertyGroup() {
        return (ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return getElement();
        case 18:
            return getSecondaryResource();
        case 19:
            return getPredicate();
        case 20:
            return getObject();
        case 21:
            return getObjectType();
        case 22:
            return getPropertyGroup();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            setElement((String)newValue);
            return;
        case 18:
            setSecondaryResource((String)newValue);
            return;
        case 19:
            setPredicate((String)newValue);
            return;
        case 20:
            setObject((String)newValue);
            return;
        case 21:
            setObjectType((IndexType)newValue);
            return;
        case 22:
            setPropertyGroup((String)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            unsetElement();
            return;
        case 18:
            unsetSecondaryResource();
            return;
        case 19:
            unsetPredicate();
            return;
        case 20:
            unsetObject();
            return;
        case 21:
            unsetObjectType();
            return;
        case 22:
            unsetPropertyGroup();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return isSetElement();
        case 18:
            return isSetSecondaryResource();
        case 19:
            return isSetPredicate();
        case 20:
            return isSetObject();
        case 21:
            return isSetObjectType();
        case 22:
            return isSetPropertyGroup();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IIndexDescriptionHandle.class) {
            return -1;
        }
        if (baseClass == IndexDescriptionHandle.class) {
            return -1;
        }
        if (baseClass == IIndexDescription.class) {
            return -1;
        }
        if (baseClass == IndexDescription.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 17:
                return 17 + EOFFSET_CORRECTION;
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
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (element: ");
        if ((ALL_FLAGS & ELEMENT_ESETFLAG) != 0)
            result.append(element);
        else
            result.append("<unset>");
        result.append(", secondaryResource: ");
        if ((ALL_FLAGS & SECONDARY_RESOURCE_ESETFLAG) != 0)
            result.append(secondaryResource);
        else
            result.append("<unset>");
        result.append(", predicate: ");
        if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0)
            result.append(predicate);
        else
            result.append("<unset>");
        result.append(", object: ");
        if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0)
            result.append(object);
        else
            result.append("<unset>");
        result.append(", objectType: ");
        if ((ALL_FLAGS & OBJECT_TYPE_ESETFLAG) != 0)
            result.append(objectType);
        else
            result.append("<unset>");
        result.append(", propertyGroup: ");
        if ((ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0)
            result.append(propertyGroup);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // IndexDescriptionImpl
