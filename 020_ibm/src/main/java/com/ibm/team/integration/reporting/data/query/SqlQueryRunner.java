/*
 * Runs a user's SQL text against an endpoint's database and returns the result set, rewriting the
 * text first when needed. runQuery opens a connection from the endpoint's access properties and
 * reads the schema mapping. For a non-functional user on an endpoint with project access control,
 * addReadAccessStatements parses the query and ANDs project and team visibility predicates into
 * each SELECT. Otherwise updateQuerySchemas only re-renders it through the schema mapping. Either
 * path validates the rewritten text by preparing it, then stores it with setQueryString, and the
 * run step reads it back through getVendorSpecificQueryString.
 */
package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.RunTimeConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.db.connection.DbAccessProperties;
import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionRunnable;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionService;
import com.ibm.team.integration.reporting.db.connection.IDbResultSet;
import com.ibm.team.integration.reporting.db.connection.impl.DbConnectionService;
import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;
import com.ibm.team.integration.reporting.model.sqlparser.SqlColumn;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpression;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpression.ExpressionType;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpressionBinary;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpressionSubquery;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpressionUnary;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpressionValue;
import com.ibm.team.integration.reporting.model.sqlparser.SqlJoin;
import com.ibm.team.integration.reporting.model.sqlparser.SqlJoin.JoinType;
import com.ibm.team.integration.reporting.model.sqlparser.SqlQueryParser;
import com.ibm.team.integration.reporting.model.sqlparser.SqlSelect;
import com.ibm.team.integration.reporting.model.sqlparser.SqlSelectItem;
import com.ibm.team.integration.reporting.model.sqlparser.SqlTable;
import com.ibm.team.integration.reporting.model.utils.DbUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Runs SQL queries against the database of an endpoint
 *
 */
public class SqlQueryRunner extends BaseQueryRunner {

  /**
   * Views and columns referenced only by the generated access predicates and their subqueries. The
   * two lookup views are also excluded from filtering, so they never receive a predicate of their
   * own.
   */
  private static final String        T_PROJECT_RESOURCE_LOOKUP   = "VW_PROJECT_RESOURCE_LOOKUP"; //$NON-NLS-1$

  private static final String        T_TEAM_RESOURCE_LOOKUP      = "VW_TEAM_RESOURCE_LOOKUP"; //$NON-NLS-1$

  private static final String        T_RESOURCE                  = "VW_RESOURCE"; //$NON-NLS-1$

  private static final String        T_PROJECT                   = "VW_PROJECT"; //$NON-NLS-1$

  private static final String        T_TEAM                      = "VW_TEAM"; //$NON-NLS-1$

  private static final String        T_REQUEST_CATEGORY          = "VW_REQUEST_CATEGORY"; //$NON-NLS-1$

  private static final String        C_PROJECT_ID                = "PROJECT_ID"; //$NON-NLS-1$

  private static final String        C_TEAM_ID                   = "TEAM_ID"; //$NON-NLS-1$

  private static final String        C_REQUEST_CATEGORY_ID       = "REQUEST_CATEGORY_ID"; //$NON-NLS-1$

  private static final String        C_RESOURCE_ID               = "RESOURCE_ID"; //$NON-NLS-1$

  private static final String        C_REFERENCE_ID              = "REFERENCE_ID"; //$NON-NLS-1$

  /**
   * Project status column, compared with PROJECT_IS_PUBLIC to select the projects every user may
   * see.
   */
  private static final String        C_PROJECT_STATUS            = "STATUS"; //$NON-NLS-1$

  /**
   * Request category flag, compared with 0 to select the categories that are not private.
   */
  private static final String        C_REQUEST_CATEGORY_IS_PRIVATE = "IS_PRIVATE"; //$NON-NLS-1$

  private static final String        PROJECT_IS_PUBLIC           = "AccessPublic"; //$NON-NLS-1$

  // the user running the query
  private final UserAccountBean      user;

