package com.ibm.team.repository.common.internal.marshal.util;

import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.nio.BufferOverflowException;
import java.nio.CharBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.xml.type.internal.DataValue;

/*
 * A static utility class that contains methods to convert arbitrary Strings in HTML/XML appropriately.
 * Specifically, character entities are replaced appropriately, while control characters are converted
 * to their appropriate form specification.  
 */
public class XMLEscapeUtil {
	
	// A private class constructor to prevent instantiation of this utility.
	private XMLEscapeUtil(){}
	
	// Use the Messages class to get the Message strings for this Util.	
	private static final String NLS_INVALID_LOW_SURROGATE_CHARACTER = Messages.getServerString("XMLEscapeUtil.InvalidLowSurrogateChar"); //$NON-NLS-1$
	private static final String NLS_INVALID_HIGH_SURROGATE_CHARACTER = Messages.getServerString("XMLEscapeUtil.InvalidHighSurrogateChar"); //$NON-NLS-1$
	private static final String NLS_INVALID_XML_CHARACTER = Messages.getServerString("XMLEscapeUtil.InvalidXMLChar"); //$NON-NLS-1$
	
	/**
	 * Within convert this value is only ever the initial value of codePoint, so a valid surrogate
	 * pair is copied through unescaped rather than written as a hex character reference.
	 */
	private static final int MAX_UTF_MAPPABLE_CODEPOINT=0x10FFFF;	// note: special marker, indicating high/low surrogate handling is off!	
	
	// the following character arrays represent the HTML/XML escaped characters that are special
	// to the XML parser. 
	private static final char[] AMP = new char[] {'&','a','m','p',';'};
	private static final char[] LESS = new char[] {'&','l','t',';'};
	private static final char[] GREATER = new char[] {'&','g','t',';'};
	private static final char[] QUOTE = new char[] {'&','q','u','o','t',';'};
	
	//Character arrays for converting control chars into JSON unicode output
	private static final char[] UNICODE_ESCAPE = new char[] { '\\', 'u' };
	/**
	 * The two-character text backslash-u; decodeControlChars skips all work when its input does
	 * not contain it.
	 */
	private static final String ORIGINAL_UNICODE_LITERAL = new String(UNICODE_ESCAPE);
	private static final char[] NUL = new char[]  { '\\', 'u', '0','0','0','0' };
	private static final char[] SOH = new char[]  { '\\', 'u', '0','0','0','1' };
	private static final char[] STX = new char[]  { '\\', 'u', '0','0','0','2' };
	private static final char[] ETX = new char[]  { '\\', 'u', '0','0','0','3' };
	private static final char[] EOT = new char[]  { '\\', 'u', '0','0','0','4' };
	private static final char[] ENQ = new char[]  { '\\', 'u', '0','0','0','5' };
	private static final char[] ACK = new char[]  { '\\', 'u', '0','0','0','6' };
	private static final char[] BEL = new char[]  { '\\', 'u', '0','0','0','7' };
	private static final char[] BS = new char[]  { '\\', 'u', '0','0','0','8' };
	
	private static final char TAB_CHAR 	= 9;
	private static final char LF_CHAR 	= 10;
	private static final char CR_CHAR 	= 13; 
	
	/**
	 * TAB, LF and CR are legal XML characters, so they are written as numeric character references
	 * instead of backslash-u text, which keeps a parser's line-end and attribute-value
	 * normalization from altering them.
	 */
	private static final char[] TAB = new char[] {'&','#','x','9',';' }; // Valid XML
	private static final char[] LF = new char[] {'&','#','x','A',';' };  // Valid XML
	private static final char[] VT = new char[] { '\\', 'u', '0','0','0','B' };	
	private static final char[] FF = new char[] { '\\', 'u', '0','0','0','C' };
	private static final char[] CR = new char[] {'&','#','x','D',';' }; // Valid XML
	private static final char[] SO = new char[] { '\\', 'u', '0','0','0','E' };
	private static final char[] SI = new char[] { '\\', 'u', '0','0','0','F' };
	private static final char[] DLE = new char[] { '\\', 'u', '0','0','1','0' };
	private static final char[] DC1 = new char[] { '\\', 'u', '0','0','1','1' };
	private static final char[] DC2 = new char[] { '\\', 'u', '0','0','1','2' };
	private static final char[] DC3 = new char[] { '\\', 'u', '0','0','1','3' };
	private static final char[] DC4 = new char[] { '\\', 'u', '0','0','1','4' };
	private static final char[] NAK = new char[] { '\\', 'u', '0','0','1','5' };
	private static final char[] SYN = new char[] { '\\', 'u', '0','0','1','6' };
	private static final char[] ETB = new char[] { '\\', 'u', '0','0','1','7' };
	private static final char[] CAN = new char[] { '\\', 'u', '0','0','1','8' };
	private static final char[] EM = new char[] { '\\', 'u', '0','0','1','9' };
	private static final char[] SUB = new char[] { '\\', 'u', '0','0','1','A' };
	private static final char[] ESC = new char[] { '\\', 'u', '0','0','1','B' };
	private static final char[] FS = new char[] { '\\', 'u', '0','0','1','C' };
	private static final char[] GS = new char[] { '\\', 'u', '0','0','1','D' };
	private static final char[] RS = new char[] { '\\', 'u', '0','0','1','E' };
	private static final char[] US = new char[] { '\\', 'u', '0','0','1','F' };
	
