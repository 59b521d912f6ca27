package com.ibm.team.enterprise.scd.common;

import com.ibm.team.enterprise.scd.internal.common.nls.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;

/**
 * Parses the scan options, e.g.
 * [-Preview] [-Delete] [-Debug] [-Timestamps] [-OrphanedFragments]
 * [-Share value] [-IndexingTimeout value] [-Dump a|m|o]
 */
public class ScanArgumentParser {

	/**
	 * Any token starting with '-' is taken as an option, so no option value can start with '-'. A
	 * negative number, for example, becomes an option token.
	 */
	private static final char ARG_INDICATOR = '-';

	public static enum Option {
		DEBUG("debug"),
		TIMESTAMPS("timestamps"),
		PREVIEW("preview"),
		DELETE("delete"),
		ORPHANED_FRAGMENTS("orphanedFragments"),
		SHARE("share") {
			@Override
			public boolean isValueRequired() {
				return true;
			}
		},
		INDEXING_TIMEOUT("indexingTimeout") {
			@Override
			public boolean isValueRequired() {
				return true;
			}
		},
		/**
		 * DUMP is the only option with a fixed value set and a default. A trailing "-Dump", or
		 * "-Dump" followed by another option, gets "a".
		 */
		DUMP("dump") {
			@Override
			public boolean isValueRequired() {
				return true;
			}

			@Override
			public String[] getAllPossibleValues() {
				return new String[] {"a", "m", "o"};
			}

			@Override
			public String getDefaultValue() {
				return "a";
			}
		};

		private String name;

		Option(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getAbbreviation() {
			// No option has an abbreviation. findOption passes this null to equalsIgnoreCase,
			// which returns false.
			return null;
		}

		public boolean isValueRequired() {
			return false;
		}

		/**
		 * For value-required options, the value is rejected if it is null, empty or option-like,
		 * and must match an allowed value when a list exists. Other options accept any value.
		 */
		public boolean validateValue(String value) {
			if (isValueRequired()) {
				if (value == null || value.length() == 0 || isOption(value)) {
					return false;
				}
				if (getAllPossibleValues().length > 0) {
					for (String possibleValue : getAllPossibleValues()) {
						if (possibleValue.equals(value)) {
							return true;
						}
					}
					return false;
				}
			}
			return true;
		}

		public String getDefaultValue() {
			return null;
		}

		public String[] getAllPossibleValues() {
			return new String[] {};
		}
	}

	/**
	 * findOption searches only this array, so a new Option constant must also be listed here or it
	 * is reported as an invalid argument.
	 */
	private static Option[] options = {
		Option.DEBUG, Option.PREVIEW, Option.DUMP, Option.DELETE, Option.SHARE,
		Option.ORPHANED_FRAGMENTS, Option.TIMESTAMPS, Option.INDEXING_TIMEOUT };

	/**
	 * Options without a value are stored with null, so presence is checked with containsKey. A
	 * repeated option overwrites the earlier value.
	 */
	private Map<Option, String> optionValuePairs;

	/**
	 * All errors are available from the status
	 */
	private Status status;

