/*
 * Holds the named string properties and command-line parameters of an upgrade run and expands
 * ${...} templates in values, using either these properties or an external properties file. It
 * also supplies a console progress monitor. initialize must be called after the old and new
 * application dir and context root properties are added. It builds the target and then the source
 * config file locator from those properties and passes this context to each scan. The monitor
 * keeps one indentation level: stepStarted raises it and stepComplete lowers it, so nested steps
 * print further right.
 */
package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpgradeExecutionContext implements IUpgradeExecutionContext {
	private final IUpgradeProgressMonitor monitor = new BasicUpgradeProgressMonitor();
	/**
	 * properties backs addProperty, getProperty, removeProperty and resolve. parameters is the
	 * same map that getCommandLineArguments returns, so a caller that puts into the returned map
	 * changes this context's map.
	 */
	private final Map<String, String> properties = new HashMap<String, String>();
	private final Map<String, String> parameters = new HashMap<String, String>();
	
	/**
	 * Both locators stay null until initialize assigns them.
	 */
	private IConfigFilesLocator targetLocator = null;
	private IConfigFilesLocator sourceLocator = null;
	private final Log LOGGER;
	
	public UpgradeExecutionContext() {
		this.LOGGER = LogFactory.getLog(UpgradeExecutionContext.class);
	}
	
	/**
	 * The argument is first tried as a property key and, when no such property exists, used as a
	 * literal value; either way templates are then expanded. Example: with a = "${b}/x" and b =
	 * "/opt", resolve("a") and resolve("${b}/x") both give "/opt/x".
	 */
	public String resolve(String propertyNameOrValue) {
		String value = this.getProperty(propertyNameOrValue);
		if (value == null)
			value = propertyNameOrValue;
		return substitute(value);
	}
	
	private String substitute(String value) {
		final Matcher m = TEMPLATE_PATTERN.matcher(value);
		// Only the first match is handled per call, and the recursion below repeats the search
		// until no ${...} is left. A plain "${key}" reads this context's property. "${file:key}"
		// reads property "file" as a path, loads that file and reads "key" from it.
		if (m.find() && m.groupCount() == 3) {
			final String templateValue = m.group(2);
			String propertyValue = null;
			if (templateValue.contains(":")) { //must be a different properties file
				// A null path or an unreadable file throws inside the try, so the error is logged
				// and the placeholder below is used instead. Only the first two pieces of the
				// split are read, so "f:k:x" looks up key "k".
				final String[] fileAndPropName = templateValue.split(":");
				try {
					String propertyFileLocation = getProperty(fileAndPropName[0]);
					Properties props = loadProperties(propertyFileLocation);
					propertyValue = props.getProperty(fileAndPropName[1]);
				} catch (Exception e) {
					LOGGER.error("Could not load properties file specified by template: " + fileAndPropName[0]);
				}
			} else {
				propertyValue = getProperty(templateValue);
			}
			// An unresolved key becomes "!key!", which contains no "${" and so ends the recursion
			// for that template.
			if (propertyValue == null)
				propertyValue = "!" + templateValue + "!";
			//We must recursively substitute in case the replacement value itself had a template pattern
			//that should be substituted
			final int startIdx = m.start();
			final int endIdx = m.end();
			final String fullValue = value.substring(startIdx, endIdx);
			// String.replace swaps every copy of the matched text, so "${b}-${b}" is filled in one
			// pass.
			value = value.replace(fullValue, propertyValue);
			value = substitute(value);
		}
		return value;
	}
	
    /**
     * The target properties are checked and the target locator is built and scanned before the old
     * properties are read. A missing old property therefore throws while targetLocator is already
     * set and sourceLocator is still null.
     */
    public void initialize() throws UpgradeException {
    	
    	//Initialize new target config files locator
    	String newInstallRoot = getPropertyAndAssertNotNullOrBlank("new.application.dir");
    	String newContextRoot = getPropertyAndAssertNotNullOrBlank("new.application.context.root");
    	this.targetLocator = new ConfigFilesLocator(newInstallRoot, newContextRoot);
    	targetLocator.scan(this);

    	//Initialize source config files locator
    	String oldInstallRoot = getPropertyAndAssertNotNullOrBlank("old.application.dir");
    	String oldContextRoot = getPropertyAndAssertNotNullOrBlank("old.application.context.root");
    	this.sourceLocator = new ConfigFilesLocator(oldInstallRoot, oldContextRoot);
    	sourceLocator.scan(this);
    }
    
    /**
     * Get the property with the specified key.  If the property does not exist or is blank, this method will throw an UpgradeException.
     * @param key
     * @return the property with key value.
     * @throws UpgradeException
     */
    private String getPropertyAndAssertNotNullOrBlank(String key) throws UpgradeException {
    	String value = getProperty(key);
    	// Only length is checked, so a value of spaces passes.
    	if (value != null && value.length() != 0) {
    		return value;
    	} else {
    		throw new UpgradeException(NLS.bind(Messages.getClientString("UpgradeExecutionContext.propertyCannotBeNullOrBlank"), key)); //$NON-NLS-1$
    	}
    }

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext#getProgressMonitor()
	 */
    public IUpgradeProgressMonitor getProgressMonitor() {
    	return monitor;
    }
	
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext#tearDown();
     */
    public void tearDown() {
    }
    
    public void addProperty(String name, String value) {
        properties.put(name, value);
    }
    
    public String getProperty(String key) {
    	return properties.get(key);
    }

    public String removeProperty(String key) {
    	return properties.remove(key);
    }

    /**
     * The monitor prints to standard output with indentionCnt leading spaces. stepStarted adds 2
     * before printing and stepComplete subtracts 2 after printing, so a step's start and
     * completion lines line up. Example: a top-level step prints at 2 spaces, and a step started
     * inside it prints at 4.
     */
    class BasicUpgradeProgressMonitor implements IUpgradeProgressMonitor {

		private int indentionCnt = 0;
		private int numStepsCompleted = 0;
		
		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#stepStarted(com.ibm.team.repotools.commands.upgrade.IUpgradeStep)
		 */
		public void stepStarted(IUpgradeStep step) {
			indentionCnt += 2;
			String message = "Executing step: \"{0}\""; //$NON-NLS-1$
			printMessage(MessageFormat.format(message, new Object[]{step.getDisplayName()}));
		}

		/**
		 * Print the message to the console with an indention
		 * @param message
		 */
		private void printMessage(String message) {
            StringBuilder builder = new StringBuilder();
            for (int i=0; i < indentionCnt; i++)
            	builder.append(' ');
            builder.append(message);
			System.out.println(builder.toString());
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#stepComplete(com.ibm.team.repotools.commands.upgrade.IUpgradeStep)
		 */
		public void stepComplete(IUpgradeStep step) {
			// The count rises only on completion; stepDisabled leaves it unchanged.
			this.numStepsCompleted++;
			String message = "Completed step: \"{0}\""; //$NON-NLS-1$
			printMessage(MessageFormat.format(message, new Object[]{step.getDisplayName()}));
			indentionCnt -= 2;
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#message(java.lang.String)
		 */
		public void message(String msg) {
			// Inside a step the message goes 2 deeper than the step lines, for example 4 spaces
			// under a top-level step. At level 0 it prints flush left, so plan start messages have
			// no indent.
			if (indentionCnt > 0) indentionCnt += 2;
			printMessage(msg);
			if (indentionCnt > 0) indentionCnt -= 2;
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#stepDisabled(com.ibm.team.repotools.commands.upgrade.IUpgradeStep)
		 */
		public void stepDisabled(IUpgradeStep step) {
			String message = "Step \"{0}\" has become disabled and will not be run"; //$NON-NLS-1$
			printMessage(MessageFormat.format(message, new Object[]{step.getDisplayName()}));
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#getNumStepsCompleted()
		 */
		public int getNumStepsCompleted() {
			return this.numStepsCompleted;
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#setupAboutToStart(java.lang.String, java.lang.String)
		 */
		public void setupAboutToStart(String planId, String name) {
			message("Executing upgrade plan: " + name);
			message("Upgrade starting...");
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#setupFinished(int)
		 */
		public void setupFinished(int statusCode) {
			// A non-zero status prints nothing.
			if (statusCode == 0) {
				message("Upgrade finished"); //$NON-NLS-1$
			}
		}
    };

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext#getCommandLineArguments()
	 */
	public Map<String, String> getCommandLineArguments() {
		return parameters;
	}

	public boolean propertyExists(String propertyName) {
		if (getProperty(propertyName) != null)
			return true;
		return false;
	}
	
	/**
	 * Group 2 takes everything up to the first "}", so "${a${b}}" matches "${a${b}" with group 2
	 * "a${b".
	 */
	private static final Pattern TEMPLATE_PATTERN = Pattern.compile("(\\$\\{)([^\\}]*)(\\})");
	
	/**
	 * FileNotFoundException and IOException go back to the catch in substitute.
	 */
	private Properties loadProperties(String name) throws FileNotFoundException, IOException {
		final Properties props = new Properties();	
		props.load(new FileInputStream(name));
		return props;
	}

}