  /**
   * A value of 0 or less leaves the row count uncapped, because runQuery calls setMaxRows only
   * when the limit is positive.
   */
  private int                        resultsLimit;

  private static Logger              logger                      = Logger.getLogger(SqlQueryRunner.class.getName());

  /**
   * The user may be null, and then runQuery skips the access rewrite. resultsLimit is the row cap
   * described on the field.
   */
  public SqlQueryRunner(BaseRestService service, String sqlQuery, EndpointBean endpoint, UserAccountBean user,
      int resultsLimit) {
    super(service, sqlQuery, endpoint);
    this.user = user;
    this.resultsLimit = resultsLimit;
  }

  /**
   * Runs the query through a read runnable on the endpoint database
   * 
   * @return the query results, or null if there are none
   * @throws QueryRunningException
   * @throws DbAccessException
   * @throws SqlParseException
   */
  @Override
  public IDbResultSet runQuery() throws DbAccessException, SqlParseException, QueryRunningException {
    // Stays null on every failure path that is not recorded in runException, so callers get null
    // instead of an exception in those cases.
    IDbResultSet results = null;
    // The anonymous runnable cannot assign a local variable, so it stores its failure in this
    // one-slot array and runQuery rethrows it after executeAsRead returns.
    final QueryRunningException[] runException = new QueryRunningException[1];
    // Copied into a final local so the anonymous runnable can capture it.
    final int limit = resultsLimit;
    final IDbConnectionService dbService = DbConnectionService.getInstance();
    IDbConnection dbConnection = null;

    // If no properties can be built, no connection is opened and the method returns null.
    DbAccessProperties dbProperties = DbUtils.createDbAccessProperties(getEndpoint());
    if (dbProperties != null) {
      dbConnection = dbService.getConnection(dbProperties);
    }

    if (dbConnection != null) {
      try {
        // The same mapping feeds both rewrite paths. addReadAccessStatements passes it to
        // getModifiedSQL, so schemas are remapped in that branch too.
        Map<String, String> schemaMapping = DbUtils.getSchemaMappingTable(dbConnection);

        // if the endpoint has project access control enabled and the user is not
        // a functional user, we need to add read access criteria to the query
        if (getEndpoint().isProjectAccessControlEnabled() && user != null && !user.isFunctionalUser()) {
          // Rewrites the stored query string in place. A SqlParseException thrown here is caught
          // by the outer handler below, so the query is not run and the result is null.
          addReadAccessStatements(user, dbConnection, schemaMapping);

        }
        else if (schemaMapping != null) {
          // Functional users, a null user, and endpoints without access control reach this branch,
          // which changes only schema names.
          updateQuerySchemas(dbConnection, schemaMapping);
        }

        // run the query
        IDbConnectionRunnable runnable = new IDbConnectionRunnable() {
          public Object run(IDbConnection connection) {
            ResultSet results = null;
            Statement statement = null;
            try {
              // Any failure from here to executeQuery closes the statement, releases the
              // connection and records a QueryRunningException. The runnable itself never throws.
              statement = connection.createStatement();
              if (limit > 0) {
                statement.setMaxRows(limit);
              }
              // The configured socket timeout is treated as milliseconds. For example, 30000
              // becomes a 30 second query timeout, and 500 becomes 0 through integer division,
              // which JDBC treats as no limit.
              int timeout = RunTimeConfiguration.getInstance().getSocketTimeout();
              if (timeout > 0) {
                statement.setQueryTimeout(timeout / 1000); // setQueryTimeout is in seconds
              }
              // Reads the query string at run time, so it sees any text the rewrite step stored
              // with setQueryString.
              results = statement.executeQuery(getVendorSpecificQueryString());
            } catch (Exception e) {
              try {
                if (statement != null) {
                  statement.close();
                }
                // The connection is released here on failure. The non-null runException then tells
                // the outer handler not to release it a second time.
                dbService.releaseConnection(connection);
                results = null;
              } catch (Exception e2) {
              }
              runException[0] = new QueryRunningException("ResultBaseService_Unexpected_response_endpoint1", //$NON-NLS-1$
                  new String[] { e.getMessage() });
            }
            // On failure this returns null, which the instanceof check below turns into a null
            // result.
            return results;
          }

        };
        Object sqlResults = dbService.executeAsRead(dbConnection, runnable);
        // Only an IDbResultSet is accepted. Any other return value, including null, leaves results
        // null.
        if (sqlResults instanceof IDbResultSet) {
          results = (IDbResultSet) sqlResults;
        }

      } catch (Exception e) {
        // Reached when the rewrite or executeAsRead throws. The connection is released only if the
        // runnable has not already done so.
        if (runException[0] == null) {
          try {
            dbService.releaseConnection(dbConnection);
          } catch (Exception e2) {
          }
        }
      }
    }

    // A failure recorded inside the runnable surfaces here, after the database call has finished.
    if (runException[0] != null) {
      QueryRunningException e = runException[0];
      throw e;
    } else {
      return results;
    }
  }

