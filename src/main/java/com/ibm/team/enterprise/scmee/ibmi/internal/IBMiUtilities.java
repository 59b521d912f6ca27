package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharConverter;

import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class IBMiUtilities {
	//	use zero width non-joiner to locate start / end postions of DBCS
    private static final char SOSI_SPLITTER = (char) 0x200C;
    private static final String SOSI_SPLITTER_STRING = String.valueOf(SOSI_SPLITTER);
	/**
	 * Only for these target CCSIDs is the text split at marker characters and converted piece by
	 * piece.
	 */
	private static final List<Integer> mixedDBCSccsids = Arrays.asList(new Integer[] { 
			930, 932, 933, 934, 935, 936, 937, 938, 939, 942, 943, 944, 946, 948, 949, 950,
			 954, 956, 957, 958, 959, 964, 965, 970, 1363, // DBCS M
			1364, 1381, 1383, 1386,1388, 1399, // DBCS M
			5026, 5035, 5050, 5052, 5053, 5054, 5055, // DBCS M
			17354, // DBCS G
			25546, // DBCS G
			33722 }); // DBCS M

    /**
     * Written by removeSplitters and read right after by getRecordFormat. Two conversions running
     * at once share it.
     */
    private static List<Integer> _stringIndices;
	private static final int EOR=-1;
   
	/**
	 * Doubles every apostrophe, e.g. "it's" becomes "it''s". Null gives "".
	 */
	public static String massageTextDescription(String textDescription) {
		if (textDescription == null) {
			return "";
		}
		final StringBuffer temp = new StringBuffer(textDescription);
		final String quote = "'"; //$NON-NLS-1$
		int x = -1, y = 0;
		while ((x = temp.indexOf(quote, y)) != -1) {
			// found a match
			if (x >= temp.length() -1) {
				// if then end of string
				temp.append(quote);
				break;
			} else {
				// insert the quote
				temp.insert(x + 1, quote);
				// Skips past the pair so the inserted quote is not doubled again.
				y = x + 2;
			}
		}
		return temp.toString();
	}
	
	/**
	 * For a mixed DBCS CCSID, the zero width non-joiner markers are removed and the text is
	 * converted in pieces split at their positions, then the pieces are joined. For example, "ab",
	 * marker, "XY", marker, "cd" becomes "abXYcd" with markers at 2 and 4. That gives points (3,4)
	 * and (5,EOR), so "ab", "XY" and "cd" are converted separately. With no markers, or any other
	 * CCSID, the whole string is converted at once.
	 */
	public static byte[] convClientStringToHostBytes(int targetCCSID, AS400 as400, String source) throws UnsupportedEncodingException{		

		Vector<Point> overrideFormat = null;
		
		//Check to see if target ccsid supports DBCS
        if (mixedDBCSccsids.contains(targetCCSID)){
        	
			//Strip out the zero width non-joiner characters from the source string 
			//The zero width non-joiner characters mark where the DBCS characters start and stop 
			source = removeSplitters(source);
			
			//Retrieve a Vector containing start/end positions for DBCS characters in the source string
			overrideFormat = getRecordFormat();
		} 

		//The Vector overrideFormat will be populated with data if the targetCCSID supports DBCS
		//If the targetCCSID is blank or doesn't support DBCS overrideFormat will have zero elements	
		Vector<byte[]> result  = new Vector<byte[]>();
		if (overrideFormat!=null && !overrideFormat.isEmpty()){
			int x = 0, y = 0;
			int start = 0;
			int arrayLen = 0;
			
			//Retrieve DBCS start / end positions from vector and use these positions to
			//convert DBCS positions into a EBCDIC byte array.  Non-DBCS positions 
			//are converted into separate EBCDIC byte array(s).  
			for (int index =0;  index < overrideFormat.size(); index++){
				Point point = (Point)overrideFormat.elementAt(index);
				x = point.x;
				y= point.y;
				
				// EOR means the piece runs to the end of the stripped string.
				if (y==EOR){
					y = source.length();
				}
				
				if(start < x-1){
					//Non-DBCS text lies between the end of the previous segment and
					//the start of this DBCS segment (x minus 1).
					//It is converted to its own EBCDIC byte array, followed by the
					//DBCS segment from x minus 1 up to y.
										
					//Byte array containing non-DBCS data						
			        byte[] temp = CharConverter.stringToByteArray(targetCCSID, as400, source.substring(start, x-1)); 
			        result.add(temp);
		        	arrayLen =arrayLen + temp.length;
		        	
		        	//Byte array containing DBCS data
			        temp = CharConverter.stringToByteArray(targetCCSID, as400, source.substring(x-1, y)); 
			        result.add(temp);
		        	arrayLen =arrayLen + temp.length;
		        	start = y;						
				} else {
					//Byte array containing DBCS data
			        byte[] temp = CharConverter.stringToByteArray(targetCCSID, as400, source.substring(x-1, y)); 
			        result.add(temp);
		        	arrayLen =arrayLen + temp.length;
		        	start = y;
				}
			}
			
			//Copy all the byte arrays from the Vector result into a single byte array byteResult
			byte[] byteResult = new byte[arrayLen];
			int position = 0;
			int length = 0;
			for (int index =0;  index < result.size(); index++){
				 byte[] temp = (byte[]) result.get(index);
				 length = temp.length;
				 System.arraycopy(result.get(index), 0, byteResult, position, length);
				 position = position + length;
			}			

			return  byteResult;
		}else{
			// No DBCS segments: convert the whole string directly
			return CharConverter.stringToByteArray(targetCCSID, as400, source);
		}
	}
	
	/**
	 * @param line client side String optionally containing Shift Out, 
	 * Double-byte Char Set(s)(DBCS), Shift In characters
	 * @return String with  Shift Out / Shift In characters removed
	 */
	private static String removeSplitters(String line) {
		// Records each marker's index in the stripped string. The search resumes at the same index
		// because the next character shifts into the deleted slot, so adjacent markers both give
		// that index.
		StringBuffer lineBuf = new StringBuffer(line);
		_stringIndices = new LinkedList<Integer>();
		int start = 0;
		int found = -1;
		do {
			found=lineBuf.indexOf(SOSI_SPLITTER_STRING, start);
			if(found!=-1)
			{
				//check if we found a Shift Out/Shift In splitter		
					lineBuf.deleteCharAt(found);
					_stringIndices.add(new Integer(found));
			}
			start=found;
		} while(found!=-1);

		return lineBuf.toString();
	}
	
	/**
	 *  method to the the format vector for the file, instead of doing a query to the remote system i will
	 *  assume who ever created this file put the begin DBCS and end DBCS characters into the file, if not then
	 *  this code will not work.
	 *  this assumption is made based on a previous assumption that if they place the Begining and ending DBCS characters
	 *  i the file this program does not know how to decode the file.
	 *  
	 *  NOTE: the value from the last method call must be used, so should call removeSplitters() before this one so
	 *        _stringIndices data member is valid.
	 *  
	 * @return Vector<Point> represinting the DBCS, SI points.
	 */
	private static Vector<Point> getRecordFormat(){
		// Each point's x is one past a marker index, and its y is the next marker index, or EOR
		// for the last one.
		Vector<Point> points = new Vector<Point>();
		Point lastPoint;
		int index;
		if(!_stringIndices.isEmpty()){
			lastPoint = new Point(((Integer)_stringIndices.get(0)).intValue()+1, -1);
			
			for(int i=1; i<_stringIndices.size(); i++){
				index = ((Integer)_stringIndices.get(i)).intValue();
				lastPoint.y = index;
				points.add(lastPoint);
				lastPoint = new Point(index+1, -1);
			}
			
			points.add(lastPoint);
		}
		
		return points;
	}
}
