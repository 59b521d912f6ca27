/*
 * Runs the clones subcommand by picking one action from its options: sync a named sync stream,
 * check dependencies, or list clones and optionally remove their links. The options are tested in
 * that order, so sync wins over check-dependencies and both win over listing. In the listing
 * branch the component option narrows the work to one component. Failures become status
 * exceptions.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.connector.scm.operations.TaskDetailedFeedback;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponentHandle;

import javax.wvcm.WvcmException;

public class CcConnectorClonesCmd extends AbstractCcConnectorSubCommand {

	@Override
	public void run() throws FileSystemException {
		super.run();

		JzProvider provider = getProvider();
		// subargs is not declared in this class; it is a field inherited from the base subcommand.
		boolean verbose = subargs.hasOption(CommonOptions.OPT_VERBOSE);
		
		boolean hasRemoveOption = subargs.hasOption(CcConnectorClonesCmdOptions.OPT_REMOVE_LINKS);
		boolean hasSyncOption = subargs.hasOption(CcConnectorClonesCmdOptions.OPT_SYNC);
		boolean hasCheckDepsOption = subargs.hasOption(CcConnectorClonesCmdOptions.OPT_CHECK_DEPENDENCIES);
		boolean hasCompOption = subargs.hasOption(CcConnectorClonesCmdOptions.OPT_COMPONENT);
                
		if (hasSyncOption) {
		    String syncStreamName = subargs.getOption(CcConnectorClonesCmdOptions.OPT_SYNC);
		    try
            {
		        TaskDetailedFeedback fb = new TaskDetailedFeedback(System.out);
		        // Only the stream name is passed; the other two arguments are null.
		        executeOperation(syncStreamName, null, null, fb);
            }
            catch (WvcmException e)
            {
			    throw StatusHelper.failure(NLS.bind(CliMessages.CcConnectorClonesCmd_ERROR_COULD_NOT_SYNC_STREAM_WITH_NAME, syncStreamName),e);
            }
		} else if (hasCheckDepsOption) {
		    ConnectorOps.checkDependencies(provider, verbose);
		} else {
		    IComponentHandle comp = null;
		    if (hasCompOption) {
		        // The component name is resolved against the provider's repository; without the
		        // option comp stays null.
		        comp = RepoUtil.getComponent(subargs.getOption(CcConnectorClonesCmdOptions.OPT_COMPONENT), provider.getRepo(), config);
		    }
		    try {
		        ConnectorOps.listOrUnlinkClones(provider, hasRemoveOption, comp, verbose);
		    } catch (WvcmException e) {
		        // A NOT_FOUND reason is reported as an inappropriate argument carrying the
		        // exception's own message; any other reason becomes a general failure.
		        if (e.getReasonCode().equals(WvcmException.ReasonCode.NOT_FOUND)) {
		            throw StatusHelper.inappropriateArgument(e.getMessage());
		        } else {
		            throw StatusHelper.failure(CliMessages.CcConnectorClonesCmd_ERROR_REMOVE_LINKS, e);
		        }
		    }
		}
	}

}
