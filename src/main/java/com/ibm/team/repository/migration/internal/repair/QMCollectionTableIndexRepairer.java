/*
 * Rebuilds the primary keys of the child tables behind a fixed list of QM item collection
 * attributes, and uses a RepairMarker to record whether that has been done. repairIndexes runs one
 * repository transaction, which works only on a configuration-aware server backed by DB2 or
 * Oracle. For each listed entry it resolves the component's schema map and EClass, finds the child
 * table whose feature path matches, and reads that table's primary key name and columns. It then
 * issues three DDL statements in order: drop the primary key, create a unique index named after
 * the key, and re-add the key constraint. repairIndexes does not consult the marker itself, so
 * callers pair it with hasRepairBeenDone and markRepairDone.
 */
package com.ibm.team.repository.migration.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.repair.RepairMarker;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class QMCollectionTableIndexRepairer {
    /**
     * Each row holds the logical schema name, the EClass name and the attribute name, plus an
     * optional fourth element naming a subclass. When the subclass is present, the matching child
     * table is searched among that subclass's child tables, and the path is built from the
     * subclass name. For example, the row with "stepResults" and "ExecutionResult" is matched
     * against the path "ExecutionResult.stepResults".
     */
    private static final String[][] INDEXES_TO_FIX = {
    // Component, class, attribute, maybe subclass
            { "com.ibm.rqm.execution", "ExecutionTaskResult", "customAttributes" },
            { "com.ibm.rqm.datapool", "Datapool", "variables" },
            { "com.ibm.rqm.keyword", "Keyword", "collections" },
            { "com.ibm.rqm.planning", "ExecutionScript", "customAttributes" },
            { "com.ibm.rqm.keyword", "Keyword", "channelScriptRelation" },
            { "com.ibm.rqm.datapool", "Datapool", "collections" },
            { "com.ibm.rqm.planning", "ExecutionScript", "collections" },
            { "com.ibm.rqm.keyword", "VersionedKeyword", "scriptSnapshotBindings" },
            { "com.ibm.rqm.planning", "TestPlan", "collections" },
            { "com.ibm.rqm.planning", "TestPlan", "customAttributes" },
            { "com.ibm.rqm.execution", "ExecutionTaskResult", "collections" },
            { "com.ibm.rqm.execution", "ExecutionTaskResult", "channels" },
            { "com.ibm.rqm.execution", "ExecutionTaskResult", "executionVariableNames" },
            { "com.ibm.rqm.execution", "ExecutionTaskResult", "stepResults", "ExecutionResult" },
            { "com.ibm.rqm.execution", "ExecutionTaskResult", "testedBy", "ExecutionResult" },
            { "com.ibm.rqm.planning", "TestCase", "collections" },
            { "com.ibm.rqm.planning", "TestCase", "customAttributes" },
            { "com.ibm.rqm.execution", "ExecutionRecord", "collections" },
            { "com.ibm.rqm.execution", "ExecutionRecord", "customAttributes" },
            { "com.ibm.rqm.planning", "VersionableItem", "vScripts", "VersionedTestCase" },
            { "com.ibm.rqm.planning", "VersionableItem", "testCases", "VersionedTestPlan" },
            { "com.ibm.rqm.planning", "VersionableItem", "testSuites", "VersionedTestPlan" },
            { "com.ibm.rqm.planning", "VersionableItem", "children", "VersionedTestPlan" },
            { "com.ibm.rqm.planning", "TestSuite", "collections" },
            { "com.ibm.rqm.planning", "TestSuite", "customAttributes" },
            { "com.ibm.rqm.planning", "ExecutionScript", "usedKeywords" },
            { "com.ibm.rqm.planning", "ExecutionElement2", "executionVariables" },
            { "com.ibm.rqm.keyword", "VersionedKeyword", "channelScriptRelation" },
            { "com.ibm.rational.test.lm", "AssetConfiguration", "searchTerms" },
            { "com.ibm.rational.test.lm", "AssetConfiguration", "channels" }
    };

    /**
     * The key under which the RepairMarker persists the repaired flag, so a finished repair can be
     * detected on a later start.
     */
    protected final static String REPAIR_MARKER = "com.ibm.team.repository.service.internal.repair.QMCollectionTableIndexRepairer.repaired"; //$NON-NLS-1$

    private final static JazzLog logger = JazzLog.getLog(QMCollectionTableIndexRepairer.class);

    private RepairMarker repairMarker;
    private IInternalTransactionService internalTransactionService;
    private IComponentMetadataProviderManagerService componentMetadataProviderManagerService;

    /**
     * The marker is built from the same transaction and mapping services, so hasRepairBeenDone and
     * markRepairDone read and write through them.
     */
    public QMCollectionTableIndexRepairer(IInternalTransactionService internalTransactionService,
            IPersistentMappingService persistentMappingService,
            IComponentMetadataProviderManagerService componentMetadataProviderManagerService) {
        this.repairMarker = new RepairMarker(REPAIR_MARKER, internalTransactionService, persistentMappingService);
        this.internalTransactionService = internalTransactionService;
        this.componentMetadataProviderManagerService = componentMetadataProviderManagerService;
    }

    /**
     * Delegates to the marker only; running repairIndexes neither checks nor sets this flag.
     */
    public boolean hasRepairBeenDone() throws TeamRepositoryException {
        return repairMarker.hasRepairBeenDone();
    }

    public void markRepairDone(boolean repairDone) throws TeamRepositoryException {
        repairMarker.markRepairDone(repairDone);
    }

    /**
     * Returns without opening a transaction when the server is not configuration aware; otherwise
     * all entries are processed inside one runnable.
     */
    public void repairIndexes() throws TeamRepositoryException {
        if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            return; // nothing to do
        }

        IRepositoryRunnable<Void> runnable = new IRepositoryRunnable<Void>() {
            @Override
            public Void run(IRepositoryDataMediator trans) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) trans;
                IDbProvider dbProvider = mediator.getProvider();
                // Provider names are compared without regard to case; for any other database the
                // transaction returns at once and changes nothing.
                if (!dbProvider.getName().equalsIgnoreCase("db2") && !dbProvider.getName().equalsIgnoreCase("oracle")) { //$NON-NLS-1$ //$NON-NLS-2$
                    return null;
                }

                // The transaction's own connection is used for every statement, and executeSql
                // commits on it after each statement.
                Connection c = mediator.getTxConnection();

                logger.errorMsg("QMCollectionTableIndexRepairer.repairStarts",
                        INDEXES_TO_FIX.length);
                for (String[] indexToFix : INDEXES_TO_FIX) {
                    String logicalSchemaName = indexToFix[0];
                    String eClassName = indexToFix[1];
                    String attributeName = indexToFix[2];
                    // Three-element rows have no subclass, so null selects the plain class branch
                    // below.
                    String eSubclassName = indexToFix.length > 3 ? indexToFix[3] : null;
                    if (eSubclassName == null) {
                        logger.debug("Repairing index from schema {0}, class {1}, attribute {2}", logicalSchemaName,
                                eClassName, attributeName);
                    } else {
                        logger.debug("Repairing index from schema {0}, class {1}, subclass {2}, attribute {3}",
                                logicalSchemaName, eClassName, eSubclassName, attributeName);
                    }
                    // The provider and the EClass are both looked up by the row's logical schema
                    // name, and the table map comes from that provider's schema map.
                    IComponentMetadataProvider metadataProvider = QMCollectionTableIndexRepairer.this.componentMetadataProviderManagerService
                            .getProviderForPackage(logicalSchemaName);
                    EClass eClass = ItemUtil.getEClass(eClassName,
                            logicalSchemaName);
                    ItemTableMap tableMap = metadataProvider.getSchemaMap().getTableMap(eClass);

                    List<ChildTableMap> childTableMaps = new LinkedList<ChildTableMap>();
                    String attributePath;
                    // Without a subclass, every child table of the class is collected and the path
                    // is "Class.attribute", e.g. "TestPlan.collections"; with a subclass, only
                    // that subclass's child tables are collected.
                    if (eSubclassName == null) {
                        tableMap.collectAllChildTables(childTableMaps);
                        attributePath = eClassName + "." + attributeName; //$NON-NLS-1$
                    } else {
                        EClass eSubclass = ItemUtil.getEClass(eSubclassName,
                                logicalSchemaName);
                        tableMap.collectSubclassChildTables(childTableMaps, eSubclass);
                        attributePath = eSubclassName + "." + attributeName; //$NON-NLS-1$
                    }

                    ChildTableMap foundChildTableMap = null;
                    for (ChildTableMap childTableMap : childTableMaps) {
                        // The first child table whose computed feature path equals the built path
                        // is taken.
                        if (attributePath.equals(childTableMap.computeFeaturePath())) {
                            foundChildTableMap = childTableMap;
                            break;
                        }
                    }

                    // A missing mapping aborts the run with an exception. Tables handled for
                    // earlier rows stay changed, because each of their statements was already
                    // committed.
                    if (foundChildTableMap == null) {
                        throw new TeamRepositoryException(
                                "Did not find child table map for attribute " + attributePath //$NON-NLS-1$
                                        + " in schema " + logicalSchemaName); //$NON-NLS-1$
                    }

                    String tableName = foundChildTableMap.getTable().getQualifiedName();
                    String primaryKeyName = foundChildTableMap.getTable().getPrimaryKey().getDbName();
                    List<Column> pkColumns = foundChildTableMap.getTable().getPrimaryKey().getColumns();
                    // Guards the column list below, which reads index 0 unconditionally.
                    if (pkColumns.size() <= 0) {
                        throw new TeamRepositoryException("No columns in primary key " + primaryKeyName //$NON-NLS-1$
                                + " for attribute " + attributePath //$NON-NLS-1$
                                + " in schema " + logicalSchemaName); //$NON-NLS-1$
                    }
                    // Joins the key's column names with ", " in key order, so columns A and B give
                    // "A, B" for both the index and the constraint.
                    StringBuilder pkColumnListBuilder = new StringBuilder();
                    pkColumnListBuilder.append(pkColumns.get(0).getDbName());
                    for (int i = 1; i < pkColumns.size(); i++) {
                        pkColumnListBuilder.append(", ").append(pkColumns.get(i).getDbName()); //$NON-NLS-1$
                    }
                    String pkColumnList = pkColumnListBuilder.toString();
                    // The order matters: the old key is dropped first, then a unique index is
                    // created under the key's own name, and then the constraint is re-added under
                    // that same name over the same columns.
                    dropPrimaryKey(c, tableName);
                    createUniqueIndex(c, tableName, primaryKeyName, pkColumnList);
                    addPrimaryKeyConstraint(c, tableName, primaryKeyName, pkColumnList);
                }

                logger.errorMsg("QMCollectionTableIndexRepairer.repairEnds"); //$NON-NLS-1$
                return null;
            }
        };

        // The whole loop runs as a single runnable through the internal transaction service.
        internalTransactionService.runInTransaction(false, runnable);
    }

    /**
     * The table name is the qualified name taken from the mapping, so the statement targets the
     * schema-qualified table.
     */
    private void dropPrimaryKey(Connection c, String tableName) throws TeamRepositoryException {
        String sql = String.format("alter table %s drop primary key", tableName); //$NON-NLS-1$
        executeSql(c, sql);
    }

    private void createUniqueIndex(Connection c, String tableName, String primaryKeyName, String pkColumnList) throws TeamRepositoryException {
        // Identifiers cannot be bound as JDBC parameters, so the index name, table name and column
        // list are formatted straight into the DDL text.
        String sql = String.format("create unique index %s on %s (%s)", primaryKeyName, tableName, pkColumnList); //$NON-NLS-1$
        executeSql(c, sql);
    }

    private void addPrimaryKeyConstraint(Connection c, String tableName, String primaryKeyName, String pkColumnList) throws TeamRepositoryException {
        // Reuses the original key name for the constraint, so the table ends up with a primary key
        // of the same name and columns it had before the drop.
        String sql = String.format("alter table %s add constraint %s primary key (%s)", tableName, primaryKeyName, pkColumnList); //$NON-NLS-1$
        executeSql(c, sql);
    }

    /**
     * Prepares, executes and closes each statement. The commit sits in the finally block, so it is
     * attempted after every statement whether or not execution succeeded. Any SQLException from
     * prepare, execute, close or commit is wrapped into a TeamRepositoryException.
     */
    private void executeSql(Connection c, String sql) throws TeamRepositoryException {
        logger.debug("About to execute sql statement: {0}", sql); //$NON-NLS-1$

        try {
            PreparedStatement ps = c.prepareStatement(sql);
            try {
                ps.execute();
            } finally {
                ps.close();
                c.commit();
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }
}