	// Character array used in marshalling process
	private static final char[] BACKSLASH = new char[] { '\\', 'u', '0','0','5','C' };
	
	/**
	 * Indexed directly by character code, so entries must stay in code order from 0x00 to 0x1F.
	 * The TAB, LF and CR slots are never read, because those characters have their own cases.
	 */
	private static final char[][] CONTROL_CHARACTERS = {NUL, SOH, STX, ETX, EOT, ENQ, ACK, BEL, BS, TAB, LF, VT, FF, CR, SO, SI, DLE, DC1, DC2, DC3, DC4, NAK, SYN, ETB, CAN, EM, SUB, ESC, FS, GS, RS, US};
		
	
	/*
	 * Converts an arbitrary string and escapes the XML control characters correctly so it is valid for
	 * inclusion in HTML or XML output.
	 * 
	 * @param inputStr	String to be escaped
	 * @return String containing the output HTML/XML representation of the input string 
	 */
	public static String convert(String inputStr){
	    
	    // attempt first with a small buffer, assuming most strings won't have characters that need escaping.
	    try {
	        // First try a buffer 10% larger than the input (length 10 gives 11). An empty string
	        // loops zero times and is returned as is. A null input fails on length().
	        return convert(inputStr, (int)(inputStr.length() * 1.1));
	    } catch (BufferOverflowException boex) {
	        //unicode should grow no more than this length;
	        return convert(inputStr, inputStr.length() * 6);
	    }	
	}   
	private static String convert(String inputStr, int allocation) {
	    boolean processed = false;
	    String retVal = inputStr;
	    int processedLoops = inputStr.length();
	    char charValue='\0';
		int position = 0;
		int codePoint=MAX_UTF_MAPPABLE_CODEPOINT;
	    CharBuffer buf = CharBuffer.allocate(allocation);
	
	    while (processedLoops-- > 0 ) {
	        charValue = inputStr.charAt(position++);
	        switch (charValue) {
	            case Character.MIN_VALUE:
	            case 1:
	            case 2:
	            case 3:
	            case 4:
	            case 5:
	            case 6:
	            case 7:
	            case 8:
	            case 0xB:
	            case 0xC:
	            case 0xE:
	            case 0xF:
	            case 0x10:
	            case 0x11:
	            case 0x12:
	            case 0x13:
	            case 0x14:
	            case 0x15:
	            case 0x16:
	            case 0x17:
	            case 0x18:
	            case 0x19:
	            case 0x1a:
	            case 0x1b:
	            case 0x1c:
	            case 0x1d:
	            case 0x1e:
	            case 0x1f:
	                // backslashes directly before a control character are escaped as well
	                int backCnt, backStart = buf.position();
	                while (backStart != 0 && buf.get(backStart - 1) == UNICODE_ESCAPE[0])
	                    backStart--;
	                backCnt = buf.position() - backStart;
	                buf.position(backStart);
	                while (backCnt != 0) {
	                    replaceChars(buf, BACKSLASH);
	                    backCnt--;
	                }
	                // The control character is written as backslash-u plus four hex digits, which
	                // decodeControlChars turns back into the original char.
	                replaceChars(buf, CONTROL_CHARACTERS[charValue]);
	                processed = true;
	                break;
	                
	            case TAB_CHAR:
	                replaceChars(buf, TAB);
	    	        processed=true;
	    	        break;
	    	        
	            case LF_CHAR:
	                replaceChars(buf, LF);
	                processed=true;
	                break;
	    	        
	    	    case CR_CHAR:
	    	    	replaceChars(buf, CR);
	                processed=true;
	    	        break;
	    	        
	            case '&':
	                replaceChars(buf, AMP);
	                processed = true;
	                break;
	                
	            case '>':
	                //strictly use '>' here as '>' is required to be escaped only
	                //if ']]>' sequence is present. optimize: >
	                //check sequence only if preceded by ']'
	                if (position >= 3 && inputStr.charAt(position - 2) == ']'
	                        && inputStr.charAt(position - 3) == ']') {
	                    replaceChars(buf, GREATER);
	                    processed = true;
	                } else
	                    buf.append(charValue);
	                
	                break;
	                
	                
	            case '<':
	                replaceChars(buf, LESS);
	                processed = true;
	                break;
	                
	            case '"':
	                //only the double quote is escaped; single quotes are passed through
	                replaceChars(buf, QUOTE);
	                processed = true;
	                break;
	                
	            case 'u':
	                if (position >= 2 && inputStr.charAt(position - 2) == UNICODE_ESCAPE[0])
	                {
	                    replaceChars(buf, UNICODE_ESCAPE);
	                    processed = true;
	                }
	                else
	                    buf.append(charValue);
	                
	                break;
	                
	            default:
	            	// handle unicode sequences and emit as String hex appropriately based on target encoding
	
	            	if (!DataValue.XMLChar.isValid(charValue)) {
						//Character validity checking
	                	if (DataValue.XMLChar.isHighSurrogate(charValue)) {
	                		char highSurrogate = charValue;
		                	// Consumes the low surrogate from the loop count too. A high surrogate
		                	// as the last char is reported as an invalid high surrogate.
		                	if (processedLoops-- > 0){
		                		charValue = inputStr.charAt(position++);
		                		if (DataValue.XMLChar.isLowSurrogate(charValue)){
		                            if(codePoint==MAX_UTF_MAPPABLE_CODEPOINT){
			                			// buffer values so that the character is not escaped
		                            	buf.append(highSurrogate);
		                            	buf.append(charValue);
		                            } else {
		                            	// escape the supplementary character as a hex character reference
		                            	replaceChars(buf,"&#x".concat(Integer.toHexString(DataValue.XMLChar.supplemental(highSurrogate, charValue))).concat(";").toCharArray());
		                            	processed=true;
		                            }
		                            // Leaves the switch so the pair is not appended a second time
		                            // by the code below.
		                            break;
		                		} else {
		                        	String msg = NLS.bind(NLS_INVALID_LOW_SURROGATE_CHARACTER, Integer.toHexString(charValue), new Object[]{inputStr});
		                        	throw new RuntimeException(msg);
		                		}
		                	} else {
            					String msg = NLS.bind(NLS_INVALID_HIGH_SURROGATE_CHARACTER, Integer.toHexString(charValue), new Object[]{inputStr});
            					throw new RuntimeException(msg);
		                	}
						} else {
							String msg = NLS.bind(NLS_INVALID_XML_CHARACTER, Integer.toHexString(charValue), new Object[]{inputStr});
		                  	throw new RuntimeException(msg);
		            	}
	                }
	            	
		            // Valid characters up to the mappable limit are emitted directly, others as hex character references.
					if (charValue<=codePoint){
						buf.append(charValue); // handle valid value
					} else {
	                	replaceChars(buf,"&#x".concat(Integer.toHexString(charValue)).concat(";").toCharArray()); // escape unmapped value
	                	processed = true;
					}
					
	        } //end of switch
	    }
	
	    // When nothing was escaped, the original string instance is returned and the buffer is
	    // discarded.
	    if (processed)
	        retVal = new String(buf.array(), 0, buf.position());
	
	    return retVal;
	}

