package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model for a complex attribute of source code data: a named group of nested attributes.
 */
public interface BaseComplexAttributeQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyComplexAttributeQueryModel extends BaseComplexAttributeQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface ComplexAttributeQueryModel extends BaseComplexAttributeQueryModel, ISingleItemQueryModel {
    }

    /**
     * Get the property query model <code>namespace</code>: the namespace of the attribute.
     */
    public IStringField namespace();

    /**
     * Get the property query model <code>localName</code>: the name of the attribute within its namespace.
     */
    public IStringField localName();

    /**
     * Get the reference query model <code>stringAttributes</code>.
     */
    public BaseStringAttributeQueryModel.ManyStringAttributeQueryModel stringAttributes();

    /**
     * Get the reference query model <code>booleanAttributes</code>.
     */
    public BaseBooleanAttributeQueryModel.ManyBooleanAttributeQueryModel booleanAttributes();

    /**
     * Get the reference query model <code>numberAttributes</code>.
     */
    public BaseNumberAttributeQueryModel.ManyNumberAttributeQueryModel numberAttributes();

    /**
     * Get the reference query model <code>complexAttributes</code>.
     */
    public BaseComplexAttributeQueryModel.ManyComplexAttributeQueryModel complexAttributes();
}
