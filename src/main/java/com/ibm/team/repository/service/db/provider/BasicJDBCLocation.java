/*
 * Maps between a concrete location string and its component values using templates with ${name}
 * placeholders. Parsing walks the parsing template against the location and matches its fixed text
 * along the way. Each placeholder value is stored through a bean setter found by case-insensitive
 * name, numeric placeholders append to an ordered list, and ${*} consumes text without storing it.
 * Assembling walks another template and fills each placeholder from a bean getter, the numeric
 * list or a supplied Properties set. Assembled strings reflect whatever the last parse or setter
 * calls left in the fields.
 */
package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * This class implementation can be used to support most jdbc providers and
 * also to define custom jdbc providers that use only generic Jazz DB Service
 * framework, i.e. does not need special Database providers.
 * 
 */
public class BasicJDBCLocation implements IJDBCLocation {

	/**
	 * Component values written by parse through their setters and read by assemble through their
	 * getters, so a placeholder of the same name (any case) needs a matching accessor pair here or
	 * in a subclass.
	 */
	private String user;
	private String password;
	private String host;
	private String port;
	private String schema;
	private String path;
	private String address;
	private String vendor;
	private String absolutePath;
	private String relativePath;
	
	/**
	 * Templates used by the matching get...String methods; a null template makes assemble return
	 * the raw location string unchanged.
	 */
	private String jdbcStringTemplate;
	private String maskedLocationTemplate;
	private String parsingTemplate;
	private String uniqueLocationTemplate;
	private String locationString;
	private Properties properties;
	
	/**
	 * Placeholders whose name is all digits, such as ${0}, address the chunks list instead of a
	 * bean property.
	 */
	private static final String NUMERIC_PATERN = "^\\d+$";
	/**
	 * A ${*} placeholder is matched during parsing, but its value is discarded.
	 */
	private static final String STRING_ANY = "*";
	private static final String EMPTY_STRING = "";
	private static final boolean DEFAULT_CASE_SENSITIVE = true;
	
	public BasicJDBCLocation() {
		this(null, null, null, null);
	}
	
	public BasicJDBCLocation(String parsingTemplate) throws TeamRepositoryException {
		this(parsingTemplate, null, null, null, null);
	}
	
	public BasicJDBCLocation(String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate, String maskedLocationTemplate) {
		this.parsingTemplate = parsingTemplate;
		this.jdbcStringTemplate = jdbcStringTemplate;
		this.uniqueLocationTemplate = uniqueLocationTemplate;
		this.maskedLocationTemplate = maskedLocationTemplate;
	}
	
	public BasicJDBCLocation(Properties properties, String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate, String maskedLocationTemplate) {
		this(parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate, maskedLocationTemplate);
		this.properties = properties;
	}
	
	/**
	 * Parses during construction, so parsingTemplate must be non-null here, and a parse failure
	 * makes the constructor throw.
	 */
	public BasicJDBCLocation(String locationString, String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate, String maskedLocationTemplate) throws TeamRepositoryException {
		this(parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate, maskedLocationTemplate);
		parseLocationString(locationString);
	}
	
	public BasicJDBCLocation(String locationString, Properties properties, String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate, String maskedLocationTemplate) throws TeamRepositoryException {
		this(properties, parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate, maskedLocationTemplate);
		parseLocationString(locationString);
	}
	
	/**
	 * Uses the instance properties in non-strict mode, so an unresolved placeholder contributes an
	 * empty string.
	 */
	@Override
	public String getJDBCString() throws TeamRepositoryException {
		return assemble(getJdbcStringTemplate());
	}
	
	@Override
	public String getMaskedLocationString() throws TeamRepositoryException {
		return assemble(getMaskedLocationTemplate());
	}
	
	/**
	 * With no Properties, a placeholder that names no bean property throws even when strict is
	 * false; strict only adds failure on null values.
	 */
	@Override
	public String getCustomString(String template, boolean strict) throws TeamRepositoryException {
		return assemble(template, null, strict);
	}	
	
	@Override
	public String getCustomString(String template, Properties props, boolean strict) throws TeamRepositoryException {
		return assemble(template, props, strict);
	}	
	
	@Override
	public String getUniqueLocationString() throws TeamRepositoryException {
		return assemble(getUniqueLocationTemplate());
	}
	
	@Override
	public String getJdbcStringTemplate() {
		return jdbcStringTemplate;
	}

	@Override
	public void setJdbcStringTemplate(String jdbcStringTemplate) {
		this.jdbcStringTemplate = jdbcStringTemplate;
	}

	@Override
	public String getMaskedLocationTemplate() {
		return maskedLocationTemplate;
	}


	@Override
	public void setMaskedLocationTemplate(String maskedLocationTemplate) {
		this.maskedLocationTemplate = maskedLocationTemplate;
	}
	
	@Override
	public String getParsingTemplate() {
		return parsingTemplate;
	}
	
	@Override
	public void setParsingTemplate(String parsingTemplate) {
		this.parsingTemplate = parsingTemplate;
	}
	
