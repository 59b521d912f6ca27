/*
 * Stores the configuration selections of a TDB-backed provider in two relational tables reached
 * through a DataSource. The first table holds one row per selections resource, with the MD5 hex of
 * its URL, the URL, its ETag and the MD5 hex of its TRS URL. The second holds one row per selected
 * graph, keyed by the selections hash and the graph hash. A full update replaces both sets of
 * rows, a patch applies only the selects additions and deletions when its before-ETag matches the
 * stored ETag, and deleting a graph or a TRS removes the matching rows. All SQL text comes from an
 * ISqlProvider chosen once in the constructor from the database vendor name. Each database method
 * opens its own connection, binds hashed keys and closes the connection, so separate calls are
 * separate transactions and SQL failures reach callers as RuntimeException, except for constraint
 * violations while inserting selects.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.ParameterizedSparqlString;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.QuadAction;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbConfigDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.trspatch.PatchLine;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchException;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchUtils;
import com.ibm.team.jis.lqe.nls.Messages;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one DataSource and one ISqlProvider for its whole life; both fields are final and set in
 * the constructor.
 */
public class RDBConfigDataProvider extends TdbConfigDataProvider
{
    private static final Log logger = LogFactory.getLog(RDBConfigDataProvider.class);
    /**
     * Simple class name passed to JDBCUtilities.logStart with each statement, so log lines can be
     * tied to this class.
     */
    private static final String LOG_NAME = RDBConfigDataProvider.class.getSimpleName();
    /**
     * Message keys looked up through Messages.getServerString when the ETag or TRS value cannot be
     * read from a selections model; such a failure only logs a warning and the empty default is
     * kept.
     */
    private static final String NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS = "RDBConfigDataProvider.errorGettingEtagFromSelections";
    private static final String NLS_ERROR_GETTING_TRS_FROM_SELECTIONS = "RDBConfigDataProvider.errorGettingTrsFromSelections";

    /**
     * Shared by handleSelectionsUpdated and graphPatched, so a full update and a patch both read
     * the same selects triples.
     */
    private static final String PRED_OSLC_CONFIG_SELECTS = "http://open-services.net/ns/config#selects";

    private final DataSource datasource;

    private final ISqlProvider sqlProvider;

    /**
     * Largest number of rows sent in one JDBC batch by insertSelects; for example, 1400 selected
     * graphs go out as batches of 650, 650 and 100, each committed separately.
     */
    private static final int BATCH_SIZE = 650;
    
    /**
     * The vendor lookup runs here, so a null DataSource or an unknown or unsupported vendor fails
     * construction with an exception rather than at first use.
     */
    public RDBConfigDataProvider(String selectionsTableName, String selectsTableName, String tdbLocation, DataSource datasource)
    {
    	super(tdbLocation);
        this.datasource = datasource;
        this.sqlProvider = createProvider(selectionsTableName, selectsTableName, datasource);
    }

    /**
     * Returns the stored graph URLs for a selections URL, looked up by its MD5 hash; an unknown
     * selections gives an empty set, and duplicate rows collapse in the HashSet.
     */
    @Override
    public Set<String> getSelectsFromSelections(String selections)
    {
        Set<String> selected = new HashSet<String>();

        String sql = sqlProvider.getSelectsFromSelectionsSql();
        JDBCUtilities.logStart(sql, selections, LOG_NAME);

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            pstmt = conn.prepareStatement(sql);

            int index = 1;
            pstmt.setString(index++, getUrlHash(selections));
            // Zero means no row limit, so every selects row for the key is read.
            pstmt.setMaxRows(0);
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                selected.add(rs.getString("SELECTS"));
            }

