/*
 * Holds the result of a parse. The constructor turns the raw string lists gathered per option key
 * into ICommandLineArgument lists; when a key has a delimiter, each string is split at its last
 * '@' that is not preceded by a backslash. Lookups check named options first and positional ones
 * second. The single-value getters enforce the required and exactly-one-value rules, while the
 * list getters return every value. Items the parser did not consume are kept exactly as they were
 * passed in.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.MalformedArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation class for the ICommandLine interface.
 * 
 * 
 */
public class CommandLine implements ICommandLine {

	/**
	 * Raw strings for one option as the parser collected them; args is null for an option that
	 * takes no arguments.
	 */
	static class OptValue {
		final List<String> args;

		OptValue(List<String> args) {
			this.args = args;
		}
	}

	/**
	 * Converted form of OptValue, one ICommandLineArgument per raw string.
	 */
	static class OptValueArg {
		final List<ICommandLineArgument> args;

		OptValueArg(List<ICommandLineArgument> args) {
			this.args = args;
		}
	}

	final List<String> unconsumed;

	final Options options;

	private final Map<IOptionKey, OptValueArg> namedOpts;

	private final Map<IOptionKey, OptValueArg> positionalOpts;

	public CommandLine(Options options,
			Map<IOptionKey, OptValue> namedOpts,
			Map<IOptionKey, OptValue> posOpts, LinkedList<String> unconsumed)
			throws MalformedArgumentException {
		super();
		this.options = options;
		// Conversion runs here, so a MalformedArgumentException from a bad argument is raised by
		// the constructor. An option with null args is stored with a null value, so its key is
		// present while get returns null.
		this.namedOpts = getOptArgs(namedOpts);
		this.positionalOpts = getOptArgs(posOpts);
		this.unconsumed = unconsumed;
	}

	@Override
	public boolean hasOption(IOptionKey id) {
		// Only the key's presence is checked, so an option without arguments, stored with a null
		// value, still counts as present.
		if (namedOpts.containsKey(id) || positionalOpts.containsKey(id)) {
			return true;
		}
		return false;
	}

	public boolean hasOption(IOptionKey id, Map<IOptionKey, OptValue> opts) {

		if (namedOpts != null) {
			return namedOpts.containsKey(id);
		}
		return opts.containsKey(id);
	}

	@Override
	public String getOption(IOptionKey argName) {
		ICommandLineArgument value = getOptionValue(argName);
		// Null comes back for an optional option with no value; the other missing-value cases
		// throw inside getOptionValue.
		return value != null ? value.getValue() : null;
	}

	@Override
	public List<String> getOptions(IOptionKey argName) {
		List<ICommandLineArgument> argList = getOptionValues(argName);
		List<String> selectors = new ArrayList<String>(argList.size());
		for (ICommandLineArgument arg : argList) {
			selectors.add(arg.getValue());
		}

		return selectors;
	}

	@Override
	public List<String> getUnconsumedArgs() {
		return unconsumed;
	}

	@Override
	public Collection<IOptionKey> getDefinedOpts() {
		// Named keys come first and positional keys second; a key held in both maps is listed
		// twice.
		List<IOptionKey> allKeys = new ArrayList<IOptionKey>(namedOpts.size()
				+ positionalOpts.size());
		allKeys.addAll(namedOpts.keySet());
		allKeys.addAll(positionalOpts.keySet());
		return allKeys;
	}

	@Override
	public String getOption(IOptionKey argName, String defaultValue) {
		// The default is wrapped as an argument so the overload below can hand it back unchanged
		// when the option has no usable value.
		ICommandLineArgument defaultArg = new CommandLineArgument(argName,
				defaultValue);
		ICommandLineArgument value = getOptionValue(argName, defaultArg);
		return value.getValue();
	}

	@Override
	public Options getDefinition() {
		return options;
	}

	private Map<IOptionKey, OptValueArg> getOptArgs(
			Map<IOptionKey, OptValue> opts) throws MalformedArgumentException {
		Map<IOptionKey, OptValueArg> optValueMap = new HashMap<IOptionKey, OptValueArg>();
		for (Map.Entry<IOptionKey, OptValue> optEntry : opts.entrySet()) {
			OptValueArg valueArg = constructCommandLineArg(optEntry.getKey(),
					optEntry.getValue());
			optValueMap.put(optEntry.getKey(), valueArg);
		}
		return optValueMap;
	}

