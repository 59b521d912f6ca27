package com.ibm.team.integration.reporting.db.jdbcdriver;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

/**
 * A JDBC location taken apart by a parsing template such as
 * "${0}//${address}/${schema}:${1}password=${password};${2}". Each ${name} is set on the bean
 * property of that name, each ${n} is kept as an unnamed value, ${*} is skipped, and the text
 * between them must appear in the location.
 */
public class BasicJDBCLocation implements IJDBCLocation {

	private String user;
	private String password;
	private String schema;
	private String address;

	private String jdbcStringTemplate;
	private String maskedLocationTemplate;
	private String parsingTemplate;
	private String uniqueLocationTemplate;
	private String locationString;

	private static final String NUMERIC_PATERN = "^\\d+$"; //$NON-NLS-1$
	private static final String STRING_ANY = "*"; //$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final boolean DEFAULT_CASE_SENSITIVE = true;

	/**
	 * Values of the ${n} variables, in parse order.
	 */
	private List<String> chunks = new ArrayList<String>(10);
	private boolean caseSensitive = DEFAULT_CASE_SENSITIVE;

	/**
	 * A location without templates, for drivers that cannot take their locations apart.
	 */
	public BasicJDBCLocation() {
		this(null, null, null, null);
	}

	public BasicJDBCLocation(String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate,
			String maskedLocationTemplate) {
		this.parsingTemplate = parsingTemplate;
		this.jdbcStringTemplate = jdbcStringTemplate;
		this.uniqueLocationTemplate = uniqueLocationTemplate;
		this.maskedLocationTemplate = maskedLocationTemplate;
	}

	/**
	 * Parses the location at once with the parsing template.
	 */
	public BasicJDBCLocation(String locationString, String parsingTemplate, String jdbcStringTemplate,
			String uniqueLocationTemplate, String maskedLocationTemplate) throws DbAccessException {
		this(parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate, maskedLocationTemplate);
		parseLocationString(locationString);
	}

	@Override
	public void parseLocationString(String location) throws DbAccessException {
		if (location == null || parsingTemplate == null) {
			throw new DbAccessException(NLS.bind("Failed to parse the location \"{0}\" with the template \"{1}\".", //$NON-NLS-1$
					location, parsingTemplate));
		}
		locationString = location;
		parse(location, parsingTemplate);
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	protected PropertyDescriptor findDescriptor(String sProp) throws IntrospectionException {
		// Bean properties of the runtime class, by name without regard to case.
		PropertyDescriptor[] pds = Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			if (pds[i].getName().equalsIgnoreCase(sProp)) {
				return pds[i];
			}
		}
		return null;
	}

	protected void parse(String location, String template) throws DbAccessException {
		String[] parts = template.split("\\$\\{"); //$NON-NLS-1$
		int currentLocation = 0;
		for (int i = 0; i < parts.length; ++i) {
			String actualValue = null;
			int index = parts[i].indexOf('}');
			if (index > -1 && i > 0) {
				String pattern = parts[i].substring(0, index);
				String after = parts[i].substring(index + 1);
				// Once the location is used up, each remaining variable gets an empty value.
				if (currentLocation >= location.length()) {
					currentLocation = location.length();
					actualValue = EMPTY_STRING;
				} else {
					// A value ends at the first occurrence of the fixed text that follows it.
					int endOfActualValueIndex = match(location, currentLocation, after);
					if (after.equals(EMPTY_STRING) || endOfActualValueIndex < 0) {
						// No following fixed text found: the value runs to the end of the location.
						endOfActualValueIndex = location.length();
						actualValue = location.substring(currentLocation, endOfActualValueIndex);
						currentLocation = endOfActualValueIndex + after.length();
					} else if (endOfActualValueIndex == currentLocation && currentLocation > 0) {
						// The fixed text stands right here: look for a later one that does not
						// directly follow the one before; without one the value is empty.
						actualValue = EMPTY_STRING;
						for (int loc = currentLocation; loc < location.length(); loc += after.length()) {
							int nextMatch = match(location, loc + 1, after);
							if (nextMatch < 0) {
								break;
							}
							if (nextMatch != loc + after.length()) {
								endOfActualValueIndex = nextMatch;
								actualValue = location.substring(currentLocation, endOfActualValueIndex);
								currentLocation = nextMatch + after.length();
								break;
							}
						}
					} else {
						actualValue = location.substring(currentLocation, endOfActualValueIndex);
						currentLocation = endOfActualValueIndex + after.length();
					}
				}
				if (!STRING_ANY.equals(pattern)) {
					if (pattern.matches(NUMERIC_PATERN)) {
						chunks.add(actualValue);
					} else {
						populate(pattern, actualValue);
					}
				}
			} else {
				// Fixed text before the first variable must start the location as written.
				if (parts[i].length() > 0 && !location.startsWith(parts[i], currentLocation)) {
					throw new DbAccessException(NLS.bind("Failed to parse the template \"{0}\".", //$NON-NLS-1$
							template));
				}
				currentLocation = currentLocation + parts[i].length();
			}
		}
	}

	private int match(String location, int currentLocation, String after) {
		if (caseSensitive) {
			return location.indexOf(after, currentLocation);
		}
		return location.toUpperCase(Locale.ROOT).indexOf(after.toUpperCase(Locale.ROOT), currentLocation);
	}

	protected void populate(String pattern, String actualValue) throws DbAccessException {
		String failedToParseTemplateMessage = "Failed to parse the template for variable \"{0}\"."; //$NON-NLS-1$
		PropertyDescriptor pd = null;
		try {
			pd = findDescriptor(pattern);
		} catch (IntrospectionException e) {
			throw new DbAccessException(NLS.bind(failedToParseTemplateMessage, pattern), e);
		}
		if (pd == null || pd.getWriteMethod() == null) {
			throw new DbAccessException(NLS.bind(failedToParseTemplateMessage, pattern));
		}
		Method m = pd.getWriteMethod();
		String failedToExecuteSetterMethodMessage = "Failed to execute the setter method for \"{0}\" property."; //$NON-NLS-1$
		try {
			m.invoke(this, actualValue);
		} catch (IllegalArgumentException e) {
			throw new DbAccessException(NLS.bind(failedToExecuteSetterMethodMessage, pattern), e);
		} catch (IllegalAccessException e) {
			throw new DbAccessException(NLS.bind(failedToExecuteSetterMethodMessage, pattern), e);
		} catch (InvocationTargetException e) {
			throw new DbAccessException(NLS.bind(failedToExecuteSetterMethodMessage, pattern), e);
		}
	}

	@Override
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
}
