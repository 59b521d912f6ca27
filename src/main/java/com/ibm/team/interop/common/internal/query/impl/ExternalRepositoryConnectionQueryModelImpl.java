/*
 * Builds the query-path model for external repository connection items: one string field (name), a
 * project-area reference and eight extension-entry collections. The name field is built and
 * registered in initProperties. The reference models are only listed there by name, and each is
 * constructed on first request by its accessor, under a lock on this instance. All child models
 * are attached to the inherited _implementation with their reference names. getReference lets
 * callers reach those accessors by string, and unknown names are passed to the superclass.
 */
package com.ibm.team.interop.common.internal.query.impl;

import java.util.List;
import java.util.Map;

/**
 * Query model for connections to an external repository.
 */
public class ExternalRepositoryConnectionQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl
    implements com.ibm.team.interop.common.internal.query.BaseExternalRepositoryConnectionQueryModel.ManyExternalRepositoryConnectionQueryModel, com.ibm.team.interop.common.internal.query.BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel {

    /**
     * String field for the connection name; assigned in initProperties, so it is null before that
     * method runs.
     */
    private com.ibm.team.repository.common.internal.querypath.StringField name;
    
    /**
     * Child model for the projectArea reference, a type from the process query package; null until
     * projectArea() first runs, then reused.
     */
    private com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl projectArea;
    
    /**
     * Extension-entry models, one per value type; each is created on first access and flagged as
     * many-valued.
     */
    private com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions;
    
    private com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions;
    
    /**
     * Passes the extent and field up, then sets the item type to "ExternalRepositoryConnection" in
     * the "com.ibm.team.interop" namespace on the inherited implementation.
     */
    public ExternalRepositoryConnectionQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ExternalRepositoryConnection", "com.ibm.team.interop");
    }

    /**
     * Unsynchronized getter for the eagerly built field; it never creates anything itself and
     * returns null before initProperties.
     */
    public com.ibm.team.repository.common.internal.querypath.StringField name() {
        return name;
    }

    /**
     * Lazily creates the project-area model. The lock on this spans the null check and the
     * assignment, so concurrent first calls share one instance.
     */
    public com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl projectArea() {
        synchronized (this) {
            if (projectArea == null)
                projectArea = new com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl(_implementation, "projectArea");
            return projectArea;
        }
    }
    
    /**
     * Each extension accessor builds its model once and calls setSingleValueRef(false) while still
     * holding the lock, so any caller that goes through an accessor only sees the model with the
     * flag already applied.
     */
    public com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
        synchronized (this) {
            if (bigDecimalExtensions == null) {
                bigDecimalExtensions = new com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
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
    public com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions() {
        synchronized (this) {
            if (longExtensions == null) {
                longExtensions = new com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
                getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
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
    public com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions() {
        synchronized (this) {
            if (stringExtensions == null) {
                stringExtensions = new com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
                getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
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
    
    /**
     * Runs the superclass registration first, then creates the name field and records it in both
     * allFieldNames and allFields under the key "name". The nine reference names go only into
     * allReferenceNames and get no model here.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        this.name = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);
        
        // Each reference name added here needs a matching branch in getReference; otherwise a
        // lookup of it falls through to the superclass.
        allReferenceNames.add("projectArea");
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
     * Here name is the String parameter and shadows the name field, so the comparisons below never
     * touch the StringField. Each literal is tested in turn and the matching accessor is called;
     * for example "stringExtensions" returns stringExtensions() and creates the model if absent.
     * "name" itself is a field, not a reference, so it reaches super.getReference.
     */
    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name) {
        if ("projectArea".equals(name)) {
            return projectArea();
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
    
        // The fallback keeps references inherited from the superclass resolvable by name.
        return super.getReference(name);
    }

}
