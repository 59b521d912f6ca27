/*
 * Turns a parsed query into SQL, runs it on one JDBC connection and returns an open row reader.
 * doServerQueryData checks the query, builds temporary tables for in-list values, generates SQL
 * from the query and those tables, and records the output column types on the query. It then
 * expands the parameters and hands everything, including the temp table manager, to rowFetch. The
 * temp tables are dropped here only when no result was produced. Failures are logged with the
 * query, its parameters and any SQL, at error level or at debug level during schema updates or
 * migration, then rethrown. doQueryData reads every row and then releases the reader.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQuery;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQueryGenerator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecuteDataQuery {
	/**
	 * Template bound with the SQL text when executing the statement fails in rowFetch.
	 */
	static final String ERROR_EXEC_STMT_MSG = Messages.getServerString("ExecuteDataQuery.ErrorExecutingStmt");
	private Connection fConnection;
	private IComponentMetadataProviderManagerService fCmpms;
	private IMappingService fMappingService;
	protected static Log logger = LogFactory
			.getLog(ExecuteDataQuery.class);
	
	/**
	 * The connection is used for building and dropping temp tables and for running the statement,
	 * so all of them share one connection.
	 */
	public ExecuteDataQuery(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, Connection c) {
		connection(c);
		cmpms(cmpms);
		mappingService(mappingService);
	}
	private void connection(Connection connection) {fConnection = connection;}
	private Connection connection() {return fConnection;}
	private void mappingService(IMappingService service) {fMappingService = service;}
	private IMappingService mappingService() {return fMappingService;}
	private void cmpms(IComponentMetadataProviderManagerService service) {fCmpms = service;}
	private IComponentMetadataProviderManagerService cmpms() {return fCmpms;}
	/**
	 * A new generator is made for each query because it is bound to that query, its access control
	 * flag and its context ids.
	 */
	private SqlQueryGenerator sqlGenerator(AstQuery query, boolean isReadAccessControlEnabled, UUID[] contextIds) throws InternalRepositoryException {
		return new SqlQueryGenerator(cmpms(), mappingService(), query, isReadAccessControlEnabled, contextIds);
	}

	/**
	 * Returns an open QueryFetchRows that still holds database resources and the temp table
	 * manager; the caller must close it, as doQueryData does.
	 */
	public QueryFetchRows doServerQueryData(AstQuery query, Object[] parms, boolean isReadAccessControlEnabled, UUID[] contextIds)
			throws InternalRepositoryException, TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start queryData");
			logger.debug(Msg.create("query => ", query));
			logger.debug(Msg.create("parms => ", parms));
		}

		QueryFetchRows result = null;
		long elapsed;
		SqlQuery sqlQuery = null;
		elapsed = -1L;
		// Runs before any temp table is created, so this check does no database work.
		query.isWellFormedCheck();

		try {
			// Temp tables for in-list values must exist before SQL generation, because the
			// generator is given the manager and the generated SQL refers to those tables.
			final InListValueTempTableManager temps = new InListValueTempTableManager(query, cmpms().getDbProvider());
			temps.build(connection());
			try {
				SqlQueryGenerator generator = sqlGenerator(query, isReadAccessControlEnabled, contextIds);
				generator.inListTempTables(temps);
				sqlQuery = generator.generate();
			int[] outputTypes = sqlQuery.toQueryTypeOutputShape();
			// The output column types are stored on the query before the fetch, so callers can
			// read them from the query.
			query.setReturnTypes(outputTypes);
			sqlQuery.userSuppliedContextInfo(contextIds);
			long start=now();
			final String trueSQL = sqlQuery.query();
			final int[] parameterTypes = sqlQuery.expandedParmTypes();
			final Object[] expandedParameters = sqlQuery.expandedParms(parms);
			final int maxRows = query.getResultLimit();
			// On success the temp table manager goes with the result and is not dropped here.
			result = rowFetch(trueSQL,parameterTypes,expandedParameters,outputTypes,maxRows, temps, query.getMaxQueryTime());
			elapsed = now()-start;
			} finally {
				// A null result means a step from generation through fetch threw, so nothing else
				// will drop the temp tables and they are removed here.
				if (result == null) {
					temps.drop(connection());
				}
			}
		} catch (InternalRepositoryException e) {
			// The wrapped exception names the query in its Java form, so the caller gets a
			// readable description in both failure paths.
			final InternalRepositoryException wrapped = new InternalRepositoryException(NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.RepositoryExceptionDuringQuery"), query.toJavaString()), e); //$NON-NLS-1$
			final Throwable cause = e.getCause();
			// Handle the common error case of repository schema not existing
			// with only one log entry and without a stack
			if ((cause instanceof SQLSyntaxErrorException)
					&& ("42Y07".equals(((SQLSyntaxErrorException)cause).getSQLState())) //$NON-NLS-1$
					&& ("Schema 'REPOSITORY' does not exist".equals(cause.getMessage()))) { //$NON-NLS-1$
				throw wrapped;
			}
			// sqlQuery is still null if generation failed, and toErrorLog then writes a note
			// instead of SQL.
			toErrorLog(query, sqlQuery, (Object[])parms);
			logExtraInformation("InternalRepositoryException processing query", e);
			throw wrapped;
		} catch (RuntimeException e) {
			// Runtime exceptions are logged the same way but rethrown unwrapped.
			toErrorLog(query, sqlQuery, (Object[])parms);
			logExtraInformation(NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.RuntimeExeceptionDuringQuery"), query.toJavaString()), e); //$NON-NLS-1$
			throw e;
		}

		if (logger.isDebugEnabled()) {
			// Elapsed milliseconds cover reading the SQL text, expanding parameters and creating
			// the row reader, but not generation.
			logger.debug(new StringBuilder().append("--> query read took: ").append(elapsed).toString());
			logger.debug("-- end queryData");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("-- end queryData");
		}

		return result;
	}

	/**
	 * The Boolean flag is unboxed for doServerQueryData, so a null value throws
	 * NullPointerException. Resources are closed in finally even if reading the rows fails.
	 */
	public List<Object[]> doQueryData(AstQuery query, Object[] parms, Boolean isReadAccessControlEnabled, UUID[] contextIds)
			throws InternalRepositoryException, TeamRepositoryException {
		QueryFetchRows result = doServerQueryData(query, parms, isReadAccessControlEnabled, contextIds);
		try {
			return result.allData();
		} finally {
			result.closeResources();
		}
	}

	/**
	 * Write text that may include a stack and/or generated SQL.
	 * Log level will be debug or error depending on whether the repository
	 * schemas are being updated or the repository is being migrated.
	 * @param message Message to write. Not null.
	 * @param optionalThrowable Exception to write stack for, or null.
	 */
	private void logExtraInformation(String message, Throwable optionalThrowable) {
		if (shouldOnlyLogExtraInformationAtDebug()) {
			if (optionalThrowable == null) {
				logger.debug(message);
			} else {
				logger.debug(message, optionalThrowable);
			}
		} else {
			if (optionalThrowable == null) {
				logger.error(message);
			} else {
				logger.error(message, optionalThrowable);
			}
		}
	}

	/**
	 * Log problems at error level only if the repository schemas are not
	 * being updated and the repository is not being migrated.
	 * @return True if updating repository schemas or migrating the repository
	 */
	private boolean shouldOnlyLogExtraInformationAtDebug() {
		// Both properties default to false, so normal operation logs at error level.
		boolean addingTables = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.updatingRepositorySchemas", false);
		boolean migratingRepository = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository", false);
		return addingTables | migratingRepository;
	}

	/**
	 * Builds one text block: the query in Java form, its dynamic form, each parameter numbered
	 * from 1, then the SQL or a note that generation failed.
	 */
	private void toErrorLog(AstQuery q, SqlQuery sqlQuery, Object... args) {
		StringBuilder builder = new StringBuilder();
		builder.append("Failing ast query\n-----------")
				.append(q.toJavaString())
				.append("\n-----------\n")
				.append(q.toDynamicJavaString())
				.append("\n-----------\n");
		// Parameter lines are not separated; parameters "a" and 5 give "parm 1: aparm 2: 5".
		for (int i = 0; i < args.length; i++) {
			builder.append(NLS.bind("parm {0}: {1}", i+1, args[i])); //$NON-NLS-1$
		}
		
		if (sqlQuery == null) {
			builder.append("failed to generate sql!");
		} else {
			builder.append('\n').append(sqlQuery.query());
		}
		logExtraInformation(builder.toString(), null);
	}

    /**
     * Wall clock milliseconds, used only for the debug timing.
     */
    private long now() {
        return System.currentTimeMillis();
    }

	/**
	 * Creating QueryFetchRows runs the statement, so an SQLException here is wrapped with the SQL
	 * text in an internal repository exception.
	 */
	private QueryFetchRows rowFetch(String sqlQuery, int[] parmTypes, Object[] parameters,
			int[] outputShape, int maxRows, InListValueTempTableManager tempManager, int maxQueryTime)
			throws InternalRepositoryException {
		try {
			return new QueryFetchRows(connection(), sqlQuery, parmTypes, parameters, outputShape,
					cmpms().getDbProvider(), maxRows, tempManager, maxQueryTime);
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(ERROR_EXEC_STMT_MSG,sqlQuery), e);
		}
	}
}
