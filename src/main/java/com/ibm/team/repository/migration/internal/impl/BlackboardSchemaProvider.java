package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.schemagen.TableCreationHelper;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.emf.ecore.EcorePackage;

/**
 * Creates the schema for the migration data tables.
 */
public class BlackboardSchemaProvider extends AbstractSchemaProvider {

	/**
     *  Cache of previously created schemas, keyed by the hash code of the db provider
     */
    static private Map<Integer, Schema> cachedSchemas = new HashMap<Integer, Schema> ();
    
	/**
	 * Key of the message used when the metadata manager service cannot be looked up; it is bound
	 * with that service's simple class name.
	 */
	private static final String NLS_CANNOT_BE_CREATED = "BlackboardSchemaProvider.CannotBeCreated"; //$NON-NLS-1$

	/**
	 * Key of the message used when building the tables throws a MappingException.
	 */
	private static final String NLS_CANNOT_CREATE_MIGRATION_DATA_STORE = "BlackboardSchemaProvider.CannotCreateMigrationDataStore"; //$NON-NLS-1$
	
    /**
     * Name passed when asking for the generation context, so every table made here belongs to this
     * schema.
     */
    public static final String SCHEMA_NAME = "BLACKBOARD"; //$NON-NLS-1$

    /**
	 * @see com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider#getSchemas()
	 */
	public Collection<? extends ISchema> getSchemas() {
		try {
			// The lookup throws TeamServiceRegistryException rather than returning nothing; that
			// case is handled below.
			IComponentMetadataProviderManagerService cmpms = OsgiServicesManager.INSTANCE.getServiceByClass(IComponentMetadataProviderManagerService.class);
			ISchema schema = getSchema(cmpms);
			// This provider always contributes exactly one schema.
			return Collections.singletonList(schema);
		} catch (TeamServiceRegistryException e) {
			// The service's simple class name is bound into the message so the log says which
			// service was missing.
			String value = IComponentMetadataProviderManagerService.class.getSimpleName();
			String message = NLS.bind(Messages.getServerString(NLS_CANNOT_BE_CREATED), value);
			// The checked registry failure is rethrown unchecked, because getSchemas declares no
			// checked exception; the original stays as the cause.
			throw new RuntimeException(message, e);
		}
	}

