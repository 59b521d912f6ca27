/*
 * Adapts a repotools ICommand into an upgrade step. When executed, it builds the command's
 * parameters from the context's command-line arguments, keeping only the names it was constructed
 * with, and then runs the command. Any exception from the command becomes an UpgradeException;
 * otherwise the step reports 0.
 */
package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.Parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RepotoolsUpgradeStep extends AbstractUpgradeStep implements
		IUpgradeStep {

	private ICommand realCommand = null;
	private final List<String> parameters;

	public RepotoolsUpgradeStep(ICommand command, List<String> parameters) {
		this.realCommand = command;
		this.parameters = parameters;
	}

	@Override
	public int doExecute(IUpgradeExecutionContext context)
			throws UpgradeException {

		try {
			this.realCommand.execute(getParameters(context));
		} catch (Exception e) {
			throw new UpgradeException(e);
		}
		return 0;
	}

	private IParameters getParameters(IUpgradeExecutionContext context) {

		Map<String, String> startupParms = context.getCommandLineArguments();
		List<String> parmsToUseForCommand = new ArrayList<String>();
		for (String parm : parameters) {
			String value = startupParms.get(parm);
			// Missing or empty arguments are dropped; for example, names [a, b] with only a=x
			// present yield the single parameter "a=x".
			if (value != null && value.length() > 0) {
				parmsToUseForCommand.add(String.format("%s=%s", parm, value));
			}
		}
		return new Parameters(
				parmsToUseForCommand.toArray(new String[parmsToUseForCommand
						.size()]));
	}
}
