/*
 * Query model implementation for atom collections. It extends the resource query model, sets the
 * item type to AtomCollection in the com.ibm.team.jrs namespace, and adds eight extension-entry
 * references, one per value type. Each reference is built lazily on first access while holding the
 * lock on this object, and is marked as not single-valued. initProperties only registers the
 * reference names. getReference maps a name to the matching accessor, so a lookup by name triggers
 * the same lazy creation, and any other name is passed to the resource model.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseAtomCollectionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;

import java.util.List;
import java.util.Map;

public class AtomCollectionQueryModelImpl extends ResourceQueryModelImpl implements
                BaseAtomCollectionQueryModel.ManyAtomCollectionQueryModel,
                BaseAtomCollectionQueryModel.AtomCollectionQueryModel {

    /**
     * Each of these holds null until its accessor first runs, so code in this class must read them
     * through the accessors.
     */
    private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
    private BooleanExtensionEntryQueryModelImpl    booleanExtensions;
    private IntExtensionEntryQueryModelImpl        intExtensions;
    private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
    private LongExtensionEntryQueryModelImpl       longExtensions;
    private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
    private StringExtensionEntryQueryModelImpl     stringExtensions;
    private TimestampExtensionEntryQueryModelImpl  timestampExtensions;

    /**
     * The item type is set after the superclass constructor returns, so this value replaces any
     * item type set on _implementation during that construction.
     */
    public AtomCollectionQueryModelImpl( IQueryPath anExtent, String aField ) {
        super(anExtent, aField);
        _implementation.setItemType("AtomCollection", "com.ibm.team.jrs");
    }

    /**
     * The null check and the assignment both sit inside synchronized(this), so concurrent first
     * calls create one instance and later calls return that cached instance. The child model is
     * attached to this model's _implementation under the reference name, and
     * setSingleValueRef(false) marks the reference as multi-valued.
     */
    public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
        synchronized (this) {
            if (bigDecimalExtensions == null) {
                bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
        }
    }

    /**
     * Follows the same locked, lazy pattern as bigDecimalExtensions(). The name string must match
     * the one registered in initProperties and tested in getReference.
     */
    public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
        synchronized (this) {
            if (booleanExtensions == null) {
                booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
                getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return booleanExtensions;
        }
    }

    /**
     * Created once under the lock. The name "intExtensions" links this accessor to its entry in
     * allReferenceNames.
     */
    public IntExtensionEntryQueryModelImpl intExtensions() {
        synchronized (this) {
            if (intExtensions == null) {
                intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
                getImplementation(intExtensions).setSingleValueRef(false);
            }
            return intExtensions;
        }
    }

    /**
     * Same pattern as the other accessors. Renaming the string here requires the same change in
     * initProperties and getReference.
     */
    public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
        synchronized (this) {
            if (largeStringExtensions == null) {
                largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
                getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return largeStringExtensions;
        }
    }


    /**
     * Created once under the lock, then marked as multi-valued.
     */
    public LongExtensionEntryQueryModelImpl longExtensions() {
        synchronized (this) {
            if (longExtensions == null) {
                longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
                getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
        }
    }

    /**
     * Same lazy, synchronized creation as the other seven accessors.
     */
    public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
        synchronized (this) {
            if (mediumStringExtensions == null) {
                mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
                getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return mediumStringExtensions;
        }
    }


    /**
     * Created on first call with the name "stringExtensions". Every later call returns the same
     * instance.
     */
    public StringExtensionEntryQueryModelImpl stringExtensions() {
        synchronized (this) {
            if (stringExtensions == null) {
                stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
                getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
        }
    }


    /**
     * Last of the eight accessors, following the same pattern. Adding a ninth extension type needs
     * a field, an accessor like this one, a name in initProperties and a branch in getReference.
     */
    public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
        synchronized (this) {
            if (timestampExtensions == null) {
                timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
                getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return timestampExtensions;
        }
    }

    /**
     * Only reference names are added, with no entries in allFields. The reference models are built
     * on demand by the accessors instead of being created here. The superclass runs first, so the
     * resource fields and references come before these eight names.
     */
    protected void initProperties( List allFieldNames, List allReferenceNames, Map allFields ) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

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
     * Names are matched by exact, case-sensitive equals. For example,
     * getReference("intExtensions") calls intExtensions(), which creates and caches the model if
     * needed and returns it. A null name or a name not among the eight reaches the superclass
     * call.
     */
    protected AbstractQueryPathModel getReference( String name ) {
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
        // Any name not handled here is resolved by ResourceQueryModelImpl.
        return super.getReference(name);
    }
}