    /**
     * @param blackboardSchema the {@link Schema} to add tables to
     * @param tableCreator the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static void createBlackboardTables(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        // Each call adds one table to the same schema, and the first MappingException stops the
        // rest, so a failed build holds only the tables made before it.
        createUnknownItemsTable(blackboardSchema, tableCreator);
        createDeferredItemsTable(blackboardSchema, tableCreator);
        createDeletedItemsTable(blackboardSchema, tableCreator);
        createDeferredItemsContentStorageTable(blackboardSchema, tableCreator);
        createReplacementItemsTable(blackboardSchema, tableCreator);
        createUnknownPropertiesTable(blackboardSchema, tableCreator);
        createArbitraryPropertiesTable(blackboardSchema, tableCreator);
    }

    /**
     * Creates the UNKNOWN_ITEMS table.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static Table createUnknownItemsTable(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        // createTable only adds an empty table; the columns and keys are added afterwards on the
        // returned Table.
        Table table = createTable(blackboardSchema, tableCreator, "UNKNOWN_ITEMS"); //$NON-NLS-1$

        Column itemIdColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false); //$NON-NLS-1$
        // KEY_UUID is the primary key and ITEM_UUID only has a non-unique index, so one item may
        // have many rows here.
        Column keyColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "KEY_UUID", false); //$NON-NLS-1$
        tableCreator.createStringColumn(table, "TYPE_NAME", 1000, false); //$NON-NLS-1$
        tableCreator.createStringColumn(table, "NS_URI", 1000, false); //$NON-NLS-1$
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "VAL_ENCODING", false); //$NON-NLS-1$
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "ITEM_VALUE", false); //$NON-NLS-1$

        // Rows are found by key; the index below is for finding all rows of one item.
        tableCreator.addPrimaryKey(table, new Column[] { keyColumn });

        tableCreator.addIndex(table, new Column[] { itemIdColumn }, "UNKNOWN_ITEMID", /* unique */false); //$NON-NLS-1$

        return table;
    }

	/**
     * Creates the DEFERRED_ITEMS table.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static Table createDeferredItemsTable(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        Table table = createTable(blackboardSchema, tableCreator, "DEFERRED_ITEMS"); //$NON-NLS-1$

        Column itemIdColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false); //$NON-NLS-1$
        Column keyColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "KEY_UUID", false); //$NON-NLS-1$
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", false); //$NON-NLS-1$
        // Kept as a column so it can be part of the unique index below.
        Column isCurrentColumn = tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEBoolean(), "IS_CURRENT", false); //$NON-NLS-1$
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "VAL_ENCODING", false); //$NON-NLS-1$
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "ITEM_VALUE", false); //$NON-NLS-1$

        // The only nullable column in this table; a row may be stored without unknown properties.
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "UNKNOWN_PROPERTIES_VALUE", true); //$NON-NLS-1$

        tableCreator.addPrimaryKey(table, new Column[] { keyColumn });

        // Unique index over item, key and current flag, named DEFERRED_ITEMKEY_CURRENT.
        tableCreator.addIndex(table, new Column[] { itemIdColumn, keyColumn, isCurrentColumn }, "DEFERRED_ITEMKEY_CURRENT", /* unique */true); //$NON-NLS-1$

        return table;
    }

    /**
     * Creates the DELETED_ITEMS table.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static Table createDeletedItemsTable(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        // Holds no value or encoding, only the item's id and its type name and namespace.
        Table table = createTable(blackboardSchema, tableCreator, "DELETED_ITEMS"); //$NON-NLS-1$

        Column itemIdColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false); //$NON-NLS-1$
        tableCreator.createStringColumn(table, "TYPE_NAME", 1000, false); //$NON-NLS-1$
        tableCreator.createStringColumn(table, "NS_URI", 1000, false); //$NON-NLS-1$

        // ITEM_UUID is the primary key, so an item can be listed as deleted only once.
        tableCreator.addPrimaryKey(table, new Column[] { itemIdColumn });

        return table;
    }

    /**
     * Creates the DEFERRED_ITEMS_CONTENT_STORAGE table.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static Table createDeferredItemsContentStorageTable(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        // Column names in this table are lower case, unlike the other tables of this schema.
        Table table = createTable(blackboardSchema, tableCreator, "DEFERRED_ITEMS_CONTENT_STORAGE"); //$NON-NLS-1$
        
        Column uuidColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "uuid", /* nullable */false);
        // owner_item_uuid is not unique, so several content rows can belong to one item; the index
        // below covers lookups by owner.
        Column ownerColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "owner_item_uuid", /* nullable */false);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "file_size", /* nullable */false);
        tableCreator.createStringColumn(table, "mime_type", /* length */255, /* nullable */true);
        tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getTimestamp(), "modified", /* nullable */false);
        // delta_parent, mime_type, character_encoding and content_bytes are the nullable columns;
        // the rest must always be set.
        tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "delta_parent", /* nullable */true);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "compression_method", /* nullable */false);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "line_delimiter", /* nullable */false);
        // Stored as a long, not an int like the other numeric columns.
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getELong(), "content_hash_code", /* nullable */false);
        tableCreator.createStringColumn(table, "character_encoding", /* length */255, /* nullable */true);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "content_bytes", /* nullable */true);

        tableCreator.addPrimaryKey(table, new Column[] { uuidColumn });
        tableCreator.addIndex(table, new Column[] { ownerColumn }, "content_of_deferred_item", /* unique */false);

        return table;
    }

    /**
     * Creates the REPLACEMENT_ITEMS table.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static Table createReplacementItemsTable(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        // Maps an item to the item that replaces it, together with the replacement's type.
        Table table = createTable(blackboardSchema, tableCreator, "REPLACEMENT_ITEMS"); //$NON-NLS-1$
        
        // Columns of the REPLACEMENT_ITEMS table: 
        Column itemIdColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", /* nullable */false);
        tableCreator.createStringColumn(table, "TYPE_NAME", /* length */1000, /* nullable */false);
        tableCreator.createStringColumn(table, "NS_URI", /* length */1000, /* nullable */false);
        // The replacement's id is neither indexed nor unique, so several items may point at the
        // same replacement.
        tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "REPLACEMENT_ITEM_UUID", /* nullable */false);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "REPLACEMENT_TYPE_DBID", /* nullable */false);

        //--------------------------------------------------------------------------------
        // CREATE ALL INDEXES
        //--------------------------------------------------------------------------------

        // Primary Key (ITEM_UUID)
        tableCreator.addPrimaryKey(table, new Column[] { itemIdColumn });

        return table;
    }

    /**
     * Creates the UNKNOWN_PROPERTIES table.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static Table createUnknownPropertiesTable(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        // Same key layout as UNKNOWN_ITEMS: KEY_UUID is the primary key and ITEM_UUID has a
        // non-unique index.
        Table table = createTable(blackboardSchema, tableCreator, "UNKNOWN_PROPERTIES"); //$NON-NLS-1$
        
        // Columns of the UNKNOWN_PROPERTIES table: 
        Column itemIdColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", /* nullable */false);
        // KEY_UUID identifies the row; ITEM_UUID links it to its item.
        Column keyColumn = tableCreator.createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "KEY_UUID", /* nullable */false);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", /* nullable */false);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "VAL_ENCODING", /* nullable */false);
        // Unlike the same-named column in DEFERRED_ITEMS, this one is not nullable.
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "UNKNOWN_PROPERTIES_VALUE", /* nullable */false);

        //--------------------------------------------------------------------------------
        // CREATE PRIMARY KEY (from KEY_UUID)
        //--------------------------------------------------------------------------------

        tableCreator.addPrimaryKey(table, new Column[] { keyColumn });

        //--------------------------------------------------------------------------------
        // CREATE INDEX - UNKNOWN_PROP_ID: where (ITEM_UUID)
        //--------------------------------------------------------------------------------

        tableCreator.addIndex(table, new Column[] { itemIdColumn }, "UNKNOWN_PROP_ID", /* unique */false);

        return table;
    }

    /**
     * Creates the ARBITRARY_PROPERTIES table.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @throws MappingException
     */
    private static Table createArbitraryPropertiesTable(Schema blackboardSchema, TableCreationHelper tableCreator) throws MappingException {
        // Key/value store keyed by a string rather than a UUID.
        Table table = createTable(blackboardSchema, tableCreator, "ARBITRARY_PROPERTIES"); //$NON-NLS-1$
        
        // Columns of the ARBITRARY_PROPERTIES table: 
        Column keyColumn = tableCreator.createStringColumn(table, "KEY_COL", /* length */250, /* nullable */false);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEInt(), "VAL_ENCODING", /* nullable */false);
        tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "ARBITRARY_PROPERTIES_VALUE", /* nullable */false);

        //--------------------------------------------------------------------------------
        // CREATE PRIMARY KEY (from KEY_COL)
        //--------------------------------------------------------------------------------

        tableCreator.addPrimaryKey(table, new Column[] { keyColumn });

        return table;
    }

    /**
     * Add a new blank table of the specified name to the given schema.
     * 
     * @param blackboardSchema
     *            the {@link Schema} to add tables to
     * @param tableCreator
     *            the {@link TableCreationHelper}
     * @param tableName
     *            the name of the table to create
     * @return the new {@link Table table} created by this method
     * @throws MappingException
     */
    private static Table createTable(Schema blackboardSchema, TableCreationHelper tableCreator, String tableName) throws MappingException
    {
        // Every table of this provider is created through this method with the same schema and
        // helper.
        return tableCreator.createTable(blackboardSchema, tableName);
    }

    /**
     * Get the {@link Schema} for the db provider of the given service.
     * <p>
     * The schema is cached locally and subsequent calls for the same db provider will return the cached schema.
     * 
     * @param cmpms the component metadata provider manager service
     * @return the schema
     */
    public static  Schema getSchema(IComponentMetadataProviderManagerService cmpms)
    {
        // The current provider decides which cached schema is used.
        IDbProvider provider = cmpms
                .getDbProvider();

        // Use the hash code of the IDbProvider as the cache key
        int cacheKey = provider.hashCode();

        // All reads and writes of the static cache happen under this lock, so two callers cannot
        // both build a schema for the same key.
        synchronized (cachedSchemas)
        {
            Schema schema = cachedSchemas.get(cacheKey);

            if (schema != null)
            {
                // The cached schema is bound to the provider passed in this call before being
                // returned.
                schema.setDbProvider(provider);
                return schema;
            }

            // ** Schema missing, try to create one and add it to the cache **
            schema = createSchema(cmpms);
            // Only reached when createSchema returned; a failed build throws first, so nothing is
            // cached and the next call tries again.
            cachedSchemas.put(cacheKey, schema);

            // Log a warning if we've accumulated a large number of cached schemas
            final int MAX_CACHED_SCHEMA_COUNT = 2048;
            // Entries are not removed anywhere in this class, so the size only grows; the warning
            // fires at 2049 entries and on every later new entry.
            if (cachedSchemas.size() > MAX_CACHED_SCHEMA_COUNT) {
                Logger.getLogger(BlackboardSchemaProvider.class.getName()).warning(
                    "BlackboardSchemaProvider:  too many cached schemas: " + cachedSchemas.size()); //$NON-NLS-1$
            }

            return schema;
        }
    }

    /**
     * Create the blackboard tables schema.
     * 
     * @param cmpms
     *            the component metadata provider manager service
     * @return the {@link Schema}
     */
    private static Schema createSchema(IComponentMetadataProviderManagerService cmpms) {
        try
        {
            GenerationContext genContext = cmpms
                    .getGenerationContext(BlackboardSchemaProvider.SCHEMA_NAME, null);
            // One helper is used for all tables, so they all share the same generation context.
            TableCreationHelper tableCreator = new TableCreationHelper(genContext);

            Schema blackboardSchema = genContext.createSchema();
            
            // The schema is filled in place; the same object is what gets returned and cached.
            createBlackboardTables(blackboardSchema, tableCreator);

            return blackboardSchema;
    
        }
        catch (MappingException mappingException) {
            // Turned into an unchecked exception because getSchema and getSchemas declare none;
            // the MappingException is kept as the cause.
            throw new RuntimeException(Messages.getServerString(NLS_CANNOT_CREATE_MIGRATION_DATA_STORE), mappingException);
        }

    }

}
