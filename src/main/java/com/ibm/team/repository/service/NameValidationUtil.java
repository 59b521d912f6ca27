package com.ibm.team.repository.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.team.repository.service.internal.nls.Messages;

public class NameValidationUtil {

	/**
	 * Matches ampersand, single and double quote, angle brackets and forward slash.
	 */
	private static Pattern p_disallowed = Pattern.compile("[&\\'\\\"<>\\/]");

	/**
	 * Check the passed name for validity.  A valid name does not contain any restricted characters.
	 *
	 * @param name The name to validate.  'null' is expected to be a valid name - it is not validated
	 * @return A true return value indicates that the name is valid, otherwise it is invalid
	 **/
	public static boolean isValidName(String name)
	{
	    if (name==null)
	        return true;

        // Check for disallowed characters
        Matcher m = p_disallowed.matcher(name);
        // A single disallowed character anywhere makes the name invalid. An empty string has none,
        // so it is valid.
        if (m.find())
            return false;
        else
            return true;
    }

    public static String getInvalidNameErrorMessage()
    {
        return Messages.getClientString("NameValidationUtil.invalidNameCharacters");
    }

}
