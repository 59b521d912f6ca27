/*
 * Rejects a missing query, then packages one generation run into a SqlQuery holding the SQL text,
 * the output column types, the query's parameter types and the argument position map.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;

public class SqlQueryGenerator  {

	static final String QUERY_NULL_MSG =  Messages.getServerString("SqlQueryGenerator.QueryNull"); //$NON-NLS-1$

    private IMappingService mappingService;
    private IComponentMetadataProviderManagerService cmpms;
		
	private AstQuery fQuery;
	

	/**
	 * The services are stored before the null check, and a null query throws
	 * InternalRepositoryException with QUERY_NULL_MSG.
	 */
	public SqlQueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery q) throws InternalRepositoryException {
        this.mappingService = mappingService;
        this.cmpms = cmpms;
		if (q == null) {
			throw new InternalRepositoryException(QUERY_NULL_MSG);
		}
		query(q);
	}
	
	public AstQuery query() {
		return fQuery;
	}
	
	public void query(AstQuery q) {
		fQuery = q;
	}
	
	/**
	 * A new QueryGenerator is built on each call. The SQL text is generated first because the
	 * argument position map is handed to the where and having generators during that step and is
	 * read only afterwards.
	 */
	public SqlQuery generate() throws InternalRepositoryException {
		SqlQuery sqlQuery = new SqlQuery();
		QueryGenerator generator = new QueryGenerator(cmpms, mappingService, query());
		sqlQuery.query(generator.toSqlQuery());
		sqlQuery.outputShape(generator.outputTypes());
		sqlQuery.parmTypes(query().getParameterTypes());
		sqlQuery.inputArgMap(generator.argPositionMap());		
		return sqlQuery;
	}
	
}
