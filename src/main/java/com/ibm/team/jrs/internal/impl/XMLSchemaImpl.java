/*
 * Holds an XML schema item as an EMF object that extends the simple item with three string
 * attributes (namespace, onlyForType, uriFriendlyNamespace), a list of index description handles
 * and one indexerXml resource handle. The scalar features record their set state as bits 11 to 14
 * of ALL_FLAGS, while the index description list tracks its own set state inside an unsettable EMF
 * list. Typed accessors send change notifications when listeners are attached. The reflective
 * eGet, eSet, eUnset and eIsSet calls reach these accessors by mapping package feature IDs onto
 * local numbers 17 to 21 through EOFFSET_CORRECTION, with unmatched IDs passed to SimpleItemImpl.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IIndexDescriptionHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.IXMLSchemaHandle;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.XMLSchema;
import com.ibm.team.jrs.internal.XMLSchemaHandle;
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

public class XMLSchemaImpl extends SimpleItemImpl
        implements XMLSchema {

    /**
     * An additional set of bit flags to represent which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getNamespace() <em>Namespace</em>}' attribute.
     *
     * @see #getNamespace()
     */
    protected static final String NAMESPACE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getNamespace() <em>Namespace</em>}' attribute.
     *
     * @see #getNamespace()
     */
    protected String namespace = NAMESPACE_EDEFAULT;

    /**
     * The flag representing whether the namespace attribute has been set.
     *
     */
    protected static final int NAMESPACE_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getOnlyForType() <em>Only For Type</em>}' attribute.
     *
     * @see #getOnlyForType()
     */
    protected static final String ONLY_FOR_TYPE_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getOnlyForType() <em>Only For Type</em>}' attribute.
     *
     * @see #getOnlyForType()
     */
    protected String onlyForType = ONLY_FOR_TYPE_EDEFAULT;

    /**
     * The flag representing whether the onlyForType attribute has been set.
     *
     */
    protected static final int ONLY_FOR_TYPE_ESETFLAG = 1 << 12;

    /**
     * The cached value of the '{@link #getIndexDescriptions() <em>Index Descriptions</em>}' reference list.
     *
     * @see #getIndexDescriptions()
     */
    protected EList indexDescriptions;

    /**
     * The default value of the '{@link #getUriFriendlyNamespace() <em>Uri Friendly Namespace</em>}' attribute.
     *
     * @see #getUriFriendlyNamespace()
     */
    protected static final String URI_FRIENDLY_NAMESPACE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUriFriendlyNamespace() <em>Uri Friendly Namespace</em>}' attribute.
     *
     * @see #getUriFriendlyNamespace()
     */
    protected String uriFriendlyNamespace = URI_FRIENDLY_NAMESPACE_EDEFAULT;

    /**
     * The flag representing whether the uriFriendlyNamespace attribute has been set.
     *
     */
    protected static final int URI_FRIENDLY_NAMESPACE_ESETFLAG = 1 << 13;

    /**
     * The cached value of the '{@link #getIndexerXml() <em>Indexer Xml</em>}' reference.
     *
     * @see #getIndexerXml()
     */
    protected IResourceHandle indexerXml;

    /**
     * The flag representing whether the indexerXml reference has been set.
     *
     */
    protected static final int INDEXER_XML_ESETFLAG = 1 << 14;

    /**
     * Offset used for computing the correct feature ID
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.XML_SCHEMA
            .getFeatureID(JrsPackage.Literals.XML_SCHEMA__NAMESPACE)
            - 17;

    /**
     * Protected, so only this package and subclasses can construct it; every feature starts unset
     * and the index description list is not yet created.
     */
    protected XMLSchemaImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // EOFFSET_CORRECTION comes from this class's namespace feature, and the switches below map
        // namespace, onlyForType, indexDescriptions, uriFriendlyNamespace and indexerXml to five
        // consecutive IDs starting at namespace's.
        return JrsPackage.Literals.XML_SCHEMA;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String newNamespace) {
        String oldNamespace = namespace;
        namespace = newNamespace;
        // Read after the field write but before the flag update, so it holds the previous set
        // state; the notification's last argument is true only for the first assignment after an
        // unset.
        boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
        ALL_FLAGS |= NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17+EOFFSET_CORRECTION, oldNamespace, namespace, !oldNamespaceESet));
    }

    public void unsetNamespace() {
        String oldNamespace = namespace;
        // The prior set state goes into the UNSET notification, which marks a set-state change
        // only if namespace had been set.
        boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
        namespace = NAMESPACE_EDEFAULT;
        ALL_FLAGS &= ~NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17+EOFFSET_CORRECTION, oldNamespace, NAMESPACE_EDEFAULT, oldNamespaceESet));
    }

    /**
     * Looks at the flag alone, so a namespace explicitly set to null counts as set.
     */
    public boolean isSetNamespace() {
        if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getOnlyForType() {
        return onlyForType;
    }

    /**
     * Same set pattern as setNamespace, with bit ONLY_FOR_TYPE_ESETFLAG and local feature 18.
     */
    public void setOnlyForType(String newOnlyForType) {
        String oldOnlyForType = onlyForType;
        onlyForType = newOnlyForType;
        boolean oldOnlyForTypeESet = (ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= ONLY_FOR_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18+EOFFSET_CORRECTION, oldOnlyForType, onlyForType, !oldOnlyForTypeESet));
    }

    public void unsetOnlyForType() {
        String oldOnlyForType = onlyForType;
        boolean oldOnlyForTypeESet = (ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0;
        // Unset restores ONLY_FOR_TYPE_EDEFAULT, not null as for the other string attributes, so
        // getOnlyForType returns that constant after an unset.
        onlyForType = ONLY_FOR_TYPE_EDEFAULT;
        ALL_FLAGS &= ~ONLY_FOR_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18+EOFFSET_CORRECTION, oldOnlyForType, ONLY_FOR_TYPE_EDEFAULT, oldOnlyForTypeESet));
    }

    public boolean isSetOnlyForType() {
        if ((ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public List getIndexDescriptions() {
        // Created lazily on first access and then kept; as a resolving list it resolves proxy
        // elements when they are read, and as an Unsettable list it tracks its own set state
        // instead of using a bit in ALL_FLAGS.
        if (indexDescriptions == null) {
            indexDescriptions = new EObjectResolvingEList.Unsettable(IIndexDescriptionHandle.class, this, 19+EOFFSET_CORRECTION);
        }
        return indexDescriptions;
    }

    public void unsetIndexDescriptions() {
        // Before the list exists there is nothing to unset, so the call does nothing; otherwise
        // the list clears itself and drops its set state.
        if (indexDescriptions != null) ((InternalEList.Unsettable)indexDescriptions).unset();
    }

    public boolean isSetIndexDescriptions() {
        // A list that was never created counts as unset, so this query does not force its
        // creation.
        return indexDescriptions != null && ((InternalEList.Unsettable)indexDescriptions).isSet();
    }

    public String getUriFriendlyNamespace() {
        return uriFriendlyNamespace;
    }

    /**
     * Same set pattern as setNamespace, with bit URI_FRIENDLY_NAMESPACE_ESETFLAG and local feature
     * 20.
     */
    public void setUriFriendlyNamespace(String newUriFriendlyNamespace) {
        String oldUriFriendlyNamespace = uriFriendlyNamespace;
        uriFriendlyNamespace = newUriFriendlyNamespace;
        boolean oldUriFriendlyNamespaceESet = (ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0;
        ALL_FLAGS |= URI_FRIENDLY_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20+EOFFSET_CORRECTION, oldUriFriendlyNamespace, uriFriendlyNamespace, !oldUriFriendlyNamespaceESet));
    }

    public void unsetUriFriendlyNamespace() {
        String oldUriFriendlyNamespace = uriFriendlyNamespace;
        boolean oldUriFriendlyNamespaceESet = (ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0;
        uriFriendlyNamespace = URI_FRIENDLY_NAMESPACE_EDEFAULT;
        ALL_FLAGS &= ~URI_FRIENDLY_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20+EOFFSET_CORRECTION, oldUriFriendlyNamespace, URI_FRIENDLY_NAMESPACE_EDEFAULT, oldUriFriendlyNamespaceESet));
    }

    public boolean isSetUriFriendlyNamespace() {
        if ((ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public IResourceHandle getIndexerXml() {
        // Only a proxy is resolved; a null or already resolved handle is returned as it is.
        if (indexerXml != null && ((EObject)indexerXml).eIsProxy()) {
            InternalEObject oldIndexerXml = (InternalEObject)indexerXml;
            // eResolveProxy can hand back the same proxy when it cannot resolve it, so a RESOLVE
            // notification is sent only when a different object came back; the set flag is not
            // touched.
            indexerXml = (IResourceHandle)eResolveProxy(oldIndexerXml);
            if (indexerXml != oldIndexerXml) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21+EOFFSET_CORRECTION, oldIndexerXml, indexerXml));
            }
        }
        return indexerXml;
    }

    /**
     * Returns the stored handle without resolving a proxy, as eGet does when resolve is false.
     */
    public IResourceHandle basicGetIndexerXml() {
        return indexerXml;
    }

    public void setIndexerXml(IResourceHandle newIndexerXml) {
        IResourceHandle oldIndexerXml = indexerXml;
        indexerXml = newIndexerXml;
        // Same set pattern as setNamespace, with bit INDEXER_XML_ESETFLAG and local feature 21;
        // setIndexerXml(null) leaves the reference marked as set.
        boolean oldIndexerXmlESet = (ALL_FLAGS & INDEXER_XML_ESETFLAG) != 0;
        ALL_FLAGS |= INDEXER_XML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21+EOFFSET_CORRECTION, oldIndexerXml, indexerXml, !oldIndexerXmlESet));
    }

    public void unsetIndexerXml() {
        IResourceHandle oldIndexerXml = indexerXml;
        boolean oldIndexerXmlESet = (ALL_FLAGS & INDEXER_XML_ESETFLAG) != 0;
        // Unsetting stores null and clears the bit, so only isSetIndexerXml tells it apart from
        // setIndexerXml(null).
        indexerXml = null;
        ALL_FLAGS &= ~INDEXER_XML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21+EOFFSET_CORRECTION, oldIndexerXml, null, oldIndexerXmlESet));
    }

    public boolean isSetIndexerXml() {
        if ((ALL_FLAGS & INDEXER_XML_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // For example, if XML_SCHEMA gives namespace ID 30, the offset is 13, so IDs 30 to 34 hit
        // cases 17 to 21 and any other ID goes to SimpleItemImpl.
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
                // The resolve argument picks between the proxy-resolving getter and the raw field.
                if (resolve) return getIndexerXml();
                return basicGetIndexerXml();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setNamespace((String)newValue);
                return;
            case 18:
                setOnlyForType((String)newValue);
                return;
            case 19:
                // Replaces the contents in place rather than swapping the list object, so the same
                // list instance stays bound to this feature; newValue must be a Collection or the
                // cast fails after the list has already been cleared.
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

    @Override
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

    @Override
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

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // These three interfaces contribute no features of their own here, so any ID asked through
        // them maps to -1.
        if (baseClass == IXMLSchemaHandle.class) {
            return -1;
        }
        if (baseClass == XMLSchemaHandle.class) {
            return -1;
        }
        if (baseClass == IXMLSchema.class) {
            return -1;
        }
        if (baseClass == XMLSchema.class) {
            // Through XMLSchema the five IDs map onto themselves; anything outside 17 to 21 gives
            // -1, and other base classes go to SimpleItemImpl.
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

    @Override
    public String toString() {
        // A proxy prints only the superclass form, with no attribute values.
        if (eIsProxy()) return super.toString();

        // Only the three string attributes are printed; the index description list and indexerXml
        // are left out.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (namespace: ");
        // Tests the flag rather than the value, so an explicitly set null prints as null while an
        // unset attribute prints <unset>.
        if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0)
            result.append(namespace);
        else
            result.append("<unset>");
        result.append(", onlyForType: ");
        if ((ALL_FLAGS & ONLY_FOR_TYPE_ESETFLAG) != 0)
            result.append(onlyForType);
        else
            result.append("<unset>");
        result.append(", uriFriendlyNamespace: ");
        if ((ALL_FLAGS & URI_FRIENDLY_NAMESPACE_ESETFLAG) != 0)
            result.append(uriFriendlyNamespace);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // XMLSchemaImpl
