/*
 * Holds parsed content types and reports whether a given type matches any entry, with or without
 * comparing parameters.
 */
package com.ibm.team.jrs.service.internal.util;

import java.util.ArrayList;

public class ContentTypeList extends ArrayList<ContentType> {
    
	private static final long serialVersionUID = 1L;
	
	
	public void addContentType( String type ) throws ContentType.ContentTypeFormatException {
        add( new ContentType( type ) );
    }
    
    
    public boolean matches( ContentType ct ) {
        for( ContentType item : this )
            if( ct.matches( item ) )
                return(true);
        return(false);
    }
    
    
    /**
     * The stored item is the receiver, so its parameters must all appear in ct with equal values;
     * extra parameters in ct are ignored.
     */
    public boolean matchesStrict( ContentType ct ) {
        for( ContentType item : this )
            if( item.matchesStrict( ct ))
                return(true);
        return(false);
    }

    
    /**
     * @return list of all content-types in string-format, each delimited with ", "
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for( ContentType ct : this ) {
            if( buffer.length() > 0 )
                buffer.append(", ");
            // Each entry validates as it prints, so one invalid entry makes this throw.
            buffer.append( ct.toString() );
        }
        return(buffer.toString());
    }

}
