package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.PropertyMapping;
import com.ibm.team.interop.common.internal.ValueMapping;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Property Mapping</b></em>'.
 * <!-- end-user-doc -->
 */
public class PropertyMappingImpl extends HelperImpl implements PropertyMapping {
    /**
     * The flags representing which properties/features have enumerated values.
     * 
     * @generated
     * @ordered
     */
    protected int							ALL_FLAGS			= 0;

    /**
     * The default value of the '{@link #getItemPropertyName() <em>Item Property Name</em>}' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #getItemPropertyName()
     * @generated
     * @ordered
     */
    protected static final String			ITEM_PROPERTY_NAME_EDEFAULT	= "";

    /**
     * The cached value of the '{@link #getItemPropertyName() <em>Item Property Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getItemPropertyName()
     * @generated
     * @ordered
     */
    protected String						itemPropertyName	= ITEM_PROPERTY_NAME_EDEFAULT;

    /**
     * The flag representing whether the Item Property Name attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				ITEM_PROPERTY_NAME_ESETFLAG	= 1 << 1;

    /**
     * The default value of the '{@link #getExternalPropertyName() <em>External Property Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getExternalPropertyName()
     * @generated
     * @ordered
     */
    protected static final String			EXTERNAL_PROPERTY_NAME_EDEFAULT	= "";

    /**
     * The cached value of the '{@link #getExternalPropertyName() <em>External Property Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getExternalPropertyName()
     * @generated
     * @ordered
     */
    protected String						externalPropertyName	= EXTERNAL_PROPERTY_NAME_EDEFAULT;

    /**
     * The flag representing whether the External Property Name attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				EXTERNAL_PROPERTY_NAME_ESETFLAG	= 1 << 2;

    /**
     * The default value of the '{@link #isIncoming() <em>Incoming</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #isIncoming()
     * @generated
     * @ordered
     */
    protected static final boolean			INCOMING_EDEFAULT	= false;

    /**
     * The flag representing the value of the '{@link #isIncoming() <em>Incoming</em>}' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #isIncoming()
     * @generated
     * @ordered
     */
    protected static final int				INCOMING_EFLAG		= 1 << 3;

    /**
     * The flag representing whether the Incoming attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				INCOMING_ESETFLAG	= 1 << 4;

    /**
     * The default value of the '{@link #isOutgoing() <em>Outgoing</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #isOutgoing()
     * @generated
     * @ordered
     */
    protected static final boolean			OUTGOING_EDEFAULT	= false;

    /**
     * The flag representing the value of the '{@link #isOutgoing() <em>Outgoing</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isOutgoing()
     * @generated
     * @ordered
     */
    protected static final int				OUTGOING_EFLAG		= 1 << 5;

    /**
     * The flag representing whether the Outgoing attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				OUTGOING_ESETFLAG	= 1 << 6;

    /**
     * The default value of the '{@link #isItemIdentifier() <em>Item Identifier</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isItemIdentifier()
     * @generated
     * @ordered
     */
    protected static final boolean			ITEM_IDENTIFIER_EDEFAULT	= false;

    /**
     * The flag representing the value of the '{@link #isItemIdentifier() <em>Item Identifier</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isItemIdentifier()
     * @generated
     * @ordered
     */
    protected static final int				ITEM_IDENTIFIER_EFLAG	= 1 << 7;

    /**
     * The flag representing whether the Item Identifier attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				ITEM_IDENTIFIER_ESETFLAG	= 1 << 8;

    /**
     * The default value of the '{@link #isExternalIdentifier() <em>External Identifier</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isExternalIdentifier()
     * @generated
     * @ordered
     */
    protected static final boolean			EXTERNAL_IDENTIFIER_EDEFAULT	= false;

    /**
     * The flag representing the value of the '{@link #isExternalIdentifier() <em>External Identifier</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isExternalIdentifier()
     * @generated
     * @ordered
     */
    protected static final int				EXTERNAL_IDENTIFIER_EFLAG	= 1 << 9;

