/*
 * Holds per-server cached values: a version number (-1 until set), its string form, an
 * email-exposure flag and a feature map. isCachedDataInvalid reports the public cacheInvalid flag.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.contentlibrary.utils.ICachedData;

import java.util.HashMap;

public class LCPerServerCacheData  implements ICachedData {

	public double 						_lcVersion 		= -1;
	public String 						_strVer			= null;
	public boolean						_emailExposed	;
	public HashMap<String, HashMap<String, String>>				_features		= new HashMap<String, HashMap<String, String>>(10);
	
	/**
	 * Gets the flag indicating whether the cache data is invalid.
	 */
	public final boolean isCachedDataInvalid() {
		return cacheInvalid;
	}
	
	public boolean cacheInvalid = false;

}
