/*
 * Answers Eclipse core expressions property tests for an upgrade context. A test either compares a
 * context property with an expected value or inspects teamserver.properties in the directories
 * named by the old.application.conf.dir and new.application.conf.dir context properties. test
 * picks a branch by property name, and each branch checks its argument count. Anything it cannot
 * evaluate gives false, including a receiver that is not a context and an unknown property name.
 * Every file-based test reloads the file from disk through loadProperties, which gives an empty
 * set when the directory is null or the file cannot be read.
 */
package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repotools.commands.upgrade.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for UpgradeExecutionContext
 *
 */
public class UpgradeExecutionPropertyTester extends PropertyTester {

	public static final String PROPERTY_VALUE = "propertyValue"; 
	public static final String OLD_TSP_PROPERTY_EXISTS = "oldTspPropertyExists";
	public static final String OLD_TSP_PROPERTY_VALUE = "oldTspPropertyValue";
	public static final String NEW_TSP_PROPERTY_EXISTS = "newTspPropertyExists";
	public static final String NEW_TSP_PROPERTY_VALUE = "newTspPropertyValue";
	
	private static final String TEAM_SERVER_PROPERTIES = "teamserver.properties";
	
	private static final String OLD_TSP_PROPERTY_VALUE_CONTAINS = "oldTspPropertyValueContains";
	private static final String NEW_TSP_PROPERTY_VALUE_CONTAINS = "newTspPropertyValueContains";
	private static final String TSP_FILE_PATHS_EQUAL = "tspFilePathsEqual";
	
	public boolean test(Object context, String property, Object[] args, Object expectedValue) {
		if (!(context instanceof IUpgradeExecutionContext))
			return false;
		
		IUpgradeExecutionContext exeContext = (IUpgradeExecutionContext)context;
		// args[0] is the context key. The result is true only when the property exists and equals
		// expectedValue.toString(). A wrong argument count falls through to the final false.
		if (property.equals(PROPERTY_VALUE)) {
			if (args.length == 1) {
				final String propKey = args[0].toString();
                final String contextValue = exeContext.getProperty(propKey);
				if (contextValue != null && expectedValue != null && expectedValue.toString().equals(contextValue))
					return true;
				return false;
			}
		} else if (property.equals(OLD_TSP_PROPERTY_EXISTS)) {
			// The exists tests ignore expectedValue, while the value and contains tests below
			// return false when it is null.
			if (args.length == 1) {
				final String propKey = args[0].toString();
				return testPropertyExistsInPropertiesFile((String)exeContext.getProperty("old.application.conf.dir"), TEAM_SERVER_PROPERTIES, propKey);
			}
		} else if (property.equals(NEW_TSP_PROPERTY_EXISTS)) {
			if (args.length == 1) {
				final String propKey = args[0].toString();
				return testPropertyExistsInPropertiesFile((String)exeContext.getProperty("new.application.conf.dir"), TEAM_SERVER_PROPERTIES, propKey);
			}
		} else if (property.equals(NEW_TSP_PROPERTY_VALUE)) {
			if (args.length == 1 && expectedValue != null) {
				final String propKey = args[0].toString();
				return testPropertyEqualsInPropertiesFile((String)exeContext.getProperty("new.application.conf.dir"), TEAM_SERVER_PROPERTIES, propKey, expectedValue.toString());
			}
		} else if (property.equals(OLD_TSP_PROPERTY_VALUE)) {
			if (args.length == 1 && expectedValue != null) {
				final String propKey = args[0].toString();
				return testPropertyEqualsInPropertiesFile((String)exeContext.getProperty("old.application.conf.dir"), TEAM_SERVER_PROPERTIES, propKey, expectedValue.toString());
			}
		} else if (property.equals(OLD_TSP_PROPERTY_VALUE_CONTAINS)) {
			if (args.length == 1 && expectedValue != null) {
				final String propKey = args[0].toString();
				return testPropertyValueContains((String)exeContext.getProperty("old.application.conf.dir"), TEAM_SERVER_PROPERTIES, propKey, expectedValue.toString());
			}
		} else if (property.equals(NEW_TSP_PROPERTY_VALUE_CONTAINS)) {
			if (args.length == 1 && expectedValue != null) {
				final String propKey = args[0].toString();
				return testPropertyValueContains((String)exeContext.getProperty("new.application.conf.dir"), TEAM_SERVER_PROPERTIES, propKey, expectedValue.toString());
			}
		} else if (property.equals(TSP_FILE_PATHS_EQUAL)) {
			// With one argument the same key is read from both files; with two arguments, the
			// first is the old key and the second the new.
			String oldPropertyKey = null;
			String newPropertyKey = null;
			if (args.length == 2) {
				oldPropertyKey = args[0].toString();
				newPropertyKey = args[1].toString();
			} else if (args.length == 1) {
				oldPropertyKey = args[0].toString();
				newPropertyKey = oldPropertyKey;
			}
			//no throwing exception here -> return false if poorly formed parameters
			if (oldPropertyKey != null && newPropertyKey != null) {
				//get property values
				String oldPropertyValue = getPropertyValue((String)exeContext.getProperty("old.application.conf.dir"), TEAM_SERVER_PROPERTIES, oldPropertyKey);
				String newPropertyValue = getPropertyValue((String)exeContext.getProperty("new.application.conf.dir"), TEAM_SERVER_PROPERTIES, newPropertyKey);
				// If either file lacks its key, the result is false whatever expectedValue is.
				if (oldPropertyValue != null && newPropertyValue != null) {
					File oldFile = new File(oldPropertyValue);
					File newFile = new File(newPropertyValue);
					//test that both are absolute and equal
					boolean equal = (oldFile.isAbsolute() && newFile.isAbsolute() && oldPropertyValue.equals(newPropertyValue));
					// A Boolean expected value inverts the test when false. Example: old "/opt/a"
					// and new "data" give equal = false, and with Boolean.FALSE the method returns
					// true.
					if (expectedValue instanceof Boolean) {
						//return true if expected equals whether it passed or not
						return ((Boolean)expectedValue).equals(Boolean.valueOf(equal));
					}
					return equal; //expectedValue not a boolean/is null
				}
			}
		}
		
		return false;
	}
	
