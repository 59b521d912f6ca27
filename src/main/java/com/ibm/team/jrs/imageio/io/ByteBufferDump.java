package com.ibm.team.jrs.imageio.io;

import java.io.PrintStream;

/**
 * Hex and octal dump (using similar format to hexdump -C)
 */
public class ByteBufferDump {
	
	/**
	 * Dump formats
	 */
	private enum Format {hex, octal}
	
	
	/**
	 * Print a hexadecimal dump to standard out.
	 * @param bytes the buffer to dump
	 */
    public static void hex(ByteBuffer bytes) {
    	dump(System.out, bytes.array(), Format.hex);
    }
    
    /**
     * Print an octal dump to standard out.
     * @param bytes the buffer to dump
     */
    public static void octal(ByteBuffer bytes) {
    	dump(System.out, bytes.array(), Format.octal);
    }
    
    /**
     * Output a dump to the output stream.
     * @param out the output stream
     * @param bytes the bytes to dump
     * @param format hexadecimal or octal display
     */
    private static void dump(PrintStream out, byte[] bytes, Format format) {
    	String formatter = (format == Format.hex) ? "%02X" : "%02o";
    	StringBuffer ascii = new StringBuffer();
    	StringBuffer hex = new StringBuffer();
    	for(int i = 0; i < bytes.length; i++) {
    		byte b = bytes[i];
    		ascii.append(Character.isISOControl((char)b) ? '.' : (char)b);
    		// With a Byte argument, %X and %o print the value unsigned, so -1 shows as FF.
    		hex.append(String.format(formatter, b) + " ");
    		
    		if(i > 1) {
    			// 16 bytes go on each line, with an extra "== " after the eighth.
    			if((i + 1) % 16 == 0) {
    				out.println(hex.toString() + " | " + ascii.toString());
    				ascii = new StringBuffer();
    				hex = new StringBuffer();
    			}
    			else if((i + 1) % 8 == 0) {
    				hex.append("== ");
    			}
    		}
    	}
    	
    	int pad = ascii.toString().length();
		if(pad > 0) {
			if(pad < 8)
				pad--; // short lines lack the "== " separator of full lines
			// Pads the hex column to a full line's 51 characters. With 5 trailing bytes, the hex
			// is 15 characters, pad becomes 4, and 36 spaces are added.
			hex.append("                                                                        ".substring(0, (16 - pad) * 3));
		}
		out.println(hex.toString() + "| " + ascii.toString());
    }
}
