package com.ibm.team.enterprise.zos.mapping;

import java.util.StringTokenizer;

public class MPNameValidationUtil {

	public MPNameValidationUtil() {
		super();
	}
	public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2001, 2005 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	
	private static final String UC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //$NON-NLS-1$
	private static final String LC = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$
	private static final String NUMBERS = "0123456789"; //$NON-NLS-1$

	private static MPNameValidationUtil instance = null;
	
	public static MPNameValidationUtil getInstance()
	{
		// The instance is created lazily on first call without synchronization. The public
		// constructor also allows separate instances.
		if (null == instance)
		{
			instance = new MPNameValidationUtil();
		}
		return instance;
	}

	/**
	 * This routine validates a dataset name. The passed string is
	 * checked for a valid length and validated to be a valid zOS
	 * dataset name. An error is generated only if the name is 
	 * not valid. Partial names and dataset prefix error checking
	 * is not performed.
	 *  
	 * @param testString - dataset name passed for validation
	 * @return 
	 * 0 - Valid
	 * 1 - Characters cause of invalid dsn
	 * 2 - Length of the qualifier is not valid 
	 * 3 - Invalid first character of the qualifier
	 * 4 - Name length exceeds maximum allowed 
	 * 5 - Delimiter is in wrong position
	 */
	public int validateDataSetName(String testString) {

		boolean result1, result2, result3, result4, result5;
		result1 = result2 = result3 = result4 = result5 = true;
		String curTextStr = testString;
		int rc = 0;

		// Checks run in a fixed order and the first failure decides the code. Period placement
		// goes first because the later checks use StringTokenizer, which skips empty qualifiers,
		// so "A..B" would otherwise pass them. An empty name fails here with 5.
		result5 = validatePDSName(curTextStr); 

		if (!result5) {
			rc = 5;
		}
		else {
		  // '-' is accepted anywhere by this check. A qualifier starting with '-' or a digit is
		  // caught later by validateMvsQualifiers with 3; for example, "A.1B" passes here and
		  // fails with 3.
		  result2 = validateMvsChars(curTextStr, "#@$-", false); //$NON-NLS-1$
					
		  if (!result2){
			rc = 1;
		  }
		  else {
			result1 = validateMvsNames(curTextStr);
						
			if (!result1){
			  rc = 2;
			}
			else {
				result3 = validateMvsQualifiers(curTextStr);
							
				if (!result3){
					rc = 3;
				}
				else { 
					// The 44-character limit counts the periods too.
					result4 = validatePdsNameLength(curTextStr);
		
					if (!result4){
			    		rc = 4;
					}
				}
			}
		  }
		}
		return rc;
	}

	/**
	 * This routine validates a dataset name or dataset prefix. The passed 
	 * string is checked for a valid length and validated to be a valid zOS
	 * dataset name. An error is generated only if the name is 
	 * not valid.
	 * 
	 * 
	 * @param testString - dataset name passed for validation
	 * @param isPrefix - boolean  value indicating whether the passed testString
	 * is a prefix or not. True if the name is to be treated as a prefix 
	 * @return 
	 * 0 - Valid
	 * 1 - Characters cause of invalid dsn
	 * 2 - Length of the qualifier is not valid 
	 * 3 - Invalid first character of the qualifier
	 * 4 - Name length exceeds maximum allowed 
	 * 5 - Delimiter is in wrong position
	 * 6 - Length of prefix is not valid
	 * 7 - Number of qualifiers is not valid
	 */
	 
