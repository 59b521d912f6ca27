/*
 * Reads up to two properties files named on the command line and applies their entries to a UCM
 * importer, one set as source init args and one as destination init args. Both files are loaded
 * before the importer is fetched. A side is updated only when its map has entries, and each update
 * prints a count. Verbose mode then prints the importer's properties. Errors other than CLI client
 * exceptions become a CLI failure.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Update the provider properties that are used by the importer.
 *
 */
public class UpdateImporterCmd extends AbstractCcConnectorSubCommand {
	public UpdateImporterCmd() {
		super();
	}

	@Override
	public void run() throws FileSystemException {
		super.run();
		
		/** All of the output from the "cc" command goes to the standard output */
		TaskDetailedFeedback tdFeedback= new TaskDetailedFeedback(System.out);
		SrvcFeedback svcFeedback= new SrvcFeedback(tdFeedback);

		// Without a readable project area the command returns quietly and no file is read.
		if (!hasReadAccessibleProjectAreas(svcFeedback)) {
			return;
		}

		ICommandLine subargs= config.getSubcommandCommandLine();

		/* Load and apply the CC and JZ provider args */
		try {
			Map<String, String> ccArgs= loadProperties(subargs, UpdateImporterCmdOptions.OPT_CC_PROVIDER);
			Map<String, String> jzArgs= loadProperties(subargs, UpdateImporterCmdOptions.OPT_JZ_PROVIDER);
			
			// Both files are loaded first, so a missing file fails the command before any update
			// reaches the importer.
			UcmImporter importer= getUcmImporter(config, tdFeedback);
			// An absent option or an empty file gives an empty map, and that side is left
			// unchanged.
			if (ccArgs.size() > 0) {
				importer.updateSourceInitArgs(ccArgs, tdFeedback);
				System.out.println(NLS.bind(CliMessages.UpdateImporterCmd_INFO_CCPROVIDER, ccArgs.size()));
			}
			
			if (jzArgs.size() > 0) {
				importer.updateDestInitArgs(jzArgs, tdFeedback);
				System.out.println(NLS.bind(CliMessages.UpdateImporterCmd_INFO_JZPROVIDER, jzArgs.size()));
			}

			if (getIsVerbose()) {
				ConnectorOps.showProperties(importer, new PrintWriter(System.out), tdFeedback);
			}
		}
		catch (CLIFileSystemClientException ce) {
			// Rethrown as is, so the general handler below does not wrap an error that is already
			// a CLI failure.
			throw ce;
		}
		catch (Exception e) {
			// The cause is attached only in verbose mode; otherwise just its message shows.
			throw StatusHelper.failure(NLS.bind(CliMessages.UpdateImporterCmd_ERROR_EXCEPTIONS, e.getMessage()), getIsVerbose() ? e : null);
		}

		return;
	}

	/**
	 * Load properties from a file and return a map of their values
	 */
	private Map<String, String> loadProperties(ICommandLine subargs, IOptionKey key) throws FileNotFoundException, IOException {
		Properties updates= new Properties();

		// With the option absent, the empty Properties object yields an empty map.
		if (subargs.hasOption(key)) {
			String path= subargs.getOption(key);
			File propertiesFile= new File(path);

			FileInputStream fileIn= new FileInputStream(propertiesFile);
			try {
				updates.load(new BufferedInputStream(fileIn));
			}
			finally {
				// A failed close is ignored, so it cannot replace the result of the load or an
				// exception thrown by it.
				try {
					fileIn.close();

				}
				catch (IOException e) {
				}
			}
		}
		
		Map<String, String> args= new HashMap<String, String>();
		// Each key becomes a string entry; a file line "a=b" gives the entry a to b.
		for (Object prop : updates.keySet()) {
			args.put(prop.toString(), updates.getProperty(prop.toString()));
		}
		return args;
	}
}
