/*
 * Query model for PrimitiveItem, adding five numeric fields, two boolean fields and a navigable
 * helper reference to the simple item model. The nested interfaces pair it with the many-valued
 * and single-valued item query markers.
 */
package com.ibm.team.repository.internal.tests.primitiveattributes.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.primitiveattributes.query.impl.PrimitiveItemQueryModelImpl;

public interface BasePrimitiveItemQueryModel extends BaseSimpleItemQueryModel {
    
    public static interface ManyPrimitiveItemQueryModel
    extends BasePrimitiveItemQueryModel, IManyItemQueryModel
    {
    }

    public static interface PrimitiveItemQueryModel
    extends BasePrimitiveItemQueryModel, ISingleItemQueryModel
    {
        /**
         * A shared constant built with a null extent and a null field name, used as the starting
         * point for queries over PrimitiveItem.
         */
        public static final PrimitiveItemQueryModel ROOT = new PrimitiveItemQueryModelImpl(null, null);
    }

    public abstract INumericField bigDecimalAttr();

    public abstract INumericField intAttr();

    public abstract INumericField intObjectAttr();

    public abstract INumericField longAttr();

    public abstract INumericField longObjectAttr();

    public abstract IBooleanField boolAttr();

    public abstract IBooleanField boolObjectAttr();

    /**
     * Navigates from the item into its helper, giving a single-valued helper model whose fields
     * can be used in conditions.
     */
    public BasePrimitiveHelperQueryModel.PrimitiveHelperQueryModel helper();

}
