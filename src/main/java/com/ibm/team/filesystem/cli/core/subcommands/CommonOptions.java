package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;

/**
 * The options that many filesystem commands share (where the repository is, who logs in, how
 * much is printed), with their help texts. A command adds those it takes to its own Options and
 * reads them back from its command line by the same definitions.
 */
public class CommonOptions {

	/**
	 * The URI of the repository to work with.
	 */
	public static final NamedOptionDefinition OPT_URI = new NamedOptionDefinition("r", "repository-uri", 1); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OPT_URI_HELP = Messages.CommonOptions_URI_HELP;

	/**
	 * The user id to log in with.
	 */
	public static final NamedOptionDefinition OPT_USERNAME = new NamedOptionDefinition("u", "username", 1); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OPT_USERNAME_HELP = Messages.CommonOptions_USERNAME_HELP;

	/**
	 * The password of the user who logs in.
	 */
	public static final NamedOptionDefinition OPT_PASSWORD = new NamedOptionDefinition("P", "password", 1); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OPT_PASSWORD_HELP = Messages.CommonOptions_PASSWORD_HELP;

	/**
	 * A flag: print more of what the command does.
	 */
	public static final NamedOptionDefinition OPT_VERBOSE = new NamedOptionDefinition("v", "verbose", 0); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OPT_VERBOSE_HELP = Messages.CommonOptions_VERBOSE_HELP;

	private CommonOptions() {
	}
}
