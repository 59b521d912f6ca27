/*
 * Parses a weighted language-range header value into LanguageRange objects and orders them: higher
 * q-value first, then among equal q-values by comparing '-' separated subtags, with "*" after
 * named languages. The parsing itself is done by ContentRange.parse; the callback here only turns
 * each parsed range into a LanguageRange, discarding its parameters and extensions.
 */
package com.ibm.team.jfs.app.http.util;

import com.ibm.team.jis.lqe.util.StringUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a weighted language range, ordered by q-value and then by specificity.
 */
public class LanguageRange
	extends ContentRange
{
	public LanguageRange( String type, Float value )
		{ super( type, value ); }

	@Override
    public String getType()
		{ return super.getType(); }

	public static LanguageRange[] parse( final String value )
    {
		ContentRange.RangeParseCallback cb = new ContentRange.RangeParseCallback() 
		{
			@Override
            public ContentRange rangeParsed( String					type,
								   	  		 HashMap<String,String[]>	parameters,
								   	  		 Float						qValue,
								   	  		 HashMap<String,String[]>	extensions )
			{
				return new LanguageRange( type, qValue );
			}
			
			@Override
            public void preSort( ArrayList<ContentRange> rangeList ) { }
			@Override
            public void postSort( ArrayList<ContentRange> range ) { }
		};
		
		ContentRange[]	range	= ContentRange.parse( value, cb );
		// System.arraycopy checks each element's type, so it throws ArrayStoreException if
		// ContentRange.parse returned anything that is not a LanguageRange.
		LanguageRange[]		newRange		= (LanguageRange[])Array.newInstance( LanguageRange.class, range.length );
		
		System.arraycopy( range, 0, newRange, 0, range.length );
		
		return newRange;
    }

	@Override
    public int compareTo( ContentRange that )
	{
		// A null or non-language range counts as smaller, so this one sorts after it.
		if (that==null || !(that instanceof LanguageRange))
			return 1;
			
		// A negative result means this range sorts first: q 0.8 against 0.5 gives -1, so the
		// heavier range leads.
		float lhs = this._qValue, rhs = that._qValue;
		if (lhs == rhs)
		{
			String[] thisType = StringUtil.splitPair( _type, '-', false );
			String[] thatType = StringUtil.splitPair( that._type, '-', false );
			// With the same leading subtag the rest decides; otherwise a wildcard sorts last, and
			// any other pair falls back to case-sensitive order of the whole type.
			if (thisType[0].equalsIgnoreCase( thatType[0] ))
				return compareSubtypes( thisType[1], thatType[1] );
			else if (thisType[0].equals( "*" ))
				return 1;
			else if (thatType[0].equals( "*" ))
				return -1;
			else
				return _type.compareTo( that._type );
		}
		else if (lhs < rhs)
			return 1;
		else
			return -1;
	}
	
	// compares '-' separated subtags; a missing subtag sorts after a present one
	private static int compareSubtypes( String type1, String type2 )
	{
		// Recurses one subtag at a time; parts equal ignoring case at every level give 0, and the
		// first differing pair of non-empty parts falls back to case-sensitive order of the
		// remaining strings.
		String[] thisType = StringUtil.splitPair(type1,'-',false);
		String[] thatType = StringUtil.splitPair(type2,'-',false);
		if (thisType[0].equalsIgnoreCase(thatType[0]))
		{
			if (thisType[1].equalsIgnoreCase(thatType[1]))
				return 0;
			else if (thisType[1].length()==0)
				return 1;
			else if (thatType[1].length()==0)
				return -1;
			else
				return compareSubtypes( thisType[1], thatType[1] );
		}
		else if (thisType[0].length()==0)
			return 1;
		else if (thatType[0].length()==0)
			return -1;
		else
			return type1.compareTo( type2 );
	}
}
