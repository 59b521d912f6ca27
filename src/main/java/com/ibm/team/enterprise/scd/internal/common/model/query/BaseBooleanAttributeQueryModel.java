package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model for a boolean attribute of source code data.
 */
public interface BaseBooleanAttributeQueryModel extends BaseHelperQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyBooleanAttributeQueryModel extends BaseBooleanAttributeQueryModel, IManyQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface BooleanAttributeQueryModel extends BaseBooleanAttributeQueryModel, ISingleQueryModel {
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
     * Get the property query model <code>value</code>: the boolean value.
     */
    public IBooleanField value();
}
