package com.ibm.team.enterprise.zos.mapping.api;

import com.ibm.team.enterprise.zos.internal.mapping.nls.Messages;
import com.ibm.team.enterprise.zos.mapping.MPCharacteristicsUtils;
import com.ibm.team.enterprise.zos.mapping.MPNameValidationUtil;
import com.ibm.team.enterprise.zos.mapping.agent.MappingException;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;

import java.util.HashMap;

import org.eclipse.osgi.util.NLS;

/**
 * Class for all validation operations required by mapping service 
 * detects syntactically invalid configurations. This includes: character string validation on dataset names, membership names, 
 * DD or step names,etc. field format or range checking of dataset characteristics including allocation units, 
 * block size, data class, directory blocks, dataset name type, management class, primary quantity, record format, 
 * record length, secondary quantity and storage class required cross-validation of dataset characteristics values, among: 
 * block size and record length. block size and record format, block size and space units, directory blocks and dataset 
 * name type, directory blocks and allocation volumes, volume and generic unit 
 * 
 * The contract is as follow:
 * <ul>
 * <li>The method names beginning with "isValid" represent methods used to test particular validations and 
 * 			return zero or true on success, an error code or false otherwise.</li>
 * <li>The method names beginning with "get" represent methods used to get the appropriate error message 
 * 			associated to the particular validation. The error message is returned on failure, 
 * 			null is returned on validation success.</li>
 * <li>The crossValidation method is the only one which throw an exception as soon as a validation error occurs</li>
 * </ul>
 * 
 *
 */
public class MappingValidation 
{

	private MPNameValidationUtil nameValidator = new MPNameValidationUtil();
	
	private MPCharacteristicsUtils attribValidator = new MPCharacteristicsUtils();
	
	// the possible values for the dataset name type
	private static String[] typeListValues = {"library",  "undefined" , "pds", "seq", "vsam"};
		
	/**
	 * Returns zero (0) if the given dataset name is syntactically valid, 
	 * returns a non-zero integer otherwise (indication of the reason of invalidity).
	 * 
	 * @param dsName the z/OS dataset name to be tested
	 * @return 1 if dataset name contains an invalid alphanumeric character
	 * 			  2 if unqualified length of the dataset name or one of
	 * 				qualifiers is invalid (0, > 8 characters or starts with a digit)
	 * 			  3 if qualifier is invalid (contains a character other than
	 * 				alphanumeric $#@)
	 * 			  4 if the length of the dataset is greater than 44
	 * 			  5 if the dataset name ends with a '.' 
	 *
	 */
	public int isValidDSName(String dsName)
	{
		int rc = nameValidator.validateDataSetName(dsName);
		return rc;
	}
	
	/**
	 * Returns zero (0) if the given z/OS load member name is syntactically valid, 
	 * returns a non-zero integer otherwise.
	 * 
	 * @param mbrName the z/OS load module member name to be tested
	 * @return 1 if the member name has an invalid alphanumeric character
	 * 			  2 if the member name is empty or too long
	 *
	 */
	public int isValidMemberName(String mbrName)
	{
		int rc = nameValidator.validateMemberName(mbrName);
		return rc;
	}
	
	/**
	 * Returns zero (0) if the given DD name is syntactically valid, 
	 * returns a non-zero integer otherwise. DD names follow the member name rules.
	 * 
	 * @param ddName the DD name to be tested
	 * @return 1 if the name has an invalid alphanumeric character
	 * 			  2 if the name is empty or too long
	 *
	 */
	public int isValidDDName(String ddName)
	{
		// DD names reuse the member name rules, so the return codes match getMemberErrorMessage.
		int rc = nameValidator.validateMemberName(ddName);
		return rc;
	}
	
	/**
	 * Returns zero (0) if the given temporary dataset name is syntactically valid, 
	 * returns a non-zero integer otherwise.
	 * 
	 * @param dsName the z/OS temporary dataset name to be tested
	 * @return 1 if the temporary dataset name has an invalid alphanumeric character
	 * 			  2 if too long or is empty
	 * 			  3 if starts with TEMPIMS
	 * 			  
	 *
	 */
	public int isValidTempoDSName(String dsName)
	{
		int rc = nameValidator.validateTempoDSName(dsName);
		return rc;
	}	
	
