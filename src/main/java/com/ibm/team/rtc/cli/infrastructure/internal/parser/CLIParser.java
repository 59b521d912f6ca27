package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.CommandLine.OptValue;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ArgumentOverflowException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ArgumentUnderflowException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.MalformedCommandLineException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.MalformedOptException;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.UnknownOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringMatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Parses a command line against Options. Named options ("--name" or "-x") collect the items after
 * them, other items fill the positional definitions in order, and items after a stop are kept as
 * unconsumed.
 */
public class CLIParser {

	public static final String PREFIX_LONGOPT = "--"; //$NON-NLS-1$
	public static final String PREFIX_SHORTOPT = "-"; //$NON-NLS-1$
	
	private final Options options;
	private final String[] commandLine;

	public void halt() {
	}

	public CLIParser(Options opts, String[] commandLine) {
		this.options = opts;
		this.commandLine = commandLine;
	}
	
	public CLIParser(Options opts, List<String> commandLine) {
		this.options = opts;
		this.commandLine = commandLine.toArray(new String[0]);
	}
	
	/**
	 * Expands out any wildcards in the given set of strings and returns a List
	 * of String objects.
	 * 
	 * @param args the arguments to expand
	 * @param ignoreStrs patterns of files to leave out of the expansion, may be null
	 * @param context supplies the working directory and the environment
	 * @return the expanded arguments
	 * @throws IOException 
	 */
	public static List<String> expandWildCardArgs(String[] args, String[] ignoreStrs, IExecutionContext context) throws IOException {
		
		// Each argument yields either itself unchanged or every path its pattern matches. An
		// argument whose pattern matches nothing is kept as written.
		ArrayList<String> finalArgList = new ArrayList<String>();
		ArrayList<String> expandedArgList = new ArrayList<String>();
		ArrayList<StringMatcher> ignoreList = new ArrayList<StringMatcher>();
		
		if (ignoreStrs != null) {
			for (final String ignoreStr : ignoreStrs) {
				ignoreList.add(new StringMatcher(ignoreStr, false, false));
			}
		}
		
		String wd = context.getCurrentWorkingDirectory();
		IPath workingDir = new Path(wd);
		File dir = workingDir.toFile();

		// Without an existing working directory there is nothing to match against, so every
		// argument is returned as given, wildcards included.
		if ( ! dir.exists() ) {
			// For some reason the working directory doesn't exist.
			// lets not do any WC filesystem expanding
			finalArgList.addAll(0, Arrays.asList(args));
			return finalArgList;
		}
	
		Map<String, String> env = context.environment();
		for (String arg : args) {
			// get drive letter if one
			IPath pathStr = new Path(arg);
			// A drive-relative path such as "C:foo" has a device but is not absolute. Device ids
			// longer than two characters are not taken as drive letters and pass through
			// unchanged.
			if ( pathStr.getDevice() != null && ! pathStr.isAbsolute() ) {
				String deviceId = pathStr.getDevice();
				if ( deviceId.length() > 2 ) {
					finalArgList.add(arg);
					continue;
				}
				// relative path on a drive - resolve it against the current directory
				// of that drive, kept in the "=<drive>" environment entry
				deviceId = "=" + deviceId; //$NON-NLS-1$
				String driveDir = env.get(deviceId);
				// substring(2) drops the "C:" before the rest is appended to that drive's
				// directory. pathStr is replaced so the segment walk below uses the resolved path.
				pathStr = new Path(driveDir + File.separator + arg.substring(2, arg.length()));
				arg = pathStr.toOSString();
			}
				
			// Only '*' and '?' trigger expansion.
			if ( !arg.contains("*") && !arg.contains("?")) { //$NON-NLS-1$ //$NON-NLS-2$
				// we have non wildcard args here so don't worry about them
				finalArgList.add(arg);
				continue;
			}
			// An argument with any backslash-escaped wildcard is never expanded; its unescaped
			// form is added instead.
			if ((checkEscaped(arg, finalArgList) == true)) {
				continue;
			}
			// parse out the path
			String[] paths = pathStr.segments();
			int index = 0;
			// set the current place to walk given the path
			IPath currPath = workingDir;
			if ( pathStr.isAbsolute() ) {
				IPath cwd = null;
				if (pathStr.getDevice() != null) {
					cwd = new Path(pathStr.getDevice()+File.separator);
				} else {
					cwd = new Path(File.separator);
				}
				for (String str : paths) {
					if ( str.contains("*") || str.contains("?") )	//$NON-NLS-1$ //$NON-NLS-2$
						break;
					cwd = cwd.append(str);
					index++;
				}
				currPath = cwd;
			} 
			
			boolean hasTrailingSeparator = pathStr.hasTrailingSeparator();
			// The starting directory is the first candidate. Each later segment is matched against
			// every path expanded so far.
			expandedArgList.add(currPath.toString());
			for (int i=index; i<pathStr.segmentCount(); i++) {
				String pathSgmt = pathStr.segment(i);
				boolean firstSgmt = (i == index);
				boolean lastSgmt = (i == paths.length-1);
				
				// If any segment matches nothing, the partial expansion is dropped and the
				// original argument text is kept.
				if ( ! expandPath(currPath, pathSgmt,
						expandedArgList, finalArgList, ignoreList, firstSgmt, lastSgmt, hasTrailingSeparator)) {
					// nothing matched ... put it in the final list untouched
					expandedArgList.clear();
					finalArgList.add(arg);
					break;
				}
			}
		} // end for args

		return finalArgList;
	}

	
	/**
	 * Turns "\*" and "\?" into plain wildcards and keeps a backslash before any other character.
	 * It adds the result and returns true only when at least one wildcard was escaped. For
	 * example, "a\*b" adds "a*b", while "a\b*" adds nothing and returns false.
	 */
	private static boolean checkEscaped(String arg, ArrayList<String> finalArgList)
	{
		// we have args with backslashed wildcards here
		StringBuilder builder = new StringBuilder();
		// check for escaped args
		boolean escaped = false;
		boolean handledEscaped = false;
		for (char c : arg.toCharArray()) {
			switch(c) {
			case '?':
				if ( escaped ) {
					builder.append('?');
					escaped = false;
					handledEscaped = true;
				}
				break;
			case '*':
				if ( escaped ) {
					builder.append('*');
					escaped = false;
					handledEscaped = true;
				}
				break;
			case '\\':
				escaped = true;
				break;
			default:
				if ( escaped ) {
					builder.append('\\');
					escaped = false;
				}
				builder.append(c);
				break;
			}
		}
		if ( handledEscaped ) {
			finalArgList.add(builder.toString());
		}
		return handledEscaped;
	}
	