	/*
	 * Replaces the current buffer with the input control characters
	 * 
	 * @param buf	Buffer to add the replacement character
	 * @param replaceChar	Character array representing the escaped form of a character.
	 */
	private static void replaceChars(CharBuffer buf, char[] replaceChar){
	    // Throws BufferOverflowException when the buffer is too small; convert(String) relies on
	    // this to retry with the larger size.
	    buf.put(replaceChar, 0, replaceChar.length);
	}
	
	//Converts JSON control chars back into chars
	public static String decodeControlChars(String cStrValue)
	{
	    if(cStrValue == null)
	        throw new IllegalArgumentException("value must not be null"); //$NON-NLS-1$
	    
	    // The input is returned unchanged unless it contains a backslash-u sequence.
	    if(cStrValue.indexOf(ORIGINAL_UNICODE_LITERAL) == -1)
	        return cStrValue;
	    
	    try
	    {
	        int procLoops = cStrValue.length();
	        int sLoc = 0;
	
	        StringBuffer buf = new StringBuffer(procLoops);
	
	        char nextChar;
	
	        while(sLoc < procLoops)
	        {
	            nextChar = cStrValue.charAt(sLoc++);
	
	            //look ahead
	            if(nextChar == UNICODE_ESCAPE[0] && sLoc + 1 < procLoops)
	            {
	                if(cStrValue.charAt(sLoc) == UNICODE_ESCAPE[0] && cStrValue.charAt(sLoc + 1) == UNICODE_ESCAPE[1])
	                {
	                    buf.append(ORIGINAL_UNICODE_LITERAL);
	                    sLoc += 2;
	                }
	                else if(cStrValue.charAt(sLoc) == UNICODE_ESCAPE[1] && sLoc + 4 < procLoops)
	                {
	                    String uniFrag = cStrValue.substring(sLoc + 1, sLoc + 5);
	                    int irep = Integer.parseInt(uniFrag, 16);
	                    buf.append((char)irep);
	                    sLoc += 5;
	                }
	                else buf.append(nextChar);
	            }
	            else buf.append(nextChar);
	        }
	
	        cStrValue = buf.toString();
	    }
	    catch(Throwable ex)
	    {
	                       
	        String message = NLS.bind(Messages.getServerString("XMLEscapeUtil.ErrorUnrecognizedControlSequence"), cStrValue, new Object[0]); //$NON-NLS-1$
	        _logger.error(message, ex);
	    }
	
	    return cStrValue;
	}
	
	//Logging
	private static Log _logger = LogFactory.getLog(XMLEscapeUtil.class);
}
