/*
 * Helper query model for triples whose subjectId and predicate are strings but whose object is a
 * date-time field. The single and many nested interfaces differ only in the cardinality interface
 * they extend.
 */
package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * subjectId predicate object where object is a timestamp.
 */
@SuppressWarnings( "all" )
public interface BaseTimestampTripleQueryModel extends BaseHelperQueryModel {

    public IStringField subjectId();

    public IStringField predicate();

    /**
     * This is the only field whose type differs from BaseStringTripleQueryModel and
     * BaseUrlTripleQueryModel.
     */
    public IDateTimeField object();

    public interface TimestampTripleQueryModel extends BaseTimestampTripleQueryModel, ISingleQueryModel {

    }

    public interface ManyTimestampTripleQueryModel extends BaseTimestampTripleQueryModel, IManyQueryModel {

    }

}