	/**
	 * Matches one segment against every candidate in expandedArgList. Matches of the last segment
	 * go straight to finalArgList without duplicates. Matches of earlier segments must be
	 * directories and become the candidates for the next segment. Returns whether anything
	 * matched.
	 */
	private static boolean expandPath(IPath currPath,
		String pathSgmt, ArrayList<String> expandedArgList, ArrayList<String> finalArgList, List<StringMatcher> ignoreStrs, boolean firstSgmt, boolean lastSgmt, boolean hasTrailingSeparator) throws IOException {
		
		boolean foundAtLeastOne = false;
		
		boolean hasWildCards = pathSgmt.contains("*") || pathSgmt.contains("?"); //$NON-NLS-1$ //$NON-NLS-2$

		ArrayList<String> newlyExpandedArgList = new ArrayList<String>();
		for (String pathStr : expandedArgList) {
			IPath cwd = null;
			// For the first segment the only candidate is the starting directory.
			if ( firstSgmt ) {
				cwd = new Path(currPath.toString());
			} else {
				cwd = new Path(pathStr);
			}
			if ( ! hasWildCards ) {
				IPath filePath = new Path(cwd.toOSString() + File.separator + pathSgmt);
				File file = filePath.toFile();
				if ( (file.exists() && !lastSgmt && file.isDirectory()) || lastSgmt ) {
					// With a trailing separator the final match must be a directory.
					if ( lastSgmt && hasTrailingSeparator && !file.isDirectory() ) {
						continue;
					}
					// Ignore patterns are tested on both the full OS path and the bare name.
					if (ignoreStrs.size() > 0) {
						if (shouldIgnoreFile(ignoreStrs, filePath.toOSString(), file.getName())) {
							// Skip the file and don't include it in the finalArgList.
							continue;
						}
					}
					
					String result = filePath.toOSString();
					foundAtLeastOne = true;
					if ( lastSgmt && ! finalArgList.contains(result) ) {
						finalArgList.add(result);
						continue;
					}
					newlyExpandedArgList.add(result);
					
				}
			} else {
				File dir = cwd.toFile();
				// a pattern to match?
				File[] children = dir.listFiles();
				// listFiles gives null when cwd cannot be listed as a directory, so that candidate
				// contributes nothing.
				if ( children == null )
					continue;
				StringMatcher strMatcher = new StringMatcher(pathSgmt, false, false);
				for (File file : children) {
					String fileName = file.getName();
					IPath filePath = new Path(cwd.toOSString() + File.separator + fileName);
					if ( strMatcher.match(fileName) ) {
						// Before the last segment only directories can continue the walk.
						if ( lastSgmt || file.isDirectory()) {
							if ( lastSgmt && hasTrailingSeparator && !file.isDirectory() )
								continue;
							if (ignoreStrs.size() > 0) {
								if (shouldIgnoreFile(ignoreStrs, filePath.toOSString(), fileName)) {
									// Skip the file and don't include it in the finalArgList.
									continue;
								}
							}
							
							foundAtLeastOne = true;
							String result = filePath.toOSString();
							if ( lastSgmt ) {
								if ( ! finalArgList.contains(result) ) {
									finalArgList.add(result);
								}
							} else {
								newlyExpandedArgList.add(result);
							}
						}
					}
				}
			}
		}
		
		// the paths expanded for this segment are the starting points for the next one
		expandedArgList.clear();
		expandedArgList.addAll(newlyExpandedArgList);
		return foundAtLeastOne;
	}
	