	/**
	 * A key whose stored value is null, such as an option without arguments, is handled like an
	 * absent one. It yields null when not required and throws CommandLine_3 when required.
	 */
	private OptValueArg getOptionValue(IOptionKey id, boolean isRequired) {
		OptValueArg toReturn = namedOpts.get(id);
		if (toReturn != null) {
			return toReturn;
		}
		toReturn = positionalOpts.get(id);
		if (toReturn != null) {
			return toReturn;
		}
		if (toReturn == null && !isRequired) {
			return null;
		}
		throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_3, id
				.toString()));
	}

	@Override
	public ICommandLineArgument getOptionValue(IOptionKey argName) {
		// options.getOption must know argName, because optDef is dereferenced without a null
		// check.
		IOptionDefinition optDef = options.getOption(argName);
		OptValueArg value = getOptionValue(argName, optDef.isRequired());

		// An optional option with no values gives null. For a required one, an empty list throws
		// CommandLine_0 below and more than one value throws CommandLine_1.
		if (!optDef.isRequired()
				&& (value == null || value.args == null || value.args.size() == 0)) {
			return null;
		}

		if (value != null && value.args != null && value.args.size() != 0) {
			if (value.args.size() > 1) {
				throw new IllegalArgumentException(NLS.bind(
						Messages.CommandLine_1, argName));
			}
			return value.args.get(0);
		}

		throw new IllegalArgumentException(NLS.bind(Messages.CommandLine_0,
				argName));
	}

	@Override
	public ICommandLineArgument getOptionValue(IOptionKey argName,
			ICommandLineArgument defaultValue) {
		ICommandLineArgument value = null;
		// The hasOption guard sends absent keys straight to the default. A present required option
		// with no value still throws from getOptionValue.
		if (hasOption(argName)) {
			value = getOptionValue(argName);
		}
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public List<ICommandLineArgument> getOptionValues(IOptionKey argName) {
		// This throws NoSuchElementException for an absent key. A present key with a null value
		// gives an empty list, unless the option is required, in which case getOptionValue throws.
		if (!hasOption(argName)) {
			throw new NoSuchElementException(argName.toString());
		}

		IOptionDefinition optDef = options.getOption(argName);
		OptValueArg value = getOptionValue(argName, optDef.isRequired());
		List<ICommandLineArgument> selectors;
		if (value != null) {
			selectors = value.args;
		} else {
			selectors = Collections.emptyList();
		}

		return selectors;
	}

	/**
	 * This method returns the index of the last occurrence of a delimiter used
	 * to separate an object name and its selector. <br/>
	 * Eg: foo2bar@b_abcdSelector (where @ is the delimiter)
	 * 
	 * @param inputStr
	 * @return
	 */
	private int lastIndexOfDelimiter(String inputStr) {

		// This matches an '@' that is not preceded by a backslash, and the loop keeps the start of
		// the last match. In "a@b\@c@d" the matches are at indexes 1 and 6, so the result is 6.
		String selectorSplitRegEx = "(?<!\\\\)@"; //$NON-NLS-1$
		Pattern pattern = Pattern.compile(selectorSplitRegEx);
		Matcher matcher = pattern.matcher(inputStr);
		int lastIndex = -1;

		while (matcher.find()) {
			lastIndex = matcher.start();
		}
		return lastIndex;
	}

	private String[] splitOnLastIndex(String inputStr) {

		List<String> result = new ArrayList<String>(2);
		int lastIndex = lastIndexOfDelimiter(inputStr);

		if (lastIndex != -1) {
			// A trailing '@' leaves the string unsplit: "foo@" gives ["foo@"]. "foo@bar" gives
			// ["foo","bar"], and "foo\@bar" has no match, so it gives ["foo\@bar"].
			if (lastIndex == inputStr.length() - 1) {
				result.add(0, inputStr);
			} else {
				result.add(0, inputStr.substring(0, lastIndex));
				result.add(1, inputStr.substring(lastIndex + 1));
			}
		} else {
			result.add(0, inputStr);
		}
		return result.toArray(new String[result.size()]);
	}

	private OptValueArg constructCommandLineArg(IOptionKey option,
			OptValue value) throws MalformedArgumentException {

		List<ICommandLineArgument> cmdLineArgs = new ArrayList<ICommandLineArgument>();
		if (value.args == null) {
			return null;
		}

		String delimiter = option.getDelimiter();
		String prefix = null;
		String suffix = null;

		for (String str : value.args) {
			String[] tokens = new String[0];

			if (delimiter != null) {

				// A value that begins with the delimiter is rejected outright.
				if (str.startsWith(delimiter)) {
					// Processing of argNames that start with a delimiter is
					// currently not supported.
					throw new MalformedArgumentException(str);
				}

				// The split always gives one or two tokens, so one of the cases below sets prefix
				// and suffix on every pass.
				tokens = splitOnLastIndex(str);
				switch (tokens.length) {
				case 1:
					// Escapes are stripped only when the delimiter occurs in the text. "foo\@bar"
					// with delimiter "@" gives the prefix "foo@bar".
					prefix = str.indexOf(delimiter) == -1 ? str
							: stripEscapedChars(tokens[0], delimiter);
					suffix = null;
					break;
				case 2:
					prefix = tokens[0].indexOf(delimiter) == -1 ? tokens[0]
							: stripEscapedChars(tokens[0], delimiter);
					suffix = tokens[1].indexOf(delimiter) == -1 ? tokens[1]
							: stripEscapedChars(tokens[1], delimiter);
					break;
				}

				// The original argument keeps the delimiter as is.
				cmdLineArgs.add(new CommandLineArgument(option, /* Don't strip escaped chars of original argument */
				str, /* Argument Name prior to the last delimiter */
				prefix, /* Argument Name String after the delimiter */
				suffix));

			} else {
				// Without a delimiter, the argument name is the whole string and there is no
				// selector.
				cmdLineArgs.add(new CommandLineArgument(option, str, str, null));
			}
		}
		return new OptValueArg(cmdLineArgs);
	}

	private String stripEscapedChars(String selector, String delimiter) {
		StringBuffer selectorBuf = new StringBuffer();

		assert selector != null;
		
		int delimLen = delimiter.length();
		
		for (int i = 0; i < selector.length(); /**/) {			
			boolean strip = false;
			
			// A backslash is dropped when the delimiter starts delimLen characters after it; for a
			// one-character delimiter that is the very next character. Any other character,
			// including a lone backslash, is copied.
			if ((selector.charAt(i) == '\\')			
				&& ((i + delimLen) <= selector.length())){
					/* There is a possibility of finding the delimiters */
					int index = selector.indexOf(delimiter, i + delimLen);
					if (index != -1) {
						/* Need to replace the escaped delimiters */
						if (index == (i + delimLen)) {
							strip = true;
					}
				}
			}
			if (!strip) {
				selectorBuf.append(selector.charAt(i++));
			} else {
				// This skips past the backslash, and the delimiter after it is then copied as a
				// plain character.
				i = i + delimLen;
			}
		}
		return selectorBuf.toString();
	}

}
