/*
 * Holds five features: three string attributes (namespace, onlyForType, uriFriendlyNamespace), a
 * list of IIndexDescriptionHandle references and one IResourceHandle reference (indexerXml). Each
 * single-valued feature keeps a set bit in ALL_FLAGS (bits 11 to 14) beside its value, so a
 * feature set to its default can still be told apart from one never set; the list tracks its own
 * set state. The reflective eGet, eSet, eUnset and eIsSet methods route to the typed accessors by
 * subtracting EOFFSET_CORRECTION from the package feature ID. Any ID outside the local range 17 to
 * 21 falls through to SimpleItemImpl. Every change notification is sent only when
 * eNotificationRequired reports that listeners need it.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.IIndexDescriptionHandle;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.IXMLSchema;
import com.ibm.team.jfs.resource.IXMLSchemaHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.XMLSchema;
import com.ibm.team.jfs.resource.internal.XMLSchemaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>XML Schema</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLSchemaImpl#getNamespace <em>Namespace</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLSchemaImpl#getOnlyForType <em>Only For Type</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLSchemaImpl#getIndexDescriptions <em>Index Descriptions</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLSchemaImpl#getUriFriendlyNamespace <em>Uri Friendly Namespace</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.XMLSchemaImpl#getIndexerXml <em>Indexer Xml</em>}</li>
 * </ul>
 */