  /**
   * Returns the stored query unchanged for every vendor except "sqlserver". For that vendor, each
   * quoted literal that contains a character outside Basic Latin gets an N prefix. For example,
   * WHERE NAME = 'café' becomes WHERE NAME = N'café', while 'abc' is left alone.
   */
  private String getVendorSpecificQueryString() {
    String sqlString = getQueryString();
    String vendorName = getEndpoint().getDatabaseVendorName();
    if ("sqlserver".equals(vendorName)) { //$NON-NLS-1$
      // prefix quoted literals containing non-ASCII characters with N
      StringBuffer sb = new StringBuffer(sqlString);
      char ch;
      for (int i = 0; i < sb.length(); i++) {
        ch = sb.charAt(i);
        // Single and double quotes both open a span. The inner loop scans to the first matching
        // quote, and the outer loop then resumes just after it.
        if (ch == '\'' || ch == '\"') {
          int start = i;
          char quote = ch;
          boolean hasUnicode = false;
          while (++i < sb.length()) {
            ch = sb.charAt(i);
            if (ch == quote) {
              // The prefix is skipped when the span already follows an N, and also when the span
              // starts at index 0, where there is no preceding character to check.
              if (hasUnicode && start > 0 && sb.charAt(start - 1) != 'N') {
                sb.insert(start, "N");
                // The insertion shifted the text right by one, so this step keeps i on the closing
                // quote.
                i++;
              }
              break;
            }
            // Basic Latin is U+0000 to U+007F, so a character such as é marks the span for the
            // prefix.
            if (Character.UnicodeBlock.of(ch) != Character.UnicodeBlock.BASIC_LATIN) {
              hasUnicode = true;
            }
          }
        }
      }
      // A longer buffer means at least one N was inserted, so the text is rebuilt only in that
      // case.
      if (sqlString.length() != sb.length()) {
        sqlString = sb.toString();
      }
    }
    return sqlString;
  }