	/**
	 * True if any pattern matches either the full path or the name alone.
	 */
	private static boolean shouldIgnoreFile(List<StringMatcher> ignoreStrs, String filePath, String fileName) {
		
		for (final StringMatcher ignoreStr: ignoreStrs) {			
			// Check to see if full file path or file name matches any ignores
			if (ignoreStr.match(filePath)) {
				return true;
			} else if (ignoreStr.match(fileName)) {				
				return true;
			}			
		}				
		return false;
	}

	/**
	 * Hands positional items to the positional definitions in declaration order. The first
	 * remaining definition takes items until it holds its max count and is then dropped. A max
	 * count of -1 keeps it taking every later item.
	 */
	private class PositionalArgumentAccumulator {

		protected LinkedList<IPositionalOptionDefinition> defs;

		int totalArgsReceived = 0;
		
		protected Map<IOptionKey, OptValue> positionalOpts;

		PositionalArgumentAccumulator() {
			positionalOpts= new HashMap<IOptionKey, OptValue>();
			defs= new LinkedList<IPositionalOptionDefinition>(options.getPositionalOptions());
		}

		void addPositionalArg(String newArg, ParseController parseController) throws ArgumentOverflowException {
			if (defs.isEmpty()) {
				// No definition is left to take the item; -1 is passed as the expected count.
				throw new ArgumentOverflowException(-1, newArg);
			} else {
				IPositionalOptionDefinition def= defs.getFirst();
				def.matchArgument(parseController);

            	IOptionKey id= def.getId();
				OptValue values= positionalOpts.get(id);

				if (values == null) {
					List<String> list= new LinkedList<String>();
					values= new OptValue(list);
					positionalOpts.put(id, values);
				}

                values.args.add(newArg);
                totalArgsReceived++;
            
				// With maxima 1 and 2, items "a b c" give "a" to the first and "b c" to the
				// second, and a fourth item overflows.
				if (values.args.size() >= def.getMaxCount() && def.getMaxCount() != -1) {
					defs.removeFirst();
				}
			}
		}

		/**
		 * -1 means no upper bound. Otherwise the sum covers only definitions not yet filled.
		 */
		int getExpectedArgCount() {
			if (CLIParser.this.options.positionalOptionsAreInfinite()) {
				return -1;
			}

			int expected= 0;

			for (IPositionalOptionDefinition def : defs) {
				expected += def.getMaxCount();
			}

			return expected;
		}

