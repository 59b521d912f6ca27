/*
 * Builds the query-path model for items typed "SyncInfo" on top of the simple-item query model,
 * adding eight extension-entry children, one per value kind. Each child is built on first access
 * inside a synchronized block and then reused, so one model instance hands out one child per kind.
 * initProperties lists the eight reference names, and getReference turns each listed name into its
 * accessor, passing unknown names to SimpleItemQueryModelImpl. The two methods must spell each
 * name identically.
 */
package com.ibm.team.interop.common.internal.query.impl;

import com.ibm.team.interop.common.internal.query.BaseSyncInfoQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implements both ManySyncInfoQueryModel and SyncInfoQueryModel from BaseSyncInfoQueryModel in a
 * single class.
 */
public class SyncInfoQueryModelImpl extends SimpleItemQueryModelImpl implements BaseSyncInfoQueryModel.ManySyncInfoQueryModel, BaseSyncInfoQueryModel.SyncInfoQueryModel {

    /**
     * Each of these fields is null until the matching accessor runs for the first time; after that
     * it keeps the same child for the life of this model.
     */
    private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
    private BooleanExtensionEntryQueryModelImpl booleanExtensions;
    private IntExtensionEntryQueryModelImpl intExtensions;
    private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
    private LongExtensionEntryQueryModelImpl longExtensions;
    private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
    private StringExtensionEntryQueryModelImpl stringExtensions;
    private TimestampExtensionEntryQueryModelImpl timestampExtensions;

    /**
     * After the superclass constructor returns, stamps the inherited _implementation with the type
     * name "SyncInfo" and the "com.ibm.team.interop" string.
     */
    public SyncInfoQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("SyncInfo", "com.ibm.team.interop");
    }

    /**
     * The null check and the assignment sit in one lock on this, so two threads calling at once
     * cannot each build a separate child.
     */
    public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions(){
        synchronized (this) {
            if (bigDecimalExtensions == null) {
                bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
                // Sets setSingleValueRef(false) on the new child before returning it, while the
                // lock is still held.
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
        }

    }

    /**
     * Same once-only creation, for the name "booleanExtensions".
     */
    public BooleanExtensionEntryQueryModelImpl booleanExtensions(){
        synchronized (this) {
            if (booleanExtensions == null) {
                booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
                getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return booleanExtensions;
        }

    }

    /**
     * Same once-only creation, for the name "intExtensions".
     */
    public IntExtensionEntryQueryModelImpl intExtensions(){
        synchronized (this) {
            if (intExtensions == null) {
                intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
                getImplementation(intExtensions).setSingleValueRef(false);
            }
            return intExtensions;
        }

    }

    /**
     * Same once-only creation, for the name "largeStringExtensions".
     */
    public LargeStringExtensionEntryQueryModelImpl largeStringExtensions(){
        synchronized (this) {
            if (largeStringExtensions == null) {
                largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
                getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return largeStringExtensions;
        }

    }

    /**
     * Same once-only creation, for the name "longExtensions".
     */
    public LongExtensionEntryQueryModelImpl longExtensions(){
        synchronized (this) {
            if (longExtensions == null) {
                longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
                getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
        }

    }

    /**
     * Same once-only creation, for the name "mediumStringExtensions".
     */
    public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions(){
        synchronized (this) {
            if (mediumStringExtensions == null) {
                mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
                getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return mediumStringExtensions;
        }

    }

    /**
     * Same once-only creation, for the name "stringExtensions".
     */
    public StringExtensionEntryQueryModelImpl stringExtensions(){
        synchronized (this) {
            if (stringExtensions == null) {
                stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
                getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
        }

    }

    /**
     * Same once-only creation, for the name "timestampExtensions".
     */
    public TimestampExtensionEntryQueryModelImpl timestampExtensions(){
        synchronized (this) {
            if (timestampExtensions == null) {
                timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
                getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return timestampExtensions;
        }

    }

    /**
     * Calls super first so the inherited names come first, then appends the eight names below
     * without creating any children.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // These strings double as the keys in getReference; renaming one here without renaming it
        // there would leave that listed name to be resolved by the superclass.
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
     * Resolves by straight string comparison; for example, getReference("intExtensions") fails the
     * first two tests, matches the third and returns intExtensions(), the same object a direct
     * call would give.
     */
    protected AbstractQueryPathModel getReference(String name) {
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
        // Names not matched above, null included, go to SimpleItemQueryModelImpl unchanged.
        return super.getReference(name);
    }

}
