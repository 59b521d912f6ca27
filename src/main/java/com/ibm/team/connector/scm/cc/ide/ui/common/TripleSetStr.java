package com.ibm.team.connector.scm.cc.ide.ui.common;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;

/**
 * Abstraction for a triple set string.
 */
public class TripleSetStr
{
	private final String m_host;
	private final String m_hpath;
	private final String m_gpath;
	private final String m_stgPathname;

	/**
	 * Fields are joined as host|hpath|gpath|stgPathname. Nothing is escaped, so a field containing
	 * '|' will not split back into the same four fields.
	 */
	private static final char TRIPLE_SET_DELIMITER_CHAR = '|';
	private static final char TRIPLE_SET_DELIMITER_ESCAPE = '\\';

	// The delimiter as a string with that character
	private final static String TRIPLE_SET_DELIMITER_STR = 
		new String(new char[]{TRIPLE_SET_DELIMITER_CHAR});
	/**
	 * String.split takes a regex, where a bare '|' is alternation. The backslash makes it match
	 * the literal delimiter.
	 */
	private static final String TRIPLE_SET_DELIMITER_REGEXP =
		new String(new char [] {TRIPLE_SET_DELIMITER_ESCAPE, TRIPLE_SET_DELIMITER_CHAR});
	private static final int NUM_COMPOSITE_PARTS = 4;

	public TripleSetStr(String host, String hpath, String gpath, String stgPathname)
	{
		m_host = host;
		m_hpath = hpath;
		m_gpath = gpath;
		m_stgPathname = stgPathname;
	}

	/**
	 * A string that isn't a valid triple set leaves all four fields as EMPTY_STRING. Otherwise the
	 * fields are taken in the order host, hpath, gpath, stgPathname.
	 */
	public TripleSetStr(String tripleSet)
	{
		if( !isTripleSetStr(tripleSet))
		{
			m_host = InteropConstants.EMPTY_STRING;
      m_hpath = InteropConstants.EMPTY_STRING;
      m_gpath = InteropConstants.EMPTY_STRING;
      m_stgPathname = InteropConstants.EMPTY_STRING;
		}
		else // is a triple set
		{
			String[] fields = splitStr(tripleSet);
			m_host = fields[0];
			m_hpath = fields[1];
			m_gpath = fields[2];
			m_stgPathname = fields[3];
		}
	}

	/**
	 * @return The triple set string format of the fields of this class
	 */
	public String getTripleSetStrObject()
	{
		// For example ("h", "/a", "/b", "/c") gives "h|/a|/b|/c".
		return getTripleSetStrObject(m_host, m_hpath, m_gpath, m_stgPathname);
	}

	public String getHost()
	{
		return m_host;
	}
	public String getHpath()
	{
		return m_hpath;
	}
	public String getGpath()
	{
		return m_gpath;
	}
	public String getStgPathname()
	{
		return m_stgPathname;
	}

	/**
	 * @return boolean indicating whether the object is legal
	 */
	public boolean isTripleSetStr()
	{
		// Every part must be non-empty. A null part, possible through the four-argument
		// constructor, throws NullPointerException.
		if( m_host.length() > 0 && m_hpath.length() > 0 &&
		    m_gpath.length() > 0 && m_stgPathname.length() > 0 )
		{
			return true;
		}
		return false;
	}


  /**
   * Get a triple set string from the component parts
   *
   * @param host
   * @param hpath
   * @param gpath
   * @param stgPathname
   * @return the joined triple set string
   */
  public static String getTripleSetStrObject(String host, String hpath, String gpath, String stgPathname)
  {
    return host + TRIPLE_SET_DELIMITER_STR + hpath + TRIPLE_SET_DELIMITER_STR +
                         gpath + TRIPLE_SET_DELIMITER_STR + stgPathname;
  }

  /**
   * short cut to split string
   *
   * @param str
   * @return array of split strings
   */
  private static String[] splitStr(String str)
  {
  	return str.split(TRIPLE_SET_DELIMITER_REGEXP);
  }

  /**
   * Accepts exactly four split fields. String.split drops trailing empty fields, so "a|b|c|"
   * counts as three and fails. A leading empty field is kept, so "|b|c|d" passes.
   */
  public static boolean isTripleSetStr(String str)
  {
  	if( str == null || str.length() == 0)
  		return false;

  	// A shortcut, but if we don't have the delimiter, then this is not a triple set
  	int nNum = str.indexOf(TRIPLE_SET_DELIMITER_STR);
  	if( nNum == -1 )
  	{
  		return false;
  	}
  	// need to split to find if it's a real triple set and not just one or two of the
  	// above fields, but not all 4
  	String[] fields = splitStr(str);
  	if( fields != null && fields.length >= NUM_COMPOSITE_PARTS && fields.length <= NUM_COMPOSITE_PARTS )
  	{
  		return true;
  	}
  	return false;
  }
}
