/*
 * A resource handler bound to a folder; getContext names the prefix of the URIs it serves.
 */
package com.ibm.team.qp.internal.resources;

public interface IContextualResourceHandler extends IResourceHandler{
	
	String getContext();
}