  /*
   * Parse the query to add read access criteria @param userRunningQuery
   */
  private void addReadAccessStatements(UserAccountBean userRunningQuery, IDbConnection dbConnection,
      Map<String, String> schemaMapping) throws SqlParseException {

    if (userRunningQuery != null) {
      String mbox = userRunningQuery.getUserMbox();

      // replace parts of the query for parsing; the replacement pairs are reverted after parsing
      String[] queryStringUpdate = DbUtils.updateQueryForValidation(getQueryString());
      // When no replacements are returned, the original text is parsed as is.
      String queryString = (queryStringUpdate == null) ? getQueryString() : queryStringUpdate[0];

      SqlQueryParser parser = new SqlQueryParser(queryString);
      if (parser != null) {

        String modifiedQueryString = null;
        try {
          // Schema name for every table this method builds, including the two lookup tables used
          // for exclusion.
          String RIDW = "RIDW"; //$NON-NLS-1$

          // Built only for equals comparisons against the query's own tables, so that the lookup
          // views are not themselves filtered.
          SqlTable projectLookupTable = new SqlTable(parser, RIDW, T_PROJECT_RESOURCE_LOOKUP);
          SqlTable teamLookupTable = new SqlTable(parser, RIDW, T_TEAM_RESOURCE_LOOKUP);

          // Each parsed SELECT is rewritten separately, and every table gets its own predicate.
          List<SqlSelect> selectStatements = parser.getSelectStatements(dbConnection);
          for (SqlSelect select : selectStatements) {
            List<SqlTable> fromTables = select.getFromTables();
            List<SqlTable> joinTables = select.getJoinTables();
            // A table that appears in both the FROM list and the joins is handled once. Alias
            // numbering follows the set's iteration order.
            Set<SqlTable> allTables = new HashSet<>(fromTables);
            allTables.addAll(joinTables);

            List<SqlColumn> projectIdColumns = new ArrayList<SqlColumn>();
            List<SqlColumn[]> teamIdRequestCategoryIdColumns = new ArrayList<SqlColumn[]>();
            // filter the table list to the interesting tables
            for (SqlTable table : allTables) {
              if (!table.equals(projectLookupTable)) {
                // check if the current table has a project id column
                List<IDbConnection.ColumnData> cProjectId = null;
                try {
                  // A catalog lookup that fails counts the same as a table without the column.
                  cProjectId = dbConnection.columnsInTable(table.getSchemaName(), table.getTableName(), C_PROJECT_ID);
                } catch (DbAccessException e) {
                }
                // The table is filtered only when exactly one PROJECT_ID column matches. Zero or
                // several matches leave the table unfiltered.
                if (cProjectId != null && cProjectId.size() == 1) {
                  SqlColumn c_table_ProjectId = new SqlColumn(parser, table, C_PROJECT_ID);
                  projectIdColumns.add(c_table_ProjectId);
                }
              }

              if (!table.equals(teamLookupTable)) {
                // check if the current table has both team and request category id columns
                List<IDbConnection.ColumnData> cTeamId = null;
                List<IDbConnection.ColumnData> cRequestCategoryId = null;
                try {
                  cTeamId = dbConnection.columnsInTable(table.getSchemaName(), table.getTableName(), C_TEAM_ID);
                } catch (DbAccessException e) {
                }
                try {
                  cRequestCategoryId = dbConnection.columnsInTable(table.getSchemaName(), table.getTableName(),
                      C_REQUEST_CATEGORY_ID);
                } catch (DbAccessException e) {
                }

                // Team filtering needs both columns, each matched exactly once. A table with only
                // TEAM_ID is not team-filtered.
                if ((cTeamId != null) && (cTeamId.size() == 1) && (cRequestCategoryId != null)
                    && (cRequestCategoryId.size() == 1)) {
                  SqlColumn c_table_TeamtId = new SqlColumn(parser, table, C_TEAM_ID);
                  SqlColumn c_table_RequestCategoryId = new SqlColumn(parser, table, C_REQUEST_CATEGORY_ID);
                  teamIdRequestCategoryIdColumns.add(new SqlColumn[] { c_table_TeamtId, c_table_RequestCategoryId });
                }
              }
            }
            // One shared -1 literal, used by every "no project" and "no team" comparison in this
            // SELECT.
            final SqlExpression minusOne = new SqlExpressionValue(parser, "-1", ExpressionType.Long); //$NON-NLS-1$

            if (projectIdColumns.size() > 0) {
              // generate the where clause extension for the select statement
              SqlExpression whereClause = select.getWhereClause();
              // Numbers the aliases so that several filtered tables in one SELECT get distinct
              // names, for example JRS_PAC_LOOKUP_1 and JRS_PAC_LOOKUP_2.
              int lookupTableCount = 0;

              for (final SqlColumn c_table_projectId : projectIdColumns) {
                lookupTableCount++;

                // New table objects are created for each column so that each predicate's
                // subqueries carry their own aliases.
                final SqlTable t_Lookup = new SqlTable(parser, RIDW, T_PROJECT_RESOURCE_LOOKUP);
                t_Lookup.setFromCorrelationName("JRS_PAC_LOOKUP_" + Integer.toString(lookupTableCount)); //$NON-NLS-1$
                final SqlTable t_Resource = new SqlTable(parser, RIDW, T_RESOURCE);
                t_Resource.setFromCorrelationName("JRS_PAC_RESOURCE_" + Integer.toString(lookupTableCount)); //$NON-NLS-1$
                final SqlTable t_Project = new SqlTable(parser, RIDW, T_PROJECT);
                t_Project.setFromCorrelationName("JRS_PAC_PROJECT_" + Integer.toString(lookupTableCount)); //$NON-NLS-1$

                final SqlColumn c_Lookup_ProjectId = new SqlColumn(parser, t_Lookup, C_PROJECT_ID);
                final SqlColumn c_Lookup_ResourceId = new SqlColumn(parser, t_Lookup, C_RESOURCE_ID);
                final SqlColumn c_Resource_ReferenceId = new SqlColumn(parser, t_Resource, C_REFERENCE_ID);
                final SqlColumn c_Resource_ResourceId = new SqlColumn(parser, t_Resource, C_RESOURCE_ID);
                final SqlColumn c_Project_ProjectId = new SqlColumn(parser, t_Project, C_PROJECT_ID);
                final SqlColumn c_Project_Status = new SqlColumn(parser, t_Project, C_PROJECT_STATUS);

                // c_table_projectId is null or c_table_projectId = -1
                final SqlExpression projectIdIsNull = new SqlExpressionUnary(parser, c_table_projectId,
                    ExpressionType.IsNull);
                // The combined predicate for a table column C is (C IS NULL OR C = -1) OR C IN
                // (public projects), plus OR C IN (the user's projects) when mbox is set.
                final SqlExpression projectIdMinusOne = new SqlExpressionBinary(parser, c_table_projectId,
                    ExpressionType.Equals, minusOne);
                SqlExpression orExpression = new SqlExpressionBinary(parser, projectIdIsNull, ExpressionType.Or,
                    projectIdMinusOne);

                // or c_table_projectId is a Public Project
                SqlSelect subquerySelectPublicStatusProjects = new SqlSelect(parser,
                    Collections.singletonList(new SqlSelectItem(parser, c_Project_ProjectId, null)),
                    Collections.singletonList(t_Project));
                // The public project subquery selects PROJECT_ID from VW_PROJECT rows whose STATUS
                // equals 'AccessPublic'.
                subquerySelectPublicStatusProjects.setWhereClause(new SqlExpressionBinary(parser, c_Project_Status,
                    ExpressionType.Equals, new SqlExpressionValue(parser, PROJECT_IS_PUBLIC, ExpressionType.String)));
                orExpression = new SqlExpressionBinary(parser, orExpression, ExpressionType.Or,
                    new SqlExpressionSubquery(parser, c_table_projectId, subquerySelectPublicStatusProjects,
                        ExpressionType.In));

                // With a null or empty mbox, the membership subquery is left out, so only rows
                // with no project or with public projects remain.
                if (mbox != null && mbox.length() > 0) {
                  // or project id is accessible by the user
                  SqlSelect subquerySelectAccessibleProjects = new SqlSelect(parser,
                      Collections.singletonList(new SqlSelectItem(parser, c_Project_ProjectId, null)),
                      Collections.singletonList(t_Project));
                  // The membership subquery joins the project to its lookup rows on PROJECT_ID,
                  // then to resource rows that match on RESOURCE_ID and whose REFERENCE_ID equals
                  // mbox.
                  subquerySelectAccessibleProjects
                      .setJoinStatements(Arrays.asList(new SqlJoin[] {
                          new SqlJoin(parser, t_Lookup, new SqlExpressionBinary(parser, c_Lookup_ProjectId,
                              ExpressionType.Equals, c_Project_ProjectId), null, JoinType.Inner),
                          new SqlJoin(parser, t_Resource,
                              new SqlExpressionBinary(
                                  parser, new SqlExpressionBinary(parser, c_Resource_ResourceId, ExpressionType.Equals,
                                      c_Lookup_ResourceId),
                                  ExpressionType.And, new SqlExpressionBinary(parser, c_Resource_ReferenceId,
                                      ExpressionType.Equals, new SqlExpressionValue(parser, mbox, ExpressionType.String))),
                              null, JoinType.Inner) }));
                  orExpression = new SqlExpressionBinary(parser, orExpression, ExpressionType.Or,
                      new SqlExpressionSubquery(parser, c_table_projectId, subquerySelectAccessibleProjects,
                          ExpressionType.In));
                }

                // add the extension to the where clause
                whereClause = whereClause == null ? (orExpression)
                    : (new SqlExpressionBinary(parser, whereClause, ExpressionType.And, orExpression));

              }

              // append the where clause extension to the select statement
              select.setFromTables(fromTables);
              // The predicates for all tables are ANDed onto the original WHERE, or become the
              // whole WHERE when there was none.
              select.setWhereClause(whereClause);
            }

            // Runs after the project block, so the WHERE read here already holds any project
            // predicates, and team predicates are ANDed after them.
            if (teamIdRequestCategoryIdColumns.size() > 0) {
              // generate the where clause extension for the select statement
              SqlExpression whereClause = select.getWhereClause();
              int lookupTableCount = 0;

              for (SqlColumn[] row : teamIdRequestCategoryIdColumns) {
                final SqlColumn c_table_teamId = row[0];
                final SqlColumn c_table_requestCategoryId = row[1];

                lookupTableCount++;

                final SqlTable t_Lookup = new SqlTable(parser, RIDW, T_TEAM_RESOURCE_LOOKUP);
                t_Lookup.setFromCorrelationName("JRS_TAC_LOOKUP_" + Integer.toString(lookupTableCount)); //$NON-NLS-1$
                final SqlTable t_Resource = new SqlTable(parser, RIDW, T_RESOURCE);
                t_Resource.setFromCorrelationName("JRS_TAC_RESOURCE_" + Integer.toString(lookupTableCount)); //$NON-NLS-1$
                final SqlTable t_Team = new SqlTable(parser, RIDW, T_TEAM);
                t_Team.setFromCorrelationName("JRS_TAC_TEAM_" + Integer.toString(lookupTableCount)); //$NON-NLS-1$
                // Used only inside the non-private subquery, which is the one place this table
                // appears without an alias.
                final SqlTable t_RequestCategory = new SqlTable(parser, RIDW, T_REQUEST_CATEGORY);

                final SqlColumn c_Lookup_TeamId = new SqlColumn(parser, t_Lookup, C_TEAM_ID);
                final SqlColumn c_Lookup_ResourceId = new SqlColumn(parser, t_Lookup, C_RESOURCE_ID);
                final SqlColumn c_Resource_ReferenceId = new SqlColumn(parser, t_Resource, C_REFERENCE_ID);
                final SqlColumn c_Resource_ResourceId = new SqlColumn(parser, t_Resource, C_RESOURCE_ID);
                final SqlColumn c_Team_TeamId = new SqlColumn(parser, t_Team, C_TEAM_ID);

                final SqlColumn c_RequestCategory_RequestCategoryId = new SqlColumn(parser, t_RequestCategory,
                    C_REQUEST_CATEGORY_ID);
                final SqlColumn c_RequestCategory_IsPrivate = new SqlColumn(parser, t_RequestCategory,
                        C_REQUEST_CATEGORY_IS_PRIVATE);

                // Team id is null or -1
                final SqlExpression teamIdIsNull = new SqlExpressionUnary(parser, c_table_teamId, ExpressionType.IsNull);
                final SqlExpression teamIdMinusOne = new SqlExpressionBinary(parser, c_table_teamId,
                    ExpressionType.Equals, minusOne);
                SqlExpression orExpression = new SqlExpressionBinary(parser, teamIdIsNull, ExpressionType.Or,
                    teamIdMinusOne);

                // or request category id is null or -1
                final SqlExpression requestCategoryIdIsNull = new SqlExpressionUnary(parser, c_table_requestCategoryId,
                    ExpressionType.IsNull);
                // For team column T and category column R, the predicate is (T IS NULL OR T = -1)
                // OR (R IS NULL OR R = -1) OR R IN (non-private categories), plus OR T IN (the
                // user's teams) when mbox is set.
                final SqlExpression requestCategoryIdMinusOne = new SqlExpressionBinary(parser, c_table_requestCategoryId,
                    ExpressionType.Equals, minusOne);
                orExpression = new SqlExpressionBinary(parser, orExpression, ExpressionType.Or,
                    new SqlExpressionBinary(parser, requestCategoryIdIsNull, ExpressionType.Or, requestCategoryIdMinusOne));

                // or request category has 'IsPrivate' set to 0
                SqlSelect subquerySelectNoIsPrivateRequestCategories = new SqlSelect(parser,
                    Collections.singletonList(new SqlSelectItem(parser, c_RequestCategory_RequestCategoryId, null)),
                    Collections.singletonList(t_RequestCategory));
                // A category passes when its IS_PRIVATE value equals 0.
                subquerySelectNoIsPrivateRequestCategories.setWhereClause(new SqlExpressionBinary(parser,
                    c_RequestCategory_IsPrivate, ExpressionType.Equals,
                    new SqlExpressionValue(parser, "0", ExpressionType.Long))); //$NON-NLS-1$
                orExpression = new SqlExpressionBinary(parser, orExpression, ExpressionType.Or,
                    new SqlExpressionSubquery(parser, c_table_requestCategoryId,
                        subquerySelectNoIsPrivateRequestCategories, ExpressionType.In));

                // With a null or empty mbox, only rows with no team, no category, or a non-private
                // category remain.
                if (mbox != null && mbox.length() > 0) {
                  // or team id is accessible by the user
                  SqlSelect subquerySelectAccessibleTeams = new SqlSelect(parser,
                      Collections.singletonList(new SqlSelectItem(parser, c_Team_TeamId, null)),
                      Collections.singletonList(t_Team));
                  // Same join shape as the project membership subquery, going through the team
                  // lookup view on TEAM_ID.
                  subquerySelectAccessibleTeams
                      .setJoinStatements(Arrays.asList(new SqlJoin[] {
                          new SqlJoin(parser, t_Lookup, new SqlExpressionBinary(parser, c_Lookup_TeamId,
                              ExpressionType.Equals, c_Team_TeamId), null, JoinType.Inner),
                          new SqlJoin(parser, t_Resource,
                              new SqlExpressionBinary(
                                  parser, new SqlExpressionBinary(parser, c_Resource_ResourceId, ExpressionType.Equals,
                                      c_Lookup_ResourceId),
                                  ExpressionType.And, new SqlExpressionBinary(parser, c_Resource_ReferenceId,
                                      ExpressionType.Equals, new SqlExpressionValue(parser, mbox, ExpressionType.String))),
                              null, JoinType.Inner) }));
                  orExpression = new SqlExpressionBinary(parser, orExpression, ExpressionType.Or,
                      new SqlExpressionSubquery(parser, c_table_teamId, subquerySelectAccessibleTeams, ExpressionType.In));
                }

                // add the extension to the where clause
                whereClause = whereClause == null ? (orExpression)
                    : (new SqlExpressionBinary(parser, whereClause, ExpressionType.And, orExpression));

              }

              // append the where clause extension to the select statement
              select.setFromTables(fromTables);
              // When a table has both project and team columns, it ends up with both predicates
              // ANDed into the WHERE.
              select.setWhereClause(whereClause);
            }

          }

          // get the modified query string
          modifiedQueryString = parser.getModifiedSQL(getEndpoint(), schemaMapping);
          // Reverts the parse-time replacements pairwise, replacing element i with element i+1.
          // With five elements, i takes the values 1 and 3, so [1] becomes [2] and [3] becomes
          // [4]. Element 0 is the parsed text and is skipped.
          if (queryStringUpdate != null) {
            for (int i = 1; i < queryStringUpdate.length - 1; i += 2) {
              modifiedQueryString = modifiedQueryString.replace(queryStringUpdate[i], queryStringUpdate[i + 1]);
            }
          }
          // Logs only when the rewrite actually changed the text.
          if (logger.isDebugEnabled() && !getQueryString().equals(modifiedQueryString)) {
            logger.debug("SQL Read Access Injection - original query:\n " + getQueryString()); //$NON-NLS-1$
            logger.debug("SQL Read Access Injection - modified query:\n " + modifiedQueryString); //$NON-NLS-1$
          }

        } catch (Exception e) {
          // Any parse or build failure is reported together with the original query text.
          SqlParseException spe = new SqlParseException("Parse_query_exception", e, new String[] { //$NON-NLS-1$
              e.getClass().getName(), e.getMessage(), getQueryString() });
          throw spe;
        }

        // validate the new query
        try {
          if (modifiedQueryString != null) {
            // Preparing the statement and reading its metadata makes the database compile the
            // rewritten SQL without executing it.
            PreparedStatement statement = dbConnection.prepareStatement(modifiedQueryString);
            statement.getMetaData();
            statement.close();
          }
        } catch (Exception e) {
          // Reports the rewritten text, so the error shows the SQL the database rejected.
          SqlParseException spe = new SqlParseException("Parse_query_exception", e, new String[] { //$NON-NLS-1$
              e.getClass().getName(), e.getMessage(), modifiedQueryString });
          throw spe;
        }

        if (modifiedQueryString != null) {
          // The stored query is replaced only after validation succeeds. On any failure it keeps
          // its previous text.
          setQueryString(modifiedQueryString);
        }

      }
    }
  }