	//helper to get the value of a particular property
	private String getPropertyValue(String dir, String filename, String propName) {
		Properties p = loadProperties(dir, filename);
		return p.getProperty(propName);
	}
	
	//helper to test whether the tsp property contains the character sequence argument
	private boolean testPropertyValueContains(String dir, String filename, String propName, String charSequence) {
		String value = getPropertyValue(dir, filename, propName);
		// A missing key yields false, not an exception.
		return (value != null) ? value.contains(charSequence) : false;
	}
	
	//helper that determines whether a property exists in the properties file provided by filename and located in directory dir.
	private boolean testPropertyExistsInPropertiesFile(String dir, String filename, String propKey) {
		Properties p = loadProperties(dir, filename);
		// A key present with an empty value still counts as existing.
		return p.containsKey(propKey);
	}
	
	//helper that determines whether a property equals a given value
	private boolean testPropertyEqualsInPropertiesFile(String dir, String filename, String propKey, String expectedPropValue) {
		String value = getPropertyValue(dir, filename, propKey);
		if (value != null && value.equals(expectedPropValue))
			return true;
		return false;
	}
	
	/**
	 * dir is passed through StringUtil.trimTrailingSeparator before File.separator and the file
	 * name are appended. A missing file leaves the set empty. Other read errors may leave a partly
	 * loaded set, and that set is returned as is.
	 */
	private Properties loadProperties(String dir, String filename) {
		final Properties p = new Properties();
		try {
			if (dir != null && filename != null)
				p.load(new FileInputStream(StringUtil.trimTrailingSeparator(dir) + File.separator + filename));
		} catch (FileNotFoundException e) {
			//p will be empty
		} catch (IOException e) {
			//p may/may not be empty
		}
		return p;
	}
}
