package com.ibm.team.enterprise.zos.mapping;

import java.util.StringTokenizer;

/**
 * This class contains routines to validate zOS dataset characteristics.
 */
public class MPCharacteristicsUtils {
	
	private static final String UC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //$NON-NLS-1$
	private static final String LC = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$
	private static final String NUMBERS = "0123456789"; //$NON-NLS-1$
	private String fLenientCodeVariants;
	
	public String getLenientCodeVariants()
	{
		return fLenientCodeVariants;
	}
	/**
	 * This routine will validate a qualifier, storage class, data class, 
	 * management class, or unit names. The parameter testString is validated
	 * for length of the string and value of the string and numeric. 
	 * @param testString - value passed for validation
	 * @param maxLength - allowed length of the input parameter
	 * @return 
	 * 0 - Valid 
	 * 1 - String must be alphanumeric
	 * 2 - Data Length is not valid
	 */
	public int validateAttribClass(String testString, int maxLength)
	{
		int rc = 0;
		boolean result1 = true;
		boolean result2 = true;
		
		// Characters are checked before length. An empty string passes this check, so it is
		// reported as 2, not 1.
		result1 = isAlphaOrNumeric(testString, true, true);

		if (!result1) {
			rc = 1;
		}
		else {
			result2 = validateAttrLength(testString, maxLength);
			if (!result2) {
			  rc = 2;
			}
		}
		return rc;
	}
	
	/** 
	 * This routine performs the validation of Generic group name
	 * 
	 * @param genunit - Generic group string
	 * @return - 
	 * 0 - Valid
	 * 3 - Invalid
	 * 
	 */
	
    public int validateGenericUnits(String genunit)

    {
        int rc = 0;
        
        // StringTokenizer skips empty tokens, so ",SYSDA" counts as one token. Only a trailing
        // comma is rejected explicitly.
        StringTokenizer genericTokens = new StringTokenizer(genunit, ","); //$NON-NLS-1$
        int numTokens = genericTokens.countTokens(); 
        if ((numTokens > 2) || genunit.endsWith(","))
        {
        	rc = 3;
        }
        else {
        	String firstParm = genericTokens.nextToken();
        	// Only the second token is trimmed. A blank before the first token makes it fail the
        	// alphanumeric check with 1.
        	String secondParm = numTokens == 2 ? genericTokens.nextToken().trim() : null;
        	// Codes 1 and 2 from the first token are returned unchanged. The second token's codes
        	// map to 5 (not numeric) and 4 (not in 1..59). For example, "SYSDA,3" gives 0,
        	// "SYSDA,60" gives 4, "SYSDA,X" gives 5 and "A,B,C" gives 3.
        	rc = validateAttribClass(firstParm, 8);
        	if (rc != 0) {
        		return rc;
        	}
        	if (secondParm != null) {
        		int secondParmRC = validateAttribQuant(secondParm, 59);
        		if (secondParmRC == 1) {
        			rc = 5;
        		} else if (secondParmRC == 2) {
        			rc = 4;
        		}
        	}
        }
        return rc;
    }

    
    /**
     * This routine will validate the quantity for units, directory blocks, 
     * storage size or multiple volumes and maximum value of the string
     * and numeric. 
	 * @param testString - value passed for validation
	 * @param maxValue - maximum value allowed for the attribute
	 * @return 
	 * 0 - Valid
	 * 1 - Value needs to be numeric 
	 * 2 - Exceeds maximum value allowed for the attribute
	 */
    public  int validateAttribQuant(String testString, int maxValue)
    {
    	int rc = 0;
		boolean result1 = true;
		boolean result2 = true;
		
		result1 = isAlphaOrNumeric(testString, false, true);

		if (!result1) {
			rc = 1;
		}
		else {
			// An empty string passes the digits-only check, so it is reported here as out of range
			// (2).
			if ("".equals(testString)) { //$NON-NLS-1$
				result2 = false;
			}
			else {	
			  result2 = validateAttrMaxValue(testString, maxValue);
			}
			if (!result2) {
			  rc = 2;
			}
		}
		return rc;

    }
   
   /**
    * This routine will validate Directory Blocks, Storage Size or Multiple Volumes 
    * and bounded minimum and maximum values of the string and numeric.
	 * @param testString - value passed for validation
	 * @param minValue - allowed minimum value for the attribute
	 * @param maxValue - allowed maximum value for the attribute
	 * @return 
	 * 0 - Valid
	 * 1 - Value needs to be numeric 
	 * 2 - Exceeds maximum or less than minimum value allowed for the attribute
	 */
    public int validateBoundedAttribNumValue(String testString, int minValue, int maxValue) 
    {
    	int rc = 0;
		boolean result1 = true;
		boolean result2 = true;
		
		// An empty value counts as valid (0) here, unlike in validateAttribQuant.
		if (!"".equals(testString))
		{
		  result1 = isAlphaOrNumeric(testString, false, true);
	
		  if (!result1) {
			rc = 1;
		  }
		  else {
			// Both bounds are inclusive.
			result2 = validateAttrMinMaxValue(testString, minValue, maxValue);
			if (!result2) {
			  rc = 2;
			}
		  }
		}
		return rc;
   }

   /**
    * This routine will validate Block Size.
    * @param testString - value passed for validation
    * @return 
    * 0 - Valid
    * 1 - Value needs to be numeric
    */
   public int validateAttribBlock(String testString) 
   {
   	int rc = 0;
		boolean result1 = true;
		
		// Only digits are checked. An empty string is valid and there is no range check.
		result1 = isAlphaOrNumeric(testString, false, true);
		
		if (!result1) {
			rc = 1;
		}
		return rc;
   }