	@Override
	public void setUniqueLocationTemplate(String uniqueLocationTemplate) {
		this.uniqueLocationTemplate = uniqueLocationTemplate;
	}
	
	@Override
	public String getUniqueLocationTemplate() {
		return uniqueLocationTemplate;
	}
	
	public String getLocationString() {
		return locationString;
	}
	
	@Override
	public Properties getProperties() {
		return properties;
	}
	
	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	/**
	 * The raw string is stored before parsing, so it stays available to assemble with a null
	 * template even if parsing throws.
	 */
	@Override
	public void parseLocationString(String location) throws TeamRepositoryException {
		locationString = location;
		parse(location, getParsingTemplate());
	}
	
	public String getUser() {
		return user;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getHost() {
		return host;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public String getPort() {
		return port;
	}
	
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public void setSchema(String schema) {
		this.schema = schema;
	}
	
	public String getVendor() {
		return vendor;
	}
	
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	public String getAbsolutePath() {
		return absolutePath;
	}
	
	public void setAbsolutePath(String fullPath) {
		this.absolutePath = fullPath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * Searches every bean property of the runtime class, so subclass accessors count too, and it
	 * ignores case: ${HOST} and ${host} both resolve to host. Returns null when nothing matches.
	 */
	protected PropertyDescriptor findDescriptor(String sProp) throws IntrospectionException {
		PropertyDescriptor[] pds = Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
		for ( int i=0; i<pds.length; i++ ) {
			if ( pds[i].getName().equalsIgnoreCase(sProp) )
				return pds[i];
		}
		return null;
	}
	
	protected void parse(String location, String template) throws TeamRepositoryException {
		String[] parts = template.split("\\$\\{");
		int currentLocation = 0;
		for (int i = 0; i < parts.length; ++i) {
			String actualValue = null;
			int index = parts[i].indexOf('}');
			if (index > -1 && i > 0) {
				String pattern = parts[i].substring(0, index);
				String after = parts[i].substring(index + 1);
				// The cursor is already at or past the end, so a trailing placeholder with nothing
				// left to match gets an empty value instead of failing.
				if(currentLocation>=location.length()) {
					//Special case when there was an optional ${xxxx} at the end of the JDBC string
					currentLocation = location.length();
					actualValue = EMPTY_STRING;
				} else {
					int endOfActualValueIndex = -1;
					endOfActualValueIndex = match(location, currentLocation, after);
					// When the following text is empty or does not occur from the cursor on, the
					// value takes the whole rest of the location.
					if (after.equals(EMPTY_STRING) || endOfActualValueIndex < 0) {
						//No following fixed text found: the value runs to the end of the JDBC string
						endOfActualValueIndex = location.length();
						actualValue = location.substring(currentLocation, endOfActualValueIndex);
						currentLocation = endOfActualValueIndex + after.length();
					} else if(endOfActualValueIndex == currentLocation && currentLocation>0) {
						//Special case if between a ${xxxx} and ${yyy} there are no fixed string
						actualValue = EMPTY_STRING;
						// The following text starts right at the cursor, which would give an empty
						// value, so this scans for a later occurrence that is not directly
						// repeated. For remaining "/db/rest" with following text "/", the next "/"
						// is 3 past the cursor, so the value is "/db" and the cursor moves past
						// that second slash. Back-to-back repeats such as "//" are stepped over.
						// With no later occurrence, the value stays empty and the cursor does not
						// move.
						if(after.length()>0) {
							for(int loc=currentLocation; loc<location.length(); loc+=after.length()) {
								int nextMatch = match(location, loc+1, after);
								if(nextMatch<0) {
									break;
								}
								if(nextMatch!=loc+after.length()) {
									endOfActualValueIndex = nextMatch;
									actualValue = location.substring(currentLocation, endOfActualValueIndex);
									currentLocation = nextMatch+after.length();
									break;
								}
							}
						}
					} else {
						// Normal case: the value ends where the following text begins, and the
						// cursor skips past that text.
						actualValue = location.substring(currentLocation, endOfActualValueIndex);
						currentLocation = endOfActualValueIndex + after.length();
					}
				}
				// Numeric placeholders append in order of appearance; their digits are not used
				// while parsing, so "${5}-${0}" stores its values at indexes 0 and 1.
				if (!STRING_ANY.equals(pattern)) {
					if (pattern.matches(NUMERIC_PATERN)) {
						chunks.add(actualValue);
					} else {
						populate(pattern, actualValue);
					}
				}
			} else {
				int length = parts[i].length();
				if (length > 0) {
					// Fixed text is compared with equals, so this check is case sensitive whatever
					// isCaseSensitive returns, and a mismatch fails the whole parse.
					if (!location.substring(currentLocation, length).equals(parts[i])) {
						throw new TeamRepositoryException(NLS.bind("Failed to parse the template \"{0}\".", //$NON-NLS-1$
								template));
					}
				}
				currentLocation = currentLocation + length;
			}
		}
	}

	/**
	 * Returns the index of the following text at or after currentLocation, or -1; uppercasing both
	 * sides with Locale.ROOT keeps the case-insensitive search independent of the default locale.
	 */
	private int match(String location, int currentLocation, String after) {
		int endOfActualValueIndex;
		if(isCaseSensitive()) {
			endOfActualValueIndex = location.indexOf(after, currentLocation);
		} else {
			endOfActualValueIndex = location.toUpperCase(Locale.ROOT).indexOf(after.toUpperCase(Locale.ROOT), currentLocation);
		}
		return endOfActualValueIndex;
	}
	
	protected String assemble(String template) throws TeamRepositoryException {
		return assemble(template, getProperties(), false);
	}
	
	/**
	 * For "${host}:${port}" with host "myhost" and port "50000", the result is "myhost:50000";
	 * text before the first "${" and after each '}' is copied verbatim.
	 */
	protected String assemble(String template, Properties props, boolean strict) throws TeamRepositoryException {
		if (template == null) {
			return locationString;
		}
		StringBuffer sb = new StringBuffer(10);
		String[] parts = template.split("\\$\\{");
		for (int i=0; i< parts.length; i++) {
			int index = parts[i].indexOf('}');
			if (index > -1 && i > 0) {
				String pattern = parts[i].substring(0, index);
				String substituteVal = null;
				if (pattern.matches(NUMERIC_PATERN)) {	
					// Reads the chunk stored at that index by the last parse.
					substituteVal = chunks.get(Integer.parseInt(pattern));
				} else {
					substituteVal = substitute(pattern, props);
				}
				// In strict mode any null value fails the whole template; otherwise it contributes
				// an empty string.
				if(substituteVal==null && strict) {
					throw new TeamRepositoryException(NLS.bind("Failed to assemble the template \"{0}\".", template)); //$NON-NLS-1$
				}
				sb.append((substituteVal == null ? EMPTY_STRING : substituteVal));
				if (index < parts[i].length()-1) {
					sb.append(parts[i].substring(index + 1));
				}
			} else {
				sb.append(parts[i]);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * A name with no matching bean property throws, so a parsing template may only name bean
	 * properties, digit placeholders or *.
	 */
	protected void populate(String pattern, String actualValue) throws TeamRepositoryException {
		PropertyDescriptor pd = null;
		String failedToParseTemplateMessage = "Failed to parse the template for variable \"{0}\"."; //$NON-NLS-1$
		try {
			pd = findDescriptor(pattern);
		} catch (IntrospectionException e) {
			throw new TeamRepositoryException(NLS.bind(failedToParseTemplateMessage, pattern), e);
		}
		if (pd == null) {
			throw new TeamRepositoryException(NLS.bind(failedToParseTemplateMessage, pattern));
		}
		Method m = pd.getWriteMethod();
		String failedToExecuteSetterMethodMessage = "Failed to execute the setter method for \"{0}\" property."; //$NON-NLS-1$
		try {
			m.invoke(this, actualValue);
		} catch ( IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(failedToExecuteSetterMethodMessage, pattern), e);
		}	catch ( IllegalAccessException e) {
			throw new TeamRepositoryException(NLS.bind(failedToExecuteSetterMethodMessage, pattern), e);
		}	catch ( InvocationTargetException e) {
			throw new TeamRepositoryException(NLS.bind(failedToExecuteSetterMethodMessage, pattern), e);
		}
	}
	
	/**
	 * Bean properties take precedence over props, which are consulted only for names with no bean
	 * property; a key absent from props yields null. A getter's result is cast to String.
	 */
	protected String substitute(String pattern, Properties props) throws TeamRepositoryException {
		PropertyDescriptor pd = null;
		String variableValue = null;
		try {
			pd = findDescriptor(pattern);
		} catch (IntrospectionException e) {
			throw new TeamRepositoryException(NLS.bind("Failed to assemble the template for variable \"{0}\".", pattern), e);  //$NON-NLS-1$
		}	
		if (pd == null) {
			if(props!=null) {
				return props.getProperty(pattern);
			}
			throw new TeamRepositoryException(NLS.bind("Failed to assemble the template for variable \"{0}\".", pattern)); //$NON-NLS-1$
		}
		Method m = pd.getReadMethod();
		String message = "Failed to execute the getter method for \"{0}\" property.";
		try {
			variableValue = (String) m.invoke(this);
		} catch ( IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(message, pattern), e);
		}	catch ( IllegalAccessException e) {
			throw new TeamRepositoryException(NLS.bind(message, pattern), e);
		} catch ( InvocationTargetException e) {
			throw new TeamRepositoryException(NLS.bind(message, pattern), e);
		}
		return variableValue;
	}
	
	@Override
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	/**
	 * Values of numeric placeholders in the order they were parsed, read by index in assemble.
	 */
	private List<String> chunks = new ArrayList<String>(10);
	private boolean caseSensitive = DEFAULT_CASE_SENSITIVE;
}