	/**
	 * Returns zero (0)  if the given dataset name is syntactically valid, 
	 * returns a non-zero integer otherwise (indication of the reason of invalidity).
	 * 
	 * @param dsName the z/OS dataset name to be tested
	 * @param isTemporary true if the dataset is temporary, name length is limited to 8 characters
	 * @return 1 if dataset name does  contains an invalid alphanumeric character
	 * 			  2 if unqualified length of the dataset name or one of qualifiers is invalid (0, greater than 8 characters or starts with a digit)
	 * 			  3 if qualifier is invalid (contains a character other than alphanumeric $#@)
	 * 			  4 if the length of the dataset is greater than 44
	 * 			  5 if the dataset name ends with a '.' 
	 *
	 */
	public int isValidDSName(String dsName, boolean isTemporary)
	{
		int rc = 0;
		if(isTemporary)
		{
			rc = nameValidator.validateTempoDSName(dsName);
		}
		else{
			rc = nameValidator.validateDataSetName(dsName);
		}
		return rc;	
	}
	
	/**
	 * Returns the pseudo name of the given dataset name, where system symbols
	 * (&amp;SYMBOL.) are replaced by a pseudo qualifier.
	 * 
	 * @param inputStr the string to be modified
	 * @return a String which is the modifed string
	 *
	 */
	private static String substituteSystemsymbols(String inputStr)
	{
		// Symbol substitution for names like "&HLQ..LOAD": each "&name." symbol is replaced by the
		// 8-character pseudo qualifier "X1234567", so "&HLQ..LOAD" becomes "X1234567.LOAD". A null
		// input throws NullPointerException here.
		int ampIndex = inputStr.indexOf("&");
		if(ampIndex < 0)return inputStr;
		int dotIndex = inputStr.indexOf(".", ampIndex);
		// When the whole string is exactly one symbol from '&' to a final '.', the pseudo
		// qualifier replaces it with the terminating dot dropped. This is the base case the
		// recursive call at the middle part reaches.
		if(ampIndex == 0 && dotIndex == inputStr.length()-1){			
			// A second '&' inside the candidate, as in "&A&B.", makes the string come back
			// unchanged rather than substituted.
			if(inputStr.indexOf("&", 1) != -1)return inputStr;
			else return "X1234567";
		}
		// A missing dot gives -1, so the string is left as is. Otherwise the symbol must span at
		// most 10 characters including '&' and '.', so the name between them has 8 characters or
		// fewer. For "&LONGNAME9." the distance is 10 and nothing is replaced.
		if(dotIndex > 0 && dotIndex - ampIndex <= 9){	
			String begin = inputStr.substring(0, ampIndex);
			// The middle always starts with '&' and ends with the dot, so this call hits the base
			// case above. The end is processed recursively so that several symbols in one name are
			// all replaced.
			String middle = substituteSystemsymbols(inputStr.substring(ampIndex, dotIndex+1));
			String end = substituteSystemsymbols(inputStr.substring(dotIndex+1));
			return new StringBuilder(String.valueOf(begin)).append(middle).append(end).toString();
		}
		else return inputStr;
	}
	
	/**
	 * Returns zero (0)  if the given dataset name is syntactically valid, 
	 * returns a non-zero integer otherwise (indication of the reason of invalidity).<br>
	 * The extra-validation is related to system symbols substitution. Each symbol is replaced by internal pseudo values.
	 * 
	 * @param dsName the z/OS dataset name to be tested
	 * @param isTemporary true if the dataset is temporary, name length is limited to 8 characters
	 * @param isPrefix true if it is DSNPREFIX 
	 * @return 1 if dataset name does  contains an invalid alphanumeric character
	 * 			  2 if unqualified length of the dataset name or one of qualifiers is invalid (0, greater than 8 characters or starts with a digit)
	 * 			  3 if qualifier is invalid (contains a character other than alphanumeric $#@)
	 * 			  4 if the length of the dataset name is greater than 44
	 * 			  5 if the dataset name ends with a '.' 
	 * 			  6 if the length of the DSNPREFIX dataset name is too long
	 * 			  7 if DSNPREFIX dataset name contains too many qualifiers.
	 *
	 */
	public int isValidDSName(String dsName, boolean isTemporary, boolean isPrefix)
	{
		int rc = 0;
		if(isTemporary)
		{
			rc = nameValidator.validateTempoDSName(dsName);
		}
		else{
			// Only non-temporary names get symbol substitution; temporary names and the
			// two-argument overload validate the text exactly as given.
			String pseudoDSN = substituteSystemsymbols(dsName);			
			// The validator sees the pseudo name, so length and qualifier checks count 8
			// characters for each symbol whatever its real expansion.
			rc = nameValidator.validateDataSetName(pseudoDSN, isPrefix);
		}
		return rc;	
	}

