/*
 * Builds the query model for the DiagnosticTestResultItem type: three string fields and eight
 * many-valued extension-entry references. The constructor records the item type on the inherited
 * _implementation object, and every field and reference here is built on that same object.
 * initProperties creates the string fields and registers the field and reference names. The
 * reference models themselves are only created on first use, either through their typed accessors
 * or through getReference. Both routes share the same cached instance, and names that are not
 * matched here are passed to the superclass.
 */
package com.ibm.team.repository.service.diagnostic.diagnostictests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.repository.service.diagnostic.diagnostictests.query.BaseDiagnosticTestResultItemQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implements both the single-item and the many-item query model interfaces, so one instance serves
 * both shapes of query.
 */
public class DiagnosticTestResultItemQueryModelImpl extends SimpleItemQueryModelImpl implements BaseDiagnosticTestResultItemQueryModel.ManyDiagnosticTestResultItemQueryModel, BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel {

    // Data members for fields

    private StringField testId;
    /**
     * Like testId and status, this stays null until initProperties assigns it, and the accessors
     * return it as it stands.
     */
    private StringField nodeId;
    private StringField status;

    // Data members for references
    private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
    /**
     * Each reference field is null until its accessor first runs, and it keeps the same instance
     * after that.
     */
    private BooleanExtensionEntryQueryModelImpl booleanExtensions;
    private IntExtensionEntryQueryModelImpl intExtensions;
    private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
    private LongExtensionEntryQueryModelImpl longExtensions;
    private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
    private StringExtensionEntryQueryModelImpl stringExtensions;
    private TimestampExtensionEntryQueryModelImpl timestampExtensions;

    /**
     * Creates the query model for the given extent and field.
     *
     * @param anExtent
     * @param aField
     */
    public DiagnosticTestResultItemQueryModelImpl(IQueryPath anExtent, String aField) {
        // The superclass is set up first, because the next line and every later field and
        // reference use the inherited _implementation.
        super(anExtent, aField);

        // Sets the item type name and its namespace on the shared implementation object that all
        // fields and references of this model are attached to.
        _implementation.setItemType("DiagnosticTestResultItem", //$NON-NLS-1$
                                             "com.ibm.team.diagnostictests"); //$NON-NLS-1$
    }


    /**
     * Returns the field built in initProperties, or null if that method has not run yet.
     */
    public StringField testId() {
        return (StringField)testId;
    }

    public StringField nodeId() {
        return (StringField)nodeId;
    }

    public StringField status() {
        return (StringField)status;
    }

    /**
     * Creates the model lazily while holding this instance's lock, so two threads calling at once
     * both get the same object. The first call builds it on _implementation under the reference
     * name "bigDecimalExtensions", and later calls return the cached one.
     */
    public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
        synchronized (this) {
            if (bigDecimalExtensions == null) {
                bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions"); //$NON-NLS-1$
                // Marks the reference as many-valued. This happens inside the lock, before the
                // model is returned, so no caller ever sees the model before the flag is set.
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return (BigDecimalExtensionEntryQueryModelImpl)bigDecimalExtensions;
        }
    }

    /**
     * Follows the same lazy, locked, many-valued pattern as bigDecimalExtensions, under the name
     * "booleanExtensions".
     */
    public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
        synchronized (this) {
            if (booleanExtensions == null) {
                booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions"); //$NON-NLS-1$
                getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return (BooleanExtensionEntryQueryModelImpl)booleanExtensions;
        }
    }

    /**
     * Follows the same lazy pattern; the string passed to the constructor must match the name
     * registered in initProperties and the one tested in getReference.
     */
    public IntExtensionEntryQueryModelImpl intExtensions() {
        synchronized (this) {
            if (intExtensions == null) {
                intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions"); //$NON-NLS-1$
                getImplementation(intExtensions).setSingleValueRef(false);
            }
            return (IntExtensionEntryQueryModelImpl)intExtensions;
        }
    }

    /**
     * Follows the same lazy pattern, under the name "largeStringExtensions".
     */
    public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
        synchronized (this) {
            if (largeStringExtensions == null) {
                largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions"); //$NON-NLS-1$
                getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return (LargeStringExtensionEntryQueryModelImpl)largeStringExtensions;
        }
    }

