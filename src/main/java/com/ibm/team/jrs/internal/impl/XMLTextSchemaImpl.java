package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jrs.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.XMLTextSchema;
import com.ibm.team.jrs.internal.XMLTextSchemaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>XML Text Schema</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jrs.internal.impl.XMLTextSchemaImpl#getDefaultText <em>Default Text</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.XMLTextSchemaImpl#getFields <em>Fields</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.XMLTextSchemaImpl#getSchemaXml <em>Schema Xml</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class XMLTextSchemaImpl extends SimpleItemImpl implements XMLTextSchema {
    /**
     * Cache for dirty flags for all fields except features with ID's.
     * 
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getDefaultText() <em>Default Text</em>}' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDefaultText()
     * @generated
     * @ordered
     */
    protected DefaultTextDescriptionHandle defaultText;

    /**
     * The flag indicating whether the default text reference has been set. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getDefaultText()
     * @see #isSetDefaultText()
     * @see #unsetDefaultText()
     * @see #setDefaultText(DefaultTextDescriptionHandle)
     * @generated
     * @ordered
     */
    protected static final int DEFAULT_TEXT_ESETFLAG = 2048;

    /**
     * The cached value of the '{@link #getFields() <em>Fields</em>}' reference. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #getFields()
     * @generated
     * @ordered
     */
    protected FieldsTextDescriptionHandle fields;

    /**
     * The flag indicating whether the fields reference has been set. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getFields()
     * @see #isSetFields()
     * @see #unsetFields()
     * @see #setFields(FieldsTextDescriptionHandle)
     * @generated
     * @ordered
     */
    protected static final int FIELDS_ESETFLAG = 4096;

    /**
     * The cached value of the '{@link #getSchemaXml() <em>Schema Xml</em>}' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getSchemaXml()
     * @generated
     * @ordered
     */
    protected IResourceHandle schemaXml;

    /**
     * The flag indicating whether the schema xml reference has been set. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getSchemaXml()
     * @see #isSetSchemaXml()
     * @see #unsetSchemaXml()
     * @see #setSchemaXml(IResourceHandle)
     * @generated
     * @ordered
     */
    protected static final int SCHEMA_XML_ESETFLAG = 8192;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.XML_TEXT_SCHEMA.getFeatureID(JrsPackage.Literals.XML_TEXT_SCHEMA__DEFAULT_TEXT) - 17;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected XMLTextSchemaImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.XML_TEXT_SCHEMA;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public DefaultTextDescriptionHandle getDefaultText() {
        if (defaultText != null && ((EObject)defaultText).eIsProxy()) {
            InternalEObject oldDefaultText = (InternalEObject)defaultText;
            defaultText = (DefaultTextDescriptionHandle)eResolveProxy(oldDefaultText);
            if (defaultText != oldDefaultText) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldDefaultText, defaultText));
            }
        }
        return defaultText;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public DefaultTextDescriptionHandle basicGetDefaultText() {
        return defaultText;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setDefaultText(DefaultTextDescriptionHandle newDefaultText) {
        DefaultTextDescriptionHandle oldDefaultText = defaultText;
        defaultText = newDefaultText;
        boolean oldDefaultTextESet = (ALL_FLAGS & DEFAULT_TEXT_ESETFLAG) != 0;
        ALL_FLAGS |= DEFAULT_TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldDefaultText, defaultText, !oldDefaultTextESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetDefaultText() {
        DefaultTextDescriptionHandle oldDefaultText = defaultText;
        boolean oldDefaultTextESet = (ALL_FLAGS & DEFAULT_TEXT_ESETFLAG) != 0;
        defaultText = null;
        ALL_FLAGS &= ~DEFAULT_TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldDefaultText, null, oldDefaultTextESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetDefaultText() {
        if ((ALL_FLAGS & DEFAULT_TEXT_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public FieldsTextDescriptionHandle getFields() {
        if (fields != null && ((EObject)fields).eIsProxy()) {
            InternalEObject oldFields = (InternalEObject)fields;
            fields = (FieldsTextDescriptionHandle)eResolveProxy(oldFields);
            if (fields != oldFields) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldFields, fields));
            }
        }
        return fields;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public FieldsTextDescriptionHandle basicGetFields() {
        return fields;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setFields(FieldsTextDescriptionHandle newFields) {
        FieldsTextDescriptionHandle oldFields = fields;
        fields = newFields;
        boolean oldFieldsESet = (ALL_FLAGS & FIELDS_ESETFLAG) != 0;
        ALL_FLAGS |= FIELDS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldFields, fields, !oldFieldsESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetFields() {
        FieldsTextDescriptionHandle oldFields = fields;
        boolean oldFieldsESet = (ALL_FLAGS & FIELDS_ESETFLAG) != 0;
        fields = null;
        ALL_FLAGS &= ~FIELDS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldFields, null, oldFieldsESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetFields() {
        if ((ALL_FLAGS & FIELDS_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public IResourceHandle getSchemaXml() {
        if (schemaXml != null && ((EObject)schemaXml).eIsProxy()) {
            InternalEObject oldSchemaXml = (InternalEObject)schemaXml;
            schemaXml = (IResourceHandle)eResolveProxy(oldSchemaXml);
            if (schemaXml != oldSchemaXml) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldSchemaXml, schemaXml));
            }
        }
        return schemaXml;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public IResourceHandle basicGetSchemaXml() {
        return schemaXml;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setSchemaXml(IResourceHandle newSchemaXml) {
        IResourceHandle oldSchemaXml = schemaXml;
        schemaXml = newSchemaXml;
        boolean oldSchemaXmlESet = (ALL_FLAGS & SCHEMA_XML_ESETFLAG) != 0;
        ALL_FLAGS |= SCHEMA_XML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldSchemaXml, schemaXml, !oldSchemaXmlESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetSchemaXml() {
        IResourceHandle oldSchemaXml = schemaXml;
        boolean oldSchemaXmlESet = (ALL_FLAGS & SCHEMA_XML_ESETFLAG) != 0;
        schemaXml = null;
        ALL_FLAGS &= ~SCHEMA_XML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldSchemaXml, null, oldSchemaXmlESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetSchemaXml() {
        if ((ALL_FLAGS & SCHEMA_XML_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                if (resolve)
                    return getDefaultText();
                return basicGetDefaultText();
            case 18:
                if (resolve)
                    return getFields();
                return basicGetFields();
            case 19:
                if (resolve)
                    return getSchemaXml();
                return basicGetSchemaXml();
            default:
                return super.eGet(featureID, resolve, coreType);
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setDefaultText((DefaultTextDescriptionHandle)newValue);
                return;
            case 18:
                setFields((FieldsTextDescriptionHandle)newValue);
                return;
            case 19:
                setSchemaXml((IResourceHandle)newValue);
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
            case 17:
                unsetDefaultText();
                return;
            case 18:
                unsetFields();
                return;
            case 19:
                unsetSchemaXml();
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
            case 17:
                return isSetDefaultText();
            case 18:
                return isSetFields();
            case 19:
                return isSetSchemaXml();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @SuppressWarnings("unchecked")
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == XMLTextSchemaHandle.class) {
            return -1;
        }
        if (baseClass == XMLTextSchema.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17:
                    return 17 + EOFFSET_CORRECTION;
                case 18:
                    return 18 + EOFFSET_CORRECTION;
                case 19:
                    return 19 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

} //XMLTextSchemaImpl