	/**
	 * Returns zero (0) if the given storage class is syntactically valid (one of 
	 * alphanumeric and national characters), returns a non-zero integer otherwise 
	 * (indication of the reason of invalidity).
	 * 
	 * @param stoCls the storage class to be tested
	 * @return 1 if storage class contains an invalid alphanumeric character
	 * 			  2 if the length of the storage class is less than 1 or
	 * 				 greater 8
	 *
	 */
	public int isValidStorageClass(String stoCls)
	{
		// 8 is the maximum length; data and management classes use the same limit and codes.
		int rc = attribValidator.validateAttribClass(stoCls, 8);
		return rc;
	}	
	/**
	 * Returns zero (0) if the given data class is syntactically valid (one of 
	 * alphanumeric and national characters), returns a non-zero integer otherwise 
	 * (indication of the reason of invalidity).
	 * 
	 * @param dataCls the data class to be tested
	 * @return 1 if data class contains an invalid alphanumeric character
	 *	 		  2 if the length of the data class is less than 1 or
	 * 				 greater 8
	 *
	 */
	public int isValidDataClass(String dataCls)
	{
		int rc = attribValidator.validateAttribClass(dataCls, 8);
		return rc;			
	}	


	/**
	 * Returns zero (0) if the given management class is syntactically valid (one of 
	 * alphanumeric and national characters), returns a non-zero integer otherwise 
	 * (indication of the reason of invalidity).
	 * 
	 * @param mgtCls the management class to be tested
	 * @return 1 if management class contains an invalid alphanumeric character
	 * 			  2 if the length of the management class is less than 1 or
	 * 				 greater 8
	 *
	 */
	public int isValidMngtClass(String mgtCls)
	{
		int rc = attribValidator.validateAttribClass(mgtCls, 8);
		return rc;			
	}	
	
	/**
	 * Returns zero (0) if the given volume for volume allocation is syntactically valid, or returns 
	 * a non-zero integer otherwise.
	 * 
	 * @param volume the volume for volume allocation to be tested
	 * @return 1 if volume serial number contains an invalid alphanumeric character
	 *	 		  2 if the length of the volume serial number is less than 1 or
	 * 				 greater than 6
	 *
	 */
	public int isValidVolumeSerial(String volume)
	{
		// Volume serials use the class character rules with a maximum length of 6.
		int rc = attribValidator.validateAttribClass(volume, 6);
		return rc;			
	}	

	/**
	 * Returns zero (0) if the given generic unit is syntactically valid, returns a non-zero 
	 * integer otherwise (indication of the reason of invalidity).
	 *  
	 * @param generic the generic unit to be tested
	 * @return 1 if generic unit contains an invalid alphanumeric character
	 * 			  2 if the length of the generic unit is invalid
	 * 			  3 if the number of sub-arguments is invalid
	 * 			  4 if the volume number is invalid
	 * 			  5 if a valid number cannot be obtained from the
	 * 				given volume number
	 *
	 */
	public int isValidGenericUnit(String generic)
	{
		int rc = attribValidator.validateGenericUnits(generic);	
		return rc;			
	}	
	
	/**
	 * Returns true if the given space unit belongs to the list of possible values, false otherwise.
	 * The possible values are trks, cyls, blks.
	 * 
	 * @param spaUnit The space unit to be tested
	 * @return true or false
	 *  
	 */
	public boolean isValidSpaceUnit(String spaUnit)
	{
		boolean result = true;
		String[] unitLstValues = getSpaceUnitList();
		// Matching is against the lowercase values trks, cyls and blks; any case handling is left
		// to validateListValue.
		result = attribValidator.validateListValue(spaUnit, unitLstValues);
		return result;
	}
	
	/**
	 * Returns zero (0) if the given primary quantity is syntactically allowed, returns a non-zero 
	 * integer otherwise (indication of the reason of invalidity).
	 *  
	 * @param primary the primary quantity to be tested
	 * @return 1 if the primary quantity contains nonnumeric characters
	 * 			  2 if the quantity of the primary quantity is greater than
	 * 				16777215.
	 *
	 */
	public int isValidPrimary(String primary)
	{
		// 16777215 is 2^24 - 1. Primary uses the quantity check, while secondary below uses the
		// bounded check with an explicit lower bound of 0.
		int rc = attribValidator.validateAttribQuant(primary, 16777215);	
		return rc;			
	}
	
	/**
	 * Returns zero (0) if the given secondary quantity is syntactically allowed, returns a non-zero 
	 * integer otherwise (indication of the reason of invalidity).
	 *  
	 * @param secondary the secondary quantity to be tested
	 * @return 1 if the secondary quantity contains nonnumeric characters
	 * 			  2 if the quantity of the secondary quantity is greater than
	 * 				16777215.
	 *
	 */
	public int isValidSecondary(String secondary)
	{
		int rc = attribValidator.validateBoundedAttribNumValue(secondary, 0, 16777215);
		return rc;			
	}
	
