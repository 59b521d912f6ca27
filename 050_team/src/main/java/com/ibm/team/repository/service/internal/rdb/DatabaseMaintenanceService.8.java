package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.internal.DbProviderInfo;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. This is an internal service used for system administration; it is not intended to be consumed by applications (clients). Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. See also the abstract class it is based on: <link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {

    /**
     * Model evolution messages are bound with the attribute name and then the class name. The
     * index messages take the table name, and the continue variant also takes the SQL error text
     * and the failing statement.
     */
    static final String FAILED_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateIndices"); //$NON-NLS-1$
    static final String FAILED_TO_CREATE_INDICES_CONTINUE_MSG = Messages.getServerString("DatabaseMaintenanceService.failedToCreateIndicesContinue"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeWidened"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_ERROR = Messages
            .getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeReducedError"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_WARN = Messages
            .getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeReducedWarn"); //$NON-NLS-1$
    static final String ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_NARROWED = Messages.getServerString("DatabaseMaintenanceService.illegalModelEvolutionStringAttributeNarrowed"); //$NON-NLS-1$
    static final String IGNORED_MODEL_EVOLUTION_ATTRIB_NON_NULLABLE = Messages
            .getServerString("DatabaseMaintenanceService.ignoredModelEvolutionAttributeNonNullable"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_NOT_NARROWED_ATTRIBUTE_MSG = Messages.getServerString("DatabaseMaintenanceService.modelEvolutionDidNotNarrowAttribute"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_NON_NULLABLE_EXISTING_NULLS_MSG = Messages
            .getServerString("DatabaseMaintenanceService.modelEvolutionNonNullableExistingNulls"); //$NON-NLS-1$
    static final String MODEL_EVOLUTION_NOT_MADE_NON_NULLABLE_ATTRIBUTE_MSG = Messages
            .getServerString("DatabaseMaintenanceService.modelEvolutionDidNotMakeAttributeRequired"); //$NON-NLS-1$

    private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);

    /**
     * The logger is named after AbstractDatabaseService with a ".modelEvolution" suffix, so this
     * category is shared with the base class rather than named after this class.
     */
    private static Log modelEvolutionLogger = LogFactory.getLog(AbstractDatabaseService.class.getName() + ".modelEvolution"); //$NON-NLS-1$

    /**
     * Order matters: NULLs are filled or ruled out before the column is altered, because the
     * database cannot make a column non-nullable while it still holds NULL values. A column that
     * is already non-nullable is left alone.
     */
    private void modifyColumnNonNullable(IColumn column, Object defaultValue, String defaultLiteral, Connection connection)
            throws TeamRepositoryException {
        debug(modelEvolutionLogger, "modifyColumnNonNullable: column: {0}, defaultValue: {1}, defaultLiteral: {2}", column, defaultValue, //$NON-NLS-1$
                defaultLiteral);
        // Nothing to do if the column is already non-nullable in the database.
        boolean dbColumnIsNullable = getProvider().isColumnNullable((Column) column, connection);
        if (!dbColumnIsNullable) {
            debug(modelEvolutionLogger, "modifyColumnNonNullable: Ignoring column {0} because it is already non-nullable.", column); //$NON-NLS-1$
            return;
        }
        Object value = defaultValue;
        if (value == null && defaultLiteral != null) {
            try {
                // A literal that cannot be converted for the column's JDBC type leaves value null,
                // so the column is then treated as having no default.
                value = getDefaultValueObject(((Column) column).getJdbcType(), defaultLiteral);
            } catch (IllegalArgumentException ex) {
                // We'll deal with no value being convertible correctly
            }
        }
        if (value != null) {
            debug(modelEvolutionLogger, "modifyColumnNonNullable: Updating existing NULL values for column {0} to default value: {1}", //$NON-NLS-1$
                    column, value);
            // The row count is used only for the log message.
            int rowCount = getProvider().updateNullValuesInColumn(column, value, connection);
            debug(modelEvolutionLogger, "Updated {0} values of column {1} in table {2} from NULL to \"{3}\".", Integer.valueOf(rowCount), //$NON-NLS-1$
                    column.getName(), getProvider().getQualifiedName(column.getTable()), value);
        } else {
            // Without a default value, the column can only be made non-nullable if it holds no NULL values.
            debug(modelEvolutionLogger,
                    "modifyColumnNonNullable: Checking for existing NULL values for column {0} because there is no default value.", column); //$NON-NLS-1$
            // With no usable default, any existing NULL fails the change. The message is logged as
            // an error and thrown, and the column is not altered.
            if (getProvider().isExistingNullValue(column, connection)) {
                debug(modelEvolutionLogger,
                        "modifyColumnNonNullable: Failing because there are existing NULL values for column {0} but there is no default value.", //$NON-NLS-1$
                        column);
                String msg = NLS.bind(MODEL_EVOLUTION_NON_NULLABLE_EXISTING_NULLS_MSG, column.getName(),
                        new Object[] { getProvider().getQualifiedName(column.getTable()) });
                logger.error(msg);
                throw new TeamRepositoryException(msg);
            }
        }
        debug(modelEvolutionLogger, "modifyColumnNonNullable: Altering column {0} to be non-nullable.", column); //$NON-NLS-1$
        getProvider().modifyColumnNonNullable(column, connection);
    }

    private void findCollectionTableEvolutions(ModelUpdateData updates, EPackage aPackage, Table table, EClass eClass,
            EStructuralFeature feature, MultivaluedFeatureMap featureMap, List<MapElement> mapElements, Connection connection,
            boolean skipColumnNarrowing) throws TeamRepositoryException {
        // An existing table is only checked column by column; a missing table is recorded whole,
        // together with any missing child tables.
        if (getProvider().doesTableExist(table, connection)) {
            /*
             * Table exists; add only missing columns.
             */
            List<String> namesInDb = getProvider().getColumnNames(table, connection);
            for (MapElement mapElement : mapElements) {
                findMapElementEvolutions(updates, aPackage, eClass, feature, connection, namesInDb, mapElement, skipColumnNarrowing);
            }
        } else {
            /*
             * Table does not exist yet; record it as a new collection table.
             */
            updates.addNewTableForNewCollection(table, feature, eClass);
            // Add the collection id column (if configuration aware), which is required for the new table.
            // Only if the table holding that column exists already.
            if (ItemUtil.itemTypeFor(eClass).isConfigurationAware()) {
                IColumn column = featureMap.getCollectionIdColumn().getColumn();
                if (getProvider().doesTableExist(column.getTable(), connection)) {
                    // Recorded as nullable, with no declaration needed and no default, because
                    // existing rows have no collection id.
                    updates.addNewColumn(column, eClass, feature, false, true, null);
                }
            }
            for (MapElement mapElement : mapElements) {
                // If the map element is a child table element and that table is not the primary table,
                // then check to see if that table needs to be created.
                if (mapElement instanceof ChildTableMap) {
                    ChildTableMap cMap = (ChildTableMap) mapElement;
                    Table t = cMap.getTable();
                    // The primary table of our collection has already been handled above
                    if (t != table) {
                        // A child table that already exists is left as is.
                        if (!getProvider().doesTableExist(t, connection)) {
                            EStructuralFeature f = getContainedFeatureThatMightBeDeclared(feature, cMap);
                            updates.addNewTableForNewCollection(t, f, eClass);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether the feature that contains the column's parent feature map is declared as a new attribute.
     *
     * @param columnMap
     * @param nsUri
     * @return true if the containing feature is declared as a new attribute
     */
    boolean isDeclaredInParentHelper(ColumnMap columnMap, String nsUri) {
        // Returns false unless the column's parent is a FeatureMap that is itself contained in a
        // FeatureMap. Only that outer feature is checked against the new attribute declarations.
        AbstractORMap parentMap = columnMap.getParent();
        if (parentMap instanceof FeatureMap) {
            EObject parentContainer = parentMap.eContainer();
            if (parentContainer instanceof FeatureMap) {
                EStructuralFeature parentFeature = ((FeatureMap) parentContainer).getFeature();
                String attribName = parentFeature.getName();

                String className = parentFeature.getEContainingClass().getInstanceTypeName();
                if (isNewAttributeDeclared(nsUri, className, attribName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void findMapElementEvolutions(ModelUpdateData updates, EPackage aPackage, EClass eClass, EStructuralFeature feature,
            Connection connection, List<String> namesInDb, MapElement mapElement, boolean skipColumnNarrowing)
            throws TeamRepositoryException {
        if (mapElement instanceof ColumnMap) {
            ColumnMap columnMap = (ColumnMap) mapElement;
            Column column = columnMap.getColumn();
            // The feature actually mapped to this column, which may be contained within the given feature.
            EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);
            // A column already in the database is checked for nullability and length changes. A
            // missing column is verified and recorded as new.
            if (namesInDb.contains(column.getName())) {
                processNullableChanges(updates, columnMap, eClass, column, actualFeature, feature, aPackage.getNsURI(), connection);
                processStringSizeChanges(updates, column, feature, aPackage.getNsURI(), connection, skipColumnNarrowing);
            } else {
                // Kind value 2 marks a discriminator column.
                boolean isDiscriminatorColumn = columnMap.getKind().getValue() == 2;
                // A new discriminator column does not require the model version to have been
                // incremented. Every other new column does.
                if (!isDiscriminatorColumn) {
                    verifyModelHasIncremented(updates, aPackage);
                }
                boolean columnIsNullable;
                if (isContainmentReference(feature) && feature.isMany()) {
                    // For a multi-valued containment, the empty default check applies to the contained feature.
                    columnIsNullable = verifyNullableSettingIsLegal(updates, eClass, column, actualFeature, feature,
                            isDiscriminatorColumn);
                    if (!columnIsNullable) {
                        verifyNewStringAttributeDoesNotHaveEmptyDefault(updates, eClass, actualFeature);
                    }
                } else {
                    columnIsNullable = verifyNullableSettingIsLegal(updates, eClass, column, actualFeature, feature,
                            isDiscriminatorColumn);
                    if (!columnIsNullable) {
                        verifyNewStringAttributeDoesNotHaveEmptyDefault(updates, eClass, feature);
                    }
                }
                // A declaration is checked only when the column needs one and the feature
                // containing its parent map is not already declared as a new attribute.
                boolean needsDeclaration = columnNeedsDeclaration(columnMap, feature, namesInDb);
                boolean parentDeclared = isDeclaredInParentHelper(columnMap, aPackage.getNsURI());
                if (needsDeclaration && !parentDeclared) {
                    verifyNewColumnDeclaration(updates, actualFeature, null, aPackage.getNsURI(), eClass);
                }
                Object defaultValue;
                // A discriminator gets the DB id of the subtype the attribute was generalized
                // from. This is null when no generalization is recorded; other new columns have no
                // default.
                if (isDiscriminatorColumn) {
                    defaultValue = getDiscriminatorValue(eClass, actualFeature, aPackage.getNsURI());
                } else {
                    defaultValue = null;
                }
                updates.addNewColumn(column, eClass, actualFeature, needsDeclaration, columnIsNullable, defaultValue);
            }
        } else {
            // Any element that is not a ColumnMap is cast to TableMap, so other kinds would throw
            // ClassCastException here.
            Table thisTable = ((TableMap) mapElement).getTable();
            if (!getProvider().doesTableExist(thisTable, connection)) {
                verifyModelHasIncremented(updates, aPackage);
                verifyNewMultiColumnIsLegal(updates, feature);
                EStructuralFeature featureWithinHelper = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                verifyNewColumnDeclaration(updates, feature, featureWithinHelper, aPackage.getNsURI(), eClass);
                // Table maps shallower than depth 3 are only verified and are not recorded as new
                // tables here.
                if (((TableMap) mapElement).getDepth() >= 3) {
                    // Nested table map: record its table as a new collection table.
                    EStructuralFeature actualFeature = getContainedFeatureThatMightBeDeclared(feature, mapElement);
                    updates.addNewTableForNewCollection(thisTable, actualFeature, eClass);
                    // Add the collection id column (if configuration aware), which is required
                    // for the new table. Only if the table holding that column exists already.
                    if (ItemUtil.itemTypeFor(eClass).isConfigurationAware()) {
                        // The cast assumes a table map at this depth is a ChildTableMap.
                        MultivaluedFeatureMap featureMap = ((ChildTableMap) mapElement).getFeatureMap();
                        IColumn column = featureMap.getCollectionIdColumn().getColumn();
                        if (getProvider().doesTableExist(column.getTable(), connection)) {
                            updates.addNewColumn(column, eClass, feature, false, true, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only DB-persistable classes are checked. A database-nullable column whose model now requires
     * a value is recorded only if it is declared with hasBecameRequiredAttribute and the provider
     * can make columns non-nullable. Otherwise the change is only logged.
     */
    private void processNullableChanges(ModelUpdateData updates, ColumnMap columnMap, EClass eClass, Column column,
            EStructuralFeature actualFeature, EStructuralFeature feature, String modelURI, Connection connection)
            throws TeamRepositoryException {
        if (ItemUtil.isDBPersistable(eClass)) {
            // Determine whether the column is now required (non-nullable).
            // If the attribute lower bound is 0 then make the column nullable.
            // If the "actual" feature (the contained feature when dealing with
            // line table columns/features) lower bound is 0, then mark the column
            // as nullable.
            boolean columnIsNullable = feature.getLowerBound() == 0 || actualFeature.getLowerBound() == 0;
            boolean dbColumnIsNullable = getProvider().isColumnNullable(column, connection);
            if (dbColumnIsNullable) {
                if (!columnIsNullable) {
                    String attributeName = feature.getName();
                    String className = feature.getContainerClass().getName();
                    if (!ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                            .hasBecameRequiredAttribute(className, attributeName)) {
                        modelEvolutionLogger.info(NLS.bind(IGNORED_MODEL_EVOLUTION_ATTRIB_NON_NULLABLE, feature.getName(),
                                new Object[] { feature.getContainerClass().getName() }));
                    } else if (!getProvider().canMakeColumnsNonNullable()) {
                        String msg = NLS.bind(MODEL_EVOLUTION_NOT_MADE_NON_NULLABLE_ATTRIBUTE_MSG, feature.getName(),
                                new Object[] { feature.getContainerClass().getName() });
                        modelEvolutionLogger.info(msg);
                    } else {
                        // A multi-valued containment uses the contained feature's default; any
                        // other feature uses its own.
                        EStructuralFeature effectiveFeature = isContainmentReference(feature) && feature.isMany() ? actualFeature : feature;
                        // For a discriminator column the default value is the id of the original subtype
                        // whose attribute was generalized to the base type.
                        boolean isDiscriminatorColumn = columnMap.getKind().getValue() == 2;
                        Object defaultValue = isDiscriminatorColumn ? getDiscriminatorValue(eClass, actualFeature, eClass.getEPackage()
                                .getNsURI()) : effectiveFeature.getDefaultValue();
                        // Recorded here and applied later.
                        updates.addNonNullableColumn(column, eClass, effectiveFeature, defaultValue);
                    }
                }
            } else {
                // The column is non-nullable in the database but nullable in the model.
                if (columnIsNullable) {
                    modelEvolutionLogger.debug(NLS.bind("The attribute \"{0}\" in class \"{1}\" was illegally changed to be non-nullable.", //$NON-NLS-1$
                            feature.getName(), new Object[] { eClass.getName() }));
                }
            }
        }
    }

    /**
     * Only VARCHAR columns are compared. For example, a model size of 256 against a database size
     * of 128 is a widening and needs a declared widened attribute, otherwise it is an error. A
     * model size of 128 against 256 is a narrowing and needs a declared narrowed attribute.
     */
    private void processStringSizeChanges(ModelUpdateData updates, Column column, EStructuralFeature feature, String modelURI,
            Connection connection, boolean skipColumnNarrowing) throws TeamRepositoryException {
        // Check for changes in string column length
        if (column.getJdbcType() != Types.VARCHAR) {
            // Only support changes for VARCHAR columns at the moment.
            return;
        }
        // The model size is read from the column's declared database type.
        int modelSize = getProvider().getVarcharTypeSize(column.getDbType());
        int dbSize;
        try {
            dbSize = getProvider().getVarcharColumnSize(column, connection);
        } catch (SQLException e) {
            // A failure to read the database size is wrapped and stops the comparison.
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
        if (modelSize == dbSize) {
            return;
        } else if (modelSize > dbSize) {
            String attributeName = feature.getName();
            String className = feature.getContainerClass().getName();
            if (!ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                    .hasAttributeWidened(className, attributeName)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_WIDENED, feature.getName(),
                        new Object[] { feature.getContainerClass().getName() });
                updates.addErrorMessage(msg);
            } else {
                updates.addWidenedColumn(column, feature);
            }
        } else {
            String attributeName = feature.getName();
            String className = feature.getContainerClass().getName();
            if (!ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                    .hasAttributeNarrowed(className, attributeName)) {
                String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_NARROWED, attributeName, new Object[] { className });
                updates.addErrorMessage(msg);
            } else if (getProvider().isExistingDataLengthGreaterThan(modelSize, column, connection)) {
                // Existing data is longer than the new size: only a warning when narrowing is skipped, an error otherwise.
                if (skipColumnNarrowing) {
                    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_WARN, feature.getName(),
                            new Object[] { feature.getContainerClass().getName() });
                    modelEvolutionLogger.warn(msg);
                } else {
                    String msg = NLS.bind(ILLEGAL_MODEL_EVOLUTION_STRING_ATTRIB_REDUCED_ERROR, feature.getName(),
                            new Object[] { feature.getContainerClass().getName() });
                    updates.addErrorMessage(msg);
                }
            } else if (getProvider().canNarrowColumns()) {
                updates.addNarrowedColumn(column, feature);
            } else {
                String msg = NLS.bind(MODEL_EVOLUTION_NOT_NARROWED_ATTRIBUTE_MSG, feature.getName(),
                        new Object[] { feature.getContainerClass().getName() });
                modelEvolutionLogger.info(msg);
            }
        }
    }

    /**
     * Returns null when no attribute generalization is recorded for this type and attribute, so
     * callers may receive no discriminator default.
     */
    private Integer getDiscriminatorValue(EClass eClass, EStructuralFeature feature, String modelURI)
            throws InternalRepositoryException {
        // Get the original model subtype type that was generalized to be this base type.
        String attribName = feature.getName();
        String typeName = eClass.getName();
        IType type = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor()
                .getNamespaceAndTypeBeforeAttributeWasGeneralized(typeName, attribName);
        if (type == null) {
            return null;
        }
        return ItemTypesToDBIDs.INSTANCE.getDBID(type);
    }

    /**
     * Update the new column with any default value defined for it.
     *
     * @param newColumn
     * @param eClass
     * @param structuralFeature
     * @param txConnection
     */
    protected void updateDefaultValuesInNewColumn(IColumn newColumn, EClass eClass, EStructuralFeature structuralFeature,
            final Connection txConnection) throws TeamRepositoryException {
        // A feature with no default leaves the new column's values untouched.
        Object defaultValue = structuralFeature.getDefaultValue();
        if (defaultValue != null) {
            getProvider().updateAllValuesInColumn(newColumn, defaultValue, txConnection);
        }
    }

    /**
     * Creates the indexes of the given table, committing after each index statement.
     *
     * @param modifiedTable
     * @param recreateAll
     * @throws TeamRepositoryException
     */
    private void addIndexesForSingleTable(final ITable modifiedTable, final boolean recreateAll) throws TeamRepositoryException {
        // Runs on an exclusive transaction and commits after every index statement, so indexes
        // created before a later failure stay committed. The commit also runs after a failure that
        // was only logged.
        getTransactionService().runExclusive(new ConnectionRunnable() {
            @Override
            protected void run(Connection txConnection) throws TeamRepositoryException {
                ISchema schema = modifiedTable.getSchema();
                JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
                try {
                    List<IIndexStatement> statements = aBuilder.getIndexCreateStatementsForTable(modifiedTable, recreateAll);
                    for (IIndexStatement statement : statements) {
                        String sql = statement.getStatement();
                        try {
                            aBuilder.executeStatements(new String[] { sql });
                        } catch (SQLException e) {
                            /*
                             * A possible transaction log overflow is reported and the remaining indexes are still
                             * created; any other failure aborts.
                             */
                            if (DbProviderInfo.CURRENT.isPossibleTransactionLogOverflowException(e)) {
                                String msg = NLS.bind(FAILED_TO_CREATE_INDICES_CONTINUE_MSG, modifiedTable.getName(),
                                        new Object[] { e.getMessage(), sql });
                                MigrationEventDispatcher.INSTANCE.logExtraInfo(msg);
                                logger.debug(msg, e);
                            } else {
                                throw e;
                            }
                        }
                        // Committing each statement on its own keeps every index in its own
                        // transaction.
                        txConnection.commit();
                    }
                } catch (SQLException e) {
                    // The message takes only the table name; the cause is kept as the wrapped
                    // SQLException.
                    String msg = NLS.bind(FAILED_TO_CREATE_INDICES_MSG, modifiedTable.getName(), new Object[] {});
                    throw TeamRepositoryExceptionHelper.wrapException(msg, e);
                }
            }
        });
    }

    /**
     * The table name is saved under its schema's name; removal below deletes it by schema and
     * table name.
     */
    protected void addToTableMap(ITable table, Connection connection) throws TeamRepositoryException {
        String schemaName = table.getSchema().getName();
        IPersistentMappingService mappingService = getPersistentMappingService();
        mappingService.saveTableName(connection, schemaName, (Table) table);
    }

    protected void removeFromTableMap(ITable table, Connection connection) throws TeamRepositoryException {
        String schemaName = table.getSchema().getName();
        IPersistentMappingService mappingService = getPersistentMappingService();
        mappingService.deleteTableName(connection, schemaName, table.getName());
    }

}
