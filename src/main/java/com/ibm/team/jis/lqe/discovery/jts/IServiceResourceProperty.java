package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.Literal;

/**
 * Interface used to abstract access to values of service resource properties
 */
public interface IServiceResourceProperty extends com.ibm.team.jfs.app.discovery.IServiceResourceProperty {

	public String getPropertyName();
	
	public boolean isLiteral();

	public boolean isResource();
	
	public String getLiteral();

	/**
	 * The Jena literal form, next to the plain string from getLiteral.
	 */
	public Literal getRDFLiteral();
	
	public String getResourceURI();

}
