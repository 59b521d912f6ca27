/*
 * Describes the query path for CriterionSubset items, extending the Criterion path with a single
 * subset reference that leads to a Criterion model. It redeclares all eight extension-entry
 * accessors with private fields of its own, which hide the superclass fields of the same names;
 * since every superclass accessor for them is overridden, the superclass's cached extension fields
 * are never filled on an instance of this class. Construction, lazy caching under the instance
 * lock and name registration follow the superclass pattern, and the inherited parent and children
 * references still resolve through the superclass.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseCriterionSubsetQueryModel;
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

public class CriterionSubsetQueryModelImpl extends CriterionQueryModelImpl
    implements
    BaseCriterionSubsetQueryModel.ManyCriterionSubsetQueryModel,
    BaseCriterionSubsetQueryModel.CriterionSubsetQueryModel {

    public CriterionSubsetQueryModelImpl(IQueryPath anExtent, String aField) {
        // The superclass constructor runs first and sets the type to Criterion; this second
        // setItemType call leaves CriterionSubset as the recorded type.
        super(anExtent, aField);
        _implementation.setItemType("CriterionSubset", "com.ibm.team.enterprise.buildablesubset");
    }

    /**
     * Returns a plain CriterionQueryModelImpl, not a subset model, so a path through subset
     * reaches only Criterion references; like parent in the superclass, it is not flagged
     * multi-valued.
     */
    public CriterionQueryModelImpl subset() {
        synchronized (this) {
            if (subset == null) {
                subset = new CriterionQueryModelImpl(_implementation, "subset");
            }
            return subset;
        }
    }

    private CriterionQueryModelImpl subset;

    /**
     * Overrides the superclass accessor and caches in this class's own field, so when the
     * superclass's getReference calls bigDecimalExtensions() it receives this instance's model.
     */
    public com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
        synchronized (this) {
            if (bigDecimalExtensions == null) {
                bigDecimalExtensions = new com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl(_implementation,
                    "bigDecimalExtensions");
                this.getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
        }
    }

    /**
     * Hides the superclass's private field of the same name; each extension field below does the
     * same.
     */
    private com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;

    /**
     * Each remaining override repeats the same check, build, flag and return steps, and it
     * synchronizes on the same object as the superclass accessors.
     */
    public com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions() {
        synchronized (this) {
            if (booleanExtensions == null) {
                booleanExtensions = new com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl(_implementation,
                    "booleanExtensions");
                this.getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return booleanExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions;

    public com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions() {
        synchronized (this) {
            if (intExtensions == null) {
                intExtensions = new com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl(_implementation,
                    "intExtensions");
                this.getImplementation(intExtensions).setSingleValueRef(false);
            }
            return intExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions;

    public com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
        synchronized (this) {
            if (largeStringExtensions == null) {
                largeStringExtensions = new com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl(_implementation,
                    "largeStringExtensions");
                this.getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return largeStringExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions;

    public com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions() {
        synchronized (this) {
            if (longExtensions == null) {
                longExtensions = new com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl(_implementation,
                    "longExtensions");
                this.getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions;

    public com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
        synchronized (this) {
            if (mediumStringExtensions == null) {
                mediumStringExtensions = new com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl(_implementation,
                    "mediumStringExtensions");
                this.getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return mediumStringExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;

    public com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions() {
        synchronized (this) {
            if (stringExtensions == null) {
                stringExtensions = new com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl(_implementation,
                    "stringExtensions");
                this.getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions;

    /**
     * As with the other overrides, the field name passed here must stay equal to the string in
     * initProperties and getReference.
     */
    public com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions() {
        synchronized (this) {
            if (timestampExtensions == null) {
                timestampExtensions = new com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl(_implementation,
                    "timestampExtensions");
                this.getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return timestampExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions;

    /**
     * The superclass call appends parent, children and the eight extension names first; subset and
     * the extension names are then appended after them.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        allReferenceNames.add("subset");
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
     * Checked before the superclass's branches, so subset and the extension names resolve here;
     * parent and children fall through to the superclass, which returns its own cached models.
     */
    protected AbstractQueryPathModel getReference(String name) {
        if ("subset".equals(name)) return subset();
        if ("bigDecimalExtensions".equals(name)) return bigDecimalExtensions();
        if ("booleanExtensions".equals(name)) return booleanExtensions();
        if ("intExtensions".equals(name)) return intExtensions();
        if ("largeStringExtensions".equals(name)) return largeStringExtensions();
        if ("longExtensions".equals(name)) return longExtensions();
        if ("mediumStringExtensions".equals(name)) return mediumStringExtensions();
        if ("stringExtensions".equals(name)) return stringExtensions();
        if ("timestampExtensions".equals(name)) return timestampExtensions();
        return super.getReference(name);
    }
}