		/**
		 * Only definitions still in defs are checked, because filled ones were removed. A
		 * definition that received nothing fails only when its min count is not zero.
		 */
		public void ensureSatisfied() throws ArgumentUnderflowException {
			for (int i= 0; i < defs.size(); ++i) {
				IPositionalOptionDefinition def= defs.get(i);
				IOptionKey id= def.getId();

				OptValue values= positionalOpts.get(id);

				if (values == null) {
					if (def.getMinCount() != 0) {
						throw new ArgumentUnderflowException(getExpectedArgCount(), totalArgsReceived, defs);
					}
				} else {
					if (values.args.size() < def.getMinCount()) {
						throw new ArgumentUnderflowException(getExpectedArgCount(), totalArgsReceived, defs);
					}
				}
			}
		}

		public Map<IOptionKey, OptValue> getArgs() {
			return positionalOpts;
		}
	}

	/**
	 * See the interface docs.
	 *
	 */
	private class ParseController implements IParseController {

		boolean haltAfterOption= false;

		public void haltAfterOption() { haltAfterOption= true; }

		public boolean carryOn() { return ! haltAfterOption; }

	}

	/**
	 * The main parsing routine.
	 *
	 * @return a {@link CommandLine CommandLine}.
	 * @throws MalformedCommandLineException
	 */
	public ICommandLine parse() throws MalformedCommandLineException {
		INamedOptionDefinition currentOpt= null;
		LinkedList<String> currentOptArgs= null;

		Map<IOptionKey, OptValue> namedOpts= new HashMap<IOptionKey, OptValue>();
		PositionalArgumentAccumulator positionalArgs= new PositionalArgumentAccumulator();
		ParseController parseController= new ParseController();

		int i= 0;

		// The loop ends at the end of the items, after a halt, or on a break; i then marks the
		// first unconsumed item.
		while (i < commandLine.length && parseController.carryOn()) {
			String item= commandLine[i];

			INamedOptionDefinition opt= null;

			try {
				opt= asOpt(item);
			} catch (UnknownOptionException e) {
				// When the options say to stop on unknown values, the unknown item is left
				// unconsumed instead of failing the parse.
				if (options.shouldStopOnUnknownValue()) {
					break;
				}
				throw e;
			}

			if (opt == null) {
				if (currentOpt == null) {
					// 	encountered an item to add to the positional args list.
					try {
						positionalArgs.addPositionalArg(item, parseController);
					} catch(ArgumentOverflowException ee) {
						// Surplus positional items likewise stop parsing rather than failing when
						// the options allow it.
						if (options.shouldStopOnUnknownValue()) {
							break;
						}
						throw ee;
					}
				} else {
					// currentOpt is cleared as soon as it holds argCount items, so here it still
					// has room. -1 means it takes items without limit until another option
					// appears.
					if (currentOpt.getArgCount() == -1 || currentOpt.getArgCount() > currentOptArgs.size()) {
						// encountered an item that is the next argument to currentOpt.
						currentOpt.matchArgument(parseController);
						currentOptArgs.add(item);

						if (currentOpt.getArgCount() == currentOptArgs.size()) {
							// all expected args have been read.
							namedOpts.put(currentOpt.getId(), new OptValue(currentOptArgs));
							currentOpt= null;
							currentOptArgs= null;
						}
					}
				}
			} else {
				// A named option may appear once only.
				if (namedOpts.containsKey(opt.getId())) {
					throw new MalformedOptException(item, Messages.RepeatedNamedOption);
				}

				if (currentOpt == null) {
					// we haven't been waiting for option parameters, so this is a new option...
					if (opt.getArgCount() == 0) {
						// no arguments follow opt, add it with a null args list
						namedOpts.put(opt.getId(), new OptValue(currentOptArgs));
					} else {
						// arguments follow opt, so we need to wait for more elements
						currentOpt= opt;
						currentOptArgs= new LinkedList<String>();
					}
				} else {
					// we were waiting for more args. lets see if we get them.
					if (currentOpt.getArgCount() != -1 || currentOpt.getMinArgCount() != 0) {
						// we got an option when we were expecting to others
						if (currentOpt.getArgCount() != 0 && currentOptArgs.size() < currentOpt.getMinArgCount()) {
							// the option we are waiting for an argument for doesn't have enough arguments to
							// satisfy the minimum requirement
							throw new ArgumentUnderflowException(currentOpt.getArgCount(), currentOptArgs.size(),
									Collections.<IOptionDefinition>singletonList(currentOpt));
						}
					}

					// The waiting option is closed with what it has collected.
					namedOpts.put(currentOpt.getId(), new OptValue(currentOptArgs));

					if (opt.getArgCount() == 0) {
						namedOpts.put(opt.getId(), new OptValue(currentOptArgs));
						currentOpt= null;
						currentOptArgs= null;
					} else {
						currentOpt= opt;
						currentOptArgs= new LinkedList<String>();
					}
				}
			}
			i++;
		}

        // Everything from index i on is kept, in order, for the caller.
        LinkedList<String> unconsumed= new LinkedList<String>();
		for (int j= i; j < commandLine.length; ++j) {
            unconsumed.add(commandLine[j]);
		}

		// The items ended while an option still waited for arguments. It is kept if it reached its
		// minimum.
		if (currentOpt != null) {
			// the last element on the command line was a option that was still expecting arguments.
			if (currentOpt.getArgCount() != currentOptArgs.size()) {
				if (currentOpt.getArgCount() != -1 || currentOpt.getMinArgCount() != 0) {
				    // the final iteration of the above loop (which should have been a string) was an option,
					// and currentOpt either needs more arguments or needs at least one.
					if (currentOptArgs.size() < currentOpt.getMinArgCount()) {
						throw new ArgumentUnderflowException(currentOpt.getArgCount(), currentOptArgs.size(),
                                Collections.<IOptionDefinition>singletonList(currentOpt));
					}
				}
			}
			namedOpts.put(currentOpt.getId(), new OptValue(currentOptArgs));
			currentOpt= null;
			currentOptArgs= null;
		}

		// Positional minimums are checked only after all items, since later items can still fill
		// them.
		positionalArgs.ensureSatisfied();

		return new CommandLine(options, namedOpts, positionalArgs.getArgs(), unconsumed);
	}

