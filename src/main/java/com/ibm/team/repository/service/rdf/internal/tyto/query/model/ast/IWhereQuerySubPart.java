package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

/**
 * This query part describes the internal query part,
 * which must contain only non empty strings 
 */
public interface IWhereQuerySubPart extends IQueryPart{

}
