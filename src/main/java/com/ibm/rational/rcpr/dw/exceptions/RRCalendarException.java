package com.ibm.rational.rcpr.dw.exceptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Calendar exception whose message is looked up in the localized calendar error properties.
 * 
 */
public class RRCalendarException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String ERRORMESSAGE = null;
	private String ERRORCODE = null;
	private String ERRORNUMBER = null;
	
	/**
	 * Initiates an instance of this Exception class.
	 * 
	 * @param errNum
	 *            the key of the error number that describes the exception
	 */
	public RRCalendarException(String errNum){
		
		String language = null;
		String errCode = null;
		int errNumber = 0;
		String pad="";
		String errMessage=null;
		Properties errCodes = null;
		
		// Read cal_errors.properties or cal_errors_XX.properties to evaluate error message.
		String locale = System.getProperty("user.language");	
		if (locale == null) 
			locale = "en";		
		// Later matches overwrite earlier ones, so order matters: "zh_CN" and "zh_TW" must follow
		// "zh" to override it.
		if (locale.contains("en")) 
			language = "en";
		if (locale.contains("de")) 
			language = "de";		
		if (locale.contains("es")) 
			language = "es";
		if (locale.contains("fr")) 
			language = "fr";	
		if (locale.contains("it")) 
			language = "it";
		if (locale.contains("jp")) 
			language = "jp";	
		if (locale.contains("ko")) 
			language = "ko";
		if (locale.contains("pl")) 
			language = "pl";	
		if (locale.contains("pt_BR")) 
			language = "pt_BR";
		if (locale.contains("zh")) 
			language = "zh";	
		if (locale.contains("zh_CN")) 
			language = "zh";
		if (locale.contains("zh_TW")) 
			language = "zh_TW";	
		if (locale.contains("ru")) 
			language = "ru";
		if (locale.contains("hu")) 
			language = "hu";
		if (locale.contains("cs")) 
			language = "cs";
	
		try {		
			errCodes = new Properties();	
			if (language == null || language.compareTo("en") == 0){
				errCodes.load( new FileInputStream("lang/cal_errors.properties"));
			} else {
				// Without a localized file, the English default file is used.
				if(!new File("lang/cal_errors_"+language+".properties").isFile()) 
					errCodes.load( new FileInputStream("lang/cal_errors.properties"));
				else
					errCodes.load( new FileInputStream("lang/cal_errors_"+language+".properties"));
			}
			ERRORNUMBER =errCodes.getProperty(errNum);
			// A missing key yields null here, and parseInt then throws an uncaught
			// NumberFormatException. Example: 4512 gives 12.
			errNumber    = Integer.parseInt(ERRORNUMBER) - 4500;
			// Pads to three digits, so 12 becomes "CRRRDMSGE012"; three or more digits get no pad.
			if(String.valueOf(errNumber).length()==1) pad="00"; 
			if(String.valueOf(errNumber).length()==2) pad="0";
			ERRORCODE = "CRRRDMSGE" + pad + String.valueOf(errNumber);
			ERRORMESSAGE = errCodes.getProperty(ERRORCODE);
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
			e.getStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.getStackTrace();
		}
	}
	/**
	 * Generates an exception message from the error number and the error message.
	 * 
	 * @return the message of the exception
	 */
	@Override
	public String getMessage() {
		// If loading fails, both fields stay null and this returns "null:null".
		return (ERRORNUMBER+":"+ERRORMESSAGE);
	}

}
