package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for IntegerTriple
 * 
 * @generated
 */
public interface BaseIntegerTripleQueryModel extends BaseHelperQueryModel {

    /**
     * IntegerTriple subjectId query model
     * 
     * @generated
     */
    IStringField subjectId();

    /**
     * IntegerTriple predicate query model
     * 
     * @generated
     */
    IStringField predicate();

    /**
     * IntegerTriple object query model
     * 
     * @generated
     */
    INumericField object();

    /**
     * @generated
     */
    public interface ManyIntegerTripleQueryModel extends BaseIntegerTripleQueryModel, IManyQueryModel {

    }

    /**
     * @generated
     */
    public interface IntegerTripleQueryModel extends BaseIntegerTripleQueryModel, ISingleQueryModel {

    }

}
