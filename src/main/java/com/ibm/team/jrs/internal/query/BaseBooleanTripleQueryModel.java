package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for BooleanTriple
 * 
 * @generated
 */
public interface BaseBooleanTripleQueryModel extends BaseHelperQueryModel {

    /**
     * BooleanTriple subjectId query model
     * 
     * @generated
     */
    IStringField subjectId();

    /**
     * BooleanTriple predicate query model
     * 
     * @generated
     */
    IStringField predicate();

    /**
     * BooleanTriple object query model
     * 
     * @generated
     */
    IBooleanField object();

    /**
     * @generated
     */
    public interface ManyBooleanTripleQueryModel extends BaseBooleanTripleQueryModel, IManyQueryModel {

    }

    /**
     * @generated
     */
    public interface BooleanTripleQueryModel extends BaseBooleanTripleQueryModel, ISingleQueryModel {

    }

}
