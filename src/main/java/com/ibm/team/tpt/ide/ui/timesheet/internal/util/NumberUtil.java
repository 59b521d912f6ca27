package com.ibm.team.tpt.ide.ui.timesheet.internal.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberUtil {

	private NumberFormat fNumberFormatChecker;
	
	private NumberUtil(){
		fNumberFormatChecker = NumberFormat.getInstance(Locale.getDefault());
	}
	
	private NumberFormat getNumberFormatter(){
		return fNumberFormatChecker;
	}
	
	/**
	 * Created on first use and then shared, so the formatter keeps the locale that was the default
	 * at that moment.
	 */
	private static NumberUtil fNumberUtil = null;
	
	private static NumberUtil getInstance(){
		if (fNumberUtil == null)
			fNumberUtil = new NumberUtil();
		return fNumberUtil;
	}
	
	public static double parseHours(String expression, double defaultValue){
		double hoursSpent = defaultValue;
		
		try{
			// Parsing reads the longest valid prefix, so "7.5h" gives 7.5. An empty string falls
			// back to defaultValue, but a null expression is not caught.
			Number someNum = getInstance().getNumberFormatter().parse(expression);
			hoursSpent = someNum.doubleValue();
			
		} catch (ParseException e) {
			hoursSpent = defaultValue;
		}
		
		return hoursSpent;
		
	}
	
	/**
	 * This method takes a number value and formats it according to the Locale
	 * @param numberValue double number
	 * @return String that has the formatted number according the locale
	 */
	public static String formatHours(double numberValue){
		return getInstance().getNumberFormatter().format(numberValue);
		
	}
}
