/*
 * Defines the database schema for the distributed maps table, a map id and key pair of string
 * columns plus a byte-array value column under a composite primary key. getSchemas looks up the
 * component metadata provider manager through OSGi and returns a single-element list of that
 * schema. getSchema caches built schemas in a static map keyed by the database provider's hash
 * code and rebinds the current provider on each cache hit. A new schema is built through the
 * generation context for SCHEMA_NAME.
 */
package com.ibm.team.repository.service.internal.distributed.dataaccess;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.nls.Messages;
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

public class DistributedMapsSchemaProvider extends AbstractSchemaProvider implements IDistributedMapsTable {
	/**
	 * Accessed only inside a block synchronized on this map in getSchema. Entries are never
	 * removed.
	 */
	private static Map<Integer, Schema> cachedSchemas = new HashMap<Integer, Schema>();
	
	private static final String NLS_CANNOT_BE_CREATED = "DistributedMapsSchemaProvider.CannotBeCreated"; //$NON-NLS-1$
	private static final String NLS_CANNOT_CREATE_MIGRATION_DATA_STORE = "DistributedMapsSchemaProvider.CannotCreateMigrationDataStore"; //$NON-NLS-1$

	/**
	 * Wraps a failed service lookup in a RuntimeException, since this method declares no checked
	 * exception.
	 */
	@Override
	public Collection<? extends ISchema> getSchemas() 
	{
		IComponentMetadataProviderManagerService cmpms = null;
		try {
			cmpms = OsgiServicesManager.INSTANCE.getServiceByClass(IComponentMetadataProviderManagerService.class);
			ISchema schema = getSchema(cmpms);
			return Collections.singletonList(schema);
		} catch (TeamServiceRegistryException e) {
			String value = IComponentMetadataProviderManagerService.class.getSimpleName();
			String message = NLS.bind(Messages.getServerString(NLS_CANNOT_BE_CREATED), value);
			throw new RuntimeException(message, e);
		}
	}

	private static Table createDistributedMapEntriesTable(Schema distributedMapsSchema, TableCreationHelper tableCreator) throws MappingException {
		Table table = createTable(distributedMapsSchema, tableCreator, TABLE_NAME);
		
		// Both key columns are string columns created with 250 passed as the size.
		Column mapIdColumn = tableCreator.createStringColumn(table,COLUMN_MAP_ID, 250, false);
		Column keyColumn = tableCreator.createStringColumn(table, COLUMN_KEY, 250, false);
		tableCreator.createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), COLUMN_VALUE, false);
		
		// The composite primary key allows each map id and key pair at most once, which the upsert
		// in DBDistributedPersistence depends on.
		tableCreator.addPrimaryKey(table, new Column[] { mapIdColumn, keyColumn } );	
		
		return table;
	}

	private static Table createTable(Schema distributedMapsSchema, TableCreationHelper tableCreator, String tableName) throws MappingException {
		Table table = tableCreator.createTable(distributedMapsSchema, tableName);
		return table;
	}

	public static Schema getSchema(
			IComponentMetadataProviderManagerService cmpms) {
		IDbProvider provider = cmpms.getDbProvider();
		// cache based on the db provider
		int cacheKey = provider.hashCode();
		synchronized(cachedSchemas) {
			Schema schema = cachedSchemas.get(cacheKey);
			if (schema != null) {
				// A cached schema is reused but given the provider object from the current call.
				schema.setDbProvider(provider);
				return schema;
			} else {
				schema = createSchema(cmpms);
				cachedSchemas.put(cacheKey, schema);
				int size = cachedSchemas.size();
				// Crossing 2048 entries only logs a warning; the cache keeps growing.
				if (size > 2048) {
					Logger.getLogger(DistributedMapsSchemaProvider.class.getName()).warning("DistributedMapsSchemaProvider:  too many cached schemas: " + size); //$NON-NLS-1$
				}
			}
			return schema;
		}
	}
	
	/**
	 * Builds a fresh schema containing the distributed map entries table. A MappingException is
	 * rethrown as a RuntimeException with a localized message.
	 */
	private static Schema createSchema(
			IComponentMetadataProviderManagerService cmpms) {
		try {
			GenerationContext genContext = cmpms.getGenerationContext( SCHEMA_NAME, null);
			TableCreationHelper tableCreator = new TableCreationHelper(genContext);
			Schema distributedMapsSchema = genContext.createSchema();
			createDistributedMapEntriesTable(distributedMapsSchema, tableCreator);
			return distributedMapsSchema;
		} catch (MappingException mappingException) {
			throw new RuntimeException(Messages.getServerString(NLS_CANNOT_CREATE_MIGRATION_DATA_STORE),
					mappingException);
		}
	}
}