	public  int validateDataSetName (String testString, boolean isPrefix)
	{
		boolean result1, result2, result3, result4, result5, result6, result7;
		result1 = result2 = result3 = result4 = result5 = result6 = result7 = true;
		String curTextStr = testString;
		int rc = 0;

		// Runs the same checks as validateDataSetName(String), then the prefix length and
		// qualifier count checks below.
		result5 = validatePDSName(curTextStr); 

		if (!result5) {
			rc = 5;
		}
		else {
		  result2 = validateMvsChars(curTextStr, "#@$-", false); //$NON-NLS-1$
			  
		  if (!result2){
			rc = 1;
		  }
		  else {
			result1 = validateMvsNames(curTextStr);
					
			if (!result1){
			  rc = 2;
			}
			else {
				result3 = validateMvsQualifiers(curTextStr);
						
				if (!result3) 
				{
					rc = 3;
				}
				else{
					result4 = validatePdsNameLength(curTextStr);
	
					if (!result4)
					{
						rc = 4;
					}
					else {
						// Applies only when isPrefix is true: a prefix may be at most 42
						// characters.
						result6 = validatePdsNameLength(curTextStr, isPrefix);
	
						if (!result6)
						{
							rc = 6;
						}
						else {
							// A non-prefix name needs a period. "MYDS" gives 7, while "MYDS.A" and
							// "NULLFILE" give 0.
							result7 = validateNbrQualifiers(curTextStr, isPrefix);
	
							if (!result7)
							{
								rc = 7;
							}
						}
					}
				}
			}
		  }
		}
		return rc;
	}
	
	/**
	 * This routine checks if the qualifiers of the dataset name are each 
	 * valid in length.
	 * 
	 * @param mvsName - dataset name passed for validation
	 * @return 
	 * true - Name valid
	 * false - Name length exceeds maximum allowed
	 */
	public boolean validateMvsNames(String mvsName) {
		boolean result = true;	
		String token;
			
		StringTokenizer nameTokens = new StringTokenizer(mvsName, "."); //$NON-NLS-1$
		while (nameTokens.hasMoreTokens()) {
			token = nameTokens.nextToken();
			// Each qualifier may have at most 8 characters, so "ABCDEFGHI.X" fails.
			if ((token.length() < 1) || (token.length() > 8)) {
				result = false;
				break;
			}

		}
		return result;
	}

	/**
	 * This routine checks if the first character of the qualifiers of 
	 * the dataset name are valid.
	 * 
	 * @param mvsName - dataset name passed for validation
	 * @return 
	 * true - Name valid
	 * false - A qualifier starts with a digit or a hyphen
	 */
	public boolean validateMvsQualifiers(String mvsName) {
		boolean result = true;	
		String token;
		
		StringTokenizer nameTokens = new StringTokenizer(mvsName, "."); //$NON-NLS-1$
		while (nameTokens.hasMoreTokens()) {
			token = nameTokens.nextToken();
			// Tokens from StringTokenizer are never empty, so charAt(0) cannot fail. Only digits
			// and '-' are rejected as first characters; '#', '@' and '$' may start a qualifier.
			char ch = token.charAt(0); 
			if (NUMBERS.indexOf(ch) > -1) {
				result = false;
				break;
			}
			else {
					int hyphenIndex = token.indexOf("-"); //$NON-NLS-1$
					if (hyphenIndex == 0) {
						result = false;
						break;
				}
			}
		}
		return result;
	}

	/**
	 * This routine will check if the dataset is a valid pds
	 * 
	 * @param mvsName - dataset name to be validated as pds
	 * @return 
	 * true - Valid pds
	 * false - Delimiter is in wrong position
	 */
	public boolean validatePDSName(String mvsName)  {
		String inputStr;
		inputStr = mvsName;
		int periodIndex = inputStr.indexOf("."); //$NON-NLS-1$
		int lastPeriodIndex = inputStr.lastIndexOf("."); //$NON-NLS-1$
		// Rejects a trailing period. It also rejects the empty string, where lastIndexOf is -1 and
		// the length is 0.
		if (inputStr.length() == lastPeriodIndex+1) {
			return false;
		}
		if (periodIndex==0) {
			return false;
		}
		// Each pass drops the text up to the next period; a remainder starting with '.' means two
		// adjacent periods. For example, "A..B" leaves ".B" after the first period and returns
		// false.
		while (periodIndex>-1) {
			inputStr = inputStr.substring(periodIndex+1);
			int newPeriodIndex = inputStr.indexOf("."); //$NON-NLS-1$
			if (newPeriodIndex==0) {
				return false;
			}
			periodIndex = newPeriodIndex;
		}
		return true;
	}

