/*
 * Holds one license user's details: name, host, key, time, display name and license count, each
 * set only by the constructor and read back through getters.
 */
package com.ibm.rcl.ibmratl;

public class UserInfo {
	private String szName ;
	private String szHost ;
	private String szKey;
	private String szTime;
	private String szDisplayName;
	private int    iNumLicenses;

	/**
	 * Stores each argument as given with no checks, so null strings or a negative count pass
	 * straight through to the getters.
	 */
	public UserInfo(	String szName,
						String szHost,
						String szKey,
						String szTime,
						String szDisplayName,
						int numLic
					)
	{
		this.szName = szName;
		this.szHost = szHost;
		this.szKey    = szKey;
		this.szTime = szTime;
		this.szDisplayName = szDisplayName;
		this.iNumLicenses = numLic;
	}

	public String getName(){ return szName; }
	public String getHost(){ return szHost; }
	public String getKey(){ return szKey; }
	public String getTime(){ return szTime; }
	public int  getNoOfLicenses () { return iNumLicenses; }
	public String getDisplayName(){
		return szDisplayName;
	}
}