	/**
	 * Returns zero (0) if the given directory block is syntactically allowed, returns a non-zero 
	 * integer otherwise (indication of the reason of invalidity).
	 *  
	 * @param dir the directory block to be tested
	 * @return 1 if the directory block contains nonnumeric characters
	 *
	 */
	public int isValidDirBlock(String dir)
	{
		int rc = attribValidator.validateAttribBlock(dir);
		return rc;			
	}

	/**
	 * Returns zero (0) if the given record length is syntactically allowed, returns a non-zero 
	 * integer otherwise (indication of the reason of invalidity).
	 *  
	 * @param lrecl the record length to be tested
	 * @return 1 if the record length contains nonnumeric characters
	 * 			  2 if the quantity of the record length is greater than
	 * 				32760.
	 *
	 */
	public int isValidRcdLength(String lrecl)
	{
		// Record length and block size share the 0 to 32760 range; zero passes here and is handled
		// by crossValidation per record format.
		int rc = attribValidator.validateBoundedAttribNumValue(lrecl, 0, 32760);
		return rc;			
	}
	
	/**
	 * Returns true if the given record format belongs to the list of possible values, false otherwise.
	 * The possible values are F, FA, FB, FM, FBA, FBM, V, VA, VB, VM, VBA, VBM, U
	 * 
	 * @param recfm The record format to be tested
	 * @return true or false
	 *  
	 */
	public boolean isValidRcdFormat(String recfm)
	{
		boolean result = true;
		String[] recfmLstValues = getRecfmList();
		result = attribValidator.validateListValue(recfm, recfmLstValues);
		return result;
	}
	
	/**
	 * Returns zero (0) if the given block size is syntactically allowed, returns a non-zero 
	 * integer otherwise (indication of the reason of invalidity).
	 *  
	 * @param blksize the block size to be tested
	 * @return 1 if the block size contains nonnumeric characters
	 * 			  2 if the quantity of the block size is greater than
	 * 				32760.
	 *
	 */	
	public int isValidBlockSize(String blksize)
	{
		int rc = attribValidator.validateBoundedAttribNumValue(blksize, 0, 32760);
		return rc;			
	}
	
	/**
	 * Returns true if the given dataset type belongs to the list of possible values, false otherwise.
	 * The possible values are library, undefined, pds, seq, vsam
	 * 
	 * @param dsntype The dataset type to be tested
	 * @return true or false
	 *  
	 */
	public boolean isValidDSType(String dsntype)
	{
		boolean result = true;
		String[] lstTypeValues = getDsnameTypeList();
		result = attribValidator.validateListValue(dsntype, lstTypeValues);
		return result;
	}
	
	/**
	 * Returns zero (0) if the given multiple volume is syntactically allowed, returns a non-zero 
	 * integer otherwise (indication of the reason of invalidity).
	 *  
	 * @param multvol the multiple volume to be tested
	 * @return 1 if the multiple volume contains invalid alphanumeric characters
	 * 			  2 if the length of the multiple volume is invalid
	 * 			  3 if the number of selected volumes is invalid
	 *
	 */	
	public int isValidMultiVolumes(String multvol)
	{
		int rc = attribValidator.validateMultiVol(multvol);
		return rc;			
	}
	
