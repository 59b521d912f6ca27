package com.ibm.team.serversplit.handler;

/**
 * Abstract handler
 *
 */
public interface IComponentHandler {

	/**
	 * register the namespace uri
	 * 
	 * @param namespaceURI
	 */
	public void setNamespaceURI(String namespaceURI);

	/**
	 * get the namespace uri
	 * 
	 * @return the namespace uri
	 */
	public String getNamespaceURI();

	/**
	 * get the name of the component
	 * 
	 * @return the name of the component
	 */
	public String getName();

	/**
	 * set the name of the component
	 * 
	 * @param name
	 */
	public void setName(String name);

}