	/**
	 * This routine will check the number of qualifiers in the passed dataset name
	 * 
	 * @param dsname - dataset name passed for validation
	 * @param isPrefix - boolean  value indicating whether the passed dsname 
	 * is a prefix or not. True if the name is to be treated as a prefix
	 * @return 
	 * true - Valid pds
	 * false - Number of qualifiers for the passed dataset name is not valid
	 */
	public boolean validateNbrQualifiers(String dsname, boolean isPrefix) {

		boolean result = true;
		String inputStr;
		inputStr = dsname;
		int periodIndex = inputStr.indexOf("."); //$NON-NLS-1$
		// The NULLFILE match is case-sensitive, so "nullfile" with no period gives false.
		if ((isPrefix) || 
			(periodIndex != -1) || 
			("NULLFILE".equals(dsname))) {  //$NON-NLS-1$
			result = true;
		}
		else {
			result = false;
		}
		return result;				
	}

	/**
	 * This routine determines if the pds name exceeds the maximum
	 * allowed length.
	 * 
	 * @param pdsName - pds name to be validated
	 * @return 
	 * true - Length of the name is valid length
	 * false - Length of the name is larger than maximum length
	 */
	private  boolean validatePdsNameLength(String pdsName) {
		boolean result = true;	
			
		if (pdsName.length() > 44)
		{
			result = false;
		}
		return result;				
	}

	/**
	 * This routine will validate a prefix for the dataset name.
	 * 
	 * @param pdsName - prefix to be validated
	 * @return 
	 * true - Valid prefix
	 * false - Length of name exceeds maximum allowed
	 */
	private  boolean validatePdsNameLength(String pdsName, boolean isPrefix) {
		boolean result = true;				
		
		if ((isPrefix) && (pdsName.length() > 42))
		{
			result = false;
		}
		return result;				
		}		

	/**
	 * This routine will determine if the passed in string is 
	 * valid based on the list of allowed zOS characters
	 * 
	 * @param testString - string to be validated
	 * @param codeVariants - additional list of allowed special characters
	 * @param sysWizard - flag indicated to allow less than and greater than
	 * @return 
	 * true - The name passed contains only valid zOS characters
	 * false - Name not valid
	 */
	public boolean validateMvsChars(String testString, String codeVariants, boolean sysWizard)
	{
		// An empty string returns false, since flag is only set inside the loop. For a non-empty
		// string, the result is the flag of the last character examined.
		boolean flag = false;
		int length = testString.length();
		for (int i = 0; i < length; i++) {
		  char ch = testString.charAt(i); 
			  if (UC.indexOf(ch) <= -1 &&
			      LC.indexOf(ch) <= -1) {
			      if (NUMBERS.indexOf(ch) > -1) {
				      // A digit is rejected only as the very first character of the whole string.
				      // Later qualifiers are checked by validateMvsQualifiers.
				      if (i == 0)
				      {
					      flag = false;
				          break;
				      }
				      flag = true;
			      }
			      else {
			    	  // Characters in codeVariants are accepted before the switch, so they
			    	  // override the rules below, even for ' ' or '.'.
			    	  if (codeVariants.indexOf(ch) > -1 ) {
			    		  flag = true;
			    	  } else {
				        switch (ch) {
				  	      case ' ':
				          flag = false;
				          // Setting i to length ends the for loop, because break here leaves only
				          // the switch.
				          i = length;
				          break;
			              case '.':
				          if (i == 0)
				          {
					        flag = false;
				            i = length;
				          }
				          else
				          {
				            flag = true;
				          }
				          break;
					      case '<':
					      if (sysWizard)
					      {
						    flag = true;
					      }
					      else 
					      {
						    flag = false;
				  	        i = length;
					      }
					      break;
					      case '>':
					      if (sysWizard)
					      {
						    flag = true;
					      }
					      else 
					      {
						    flag = false;
				  	        i = length;
					      }
					      break;	  
					      default:
					      flag = false;
					      i = length;
					      break;
				        } // end switch
			          } // end if
			      } // end if
			  } else {
			      flag = true;
			  } // end if
		} // end for
		return flag;
	}

