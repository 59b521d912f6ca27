package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;

import net.garvaza.lzstring.LZString;

/**
 * General compression class, wraps the underlying LZString.
 */
public class Compression extends DojoObject {
	/**
	 * Converts to JSON, then compresses
	 */
	public static String compress(Object obj) {
		String json = JsonIO.stringify(obj);
		// WebKit gets the plain compression, other browsers the UTF-16 form
		return dojo.isWebKit() ? LZString.compress(json) : LZString.compressToUTF16(json);
	}
	public static Object decompress(String compressed) {
		// Must pick the same form as compress, because a string made by the other form cannot be
		// read back. A null result from LZString gives null.
		String decompressed = dojo.isWebKit() ? LZString.decompress(compressed) :  LZString.decompressFromUTF16(compressed);
		return decompressed!= null ? JsonIO.<Object>parse(decompressed) : null;
	}
}
