/*
 * Query model for helper objects, adding the numeric field optionalIntAttr to the base helper
 * model. The nested interfaces pair it with the many-valued and single-valued query model markers.
 */
package com.ibm.team.repository.internal.tests.primitiveattributes.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;

public interface BasePrimitiveHelperQueryModel extends BaseHelperQueryModel {
    
    public static interface ManyPrimitiveHelperQueryModel
    extends BasePrimitiveHelperQueryModel, IManyQueryModel
    {
    }

    public static interface PrimitiveHelperQueryModel
    extends BasePrimitiveHelperQueryModel, ISingleQueryModel
    {

    }

    public abstract INumericField optionalIntAttr();

}