public class XMLSchemaImpl extends SimpleItemImpl implements XMLSchema {
    /**
     * Bits recording which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getNamespace() <em>Namespace</em>}' attribute.
     * @see #getNamespace()
     */
    protected static final String NAMESPACE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getNamespace() <em>Namespace</em>}' attribute.
     * @see #getNamespace()
     */
    protected String namespace = NAMESPACE_EDEFAULT;

    /**
     * This is true if the Namespace attribute has been set.
     */
    protected static final int NAMESPACE_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getOnlyForType() <em>Only For Type</em>}' attribute.
     * @see #getOnlyForType()
     */
    protected static final String ONLY_FOR_TYPE_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getOnlyForType() <em>Only For Type</em>}' attribute.
     * @see #getOnlyForType()
     */
    protected String onlyForType = ONLY_FOR_TYPE_EDEFAULT;

    /**
     * This is true if the Only For Type attribute has been set.
     */
    protected static final int ONLY_FOR_TYPE_ESETFLAG = 1 << 12;

    /**
     * The cached value of the '{@link #getIndexDescriptions() <em>Index Descriptions</em>}' reference list.
     * @see #getIndexDescriptions()
     */
    protected EList indexDescriptions;

    /**
     * The default value of the '{@link #getUriFriendlyNamespace() <em>Uri Friendly Namespace</em>}' attribute.
     * @see #getUriFriendlyNamespace()
     */
    protected static final String URI_FRIENDLY_NAMESPACE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUriFriendlyNamespace() <em>Uri Friendly Namespace</em>}' attribute.
     * @see #getUriFriendlyNamespace()
     */
    protected String uriFriendlyNamespace = URI_FRIENDLY_NAMESPACE_EDEFAULT;

    /**
     * This is true if the Uri Friendly Namespace attribute has been set.
     */
    protected static final int URI_FRIENDLY_NAMESPACE_ESETFLAG = 1 << 13;

    /**
     * The cached value of the '{@link #getIndexerXml() <em>Indexer Xml</em>}' reference.
     * @see #getIndexerXml()
     */
    protected IResourceHandle indexerXml;

    /**
     * This is true if the Indexer Xml reference has been set.
     */
    protected static final int INDEXER_XML_ESETFLAG = 1 << 14;

    /**
     * Shift between the local feature numbers 17..21 and the feature IDs of the package.
     */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.XML_SCHEMA.getFeatureID(ResourcePackage.Literals.XML_SCHEMA__NAMESPACE) - 17;

    /**
     * Protected, so only subclasses and code in this package can create instances; every feature
     * starts at its default with no set bits on.
     */
    protected XMLSchemaImpl() {
        super();
    }

    /**
     * EOFFSET_CORRECTION is computed against this same EClass, so the local numbers 17 to 21 in
     * the switches below only line up while this returns XML_SCHEMA.
     */
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.XML_SCHEMA;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * The new value is stored and the feature marked set even when the value is null, so
     * isSetNamespace then returns true although getNamespace returns the same null as the default.
     */
    public void setNamespace(String newNamespace) {
        String oldNamespace = namespace;
        namespace = newNamespace;
        // The old set bit is read before it is turned on so the notification can say whether this
        // call changed the set state: the last argument is true only on the first set after
        // creation or an unset.
        boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
        ALL_FLAGS |= NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldNamespace, namespace, !oldNamespaceESet));
    }

    /**
     * Restores the null default and clears the set bit; the UNSET notification passes the old set
     * state, so unsetting a namespace that was never set reports no change of set state.
     */
    public void unsetNamespace() {
        String oldNamespace = namespace;
        boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
        namespace = NAMESPACE_EDEFAULT;
        ALL_FLAGS &= ~NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldNamespace, NAMESPACE_EDEFAULT, oldNamespaceESet));
    }

    public boolean isSetNamespace() {
        return (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
    }

    public String getOnlyForType() {
        return onlyForType;
    }

    /**
     * Same set-bit pattern as setNamespace, with bit 12 and local feature 18.
     */
    public void setOnlyForType(String newOnlyForType) {
        String oldOnlyForType = onlyForType;
        onlyForType = newOnlyForType;
        boolean oldOnlyForTypeESet = (ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= ONLY_FOR_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldOnlyForType, onlyForType, !oldOnlyForTypeESet));
    }

    /**
     * The value restored here is ONLY_FOR_TYPE_EDEFAULT, not null, so getOnlyForType after an
     * unset returns that non-null default while isSetOnlyForType returns false.
     */
    public void unsetOnlyForType() {
        String oldOnlyForType = onlyForType;
        boolean oldOnlyForTypeESet = (ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0;
        onlyForType = ONLY_FOR_TYPE_EDEFAULT;
        ALL_FLAGS &= ~ONLY_FOR_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldOnlyForType, ONLY_FOR_TYPE_EDEFAULT, oldOnlyForTypeESet));
    }

    public boolean isSetOnlyForType() {
        return (ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0;
    }

    /**
     * The list is created on first access, so even a read makes the field non-null; it is
     * unsettable and resolving, holds IIndexDescriptionHandle elements, reports changes under
     * local feature 19 and keeps its own set state instead of a bit in ALL_FLAGS.
     */
    public List getIndexDescriptions() {
        if (indexDescriptions == null) {
            indexDescriptions = new EObjectResolvingEList.Unsettable(IIndexDescriptionHandle.class, this, 19 + EOFFSET_CORRECTION);
        }
        return indexDescriptions;
    }

    public void unsetIndexDescriptions() {
        // A list that was never created was never set, so there is nothing to clear; otherwise the
        // list empties itself and drops its own set state.
        if (indexDescriptions != null) ((InternalEList.Unsettable)indexDescriptions).unset();
    }

    public boolean isSetIndexDescriptions() {
        // The null check answers without creating the list; a created list reports false here
        // until it is first changed.
        return indexDescriptions != null && ((InternalEList.Unsettable)indexDescriptions).isSet();
    }

    public String getUriFriendlyNamespace() {
        return uriFriendlyNamespace;
    }

    /**
     * Same set-bit pattern as setNamespace, with bit 13 and local feature 20.
     */
    public void setUriFriendlyNamespace(String newUriFriendlyNamespace) {
        String oldUriFriendlyNamespace = uriFriendlyNamespace;
        uriFriendlyNamespace = newUriFriendlyNamespace;
        boolean oldUriFriendlyNamespaceESet = (ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0;
        ALL_FLAGS |= URI_FRIENDLY_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldUriFriendlyNamespace, uriFriendlyNamespace, !oldUriFriendlyNamespaceESet));
    }

    /**
     * Restores the null default and clears bit 13, passing the old set state so listeners can tell
     * whether anything changed.
     */
    public void unsetUriFriendlyNamespace() {
        String oldUriFriendlyNamespace = uriFriendlyNamespace;
        boolean oldUriFriendlyNamespaceESet = (ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0;
        uriFriendlyNamespace = URI_FRIENDLY_NAMESPACE_EDEFAULT;
        ALL_FLAGS &= ~URI_FRIENDLY_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldUriFriendlyNamespace, URI_FRIENDLY_NAMESPACE_EDEFAULT, oldUriFriendlyNamespaceESet));
    }

    public boolean isSetUriFriendlyNamespace() {
        return (ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0;
    }

    /**
     * A proxy is resolved through eResolveProxy and the result replaces the field, so later calls
     * skip resolution; RESOLVE is announced only when a different object came back, and a proxy
     * that cannot be resolved stays in place and is returned.
     */
    public IResourceHandle getIndexerXml() {
        if (indexerXml != null && ((EObject)indexerXml).eIsProxy()) {
            InternalEObject oldIndexerXml = (InternalEObject)indexerXml;
            indexerXml = (IResourceHandle)eResolveProxy(oldIndexerXml);
            if (indexerXml != oldIndexerXml) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldIndexerXml, indexerXml));
            }
        }
        return indexerXml;
    }

    /**
     * Returns the stored value untouched, possibly an unresolved proxy; eGet calls this when
     * resolve is false.
     */
    public IResourceHandle basicGetIndexerXml() {
        return indexerXml;
    }

    /**
     * The old value is not resolved first, so the oldIndexerXml passed to listeners may still be a
     * proxy.
     */
    public void setIndexerXml(IResourceHandle newIndexerXml) {
        IResourceHandle oldIndexerXml = indexerXml;
        indexerXml = newIndexerXml;
        boolean oldIndexerXmlESet = (ALL_FLAGS & INDEXER_XML_ESETFLAG) != 0;
        ALL_FLAGS |= INDEXER_XML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldIndexerXml, indexerXml, !oldIndexerXmlESet));
    }

    /**
     * A reference has no default constant, so null is restored and the set bit cleared.
     */
    public void unsetIndexerXml() {
        IResourceHandle oldIndexerXml = indexerXml;
        boolean oldIndexerXmlESet = (ALL_FLAGS & INDEXER_XML_ESETFLAG) != 0;
        indexerXml = null;
        ALL_FLAGS &= ~INDEXER_XML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldIndexerXml, null, oldIndexerXmlESet));
    }

    public boolean isSetIndexerXml() {
        return (ALL_FLAGS & INDEXER_XML_ESETFLAG) != 0;
    }

    /**
     * The package ID is turned into a local number before the switch. Example: if the package
     * gives namespace ID 25, EOFFSET_CORRECTION is 8, so 29 becomes 21 and selects indexerXml.
     * Only that case looks at resolve; coreType just passes through to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getNamespace();
            case 18:
                return getOnlyForType();
            case 19:
                return getIndexDescriptions();
            case 20:
                return getUriFriendlyNamespace();
            case 21:
                if (resolve) return getIndexerXml();
                return basicGetIndexerXml();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * For the list, the current contents are cleared before the new collection is added, so the
     * call replaces rather than appends; newValue must be a Collection there, and a value of the
     * wrong type for any case fails with ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setNamespace((String)newValue);
                return;
            case 18:
                setOnlyForType((String)newValue);
                return;
            case 19:
                getIndexDescriptions().clear();
                getIndexDescriptions().addAll((Collection)newValue);
                return;
            case 20:
                setUriFriendlyNamespace((String)newValue);
                return;
            case 21:
                setIndexerXml((IResourceHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case uses the typed unset, so set bits and notifications match what a direct call would
     * produce.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetNamespace();
                return;
            case 18:
                unsetOnlyForType();
                return;
            case 19:
                unsetIndexDescriptions();
                return;
            case 20:
                unsetUriFriendlyNamespace();
                return;
            case 21:
                unsetIndexerXml();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * For the list, the answer comes from the list's own state, not from ALL_FLAGS.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetNamespace();
            case 18:
                return isSetOnlyForType();
            case 19:
                return isSetIndexDescriptions();
            case 20:
                return isSetUriFriendlyNamespace();
            case 21:
                return isSetIndexerXml();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps an ID given in a supertype's terms to this class's ID. The handle types and IXMLSchema
     * contribute no features here, so every such ID yields -1; for XMLSchema the numbers 17 to 21
     * map to themselves, so with a correction of 8 an ID of 26 returns 26 and 30 returns -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IXMLSchemaHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == XMLSchemaHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == IXMLSchema.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == XMLSchema.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass form. Otherwise only the three string attributes are
     * shown, each with its value when its bit is set and <unset> when not, so a namespace set to
     * null prints null while one never set prints <unset>; the list and indexerXml are left out.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (namespace: ");
        if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0) result.append(namespace); else result.append("<unset>");
        result.append(", onlyForType: ");
        if ((ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0) result.append(onlyForType); else result.append("<unset>");
        result.append(", uriFriendlyNamespace: ");
        if ((ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0) result.append(uriFriendlyNamespace); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //XMLSchemaImpl
