package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EPackage;

/**
 * Each public operation runs its work inside runExclusive, so it holds exclusive database access
 * for the whole step. All work uses the connection handed in by the transaction service.
 */
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {
	final static String UNABLE_TO_CREATE_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.unableToCreateIndices"); //$NON-NLS-1$

	final static String EXCEPTION_CREATING_INDICES_MSG = Messages.getServerString("DatabaseMaintenanceService.exceptionOccurred"); //$NON-NLS-1$
	
	private static Log logger = LogFactory.getLog(DatabaseMaintenanceService.class);
	
	/**
     * From IDatabaseMaintenanceService
     * 
     * {@inheritDoc}
     * 
     * @see com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService#dropAllSchemas()
     */
	@Override
	public CountDownLatch dropAllSchemas() throws TeamRepositoryException {

		// Drop all schemas while holding exclusive access to the database
		getTransactionService().runExclusive(new ConnectionRunnable() {
			
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalDropAllSchemas(txConnection);
			}
		});

		// Refresh the database state and hand back its completion latch
		return refreshDatabaseState();
    }

    /**
	 * Creates and saves the given schema.
	 * 
	 * N.B.: Caller must ensure that the resource type factories are already
	 * registered and that the table statements are in the cache.
	 * 
	 * @param schema
	 * @throws TeamRepositoryException
	 */
	@Override
	public void createSchema(final ISchema schema) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAndSaveSchema(schema, txConnection, true);
			}
		});
	}

	/**
	 * Create all of the resource type indices.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void createAllIndices() throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndices(txConnection);
			}
		});
	}
	
	private void internalCreateAllIndices(Connection txConnection) throws TeamRepositoryException {
		// Packages are handled in the order getAllPackagesSorted(false) returns. A package with no
		// schema throws, which stops the pass before any contributed schema is reached.
		EPackage[] resourceTypes = getAllPackagesSorted(false); 
		for (EPackage resourceType : resourceTypes) {
			internalCreateIndicesForPackage(resourceType.getNsURI(), txConnection);
		}
		
		// Now do the contributed schemas
		Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
		// Contributed schemas get their indices only after every package schema has them.
		for (ISchema schema : contributedSchemas.keySet()) {
			internalCreateIndicesForSchema(txConnection, schema);
		}
	}

	/**
	 * Create all of the resource type indices, except to those in excluded schemas
	 * 
	 * @throws TeamRepositoryException
	 */
	public void createAllIndicesExcept(final ISchema[] schemas) throws TeamRepositoryException {
		// A null or empty exclusion list means nothing is excluded. This delegates to
		// createAllIndices, which opens its own exclusive run.
		if (schemas == null || schemas.length == 0) {
			createAllIndices();
			return;
		}
		getTransactionService().runExclusive(new ConnectionRunnable() {
			
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateAllIndicesExcept(txConnection, schemas);
			}
		});
	}
	
	/**
	 * Exclusions apply only to contributed schemas. Package schemas always get their indices, even
	 * if an excluded schema has the same name.
	 */
	private void internalCreateAllIndicesExcept(Connection txConnection, ISchema[] schemas) throws TeamRepositoryException {
		EPackage[] resourceTypes = getAllPackagesSorted(false);
		for (EPackage resourceType : resourceTypes) {
			internalCreateIndicesForPackage(resourceType.getNsURI(), txConnection);
		}

		// Schemas are matched by name, not by instance, so any contributed schema with an excluded
		// name is skipped. Every element of schemas must be non-null, or getName throws.
		List<String> schemaNames = new ArrayList<String>(schemas.length);
		for (ISchema schema: schemas) {
			schemaNames.add(schema.getName());
		}
		
		// Now do the contributed schemas
		Map<ISchema, AbstractSchemaProvider> contributedSchemas = getContributedSchemas(txConnection);
		for (ISchema schema : contributedSchemas.keySet()) {
			if (!schemaNames.contains(schema.getName())) {
				internalCreateIndicesForSchema(txConnection, schema);
			}
		}
	}

	private void internalCreateIndicesForPackage(String packageNsUri, Connection txConnection) throws TeamRepositoryException {
		// A package URI with no registered schema is an error, and the message names that URI.
		ISchema schema = getSchema(packageNsUri);
		if (schema == null){
			throw new TeamRepositoryException(NLS.bind(UNABLE_TO_CREATE_INDICES_MSG, packageNsUri));
		}

		internalCreateIndicesForSchema(txConnection, schema);		
	}

	/**
	 * Create all of the indexes for the given schema.
	 * 
	 * N.B.: Caller must ensure that the resource type factories are already
	 * registered and that the table statements are in the cache.
	 * 
	 * @param schema
	 * @throws TeamRepositoryException
	 */
	@Override
	public void createIndicesForSchema(final ISchema schema) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateIndicesForSchema(txConnection, schema);	
			}});
	}
	
	private void internalCreateIndicesForSchema(Connection txConnection, ISchema schema) throws TeamRepositoryException {
		JdbcDBBuilder aBuilder = newBuilder(txConnection, schema);
		try {
			// Passes true for the avoidDuplicates flag of createIndices.
			aBuilder.createIndices(true);
		} catch (SQLException e) {
			// The SQLException is logged and then wrapped with the schema name, so callers only
			// ever see a TeamRepositoryException.
			logger.error(e);
			throw new TeamRepositoryException(NLS.bind(EXCEPTION_CREATING_INDICES_MSG, schema.getName()), e);
		}
	}


	/**
	 * This covers package schemas only; contributed schemas are not rebuilt here. The package list
	 * is read before the exclusive run begins.
	 */
	public void rebuildAllIndices() throws TeamRepositoryException {
		final EPackage[] resourceTypes = getAllPackagesSorted(false);
		doRebuildIndices(resourceTypes);
	}

	/**
	 * All packages are rebuilt in one exclusive run. A failure on one package stops the remaining
	 * ones.
	 */
	protected void doRebuildIndices(final EPackage[] resourceTypes) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				for (EPackage resourceType : resourceTypes) {
					internalRebuildIndicesForPackage(resourceType.getNsURI(), txConnection);
				}
			}
		});
	}

	@Override
	public void dropContributedSchema(final String schemaName) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				// When no deletion strategy is detected, nothing is dropped and no error is
				// raised.
				SchemaDeletionStrategy deletor = detectPackageDeletionStrategy(txConnection);
				if (deletor != null) {
					deletor.dropContributedSchema(txConnection, schemaName);
				}
			}
		});
	}

	/**
     * From IDatabaseMaintenanceService
     * 
     * {@inheritDoc}
     * 
     * @see com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService#updateAllSchemas(boolean)
     */
	@Override
	public CountDownLatch updateAllSchemas(final boolean buildIndices) throws TeamRepositoryException {
		
		// Update all schemas while holding exclusive access to the database
		getTransactionService().runExclusive(new ConnectionRunnable() {
			
			@Override
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalUpdateAllSchemas(txConnection, buildIndices);
			}
		});
		
		// Refresh the database state and hand back its completion latch
		return refreshDatabaseState();
	}

}