    /**
     * The flag representing whether the External Identifier attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				EXTERNAL_IDENTIFIER_ESETFLAG	= 1 << 10;

    /**
     * The default value of the '{@link #isExternalModifier() <em>External Modifier</em>}' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #isExternalModifier()
     * @generated
     * @ordered
     */
    protected static final boolean			EXTERNAL_MODIFIER_EDEFAULT	= false;

    /**
     * The flag representing the value of the '{@link #isExternalModifier() <em>External Modifier</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isExternalModifier()
     * @generated
     * @ordered
     */
    protected static final int				EXTERNAL_MODIFIER_EFLAG	= 1 << 11;

    /**
     * The flag representing whether the External Modifier attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				EXTERNAL_MODIFIER_ESETFLAG	= 1 << 12;

    /**
     * The default value of the '{@link #getRequiredItemProperties() <em>Required Item Properties</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getRequiredItemProperties()
     * @generated
     * @ordered
     */
    protected static final String			REQUIRED_ITEM_PROPERTIES_EDEFAULT	= "";

    /**
     * The cached value of the '{@link #getRequiredItemProperties() <em>Required Item Properties</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getRequiredItemProperties()
     * @generated
     * @ordered
     */
    protected String						requiredItemProperties	= REQUIRED_ITEM_PROPERTIES_EDEFAULT;

    /**
     * The flag representing whether the Required Item Properties attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				REQUIRED_ITEM_PROPERTIES_ESETFLAG	= 1 << 13;

    /**
     * The default value of the '{@link #getRequiredExternalProperties() <em>Required External Properties</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getRequiredExternalProperties()
     * @generated
     * @ordered
     */
    protected static final String			REQUIRED_EXTERNAL_PROPERTIES_EDEFAULT	= "";

    /**
     * The cached value of the '{@link #getRequiredExternalProperties() <em>Required External Properties</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getRequiredExternalProperties()
     * @generated
     * @ordered
     */
    protected String						requiredExternalProperties	= REQUIRED_EXTERNAL_PROPERTIES_EDEFAULT;

    /**
     * The flag representing whether the Required External Properties attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				REQUIRED_EXTERNAL_PROPERTIES_ESETFLAG	= 1 << 14;

    /**
     * The default value of the '{@link #getTransformExtension() <em>Transform Extension</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getTransformExtension()
     * @generated
     * @ordered
     */
    protected static final String			TRANSFORM_EXTENSION_EDEFAULT	= "";

    /**
     * The cached value of the '{@link #getTransformExtension() <em>Transform Extension</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getTransformExtension()
     * @generated
     * @ordered
     */
    protected String						transformExtension	= TRANSFORM_EXTENSION_EDEFAULT;

    /**
     * The flag representing whether the Transform Extension attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				TRANSFORM_EXTENSION_ESETFLAG	= 1 << 15;

    /**
     * The default value of the '{@link #getReferenceSyncRule() <em>Reference Sync Rule</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getReferenceSyncRule()
     * @generated
     * @ordered
     */
    protected static final String			REFERENCE_SYNC_RULE_EDEFAULT	= "";

    /**
     * The cached value of the '{@link #getReferenceSyncRule() <em>Reference Sync Rule</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getReferenceSyncRule()
     * @generated
     * @ordered
     */
    protected String						referenceSyncRule	= REFERENCE_SYNC_RULE_EDEFAULT;

    /**
     * The flag representing whether the Reference Sync Rule attribute has been set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int				REFERENCE_SYNC_RULE_ESETFLAG	= 1 << 16;

    /**
     * The cached value of the '{@link #getValueMappings() <em>Value Mappings</em>}' containment reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getValueMappings()
     * @generated
     * @ordered
     */
    protected EList							valueMappings;

    /**
     * Correction for inherited superclass features, owing to those features being declared, but new (but inherited)
     * features introduced in this class.
     */
    private static final int				EOFFSET_CORRECTION					= InteropPackage.Literals.PROPERTY_MAPPING
            .getFeatureID(InteropPackage.Literals.PROPERTY_MAPPING__ITEM_PROPERTY_NAME) - 1;

