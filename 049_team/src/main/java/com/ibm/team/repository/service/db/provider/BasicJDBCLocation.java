/*
 * Parses a location string against a parsing template of literal text and ${name} placeholders,
 * and builds new strings from other templates using the values it captured. During parsing, each
 * named placeholder is written into the matching bean property through its setter. Each all-digit
 * placeholder is kept in a positional list, and ${*} consumes text without keeping it. Assembly
 * reads values back through getters, falls back to a Properties object for names with no bean
 * property, and reads the positional list for numeric names. A location must be parsed before
 * assembling JDBC, unique or masked strings from it.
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
import java.util.Properties;

public class BasicJDBCLocation implements IJDBCLocation {

    /**
     * A placeholder whose whole name is digits, such as ${0} or ${12}, is positional;
     * String.matches needs the entire name to match, so ${1a} is treated as a property name.
     */
    private static final String NUMERIC_PATERN = "^\\d+$"; //$NON-NLS-1$

    /**
     * During parse a ${*} placeholder still consumes its span of the location string, but the
     * value is discarded.
     */
    private static final String STRING_ANY = "*";

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Escaping of characters is not implemented.
	 * Please make sure to use characters in the {vars} as delimeters.
	 */
	private String parsingTemplate;
	/**
	 * Fallback values for placeholder names that are not bean properties; assemble(String) passes
	 * these, while the two-argument getCustomString passes none.
	 */
	private Properties properties;
	private String jdbcStringTemplate;

	private String uniqueLocationTemplate;
	private String maskedLocationTemplate;

	/**
	 * The last string given to parseLocationString; assemble returns it unchanged when its
	 * template is null.
	 */
	private String locationString;
	private String user;

    private String path;

	private String password;

	private String absolutePath;

	private String relativePath;


	private String address;


	private String host;


	private String port;


	private String schema;


	private String vendor;
	
	public BasicJDBCLocation() {
	    this(null, null, null, null);
    }
	
	public BasicJDBCLocation(String parsingTemplate)
			throws TeamRepositoryException {
	    this(parsingTemplate, null, null, null, null);
	}
	

	public BasicJDBCLocation(String parsingTemplate,
	        String jdbcStringTemplate, String uniqueLocationTemplate,
	        String maskedLocationTemplate) {
	    this.parsingTemplate = parsingTemplate;
        this.jdbcStringTemplate = jdbcStringTemplate;
        this.uniqueLocationTemplate = uniqueLocationTemplate;
        this.maskedLocationTemplate = maskedLocationTemplate;
	}

    public BasicJDBCLocation(Properties properties, String parsingTemplate,
            String jdbcStringTemplate, String uniqueLocationTemplate,
            String maskedLocationTemplate) {
        this(
                parsingTemplate,
                jdbcStringTemplate,
                uniqueLocationTemplate,
                maskedLocationTemplate
        );
        this.properties = properties;
    }

	
	/**
	 * The delegating call stores the parsing template first, because parseLocationString reads it
	 * immediately.
	 */
	public BasicJDBCLocation(String locationString, String parsingTemplate,
            String jdbcStringTemplate, String uniqueLocationTemplate,
            String maskedLocationTemplate)
                    throws TeamRepositoryException {
	    this(
	            parsingTemplate,
	            jdbcStringTemplate,
	            uniqueLocationTemplate,
	            maskedLocationTemplate
	    );
	    parseLocationString(locationString);
	}
	
    /**
     * Same as the constructor above, but the Properties are stored before parsing, for later
     * assembly.
     */
    public BasicJDBCLocation(String locationString, Properties properties,String parsingTemplate,
            String jdbcStringTemplate, String uniqueLocationTemplate,
            String maskedLocationTemplate)
                    throws TeamRepositoryException {
        this(
                properties,
                parsingTemplate,
                jdbcStringTemplate,
                uniqueLocationTemplate,
                maskedLocationTemplate
        );
        parseLocationString(locationString);
    }

	
    /**
     * Presents the parsed database location string as a JDBC string.
     */
	@Override
	public String getJDBCString() throws TeamRepositoryException {
	    // Non-strict with the stored properties, so a known property whose value is null becomes
	    // an empty string instead of an error.
	    return assemble(getJdbcStringTemplate());
	}
	
	@Override
	public String getMaskedLocationString() throws TeamRepositoryException {
	    return assemble(getMaskedLocationTemplate());
	}
	
	@Override
    public String getCustomString(String template, boolean strict) throws TeamRepositoryException {
	    // Passes no Properties, so a placeholder that is not a bean property throws whatever
	    // strict is; strict only decides whether a present but null value throws.
	    return assemble(template, null, strict);
	}
    
    @Override
    public String getCustomString(String template, Properties properties, boolean strict)
            throws TeamRepositoryException {
        return assemble(template, properties, strict);
    }

	/* (non-Javadoc)
	 * @see IJDBCLocation#getUniqueLocationString()
	 */
	@Override
	public String getUniqueLocationString() throws TeamRepositoryException {
	    return assemble(getUniqueLocationTemplate());
	}

    /**
     * @return the jdbcStringTemplate
     */
    public String getJdbcStringTemplate() {
        return jdbcStringTemplate;
    }

    /**
     * @param jdbcStringTemplate the jdbcStringTemplate to set
     */
    public void setJdbcStringTemplate(String jdbcStringTemplate) {
        this.jdbcStringTemplate = jdbcStringTemplate;
    }

    /**
     * @return the maskedLocationTemplate
     */
    public String getMaskedLocationTemplate() {
        return maskedLocationTemplate;
    }

    /**
     * @param maskedLocationTemplate the maskedLocationTemplate to set
     */
    public void setMaskedLocationTemplate(String maskedLocationTemplate) {
        this.maskedLocationTemplate = maskedLocationTemplate;
    }

    /**
     * @return the parsingTemplate
     */
    public String getParsingTemplate() {
        return parsingTemplate;
    }

    /**
     * @param parsingTemplate the parsingTemplate to set
     */
    public void setParsingTemplate(String parsingTemplate) {
        this.parsingTemplate = parsingTemplate;
    }

    /**
     * @param uniqueLocationTemplate the uniqueLocationTemplate to set
     */
    public void setUniqueLocationTemplate(String uniqueLocationTemplate) {
        this.uniqueLocationTemplate = uniqueLocationTemplate;
    }

    /**
     * @return the uniqueLocationTemplate
     */
    public String getUniqueLocationTemplate() {
        return uniqueLocationTemplate;
    }

    /**
     * @return the locationString
     */
    public String getLocationString() {
        return locationString;
    }

    /**
     * @return the properties
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void parseLocationString(String locationString) throws TeamRepositoryException {
        // Stored before parsing, so it is kept even if parse throws; bean properties set before
        // the failing placeholder also keep their new values.
        this.locationString = locationString;
        parse(locationString, getParsingTemplate());
    }

    @Override
    public String getUser() {
		return user;
	}

    @Override
	public void setUser(String user) {
		this.user = user;
	}

    @Override
	public String getPassword() {
		return password;
	}

    @Override
	public void setPassword(String password) {
		this.password = password;
	}

    @Override
	public String getHost() {
		return host;
	}

    @Override
	public void setHost(String host) {
		this.host = host;
	}

    @Override
	public String getPort() {
		return port;
	}

    @Override
	public void setPort(String port) {
		this.port = port;
	}

    @Override
	public String getSchema() {
		return schema;
	}

    @Override
	public void setSchema(String schema) {
		this.schema = schema;
	}

    @Override
	public String getVendor() {
		return vendor;
	}

    @Override
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

    @Override
	public String getAbsolutePath() {
		return absolutePath;
	}

    @Override
	public void setAbsolutePath(String fullPath) {
		this.absolutePath = fullPath;
	}

    @Override
	public String getRelativePath() {
		return relativePath;
	}

    @Override
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getPath() {
		return this.path;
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
     * Find the descriptor, based on a given property
     *
     * @param sProp
     * @return PropertyDescriptor
     */
	protected PropertyDescriptor findDescriptor(String sProp) throws IntrospectionException {
        // Introspects the runtime class, so properties added by subclasses are reachable; names
        // compare ignoring case, so ${HOST} and ${host} reach the same descriptor, and the first
        // match wins.
        PropertyDescriptor[] pds = Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			if (pds[i].getName().equalsIgnoreCase(sProp)) {
				return pds[i];
			}

		}
		return null;
	}

    /**
     * Parse the location string, based on the provided template.
     *
     * @param locationString
     * @param template
     * @throws TeamRepositoryException
     */
    protected void parse(String locationString, String template) throws TeamRepositoryException {
		// parts[0] is the literal before the first placeholder; each later part is "name}literal".
		// For example, "jdbc:${host}:${port}" splits into "jdbc:", "host}:" and "port}".
		String parts[] = template.split("\\$\\{"); //$NON-NLS-1$
		// Cursor into locationString; each placeholder and literal advances it past the text it
		// consumed.
		int currentLocation = 0;
		String pattern = null;
		for (int i = 0; i < parts.length; i++) {
			String actualValue = null;
			int index = parts[i].indexOf('}');
			// Only parts after the first that contain '}' are placeholders; parts[0] and any part
			// without '}' take the literal branch.
			if (index > -1 && i > 0) {
				pattern = parts[i].substring(0, index);
				// The terminator: literal text that must follow this placeholder's value in the
				// location string, empty for a trailing placeholder.
				String after = parts[i].substring(index + 1);

				/**
                 * In case no more location bits are left, the value is empty.
                 */
				if (currentLocation >= locationString.length()) {
					currentLocation = locationString.length();
					actualValue = EMPTY_STRING;
				} else {
				    int endOfActualValueIndex = -1;
        			endOfActualValueIndex = match(locationString, currentLocation,
							after);
                    /**
                     * Exception here: if the value being parsed is an empty
                     * string, the next part should start at that value, not
                     * skip all the way to the next occurrence of the terminator
                     * specified by the next token afterwards.
                     */
					if (EMPTY_STRING.equals(after) || endOfActualValueIndex < 0) {
						endOfActualValueIndex = locationString.length();
						actualValue = locationString.substring(currentLocation, endOfActualValueIndex);
						currentLocation = endOfActualValueIndex + after.length();
                    } else {
        					/**
						 * When found, try to hop over to the next location. In
                         * case it fails, try to check if we have more matches
                         * for this signature.
                         */
						if (endOfActualValueIndex == currentLocation
								&& currentLocation > 0) {
							actualValue = EMPTY_STRING;
                            /**
                             * Only do the jumping when the next string to match
                             * is not an empty string itself
                             */
                            if (after.length() > 0) {
                                for (int loc = currentLocation; loc < locationString
                                        .length(); loc += after.length()) {
                                    int nextMatch = match(locationString,
										    loc + 1, after);
                                    if (nextMatch < 0) {
                                        break;
                                    } else if (nextMatch != loc
                                            + after.length()) {
										endOfActualValueIndex = nextMatch;
										actualValue = locationString.substring(
												currentLocation,
												endOfActualValueIndex);
										currentLocation = nextMatch
												+ after.length();
										break;
                                    }
								}
							}
                        } else {
    						// Usual case: the value ends where the terminator begins, and the
    						// cursor skips the terminator. For "${host}:${port}" and "srv:50000",
    						// host is "srv", the cursor becomes 4, and port takes "50000" to the
    						// end.
    						actualValue = locationString.substring(currentLocation,
										endOfActualValueIndex);
    						currentLocation = endOfActualValueIndex
										+ after.length();
                        }

                    }
				}
				if (!STRING_ANY.equals(pattern)) {
					if (pattern.matches(NUMERIC_PATERN)) {
						// Values are appended in the order they occur, so the digits in the
						// placeholder are not used here; in assemble, ${n} reads the n-th value
						// appended.
						chunks.add(actualValue);
                    } else {
						populate(pattern, actualValue);
                    }
				}
			} else {
				// A literal part must appear in the location string, or a TeamRepositoryException
				// naming the template is thrown; an empty part, as when the template starts with a
				// placeholder, is skipped.
				int length = parts[i].length();
				if (length > 0
						&& !(locationString.substring(currentLocation, length)
								.equals(parts[i]))) {
					throw new TeamRepositoryException(
					        NLS.bind("Failed to parse the template \"{0}\".", //$NON-NLS-1$
					        new Object[] { template }));
                }
				currentLocation += length;
			}
		}

    }

    
	private int match(String locationString, int currentLocation,
			String after) {
		int endOfActualValueIndex;
		// Returns the index of the terminator at or after currentLocation, or -1. In
		// case-insensitive mode it searches upper-cased copies, and the caller uses the index on
		// the original string.
		if (isCaseSensitive()) {
			endOfActualValueIndex = locationString.indexOf(after,
			        currentLocation);
        } else {
			/**
             * In case the matching is case insensitive, search for the matching part in upper case.
             */
			endOfActualValueIndex
			        = locationString
    	            .toUpperCase()
    	            .indexOf(after.toUpperCase(), currentLocation);
        }
		return endOfActualValueIndex;
	}


    /**
     * Assemble a JDBC string based on the given template
     *
     * @param template
     * @return String
     */
	protected String assemble(String template) throws TeamRepositoryException {
	    return assemble(template, getProperties(), false);
	}

	/**
     * Assemble a JDBC string based on the given template and properties object
     *
     * @param template
     * @param properties
     * @return String
     */
    protected String assemble(String template, Properties properties, boolean strict)
            throws TeamRepositoryException {

        // A null template yields the raw location string, so a location built without a JDBC,
        // unique or masked template reports its input for these getters.
        if (template == null) {
            /**
             * No template, use the original location string.
             */
	        return locationString;
        }

        // Rebuilds the template left to right: placeholders become values and literal text is
        // copied unchanged.
        StringBuffer sb = new StringBuffer(10);
		String pattern = null;
        String parts[] = template.split("\\$\\{"); //$NON-NLS-1$
        for (int i = 0; i < parts.length; i++) {
            int index = parts[i].indexOf('}');
			if (index > -1 && i > 0) {
				pattern = parts[i].substring(0, index);
                String substituteVal = null;

				if (pattern.matches(NUMERIC_PATERN)) {
					// Reads the positional values captured by the last parse; ${0} is the first
					// all-digit placeholder met there.
					substituteVal = chunks.get(Integer.parseInt(pattern));
                } else {
					substituteVal = substitute(pattern, properties); 
				}
				
				// Strict mode rejects any placeholder that resolves to null; otherwise null
				// becomes an empty string.
				if(substituteVal == null && strict)
				    throw new TeamRepositoryException(
                            NLS.bind("Failed to assemble the template \"{0}\".", //$NON-NLS-1$
			        new Object[] { template })); 
			        
				sb.append(substituteVal == null ? EMPTY_STRING : substituteVal);

				// Copies the literal text after '}' only when there is some; a trailing
				// placeholder has none.
				if (index < (parts[i].length() - 1)) {
					sb.append(parts[i].substring(index + 1));

                }
            } else {
                // parts[0] and any part without '}' are copied verbatim.
                sb.append(parts[i]);
            }
        }
		return sb.toString();
    }


    /**
     * Populate the given property with the actual value.
     *
     * @param pattern
     * @param actualValue
     * @throws TeamRepositoryException
     */
    protected void populate(String pattern, String actualValue) throws TeamRepositoryException {
		// Writes one captured value by calling the matching bean setter with the raw string; an
		// unknown name, introspection failure or setter failure ends the parse with a
		// TeamRepositoryException naming the placeholder.
		PropertyDescriptor pd = null;
		String failedToParseTemplateMessage = "Failed to parse the template for variable \"{0}\"."; //$NON-NLS-1$
        try {
			pd = findDescriptor(pattern);
        } catch (IntrospectionException e) {
			throw new TeamRepositoryException(NLS.bind(failedToParseTemplateMessage,
			        new Object[] { pattern }), e);
        }
		if (pd == null) {
			throw new TeamRepositoryException(NLS.bind(failedToParseTemplateMessage,
			        new Object[] { pattern }));
        }

        Method m = pd.getWriteMethod();

		String failedToExecuteSetterMethodMessage = "Failed to execute the setter method for \"{0}\" property."; //$NON-NLS-1$
        try {
			m.invoke(this, new Object[] { actualValue });
        } catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(failedToExecuteSetterMethodMessage,
			        new Object[] { pattern }), e);
        } catch (IllegalAccessException e) {
			throw new TeamRepositoryException(NLS.bind(failedToExecuteSetterMethodMessage,
			        new Object[] { pattern }), e);
        } catch (InvocationTargetException e) {
			throw new TeamRepositoryException(NLS.bind(failedToExecuteSetterMethodMessage,
			        new Object[] { pattern }), e);
        }
    }


    /**
     * Find the actual value of the given property.
     *
     * @param pattern
     * @return String
     */
    protected String substitute(String pattern, Properties properties) throws TeamRepositoryException {
        PropertyDescriptor pd = null;
        String variableValue = null;
        try {
			pd = findDescriptor(pattern);
        } catch (IntrospectionException e) {
			throw new TeamRepositoryException(
					NLS.bind("Failed to assemble the template for variable \"{0}\".", //$NON-NLS-1$
			        new Object[] { pattern }), e);
        }
		// A bean property takes priority over a Properties entry with the same name; a missing
		// entry returns null, which assemble then handles by its strict flag.
		if (pd == null) {
		    if(properties != null)
		        return properties.getProperty(pattern);
		    else
		        throw new TeamRepositoryException(
		                NLS.bind("Failed to assemble the template for variable \"{0}\".", //$NON-NLS-1$
		        new Object[] { pattern }));
        }

        Method m = pd.getReadMethod();

		String message = "Failed to execute the getter method for \"{0}\" property."; //$NON-NLS-1$
        try {
			// The getter result is cast to String, so each property used as a placeholder returns
			// a String.
			variableValue = (String) m.invoke(this, new Object[0]);
        } catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(message,
			        new Object[] { pattern }), e);
        } catch (IllegalAccessException e) {
			throw new TeamRepositoryException(NLS.bind(message,
			        new Object[] { pattern }), e);
        } catch (InvocationTargetException e) {
			throw new TeamRepositoryException(NLS.bind(message,
			        new Object[] { pattern }), e);
        }

        return variableValue;
    }


	/**
	 * Positional values from parse, in order of occurrence; assemble reads them by index.
	 */
	private List<String> chunks = new ArrayList<String>(10);

	/**
	 * Read by match on every terminator search, so a change takes effect at the next parse.
	 */
	private boolean caseSensitive = DEFAULT_CASE_SENSITIVE;

	private static final boolean DEFAULT_CASE_SENSITIVE = true;

	/**
	 * @return true if the parsing of this location should be performed in case
	 *         sensitive way, false otherwise.
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * 
	 * @param caseSensitive
	 *            - true if the parsing of this location should be performed in
	 *            case sensitive way, false otherwise.
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

}
