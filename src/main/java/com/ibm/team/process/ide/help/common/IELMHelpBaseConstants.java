package com.ibm.team.process.ide.help.common;

/**
 * Each value is the key under which a preference is stored, so changing a value loses settings
 * already saved under the old key.
 */
public interface IELMHelpBaseConstants {

	/**
	 * static string for P_KEY_ELM_HELP_NAME 
	 * @property elmHelpName
	 */
	public static final String P_KEY_ELM_HELP_NAME = "elmHelpName"; //$NON-NLS-1$

	/**
	 * static string for P_KEY_ELM_HELP_HOST 
	 * @property elmHelpHost
	 */
	public static final String P_KEY_ELM_HELP_HOST = "elmHelpHost"; //$NON-NLS-1$

	/**
	 * static string for P_KEY_ELM_HELP_PATH 
	 * @property elmHelpPath
	 */
	public static final String P_KEY_ELM_HELP_PATH = "elmHelpPath"; //$NON-NLS-1$

	/**
	 * static string for P_KEY_ELM_HELP_PROTOCOL 
	 * @property elmHelpProtocol
	 */
	public static final String P_KEY_ELM_HELP_PROTOCOL = "elmHelpProtocol"; //$NON-NLS-1$

	/**
	 * static string for P_KEY_ELM_HELP_PORT 
	 * @property elmHelpPort
	 */
	public static final String P_KEY_ELM_HELP_PORT = "elmHelpPort"; //$NON-NLS-1$

	/**
	 * static string for P_KEY_ELM_HELP_ICEnabled 
	 * @property elmHelpICEnabled
	 */
	public static final String P_KEY_ELM_HELP_ICEnabled = "elmHelpICEnabled"; //$NON-NLS-1$

}