	/**
	 * This routine will determine if the passed in string is 
	 * valid based on the list of allowed zOS characters for 
	 * PDS member names
	 * 
	 * @param testString - string to be validated
	 * @param codeVariants - additional list of allowed special characters
	 * @param sysWizard - not used
	 * @return 
	 * true - The name passed contains only valid zOS characters
	 * false - Name not valid
	 */
	public boolean validateMemberChars(String testString, String codeVariants, boolean sysWizard)
	{
		// Differs from validateMvsChars in that '.', '<' and '>' are rejected unless they are in
		// codeVariants. An empty string returns false.
		boolean flag = false;
		int length = testString.length();
		for (int i = 0; i < length; i++) {
		  char ch = testString.charAt(i); 
		  if (UC.indexOf(ch) <= -1 &&
		      LC.indexOf(ch) <= -1) {
		      if (NUMBERS.indexOf(ch) > -1) {
			      if (i == 0) {
			          flag = false;
			          break;
			      }
			      flag = true;
		      }
		      else if (codeVariants.indexOf(ch) > -1) {
  	    		    flag = true;
	          } else {
		          flag = false;
		          break;
		      }
		  } else {
		      flag = true;
		  }
		} // end for
		return flag;
	}

	/**
	 * This routine will determine if the passed in member name is valid
	 * 
	 * @param entryName - member name to be validated
	 * @return 
	 * 0 - Valid member name
	 * 1 - Name contains invalid zOS characters
	 * 2 - Name is larger than maximum length allowed
	 */

	public int validateMemberName (String entryName)
	{
		int rc1 = 0;
		boolean result1 = true;
	
		// An empty name fails the character check and gives 1, so the length check only sees
		// non-empty names.
		result1 = validateMemberChars(entryName, "#@$", false); //$NON-NLS-1$
		
		if (!result1) {
			rc1 = 1;
		}
		else
		{
			// A member name may have at most 8 characters.
			if (entryName.length() > 8)
			{
				rc1 = 2;
			}
		}		
		return rc1;
	}

	/**
	 * This routine will determine & validate if the passed in dataset name
	 * is a tempory dataset. That is, one that start with && and contains
	 * a valid member name following the &&.
	 * 
	 * @param tempoName - member name to be validated
	 * @return 
	 * 0 - Valid tempory dataset name
	 * 1 - Name contains invalid zOS characters
	 * 2 - Name is larger than maximum length allowed
	 * 3 - Name is not a valid tempory dataset name, starting with &&
	 */

	public int validateTempoDSName(String tempoName)
	{
		int rc1 = 0;
		boolean result1 = true;
		boolean isAmpersand;
		String extractName ="";

		// The two ampersands are stripped and the rest is checked as a member name. "&&" alone
		// gives 1 and "&&TEMP" gives 0.
		isAmpersand = tempoName.startsWith("&&"); //$NON-NLS-1$
		if (isAmpersand) {
			extractName = tempoName.substring(2);
			result1 = validateMemberChars(extractName, "#@$", false);	 //$NON-NLS-1$
			
			if (!result1) {
				rc1 = 1;
			}
			else
			{
				if (extractName.length() > 8)
				{
					rc1 = 2;
				}
		    }		
		}
		else if (!"".equals(tempoName)) {
			rc1 = 3;
		}
		return rc1;
	}
}
