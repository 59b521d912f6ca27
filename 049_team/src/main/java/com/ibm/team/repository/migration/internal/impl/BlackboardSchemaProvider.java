/*
 * Defines and builds the BLACKBOARD database schema, a set of seven tables for migration data that
 * the importer keeps aside. The schema is built once and kept in a static field that every
 * instance shares. A provider gets a generation context from the component metadata service and
 * wraps it in a TableCreationHelper. getSchema and getSchemas then run createSchema under a lock
 * on SCHEMA_NAME. createSchema makes the Schema object and stores it in the static field before it
 * adds any tables, because createTable reads that field. A static query rewriter wraps the same
 * schema when it is first requested.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.schemagen.TableCreationHelper;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.ecore.EcorePackage;

public class BlackboardSchemaProvider extends AbstractSchemaProvider {

    private static final String NLS_CANNOT_BE_CREATED = "BlackboardSchemaProvider.CannotBeCreated";
    private static final String NLS_CANNOT_CREATE_MIGRATION_DATA_STORE = "BlackboardSchemaProvider.CannotCreateMigrationDataStore"; //$NON-NLS-1$

    public static final String SCHEMA_NAME = "BLACKBOARD";

    /**
     * Shared by all instances. It stays null until the first successful createSchema and is set
     * back to null when table creation fails, so a later call tries again.
     */
    private static Schema blackboardSchema = null;
    /**
     * Built from the shared schema on the first call to getBlackboardRewriter and reused after
     * that. It is guarded by the class lock, not by the SCHEMA_NAME lock.
     */
    private static RepositoryQueryRewriter rewriter;

    /**
     * Generation context for SCHEMA_NAME. createSchema uses it directly only to make the Schema
     * object; all other use goes through tableCreator.
     */
    private GenerationContext genContext;

    /**
     * Every table, column, primary key and index in this class is added through this helper.
     */
    private TableCreationHelper tableCreator;

    public BlackboardSchemaProvider() {
        super();
        try {
            // A failed service lookup becomes a RuntimeException, and its localized message is
            // bound with the service interface's simple name. As a result, a provider that is
            // constructed always has both genContext and tableCreator set.
            IComponentMetadataProviderManagerService cmpms = OsgiServicesManager.INSTANCE.getServiceByClass(IComponentMetadataProviderManagerService.class);
            this.genContext = cmpms.getGenerationContext(SCHEMA_NAME, null);
            this.tableCreator = new TableCreationHelper(genContext);
        } catch (TeamServiceRegistryException e) {
            String compName = IComponentMetadataProviderManagerService.class.getSimpleName();
            String msg = NLS.bind(Messages.getServerString(NLS_CANNOT_BE_CREATED),new Object[] { compName });
            throw new RuntimeException(msg, e);
        }
    }

    public static synchronized RepositoryQueryRewriter getBlackboardRewriter()
    {
        // Static synchronized, so only one rewriter is ever made. When no schema exists yet, the
        // getSchema() call constructs a separate provider to build it.
        if (rewriter == null) {
            rewriter = new RepositoryQueryRewriter(BlackboardSchemaProvider.getSchema());
        }
        return rewriter;
    }

    public Collection<? extends ISchema> getSchemas() {
        // Passing this lets the schema be built with this instance's context if none exists.
        // Otherwise the existing shared schema is returned, so every provider reports the same
        // single schema.
        ISchema schema = getSchema(this);
        return Collections.singletonList(schema);
    }

    /**
     * The tables are created in this fixed order. A MappingException at any step skips the later
     * steps and reaches createSchema, which discards the partly built schema.
     */
    private void createBlackboardTables() throws MappingException {

        // 1. Table to store the items not understood yet
        createUnknownItemsTable();

        // 2. Table to store the deferred items
        createDeferredItemsTable();

        // 3. Table to store the items that were marked as deleted during migration
        createDeletedItemsTable();

        // 4. Table to store the contents of the deferred items
        createDeferredItemsContentStorageTable();

        // 5. Table to store the items to be replaced. Olds replaced by the news
        createReplacementItemsTable();

        // 6. Table to store unknown properties of the deferred items
        createUnknownPropertiesTable();

        // 7. Table to store arbitrary properties
        createArbitraryPropertiesTable();

    }

    private Table createUnknownItemsTable() throws MappingException
    {
        Table table = createTable("UNKNOWN_ITEMS");

        // Columns
        Column itemId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "ITEM_UUID", false);
        // Rows are keyed by KEY_UUID, not ITEM_UUID, and ITEM_UUID gets its own index named
        // UNKNOWN_ITEMID. The item's type is recorded by name and namespace URI, and ITEM_VALUE
        // holds bytes next to an int VAL_ENCODING.
        Column keyId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),        "KEY_UUID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEString(),   "TYPE_NAME", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEString(),   "NS_URI", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "VAL_ENCODING", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "ITEM_VALUE", false);

        // Keys
        tableCreator.addPrimaryKey(table, new Column[] { keyId });
        tableCreator.addIndex(table, new Column[] { itemId }, "UNKNOWN_ITEMID", false);

        return table;
    }

    private Table createDeferredItemsTable() throws MappingException
    {
        // Keyed like UNKNOWN_ITEMS, with KEY_UUID as the primary key and ITEM_UUID indexed. Here
        // the type is an int ITEM_TYPE_DBID instead of a name and URI, and the table adds an
        // IS_CURRENT flag.
        Table table = createTable("DEFERRED_ITEMS");

        // Columns
        Column itemId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "ITEM_UUID", false);
        Column keyId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),        "KEY_UUID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "ITEM_TYPE_DBID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEBoolean(),  "IS_CURRENT", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "VAL_ENCODING", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "ITEM_VALUE", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "UNKNOWN_PROPERTIES_VALUE", true);

        // Keys
        tableCreator.addPrimaryKey(table, new Column[] { keyId });
        tableCreator.addIndex(table, new Column[] { itemId }, "DEFERRED_ITEMID", false);

        return table;
    }

    private Table createDeletedItemsTable() throws MappingException
    {
        // The primary key is ITEM_UUID alone, so each item appears in this table at most once.
        Table table = createTable("DELETED_ITEMS");

        // Columns
        Column itemId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "ITEM_UUID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEString(),   "TYPE_NAME", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEString(),   "NS_URI", false);

        // Keys
        tableCreator.addPrimaryKey(table, new Column[] { itemId });

        return table;
    }

    private Table createDeferredItemsContentStorageTable() throws MappingException
    {
        // Unlike the other tables, these column names are lower case. Each row is keyed by its own
        // uuid, and owner_item_uuid is indexed so rows can be found by their owning item.
        // mime_type and character_encoding are 255-character string columns.
        Table table = createTable("DEFERRED_ITEMS_CONTENT_STORAGE");

        // Columns
        Column itemId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "uuid", false);
        Column ownerId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "owner_item_uuid", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "file_size", false);

        tableCreator.createStringColumn(table, "mime_type", 255, true);

        tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getTimestamp(),    "modified", false);

        tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),     "delta_parent", true);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),        "compression_method", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(),  "content_bytes", true);


        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),         "line_delimiter", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getELong(),        "content_hash_code", false);

        tableCreator.createStringColumn(table, "character_encoding", 255, true);

        // Keys
        tableCreator.addPrimaryKey(table, new Column[] { itemId });
        tableCreator.addIndex(table, new Column[] { ownerId }, "content_of_deferred_item", false);

        return table;
    }


    private Table createReplacementItemsTable() throws MappingException
    {
        // Keyed by ITEM_UUID, so each item maps to exactly one REPLACEMENT_ITEM_UUID together with
        // its REPLACEMENT_TYPE_DBID.
        Table table = createTable("REPLACEMENT_ITEMS");

        // Columns
        Column itemId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "ITEM_UUID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEString(),   "TYPE_NAME", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEString(),   "NS_URI", false);

        tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "REPLACEMENT_ITEM_UUID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "REPLACEMENT_TYPE_DBID", false);

        // Keys
        tableCreator.addPrimaryKey(table, new Column[] { itemId });

        return table;
    }

    private Table createUnknownPropertiesTable() throws MappingException
    {
        // Uses the same keying as DEFERRED_ITEMS: KEY_UUID is the primary key and ITEM_UUID sits
        // under the UNKNOWN_PROP_ID index.
        Table table = createTable("UNKNOWN_PROPERTIES");

        // Columns
        Column itemId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),      "ITEM_UUID", false);
        Column keyId = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(),        "KEY_UUID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "ITEM_TYPE_DBID", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "VAL_ENCODING", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "UNKNOWN_PROPERTIES_VALUE", false);

        // Keys
        tableCreator.addPrimaryKey(table, new Column[] { keyId });
        tableCreator.addIndex(table, new Column[] { itemId }, "UNKNOWN_PROP_ID", false);

        return table;
    }

    private Table createArbitraryPropertiesTable() throws MappingException
    {
        // This value sets both the width of KEY_COL and the length of the primary key, so a key
        // longer than 250 characters does not fit.
        final int ARBITRARY_PROPERTY_MAX_LENGTH = 250;

        Table table = createTable("ARBITRARY_PROPERTIES");

        // Columns
        Column keyId = tableCreator.createStringColumn(table, "KEY_COL", ARBITRARY_PROPERTY_MAX_LENGTH, false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(),      "VAL_ENCODING", false);

        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "ARBITRARY_PROPERTIES_VALUE", false);

        // Keys
        tableCreator.addPrimaryKey(table, new Column[] { keyId });

        return table;
    }

    private Table createTable(String tableName) {
        // Reads the static blackboardSchema, so this works only after createSchema has assigned
        // it. Called earlier, it would pass null.
        return tableCreator.createTable(blackboardSchema, tableName);
    }




    private Schema createSchema()
    {
        // Uses the same lock as getSchema. Java locks are reentrant, so calling this from inside
        // getSchema does not deadlock.
        synchronized (SCHEMA_NAME)
        {
            Schema schema = null;
            if (blackboardSchema == null) {
                try {
                    // The field is assigned before any tables are added because createTable reads
                    // it. On a MappingException the field is reset to null, so no half-filled
                    // schema stays shared.
                    blackboardSchema = genContext.createSchema();
                    createBlackboardTables();
                } catch (MappingException e) {
                    blackboardSchema = null;
                    throw new RuntimeException(Messages
                            .getServerString(NLS_CANNOT_CREATE_MIGRATION_DATA_STORE), e);
                }
            }
            schema = blackboardSchema;
            return schema;
        }
    }

    /**
     * With no provider given, the overload constructs one, and that constructor needs the metadata
     * service to be available.
     */
    public static Schema getSchema() {
        return getSchema(null);
    }

    public static Schema getSchema(BlackboardSchemaProvider provider) {
        synchronized (SCHEMA_NAME)
        {
            Schema schema = null;
            // Once a schema exists, provider is ignored. For example, a second call with a new
            // provider returns the first schema and never uses that provider's genContext.
            if (blackboardSchema == null) {
                if (provider == null)
                {
                    provider = new BlackboardSchemaProvider();
                }
                blackboardSchema = provider.createSchema();
            }
            schema = blackboardSchema;
            return schema;
        }
    }

}