    protected PropertyMappingImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return InteropPackage.Literals.PROPERTY_MAPPING;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String getExternalPropertyName() {
        return externalPropertyName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setExternalPropertyName(String newExternalPropertyName) {
        String oldExternalPropertyName = externalPropertyName;
        externalPropertyName = newExternalPropertyName;
        boolean oldExternalPropertyNameESet = (ALL_FLAGS & EXTERNAL_PROPERTY_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= EXTERNAL_PROPERTY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldExternalPropertyName, externalPropertyName, !oldExternalPropertyNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetExternalPropertyName() {
        String oldExternalPropertyName = externalPropertyName;
        boolean oldExternalPropertyNameESet = (ALL_FLAGS & EXTERNAL_PROPERTY_NAME_ESETFLAG) != 0;
        externalPropertyName = EXTERNAL_PROPERTY_NAME_EDEFAULT;
        ALL_FLAGS &= ~EXTERNAL_PROPERTY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldExternalPropertyName, EXTERNAL_PROPERTY_NAME_EDEFAULT, oldExternalPropertyNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetExternalPropertyName() {
        if ((ALL_FLAGS & EXTERNAL_PROPERTY_NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String getItemPropertyName() {
        return itemPropertyName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setItemPropertyName(String newItemPropertyName) {
        String oldItemPropertyName = itemPropertyName;
        itemPropertyName = newItemPropertyName;
        boolean oldItemPropertyNameESet = (ALL_FLAGS & ITEM_PROPERTY_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_PROPERTY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldItemPropertyName, itemPropertyName, !oldItemPropertyNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetItemPropertyName() {
        String oldItemPropertyName = itemPropertyName;
        boolean oldItemPropertyNameESet = (ALL_FLAGS & ITEM_PROPERTY_NAME_ESETFLAG) != 0;
        itemPropertyName = ITEM_PROPERTY_NAME_EDEFAULT;
        ALL_FLAGS &= ~ITEM_PROPERTY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldItemPropertyName, ITEM_PROPERTY_NAME_EDEFAULT, oldItemPropertyNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetItemPropertyName() {
        if ((ALL_FLAGS & ITEM_PROPERTY_NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isIncoming() {
        if ((ALL_FLAGS & INCOMING_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setIncoming(boolean newIncoming) {
        boolean oldIncoming = (ALL_FLAGS & INCOMING_EFLAG) != 0;
        if (newIncoming)
            ALL_FLAGS |= INCOMING_EFLAG;
        else
            ALL_FLAGS &= ~INCOMING_EFLAG;
        boolean oldIncomingESet = (ALL_FLAGS & INCOMING_ESETFLAG) != 0;
        ALL_FLAGS |= INCOMING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldIncoming, newIncoming, !oldIncomingESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetIncoming() {
        boolean oldIncoming = (ALL_FLAGS & INCOMING_EFLAG) != 0;
        boolean oldIncomingESet = (ALL_FLAGS & INCOMING_ESETFLAG) != 0;
        ALL_FLAGS &= ~INCOMING_EFLAG;
        ALL_FLAGS &= ~INCOMING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldIncoming, INCOMING_EDEFAULT, oldIncomingESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetIncoming() {
        if ((ALL_FLAGS & INCOMING_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isOutgoing() {
        if ((ALL_FLAGS & OUTGOING_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setOutgoing(boolean newOutgoing) {
        boolean oldOutgoing = (ALL_FLAGS & OUTGOING_EFLAG) != 0;
        if (newOutgoing)
            ALL_FLAGS |= OUTGOING_EFLAG;
        else
            ALL_FLAGS &= ~OUTGOING_EFLAG;
        boolean oldOutgoingESet = (ALL_FLAGS & OUTGOING_ESETFLAG) != 0;
        ALL_FLAGS |= OUTGOING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldOutgoing, newOutgoing, !oldOutgoingESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetOutgoing() {
        boolean oldOutgoing = (ALL_FLAGS & OUTGOING_EFLAG) != 0;
        boolean oldOutgoingESet = (ALL_FLAGS & OUTGOING_ESETFLAG) != 0;
        ALL_FLAGS &= ~OUTGOING_EFLAG;
        ALL_FLAGS &= ~OUTGOING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldOutgoing, OUTGOING_EDEFAULT, oldOutgoingESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetOutgoing() {
        if ((ALL_FLAGS & OUTGOING_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isItemIdentifier() {
        if ((ALL_FLAGS & ITEM_IDENTIFIER_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setItemIdentifier(boolean newItemIdentifier) {
        boolean oldItemIdentifier = (ALL_FLAGS & ITEM_IDENTIFIER_EFLAG) != 0;
        if (newItemIdentifier)
            ALL_FLAGS |= ITEM_IDENTIFIER_EFLAG;
        else
            ALL_FLAGS &= ~ITEM_IDENTIFIER_EFLAG;
        boolean oldItemIdentifierESet = (ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_IDENTIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldItemIdentifier, newItemIdentifier, !oldItemIdentifierESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetItemIdentifier() {
        boolean oldItemIdentifier = (ALL_FLAGS & ITEM_IDENTIFIER_EFLAG) != 0;
        boolean oldItemIdentifierESet = (ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0;
        ALL_FLAGS &= ~ITEM_IDENTIFIER_EFLAG;
        ALL_FLAGS &= ~ITEM_IDENTIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldItemIdentifier, ITEM_IDENTIFIER_EDEFAULT, oldItemIdentifierESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetItemIdentifier() {
        if ((ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isExternalIdentifier() {
        if ((ALL_FLAGS & EXTERNAL_IDENTIFIER_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setExternalIdentifier(boolean newExternalIdentifier) {
        boolean oldExternalIdentifier = (ALL_FLAGS & EXTERNAL_IDENTIFIER_EFLAG) != 0;
        if (newExternalIdentifier)
            ALL_FLAGS |= EXTERNAL_IDENTIFIER_EFLAG;
        else
            ALL_FLAGS &= ~EXTERNAL_IDENTIFIER_EFLAG;
        boolean oldExternalIdentifierESet = (ALL_FLAGS & EXTERNAL_IDENTIFIER_ESETFLAG) != 0;
        ALL_FLAGS |= EXTERNAL_IDENTIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldExternalIdentifier, newExternalIdentifier, !oldExternalIdentifierESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetExternalIdentifier() {
        boolean oldExternalIdentifier = (ALL_FLAGS & EXTERNAL_IDENTIFIER_EFLAG) != 0;
        boolean oldExternalIdentifierESet = (ALL_FLAGS & EXTERNAL_IDENTIFIER_ESETFLAG) != 0;
        ALL_FLAGS &= ~EXTERNAL_IDENTIFIER_EFLAG;
        ALL_FLAGS &= ~EXTERNAL_IDENTIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldExternalIdentifier, EXTERNAL_IDENTIFIER_EDEFAULT, oldExternalIdentifierESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetExternalIdentifier() {
        if ((ALL_FLAGS & EXTERNAL_IDENTIFIER_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isExternalModifier() {
        if ((ALL_FLAGS & EXTERNAL_MODIFIER_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setExternalModifier(boolean newExternalModifier) {
        boolean oldExternalModifier = (ALL_FLAGS & EXTERNAL_MODIFIER_EFLAG) != 0;
        if (newExternalModifier)
            ALL_FLAGS |= EXTERNAL_MODIFIER_EFLAG;
        else
            ALL_FLAGS &= ~EXTERNAL_MODIFIER_EFLAG;
        boolean oldExternalModifierESet = (ALL_FLAGS & EXTERNAL_MODIFIER_ESETFLAG) != 0;
        ALL_FLAGS |= EXTERNAL_MODIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldExternalModifier, newExternalModifier, !oldExternalModifierESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetExternalModifier() {
        boolean oldExternalModifier = (ALL_FLAGS & EXTERNAL_MODIFIER_EFLAG) != 0;
        boolean oldExternalModifierESet = (ALL_FLAGS & EXTERNAL_MODIFIER_ESETFLAG) != 0;
        ALL_FLAGS &= ~EXTERNAL_MODIFIER_EFLAG;
        ALL_FLAGS &= ~EXTERNAL_MODIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldExternalModifier, EXTERNAL_MODIFIER_EDEFAULT, oldExternalModifierESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetExternalModifier() {
        if ((ALL_FLAGS & EXTERNAL_MODIFIER_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String getRequiredItemProperties() {
        return requiredItemProperties;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setRequiredItemProperties(String newRequiredItemProperties) {
        String oldRequiredItemProperties = requiredItemProperties;
        requiredItemProperties = newRequiredItemProperties;
        boolean oldRequiredItemPropertiesESet = (ALL_FLAGS & REQUIRED_ITEM_PROPERTIES_ESETFLAG) != 0;
        ALL_FLAGS |= REQUIRED_ITEM_PROPERTIES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldRequiredItemProperties, requiredItemProperties, !oldRequiredItemPropertiesESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetRequiredItemProperties() {
        String oldRequiredItemProperties = requiredItemProperties;
        boolean oldRequiredItemPropertiesESet = (ALL_FLAGS & REQUIRED_ITEM_PROPERTIES_ESETFLAG) != 0;
        requiredItemProperties = REQUIRED_ITEM_PROPERTIES_EDEFAULT;
        ALL_FLAGS &= ~REQUIRED_ITEM_PROPERTIES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldRequiredItemProperties, REQUIRED_ITEM_PROPERTIES_EDEFAULT, oldRequiredItemPropertiesESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetRequiredItemProperties() {
        if ((ALL_FLAGS & REQUIRED_ITEM_PROPERTIES_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String getRequiredExternalProperties() {
        return requiredExternalProperties;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setRequiredExternalProperties(String newRequiredExternalProperties) {
        String oldRequiredExternalProperties = requiredExternalProperties;
        requiredExternalProperties = newRequiredExternalProperties;
        boolean oldRequiredExternalPropertiesESet = (ALL_FLAGS & REQUIRED_EXTERNAL_PROPERTIES_ESETFLAG) != 0;
        ALL_FLAGS |= REQUIRED_EXTERNAL_PROPERTIES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldRequiredExternalProperties, requiredExternalProperties, !oldRequiredExternalPropertiesESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetRequiredExternalProperties() {
        String oldRequiredExternalProperties = requiredExternalProperties;
        boolean oldRequiredExternalPropertiesESet = (ALL_FLAGS & REQUIRED_EXTERNAL_PROPERTIES_ESETFLAG) != 0;
        requiredExternalProperties = REQUIRED_EXTERNAL_PROPERTIES_EDEFAULT;
        ALL_FLAGS &= ~REQUIRED_EXTERNAL_PROPERTIES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldRequiredExternalProperties, REQUIRED_EXTERNAL_PROPERTIES_EDEFAULT,
                    oldRequiredExternalPropertiesESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetRequiredExternalProperties() {
        if ((ALL_FLAGS & REQUIRED_EXTERNAL_PROPERTIES_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String getReferenceSyncRule() {
        return referenceSyncRule;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setReferenceSyncRule(String newReferenceSyncRule) {
        String oldReferenceSyncRule = referenceSyncRule;
        referenceSyncRule = newReferenceSyncRule;
        boolean oldReferenceSyncRuleESet = (ALL_FLAGS & REFERENCE_SYNC_RULE_ESETFLAG) != 0;
        ALL_FLAGS |= REFERENCE_SYNC_RULE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, oldReferenceSyncRule, referenceSyncRule, !oldReferenceSyncRuleESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetReferenceSyncRule() {
        String oldReferenceSyncRule = referenceSyncRule;
        boolean oldReferenceSyncRuleESet = (ALL_FLAGS & REFERENCE_SYNC_RULE_ESETFLAG) != 0;
        referenceSyncRule = REFERENCE_SYNC_RULE_EDEFAULT;
        ALL_FLAGS &= ~REFERENCE_SYNC_RULE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, oldReferenceSyncRule, REFERENCE_SYNC_RULE_EDEFAULT, oldReferenceSyncRuleESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetReferenceSyncRule() {
        if ((ALL_FLAGS & REFERENCE_SYNC_RULE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String getTransformExtension() {
        return transformExtension;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void setTransformExtension(String newTransformExtension) {
        String oldTransformExtension = transformExtension;
        transformExtension = newTransformExtension;
        boolean oldTransformExtensionESet = (ALL_FLAGS & TRANSFORM_EXTENSION_ESETFLAG) != 0;
        ALL_FLAGS |= TRANSFORM_EXTENSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldTransformExtension, transformExtension, !oldTransformExtensionESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetTransformExtension() {
        String oldTransformExtension = transformExtension;
        boolean oldTransformExtensionESet = (ALL_FLAGS & TRANSFORM_EXTENSION_ESETFLAG) != 0;
        transformExtension = TRANSFORM_EXTENSION_EDEFAULT;
        ALL_FLAGS &= ~TRANSFORM_EXTENSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldTransformExtension, TRANSFORM_EXTENSION_EDEFAULT, oldTransformExtensionESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetTransformExtension() {
        if ((ALL_FLAGS & TRANSFORM_EXTENSION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @SuppressWarnings("unchecked")
    @Override
    public List getValueMappings() {
        if (valueMappings == null) {
            valueMappings = new EObjectContainmentEList.Unsettable(IValueMapping.class, this, 12 + EOFFSET_CORRECTION);
        }
        return valueMappings;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void unsetValueMappings() {
        if (valueMappings != null)
            ((InternalEList.Unsettable) valueMappings).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean isSetValueMappings() {
        if (valueMappings != null && ((InternalEList.Unsettable) valueMappings).isSet())
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 12:
            return ((InternalEList) getValueMappings()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getItemPropertyName();
        case 2:
            return getExternalPropertyName();
        case 3:
            return isIncoming() ? Boolean.TRUE : Boolean.FALSE;
        case 4:
            return isOutgoing() ? Boolean.TRUE : Boolean.FALSE;
        case 5:
            return isItemIdentifier() ? Boolean.TRUE : Boolean.FALSE;
        case 6:
            return isExternalIdentifier() ? Boolean.TRUE : Boolean.FALSE;
        case 7:
            return isExternalModifier() ? Boolean.TRUE : Boolean.FALSE;
        case 8:
            return getRequiredItemProperties();
        case 9:
            return getRequiredExternalProperties();
        case 10:
            return getTransformExtension();
        case 11:
            return getReferenceSyncRule();
        case 12:
            return getValueMappings();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setItemPropertyName((String) newValue);
            return;
        case 2:
            setExternalPropertyName((String) newValue);
            return;
        case 3:
            setIncoming(((Boolean) newValue).booleanValue());
            return;
        case 4:
            setOutgoing(((Boolean) newValue).booleanValue());
            return;
        case 5:
            setItemIdentifier(((Boolean) newValue).booleanValue());
            return;
        case 6:
            setExternalIdentifier(((Boolean) newValue).booleanValue());
            return;
        case 7:
            setExternalModifier(((Boolean) newValue).booleanValue());
            return;
        case 8:
            setRequiredItemProperties((String) newValue);
            return;
        case 9:
            setRequiredExternalProperties((String) newValue);
            return;
        case 10:
            setTransformExtension((String) newValue);
            return;
        case 11:
            setReferenceSyncRule((String) newValue);
            return;
        case 12:
            getValueMappings().clear();
            getValueMappings().addAll((Collection) newValue);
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
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetItemPropertyName();
            return;
        case 2:
            unsetExternalPropertyName();
            return;
        case 3:
            unsetIncoming();
            return;
        case 4:
            unsetOutgoing();
            return;
        case 5:
            unsetItemIdentifier();
            return;
        case 6:
            unsetExternalIdentifier();
            return;
        case 7:
            unsetExternalModifier();
            return;
        case 8:
            unsetRequiredItemProperties();
            return;
        case 9:
            unsetRequiredExternalProperties();
            return;
        case 10:
            unsetTransformExtension();
            return;
        case 11:
            unsetReferenceSyncRule();
            return;
        case 12:
            unsetValueMappings();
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
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetItemPropertyName();
        case 2:
            return isSetExternalPropertyName();
        case 3:
            return isSetIncoming();
        case 4:
            return isSetOutgoing();
        case 5:
            return isSetItemIdentifier();
        case 6:
            return isSetExternalIdentifier();
        case 7:
            return isSetExternalModifier();
        case 8:
            return isSetRequiredItemProperties();
        case 9:
            return isSetRequiredExternalProperties();
        case 10:
            return isSetTransformExtension();
        case 11:
            return isSetReferenceSyncRule();
        case 12:
            return isSetValueMappings();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IPropertyMapping.class) {
            return -1;
        }
        if (baseClass == PropertyMapping.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            case 2:
                return 2 + EOFFSET_CORRECTION;
            case 3:
                return 3 + EOFFSET_CORRECTION;
            case 4:
                return 4 + EOFFSET_CORRECTION;
            case 5:
                return 5 + EOFFSET_CORRECTION;
            case 6:
                return 6 + EOFFSET_CORRECTION;
            case 7:
                return 7 + EOFFSET_CORRECTION;
            case 8:
                return 8 + EOFFSET_CORRECTION;
            case 9:
                return 9 + EOFFSET_CORRECTION;
            case 10:
                return 10 + EOFFSET_CORRECTION;
            case 11:
                return 11 + EOFFSET_CORRECTION;
            case 12:
                return 12 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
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
        result.append(" (itemPropertyName: ");
        if ((ALL_FLAGS & ITEM_PROPERTY_NAME_ESETFLAG) != 0)
            result.append(itemPropertyName);
        else
            result.append("<unset>");
        result.append(", externalPropertyName: ");
        if ((ALL_FLAGS & EXTERNAL_PROPERTY_NAME_ESETFLAG) != 0)
            result.append(externalPropertyName);
        else
            result.append("<unset>");
        result.append(", incoming: ");
        if ((ALL_FLAGS & INCOMING_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INCOMING_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", outgoing: ");
        if ((ALL_FLAGS & OUTGOING_ESETFLAG) != 0)
            result.append((ALL_FLAGS & OUTGOING_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", itemIdentifier: ");
        if ((ALL_FLAGS & ITEM_IDENTIFIER_ESETFLAG) != 0)
            result.append((ALL_FLAGS & ITEM_IDENTIFIER_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", externalIdentifier: ");
        if ((ALL_FLAGS & EXTERNAL_IDENTIFIER_ESETFLAG) != 0)
            result.append((ALL_FLAGS & EXTERNAL_IDENTIFIER_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", externalModifier: ");
        if ((ALL_FLAGS & EXTERNAL_MODIFIER_ESETFLAG) != 0)
            result.append((ALL_FLAGS & EXTERNAL_MODIFIER_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", requiredItemProperties: ");
        if ((ALL_FLAGS & REQUIRED_ITEM_PROPERTIES_ESETFLAG) != 0)
            result.append(requiredItemProperties);
        else
            result.append("<unset>");
        result.append(", requiredExternalProperties: ");
        if ((ALL_FLAGS & REQUIRED_EXTERNAL_PROPERTIES_ESETFLAG) != 0)
            result.append(requiredExternalProperties);
        else
            result.append("<unset>");
        result.append(", transformExtension: ");
        if ((ALL_FLAGS & TRANSFORM_EXTENSION_ESETFLAG) != 0)
            result.append(transformExtension);
        else
            result.append("<unset>");
        result.append(", referenceSyncRule: ");
        if ((ALL_FLAGS & REFERENCE_SYNC_RULE_ESETFLAG) != 0)
            result.append(referenceSyncRule);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    @Override
    public void validate() {
        if (isIncoming()) {
            if (getItemPropertyName() == null || getItemPropertyName().length() == 0) {
                throw new IllegalArgumentException(Messages.getCommonString("PropertyMappingImpl_ERROR_INVALID_INCOMING_PROPERTY_MAPPING"));
            }
        }
        if (isOutgoing()) {
            if (getExternalPropertyName() == null || getExternalPropertyName().length() == 0) {
                throw new IllegalArgumentException(Messages.getCommonString("PropertyMappingImpl_ERROR_INVALID_OUTGOING_PROPERTY_MAPPING"));
            }
        }
        // validate value mappings
        for (Iterator i = getValueMappings().iterator(); i.hasNext();) {
            ValueMapping vm = (ValueMapping) i.next();
            vm.validate();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.common.IPropertyMapping#getRequiredExternalPropertiesList()
     */
    @Override
    public List getRequiredExternalPropertiesList() {
        String propString = getRequiredExternalProperties();
        if (propString == null || propString.length() == 0)
            return new ArrayList();
        String[] props = propString.trim().split(PROPERTIES_SEPARATOR);
        return Arrays.asList(props);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.common.IPropertyMapping#getRequiredItemPropertiesList()
     */
    @Override
    public List getRequiredItemPropertiesList() {
        String propString = getRequiredItemProperties();
        if (propString == null || propString.length() == 0)
            return new ArrayList();
        String[] props = propString.trim().split(PROPERTIES_SEPARATOR);
        return Arrays.asList(props);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.common.IPropertyMapping#setRequiredExternalPropertiesList(java.util.List)
     */
    @Override
    public void setRequiredExternalPropertiesList(List properties) {
        if (properties == null || properties.size() == 0) {
            setRequiredExternalProperties(EMPTY_STRING);
            return;
        }
        StringBuilder propString = new StringBuilder();
        for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
            String prop = (String) iterator.next();
            if (propString.length() != 0) {
                propString.append(',');
            }
            propString.append(prop);
        }
        setRequiredExternalProperties(propString.toString());
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.common.IPropertyMapping#setRequiredItemPropertiesList(java.util.List)
     */
    @Override
    public void setRequiredItemPropertiesList(List properties) {
        if (properties == null || properties.size() == 0) {
            setRequiredItemProperties(EMPTY_STRING);
            return;
        }
        StringBuilder propString = new StringBuilder();
        for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
            String prop = (String) iterator.next();
            if (propString.length() != 0) {
                propString.append(',');
            }
            propString.append(prop);
        }
        setRequiredItemProperties(propString.toString());
    }

    /**
     * @generated
     */
    @Override
    public IValueMapping getItemValueMapping(String itemValue) {
        // argument validation
        if (itemValue == null || itemValue.length() == 0) {
            throw new IllegalArgumentException("itemValue must not be null or empty"); //$NON-NLS-1$
        }

        List list = getValueMappings();
        for (Iterator i = list.iterator(); i.hasNext();) {
            IValueMapping vm = (IValueMapping) i.next();
            if (itemValue.equals(vm.getItemValue())) {
                return vm;
            }
        }
        return null;
    }

    /**
     * @generated
     */
    @Override
    public IValueMapping getExternalValueMapping(String externalValue) {
        // argument validation
        if (externalValue == null || externalValue.length() == 0) {
            throw new IllegalArgumentException("externalValue must not be null or empty"); //$NON-NLS-1$
        }

        List list = getValueMappings();
        for (Iterator i = list.iterator(); i.hasNext();) {
            IValueMapping vm = (IValueMapping) i.next();
            if (externalValue.equals(vm.getExternalValue())) {
                return vm;
            }
        }
        return null;
    }

    /**
     * @generated NOT
     */
    private static final String	EMPTY_STRING			= new String();

    private static final String	PROPERTIES_SEPARATOR	= ","; //$NON-NLS-1$

} //PropertyMappingImpl
