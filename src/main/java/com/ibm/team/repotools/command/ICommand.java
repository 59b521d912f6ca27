package com.ibm.team.repotools.command;

/**
 * An interface for commands.
 * <p>
 * Implementers of this type should delegate {@link #execute(IParameters)} to
 * {@link AbstractCommand#execute(IParameters)}.
 */
public interface ICommand {
	
	/**
	 * Carries out the command specified by the command parameters.
	 * 
	 * @return Zero to indicate success or some other value to indicate failure.
	 * @throws Exception
	 *             if an error occurs.
	 */
	public int execute(IParameters parameters) throws Exception;
}
