/*
 * Backs an RDF store with a database table whose RDF column uses the native XML type, filling in
 * the hooks of AbstractDbStore. verify checks the server version and type catalog,
 * createSchemaStructure and createTableStructure issue DDL through the shared create helper, and
 * prepareCommonStatements compiles the row-level statements on the write connection. At query
 * time, transformQuery rewrites XQuery collection references into an SQL subquery limited to the
 * caller's jurisdictions, and getResults drains one column of the result set into strings.
 */
package com.ibm.team.jrs.service.rdfstore.internal;

import com.ibm.team.repository.common.UUID;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ViperStore extends AbstractDbStore
{

    /**
     * Server version numbers captured by verify; they stay zero until verify has run.
     */
    private int db2Major = 0;
    private int db2Minor = 0;

    public ViperStore()
    {
        super();

        this.defaultDriverClass = "com.ibm.db2.jcc.DB2Driver";
        this.defaultDatabaseUrl = "JRSXML";
        this.defaultDatabaseUser = "db2admin";
        this.defaultDatabasePassword = "db2password";

        this.xmlTypeName = "XML";
        this.jdbcTypeName = "XML";

        // Built from the inherited schema and table defaults as they stand right after super(), so
        // later changes to those defaults do not reach these SQL strings.
        String tableName = defaultSchemaName + "." + defaultTableName;

        this.insertRowText = "INSERT INTO " + tableName + " (URI_PRIMARY, URI_SECONDARY, JURISDICTION, RDF) VALUES (?, ?, ?, ?)";
        this.selectByUriText = "SELECT * FROM " + tableName + " WHERE URI_PRIMARY = ? AND URI_SECONDARY = ?";
        this.deleteByUriText = "DELETE FROM " + tableName + " WHERE URI_PRIMARY = ? AND URI_SECONDARY = ?";
        this.deleteByUriLikeText = "DELETE FROM " + tableName + " WHERE URI_PRIMARY = ?";
    }

    @Override
    protected boolean verify()
    {
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            // The major version gates support: anything below 9 makes verify return false before
            // the type catalog is read.
            db2Major = metadata.getDatabaseMajorVersion();
            db2Minor = metadata.getDatabaseMinorVersion();

            if (db2Major < 9)
            {
                getLog().error("DB2 Version must be > 9.");
                return false;
            }

            rs = metadata.getTypeInfo();

            boolean hasXmlDataType = false;
            // Scans the database's type catalog for a type named exactly like xmlTypeName,
            // stopping at the first match.
            while (rs.next())
            {
                if (rs.getString("TYPE_NAME").equals(this.xmlTypeName))
                {
                    hasXmlDataType = true;
                    break;
                }
            }

            if (!hasXmlDataType)
            {
                getLog().error("No XML data type in database");
            }

            retval = true;
        }
        catch (SQLException ex)
        {
            getLog().error("Exception validating database:" + ex);
        }
        finally
        {
            // The type-info result set is closed here so it is released on success, early failure
            // and SQLException alike; a close failure is logged, not thrown.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException ex)
                {
                    getLog().error("Exception validating database:" + ex);
                }
            }
        }

        return retval;
    }

    /**
     * Builds a CREATE INDEX over the XML column whose keys come from every node matching xpath,
     * cast to the given SQL type; the index name is qualified with the default schema.
     */
    private String makeXmlIndex(String name, String xpath, String type)
    {
        String table = defaultSchemaName + "." + defaultTableName;

        return "CREATE INDEX " + defaultSchemaName + "." + name + "    ON " + table + " (RDF ASC) "
                + "    GENERATE KEY USING XMLPATTERN " + xpath
                + "    AS SQL " + type
                + "    ALLOW REVERSE SCANS "
                + "    PCTFREE 10 MINPCTUSED 10 "
                + "    PAGE SPLIT SYMMETRIC COLLECT STATISTICS";
    }

    /**
     * Runs one DDL statement; SQL failures are caught here rather than propagated, so one failed
     * object does not stop the statements that follow it.
     */
    private void create(Statement statement, String sql)
    {

        try
        {
            getLog().debug("Execute: " + sql.substring(0, 20) + "...");
            statement.execute(sql);
        }
        catch (SQLException ex)
        {
            // objects that already exist are not reported
            if (!ex.getSQLState().equals("42710") && !ex.getSQLState().equals("55012"))
            {
                getLog().error("SQL error, exception:" + ex);
            }
        }
    }

    @Override
    protected void createSchemaStructure() throws SQLException
    {
        // The schema must exist before createTableStructure runs, since every table and index name
        // is schema-qualified.
        String createSchemaStatement = "CREATE SCHEMA " + defaultSchemaName + " AUTHORIZATION ADMINISTRATOR";

        getLog().debug("Creating Schema structure.");
        Statement statement = writeConnection.get().createStatement();

        create(statement, createSchemaStatement);
        statement.close();
    }

    @Override
    protected void createTableStructure() throws SQLException
    {

        String tableName = defaultSchemaName + "." + defaultTableName;

        // Spliced between the XML type name and NOT NULL; being empty, the RDF column is declared
        // as plain XML NOT NULL.
        String xmlTypeModifiers = "";

        // JRS_ID is an identity column starting at 1 and stepping by 1, so the database, not the
        // inserts, supplies the primary key.
        String createTableStatement = "CREATE TABLE " + tableName
                + "    ( JRS_ID BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY "
                + "      (START WITH 1, MINVALUE 1, INCREMENT BY 1, NO CYCLE, NO CACHE, NO ORDER ) , "
                + "      URI_PRIMARY VARCHAR(255) NOT NULL , "
                + "      URI_SECONDARY VARCHAR(255) , "
                + "      JURISDICTION VARCHAR(128) NOT NULL , "
                + "      RDF " + this.xmlTypeName + " "
                + xmlTypeModifiers
                + " NOT NULL , "
                + "    CONSTRAINT JRS_RDF_INDEX_PKEY PRIMARY KEY ( JRS_ID ) )";

        String indexStatement1a = "CREATE INDEX " + defaultSchemaName + ".JRS_URI_PRIMARY "
                + "    ON " + tableName + " (URI_PRIMARY ASC) "
                + "\t PCTFREE 10 MINPCTUSED 10 ALLOW REVERSE SCANS "
                + "\t PAGE SPLIT SYMMETRIC COLLECT SAMPLED DETAILED STATISTICS";

        String indexStatement1b = "CREATE INDEX " + defaultSchemaName + ".JRS_URI_SECONDARY "
                + "    ON " + tableName + " (URI_SECONDARY ASC) "
                + "\t PCTFREE 10 MINPCTUSED 10 ALLOW REVERSE SCANS "
                + "\t PAGE SPLIT SYMMETRIC COLLECT SAMPLED DETAILED STATISTICS";

        // Unlike the two URI indexes, this one is CLUSTER, so rows of one jurisdiction tend to sit
        // together, matching the jurisdiction filter that transformQuery adds.
        String indexStatement1c = "CREATE INDEX " + defaultSchemaName + ".JRS_JURISDICTION "
                + "    ON " + tableName + " (JURISDICTION ASC) CLUSTER "
                + "\t PCTFREE 10 MINPCTUSED 10 ALLOW REVERSE SCANS "
                + "\t PAGE SPLIT SYMMETRIC COLLECT SAMPLED DETAILED STATISTICS";

        String indexStatement2 = makeXmlIndex("\tRDF_ABOUT",
                "\t'declare namespace rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"; "
                        + "//@rdf:about'",
                "\tVARCHAR(817)");
        String indexStatement3 = makeXmlIndex("\tRDF_RESOURCE",
                "\t'declare namespace rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"; "
                        + "//@rdf:resource'",
                "\tVARCHAR(817)");
        // The next three indexes share one pattern, every child of an rdf:Description, keyed as
        // VARCHAR, DOUBLE and TIMESTAMP, so property values can be looked up as text, numbers or
        // times.
        String indexStatement4 = makeXmlIndex("\tPROP_STRING",
                "\t'declare namespace rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"; "
                        + "//rdf:Description/*'",
                "\tVARCHAR(817)");
        String indexStatement5 = makeXmlIndex("\tPROP_NUMBER",
                "\t'declare namespace rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"; "
                        + "//rdf:Description/*'",
                "\tDOUBLE");
        String indexStatement6 = makeXmlIndex("\tPROP_TIMESTAMP",
                "\t'declare namespace rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"; "
                        + "//rdf:Description/*'",
                "\tTIMESTAMP");

        getLog().debug("Creating Table structure.");
        Statement statement = writeConnection.get().createStatement();

        // The table is created first because every index statement after it refers to the table.
        create(statement, createTableStatement);
        create(statement, indexStatement1a);
        create(statement, indexStatement1b);
        create(statement, indexStatement1c);
        create(statement, indexStatement2);
        create(statement, indexStatement3);
        create(statement, indexStatement4);
        create(statement, indexStatement5);
        create(statement, indexStatement6);
        statement.close();
    }

    @Override
    protected void prepareCommonStatements() throws SQLException
    {
        getLog().debug("Preparing all statements for RDF store.");

        String tableName = defaultSchemaName + "." + defaultTableName;

        // Assigns the inherited statement fields; each SQL text is identical to the matching
        // string set in the constructor, and all use the write connection.
        insertRow = writeConnection.get().prepareStatement("INSERT INTO " + tableName + " (URI_PRIMARY, URI_SECONDARY, JURISDICTION, RDF) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        selectByUri = writeConnection.get().prepareStatement("SELECT * FROM " + tableName + " WHERE URI_PRIMARY = ? AND URI_SECONDARY = ?", Statement.RETURN_GENERATED_KEYS);
        deleteByUri = writeConnection.get().prepareStatement("DELETE FROM " + tableName + " WHERE URI_PRIMARY = ? AND URI_SECONDARY = ?", Statement.RETURN_GENERATED_KEYS);
        deleteByUriLike = writeConnection.get().prepareStatement("DELETE FROM " + tableName + " WHERE URI_PRIMARY = ?", Statement.RETURN_GENERATED_KEYS);
    }

    @Override
    protected String transformQuery(String rawQuery, List<UUID> jurisdictions) throws SQLException
    {
        // The predicate text comes from createSqlPredicate and is appended directly after WHERE
        // JURISDICTION.
        String predicate = this.createSqlPredicate(jurisdictions);

        // The result is an embedded SQL call inside XQuery: the query then reads only RDF
        // documents from rows whose jurisdiction matches the predicate.
        String QueryScopeSelect =
                "db2-fn:sqlquery(\"SELECT RDF FROM " + defaultSchemaName + "." + defaultTableName
                        + " WHERE JURISDICTION " + predicate + "\")";

        String newQuery = null;

        // Both quote styles are replaced, so collection("JRS_RDF_INDEX") and
        // collection('JRS_RDF_INDEX') each become db2-fn:sqlquery("SELECT RDF FROM schema.table
        // WHERE JURISDICTION ..."); any other collection text is left unchanged.
        newQuery = rawQuery.replace("collection(\"JRS_RDF_INDEX\")", QueryScopeSelect);
        newQuery = newQuery.replace("collection('JRS_RDF_INDEX')", QueryScopeSelect);

        return newQuery;
    }

    @Override
    protected List<String> getResults(ResultSet rs, int column, int limit) throws SQLException
    {
        List<String> results = new ArrayList<String>();
        // A limit of -1 means no cap: every remaining row is read.
        if (limit == -1)
        {
            while (rs.next())
            {

                String xml = rs.getString(column);
                results.add(xml);
            }
        }
        else
        {
            // Otherwise at most limit rows are collected; with limit 3 and five rows the list
            // holds the first three, and limit 0 yields an empty list.
            for (int count = 0; rs.next() && count < limit; count++)
            {

                // Each value is read as a string from the given 1-based column index, keeping
                // result order.
                String xml = rs.getString(column);
                results.add(xml);
            }
        }

        return results;
    }
}
