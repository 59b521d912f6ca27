/*
 * Launches one command-line subcommand and turns its outcome into an exit code. doStart parses the
 * top-level arguments against the application-wide options and picks a command name, using version
 * or help when none is given. It then walks down the subcommand definition tree by consuming
 * leading unconsumed arguments, and parses what remains with the chosen subcommand's own options.
 * The private run loads a client configuration from the extension registry and executes the
 * subcommand. Every failure path goes through complain or returnValue, which store the code in the
 * shared returnValue field; the public run reads that field after catching the marker exception.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.CLIParser;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.HaltingPositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.INamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ArgumentOverflowException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ArgumentUnderflowException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.MalformedArgumentException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.MalformedCommandLineException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.MalformedOptException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.UnknownOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StatusHelper;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.util.SubcommandUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

public class SubcommandLauncher {
	
	/**
	 * Fallback subcommand used for -h, -? or no command at all, and also when the given command
	 * name cannot be loaded.
	 */
	private static final String SUBCOMMAND_HELP = "help"; //$NON-NLS-1$

	/**
	 * Records why help replaced the requested command: after help runs, doStart throws with code 1
	 * for MISSING and code 12 for UNKNOWN, so help's own return value is overwritten.
	 */
	enum CommandName {
		MISSING,
		UNKNOWN,
		VALID
	}
	
	/**
	 * Zero-argument -h/--help; it only matters at top level when no command name is given, where
	 * it selects the help subcommand.
	 */
	public static NamedOptionDefinition OPT_HELP = new NamedOptionDefinition("h", "help", 0);  //$NON-NLS-1$//$NON-NLS-2$
	/**
	 * Zero-argument -? alias for help; getAppOptions hides it before adding it, so help listings
	 * show only -h.
	 */
	public static NamedOptionDefinition OPT_SYMBOLIC_HELP = new NamedOptionDefinition("?", "?", 0);  //$NON-NLS-1$//$NON-NLS-2$
	
	private static final String SUBCOMMAND_VERSION = "version"; //$NON-NLS-1$
	/**
	 * Checked before the help options, so a command line with both -v and -h and no command runs
	 * version.
	 */
	public static final NamedOptionDefinition OPT_VERSION = new NamedOptionDefinition("v", "version", 0); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Its value, read as a String in doStart, is the top-level command name; it is null when no
	 * command word was given.
	 */
	public static HaltingPositionalOptionDefinition OPT_SUBCOMMAND_NAME = new HaltingPositionalOptionDefinition("command", 0, 1); //$NON-NLS-1$
	
	/**
	 * Sentinel for returnValue; the public run asserts that doStart replaced it on a normal
	 * return.
	 */
	public static final int UNINITIALIZED_RETURN_CODE=-1; //Uninitialized return code
	
	private final String subcommandGroup;
	private SubcommandLoader loader;
	/**
	 * Static, so it is shared by every instance and each constructor call replaces it; run uses it
	 * for the generic failure line and the exit data.
	 */
	private static PrintStream err;

	public SubcommandLauncher(String subcommandGroup, PrintStream err) {
		this.subcommandGroup = subcommandGroup;
		SubcommandLauncher.err = err;
	}

	/**
	 * Main loop, where all the magic happens. 
	 * 
	 * @return A return value.
	 * @throws Exception
	 */
	public int run(IExecutionContext env, IApplicationContext appContext, IProgressMonitor progressMonitor) throws Exception {

		// Debug timing output goes to the context's stderr, not to the static err stream.
		if (IClientConfiguration.DEBUG_TIMING) {
			SubcommandUtil.printDebugTiming(env, "Entering Application.start()", env.stderr()); //$NON-NLS-1$
		}

		// On a normal return returnValue holds the subcommand's result; on InternalErrorException,
		// complain or returnValue has already stored the code and reported the error, so the code
		// is simply returned.
		try {
			doStart(env, appContext, progressMonitor);
			assert returnValue != UNINITIALIZED_RETURN_CODE;
			return returnValue;
		} catch (InternalErrorException e) {
			return returnValue;
		} catch (Exception e) {
			// Any other exception gets a generic message plus a stack trace and is rethrown
			// unchanged.
			err.println(Messages.Application_0);
			e.printStackTrace(env.stderr());
			throw e;
		} catch (Throwable t) {
			// Non-Exception throwables are wrapped because this method declares only Exception.
			err.println(Messages.Application_0);
			t.printStackTrace(env.stderr());
			throw new RuntimeException(t);
		} finally {
			// Runs on every path, including rethrows; it prints the eclipse.exitdata system
			// property only in debug-output mode and only when it is set.
			if (IClientConfiguration.DEBUG_OUTPUT) {
				String prop = System.getProperty("eclipse.exitdata");
				if (prop != null)
					err.println(prop);
			}
		}
	}

	/**
	 * Written by complain, returnValue(...) and the private run with the subcommand's result; read
	 * only by the public run.
	 */
	private int returnValue = UNINITIALIZED_RETURN_CODE;
	
	/**
	 * Resolves the command and its arguments and runs it; every user error is reported through
	 * complain and thrown as InternalErrorException, so the caller only needs returnValue.
	 */
	public void doStart(IExecutionContext ctx, IApplicationContext legacyContext, IProgressMonitor progressMonitor) throws InternalErrorException, CLIClientException {
		// This may be a subcommand invocation of the format: scm [options] command [options] [arguments]
		ICommandLine args = null;
		String cmdName = null;

		// Kept in a field because the private run passes the loader on to the client
		// configuration.
		loader = SubcommandLoader.getScope(subcommandGroup, ctx.stderr());

		try {
			// We first parse the main command line, down to the command (the initial options),
			// to collect the command name, and symbolic help options
			args = parseCommandLine(ctx);
			cmdName = (String) args.getOption(OPT_SUBCOMMAND_NAME, null);
		} catch (UnknownOptionException e) {
			throw complain(ctx, 1, Messages.Application_36, NLS.bind(
				Messages.Application_CONCATENATE, NLS.bind(Messages.Application_4, e.getOption()), NLS.bind(Messages.Application_1,
					ctx.getAppName())));
		} catch (ArgumentUnderflowException e) {
			// Names the first missing argument when the parser reports any, else falls back to a
			// generic message.
			List<?> missing = e.getMissingArguments();
			String msg = null;
			if (missing.size() > 0)
				msg = NLS.bind(Messages.Application_58, missing.iterator().next());
			else
				msg = Messages.Application_28;
			throw complain(ctx, 1, Messages.Application_28, msg);
		} catch (MalformedOptException e) {
			throw complain(ctx, 1, Messages.Application_29, NLS.bind(Messages.Application_CONCATENATE,
				NLS.bind(Messages.Application_6, e.getOption()), NLS.bind(Messages.Application_1, ctx.getAppName())));
		} catch (MalformedArgumentException e) {
			throw complain(ctx, 1, Messages.Application_MALFORMED_ARGUMENT,
				NLS.bind(Messages.Application_CONCATENATE, NLS.bind(Messages.Application_INVALID_SELECTOR, e.getArgument()),
						NLS.bind(Messages.Application_1, ctx.getAppName())));
		} catch (MalformedCommandLineException e) {
			// These three failures use exit code 7 and dump a stack trace, while the user-input
			// errors above use code 1 with no trace.
			e.printStackTrace(ctx.stderr());
			throw complain(ctx, 7, Messages.Application_30, e.getLocalizedMessage());
		} catch (ConflictingOptionException e) {
			e.printStackTrace(ctx.stderr());
			throw complain(ctx, 7, Messages.Application_31, e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace(ctx.stderr());
			throw complain(ctx, 7, Messages.Application_57, e.getLocalizedMessage());
		}
		
		CommandName commandName = CommandName.VALID;
		// Chooses a name when none was given: version wins over help; with neither flag help still
		// runs but is marked MISSING so the exit code becomes 1.
		if (cmdName == null) {
			if (args.hasOption(OPT_VERSION)) {
				cmdName = SUBCOMMAND_VERSION;
			} else if (args.hasOption(OPT_HELP) || args.hasOption(OPT_SYMBOLIC_HELP)) {
				cmdName = SUBCOMMAND_HELP;
			} else {
				cmdName = SUBCOMMAND_HELP;
				commandName = CommandName.MISSING;
			}
		}
		// A null result means no top-level command by that name; help is run instead and the exit
		// code becomes 12, e.g. an unknown word "foo" prints help and returns 12.
		ISubcommandDefinition defn = loader.loadToplevel(cmdName);
		if (defn == null) {
			// unknown command, give help
			defn = loader.loadToplevel(SUBCOMMAND_HELP);
			commandName = CommandName.UNKNOWN;
		}

		
		// descend the subcommand tree, starting at the top
		LinkedList<ISubcommandDefinition> parents = new LinkedList<ISubcommandDefinition>();
		
		// We may reparse this below with subcommand options, so keep em around

		ICommandLine subargs = null;
		// Tree descent and subcommand parsing happen only for a real command; help used as a
		// fallback runs with subargs left null.
		if (commandName == CommandName.VALID) {
			int index = 0;
			List<String> unconsumed = args.getUnconsumedArgs();
			// Each unconsumed argument that names a child moves defn one level down and pushes the
			// old defn on parents; index counts consumed names. E.g. with unconsumed [create, x]
			// under a parent that has a non-parent child create, defn becomes create, parents
			// holds the parent, index is 1 and only x remains.
			while (defn.isParent()) {
				// Arguments ran out while still on a parent: a runnable parent runs itself, a pure
				// category is an error that lists its subcommands.
				if (index == unconsumed.size()) {
					if (defn.isRunnable()) {
						break;
					} else {
						// complain about executing a category command
						CharSequence subcommands = SubcommandUtil.getExecutionString(defn);
						throw complain(ctx, 1, NLS.bind(Messages.Application_49, subcommands),
								NLS.bind(Messages.Application_CONCATENATE, Messages.Application_50, NLS.bind(Messages.Application_2,
									ctx.getAppName(), subcommands)));
						
					}
				}
				parents.add(defn);
				String childName = unconsumed.get(index);
				// getChild signals an unknown name with IllegalArgumentException; index only
				// advances when the lookup succeeds.
				try {
					defn = defn.getChild(childName);
					index += 1;
				} catch (IllegalArgumentException illegalArgumentException) {
					// Undoes the push above so parents holds only true ancestors of defn; a
					// runnable parent then keeps the unknown word as its own argument.
					defn = parents.removeLast();
					if (defn.isRunnable()) {
						// we are OK, just not going any further down the tree, break out of loop
						break;
					} else {
						// bad sub command
						throw complain(ctx, 1, Messages.Application_52, NLS.bind(
							Messages.Application_CONCATENATE, NLS.bind(Messages.Application_51, childName), NLS.bind(
								Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
					}
				}
			}
			// Drops the index consumed child names from the front of the list, so what remains
			// holds only the chosen subcommand's options and arguments.
			for (int count = index; count > 0; count -= 1) {
				unconsumed.remove(0);
			}

			if (args != null) {
				try {
					// Second parse pass using the chosen definition's option set; its result is
					// passed to the configuration as subargs.
					subargs = parseSubCommandLine(defn, args.getUnconsumedArgs());
				} catch (ISubcommandDefinition.LoadOptionsException e) {
					// Failure to build the option set is exit code 4, reported with the cause's
					// message.
					throw complain(ctx, 4, NLS.bind(Messages.Application_35,
						SubcommandUtil.getExecutionString(defn)), e.getCause().getLocalizedMessage());
				} catch (ArgumentOverflowException e) {
					throw complain(ctx, defn, 1, Messages.Application_36, NLS.bind(
						Messages.Application_CONCATENATE,
						NLS.bind(Messages.Application_11, SubcommandUtil.getExecutionString(defn), e.getExtraArgument()), NLS.bind(
							Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
				} catch (ArgumentUnderflowException e) {
					throw complain(ctx, defn, 1, Messages.Application_36, NLS.bind(
						Messages.Application_CONCATENATE,
						NLS.bind(Messages.Application_12, SubcommandUtil.getExecutionString(defn),
							StringUtil.listToString(e.getMissingArguments())),
						NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
				} catch (UnknownOptionException e) {
				    // Filled by optionApplicableToParentCommand with the application name when the
				    // rejected option is a top-level option.
				    StringBuffer parentCommandName = new StringBuffer();
				    boolean applicableToParent = optionApplicableToParentCommand(e.getOption(), ctx, parentCommandName);
					// complain about an unknown option, mentioning the parent command if it accepts the option
				    String message1 = NLS.bind(Messages.Application_13, SubcommandUtil.getExecutionString(defn), e.getOption());
					String message2 = NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn));
				    String message3 = NLS.bind(Messages.Application_60, e.getOption(), parentCommandName);				    
					// When the option belongs to the top level, a third message naming that
					// command is inserted between the other two, joined with the HelpCmd_24
					// separator; otherwise the two messages are joined normally.
					throw complain(ctx, defn, 1, Messages.Application_36, applicableToParent ?
					        message1 + Messages.HelpCmd_24 + message3 + Messages.HelpCmd_24 + message2 : NLS.bind(
						    Messages.Application_CONCATENATE, message1, message2));
					
				} catch (MalformedOptException e) {
					// Combines the offending option with the parser's description of what is wrong
					// with it.
					String message = NLS.bind(Messages.Application_CONCATENATE, NLS.bind(Messages.Application_14, e.getOption()),
						e.getProblem());
					throw complain(ctx, defn, 1, Messages.Application_36, NLS.bind(
						Messages.Application_CONCATENATE, message, NLS
							.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
				} catch (MalformedCommandLineException e) {
					throw complain(ctx, defn, 1, Messages.Application_36, NLS.bind(
						Messages.Application_CONCATENATE, e.getLocalizedMessage(),
						NLS.bind(Messages.Application_2, ctx.getAppName(), SubcommandUtil.getExecutionString(defn))));
				} catch (ConflictingOptionException e) {
					// An option conflict inside a definition is exit code 7 with a stack trace,
					// like the top-level case.
					e.printStackTrace(ctx.stderr());
					throw complain(ctx, 7,
						NLS.bind(Messages.Application_41, SubcommandUtil.getExecutionString(defn)), e.getLocalizedMessage());
				}
			}
		}
		// Runs the real command or help; for MISSING or UNKNOWN the throw after it replaces help's
		// exit code.
		run(ctx, legacyContext, defn, parents, args, subargs);
		if (commandName == CommandName.MISSING)
			throw complain(ctx, 1, Messages.Application_32,
				NLS.bind(Messages.Application_7, OPT_VERSION.getName(), OPT_HELP.getName()));
		else if (commandName == CommandName.UNKNOWN)
			throw complain(ctx, 12, Messages.Application_33,
				NLS.bind(Messages.Application_8, cmdName));
	}
	
	/**
	 * Stores errorCode as the exit code, adds short usage help when a definition that supports new
	 * help is given, and reports the error. It returns rather than throws the exception so callers
	 * write "throw complain(...)".
	 */
	private InternalErrorException complain(
			@SuppressWarnings("hiding") IExecutionContext ctx,
			ISubcommandDefinition defn, int errorCode, @SuppressWarnings("hiding") String errorTitle,
			@SuppressWarnings("hiding") String errorDescription) {
		// Note the return code is just here to use exceptions in a way that return helps to find all paths in the function
		returnValue = errorCode;

		String formattedHelp = null;

		try {
			// Failures while building usage help are only printed, so the original error is still
			// reported without it.
			if (defn != null && defn.getOptions().getSupportsNewHelp())
				formattedHelp = SubcommandUtil.getFormattedShortUsageHelp(ctx, defn);
		} catch (ISubcommandDefinition.LoadOptionsException e) {
			e.printStackTrace(ctx.stderr());
		} catch (ConflictingOptionException e) {
			e.printStackTrace(ctx.stderr());
		}

		// With a null description only the exit code is recorded; no message is printed and no
		// terminating error is set.
		if (errorDescription != null) {
			if (formattedHelp != null)
				errorDescription = NLS.bind(Messages.Application_JOIN, errorDescription, formattedHelp);

			// A local context gets an empty terminating error and the message printed to its
			// stderr; otherwise title and description are handed to the context to report.
			if (ctx.isLocal()) {
				ctx.setTerminatingError("", ""); //$NON-NLS-1$ //$NON-NLS-2$
				ctx.stderr().println(NLS.bind(Messages.ERROR_TITLE1, errorTitle));
				ctx.stderr().println(errorDescription);
			}
			else {
				ctx.setTerminatingError(errorTitle, errorDescription);
			}
		}
		
		return new InternalErrorException();
	}

	/**
	 * Variant without a definition, so no usage help is appended.
	 */
	private InternalErrorException complain(IExecutionContext env, int errorCode, String errorTitle, String errorDescription) {
		return complain(env, null, errorCode, errorTitle, errorDescription);
	}

	/**
	 * Reports whether an option rejected by a subcommand is one of the top-level options, writing
	 * the application name into parentCommandName when it is. Only the application's own options
	 * are checked, not intermediate parent commands.
	 */
	private boolean optionApplicableToParentCommand(String optString, IExecutionContext ctx, StringBuffer parentCommandName) {
	    
	    boolean applicableToParentCommand = false;
	    
	    final String PREFIX_LONGOPT = "--"; //$NON-NLS-1$
	    final String PREFIX_SHORTOPT = "-"; //$NON-NLS-1$
	    	    
	    String optName = "";	    	    
	    // Strips "--" or "-" only when something follows it: "--config" becomes "config", while a
	    // bare "-" or "--" is compared as is.
	    if ((optString.startsWith(PREFIX_LONGOPT)) && (optString.length() > PREFIX_LONGOPT.length())) {
	        optName = optString.substring(PREFIX_LONGOPT.length());
	    } else if ((optString.startsWith(PREFIX_SHORTOPT)) && (optString.length() > PREFIX_SHORTOPT.length())) {
	        optName = optString.substring(PREFIX_SHORTOPT.length());
	    } else {
	        optName = optString;
	    }
	    
	    try {	        
	        final Options appOptions = getAppOptions();      	                
	        // Matches either the short or the long name; the first match appends the name once and
	        // stops.
	        for (final Iterator iterator = appOptions.getNamedOptions().iterator(); iterator.hasNext(); ) {	            	            
	            final INamedOptionDefinition namedOption = (INamedOptionDefinition)iterator.next();
	            if ((optName.equals(namedOption.getShortOpt())) || (optName.equals(namedOption.getLongOpt()))) {
	                parentCommandName.append(ctx.getAppName());
	                applicableToParentCommand = true;	                
	                break;
	            }	            
	        }
	    } catch (ConflictingOptionException coe) {
	        // we are not interested in this exception
	    }	    
	    
	    return applicableToParentCommand;
	}
	
	/**
	 * Like complain but prints nothing: it sets the exit code and an empty terminating error; used
	 * for INFO-severity statuses.
	 */
	@SuppressWarnings("hiding")
	private InternalErrorException returnValue(IExecutionContext env, int errorCode) {
		// Note the return code is just here to use exceptions in a way that return helps to find all paths in the function
		returnValue = errorCode;
		env.setTerminatingError("", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return new InternalErrorException();
	}

	public void stop() {
	}

	// Common options
	public static final IOptionKey OPT_DISALLOW_INTERACTION = new OptionKey("non-interactive"); //$NON-NLS-1$
	/**
	 * Keys of the shared top-level options that getAppOptions registers.
	 */
	public static final IOptionKey OPT_CONFIG_LOCATION = new OptionKey("config"); //$NON-NLS-1$
	public static final IOptionKey OPT_DRY_RUN = new OptionKey("dry-run"); //$NON-NLS-1$
	public static final IOptionKey OPT_NO_MASK = new OptionKey("no-mask"); //$NON-NLS-1$
	public static final IOptionKey OPT_SHOW_UUID = new OptionKey("show-uuid"); //$NON-NLS-1$
	public static final IOptionKey OPT_SHOW_ALIAS = new OptionKey("show-alias"); //$NON-NLS-1$

	// Valid values of options
	private static String[] ALWAYS_VALUES = { "y", "yes" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Together with ALWAYS_VALUES these values are used only to fill the help text for show-uuid
	 * and show-alias.
	 */
	private static String[] NEVER_VALUES = { "n", "no" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Parses the raw arguments against the top-level options, first expanding wildcards itself
	 * when required.
	 */
	private ICommandLine parseCommandLine(IExecutionContext context) throws MalformedCommandLineException,
			ConflictingOptionException, IOException, CLIClientException {
		Options appOptions = getAppOptions();
		String[] args = context.arguments();

		// Is globbing per shell active? (i.e. do we need to do it)
		Map<String, String> env = context.environment();
		String forceGlob = env.get("JAZZSCM_FORCE_GLOBBING"); //$NON-NLS-1$
		boolean forceGlobFlag = "1".equals(forceGlob); //$NON-NLS-1$
		// Expansion happens on Windows or when JAZZSCM_FORCE_GLOBBING is exactly "1"; GLOBIGNORE,
		// when set, is split on ';' into patterns passed to the expander.
		if (System.getProperty("os.name").toLowerCase().contains("windows") || //$NON-NLS-1$ //$NON-NLS-2$
				forceGlobFlag) {
			String globIgnore = env.get("GLOBIGNORE"); //$NON-NLS-1$
			String[] ignoreStrs = null;
			if (globIgnore != null) {
				ignoreStrs = globIgnore.split(";"); //$NON-NLS-1$
			}
			List<String> argList = CLIParser.expandWildCardArgs(args, ignoreStrs, context);
			args = argList.toArray(new String[argList.size()]);
		}

		CLIParser parser = new CLIParser(appOptions, args);
		return parser.parse();
	}

	/**
	 * Parses the remaining arguments against the chosen definition's options; loading those
	 * options can itself fail with LoadOptionsException.
	 */
	private ICommandLine parseSubCommandLine(ISubcommandDefinition defn, List<String> subargs)
			throws MalformedCommandLineException, ISubcommandDefinition.LoadOptionsException, ConflictingOptionException, CLIClientException {
		Options options = defn.getOptions();
		return new CLIParser(options, subargs).parse();
	}

	/**
	 * Creates the client configuration, initializes it, loads and runs the subcommand, then always
	 * de-initializes it. No registered configuration means the default ClientConfiguration;
	 * exactly one is instantiated from its "class" attribute; more than one, or a failed
	 * instantiation, is exit code 4.
	 */
	private void run(IExecutionContext ctx, IApplicationContext legacyContext, ISubcommandDefinition defn, LinkedList<ISubcommandDefinition> parents, ICommandLine args,
			ICommandLine subargs) throws InternalErrorException, CLIClientException {
		//Load client configuration extension point and create new configuration instance
		IConfigurationElement[] configs = RegistryFactory.getRegistry().getConfigurationElementsFor("com.ibm.team.rtc.cli.infrastructure", "clientconfiguration"); //$NON-NLS-1$ //$NON-NLS-2$
		IClientConfiguration config;
		if (configs.length == 0){
			config = new ClientConfiguration();
		} else if (configs.length == 1) {
			try {
				config = (IClientConfiguration) configs[0].createExecutableExtension("class");
			} catch (CoreException e) {
				throw complain(ctx, 4,"Client Configuration", "Cannot load client configuration");
			}
		} else {
			throw complain(ctx, 4, "Client Configuration", "Found more than one client configuration");				
		}
		try {
			// Initialization happens before the subcommand is loaded, and the finally below
			// de-initializes even when loading or running fails.
			config.initialize(loader, ctx, legacyContext, defn, parents, args, subargs);

			ISubcommand subcmd;
			try {
				subcmd = defn.loadSubcommand();
			} catch (ISubcommandDefinition.LoadSubcommandException e) {
				throw complain(ctx, 4, NLS.bind(Messages.Application_43,
					SubcommandUtil.getExecutionString(defn)), e.getLocalizedMessage());
			}

			if (IClientConfiguration.DEBUG_TIMING) {
				SubcommandUtil.printDebugTiming(ctx, NLS.bind(Messages.Application_16, new Object[] { ctx.getAppName() }), ctx
					.stderr());
			}

			// The subcommand's own result becomes the exit code on success.
			returnValue = subcmd.run(config);
			if (IClientConfiguration.DEBUG_TIMING) {
				SubcommandUtil.printDebugTiming(ctx, NLS.bind(Messages.Application_17, new Object[] { ctx.getAppName() }), ctx
					.stderr());
			}
		} catch (CLIClientException e) {
			IStatus status = e.getStatus();

			// A CLIClientException without a status is rethrown unchanged and reaches the generic
			// handler in the public run.
			if (status == null) {
				throw e;
			}

			// Whether a stack trace is shown depends on the status code, via Constants.
			if (Constants.showStackTraceFor(status.getCode())) {
				StatusHelper.showStatusException(status, config.getContext().stderr());
			}

			// INFO severity ends quietly with the status code as exit code; any other severity is
			// reported through complain with that code.
			if (status.getSeverity() == IStatus.INFO) {
				throw returnValue(ctx, status.getCode());
			} else {
				throw complain(ctx, status.getCode(),
					NLS.bind(Messages.Application_44, SubcommandUtil.getExecutionString(defn)), status.getMessage());
			}
		} finally {
			config.deInitialize(); 
		}
	}

	/**
	 * Builds a new option set on every call; used both for the top-level parse and for the
	 * parent-option check.
	 */
	private Options getAppOptions() throws ConflictingOptionException {
		Options opt = new Options(true);

		opt.addOption(OPT_SUBCOMMAND_NAME, Messages.Application_21);
		opt.addOption(OPT_HELP, Messages.Application_22);
		// Hidden before it is added so -? is accepted but not listed in help.
		OPT_SYMBOLIC_HELP.hideOption();
		opt.addOption(OPT_SYMBOLIC_HELP, Messages.Application_22);
		opt.addOption(OPT_DISALLOW_INTERACTION, null, "non-interactive", Messages.Application_19, 0); //$NON-NLS-1$
		// TODO add long option as something like "configuration-directory" OR "properties-directory" to more closely
		// describe the nature of the parameter
		opt.addOption(OPT_CONFIG_LOCATION, null, "config", Messages.Application_20, 1); //$NON-NLS-1$

		opt.addOption(OPT_NO_MASK, null, "no-mask", Messages.Application_NO_MASK_HELP, 0); //$NON-NLS-1$

		// Supplies y, yes, n, no as values inserted into the show-uuid and show-alias help texts.
		Object[] yesNoList = { ALWAYS_VALUES[0], ALWAYS_VALUES[1], NEVER_VALUES[0], NEVER_VALUES[1] };
		opt.addOption(OPT_SHOW_UUID, "u", "show-uuid", NLS.bind(Messages.Application_55, yesNoList), 1); //$NON-NLS-1$ //$NON-NLS-2$
		opt.addOption(OPT_SHOW_ALIAS, "a", "show-alias", NLS.bind(Messages.Application_56, yesNoList), 1); //$NON-NLS-1$ //$NON-NLS-2$

		opt.addOption(OPT_VERSION, Messages.CommonOptions_11);

		return opt;
	}

	/**
	 * Carries no data; it only unwinds the stack after the exit code has been stored in
	 * returnValue.
	 */
	private static class InternalErrorException extends Exception {
		private static final long serialVersionUID = 7057110785038430374L;
	}
}
