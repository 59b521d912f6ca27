package com.ibm.team.scm.web.dtos;

public class VersionableContent {
	/**
	 * Size is a long, so content beyond the int range is representable.
	 */
	public long size;
	
	// encoding settings of the content
	public int lineDelimiterSetting;
	public String characterEncoding;

	// string hash for the file resource content
	public String stringHash;
}