    /**
     * Follows the same lazy pattern, under the name "longExtensions".
     */
    public LongExtensionEntryQueryModelImpl longExtensions() {
        synchronized (this) {
            if (longExtensions == null) {
                longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions"); //$NON-NLS-1$
                getImplementation(longExtensions).setSingleValueRef(false);
            }
            return (LongExtensionEntryQueryModelImpl)longExtensions;
        }
    }

    /**
     * Follows the same lazy pattern, under the name "mediumStringExtensions".
     */
    public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
        synchronized (this) {
            if (mediumStringExtensions == null) {
                mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions"); //$NON-NLS-1$
                getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return (MediumStringExtensionEntryQueryModelImpl)mediumStringExtensions;
        }
    }

    /**
     * Follows the same lazy pattern, under the name "stringExtensions".
     */
    public StringExtensionEntryQueryModelImpl stringExtensions() {
        synchronized (this) {
            if (stringExtensions == null) {
                stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions"); //$NON-NLS-1$
                getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return (StringExtensionEntryQueryModelImpl)stringExtensions;
        }
    }

    /**
     * Follows the same lazy pattern, under the name "timestampExtensions".
     */
    public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
        synchronized (this) {
            if (timestampExtensions == null) {
                timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions"); //$NON-NLS-1$
                getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return (TimestampExtensionEntryQueryModelImpl)timestampExtensions;
        }
    }

    // Protected methods below this point

    /* (non-Javadoc)
    * @see com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel#initProperties()
    */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // The superclass registers its own fields and references first, so these names are
        // appended after the inherited ones in the shared lists.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Each field is built on _implementation, and its name is then added to allFieldNames and
        // mapped to the object in allFields. The same string is used in all three places, so a
        // lookup by name finds this exact field.
        testId = new StringField(_implementation, "testId"); //$NON-NLS-1$
        allFieldNames.add("testId"); //$NON-NLS-1$
        allFields.put("testId", testId); //$NON-NLS-1$
        nodeId = new StringField(_implementation, "nodeId"); //$NON-NLS-1$
        allFieldNames.add("nodeId"); //$NON-NLS-1$
        allFields.put("nodeId", nodeId); //$NON-NLS-1$
        status = new StringField(_implementation, "status"); //$NON-NLS-1$
        allFieldNames.add("status"); //$NON-NLS-1$
        allFields.put("status", status); //$NON-NLS-1$


        // Only the names of the references are registered here. Their models are built later, on
        // demand, through getReference or the typed accessors.
        allReferenceNames.add("bigDecimalExtensions"); //$NON-NLS-1$
        allReferenceNames.add("booleanExtensions"); //$NON-NLS-1$
        allReferenceNames.add("intExtensions"); //$NON-NLS-1$
        allReferenceNames.add("largeStringExtensions"); //$NON-NLS-1$
        allReferenceNames.add("longExtensions"); //$NON-NLS-1$
        allReferenceNames.add("mediumStringExtensions"); //$NON-NLS-1$
        allReferenceNames.add("stringExtensions"); //$NON-NLS-1$
        allReferenceNames.add("timestampExtensions"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel#getReference(java.lang.String)
     */
    protected AbstractQueryPathModel getReference(String name) {
        // Calling equals on the literal means a null name matches nothing here and falls through
        // to the superclass. For example, the name "intExtensions" fails the first two tests and
        // returns the model from intExtensions(), creating it on first use.
        if ("bigDecimalExtensions".equals(name)) //$NON-NLS-1$
            return bigDecimalExtensions();
        if ("booleanExtensions".equals(name)) //$NON-NLS-1$
            return booleanExtensions();
        if ("intExtensions".equals(name)) //$NON-NLS-1$
            return intExtensions();
        if ("largeStringExtensions".equals(name)) //$NON-NLS-1$
            return largeStringExtensions();
        if ("longExtensions".equals(name)) //$NON-NLS-1$
            return longExtensions();
        if ("mediumStringExtensions".equals(name)) //$NON-NLS-1$
            return mediumStringExtensions();
        if ("stringExtensions".equals(name)) //$NON-NLS-1$
            return stringExtensions();
        if ("timestampExtensions".equals(name)) //$NON-NLS-1$
            return timestampExtensions();
        // Names that match none of the eight references, such as fields or inherited references,
        // are resolved by the superclass.
        return super.getReference(name);
    }
}
