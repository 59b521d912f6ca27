package com.ibm.team.scm.web.dtos;

/**
 * Extends VersionedContent, so it also carries size; encoding fields mirror those on
 * VersionableContent.
 */
public class FileContent extends VersionedContent {
	// encoding settings of the content
	public int lineDelimiterSetting;
	public String characterEncoding;
}
