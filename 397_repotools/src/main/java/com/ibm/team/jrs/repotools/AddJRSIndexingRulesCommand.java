/*
 * Uploads an indexing rules file to the schema indexer service. execute checks that the database
 * exists, logs in, starts the service registry, then streams the named file to the service. Logout
 * runs in a finally block, and any failure is printed and rethrown.
 */
package com.ibm.team.jrs.repotools;

import com.ibm.team.jrs.service.IJRSSchemaIndexerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repotools.rcp.AbstractCommand;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AddJRSIndexingRulesCommand extends AbstractCommand {

	public final static String OPTION = "-addIndexingRules";

	/**
	 * Returned when execution reaches the end; 1201 is returned only when the database is absent.
	 */
	static final int RC_CREATED = 1200;

	static final int RC_NOT_CREATED = 1201;
	
	
	/**
	 * Rejects a path that does not exist before any stream is opened or the service is looked up;
	 * a relative path resolves against the working directory.
	 */
	private void uploadIndexingRules(String indexingRulesFilename) throws TeamRepositoryException, IOException{
		 File file = new File(indexingRulesFilename);  
		 if(!file.exists()){
			 throw new IllegalArgumentException("Indexing Rules Filename "+indexingRulesFilename+" does not exist.");
		 }
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		IJRSSchemaIndexerService schemaService = (IJRSSchemaIndexerService)getService(IJRSSchemaIndexerService.class);
		// The whole file goes to the service as one buffered stream.
		schemaService.uploadIndexingRule(bis);
	}

	@Override
	protected int execute() throws Exception {
		boolean databaseExists = databaseExists();
		if (!databaseExists) {
			logDatabaseDoesNotExistMessage();
			return RC_NOT_CREATED;
		}

		try {
			// required - once we do an operation on the actual database, we
			// must establish a connection to it
			login();

			// required to start up the services that we may contact
			TeamServiceRegistry.INSTANCE.start();
			
			String indexingRulesFilename = getParameter(JRSRepotoolsConstants.INDEXING_RULE_FILENAME_ARGUMENT);

			this.uploadIndexingRules(indexingRulesFilename);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			logout();
		}

		return RC_CREATED;
	}
}
