package com.ibm.team.lpa.common.http.params;

import java.util.Enumeration;
import java.util.Properties;

import unnamed.HttpParams;
import unnamed.InitializationException;

/**
 * Abstact base class for the HttpParams utlity classes.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractParams {
    
    protected static final String NULL_PARAMS = "HttpParams argument 'params' must not be null"; //$NON-NLS-1$
    protected static final String NULL_NAME = "String argument 'name' must not be null"; //$NON-NLS-1$
    protected static final String EMPTY_NAME = "String argument 'name' must not be empty"; //$NON-NLS-1$
    
    
    /**
     * Initialize or override HttpParams with the properties.
     * Keys in the Properties are parameter names but values in the 
     * Properties are defaults.
     */
    public static void initProperties(HttpParams params, Properties props) {
        // propertyNames() also lists keys that exist only in the defaults, and getProperty falls
        // back to them, so defaults get copied in as real values and replace whatever params
        // already held under that name.
        Enumeration<?> keys = props.propertyNames();
        while ( keys.hasMoreElements() ) {
            // Properties.propertyNames() throws ClassCastException if any key is not a String.
            String name = (String) keys.nextElement();
            String value = props.getProperty(name);
            params.setParameter(name, value);
        }
    }
    
    /**
     * Validate that all the expected parameters are set.
     */
    public static void validate(HttpParams params, String[] requiredPNames) throws InitializationException {
        // Stops at the first missing name. Only a null value counts as missing, so an empty string
        // passes, and an empty array checks nothing.
        for (String pname : requiredPNames) {
            Object pvalue = params.getParameter(pname);
            if ( pvalue == null ) {
                String message = Messages.getMessage(InitializationException.class, InitializationException.PARAMETER_REQUIRED, pname);
                throw new InitializationException(message);
            }
        }
    }
    
    protected static void validateArguments(HttpParams params, String name) {
        // params is checked before name. A name made only of whitespace is rejected as empty.
        if ( params == null ) {
            throw new IllegalArgumentException(NULL_PARAMS);
        }
        if ( name == null ) {
            throw new IllegalArgumentException(NULL_NAME);
        }
        if ( name != null && name.trim().length()==0 ) {
            throw new IllegalArgumentException(EMPTY_NAME);
        }
    }
    
    
    /**
     * Get any parameter object that was set.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     */
    public static Object getParameter(HttpParams params, String name, Class clazz) {
        validateArguments(params, name);
        Object value = params.getParameter(name);
        return value;
    }
    
    /**
     * Get a String parameter that was set or a given default.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     */
    public static String getStringParameter(HttpParams params, String name, String defaultValue) {
        validateArguments(params, name);
        Object value = params.getParameter(name);
        // A value of another type, such as an Integer, yields the default rather than being
        // converted.
        return (value instanceof String) ? (String) value : defaultValue;
    }
    
    /**
     * Get a String parameter that was set.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     */
    public static String getStringParameter(HttpParams params, String name) {
        validateArguments(params, name);
        // Returns null when unset, but throws ClassCastException when a non-String value is
        // stored.
        return (String) params.getParameter(name);
    }
    
    /**
     * Get a boolean parameter that was set or a given default.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     */
    public static boolean getBooleanParameter(HttpParams params, String name, boolean defaultValue) {
        validateArguments(params, name);
        boolean ret = defaultValue;
        Object value = params.getParameter(name);
        if ( value instanceof Boolean ) {
            ret = (Boolean) value;
        } else if ( value instanceof String ) {
            // Any string other than "true" (case ignored) gives false, not the default. A value
            // that is neither Boolean nor String gives the default.
            ret = Boolean.parseBoolean((String) value);
        }
        return ret;
    }
    
    /**
     * Get a double parameter that was set or a given default.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     */
    public static double getDoubleParameter(HttpParams params, String name, double defaultValue) {
        validateArguments(params, name);
        double ret = defaultValue;
        Object value = params.getParameter(name);
        if ( value instanceof Double ) {
            ret = (Double) value;
        } else if ( value instanceof String ) {
            // A malformed string throws NumberFormatException instead of returning the default. A
            // stored Float or Integer gives the default.
            ret = Double.parseDouble((String) value);
        }
        return ret;
    }
    
    /**
     * Get a int parameter that was set or a given default.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     */
    public static int getIntParameter(HttpParams params, String name, int defaultValue) {
        validateArguments(params, name);
        int ret = defaultValue;
        Object value = params.getParameter(name);
        if ( value instanceof Integer ) {
            ret = (Integer) value;
        } else if ( value instanceof String ) {
            // Throws NumberFormatException for "5.0", for padded text and for values beyond the
            // int range. A stored Long gives the default.
            ret = Integer.parseInt((String) value);
        }
        return ret;
    }
    
    /**
     * Get a long parameter that was set or a given default.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     */
    public static long getLongParameter(HttpParams params, String name, long defaultValue) {
        validateArguments(params, name);
        long ret = defaultValue;
        Object value = params.getParameter(name);
        if ( value instanceof Long ) {
            ret = (Long) value;
        } else if ( value instanceof String ) {
            // A stored Integer gives the default, and a malformed string throws
            // NumberFormatException.
            ret = Long.parseLong((String) value);
        }
        return ret;
    }
    

    public static Object getParameter(HttpParams params, String name) {
        validateArguments(params, name);

        return params.getParameter(name);
    }
    
    public static boolean isParameterFalse(HttpParams params, String name) {
        validateArguments(params, name);
        
        // True whenever isParameterTrue is false, so this is not the same as the parameter being
        // set to false.
        return !params.isParameterTrue(name);
    }
    
    public static boolean isParameterTrue(HttpParams params, String name) {
        validateArguments(params, name);
        
        return params.isParameterTrue(name);
    }
    
    public static boolean removeParameter(HttpParams params, String name) {
        validateArguments(params, name);
        
        // false means the underlying remove returned null.
        return null != params.removeParameter(name);
    }
    
    public static HttpParams setBooleanParameter(HttpParams params, String name, boolean value) {
        validateArguments(params, name);
        
        return params.setBooleanParameter(name, value);
    }
    
    public static HttpParams setDoubleParameter(HttpParams params, String name, double value) {
        validateArguments(params, name);
        
        return params.setDoubleParameter(name, value);
    }
    
    public static HttpParams setIntParameter(HttpParams params, String name, int value) {
        validateArguments(params, name);
        
        return params.setIntParameter(name, value);
    }
    
    public static HttpParams setLongParameter(HttpParams params, String name, long value) {
        validateArguments(params, name);
        
        return params.setLongParameter(name, value);
    }
    
    public static HttpParams setParameter(HttpParams params, String name, Object value) {
        validateArguments(params, name);
        
        return params.setParameter(name, value);
    }

    /**
     * Get a String array parameter. If the parameter is not set,
     * return a zero length array.
     * @param params The set of parameters to get from.
     * @param name The name of the parameter.
     * @param expr The separator delimiter to use as a regular expression.
     */
    public static String[] getStringArrayParameter(HttpParams params, String name, String expr) {
        // expr is a regular expression, so "|" or "." must be escaped. Trailing empty items are
        // dropped ("a,b,," gives two items). A stored "" gives one empty item, and a non-String
        // value gives an empty array.
        String val = getStringParameter(params, name, null);
        if ( val != null ) {
            return val.split(expr);
        }
        return new String[0];
    }

    /**
     * Set a String array parameter.
     * @param params The set of parameters to set on.
     * @param name The name of the parameter.
     * @param values The values to set as a String array.
     * @param delimiter The separator delimiter to use in between values.
     */
    public static HttpParams setStringArrayParameter(HttpParams params, String name, String[] values, String delimiter) {
        validateArguments(params, name);
        StringBuilder buf = new StringBuilder();
        int index = 0;
        // The delimiter goes only between items: {"a","b","c"} with "," gives "a,b,c". An empty
        // array stores "", which reads back as one empty item. The delimiter is literal here but a
        // regex when read back, so it only round-trips if it has no regex metacharacters.
        for (String value : values) {
            buf.append(value);
            if ( ++index < values.length ) {
                buf.append(delimiter);
            }
        }        
        return params.setParameter(name, buf.toString());
    }
    
}