   /**
    * Validates attribute in a list of provided values
    * 
    * @param value                    Attribute to be validated
    *
    * @param liste                    List of valid values
    * 
    * @return                         false - Not in list; true - In list
    */
   public boolean validateListValue(String value, String[] liste)
   {
      final String[] listvalues = liste;
      return validateValue (listvalues, value);
   }
   
   /**
	* This routine will validate volume names for multi volumes. The parameter 
	* testString is validated for its length and value of the string which must 
	* be alphanumeric.
	* @param multvol - value passed for validation
	* @return
	* 0 - Valid
	* 3 - Can have 59 volumes only 
	* 1 - Must be alphanumeric
	* 2 - Data length Exceeds the maximum allowed value  
	*/
	public int validateMultiVol(String multvol)
	{
		int rc = 0;
		
		StringTokenizer volumeTokens = new StringTokenizer(multvol, ","); //$NON-NLS-1$
		// More than 59 comma-separated tokens gives 3. Empty tokens from doubled commas are not
		// counted.
		if (volumeTokens.countTokens() > 59 )
		{
			rc = 3;
			return rc;
		}

		while (volumeTokens.hasMoreTokens()) {	
			String token = volumeTokens.nextToken().trim();
			// Each trimmed volume must be 1 to 6 letters or digits, and the first failing volume's
			// code is returned. An empty input has no tokens and returns 0.
			rc = validateAttribClass(token, 6);
			if (rc != 0)
				return rc;
		} 
		return rc;
	}

	/**
	 * This routine will validate the value selected from a list
	 * @param attrvalue - value passed for checking in the list
	 * @param listvalues - list of values that attrvalue can be
	 * @return 
	 * true - value found in list
	 * false - value not found in list
	 */
	private boolean validateValue(String[] listvalues, String attrvalue)
	{
		boolean result = false; 
		
		// The match is exact and case-sensitive. The scan does not stop at the first hit, so
		// duplicates in the list do not change the result. A null attrvalue throws
		// NullPointerException.
		for( int i=0; i<listvalues.length; i++) {
			if (attrvalue.equals(listvalues[i]))
			{
				result = true;
			}
		}
		return result;
	}

		
	
	/**
	 * This routine will check if the value of the attribute is alphanumeric. 
	 * @param testString - value passed for validation
	 * @param alphaAllowed - true if alphabetic is allowed, else false
	 * @param numericAllowed - true if numeric is allowed, else false
	 * @return 
	 * The parameters specify whether alphabetic or numeric are allowed.
	 * true - if the attribute is alphanumeric 
	 * false - if the attribute is not alphanumeric
	 */
	public static boolean isAlphaOrNumeric(String testString, boolean alphaAllowed, boolean numericAllowed) 
	{
		// Returns true for an empty string. Only ASCII letters and digits count; any other
		// character, including accented letters, yields false.
		boolean rc = true;
		int i = -1;
		int length = testString.length();
		for (i = 0; i < length; i++) {
			  char ch = testString.charAt(i); 
			  if (UC.indexOf(ch) <= -1 &&
			      LC.indexOf(ch) <= -1) 
			  {
				  if (NUMBERS.indexOf(ch) <= -1) {
					  rc = false;
					  break;
				  } else if (!numericAllowed) {
					  rc = false;
					  break;
				  }
			  } else if (!alphaAllowed) {
				  rc = false;
				  break;
			  }
		}
		return rc;
	}

	/**
	 * This routine will determine the maximum value of the input
	 * parameter. 
	 * @param testString - value passed for validation
	 * @param maxValue - maximum value allowed for the attribute 
	 * @return 
	 * true - if the max value of the attribute is valid 
	 * false - if the max value of the attribute is not valid
	 */
	private boolean validateAttrMaxValue(String testString, int maxValue)
	{
		boolean result = true;
		
		// The lower bound is fixed at 1, so "0" fails. A digit string too large for an int makes
		// parseInt throw NumberFormatException, which is not caught here.
		int i = Integer.parseInt(testString);
		
		if ((i < 1) || 
		    (i > maxValue)) {
		 result = false;
		}
		return result;
	}
		
	/**
	 * This routine will determine the min and max value of the input
	 * parameter. 
	 * @param testString - value passed for validation
	 * @param minValue - allowed minimum value for the attribute 
	 * @param maxValue - allowed maximum value for the attribute 
	 * @return 
	 * true - if the value is within the minimum and maximum values 
	 * false - if the value is less than the minimum or more than the maximum value
	 */
	private boolean validateAttrMinMaxValue(String testString, int minValue, int maxValue)
	{
		boolean result = true;
		
		int i = Integer.parseInt(testString);
		
		if ((i < minValue) || 
		    (i > maxValue)) {
		 result = false;
		}
		return result;
	}
	
	/**
	 * This routine will determine if the length of the input
	 * parameter is valid. 
	 * @param testString - value passed for validation
	 * @param maxLength - allowed length of the input parameter 
	 * @return 
	 * true - if the length of the attribute is valid 
	 * false - if the length of the attribute is not valid
	 */
	private boolean validateAttrLength(String testString, int maxLength)
	{
		boolean result = true;

		// Valid lengths run from 1 to maxLength inclusive.
		if (testString.length() < 1 || testString.length() > maxLength) {
		    result = false;
		}
		return result;
	}

}
