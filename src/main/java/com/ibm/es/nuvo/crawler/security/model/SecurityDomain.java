package com.ibm.es.nuvo.crawler.security.model;

import java.util.Properties;

/**
 * A SecurityDomain is a set of one or more services
 * that share an authentication (identity management)
 * state.
 *
 */
public interface SecurityDomain {
	
	/**
	 * @return The name of this security domain.
	 */
	public String getDomainName();
	
	/**
	 * Sets the domain name.
	 * @param domainName Security domain name.
	 */
	public void setDomainName(String domainName);
	
	/**
	 * Returns the additional information of a given domain. This
	 * information would be broker specific.
	 * 
	 * @return A set of name/value pairs.
	 */
	public Properties getDomainInformation();
	
	/**
	 * Sets the additional information of a given domain. This
	 * optional information would be broker specific. 
	 * 
	 * @param information	A map of name/value pairs for this security domain.
	 */
	public void setDomainInformation(Properties information);
}