  /**
   * Re-renders the stored query through getModifiedSQL with the schema mapping and adds no access
   * predicates. Unlike the access path, it parses the original text without the
   * updateQueryForValidation replacements. It validates the result by preparing it, then stores
   * it, so a failed parse or validation leaves the query unchanged and throws SqlParseException.
   */
  private void updateQuerySchemas(IDbConnection dbConnection, Map<String, String> schemaMapping) throws SqlParseException {
    SqlQueryParser parser = new SqlQueryParser(getQueryString());
    // A null mapping skips the whole rewrite.
    if (parser != null && schemaMapping != null) {
      String modifiedQueryString = null;
      try {
        modifiedQueryString = parser.getModifiedSQL(getEndpoint(), schemaMapping);
      } catch (Exception e) {
        SqlParseException spe = new SqlParseException("Parse_query_exception", e, new String[] { //$NON-NLS-1$
            e.getClass().getName(), e.getMessage(), getQueryString() });
        throw spe;
      }

      // validate the new query
      try {
        if (modifiedQueryString != null) {
          // Same compile-only check as in the access path: the statement is prepared and its
          // metadata read, but it is not run.
          PreparedStatement statement = dbConnection.prepareStatement(modifiedQueryString);
          statement.getMetaData();
          statement.close();
        }
      } catch (Exception e) {
        SqlParseException spe = new SqlParseException("Parse_query_exception", e, new String[] { //$NON-NLS-1$
            e.getClass().getName(), e.getMessage(), modifiedQueryString });
        throw spe;
      }

      if (modifiedQueryString != null) {
        setQueryString(modifiedQueryString);
      }
    }
  }
}
