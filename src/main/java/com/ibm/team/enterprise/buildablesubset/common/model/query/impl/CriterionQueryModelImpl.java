/*
 * Describes the query path for Criterion items: a single parent reference, a many-valued children
 * reference, and eight many-valued extension-entry references, one per value type. The constructor
 * tags the item type as Criterion in the buildablesubset namespace. Every nested model is created
 * on first access while holding the instance lock, rooted at this model's _implementation under
 * its own field name, and cached in a private field. initProperties lists the ten reference names
 * and getReference turns a name back into the matching model, so the accessor, the listed name and
 * the getReference branch must stay in step when a reference is added or renamed.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseCriterionQueryModel;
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

public class CriterionQueryModelImpl extends SimpleItemQueryModelImpl implements BaseCriterionQueryModel.ManyCriterionQueryModel,
    BaseCriterionQueryModel.CriterionQueryModel {

    public CriterionQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // A subclass constructor that calls setItemType again after this one returns replaces this
        // type, as CriterionSubsetQueryModelImpl does.
        _implementation.setItemType("Criterion", "com.ibm.team.enterprise.buildablesubset");
    }

    /**
     * A new CriterionQueryModelImpl builds neither its own parent nor its children, so this
     * self-referencing type creates no endless chain; each level appears only when navigated, as
     * in parent().parent(). Unlike children, parent is not flagged multi-valued here and keeps the
     * new model's default.
     */
    public CriterionQueryModelImpl parent() {
        synchronized (this) {
            if (parent == null) {
                parent = new CriterionQueryModelImpl(_implementation, "parent");
            }
            return parent;
        }
    }

    private CriterionQueryModelImpl parent;

    /**
     * Same lazy pattern as parent, but the reference is flagged multi-valued, so the path can step
     * into several child criteria.
     */
    public CriterionQueryModelImpl children() {
        synchronized (this) {
            if (children == null) {
                children = new CriterionQueryModelImpl(_implementation, "children");
                this.getImplementation(children).setSingleValueRef(false);
            }
            return children;
        }
    }

    private CriterionQueryModelImpl children;

    /**
     * The eight extension accessors share one shape: check the cached field under the lock, build
     * a typed extension-entry model named after the accessor, flag it multi-valued, and return it.
     * The name string must equal the one added in initProperties and tested in getReference.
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
     * Null until bigDecimalExtensions() first runs; read and written only while holding this
     * instance's lock, as are the other cached fields.
     */
    private com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;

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
     * Last of the extension accessors; a new value type would need an accessor, a field, a name in
     * initProperties and a branch in getReference.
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
     * Appends after the superclass's names, so these ten references follow the inherited ones; no
     * fields are added to allFieldNames or allFields.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        allReferenceNames.add("parent");
        allReferenceNames.add("children");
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
     * The calls are virtual, so a subclass that overrides an accessor gets its own version
     * returned from here; a name not listed, including null, falls to the superclass.
     */
    protected AbstractQueryPathModel getReference(String name) {
        if ("parent".equals(name)) return parent();
        if ("children".equals(name)) return children();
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
