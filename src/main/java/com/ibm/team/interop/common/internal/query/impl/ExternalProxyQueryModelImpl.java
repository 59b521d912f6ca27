/*
 * Builds the query-path model for external proxy items, exposing one enum field (lastSyncStatus),
 * two single references (syncRule, externalState) and eight extension-entry collections. The enum
 * field is created and registered during initProperties. Each reference model is only named there
 * and is built lazily, under a lock on this instance, the first time its accessor or getReference
 * asks for it. Every child model is constructed against the inherited _implementation with its
 * reference name, so it extends this model's query path. getReference is the string-keyed route to
 * the same accessors and falls back to the superclass for any other name.
 */
package com.ibm.team.interop.common.internal.query.impl;

import java.util.List;
import java.util.Map;

/**
 * Query model for proxies of items in an external repository.
 */
public class ExternalProxyQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl
    implements com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel.ManyExternalProxyQueryModel, com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel.ExternalProxyQueryModel {

    /**
     * Child model for the syncRule reference; null until syncRule() first runs, then reused for
     * every later call.
     */
    private com.ibm.team.interop.common.internal.query.impl.SyncRuleQueryModelImpl syncRule;
    
    /**
     * Enum field for lastSyncStatus; unlike the reference models it is assigned in initProperties
     * rather than on first access.
     */
    private com.ibm.team.repository.common.internal.querypath.EnumField lastSyncStatus;
    
    private com.ibm.team.interop.common.internal.query.impl.ExternalStateQueryModelImpl externalState;
    
    /**
     * Extension-entry collection models, one per value type; each stays null until its accessor
     * runs and is then flagged as a many-valued reference.
     */
    private com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions;
    
    /**
     * Passes the extent and field name up to the superclass, then tags the inherited
     * implementation with the item type "ExternalProxy" in the "com.ibm.team.interop" namespace.
     */
    public ExternalProxyQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ExternalProxy", "com.ibm.team.interop");
    }

    /**
     * Creates the sync-rule child model on the first call and returns that same instance
     * afterwards; holding the lock on this across the null check and the assignment keeps two
     * threads from each building their own copy.
     */
    public com.ibm.team.interop.common.internal.query.impl.SyncRuleQueryModelImpl syncRule() {
        synchronized (this) {
            if (syncRule == null)
                syncRule = new com.ibm.team.interop.common.internal.query.impl.SyncRuleQueryModelImpl(_implementation, "syncRule");
            return syncRule;
        }
    }
    
    /**
     * Unsynchronized getter that creates nothing; it returns null if called before initProperties
     * has run.
     */
    public com.ibm.team.repository.common.internal.querypath.EnumField lastSyncStatus() {
        return lastSyncStatus;
    }

    /**
     * Same lazy, locked creation as syncRule(), under the reference name externalState.
     */
    public com.ibm.team.interop.common.internal.query.impl.ExternalStateQueryModelImpl externalState() {
        synchronized (this) {
            if (externalState == null)
                externalState = new com.ibm.team.interop.common.internal.query.impl.ExternalStateQueryModelImpl(_implementation, "externalState");
            return externalState;
        }
    }
    
    /**
     * Every extension accessor follows one pattern: it creates the model under the lock and
     * applies setSingleValueRef(false) right after construction, so no caller can receive the
     * instance before the flag is set.
     */
    public com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
        synchronized (this) {
            if (bigDecimalExtensions == null) {
                bigDecimalExtensions = new com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
                // Marks this reference as holding many values rather than one; syncRule and
                // externalState never receive this call and keep whatever the default is.
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
        }
    }
    public com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
        synchronized (this) {
            if (mediumStringExtensions == null) {
                mediumStringExtensions = new com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
                getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return mediumStringExtensions;
        }
    }
    public com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions() {
        synchronized (this) {
            if (booleanExtensions == null) {
                booleanExtensions = new com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
                getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return booleanExtensions;
        }
    }
    public com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions() {
        synchronized (this) {
            if (longExtensions == null) {
                longExtensions = new com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
                getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
        }
    }
    public com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions() {
        synchronized (this) {
            if (timestampExtensions == null) {
                timestampExtensions = new com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
                getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return timestampExtensions;
        }
    }
    public com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions() {
        synchronized (this) {
            if (intExtensions == null) {
                intExtensions = new com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
                getImplementation(intExtensions).setSingleValueRef(false);
            }
            return intExtensions;
        }
    }
    public com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
        synchronized (this) {
            if (largeStringExtensions == null) {
                largeStringExtensions = new com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
                getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return largeStringExtensions;
        }
    }
    public com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions() {
        synchronized (this) {
            if (stringExtensions == null) {
                stringExtensions = new com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
                getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
        }
    }
    
    /**
     * Calls the superclass first so inherited names are registered before these. It then adds
     * lastSyncStatus to both the field-name list and the name-to-field map, while the ten
     * reference names go only into allReferenceNames, because their models are created later
     * through getReference.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("syncRule");
        this.lastSyncStatus = new com.ibm.team.repository.common.internal.querypath.EnumField(_implementation, "lastSyncStatus");
        allFieldNames.add("lastSyncStatus");
        allFields.put("lastSyncStatus", lastSyncStatus);
        
        // Extension names are listed alphabetically here, in a different order from the accessors;
        // each one must match a branch in getReference, or a lookup of it falls through to the
        // superclass.
        allReferenceNames.add("externalState");
        allReferenceNames.add("bigDecimalExtensions");
        allReferenceNames.add("booleanExtensions");
        allReferenceNames.add("intExtensions");
        allReferenceNames.add("largeStringExtensions");
        allReferenceNames.add("longExtensions");
        allReferenceNames.add("mediumStringExtensions");
        allReferenceNames.add("stringExtensions");
        allReferenceNames.add("timestampExtensions");
    }
    
    /**
     * Resolves a reference name by testing it against each string literal in turn and calling the
     * matching lazy accessor, so the model is created if needed. For example "longExtensions"
     * returns longExtensions(), while a field name such as "lastSyncStatus" matches nothing here.
     * A null name also matches nothing, since equals is called on the literal, and is passed to
     * the superclass.
     */
    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name) {
        if ("syncRule".equals(name)) {
            return syncRule();
        }
        if ("externalState".equals(name)) {
            return externalState();
        }
        if ("bigDecimalExtensions".equals(name)) {
            return bigDecimalExtensions();
        }
        if ("booleanExtensions".equals(name)) {
            return booleanExtensions();
        }
        if ("intExtensions".equals(name)) {
            return intExtensions();
        }
        if ("largeStringExtensions".equals(name)) {
            return largeStringExtensions();
        }
        if ("longExtensions".equals(name)) {
            return longExtensions();
        }
        if ("mediumStringExtensions".equals(name)) {
            return mediumStringExtensions();
        }
        if ("stringExtensions".equals(name)) {
            return stringExtensions();
        }
        if ("timestampExtensions".equals(name)) {
            return timestampExtensions();
        }
    
        // Names not handled above are delegated, so references inherited from the superclass stay
        // reachable.
        return super.getReference(name);
    }

}
