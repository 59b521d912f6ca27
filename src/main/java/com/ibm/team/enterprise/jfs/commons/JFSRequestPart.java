/*
 * Bundles a multipart request part with its HTTP action and its target storage area and slug, plus
 * a content location that is set after construction.
 */
package com.ibm.team.enterprise.jfs.commons;

import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;

public class JFSRequestPart
{
	private HttpRequestPart part;
	private IConstants.HttpSupportedActions action;
	private String storageAreaURI;
	private String slug;
	private String contentLocation;
			
	public JFSRequestPart(HttpRequestPart part, IConstants.HttpSupportedActions action, String storageAreaURI, String slug)
	{
		this.part = part;
		this.action = action;
		this.storageAreaURI = storageAreaURI;
		this.slug = slug;
	}
	public HttpRequestPart getPart()
	{
		return part;
	}
	public IConstants.HttpSupportedActions getAction()
	{
		return action;
	}
	public String getStorageAreaURI()
	{
		return storageAreaURI;
	}
	public String getSlug()
	{
		return slug;
	}
	public String getStorageURI()
	{
		// No separator check is made: area "area" and slug "doc" give "area/doc", an area ending
		// in "/" gives a double slash, and a null slug gives "area/null".
		String result = storageAreaURI + "/" + slug;
		return result;
	}
	public String getContentLocation()
	{
		return contentLocation;
	}
	public void setContentLocation(String contentLocation)
	{
		this.contentLocation = contentLocation;
	}
	
}
