/*
 * Parses a UTF-8 CSV stream into a String[][] with one row per record. csv2Array calls readLine
 * for each record, which may span newlines inside quotes, and breakField to split it. The
 * separator and the row and column counters are static, so all calls and instances share them.
 */
package com.ibm.rqm.datapool.service.util;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.datapool.service.rest.internal.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class CSVParser {
	
	/**
	 * di1 counts rows read; breakField overwrites di2 with the field count of the latest row.
	 */
	static int di1 = 0;
	static int di2 = 0;
	static String separator = ",";
	private static ITracer tracer; 
	private static final Class<CSVParser> CLAZZ = CSVParser.class;
	
	/**
	 * Stores the tracer in the static field, so it also applies to later static calls.
	 */
	public CSVParser(ITracer iTracer) {
		tracer = iTracer;
	}
	
	public CSVParser() {
		
	}

	public static String[][] csv2Array(InputStream is) throws Exception {
		ITracer logger = getLogger();
		logger.trace(CLAZZ, "csv2Array", Util.paramsToString(is));
		String[][] resultArray = null;
		String lineStr =null;
		di1 = 0;
		di2 = 0;
		List<String[]> lineList = new LinkedList<String[]>();
		InputStreamReader isr = new InputStreamReader(is,"UTF-8");
		BufferedReader br = new BufferedReader(isr);
		StringBuffer lineBuffer = null;
	
		while(true) {		
			lineBuffer = new StringBuffer();	
			
			// readLine returns 0 both at end of stream and after an IOException, so either one
			// ends parsing with the rows read so far.
			if (0 == readLine(br,lineBuffer)){			
				// The second dimension comes from the last row, but each slot is then replaced by
				// its own row array, so rows of 3 and then 2 fields keep lengths 3 and 2.
				resultArray = new String[di1][di2];	
				for (int i = 0; i < lineList.size(); i ++){
					resultArray[i] = (String[]) lineList.get(i);
				}	
				logger.trace(CLAZZ, "csv2Array", Util.paramsToString(is ));
				return resultArray;	
			}else{
				lineStr = lineBuffer.toString();
			}
		
			// Only the first record picks the separator; later rows are split with it.
			if (di1 == 0){
				separator = getSeparator(lineStr).toString();
			}
			
			di1 ++;
			lineList.add(breakField(lineStr));
		}	
	}
	
	/**
	 * An unquoted newline ends the record and is dropped, and an unquoted carriage return is
	 * skipped. Quotes are kept for breakField. A blank line still counts one character, so it
	 * becomes a row with no fields.
	 */
	private static long readLine(BufferedReader br , StringBuffer lineBuffer) {
		ITracer logger = getLogger();
		logger.trace(CLAZZ, "readLine", Util.paramsToString(br));
		int charValue = 0;	
		boolean even = false;
		long charRead = 0;
		
		try {
			while ((charValue = br.read()) != -1){							
					char ch = (char) charValue;
					charRead++;
					
					if ((char) ch == '\"') {
						even = !even;
					}else if ((char) ch == '\n'){
						if (!even){
							break; 	
						}
					}else if ((char) ch == '\r') {
						if (!even){
							continue; 	
						}
					}
					lineBuffer.append((char) ch);
	
			}
		} catch (IOException e) {
			charRead = 0;
		}
		logger.trace(CLAZZ, "readLine", Util.paramsToString( lineBuffer ));
		return charRead;
	}
	
	/**
	 * Reads a field in quoted mode when it starts with a quote: inside it, separators are kept and
	 * a doubled quote becomes one. For example, "x,""y""",z splits into x,"y" and z.
	 */
	private static String[] breakField(String str) {
		ITracer logger = getLogger();
		logger.trace(CLAZZ, "breakField", Util.paramsToString(str));
		int tempDi2 = 0;
		List<String> tempList = new LinkedList<String>();
		String[] resultArray = null;
		boolean even = false;
		
		LinkedList<Character> ll = new LinkedList<Character>();
		// The first quoted field clears this flag for the rest of the record, so later fields keep
		// their spaces.
		boolean isTrim = true;

		for (char c : str.toCharArray()){
			ll.offer(c);
		}
		
		while (ll.size() != 0){
			if (ll.peek().toString().equals("\"")){
				ll.remove();
				even = true;
				isTrim = false;
			}
			
			StringBuffer sb = new StringBuffer();	
			
			while (ll.size() != 0){
				if (ll.peek().toString().equals(separator)){
					if(even){
						sb.append(ll.remove().toString());
					}else{
						ll.remove();
						break;
					}
				}else if (ll.peek().toString().equals("\"")){
					if (even){
						ll.remove();
						even = reverse(even);
					}
					else{
						even = reverse(even);
						sb.append(ll.remove().toString());
					}
				}else{
					sb.append(ll.remove().toString());
				}
			}
			
			if (isTrim){
				tempList.add(sb.toString().trim());
			}
			else{
				tempList.add(sb.toString());
			}
			tempDi2 ++;
		}
		
		resultArray = new String[tempDi2];
		di2 = tempDi2;	
		tempList.toArray(resultArray);
		logger.trace(CLAZZ, "breakField", Util.paramsToString( str ));
		return resultArray;
	}
	
	/**
	 * Returns the first comma or semicolon outside quotes, defaulting to a comma; "a;b";c,d gives
	 * ';' because the quoted semicolon is skipped.
	 */
	public static Character getSeparator(String str){
		ITracer logger = getLogger();
		logger.trace(CLAZZ, "getSeparator", Util.paramsToString(str ));
		boolean even = true;
		Character res = ',';
		
		for (int i = 0; i < str.length(); i++){
			char ch = str.charAt(i);
			if (ch == '\"'){
				even = !even;
			}
			else{
				if (ch == ','){
					if (even){
						res = ',';
						break;
					}
				}
				else if (ch == ';'){
					if (even){
						res = ';';
						break;
					}
				}
			}
		}
		
		logger.trace(CLAZZ, "getSeparator", Util.paramsToString (str));
		return res;
	}
	
	private static boolean reverse (boolean bool){
		ITracer logger = getLogger();
		logger.trace(CLAZZ, "reverse", Util.paramsToString( bool ));
		logger.trace(CLAZZ, "reverse", Util.paramsToString( bool ));
		return !bool;
	}
	
	private static ITracer getLogger() {
		ITracer logger;
		if (tracer == null)
		{
			logger = RlmTracer.getTracer("com.ibm.rqm.datapool.service");
			
		}
		else
		{
			logger = tracer;
		}
		return logger;
	}
}
