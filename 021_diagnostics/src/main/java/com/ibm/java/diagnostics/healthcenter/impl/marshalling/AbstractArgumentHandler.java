package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsDataCorruptedException;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXConnectionProperties;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * This class handles the command line arguments in a way that both the real-time
 * and offline clients can handle.
 */

public abstract class AbstractArgumentHandler {

	private static final String INVALID_ARG = com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages.getString("ArgumentHandler.invalid.arg"); //$NON-NLS-1$
	private static final String NOT_A_VALID_PORT_NUMBER = com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages
			.getString("ArgumentHandler.invalid.port"); //$NON-NLS-1$

	private static final String DASH = "-"; //$NON-NLS-1$
	private static final String SAVE_INTERVAL = "-saveInterval"; //$NON-NLS-1$
	private static final String P = "-p"; //$NON-NLS-1$
	private static final String PORT = "-port"; //$NON-NLS-1$
	private static final String HOST = "-hostname"; //$NON-NLS-1$
	private static final String HOSTNAME = "-host"; //$NON-NLS-1$
	private static final String O = "-o"; //$NON-NLS-1$
	private static final String D = "-d"; //$NON-NLS-1$
	private static final String F = "-f"; //$NON-NLS-1$
	private static final String FILE = "-file"; //$NON-NLS-1$
	/**
	 * "-h" selects the host; help is only "-help" or "-?".
	 */
	private static final String H = "-h"; //$NON-NLS-1$
	private static final String HELP = "-help"; //$NON-NLS-1$
	private static final String HELP_QUESTION = "-?"; //$NON-NLS-1$
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String NO_LIVE = "-noautoconnect"; //$NON-NLS-1$
	private static final String AUTO_RETRY_CONNECTION = "-autoretryconnection"; //$NON-NLS-1$

	private boolean connectionWizardRequired = true;
	private final String[] strings;
	protected boolean doMonitor = true;
	protected int saveInterval = 60;

	private static final String HELP_TEXT = com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages.getString("ArgumentHandler.help.text"); //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(AbstractArgumentHandler.class);

	/**
	 * Construct an argument handler.
	 * 
	 * @param args
	 *            Command line arguments.
	 */
	public AbstractArgumentHandler(Object args) {
		// Anything other than a String[] gives an empty list, so initialise then sees no options.
		// The array is copied, so later changes to the caller's array do not affect parsing.
		if (args instanceof String[]) {
			this.strings = new String[((String[]) args).length];
			System.arraycopy((String[]) args, 0, this.strings, 0,
					((String[]) args).length);
		} else {
			this.strings = new String[0];
		}
	}

