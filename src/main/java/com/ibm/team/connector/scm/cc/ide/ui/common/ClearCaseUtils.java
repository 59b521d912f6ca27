/*
 * Parses ClearCase selectors of the form name@vobtag and supplies the empty string used as the
 * no-branch marker. Every parser here splits at the first '@', so "a@b@c" gives name "a" and tag
 * "b@c".
 */
package com.ibm.team.connector.scm.cc.ide.ui.common;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;

/**
 * Various ClearCase utilities.
 */
public class ClearCaseUtils
{
    private static final int MIN_SELECTOR_CHARS = 4;
    private static final char SELECTOR_SEPARATOR_CHAR = '@';
    private static final String SELECTOR_SEPARATOR_STR = new String( new char [] {SELECTOR_SEPARATOR_CHAR} );
    private static final String DEFAULT_VOB_TAG = InteropConstants.EMPTY_STRING;

    private final static String NO_BRANCH_NAME = "";

    static public boolean validateCCSelector(String selector)
    {
        // A selector passes only if it is longer than four characters and contains an '@'. "a@b"
        // fails on length and "ab@cd" passes. Where the '@' sits is not checked, so "@abcd" also
        // passes.
        if( selector.length() > MIN_SELECTOR_CHARS && selector.indexOf(SELECTOR_SEPARATOR_CHAR) != -1 )
          return true;
        
        return false;
    }

    static public String getVobTagFromSelector( String selector )
    {
        String vobTag = DEFAULT_VOB_TAG;
        int nSepIndex = selector.indexOf(SELECTOR_SEPARATOR_CHAR );
        if( nSepIndex >= 0)
        {
          // For "rel1@vobs" this gives "vobs". Without an '@', the empty default is kept.
          vobTag = selector.substring(nSepIndex+1);
        }
        return vobTag;
    }

    public static String getNoBranchName()
    {
      return NO_BRANCH_NAME;
    }

    public static boolean isNoBranchName( String brName )
    {
        return brName.equals( NO_BRANCH_NAME );
    }

    public static String getSelectorSeparator()
    {
        return SELECTOR_SEPARATOR_STR;
    }

    public static String extractNameFromSelector(String selector)
    {
      String retStr = InteropConstants.EMPTY_STRING;
      int nAtSign = selector.indexOf(SELECTOR_SEPARATOR_CHAR);
    	if ( nAtSign != -1 )
      {
    		// For "rel1@vobs" this gives "rel1". Without an '@', the empty string is returned.
    		retStr = selector.substring(0, nAtSign);
      }
      return retStr;
    }
}
