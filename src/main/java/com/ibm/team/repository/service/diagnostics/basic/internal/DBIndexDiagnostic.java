/*
 * Looks for database indexes that schemas define but the database lacks, and reports them. Inside
 * one transaction it takes the provider and connection from the mediator and gathers missing
 * indexes into a shared set. Both component package schemas and registered schema providers feed
 * that set, through a common per-table check. If the set is empty the result is OK; otherwise it
 * is ERROR with a UTF-8 file listing the provider's index creation statements.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IndexStatement;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.basic.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.team.repository.service.internal.schemagen.SchemaProviderRegistry;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EPackage;

/**
 * This diagnostic will check the database for all indexes that are needed for the defined components.
 * If it finds indexes that are required by a schema but do not exist in the database,
 * the test will report an error.
 * 
 * It will also create a file that contains the SQL statements that are needed to 
 * create the missing indexes.
 * 
 */
public class DBIndexDiagnostic extends AbstractDiagnostic {

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.diagnostic.AbstractDiagnostic#executeTest(com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void executeTest(final IDiagnosticTestResult resultWorkingCopy, final IProgressMonitor monitor) throws TeamRepositoryException {
		// The check runs as a transaction runnable so that the mediator can supply the provider
		// and the transaction connection used by every lookup below.
		IInternalTransactionService transactionService = (IInternalTransactionService) getService(IInternalTransactionService.class);
		transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {

			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				
				// A set, so an index found missing by both collection passes and equal under
				// IIndex equality is listed and repaired once.
				Set<IIndex> missingIndices = new HashSet<IIndex>();
	
				// The cast requires a relational mediator; any other mediator type fails here with
				// a ClassCastException.
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
	
				IDbProvider dbProvider = mediator.getProvider();
				Connection connection = mediator.getTxConnection();
	
				// Component schemas are checked first, then schema-provider schemas, both adding
				// into the same set.
				collectMissingIndicies(missingIndices, dbProvider, connection, monitor);
				collectMissingSchemaProviderIndices(missingIndices, dbProvider, connection, monitor);
	
				if(missingIndices.isEmpty()) {
					resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$
					resultWorkingCopy.setLongStatusDescription(Messages.getClientString("DBIndexDiagnostic.AllIndicesFound")); //$NON-NLS-1$
					
					// No missing indexes means no repair file is attached.
					resultWorkingCopy.setServiceFileOutput(null);
				}
				else {
					resultWorkingCopy.setStatus("ERROR"); //$NON-NLS-1$
					StringBuilder builder = new StringBuilder();
					String errorMessage = Messages.getClientString("DBIndexDiagnostic.SomeIndicesMissing"); //$NON-NLS-1$
					builder.append(errorMessage);
					resultWorkingCopy.setLongStatusDescription(builder.toString());
					
					OutputStream serviceContent = getNewStreamForServiceContent();
					try {
						PrintStream writer = new PrintStream(serviceContent, false, "UTF-8"); //$NON-NLS-1$
						writer.println(errorMessage);
						writer.println(Messages.getServerString("DBIndexDiagnostic.SQLCommandsToRepair")); //$NON-NLS-1$
						// HashSet iteration order is unspecified, so statement order in the file
						// may differ between runs.
						for(IIndex index : missingIndices) {
							IndexStatement indexStatement = dbProvider.createIndex(index);
							writer.println(indexStatement.getStatement());
						}
					}
					catch (IOException e) {
						// The checked IOException here can only come from the PrintStream
						// constructor rejecting the charset name; it is wrapped so the runnable
						// can throw it.
						throw new TeamRepositoryException(e);
					}
					
					// Closing the stream after all statements are written produces the stored
					// content that is attached to the result.
					IContent content = closeStreamForServiceContent((IContentService) getService(IContentService.class)); 
					
					resultWorkingCopy.setServiceFileOutput(content);
				}
				
				// The runnable's return value is not used by executeTest.
				return null;
			}
		});
	}

	/**
	 * For each component package, fetches the schema registered for its namespace URI and checks
	 * every table in it.
	 */
	private void collectMissingIndicies(Set<IIndex> missingIndices, IDbProvider dbProvider, Connection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		IComponentService componentService = (IComponentService) getService(IComponentService.class);
		
		Collection<EPackage> verticalPackages = componentService.getComponentPackages();
		
		for(EPackage ePackage : verticalPackages) {
			String nsUri = ePackage.getNsURI();
			IComponentMetadataProviderManagerService cmpms = (IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class);
			Schema schema = cmpms.getSchema(nsUri);

			for(Table table : schema.getTables()) {
				collectMissingIndices(missingIndices, dbProvider, connection,
						monitor, table);
			}
		}
	}

	private void collectMissingSchemaProviderIndices(Set<IIndex> missingIndices,
			IDbProvider dbProvider, Connection connection,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// A new registry is created and started on each run to obtain the current list of schema
		// providers.
		SchemaProviderRegistry schemaProviderRegistry = new SchemaProviderRegistry();
		schemaProviderRegistry.start();
		List<AbstractSchemaProvider> providers = schemaProviderRegistry.getSchemaProviders();
		for(AbstractSchemaProvider provider : providers) {
			Collection<? extends ISchema> schemas = provider.getSchemas();
			for(ISchema schema : schemas) {
				// Schemas named BLACKBOARD are skipped entirely, so none of their indexes are ever
				// reported.
				if(schema.getName().equals("BLACKBOARD")) { //$NON-NLS-1$
					// this schema is done in custom code and thus we don't need to care for it
					continue;
				}
				
				for(ITable table : schema.getTables()) {
					collectMissingIndices(missingIndices, dbProvider, connection, monitor, table);
				}
			}
		}
	}

	private void collectMissingIndices(Set<IIndex> missingIndices,
			IDbProvider dbProvider, Connection connection,
			IProgressMonitor monitor, ITable table) throws TeamRepositoryException {
		// Indexes of tables absent from the database are never reported, since only existing
		// tables are inspected.
		if(!dbProvider.doesTableExist(table, connection)) {
			// if the parent table does not exist, we ignore it for this diagnostic test.
			return;
		}
		
		for(IIndex index : table.getIndices()) {
			// On cancellation this returns for the current table only; later tables still get
			// their existence check but stop at their first index, so the result reflects a
			// partial set.
			if(monitor.isCanceled()) { return; }
			
			boolean exists = dbProvider.doesIndexExist(index, connection);
			
			if(!exists) {
				missingIndices.add(index);
			}
		}
	}
}