	/**
	 * Returns the associated naming error message depending on the error code passed as 
	 * a parameter. This method is to be used with the isValidDsname(String name) method.
	 *  
	 * @param retCode the code returned by isValidDsname(String name) method.
	 * @return the error message related to the the error code.
	 */
	public String getNamingErrorMessage(int retCode)
	{
		String errMsg = null;
		// Codes outside 1 to 5, including the success code 0, give null. Codes 6 and 7 from the
		// prefix check are only mapped by getDSNameErrorMessage.
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidQlfChar;
				break;
			case 2:
				errMsg = Messages.Mapping_invalidQlfLength;
				break;
			case 3:
				errMsg = Messages.Mapping_invalidQualifier;
				break;
			case 4:
				// 44 is the maximum dataset name length reported for code 4.
				errMsg = NLS.bind(Messages.Mapping_invalidDSNameLength,  Integer.valueOf(44));
				break;
			case 5:
				errMsg = Messages.Mapping_emptyQualifier;
				break;
			default:
				break;
		}
		return errMsg;
	}

	/**
	 * Returns the associated dataset error message depending on the error code passed as a parameter. 
	 * This method is to be used with the isValidDSName() methods.
	 *  
	 * @param retCode the code returned by the isValidDSName() methods.
	 * @return the error message related to the the error code.
	 */
	public String getDSNameErrorMessage(int retCode)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidQlfChar;
				break;
			case 2:
				errMsg = Messages.Mapping_invalidQlfLength;
				break;
			case 3:
				errMsg = Messages.Mapping_invalidQualifier;
				break;
			case 4:
				errMsg = NLS.bind(Messages.Mapping_invalidDSNameLength,  Integer.valueOf(44));
				break;
			case 5:
				errMsg = Messages.Mapping_emptyQualifier;
				break;
			case 6:
				// The prefix message reports the same 44-character limit as a full dataset name.
				errMsg = NLS.bind(Messages.Mapping_invalidPrfDSNLength, Integer.valueOf(44));
				break;
			case 7:
				errMsg = Messages.Mapping_invalidPrfQlfNbr;
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message related to the load member name, depending on the error code.
	 * This method is to be used with the isValidMemberName(String name) method.
	 * 
	 * @param retCode the code returned by the isValidMemberName(String name) method.
	 * @return the error message related to the the error code.
	 */
	public String getMemberErrorMessage(int retCode)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidMbrChar;
				break;
			case 2:
				errMsg = Messages.Mapping_invalidMbrLength;
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message related to the temporary dataset name, depending on the error code.
	 * This method is to be used with the isValidTempoDSName method().
	 * 
	 * @param retCode the code returned by the isValidTempoDSName method().
	 * @return the error message related to the the error code.
	 */
	public String getTempoDSErrorMessage(int retCode)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidChar;
				break;
			case 2:
				// Temporary names are limited to 8 characters, so code 2 reports 8 rather than 44.
				errMsg = NLS.bind(Messages.Mapping_invalidDSNameLength,  Integer.valueOf(8));
				break;
			case 3:
				errMsg = Messages.Mapping_invalidTempoName;
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message related to the multiple volumes string, depending on the error code.
	 * This method is to be used with the isValidMultiVolumes method().
	 * 
	 * @param retCode the code returned by the isValidMultiVolumes method().
	 * @param length the length to be printed in a message
	 * @return the error message related to the the error code.
	 */
	public String getMultiVolErrorMessage(int retCode, String length)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidAlphaNumeric;
				break;
			case 2:
				errMsg = NLS.bind(Messages.Mapping_invalidAtrLength, length);
				break;
			case 3:
				errMsg = Messages.Mapping_invalidVolNbr;
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message related to the generic string, depending on the error code.
	 * This method is to be used with the isValidGenericUnit method().
	 * 
	 * @param retCode the code returned by the isValidGenericUnit method().
	 * @param length the length to be printed in a message
	 * @param argNum the subargument number (not used in the messages)
	 * @return the error message related to the the error code.
	 */
	public String getGenericUnitErrorMessage(int retCode, String length, String argNum)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidAlphaNumeric;
				break;
			case 2:
				// The length is inserted as given into the message; getGenericUnitErrorMessage
				// never uses argNum.
				errMsg = NLS.bind(Messages.Mapping_invalidAtrLength, length);
				break;
			case 3:
				errMsg = Messages.Mapping_invalidArgNumber;
				break;
			case 4:
				errMsg = Messages.Mapping_invalidVolNbr;
				break;
			case 5:
				errMsg = Messages.Mapping_invalidNumeric;
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message related to the storage class, data class or the managment class, 
	 * depending on the error code. This method is to be used with the isValidStorageClass method(). 
	 * 
	 * @param retCode the code returned by the isValidAtrClass methods().
	 * @param length the length to be printed in a message
	 * @return the error message related to the the error code.
	 */
	public String getAtrClsErrorMessage(int retCode, String length)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidAlphaNumeric;
				break;
			case 2:
				errMsg = NLS.bind(Messages.Mapping_invalidAtrLength, length);
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message depending on the error code passed as a parameter. 
	 * This method is to be used with the primary quantity or secondary quantity methods.
	 *  
	 * @param retCode the code returned by the is..Quant methods.
	 * @param maxBound the upper bound to be printed in a message
	 * @return the error message related to the the error code.
	 */
	public String getAtrQuantErrorMessage(int retCode, String maxBound)
	{
		// The lower bound "1" is used only in the message text; it does not reflect the bound the
		// quantity check applies.
		return getAtrQuantErrorMessage(retCode, "1", maxBound);
	}
	
	/**
	 * Returns the associated error message depending on the error code passed as a parameter. 
	 * This method is to be used with the primary quantity or secondary quantity methods.
	 *  
	 * @param retCode the code returned by the is..Quant methods.
	 * @param minBound the lower bound to be printed in a message
	 * @param maxBound the upper bound to be printed in a message
	 * @return the error message related to the the error code.
	 */
	public String getAtrQuantErrorMessage(int retCode, String minBound, String maxBound)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidNumeric;
				break;
			case 2:
				errMsg = NLS.bind(Messages.Mapping_outOfBounds, minBound, maxBound);
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message depending on the error code passed as a parameter. 
	 * This method is to be used with the directory block methods.
	 *  
	 * @param retCode the code returned by the isValidDirBlock methods.
	 * @return the error message related to the the error code.
	 */
	public String getAtrBlockErrorMessage(int retCode)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidNumeric;
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message depending on the error code passed as a parameter. 
	 * This method is to be used with the record length, block size methods.
	 *  
	 * @param retCode the code returned by the isValidRcdLength, isValidBlockSize methods.
	 * @param min the lower bound to be printed in a message
	 * @param max the upper bound to be printed in a message
	 * @return the error message related to the the error code.
	 */
	public String getAtrBlockErrorMessage(int retCode, String min, String max)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidNumeric;
				break;
			case 2:
				errMsg = NLS.bind(Messages.Mapping_outOfBounds, min, max);
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Returns the associated error message related to the isValidSpaceUnit method.
	 *  
	 * @return the associated error message related to the the error code.
	 */
	public String getSpaceValueErrorMessage()
	{
		return Messages.Mapping_invalidSpaceValue;
	}
	
	/**
	 * Returns the associated error message related to the isValidRcdFormat method.
	 *  
	 * @return the associated error message related to the the error code.
	 */
	public String getRcdFormatValueErrorMessage()
	{
		return Messages.Mapping_invalidRecfmValue;
	}
	
	/**
	 * Returns the associated error message related to the isValidDSType method.
	 *  
	 * @return the associated error message related to the the error code.
	 */
	public String getDSTypeValueErrorMessage()
	{
		return Messages.Mapping_invalidDSTypeValue;
	}
	
	/**
	 * Returns the associated error message depending on the error code passed as a parameter. 
	 * This method is to be used with any method which performs numeric format or limit range checking.
	 *  
	 * @param retCode the code returned by any method which performs numeric format or limit range checking.
	 * @param minBound the lower bound to be printed in a message
	 * @param maxBound the upper bound to be printed in a message
	 * @return the error message related to the the error code.
	 */
	public String getBoundedAtrErrorMessage(int retCode, String minBound, String maxBound)
	{
		String errMsg = null;
		switch (retCode){
			case 1:
				errMsg = Messages.Mapping_invalidNumeric;
				break;
			case 2:
				errMsg = NLS.bind(Messages.Mapping_outOfBounds, minBound, maxBound);
				break;
			default:
				break;
		}
		return errMsg;
	}
	
	/**
	 * Method to perform cross validation on dataset definition.
	 * Allowed key value pairs must be inline with values returned by method getDataSetDefinition.
	 *  
	 * @param datas the hash table containing attributes data
	 * @throws MappingException any cross checking error thrown by the method is wrapped into an exception
	 */
	public void crossValidation(HashMap<String, String> datas) throws MappingException
	{
		// Keys must match those produced by getDataSetDefinition; an absent key reads as null, and
		// every comparison below is exact and case-sensitive, so "u" is not treated as "U".
		String recfm = datas.get("record.format");
		String lrecl = datas.get("record.length");
		String blkSize = datas.get("block.size");
		
		String dsnType = datas.get("dataset.nametype");
		String dirb = datas.get("directory.blocks");
		String volumes = datas.get("allocation.volumes");
		String volume = datas.get("volume.unit");
		String unit = datas.get("space.units");
		String genUnit = datas.get("generic.unit");
		
		String msg = "";
		String field = "";
		// Checks run in order and the first failure throws, so only one error is reported per
		// call. With no record format this whole block is skipped and only the directory, volume
		// and blks rules further down apply.
		if(recfm != null)
		{
			// check blksize and lrecl when recfm = U
			if("U".equals(recfm)){
				// block size should be not empty
				if(blkSize == null){
					field = Messages.Mapping_invalidBlockSize;
					msg = Messages.Mapping_emptyBlockSize;
					throw new MappingException(getExceptionMsg(field,msg), "block.size");
				}
				else if("0".equals(blkSize)){
					field = Messages.Mapping_invalidBlockSize;
					msg = Messages.Mapping_emptyBlockSize;
					throw new MappingException(getExceptionMsg(field,msg), "block.size");
				}
				// record length should be not defined (null or zero)
				else if(lrecl != null && !"0".equals(lrecl)){
					field = Messages.Mapping_invalidRcdLength;
					msg = Messages.Mapping_nonZeroRcdLength;
					throw new MappingException(getExceptionMsg(field,msg), "record.length");
				}
			}
	
			// check lrecl is non null (except for Undefined datasets (check blksize))
			if(!"U".equals(recfm)){
				if(lrecl == null){
					field = Messages.Mapping_invalidRcdLength;
					msg = Messages.Mapping_emptyRcdLength;
					throw new MappingException(getExceptionMsg(field,msg), "record.length");
				}
				else if("0".equals(lrecl)){
					field = Messages.Mapping_invalidRcdLength;
					msg = Messages.Mapping_emptyRcdLength;
					throw new MappingException(getExceptionMsg(field,msg), "record.length");
				}
			}
	
			// check fixed blksize = lrecl
			if("F".equals(recfm) 
				|| "FA".equals(recfm) 
				|| "FM".equals(recfm)){				
				// block size be equal to lrecl
				if(lrecl != null  && blkSize != null && !lrecl.equals(blkSize)){
					field = Messages.Mapping_invalidBlockSize;
					msg = Messages.Mapping_nonEqualRcdLength;
					throw new MappingException(getExceptionMsg(field,msg), "block.size");
				}
			}
			
			// check fixed blksize = multiple lrecl
			if("FB".equals(recfm) 
				|| "FBA".equals(recfm)
				|| "FBM".equals(recfm)){
				if(lrecl != null && blkSize != null){
					// A non-numeric record length or block size throws NumberFormatException from
					// here instead of MappingException; the same holds for every parseInt below.
					int length = Integer.parseInt(lrecl);
					// "0" was already rejected above, but "00" parses to 0 and reaches here; this
					// guard keeps the modulo from throwing ArithmeticException.
					if(length != 0){
						int block = Integer.parseInt(blkSize);
						// The block must hold a whole number of records: record length 80 with
						// block size 27920 leaves 0 (349 records) and passes, while 27921 leaves 1
						// and fails.
						int rest = block % length;
						if(rest != 0){
							field = Messages.Mapping_invalidBlockSize;
							msg = Messages.Mapping_nomultiBlockSize;
							throw new MappingException(getExceptionMsg(field,msg), "block.size");
						}
					}	
				}
			}
			
			// check lrecl range
			if("VA".equals(recfm) 
				|| "VBA".equals(recfm)
				|| "VM".equals(recfm)
				|| "VBM".equals(recfm)){
				// Record lengths 1 to 4 are rejected for these formats; plain V and VB are not
				// listed and only get the block size check that follows.
				if(lrecl != null){
					int length = Integer.parseInt(lrecl);
					if(length < 5){
						field = Messages.Mapping_invalidRcdLength;
						msg = Messages.Mapping_lessfourRcdLength;
						throw new MappingException(getExceptionMsg(field,msg), "record.length");
					}
				}
			}
			
			// check blksize >= lrecl + 4
			if("V".equals(recfm) 
				|| "VB".equals(recfm)
				|| "VA".equals(recfm)
				|| "VBA".equals(recfm)
				|| "VM".equals(recfm)
				|| "VBM".equals(recfm)){
				
				// block size should be more or eq Lrecl + 4
				if(lrecl != null  && blkSize != null){
					int length = Integer.parseInt(lrecl); 
					int block = Integer.parseInt(blkSize);
					// The 4 extra bytes must fit within the block size: record length 255 needs a
					// block size of at least 259.
					if(block < length + 4){
						field = Messages.Mapping_invalidBlockSize;
						msg = Messages.Mapping_fourmoreBlockSize;
						throw new MappingException(getExceptionMsg(field,msg), "block.size");
					}
				}
			}
			
			// U formats were already required to have a nonzero block size above, so this only
			// adds the rule for the other formats when space is in blocks.
			if("blks".equals(unit) && !"U".equals(recfm))
			{
				// block size should be not empty
				if(blkSize == null){
					field = Messages.Mapping_invalidBlockSize;
					msg = Messages.Mapping_nonNullBlockSize;
					throw new MappingException(getExceptionMsg(field,msg), "block.size");
				}
				else if("0".equals(blkSize)){
					field = Messages.Mapping_invalidBlockSize;
					msg = Messages.Mapping_nonNullBlockSize;
					throw new MappingException(getExceptionMsg(field,msg), "block.size");
				}
			}
		}
		
		// directory block should be 0 or null
		if("library".equals(dsnType)){
			if(dirb != null && !"0".equals(dirb)){
				field = Messages.Mapping_invalidDirBlock;
				msg = Messages.Mapping_zeroDirBlock;
				throw new MappingException(getExceptionMsg(field,msg), "directory.blocks");
			}
		}
		
		// directory block should be non zero for PDS unless record format is U
		else if("pds".equals(dsnType)){
			// A PDS with no record format at all is not required to have directory blocks; only a
			// record format other than U triggers this rule.
			if((dirb == null || (dirb != null && "0".equals(dirb))) 
				&& recfm != null && !"U".equals(recfm)){
				field = Messages.Mapping_invalidDirBlock;
				msg = Messages.Mapping_InvalidPdsDirBlock;
				throw new MappingException(getExceptionMsg(field,msg), "directory.blocks");
			}
		}
		
		// directory block and volume should not be defined when allocation volumes are defined 
		if(volumes != null){
			if(dirb != null && !"0".equals(dirb)){
				field = Messages.Mapping_invalidDirBlock;
				msg = Messages.Mapping_zeroDirBlock;
				throw new MappingException(getExceptionMsg(field,msg), "directory.blocks");
			}
			else if(volume != null && !"".equals(volume)){
				field = Messages.Mapping_invalidVolume;
				msg = Messages.Mapping_nonEmptyVolume;
				throw new MappingException(getExceptionMsg(field,msg), "volume.unit");
			}
		}
		
		// generic unit should not be defined when volume number/serial is defined
		if(volume != null && genUnit != null){
			int tokenizerIndex = genUnit.indexOf(',');
			// The generic unit counts as carrying a volume count only when something follows the
			// first comma: "3390,2" conflicts with a volume, while "3390," and "3390" do not.
			if(tokenizerIndex != -1 && genUnit.length() > tokenizerIndex + 1){
				field = Messages.Mapping_invalidVolume;
				msg = Messages.Mapping_mutualExclusionVolume;
				throw new MappingException(getExceptionMsg(field,msg), "volume.unit");
			}
		}
		
		// block size should be defined and non zero when record format is null and space unit is blks
		if(recfm == null && "blks".equals(unit))
		{
			// block size should be not empty
			if(blkSize == null){
				field = Messages.Mapping_invalidBlockSize;
				msg = Messages.Mapping_nonNullBlockSize;
				throw new MappingException(getExceptionMsg(field,msg), "block.size");
			}
			else if("0".equals(blkSize)){
				field = Messages.Mapping_invalidBlockSize;
				msg = Messages.Mapping_nonNullBlockSize;
				throw new MappingException(getExceptionMsg(field,msg), "block.size");
			}
		}
		
	}
	
	/**
	 * Method to perform cross validation on dataset definition.
	 *  
	 * @param dsdef the dataset definition object
	 * @throws MappingException any cross checking error thrown by the method is wrapped into an exception
	 */
	public void crossValidationFromDef(IDataSetDefinition dsdef) throws MappingException
	{
		// The definition is flattened into the same key map, so both entry points share one set of
		// rules and one order.
		DatasetAllocation dsa = new DatasetAllocation();
		HashMap<String,String> datas = dsa.getDataSetDefinition(dsdef);
		crossValidation(datas);		
	}
	
	/**
	 * Construction of error message
	 * @param header the first part of the message
	 * @param foot the second part of the message
	 * @return complete string
	 */
	
	private String getExceptionMsg(String header, String foot)
	{
		// Produces "<header>: <foot>", with the field name first and the reason after it.
		StringBuffer bf = new StringBuffer();
		bf.append(header);
		bf.append(": ");
		bf.append(foot);
		return bf.toString();
	}
	
	/**
	 * Returns a list that contains all possible record format values
	 * values.
	 * 
	 * @return	a list of all allowed values 
	 */
	private String[] getRecfmList()
	{
		// A new array is built on each call, so callers cannot change the list for later calls.
		String[] recfmListValues = new String[13];
		
		recfmListValues[0] = "F"; 
		recfmListValues[1] = "FA"; 
		recfmListValues[2] = "FB"; 
		recfmListValues[3] = "FM";
		recfmListValues[4] = "FBA";
		recfmListValues[5] = "FBM";
		recfmListValues[6] = "V"; 
		recfmListValues[7] = "VA";
		recfmListValues[8] = "VB";
		recfmListValues[9] = "VM";
		recfmListValues[10] = "VBA";
		recfmListValues[11] = "VBM";
		recfmListValues[12] = "U";
		
		return recfmListValues;
	}
	
	/**
	 * Returns a list that contains all possible space unit format values
	 * values.
	 * 
	 * @return	a list of all allowed values 
	 */
	private String[] getSpaceUnitList()
	{
		String[] unitListValues = new String[3];
		
		unitListValues[0] = "trks";
		unitListValues[1] = "cyls";
		unitListValues[2] = "blks";
		
		return unitListValues;
	}
	
	/**
	 * Returns a list that contains all possible dataset type values
	 * values.
	 * 
	 * @return	a list of all allowed values 
	 */
	private String[] getDsnameTypeList()
	{
		// The shared static array is returned, not a copy; anything writing into it would change
		// the accepted types for every instance.
		return typeListValues;
	}
}
