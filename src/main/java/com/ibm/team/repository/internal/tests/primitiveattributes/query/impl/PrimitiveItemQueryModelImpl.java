/*
 * Query model implementation for PrimitiveItem. The constructor tags the underlying path with the
 * item type and its namespace. initProperties creates five numeric fields and two boolean fields,
 * and lists each name and maps each name to its field. helper is listed only as a reference name,
 * and its model is built lazily on first use through helper() or getReference("helper").
 */
package com.ibm.team.repository.internal.tests.primitiveattributes.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.primitiveattributes.query.BasePrimitiveItemQueryModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class PrimitiveItemQueryModelImpl
extends SimpleItemQueryModelImpl
implements BasePrimitiveItemQueryModel.ManyPrimitiveItemQueryModel, BasePrimitiveItemQueryModel.PrimitiveItemQueryModel
{

    private NumericField bigDecimalAttr;

    private NumericField intAttr;

    private NumericField intObjectAttr;

    private NumericField longAttr;

    private NumericField longObjectAttr;

    private BooleanField boolAttr;

    private BooleanField boolObjectAttr;

    /**
     * Lazily created and guarded by this object's monitor, so it is null until the first call to
     * helper().
     */
    private PrimitiveHelperQueryModelImpl helper;

    public PrimitiveItemQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Runs after the superclass constructor, which sets up _implementation.
        _implementation.setItemType("PrimitiveItem", "com.ibm.team.repository.internal.tests.primitiveattributes"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Like the other field getters, this returns null until initProperties has assigned the field.
     */
    public NumericField bigDecimalAttr() {
        return bigDecimalAttr;
    }

    public NumericField intAttr() {
        return intAttr;
    }

    public NumericField intObjectAttr() {
        return intObjectAttr;
    }

    public NumericField longAttr() {
        return longAttr;
    }

    public NumericField longObjectAttr() {
        return longObjectAttr;
    }

    public BooleanField boolAttr() {
        return boolAttr;
    }

    public BooleanField boolObjectAttr() {
        return boolObjectAttr;
    }

    public PrimitiveHelperQueryModelImpl helper() {
        // The lock keeps two concurrent first calls from creating two helper models. Repeated
        // calls return the same instance.
        synchronized (this) {
            if (helper == null) {
                // Passes this model's _implementation as the extent and "helper" as the field
                // name.
                helper = new PrimitiveHelperQueryModelImpl(_implementation, "helper"); //$NON-NLS-1$
            }
            return helper;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Numeric fields carry the Java class name of their value type: BigDecimal here, Integer
        // for both int fields and Long for both long fields. The primitive and wrapper variants
        // therefore share a type name, while the boolean fields take none.
        bigDecimalAttr = new NumericField(_implementation, "bigDecimalAttr", BigDecimal.class.getName()); //$NON-NLS-1$
        allFieldNames.add("bigDecimalAttr"); //$NON-NLS-1$
        allFields.put("bigDecimalAttr", bigDecimalAttr); //$NON-NLS-1$
        intAttr = new NumericField(_implementation, "intAttr", Integer.class.getName()); //$NON-NLS-1$
        allFieldNames.add("intAttr"); //$NON-NLS-1$
        allFields.put("intAttr", intAttr); //$NON-NLS-1$
        intObjectAttr = new NumericField(_implementation, "intObjectAttr", Integer.class.getName()); //$NON-NLS-1$
        allFieldNames.add("intObjectAttr"); //$NON-NLS-1$
        allFields.put("intObjectAttr", intObjectAttr); //$NON-NLS-1$
        longAttr = new NumericField(_implementation, "longAttr", Long.class.getName()); //$NON-NLS-1$
        allFieldNames.add("longAttr"); //$NON-NLS-1$
        allFields.put("longAttr", longAttr); //$NON-NLS-1$
        longObjectAttr = new NumericField(_implementation, "longObjectAttr", Long.class.getName()); //$NON-NLS-1$
        allFieldNames.add("longObjectAttr"); //$NON-NLS-1$
        allFields.put("longObjectAttr", longObjectAttr); //$NON-NLS-1$
        boolAttr = new BooleanField(_implementation, "boolAttr"); //$NON-NLS-1$
        allFieldNames.add("boolAttr"); //$NON-NLS-1$
        allFields.put("boolAttr", boolAttr); //$NON-NLS-1$
        boolObjectAttr = new BooleanField(_implementation, "boolObjectAttr"); //$NON-NLS-1$
        allFieldNames.add("boolObjectAttr"); //$NON-NLS-1$
        allFields.put("boolObjectAttr", boolObjectAttr); //$NON-NLS-1$
        // Registered only as a reference name, with no entry in the field map. The model itself is
        // built on demand through getReference.
        allReferenceNames.add("helper"); //$NON-NLS-1$
    }

    /**
     * "helper" resolves to the lazily built helper model. Any other name, null included, is passed
     * to the superclass lookup.
     */
    protected AbstractQueryPathModel getReference(String name) {
        if ("helper".equals(name)) {
            return helper();
        }
        return super.getReference(name);
    }
}
