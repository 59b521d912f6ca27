/*
 * Mirrors configuration selections into two relational tables: one row per selections resource
 * (hash of its URI, the URI, an etag and a hash of its TRS provider URI) and one row per selected
 * URI. SQL text comes from an ISqlProvider that createProvider picks from the JDBC vendor name.
 * handleSelectionsUpdated rebuilds both sets of rows from a full model, graphPatched applies add
 * and delete lines only when the stored etag matches the patch's starting etag, and graphDeleted
 * and deleteTrsSelections remove rows. Each database method opens its own connection from the
 * datasource, and all key columns hold getUrlHash values. The overridden hooks pass on to the
 * superclass after the database work.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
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

public class RDBConfigDataProvider extends TdbConfigDataProvider {
    private static final Log logger = LogFactory.getLog(RDBConfigDataProvider.class);
    private static final String LOG_NAME = RDBConfigDataProvider.class.getSimpleName();
    /**
     * Message keys for the warnings handleSelectionsUpdated logs when the etag literal or the TRS
     * resource cannot be read from the model.
     */
    private static final String NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS = "RDBConfigDataProvider.errorGettingEtagFromSelections";
    private static final String NLS_ERROR_GETTING_TRS_FROM_SELECTIONS = "RDBConfigDataProvider.errorGettingTrsFromSelections";

    /**
     * Used both in the SPARQL query of handleSelectionsUpdated and to filter patch quads in
     * graphPatched, so the two paths record the same relationship.
     */
    private static final String PRED_OSLC_CONFIG_SELECTS = "http://open-services.net/ns/config#selects";
    private final DataSource datasource;
    private final ISqlProvider sqlProvider;

    /**
     * Each row of a multi-row insert binds three parameters, so a full batch binds 1950. For
     * example, 1400 selected URIs go out as batches of 650, 650 and 100.
     */
    private static final int BATCH_SIZE = 650;

    /**
     * Fails at construction, not at first use, when the datasource is null or the vendor is
     * unsupported, because createProvider runs here.
     */
    public RDBConfigDataProvider(String selectionsTableName, String selectsTableName, String tdbLocation, DataSource datasource) {
        super(tdbLocation);
        this.datasource = datasource;
        this.sqlProvider = createProvider(selectionsTableName, selectsTableName, datasource);
    }

    /**
     * Normalizes the vendor name and picks the first provider whose key it contains, in the order
     * tested. Derby and SQL Server share StandardProvider. Database and schema names are read
     * before the vendor is checked. A SQLException while reading the vendor is rethrown wrapped in
     * a RuntimeException.
     */
    public static ISqlProvider createProvider(String selectionsTableName, String selectsTableName,
            DataSource datasource) throws RuntimeException {
        if (datasource == null)
            throw new IllegalArgumentException("datasource must not be null"); //$NON-NLS-1$

        String productName;
        try {
            productName = JDBCUtilities.getVendor(datasource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        String db = JDBCUtilities.getDatabase(datasource);
        String schema = JDBCUtilities.getSchema(datasource);
        if (productName == null || productName.isEmpty())
            throw new UnsupportedOperationException("Unsupported DBMS Vendor"); //$NON-NLS-1$

        // Drops everything from the first slash on, so only the part before it is matched.
        int idx = productName.indexOf("/");
        if (idx != -1) {
            productName = productName.substring(0, idx);
        }

        // Whitespace is removed and case folded so that, for example, "Microsoft SQL Server"
        // becomes "microsoftsqlserver" and matches "sqlserver".
        productName = productName.replaceAll("\\s", "").toLowerCase();
        if (productName.contains("derby")) //$NON-NLS-1$
            return new StandardProvider(selectionsTableName, selectsTableName, db, schema);
        else if (productName.contains("db2")) //$NON-NLS-1$
            return new Db2Provider(selectionsTableName, selectsTableName, db, schema);
        else if (productName.contains("sqlserver")) //$NON-NLS-1$
            return new StandardProvider(selectionsTableName, selectsTableName, db, schema);
        else if (productName.contains("oracle")) //$NON-NLS-1$
            return new OracleProvider(selectionsTableName, selectsTableName, db, schema);
        else if (productName.contains("mysql")) //$NON-NLS-1$
            return new MySqlProvider(selectionsTableName, selectsTableName, db, schema);
        else if (productName.contains("postgresql")) //$NON-NLS-1$
            return new PostgresProvider(selectionsTableName, selectsTableName, db, schema);

        // else unsupported db
        throw new UnsupportedOperationException("Unsupported DBMS Vendor"); //$NON-NLS-1$
    }

    /**
     * Returns every SELECTS value stored under the hash of the given selections URI. It returns an
     * empty set when there are no rows. A SQLException is rethrown as a RuntimeException after the
     * resources are closed.
     */
    public Set<String> getSelectsFromSelections(String selections) {
        Set<String> selected = new HashSet<String>();
        String sql = sqlProvider.getSelectsFromSelectionsSql();
        JDBCUtilities.logStart(sql, new Object[] { selections, LOG_NAME });
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(selections));
            // Zero means no row limit under JDBC, so all selected URIs are returned.
            pstmt.setMaxRows(0);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                selected.add(rs.getString("SELECTS")); //$NON-NLS-1$
            }
            conn.commit();
            return selected;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(new ResultSet[] { rs }),
                    Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }

    /**
     * Removes the selections row and all its selects rows, each in its own transaction, before the
     * superclass sees the deletion.
     */
    @Override
    public void graphDeleted(String name) {
        deleteSelections(name);
        deleteSelects(name);
        super.graphDeleted(name);
    }

    /**
     * Deletes the selections row keyed by the hash of the name.
     */
    private void deleteSelections(String name) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteSelectionsSql();
            JDBCUtilities.logStart(sql, new Object[] { name, LOG_NAME });
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(name));
            count = pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            // count is non-zero only when executeUpdate finished, so rollback is tried only when
            // the commit itself failed after rows changed. If the rollback also fails, both
            // exceptions are logged and the original is still rethrown.
            if (conn != null && count > 0) {
                try {
                    conn.rollback();
                } catch (SQLException ex1) {
                    logger.error("", e); //$NON-NLS-1$
                    logger.error("", ex1); //$NON-NLS-1$
                }
            }
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }

    /**
     * Deletes every selects row whose selections key is the hash of the name. The selections row
     * itself is untouched.
     */
    private void deleteSelects(String name) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteAllSelectsSql();
            JDBCUtilities.logStart(sql, new Object[] { name, LOG_NAME });
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(name));
            count = pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null && count > 0) {
                try {
                    conn.rollback();
                } catch (SQLException ex1) {
                    logger.error("", e); //$NON-NLS-1$
                    logger.error("", ex1); //$NON-NLS-1$
                }
            }
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }

    /**
     * Binds four values in this order: hash of the name, the name, the etag, and the hash of the
     * TRS URI. The TRS is kept only as a hash, which getTrsSelections and _deleteTrsSelections
     * later match.
     */
    private void insertSelections(String name, String etag, String trs) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getInsertSelectionsSql();
            JDBCUtilities.logStart(sql, new Object[] { name, LOG_NAME });
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(name));
            pstmt.setString(index++, name);
            pstmt.setString(index++, etag);
            pstmt.setString(index++, getUrlHash(trs));
            count += pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null && count > 0) {
                try {
                    conn.rollback();
                } catch (SQLException ex1) {
                    logger.error("", e); //$NON-NLS-1$
                    logger.error("", ex1); //$NON-NLS-1$
                }
            }
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }

    /**
     * Writes one multi-row INSERT per batch, each on its own connection and committed on its own.
     * Batches committed before a non-constraint error stay in the table. An empty set builds no
     * batches and runs no SQL.
     */
    private void insertSelects(String selections, Set<String> selected) {
        // We have to split into multiple batches of selected to reduce the
        // number of bind objects
        ArrayList<ArrayList<String>> batches = new ArrayList<ArrayList<String>>(selected.size() / BATCH_SIZE + 1);
        ArrayList<String> batch = new ArrayList<String>(BATCH_SIZE);
        for (String selection : selected) {
            // A full batch is pushed only when the next URI arrives. For exactly 1300 URIs, the
            // second full batch is added by the partial-batch check after the loop.
            if (batch.size() == BATCH_SIZE) {
                batches.add(batch);
                batch = new ArrayList<String>(BATCH_SIZE);
            }
            batch.add(selection);
        }
        // don't forget to add any partial batch
        if (batch.size() > 0) {
            batches.add(batch);
        }

        for (ArrayList<String> curBatch : batches) {

            boolean constraintViolation = false;
            Connection conn = null;
            PreparedStatement pstmt = null;
            String sql = null;
            sql = sqlProvider.getInsertSelectsSql();
            // One base statement plus one continuation per extra row. For three URIs, this gives
            // the base plus two continuations and nine placeholders.
            if (curBatch.size() > 1) {
                for (int i = 1; i < curBatch.size(); i++) {
                    sql += sqlProvider.getInsertSelectsSqlCont();
                }
            }
            long start = System.currentTimeMillis();
            int count = 0;
            try {
                conn = JDBCUtilities.getConnection(datasource);
                JDBCUtilities.logStart(sql, new Object[] { selections, LOG_NAME });
                pstmt = conn.prepareStatement(sql);

                int index = 1;
                // Each row binds the selections hash, the selected URI's hash and the selected
                // URI, filling the three placeholders of its clause.
                for (String grph : curBatch) {
                    pstmt.setString(index++, getUrlHash(selections));
                    pstmt.setString(index++, getUrlHash(grph));
                    pstmt.setString(index++, grph);
                }
                count += pstmt.executeUpdate();
                conn.commit();
            } catch (SQLException e) {
                if (conn != null && count > 0) {
                    try {
                        conn.rollback();
                    } catch (SQLException ex1) {
                        logger.error("", e); //$NON-NLS-1$
                        logger.error("", ex1); //$NON-NLS-1$
                    }
                }
                // A duplicate key fails the whole batch. When that happens, the batch is not
                // rethrown but retried row by row below.
                constraintViolation = isConstraintViolation(e);
                if (!constraintViolation) {
                    throw new RuntimeException(e);
                }
            } finally {
                JDBCUtilities.logEnd(start);
                JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
            }
            // The retry runs after the finally block has closed this batch's connection.
            if (constraintViolation) {
                insertIndividualSelects(selections, curBatch);
            }
        }
    }

    /**
     * Inserts each URI with its own statement and commit. A constraint violation on one row is
     * swallowed so the existing row stays and the loop goes on. Any other error stops the loop
     * with a RuntimeException.
     */
    private void insertIndividualSelects(String selections, List<String> batch) {
        for (String grph : batch) {
            // batch of one
            Connection conn = null;
            PreparedStatement pstmt = null;
            String sql = null;
            sql = sqlProvider.getInsertSelectsSql();
            long start = System.currentTimeMillis();
            int count = 0;
            try {
                conn = JDBCUtilities.getConnection(datasource);
                JDBCUtilities.logStart(sql, new Object[] { selections, LOG_NAME });
                pstmt = conn.prepareStatement(sql);

                int index = 1;
                pstmt.setString(index++, getUrlHash(selections));
                pstmt.setString(index++, getUrlHash(grph));
                pstmt.setString(index++, grph);
                count += pstmt.executeUpdate();
                conn.commit();
            } catch (SQLException e) {
                if (conn != null && count > 0) {
                    try {
                        conn.rollback();
                    } catch (SQLException ex1) {
                        logger.error("", e); //$NON-NLS-1$
                        logger.error("", ex1); //$NON-NLS-1$
                    }
                }
                if (!isConstraintViolation(e)) {
                    throw new RuntimeException(e);
                }
            } finally {
                JDBCUtilities.logEnd(start);
                JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
            }
        }
    }

    /**
     * Recognizes a duplicate key by the JDBC subclass or, for drivers that throw a plain
     * SQLException, by the SQLState values in SqlConstants.
     */
    private boolean isConstraintViolation(SQLException e) {
        if (e instanceof SQLIntegrityConstraintViolationException || //
                e.getSQLState().equals(SqlConstants.SQLINTEGRITYCONSTRAINTVIOLATION_POSTRESQL) || //
                e.getSQLState().equals(SqlConstants.SQLINTEGRITYCONSTRAINTVIOLATION_SQLSERVER)) {
            return true;
        }
        return false;
    }

    /**
     * Binds the new etag first, then the key hash, matching SET before WHERE. If there is no row
     * for the name, nothing is updated and no error is raised.
     */
    private void setSelectionsETag(String name, String eTag) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getUpdateSelectionsETagSql();
            JDBCUtilities.logStart(sql, new Object[] { name, LOG_NAME });
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, eTag);
            pstmt.setString(index++, getUrlHash(name));
            count += pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null && count > 0) {
                try {
                    conn.rollback();
                } catch (SQLException ex1) {
                    logger.error("", e); //$NON-NLS-1$
                    logger.error("", ex1); //$NON-NLS-1$
                }
            }
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }

    /**
     * Returns the stored etag, or null when there is no row for the selections. This is why
     * graphPatched skips patches for unknown selections. Only the first row is fetched.
     */
    private String getSelectionsETag(String selections) {
        Connection conn = null;
        String etag = null;
        String sql = sqlProvider.getSelectionsETagSql();
        JDBCUtilities.logStart(sql, new Object[] { selections, LOG_NAME });
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(selections));
            pstmt.setMaxRows(1);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                etag = rs.getString("ETAG"); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities
                    .close(conn, Arrays.asList(new ResultSet[] { rs }), Arrays.asList(new PreparedStatement[] { pstmt }));
        }
        return etag;
    }

    /**
     * Deletes the single selects row for one selections and selected pair, both given as URIs and
     * matched by hash.
     */
    private void deleteSelects(String selections, String selects) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteSelectsSql();
            JDBCUtilities.logStart(sql, new Object[] { selects, LOG_NAME });
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(selections));
            pstmt.setString(index++, getUrlHash(selects));
            count = pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null && count > 0) {
                try {
                    conn.rollback();
                } catch (SQLException ex1) {
                    logger.error("", e);
                    logger.error("", ex1);
                }
            }
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }

    /**
     * Gathers all selected URIs from the model. It also takes the first etag literal and the first
     * TRS provider resource for the subject, then replaces the stored rows with these values.
     */
    @Override
    protected void handleSelectionsUpdated(String name, Model value) {
        Set<String> selected = new HashSet<String>();
        com.hp.hpl.jena.query.ResultSet rs =
                QueryExecutionFactory.create(
                        String.format("SELECT ?selected WHERE { <%s> <" + PRED_OSLC_CONFIG_SELECTS + "> ?selected }",
                                name), value).execSelect();
        while (rs.hasNext()) {
            selected.add(rs.next().getResource("selected").getURI());
        }
        // Stays empty when the model has no etag or it is not a literal. A later patch applies
        // only if its starting etag equals this stored value.
        String etag = ""; //$NON-NLS-1$
        StmtIterator etagStatements =
                value.listStatements(value.createResource(name), DatasetConstants.TRS_ETAG_PROPERTY, (RDFNode) null);
        if (etagStatements.hasNext()) {
            try {
                etag = etagStatements.next().getObject().asLiteral().getString();
            } catch (Exception e) {
                logger.warn(Messages.getServerString(NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS), e);
            }
        }
        String trs = ""; //$NON-NLS-1$
        StmtIterator trsStatements =
                value.listStatements(value.createResource(name), DatasetConstants.TRS_PROVIDER_PROPERTY,
                        (RDFNode) null);
        if (trsStatements.hasNext()) {
            try {
                trs = trsStatements.next().getObject().asResource().getURI();
            } catch (Exception e) {
                logger.warn(Messages.getServerString(NLS_ERROR_GETTING_TRS_FROM_SELECTIONS), e);
            }
        }

        // Existing rows are deleted before the inserts, so a repeated update replaces the stored
        // rows instead of adding to them.
        deleteSelections(name);
        deleteSelects(name);
        insertSelections(name, etag, trs);
        insertSelects(name, selected);
        super.handleSelectionsUpdated(name, value);
    }

    /**
     * Applies the patch only when its starting etag equals the stored one. For example, with
     * stored "e1" and a patch from "e1" to "e2", rows are changed and the etag becomes "e2".
     * Otherwise the tables are left unchanged. In both cases the superclass then handles the
     * patch.
     */
    public void graphPatched(NamedModelPatch patch) {
        try {
            String curETag = getSelectionsETag(patch.getName());

            // Only patch if we have the correct starting etag
            if (patch.getBeforeEtag().equals(curETag)) {
                // for each patch line update/add the selects relationship
                Node expectedSubject = NodeFactory.createURI(patch.getName());
                Node selectsPredicate = NodeFactory.createURI(PRED_OSLC_CONFIG_SELECTS);
                HashSet<String> insertions = new HashSet<String>();
                for (PatchLine pl : RDFPatchUtils.getPatchLineListFromPatchLine(patch.getPatchString())) {
                    Quad q = pl.getQuad();
                    // Only quads whose subject is the selections and whose predicate is the
                    // selects predicate affect the tables.
                    if (expectedSubject.equals(q.getSubject()) && selectsPredicate.equals(q.getPredicate())) {
                        String curSelected = q.getObject().getURI();
                        QuadAction action = pl.getQuadAction();
                        if (action == QuadAction.ADD) {
                            // Add curSelected to the set of selects to insert
                            insertions.add(curSelected);
                        } else if (action == QuadAction.DELETE) {
                            // Deletions run at once, one statement each, while additions are
                            // collected and inserted in bulk after the loop.
                            deleteSelects(patch.getName(), curSelected);
                        }
                    }
                }
                // Bulk insert selections
                if (insertions.size() > 0)
                    insertSelects(patch.getName(), insertions);
                // Update selections etag
                setSelectionsETag(patch.getName(), patch.getAfterEtag());
            }

        } catch (RDFPatchException e) {
            throw new RuntimeException(e);
        }
        super.handleSelectionsPatched(patch);
    }

    /**
     * Returns false because this provider keeps the selects relationships in the relational
     * tables.
     */
    public boolean selectionsInTdb() {
        return false;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, matching the CHAR(32) key columns.
     * Every lookup matches on this hash, not on the URI text.
     */
    private String getUrlHash(String url) {
        return DigestUtils.md5Hex(url);
    }

    /**
     * Reads the selections for the TRS first, because their rows are the only place that maps the
     * TRS to them. It then removes each one's selects rows, and finally the selections rows
     * themselves.
     */
    public void deleteTrsSelections(String trsUrl) {

        for (String selections : getTrsSelections(trsUrl)) {
            deleteSelects(selections);
        }
        _deleteTrsSelections(trsUrl);
    }

    /**
     * Deletes every selections row whose TRS hash matches the hash of trsUrl.
     */
    private void _deleteTrsSelections(String trsUrl) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            String sql = sqlProvider.getDeleteTrsSelectionsSql();
            JDBCUtilities.logStart(sql, new Object[] { trsUrl, LOG_NAME });
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(trsUrl));
            count = pstmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null && count > 0) {
                try {
                    conn.rollback();
                } catch (SQLException ex1) {
                    logger.error("", e); //$NON-NLS-1$
                    logger.error("", ex1); //$NON-NLS-1$
                }
            }
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, null, Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }

    /**
     * Returns the full selections URIs, not hashes, for rows whose TRS hash matches, so callers
     * can hash them again as keys.
     */
    public Set<String> getTrsSelections(String trsUrl) {
        Set<String> selected = new HashSet<String>();
        String sql = sqlProvider.getTrsSelectionsSql();
        JDBCUtilities.logStart(sql, new Object[] { trsUrl, LOG_NAME });
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(datasource);
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            pstmt.setString(index++, getUrlHash(trsUrl));
            pstmt.setMaxRows(0);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                selected.add(rs.getString("SELECTIONS")); //$NON-NLS-1$
            }
            conn.commit();
            return selected;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(new ResultSet[] { rs }),
                    Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }
}