            conn.commit();
        }
        catch (SQLException e)
        {
            // Failures reach callers unchecked, with the SQLException as the cause.
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }
        
        return selected;
    }

    /**
     * Removes the selections row and then all of its selects rows, each in its own committed
     * transaction, before the base class handles the deletion; if either delete throws, the base
     * class is not called.
     */
    @Override
    public void graphDeleted(String name)
    {
        deleteSelections(name);
        deleteSelects(name);

        super.graphDeleted(name);
    }

    /**
     * Deletes the selections row keyed by the hash of name; a missing row deletes nothing and
     * raises no error.
     */
    private void deleteSelections(String name)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteSelectionsSql();
            JDBCUtilities.logStart(sql, name, LOG_NAME);
                
            pstmt = conn.prepareStatement(sql);

            int index = 1;

            pstmt.setString(index++, getUrlHash(name));

            count = pstmt.executeUpdate();
            conn.commit();
        }
        catch (SQLException e)
        {
            // count is set only once executeUpdate returns, so a rollback is attempted only when
            // the statement changed rows and the later commit failed; the original and rollback
            // errors are logged only when the rollback itself fails.
            if (conn != null && count > 0)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException ex1)
                {
                    logger.error("", e);
                    logger.error("", ex1);
                }
            }
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }
    }

    /**
     * Deletes every selects row whose selections hash matches name, with the same error handling
     * as deleteSelections.
     */
    private void deleteSelects(String name)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteAllSelectsSql();
            JDBCUtilities.logStart(sql, name, LOG_NAME);

            pstmt = conn.prepareStatement(sql);

            int index = 1;

            pstmt.setString(index++, getUrlHash(name));

            count = pstmt.executeUpdate();
            conn.commit();
        }
        catch (SQLException e)
        {
            if (conn != null && count > 0)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException ex1)
                {
                    logger.error("", e);
                    logger.error("", ex1);
                }
            }
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }
    }

    /**
     * Inserts one selections row: the hash of name, name itself, the ETag and the hash of the TRS
     * URL; the TRS URL itself is not stored, so getTrsSelections can find these rows only by
     * hashing the same URL again.
     */
    private void insertSelections(String name, String etag, String trs)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getInsertSelectionsSql();
            JDBCUtilities.logStart(sql, name, LOG_NAME);

            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(name));
            pstmt.setString(index++, name);
            pstmt.setString(index++,  etag);
            pstmt.setString(index++,  getUrlHash(trs));
            count += pstmt.executeUpdate();

            conn.commit();
        }
        catch (SQLException e)
        {
            if (conn != null && count > 0)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException ex1)
                {
                    logger.error("", e);
                    logger.error("", ex1);
                }
            }
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }
    }

    /**
     * Inserts one selects row per graph under the hash of selections, in batches of at most
     * BATCH_SIZE; a batch that hits a constraint violation is rolled back and retried row by row.
     */
    private void insertSelects(String selections, Set<String> selected)
    {
        // Sized for the expected number of batches; for example, 1400 graphs gives 1400 / 650 + 1
        // = 3.
        ArrayList<ArrayList<String>> batches = new ArrayList<ArrayList<String>>(
                selected.size() / BATCH_SIZE + 1);
        ArrayList<String> batch = new ArrayList<String>(BATCH_SIZE);

        for (String selection : selected)
        {
            // A full batch is set aside before the next item is added, so no batch exceeds
            // BATCH_SIZE.
            if (batch.size() == BATCH_SIZE)
            {
                batches.add(batch);
                batch = new ArrayList<String>(BATCH_SIZE);
            }
            batch.add(selection);
        }

        // Keeps the trailing partial batch; an empty set yields no batches and no database calls.
        if (batch.size() > 0)
        {
            batches.add(batch);
        }

        // Each batch uses its own connection and commit, so batches already committed stay when a
        // later batch fails.
        for (ArrayList<String> curBatch : batches)
        {
            boolean constraintViolation = false;
            Connection conn = null;
            PreparedStatement pstmt = null;
            String sql = null;
            sql = sqlProvider.getInsertSelectsSql();

            long start = System.currentTimeMillis();

            try
            {
                conn = JDBCUtilities.getConnection(datasource);

                JDBCUtilities.logStart(sql, selections, LOG_NAME);

                pstmt = conn.prepareStatement(sql);

                // Every row gets the same selections hash, plus the graph's hash and its plain
                // URL.
                for (String graph : curBatch)
                {
                    int index = 1;
                    pstmt.setString(index++, getUrlHash(selections));
                    pstmt.setString(index++, getUrlHash(graph));
                    pstmt.setString(index++, graph);
                    pstmt.addBatch();
                }

                pstmt.executeBatch();
                conn.commit();
            }
            catch (SQLException e) // BatchUpdateException
            {
                // Decided before the rollback, so the choice between retrying and rethrowing rests
                // on the original failure only.
                constraintViolation = isConstraintViolation(e);

                if (conn != null)
                {
                    try
                    {
                        // The rollback discards the whole batch, so the retry below must insert
                        // every row of it again, not just the rejected one.
                        conn.rollback();
                    }
                    catch (SQLException ex1)
                    {
                        logger.error("", ex1);
                    }
                }

                // A constraint violation is logged (for a batch, through its chained exception)
                // and swallowed; any other error is logged and rethrown, so later batches are not
                // attempted.
                if (constraintViolation)
                {
                    if (e instanceof BatchUpdateException)
                    {
                        logger.error("", e.getNextException());
                    }
                }
                else
                {
                    logger.error("", e);
                    throw new RuntimeException(e);
                }

            }
            finally
            {
                JDBCUtilities.logEnd(start);
                JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
            }

            // Runs after the finally block, so this batch's connection is already closed before
            // the row-by-row retry opens its own.
            if (constraintViolation)
            {
                insertIndividualSelects(selections, curBatch);
            }
        }
    }

    /**
     * Updates only the ETag column of the row keyed by the hash of name; a missing row updates
     * nothing and raises no error.
     */
    private void setSelectionsETag(String name, String eTag)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getUpdateSelectionsETagSql();
            JDBCUtilities.logStart(sql, name, LOG_NAME);
            
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, eTag);
            pstmt.setString(index++, getUrlHash(name));
            count += pstmt.executeUpdate();

            conn.commit();
        }
        catch (SQLException e)
        {
            if (conn != null && count > 0)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException ex1)
                {
                    logger.error("", e);
                    logger.error("", ex1);
                }
            }
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }
    }

    /**
     * Returns the ETag stored for selections, or null when no row has its hash; it does not
     * commit, unlike the other reads here.
     */
    private String getSelectionsETag(String selections)
    {
        Connection conn = null;
        String etag = null;

        String sql = sqlProvider.getSelectionsETagSql();
        JDBCUtilities.logStart(sql, selections, LOG_NAME);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            pstmt = conn.prepareStatement(sql);

            int index = 1;
            pstmt.setString(index++, getUrlHash(selections));
            
            // At most one row is fetched, and only its ETAG column is used.
            pstmt.setMaxRows(1);
            rs = pstmt.executeQuery();

            if(rs.next())
            {
                etag = rs.getString("ETAG");
            }
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }

        return etag;
    }

    /**
     * Removes the single selects link identified by both hashes; graphPatched calls it for each
     * matching DELETE line.
     */
    private void deleteSelects(String selections, String selects)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteSelectsSql();
            JDBCUtilities.logStart(sql, selects, LOG_NAME);

            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++,  getUrlHash(selections));
            pstmt.setString(index++,  getUrlHash(selects));
            count = pstmt.executeUpdate();

            conn.commit();
        }
        catch (SQLException e)
        {
            if (conn != null && count > 0)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException ex1)
                {
                    logger.error("", e);
                    logger.error("", ex1);
                }
            }
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }
    }

    /**
     * Rebuilds the tables for name from a full model: it gathers the selected graphs, the ETag and
     * the TRS URL, deletes the old rows, writes new ones and then calls the base class.
     */
    @Override
    protected void handleSelectionsUpdated(String name, Model value)
    {
        Set<String> selected = new HashSet<String>();

        // Binding both variables as IRIs turns the pattern into name, selects, ?selected, so only
        // objects of that predicate on that subject are collected.
        ParameterizedSparqlString query = new ParameterizedSparqlString(
                "SELECT ?selected WHERE { ?selections ?selects ?selected }");
        query.setIri("selections", name);
        query.setIri("selects", PRED_OSLC_CONFIG_SELECTS);
        com.hp.hpl.jena.query.ResultSet rs = QueryExecutionFactory
                .create(query.asQuery(), value)
                .execSelect();
        while (rs.hasNext())
        {
            selected.add(rs.next().getResource("selected").getURI());
        }

        // The empty default is kept when the property is missing or its value is not a literal; if
        // several statements exist, only the first one returned is read.
        String etag = "";
        StmtIterator etagStatements = value.listStatements(
                value.createResource(name),
                DatasetConstants.TRS_ETAG_PROPERTY, (RDFNode) null);
        if (etagStatements.hasNext())
        {
            try
            {
                etag = etagStatements.next().getObject().asLiteral().getString();
            }
            catch (Exception e)
            {
                logger.warn(
                        Messages.getServerString(NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS),
                        e);
            }
        }

        // Same as the ETag lookup, but the value must be a resource; its URI is hashed into the
        // new selections row.
        String trs = "";
        StmtIterator trsStatements = value.listStatements(
                value.createResource(name),
                DatasetConstants.TRS_PROVIDER_PROPERTY, (RDFNode) null);
        if (trsStatements.hasNext())
        {
            try
            {
                trs = trsStatements.next().getObject().asResource().getURI();
            }
            catch (Exception e)
            {
                logger.warn(
                        Messages.getServerString(NLS_ERROR_GETTING_TRS_FROM_SELECTIONS),
                        e);
            }
        }
        
        // Old rows for name are deleted before the new ones are written, so selects no longer in
        // the model do not survive; each call commits on its own, so a failure partway leaves the
        // earlier steps in place and the base class is not called.
        deleteSelections(name);
        deleteSelects(name);
        insertSelections(name, etag, trs);
        insertSelects(name, selected);
        super.handleSelectionsUpdated(name, value);
    }

    /**
     * Applies a selections patch to the tables only when its before-ETag matches the stored ETag,
     * then hands the patch to the base class in either case unless parsing fails.
     */
    @Override
    public void graphPatched(NamedModelPatch patch)
    {
        try
        {
            String curETag = this.getSelectionsETag(patch.getName());
            // On a mismatch, including when no row is stored and the lookup gives null, no table
            // changes and the stored ETag stays as it was.
            if (patch.getBeforeEtag().equals(curETag))
            {
                Node expectedSubject = NodeFactory.createURI(patch.getName());
                Node selectsPredicate = NodeFactory
                        .createURI(PRED_OSLC_CONFIG_SELECTS);
                HashSet<String> insertions = new HashSet<String>();

                for (PatchLine pl : RDFPatchUtils
                        .getPatchLineListFromPatchLine(patch.getPatchString()))
                {
                    Quad q = pl.getQuad();

                    // Only quads with the selections URL as subject and the selects predicate
                    // touch the tables; all other lines are ignored here.
                    if (expectedSubject.equals(q.getSubject())
                            && selectsPredicate.equals(q.getPredicate()))
                    {
                        String curSelected = q.getObject().getURI();
                        QuadAction action = pl.getQuadAction();

                        // Additions are gathered and inserted after the loop, while deletions run
                        // at once; so if a patch both adds and deletes the same graph, that graph
                        // ends up stored, whatever the line order.
                        if (action == QuadAction.ADD)
                        {
                            insertions.add(curSelected);
                        }
                        else if (action == QuadAction.DELETE)
                        {
                            deleteSelects(patch.getName(), curSelected);
                        }
                    }
                }

                if (insertions.size() > 0)
                {
                    insertSelects(patch.getName(), insertions);
                }

                // The stored ETag moves to the after-ETag even when no line matched, so the next
                // patch must carry this value as its before-ETag.
                setSelectionsETag(patch.getName(), patch.getAfterEtag());
            }
        }
        catch (RDFPatchException e)
        {
            // Parse failures are rethrown unchecked, so the base class is not told of this patch.
            throw new RuntimeException(e);
        }

        super.handleSelectionsPatched(patch);
    }

    /**
     * Answers false whatever the state; this provider keeps its selections data in the relational
     * tables.
     */
    @Override
    public boolean selectionsInTdb()
    {
        return false;
    }

    /**
     * Chooses the ISqlProvider for the DataSource's vendor; it throws IllegalArgumentException for
     * a null DataSource, and UnsupportedOperationException when the vendor is null or matches no
     * branch.
     */
    public static ISqlProvider createProvider(String selectionsTableName, String selectsTableName, DataSource datasource) throws RuntimeException
    {
        if (datasource == null) {
            throw new IllegalArgumentException("datasource must not be null");
        }
        String productName;
        try
        {
            productName = JDBCUtilities.getVendor(datasource);
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
        
        // Database and schema names are read before the vendor is checked and are passed unchanged
        // to whichever provider is built.
        String db = JDBCUtilities.getDatabase(datasource);
        String schema = JDBCUtilities.getSchema(datasource);

        // incase we have DB2/NT
        if (productName != null)
        {
            int idx = productName.indexOf("/");
            if (idx != -1)
            {
                productName = productName.substring(0, idx);
            }
        }
        else
        {
            throw new UnsupportedOperationException("Unsupported DBMS Vendor");
        }

        // Whitespace is removed and the name lowercased before matching; for example, Microsoft
        // SQL Server becomes microsoftsqlserver, which matches the sqlserver branch.
        productName = productName.replaceAll("\\s", "").toLowerCase();

        // Branches are tested in order and the first substring match wins; Derby and SQL Server
        // share StandardProvider.
        if (productName.contains("derby"))
        {
            return new StandardProvider(selectionsTableName, selectsTableName, db, schema);
        }
        else if (productName.contains("db2"))
        {
            return new Db2Provider(selectionsTableName, selectsTableName, db, schema);
        }
        else if (productName.contains("sqlserver"))
        {
            return new StandardProvider(selectionsTableName, selectsTableName, db, schema);
        }
        else if (productName.contains("oracle"))
        {
            return new OracleProvider(selectionsTableName, selectsTableName, db, schema);
        }
        else if (productName.contains("mysql"))
        {
            return new MySqlProvider(selectionsTableName, selectsTableName, db, schema);
        }
        else if (productName.contains("postgresql"))
        {
            return new PostgresProvider(selectionsTableName, selectsTableName, db, schema);
        }
        else
        {
            throw new UnsupportedOperationException("Unsupported DBMS Vendor");
        }
    }

    /**
     * Every table key is the 32-character lowercase hex MD5 of a URL, so lookups must hash exactly
     * the same string; two spellings of one URL give different keys.
     */
    private String getUrlHash(String url) {
        return DigestUtils.md5Hex(url);
    }
    
	/**
	 * Selects rows go first because the list of selections is read from the selections rows that
	 * _deleteTrsSelections removes; in the reverse order their selects rows would stay behind.
	 */
	@Override
	public void deleteTrsSelections(String trsUrl) {
		for(String selections:getTrsSelections(trsUrl)) {
			deleteSelects(selections);
		}
		_deleteTrsSelections(trsUrl);
	}
	
	/**
	 * Deletes every selections row whose TRS hash matches trsUrl, with the same rollback rule as
	 * the other deletes.
	 */
	private void _deleteTrsSelections(String trsUrl)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteTrsSelectionsSql();
            JDBCUtilities.logStart(sql, trsUrl, LOG_NAME);
                
            pstmt = conn.prepareStatement(sql);

            int index = 1;

            pstmt.setString(index++, getUrlHash(trsUrl));

            count = pstmt.executeUpdate();
            conn.commit();
        }
        catch (SQLException e)
        {
            if (conn != null && count > 0)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException ex1)
                {
                    logger.error("", e);
                    logger.error("", ex1);
                }
            }
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
        }
    }
	
	
	/**
	 * Returns the plain selections URLs of the rows registered under the hash of trsUrl; the set
	 * is empty when none match.
	 */
	public Set<String> getTrsSelections(String trsUrl) {
		Set<String> selected = new HashSet<String>();

        String sql = sqlProvider.getTrsSelectionsSql();
        JDBCUtilities.logStart(sql, trsUrl, LOG_NAME);

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        long start = System.currentTimeMillis();

        try
        {
            conn = JDBCUtilities.getConnection(datasource);
            pstmt = conn.prepareStatement(sql);

            int index = 1;
            pstmt.setString(index++, getUrlHash(trsUrl));
            pstmt.setMaxRows(0);
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                selected.add(rs.getString("SELECTIONS"));
            }

            conn.commit();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }
        
        return selected;
		
	}
    
    /**
     * Inserts each graph of a failed batch on its own connection and commit, so one rejected row
     * does not undo the rest.
     */
    private void insertIndividualSelects(String selections, List<String> batch)
    {
        for (String graph : batch)
        {
            Connection conn = null;
            PreparedStatement pstmt = null;
            String sql = null;
            sql = sqlProvider.getInsertSelectsSql();

            long start = System.currentTimeMillis();
            int count = 0;
            try
            {
                conn = JDBCUtilities.getConnection(datasource);
                JDBCUtilities.logStart(sql, selections, LOG_NAME);
                
                pstmt = conn.prepareStatement(sql);
                int index = 1;
                pstmt.setString(index++, getUrlHash(selections));
                pstmt.setString(index++,  getUrlHash(graph));
                pstmt.setString(index++, graph);
                count += pstmt.executeUpdate();
                conn.commit();
            }
            catch (SQLException e)
            {
                // A constraint violation only skips this graph and the loop goes on, so rows
                // already present stay as they are; any other error stops the loop by throwing.
                boolean constraintViolation = isConstraintViolation(e);
                
                if (conn != null && count > 0)
                {
                    try
                    {
                        conn.rollback();
                    }
                    catch (SQLException ex1)
                    {
                        logger.error("", e);
                        logger.error("", ex1);
                    }
                }
                
                if (!constraintViolation)
                {
                    throw new RuntimeException(e);
                }
            }
            finally
            {
                JDBCUtilities.logEnd(start);
                JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
            }
        }
    }

    /**
     * Because && binds tighter than ?:, the test is whether the exception is not an
     * SQLIntegrityConstraintViolationException and has no SQL state; that case returns false, and
     * every other case returns true only when the SQL state is 23505.
     */
    private boolean isConstraintViolation(SQLException e) {
        return !(e instanceof SQLIntegrityConstraintViolationException) && e.getSQLState() == null ?
            (e.getSQLState() != null ? e.getSQLState().equals("23000") : false) : 
            e.getSQLState().equals("23505");
    }
}
