/*
 * Query model implementation for helpers, adding optionalIntAttr to the fields registered by the
 * helper base class.
 */
package com.ibm.team.repository.internal.tests.primitiveattributes.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.primitiveattributes.query.BasePrimitiveHelperQueryModel;

import java.util.List;
import java.util.Map;

public class PrimitiveHelperQueryModelImpl
extends HelperQueryModelImpl
implements BasePrimitiveHelperQueryModel.ManyPrimitiveHelperQueryModel, BasePrimitiveHelperQueryModel.PrimitiveHelperQueryModel
{

    private NumericField optionalIntAttr;

    public PrimitiveHelperQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }

    public NumericField optionalIntAttr() {
        return optionalIntAttr;
    }

    /**
     * The superclass fields are registered first, then optionalIntAttr is built on this model's
     * _implementation with the Integer type name. Its name goes into the field list, and the field
     * goes into the map under the same key. optionalIntAttr() returns null until this has run.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        optionalIntAttr = new NumericField(_implementation, "optionalIntAttr", Integer.class.getName()); //$NON-NLS-1$
        allFieldNames.add("optionalIntAttr"); //$NON-NLS-1$
        allFields.put("optionalIntAttr", optionalIntAttr); //$NON-NLS-1$
    }
}
