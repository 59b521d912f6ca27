package com.ibm.team.jis.lqe.maintenance.rename;

/**
 * Rename treats getSource as a prefix of each TRS URL.
 */
public interface IURIPair {
	
	/**
	 * @return true if the URI source has been derived.
	 */
	public boolean getDerived();

	/**
	 * @return source URI the should start with the value the URI needs to be replaced
	 */
	public String getSource();

	/**
	 * @return target URI
	 */
	public String getTarget();

}
