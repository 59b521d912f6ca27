/*
 * Lists clones through ConnectorOps, optionally limited to one component and with the verbose
 * setting passed on. Connector errors become CLI statuses.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.scm.common.IComponentHandle;

import javax.wvcm.WvcmException;

public class ListClonesSubcommand extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();
		// The component stays null unless -c was given, and the null is passed on as it is.
		IComponentHandle comp = null;
		if (subargs.hasOption(ListClonesOptions.OPT_COMPONENT)) {
			// The option value is resolved against the provider's repository, so an unknown
			// component fails here, before any listing starts.
			comp = RepoUtil.getComponent(subargs.getOption(ListClonesOptions.OPT_COMPONENT), getProvider().getRepo(), config);
		}
		try {
			ConnectorOps.listOrUnlinkClones(getProvider(), false, 
					comp, config.getSubcommandCommandLine().hasOption(CommonOptions.OPT_VERBOSE));
		} catch (WvcmException e) {
			// A NOT_FOUND reason is reported as a bad argument using the exception's own message.
			// Every other reason becomes a general listing failure.
			if (e.getReasonCode().equals(WvcmException.ReasonCode.NOT_FOUND)) {
				throw StatusHelper.inappropriateArgument(e.getMessage());
			}
			throw StatusHelper.failure(CliMessages.ListClonesSubcommand_ERROR_LIST_CLONES_FAILED, e);
		}
	}

}