	/**
	 * Constructor
	 */
	public ScanArgumentParser() {
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param status Status. All errors will be added to it. Create a new Status if it is null.
	 */
	public ScanArgumentParser(Status status) {
		this.optionValuePairs = new HashMap<Option, String>();
		// Passing in a shared Status collects errors from several parsers in one place.
		this.status = status != null ? status : new Status();
	}

	public boolean isDebugOn() {
		return hasOption(Option.DEBUG);
	}
	
	public boolean isLogTimestampsOn() {
		return hasOption(Option.TIMESTAMPS);
	}

	/**
	 * Whether orphaned file fragments should be processed
	 * 
	 * @return
	 */
	public boolean isOrphanedFragmentsOn() {
		return hasOption(Option.ORPHANED_FRAGMENTS);
	}

	public boolean isPreviewOn() {
		return hasOption(Option.PREVIEW);
	}

	public boolean isDeleteOn() {
		return hasOption(Option.DELETE);
	}

	protected void addOption(Option option, String value) {
		optionValuePairs.put(option, value);
	}

	public boolean hasOption(Option option) {
		return optionValuePairs.containsKey(option);
	}

	public String getOptionValue(Option option) {
		return optionValuePairs.get(option);
	}

	public boolean hasAnyOption() {
		if (optionValuePairs.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get all parsed options.
	 * 
	 * @return
	 */
	public Set<Option> getAllOptions() {
		// This is the live key view of the map, so later parse calls change it.
		return optionValuePairs.keySet();
	}
	
	public int getNumberOfOption() {
		return optionValuePairs.size();
	}

	/**
	 * Parse the scan options, and save the parsed options.
	 * Failures in parsing are added as errors to the status.
	 *
	 * @param arguments String of space separated arguments
	 * @return the status holding the parsing errors
	 */
	public Status parse(String arguments) {
		// Null or blank input adds no errors and returns the current status.
		if (arguments == null || arguments.trim().length() == 0) {
			return status;
		}

		// Splitting is on single spaces only. "-Debug  -Preview" yields an empty token, which is
		// reported as an invalid argument and also makes "-Debug" report a disallowed value. Tabs
		// do not separate tokens.
		String[] args = arguments.split(" ");
		for (int i = 0; i < args.length; i++){
			final String arg = args[i];
			if (isOption(arg)) {
				String argName = getArgumentName(arg);
				// do nothing for an unnamed single option
				if (argName == null) {
					// A lone "-" is skipped silently.
					continue;
				}

				Option option = findOption(argName);
				if (option != null) {
					String possibleValue = null;
					if (option.isValueRequired()) {
						// The value token is consumed, so "-Share -Debug" takes "-Debug" as an
						// invalid value and never parses it as an option.
						i++;
						// the value is missing if the option is the last argument
						if (i >= args.length ) {
							if (option.getDefaultValue() == null) {
								status.addError(NLS.bind(Messages.ScanArgumentParser_MISSING_VALUE, option.getName()));
							} else {
								// use default value when the option is the last argument and default value exists.
								possibleValue = option.getDefaultValue();
							}
						} else {
							possibleValue = args[i];
							// Only options with a default fall back to it. i-- lets the next pass
							// parse that option token itself.
							if (isOption(possibleValue) && option.getDefaultValue() != null) {
								possibleValue = option.getDefaultValue();
								// while use default value, the next argument should be parsed again.
								i--;
							} else if (!option.validateValue(possibleValue)) {
								// report an error for invalid value
								status.addError(NLS.bind(Messages.ScanArgumentParser_INVALID_VALUE, possibleValue, option.getName()));
							}
						}
					} else {
						// The next token is only peeked at, so "-Debug x" reports a disallowed
						// value and then reports "x" again as an invalid argument.
						int j = i + 1;
						if (j < args.length) {
							String nextArg = args[j];
							if (!isOption(nextArg)) {
								// report an error when the next is not an option in the cases of a non-value option
								status.addError(NLS.bind(Messages.ScanArgumentParser_VALUE_NOT_ALLOWED, option.getName()));
							}
						}
					}
					addOption(option, possibleValue);
				} else {
					// no such option
					status.addError(NLS.bind(Messages.ScanArgumentParser_INVALID_ARGUMENT, argName));
				}
			} else {
				// only named options are allowed.
				status.addError(NLS.bind(Messages.ScanArgumentParser_INVALID_ARGUMENT, arg));
			}
		}

		return status;
	}

	/**
	 * Get the argument's name from the arg. Null will be returned when the
	 * arg is not a named argument.
	 * 
	 * @param arg argument, non-null
	 * @return null or argument name
	 */
	private static String getArgumentName(String arg) {
		// Callers pass only tokens starting with '-'; this strips that first character.
		if (arg.length() <= 1) {
			return null;
		}
		return arg.substring(1);
	}

	private static Option findOption(String argName) {
		for (Option option : options) {
			// Matching ignores case, so "-DEBUG" and "-debug" both select DEBUG.
			if (argName.equalsIgnoreCase(option.getName()) || argName.equalsIgnoreCase(option.getAbbreviation())) {
				return option;
			}
		}
		return null;
	}

	/**
	 * @param arg string
	 * @return True if arg is an option, otherwise false
	 */
	private static boolean isOption(String arg) {
		// arg is an option if it is marked by ARG_INDICATOR
		if (arg.length() > 0 && arg.charAt(0) == ARG_INDICATOR) {
			return true;
		}
		return false;
	}

	/**
	 * For testing
	 * @param args
	 */
	public static void main(String args[]) {
		// This is a self-check run by hand. It parses each option alone, with a value, and
		// followed by "-Value", and checks the outcome with Assert.
		String forTest = null;
		ScanArgumentParser parser = null;
		Status status = null;
		String errorMessage = null;
		for (Option option : options) {
			System.out.println("***************************************************");
			System.out.println("Test option: " + option.getName());
			// 1. option only
			forTest = ARG_INDICATOR + option.getName();
			parser = new ScanArgumentParser();
			status = parser.parse(forTest);
			if (!status.isOK()) {
				errorMessage = (String) status.getErrors().iterator().next();
			}
			if (option.isValueRequired() && option.getDefaultValue() == null) {
				Assert.isTrue(errorMessage != null,
						"Expect IllegalArgument when parsing: '" + forTest + "'");
				Assert.isTrue(!parser.hasOption(option),
						"Do not expect " + option.getName() + " in '" + forTest + "'");
			} else {
				Assert.isTrue(errorMessage == null,
						"Do not expect 'IllegalArgument " + errorMessage + "' when parsing: '" + forTest + "'");
				Assert.isTrue(parser.hasOption(option),
						"Expect " + option.getName() + " in '" + forTest + "'");
			}
			System.out.println("Successfully testing with: '" + forTest + "'");
			errorMessage = null;

			// 2. option argument, 
			forTest = ARG_INDICATOR + option.getName() + ' ' +
				(option.isValueRequired() && option.getAllPossibleValues().length > 0 ? option.getAllPossibleValues()[0] : "aValue");
			parser = new ScanArgumentParser();
			status = parser.parse(forTest);
			if (!status.isOK()) {
				errorMessage = (String) status.getErrors().iterator().next();
			}
			
			if (option.isValueRequired() && option.getAllPossibleValues().length != 0) {
				Assert.isTrue(errorMessage == null,
						"Do not expect 'IllegalArgument " + errorMessage + "' when parsing: '" + forTest + "'");
				Assert.isTrue(option.getAllPossibleValues()[0].equals(parser.getOptionValue(option)),
						"Expect option " + option.getName() + " with value 'aValue' instead of '"
						+ parser.getOptionValue(option) + "' in '" + forTest + "'");
			} else {
				Assert.isTrue(errorMessage != null,
						"Expect IllegalArgument when parsing: '" + forTest + "'");
			}
			System.out.println("Successfully testing with: '" + forTest + "'");
			errorMessage = null;

			// 3. option wrong-argument
			forTest = ARG_INDICATOR + option.getName() + ' ' + "-Value";
			parser = new ScanArgumentParser();
			status = parser.parse(forTest);
			if (!status.isOK()) {
				errorMessage = (String) status.getErrors().iterator().next();
			}
			
			if (!option.isValueRequired()) {
				Assert.isTrue(errorMessage == null,
						"Do not expect 'IllegalArgumentException " + errorMessage + "' when parsing: '" + forTest + "'");
			} else {
				if (option.getDefaultValue() == null) {
					Assert.isTrue(errorMessage != null,
							"Expect IllegalArgumentException when parsing: '" + forTest + "'");
				} else {
					Assert.isTrue(errorMessage == null,
							"Do not expect 'IllegalArgumentException " + errorMessage + "' when parsing: '" + forTest + "'");
					Assert.isTrue(option.getDefaultValue().equals(parser.getOptionValue(option)));
				}
			}
			System.out.println("Successfully testing with: '" + forTest + "'");
			System.out.println("***************************************************");
		}
	}

	public Status getStatus() {
		return status;
	}

}
