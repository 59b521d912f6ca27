package com.ibm.team.repository.service.rdf.internal.tyto.query.model.resultset;

import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IResultWriter;

/**
 * 
 * This is the writer that knows how to write a result set
 * 
 *
 */
public interface IResultSetWriter extends IResultWriter<IResultSet, IResultSetRow> {
}
