/*
 * Helper query model for URL triples, with string fields for subjectId, predicate and object. It
 * has the same shape as BaseStringTripleQueryModel but is a separate type.
 */
package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * subjectId predicate object for url triples.
 * <br>
 * All of these values are strings.
 */
@SuppressWarnings( "all" )
public interface BaseUrlTripleQueryModel extends BaseHelperQueryModel {

    public IStringField subjectId();

    public IStringField predicate();

    public IStringField object();

    public interface UrlTripleQueryModel extends BaseUrlTripleQueryModel, ISingleQueryModel {

    }

    public interface ManyUrlTripleQueryModel extends BaseUrlTripleQueryModel, IManyQueryModel {

    }

}