	/**
	 * Process the command line arguments.
	 * 
	 * @param jmxConnectionProperties
	 *            To collect any jmx connection options.
	 * @return true if all is well, false if there was an error.
	 */
	public boolean initialise(Object properties,
			JMXConnectionProperties jmxConnectionProperties) {

		boolean dataSourceSpecified = false;
		boolean invalidOption = false;
		int i = 0;

		// Each branch leaves i on the last token it consumed, and the shared increment at the end
		// of the loop moves past it.
		while (i < strings.length) {

			String arg = strings[i];

			// Help stops parsing at once, so later arguments are ignored and no source is set up.
			if (HELP.equals(arg) || HELP_QUESTION.equals(arg)) {
				printHelp();
				return false;

			} else if (PORT.equals(arg) || P.equals(arg)) {
				i++;
				if (i >= strings.length) {
					printHelp();
					return false;
				}

				String port = strings[i];

				// A value starting with "-" counts as a missing value, so negative numbers are
				// rejected here too.
				if (isOption(port)) {
					printHelp();
					return false;
				}

				try {
					int portNumber = Integer.parseInt(port);

					// A port refused by the connection properties is treated like a malformed one.
					if (!jmxConnectionProperties.setPort(portNumber)) {
						printHelp();
						return false;
					}

				} catch (NumberFormatException e) {
					printHelp();
					System.out.println(MessageFormat.format(
							NOT_A_VALID_PORT_NUMBER, port));
					return false;
				}

			} else if (H.equals(arg) || HOSTNAME.equals(arg)
					|| HOST.equals(arg)) {
				i++;
				if (i >= strings.length) {
					printHelp();
					return false;
				}
				String host = strings[i];

				if (isOption(host)) {
					printHelp();
					return false;
				}
				jmxConnectionProperties.setHostname(host);

			} else if (NO_LIVE.equals(arg)) {
				jmxConnectionProperties.setScan(false);

			} else if (AUTO_RETRY_CONNECTION.equals(arg)) {
				connectionWizardRequired = false;
				jmxConnectionProperties.setScan(false);
				jmxConnectionProperties.setRetry(true);

			} else if (F.equals(arg) || FILE.equals(arg)) {
				connectionWizardRequired = false;
				String file = null;
				// Every following argument that is not an option is taken as a file, until the
				// next option or the end of the list. file starts as null, which isOption treats
				// as not an option, so the loop runs at least once when a value follows.
				while (i < strings.length - 1 && !isOption(file)) {
					i++;
					file = strings[i];
					if (!isOption(file)) {
						// Set before addFile, so a file that fails as corrupted still counts as a
						// data source.
						dataSourceSpecified = true;
						File f = new File(file);
						try {
							addFile(f);
						} catch (JavaDiagnosticsDataCorruptedException e) {
							TRACE.warning(MessageFormat
									.format(com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages
											.getString("ArgumentHandler.32"), f //$NON-NLS-1$
													.getAbsolutePath(), e));
						}
					}
				}

				if (!dataSourceSpecified) {
					printHelp();
					return false;
				}
				// When the scan stopped on an option, stepping back lets the end-of-loop increment
				// land on that option again.
				i--;

			} else if (D.equals(arg)) {
				connectionWizardRequired = false;
				i++;
				if (i >= strings.length) {
					printHelp();
					return false;
				}
				String directory = strings[i];

				if (isOption(directory)) {
					printHelp();
					return false;
				}

				addDirectory(new File(directory));
				dataSourceSpecified = true;

			} else if (O.equals(arg)) {
				// Unlike -p, a trailing -o with no value is silently ignored.
				i++;
				if (i < strings.length) {
					String folderToSaveTo = strings[i];

					if (isOption(folderToSaveTo)) {
						printHelp();
						return false;
					}
					setOutputFolder(folderToSaveTo);
				}

			} else if (SAVE_INTERVAL.equals(arg)) {
				i++;
				if (i < strings.length) {
					String interval = strings[i];

					if (isOption(interval)) {
						printHelp();
						return false;
					}
					setSaveInterval(interval);
				}

			} else {
				// Unknown options do not stop parsing, so every one is reported before help is
				// printed once below.
				invalidOption = true;
				System.out.println(MessageFormat.format(INVALID_ARG, arg));
			}

			i++;
		}

		if (invalidOption) {
			printHelp();
			return false;
		}

		// Subclasses decide what to do when neither -f nor -d gave a data source.
		if (!dataSourceSpecified) {
			handleNoSourceArguments(jmxConnectionProperties);
		}

		// Runs only when parsing succeeded.
		postInitialise(jmxConnectionProperties);

		return true;
	}

	/**
	 * A non-numeric value throws NumberFormatException out of initialise instead of printing help.
	 */
	private void setSaveInterval(String interval) {
		this.saveInterval = Integer.parseInt(interval);
	}

	/**
	 * This method gets called after initialise is completed. It provides
	 * extension classes with the ability to handle JMXConnectionProperties
	 * after all arguments have been received.
	 * 
	 * @param jmxConnectionProperties
	 */
	protected void postInitialise(JMXConnectionProperties jmxConnectionProperties) {
	}

	protected abstract void setOutputFolder(String outputDirectory);

	protected void handleNoSourceArguments(
			JMXConnectionProperties jmxConnectionProperties) {
	}

	protected void addFile(File file)
			throws JavaDiagnosticsDataCorruptedException {
	}

	/**
	 * Not recursive: subdirectories are skipped, and a corrupted file is logged without stopping
	 * the others.
	 */
	protected void addDirectory(File directory) {
		File[] files = directory.listFiles();
		// Not a directory or not readable
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			try {
				if (!file.isDirectory()) {
					addFile(file);
				}
			} catch (JavaDiagnosticsDataCorruptedException e) {
				TRACE.warning(MessageFormat
						.format(com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages
								.getString("ArgumentHandler.34"), file //$NON-NLS-1$
										.getAbsolutePath(), e));
			}
		}
	}

	/**
	 * null is deliberately not an option, which the -f loop relies on for its first pass.
	 */
	private boolean isOption(String optionVal) {
		return optionVal != null && optionVal.startsWith(DASH);
	}

	protected String getAdditionalHelp() {
		return EMPTY_STRING;
	}

	private void printHelp() {
		System.out.println(HELP_TEXT + getAdditionalHelp());
	}

	/**
	 * If the command line arguments don't specify a source of data, we are
	 * going to give the user a connection dialog, rather than start up live.
	 * 
	 * @return boolean Whether the connection wizard is required.
	 */
	public boolean isConnectionWizardRequired() {
		return connectionWizardRequired;
	}

	/**
	 * @return boolean Whether (time) monitoring is to take place.
	 */
	public boolean doMonitor() {
		return doMonitor;
	}

	public int getSaveInterval() {
		return saveInterval;
	}
}
