package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for IntegerIndexValue
 * 
 * @generated
 */
public interface BaseIntegerIndexValueQueryModel extends BaseHelperQueryModel {

    /**
     * IntegerIndexValue key query model
     * 
     * @generated
     */
    IStringField key();

    /**
     * IntegerIndexValue value query model
     * 
     * @generated
     */
    INumericField value();

    /**
     * @generated
     */
    public interface ManyIntegerIndexValueQueryModel extends BaseIntegerIndexValueQueryModel, IManyQueryModel {

    }

    /**
     * @generated
     */
    public interface IntegerIndexValueQueryModel extends BaseIntegerIndexValueQueryModel, ISingleQueryModel {

    }

}
