/*
 * Lists UCM importer links through ConnectorOps, passing on the verbose flag. Connector errors
 * become CLI statuses, as in the clone listing.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;

import javax.wvcm.WvcmException;

public class ListUcmImporterLinks extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();
		try {
			ConnectorOps.listUcmImporterLinks(getProvider(),
					config.getSubcommandCommandLine().hasOption(CommonOptions.OPT_VERBOSE));
		} catch (WvcmException e) {
			// A NOT_FOUND reason is reported as a bad argument using the exception's own message.
			// Any other reason becomes a general failure with the exception attached.
			if (e.getReasonCode().equals(WvcmException.ReasonCode.NOT_FOUND)) {
				throw StatusHelper.inappropriateArgument(e.getMessage());
			}
			throw StatusHelper.failure(CliMessages.ListClonesSubcommand_ERROR_LIST_CLONES_FAILED, e);
		}
	}

}
