package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for BooleanIndexValue
 * 
 * @generated
 */
public interface BaseBooleanIndexValueQueryModel extends BaseHelperQueryModel {

    /**
     * BooleanIndexValue key query model
     * 
     * @generated
     */
    IStringField key();

    /**
     * BooleanIndexValue value query model
     * 
     * @generated
     */
    IBooleanField value();

    /**
     * @generated
     */
    public interface ManyBooleanIndexValueQueryModel extends BaseBooleanIndexValueQueryModel, IManyQueryModel {

    }

    /**
     * @generated
     */
    public interface BooleanIndexValueQueryModel extends BaseBooleanIndexValueQueryModel, ISingleQueryModel {

    }

}
