/*
 * Holds one link: its target URI, content type, comment, extra info and link type id.
 */
package com.ibm.team.scm.web.dtos;

/**
 * Represents a link
 * 
 */
public class OslcLinkDTO {
	public String targetUri;
	public String linkTypeId;
	public String targetContentType;
	public String targetComment;
	public String targetExtraInfo;
}