	/**
	 * <p>
	 * Takes a String and returns its {@link INamedOptionDefinition INamedOptionDefinition}
	 * equivalent if there is one, or return null otherwise.
	 * </p>
	 * <p>
	 * item is considered to be an option if it looks like a GNU long option name or a <i>single</i> letter short name
	 * name. Note that <i>combined</i> short named are not considered to be options.
	 * </p>
	 *
	 * @param item -
	 *            - the String to consider.
	 * @return - an {@link INamedOptionDefinition INamedOptionDefinition} or null if item is not an
	 *         option.
	 */
	protected INamedOptionDefinition asOpt(String item) throws MalformedCommandLineException {
		// option names must match the first item in the list exactly
		if (item.startsWith(CLIParser.PREFIX_LONGOPT)) {
			// do length check
			if (item.length() < CLIParser.PREFIX_LONGOPT.length()) {
				return null;
			}
			
			// The name must equal a defined long option exactly; no abbreviation is matched.
			String optName= item.substring(CLIParser.PREFIX_LONGOPT.length());
			
			for (INamedOptionDefinition opt : options.getNamedOptions()) {
				if (optName.equals(opt.getLongOpt())) {
					return opt;
				}
			}

			// A bare "--" is not an option and is handled as an ordinary item.
			if (item.equals(CLIParser.PREFIX_LONGOPT)) {
				// -- on its own is not an option
				return null;
			}

			// Any other "--" item that names no defined option is an error.
			throw new UnknownOptionException(item);
		}

		// This check comes after the long form, since every "--" item also starts with "-".
		if (item.startsWith(CLIParser.PREFIX_SHORTOPT)) {	
			// A lone "-" is an ordinary item.
			if (item.length() == CLIParser.PREFIX_SHORTOPT.length()) {
				return null;
			} if (item.length() != CLIParser.PREFIX_SHORTOPT.length()+1) {
				throw new MalformedOptException(item, Messages.CLIParser_1);
			}

			String optName= item.substring(CLIParser.PREFIX_SHORTOPT.length());
			if (CLIParser.PREFIX_SHORTOPT.equals(optName)) {
				return null;
			}

			for (INamedOptionDefinition opt : options.getNamedOptions()) {
				if (optName.equals(opt.getShortOpt())) {
					return opt;
				}
			}

			throw new UnknownOptionException(item);
		}

		return null;
	}
}
