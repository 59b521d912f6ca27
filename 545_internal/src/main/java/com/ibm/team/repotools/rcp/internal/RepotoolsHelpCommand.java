package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.repotools.command.AbstractHelpCommand;
import com.ibm.team.repotools.command.registry.GenericCommandsRegistryReader;
import com.ibm.team.repotools.command.registry.ICommandUsageGenerator;
import com.ibm.team.repotools.command.registry.ICommandsRegistryReader;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

/**
 * Command handler that prints basic help for the application's command line
 * parameters.
 * 
 */
public class RepotoolsHelpCommand extends AbstractHelpCommand {

	private static final String NLS_CLEAN_TIP = "RepotoolsHelpCommand.CleanTip"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.repotools.command.AbstractHelpCommand#createCommandsRegistryReader
	 * ()
	 */
	@Override
	protected ICommandsRegistryReader createCommandsRegistryReader() {
		// Reads the commands registered under com.ibm.team.repotools.rcp.
		return new GenericCommandsRegistryReader(
				"com.ibm.team.repotools.rcp"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.repotools.command.AbstractHelpCommand#createCommandUsageGenerator
	 * ()
	 */
	@Override
	protected ICommandUsageGenerator createCommandUsageGenerator() {
		return createCommandUsageGenerator("repotools"); //$NON-NLS-1$
	}

	/**
	 * Answer a boolean indicating whether or not the clean tip is required.
	 */
	private boolean isCleanTipRequired() {
		// The tip goes only with the plain usage. It is left out when a command or category was
		// explicitly given, or when the categories parameter is set.
		if (!isCommandParameterExplicitlySet()
				&& !isCategoryParameterExplicitlySet()
				&& !getCategoriesParameter()) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.repotools.command.AbstractHelpCommand#postPrintUsageOn(java
	 * .lang.StringBuffer)
	 */
	@Override
	protected void postPrintUsageOn(StringBuffer buffer) {
		// Runs after the standard usage text, so the tip comes last in the output.
		printCleanTipOn(buffer);
	}

	/**
	 * Prints an additional tip to the buffer regarding the <code>-clean</code>
	 * option.
	 * 
	 * @param buffer
	 *            the buffer to print to
	 */
	private void printCleanTipOn(StringBuffer buffer) {
		boolean required = isCleanTipRequired();
		if (!required) {
			return;
		}
		String message = Messages.getString(NLS_CLEAN_TIP);
		// Line breaks before and after keep the tip apart from the usage text and from anything
		// appended later.
		printNewLineOn(buffer);
		buffer.append(message);
		printNewLineOn(buffer);
	}

}
