package com.ibm.team.jrs.service.internal.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentType {
    
    // class for exceptions thrown if the type is unparsable or unvalidatable
    public class ContentTypeFormatException extends RuntimeException {
        
		private static final long serialVersionUID = -5112762766966323667L;

		public ContentTypeFormatException(String msg) {
            super(msg);
        }
        
    }
    
    /**
     * Letters in any script, '-' and '.' only, one or more, matched against the whole string by
     * validate(). Digits, '+' and '*' fail here.
     */
    private static final String	typeMatch      		= "[\\p{L}\\-\\.]+";
    /**
     * Anchored only at the start, so find() ignores trailing text. Group 1 is major or "*", group
     * 2 is minor or "*", and group 3 is the optional "+format" with its plus. For example,
     * "application/atom+xml" gives "application", "atom" and "+xml".
     */
    private static final String	ctExpression   		= "^([\\p{L}\\-\\.]+|\\*)/([\\p{L}\\-\\.]+|\\*)(\\+[\\p{L}\\-\\.]+)?";
    private static final Pattern	ctPattern      			= Pattern.compile(ctExpression);
    
    /**
     * One name=value pair, with optional spaces around '='. Both sides are limited to letters, '-'
     * and '.', so "type=feed" matches.
     */
    private static final String	paramExpression   		= "^([\\p{L}\\-\\.]+)\\s*=\\s*([\\p{L}\\-\\.]+)";  
    private static final Pattern	paramPattern      			= Pattern.compile(paramExpression);
    
    public static final String	EMPTY				= "";
    public static final String	WILDCARD			= "*";
    public static final String	SLASH				= "/";
    public static final String	PLUS				= "+";
    public static final String	COMMA				= ",";
    public static final String	SEMICOLON			= ";";
    
    
    private String major	= WILDCARD;
    private String minor	= WILDCARD;
    private String format	= EMPTY;
    private Map<String, String> parameters = new HashMap<String, String>();
    
    
    /**
     * empty constructor for use if you want to assign the values yourself
     */
    public ContentType() {
    }
    
    
    /**
     * constructor that just parses the type string for you
     * will throw up if the type is unparsable
     * 
     * @param type string-format content type
     * @throws ContentTypeFormatException if format is invalid
     */
    public ContentType( String type ) throws ContentTypeFormatException {
        parse( type );
    }
    
    
    /**
     * simple constructor that doesn't allow format
     * 
     * @param major major content type
     * @param minor minor content type
     */
    public ContentType( String major, String minor ) {
        this.major = major;
        this.minor = minor;
    }
    
    
    /**
     * simple constructor that also sets the format
     * 
     * @param major major content type
     * @param minor minor content type
     * @param format format content type extension
     */
    public ContentType( String major, String minor, String format ) {
        this.major = major;
        this.minor = minor;
        this.format = format;
    }
    
    
    /**
     * checks major, minor and format for missing values or invalid characters
     * 
     * @throws ContentTypeFormatException if format is invalid
     */
    public void validate() throws ContentTypeFormatException {
        // This fails only when both are empty. A single empty field still fails the regex checks
        // below, because typeMatch needs at least one character.
        if( major.length() == 0 && minor.length() == 0 )
            throw new ContentTypeFormatException( "no major-type or minor-type specified" );
        if( !major.equals( WILDCARD ) && !major.matches( typeMatch ) )
            throw new ContentTypeFormatException( "Invalid characters in major: " + major );
        if( !minor.equals( WILDCARD ) && !minor.matches( typeMatch ) )
            throw new ContentTypeFormatException( "Invalid characters in minor: " + minor );
        if( !format.equals( EMPTY ) && !format.matches( typeMatch ) )
            throw new ContentTypeFormatException( "Invalid characters in format: " + format );
    }
    
    
    /**
     * This doesn't actually do any deep-parsing or error-checking.  It's mostly
     * just about decoding the wildcards.  Errors are generally passed back in the
     * ContentTypeFormatException...
     * 
     * @param type string-format content type
     * @throws ContentTypeFormatException if format is invalid
     */
    public void parse( String type ) throws ContentTypeFormatException {
        
        // split on any parameters first here, then parse the first
        String[] parts = type.split(SEMICOLON);
        // Only the text before the first ';' is the type. Trimming lets "text/xml ; q" parse.
        String part = parts[0].trim();
        
        if( part.equals(ContentTypes.CT_ANY) ) {
            major = ContentTypes.CT_ANY;
            minor = ContentTypes.CT_ANY;
            
        } else {
            Matcher matcher = ctPattern.matcher( part );
            if( matcher.find() ) {
                major = matcher.group(1);
                minor = matcher.group(2);
                // group(3) is null when there is no '+format' suffix
                if( matcher.group(3) != null && matcher.group(3).startsWith(PLUS) )
                    format = matcher.group(3).substring( 1 );
                
            } else {
                throw new ContentTypeFormatException("specified type '" + type + "' does not parse as a content type.");
            }
        }
        
        // handle parameters (if any)
        for( int i = 1; i < parts.length; i++ ) {
        	    	
            // Segments that don't match name=value are silently dropped. A repeated name keeps its
            // last value.
            Matcher matcher2 = ContentType.paramPattern.matcher( parts[i].trim() );
            while( matcher2.find() ) {
                String name = matcher2.group(1);
                String value = matcher2.group(2);
                parameters.put( name, value );
            }
        }
    }

    
    /**
     * unlike the matches methods, validates straight equality between instances
     * 
     * @param ct content type
     * @return boolean
     */
    public boolean equals( ContentType ct ) {
        if(      ct.getMajor().equals( major )
              && ct.getMinor().equals( minor )
              && ct.getFormat().equals( format ) ) {
            return(true);
        } else {
            return(false);
        }
    }
    
    
    public boolean equals( String ct ) {
        // Throws ContentTypeFormatException if ct does not parse.
        return equals( new ContentType( ct ) );
    }

    
    /**
     * compare types, optionally taking into account wildcards ('*')
     * - ignoring parameters (eg. 'q' parameters map the quality-values)
     * 
     * @param ct content type
     * @return boolean
     */
    public boolean matches( ContentType ct ) {
        boolean formatMatch = true;        
        
        // validate format-field
        if( format.equals(ct.format) ) {
            formatMatch = true;
        }
        else if(  !format.equals(EMPTY) && !ct.format.equals(EMPTY) ) {
            formatMatch = false;
        }
        else if(  !format.equals(EMPTY) && !format.equals(ct.minor) && !ct.minor.equals(WILDCARD) ) {
            formatMatch = false;
        }
        else if(  format.equals(EMPTY) && !minor.equals(ct.format) && !minor.equals(WILDCARD) ) {
            formatMatch = false;
        }

        // validate without regard to wildcard
        if( major.equals(ct.major) && minor.equals( ct.minor ) )
            return formatMatch;

        // validate with cross-wildcards
        else if( major.equals( WILDCARD ) && minor.equals( WILDCARD ) || ct.major.equals( WILDCARD ) && ct.minor.equals( WILDCARD ))
            return formatMatch;
        else if( ( major.equals( WILDCARD ) || ct.major.equals( WILDCARD ) ) && minor.equals( ct.minor ) )
            return formatMatch;
        else if( ( minor.equals( WILDCARD ) || ct.minor.equals( WILDCARD ) ) && major.equals( ct.major ) )
            return formatMatch;
        else
            return(false);
    }


    /**
     * like matches but performs a string comparison for all params
     * 
     * @param ct the content type to match against
     * @return true if it matches, otherwise false
     */
    public boolean matchesStrict(ContentType ct) {
    	// Every parameter of this instance must appear in ct with an equal value, where null
    	// equals null. Extra parameters on ct are allowed, so the receiver holds the requirements.
    	boolean matched = this.matches(ct);
    	if (matched) {
	    	// With no parameters required, this is the same as matches().
	    	if (this.getParameters() == null || this.getParameters().isEmpty()) {
	    		return true;
	    	} else if (this.getParameters() != null && ct.getParameters() != null) {
		    	for (String k : this.getParameters().keySet()) {
		    		if (!ct.getParameters().containsKey(k)) {
		    			return false;
		    		} else {
		    			String v1 = this.getParameters().get(k);
		    			String v2 = ct.getParameters().get(k);
		    			if (v1 != v2 && !(v1 != null && v2 != null && v1.equals(v2))) {
		    				return false;
		    			}
		    		}
		    	}    		
		    	return true;
			} else {
				return false;
			}
    	} else {
    		return false;
    	}
    }
    
    
    public boolean matches( String ct ) {
        return matches( new ContentType( ct ) );
    }
    
    
    public boolean matchesStrict( String ct ) {
        return matchesStrict( new ContentType( ct ) );
    }
    
    
    /**
     * if valid, returns the string format of the content type
     * 
     * @return string format content type
     * @throws ContentTypeFormatException if format is invalid
     */
    @Override
    public String toString() throws ContentTypeFormatException {
        // Validation runs first, so printing or concatenating an invalid instance throws
        // ContentTypeFormatException.
        validate();
        StringBuffer buffer = new StringBuffer();
        buffer.append( major + SLASH + minor );
        if( format.length() > 0 ) {
            buffer.append( PLUS + format );
        }
        // "q" is always written first. The other parameters follow in HashMap iteration order,
        // which is unspecified.
        if (parameters.containsKey( "q" )) {
            buffer.append( SEMICOLON + "q" + "=" + parameters.get( "q" ) );
        }
        Iterator<String> iterator = parameters.keySet().iterator();
        while( iterator.hasNext() ) {
            String key = iterator.next();
            if( !key.equals( "q" ) ) {
                buffer.append( SEMICOLON + key + "=" + parameters.get( key ) );
            }
        }
        return buffer.toString();
    }
    
    
    /**
     * @return the major
     */
    public String getMajor() {
        return major;
    }

    
    /**
     * @param major the major to set
     */
    public void setMajor( String major ) {
        // Asserts only run with -ea. Without it a null is stored, and later comparisons or
        // toString() throw NullPointerException.
        assert major != null;
        this.major = major;
    }

    
    /**
     * @return the minor
     */
    public String getMinor() {
        return minor;
    }

    
    /**
     * @param minor the minor to set
     */
    public void setMinor( String minor ) {
        assert minor != null;
        this.minor = minor;
    }

    
    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    
    /**
     * @param format the format to set
     */
    public void setFormat( String format ) {
        assert format != null;
        this.format = format;
    }


    /**
     * @return the parameters
     */
    public Map<String, String> getParameters() {
        // Returns the live map, so changes through it alter this instance.
        return parameters;
    }


    /**
     * @param parameters the parameters to set
     */
    public void setParameters( Map<String, String> parameters ) {
        assert parameters != null;
        // Keeps the given map itself, so later changes by the caller show here.
        this.parameters = parameters;
    }
    
    
    public void addParameter( String name, String value ) {
        parameters.put( name, value );
    }
    
    
    public void removeParameter( String name ) {
        parameters.remove( name );
    }

}
