/*
 * Holds three single-valued references: a DefaultTextDescriptionHandle, a
 * FieldsTextDescriptionHandle and an IResourceHandle for schema XML. Each reference is stored with
 * a set bit in ALL_FLAGS (bits 11 to 13), so a reference set to null counts as set until its unset
 * method clears the bit. Resolving getters replace a stored proxy with the resolved object on
 * access, while the basicGet variants return the field untouched. The reflective methods shift the
 * package feature ID by EOFFSET_CORRECTION to the local numbers 17 to 19, and eGet picks the
 * resolving or basic getter by its resolve flag. Any other ID goes to SimpleItemImpl.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.XMLTextSchema;
import com.ibm.team.jfs.resource.internal.XMLTextSchemaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>XML Text Schema</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLTextSchemaImpl#getDefaultText <em>Default Text</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLTextSchemaImpl#getFields <em>Fields</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLTextSchemaImpl#getSchemaXml <em>Schema Xml</em>}</li>
 * </ul>
 */
public class XMLTextSchemaImpl extends SimpleItemImpl implements XMLTextSchema {
    /**
     * Bits recording which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getDefaultText() <em>Default Text</em>}' reference.
     * @see #getDefaultText()
     */
    protected DefaultTextDescriptionHandle defaultText;

    /**
     * This is true if the Default Text reference has been set.
     */
    protected static final int DEFAULT_TEXT_ESETFLAG = 1 << 11;

    /**
     * The cached value of the '{@link #getFields() <em>Fields</em>}' reference.
     * @see #getFields()
     */
    protected FieldsTextDescriptionHandle fields;

    /**
     * This is true if the Fields reference has been set.
     */
    protected static final int FIELDS_ESETFLAG = 1 << 12;

    /**
     * The cached value of the '{@link #getSchemaXml() <em>Schema Xml</em>}' reference.
     * @see #getSchemaXml()
     */
    protected IResourceHandle schemaXml;

    /**
     * This is true if the Schema Xml reference has been set.
     */
    protected static final int SCHEMA_XML_ESETFLAG = 1 << 13;

    /**
     * Shift between the local feature numbers 17..19 and the feature IDs of the package.
     */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.XML_TEXT_SCHEMA.getFeatureID(ResourcePackage.Literals.XML_TEXT_SCHEMA__DEFAULT_TEXT) - 17;

    /**
     * Protected, so only subclasses and code in this package can create instances; all three
     * references start null with no set bits on.
     */
    protected XMLTextSchemaImpl() {
        super();
    }

    /**
     * EOFFSET_CORRECTION is computed against this same EClass, so the local numbers 17 to 19 below
     * only hold while this returns XML_TEXT_SCHEMA.
     */
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.XML_TEXT_SCHEMA;
    }

    /**
     * A proxy is resolved through eResolveProxy and the result replaces the field, so later calls
     * skip resolution; RESOLVE is sent only when a different object came back, and an unresolvable
     * proxy is kept and returned.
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
     * Returns the stored value as is, possibly a proxy; eGet uses this when resolve is false.
     */
    public DefaultTextDescriptionHandle basicGetDefaultText() {
        return defaultText;
    }

    /**
     * The old set bit is read before being turned on, so the last notification argument is true
     * only when this call moves the feature from unset to set; null is stored and still marks the
     * feature set.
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
     * Clears to null and drops bit 11; the notification passes the old set state, so unsetting an
     * already unset reference reports no change of set state.
     */
    public void unsetDefaultText() {
        DefaultTextDescriptionHandle oldDefaultText = defaultText;
        boolean oldDefaultTextESet = (ALL_FLAGS & DEFAULT_TEXT_ESETFLAG) != 0;
        defaultText = null;
        ALL_FLAGS &= ~DEFAULT_TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldDefaultText, null, oldDefaultTextESet));
    }

    public boolean isSetDefaultText() {
        return (ALL_FLAGS & DEFAULT_TEXT_ESETFLAG) != 0;
    }

    /**
     * Same proxy resolution as getDefaultText, reported under local feature 18.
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

    public FieldsTextDescriptionHandle basicGetFields() {
        return fields;
    }

    /**
     * Same set-bit pattern as setDefaultText, with bit 12 and local feature 18.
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
     * Clears to null and drops bit 12, passing the old set state to listeners.
     */
    public void unsetFields() {
        FieldsTextDescriptionHandle oldFields = fields;
        boolean oldFieldsESet = (ALL_FLAGS & FIELDS_ESETFLAG) != 0;
        fields = null;
        ALL_FLAGS &= ~FIELDS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldFields, null, oldFieldsESet));
    }

    public boolean isSetFields() {
        return (ALL_FLAGS & FIELDS_ESETFLAG) != 0;
    }

    /**
     * Same proxy resolution as getDefaultText, reported under local feature 19.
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

    public IResourceHandle basicGetSchemaXml() {
        return schemaXml;
    }

    /**
     * Same set-bit pattern as setDefaultText, with bit 13 and local feature 19.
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
     * Clears to null and drops bit 13, passing the old set state to listeners.
     */
    public void unsetSchemaXml() {
        IResourceHandle oldSchemaXml = schemaXml;
        boolean oldSchemaXmlESet = (ALL_FLAGS & SCHEMA_XML_ESETFLAG) != 0;
        schemaXml = null;
        ALL_FLAGS &= ~SCHEMA_XML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldSchemaXml, null, oldSchemaXmlESet));
    }

    public boolean isSetSchemaXml() {
        return (ALL_FLAGS & SCHEMA_XML_ESETFLAG) != 0;
    }

    /**
     * Example: if the package gives defaultText ID 20, EOFFSET_CORRECTION is 3, so 22 becomes 19
     * and selects schemaXml, and resolve decides whether a stored proxy is resolved first.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                if (resolve) return getDefaultText();
                return basicGetDefaultText();
            case 18:
                if (resolve) return getFields();
                return basicGetFields();
            case 19:
                if (resolve) return getSchemaXml();
                return basicGetSchemaXml();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Each value is cast to the reference type, so a value of the wrong type fails with
     * ClassCastException, while null passes and marks the feature set.
     */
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
     * Delegating to the typed unset keeps set bits and notifications the same as a direct call.
     */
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
     * Reads the set bit, not the value, so a reference explicitly set to null still reports true.
     */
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
     * XMLTextSchemaHandle contributes no features here, so every ID in its terms yields -1; for
     * XMLTextSchema the numbers 17 to 19 map to themselves, so with a correction of 3 an ID of 21
     * returns 21 and 23 returns -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == XMLTextSchemaHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == XMLTextSchema.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

} //XMLTextSchemaImpl
