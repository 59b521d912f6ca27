package com.ibm.team.jfs.app.util.jpimapping;

/**
 * Maps between the lasting identifiers of resources (JPIs) and the URLs they are served at.
 */
public interface IJPIMappingService {

	/**
	 * @return whether any mapping is known
	 */
	boolean hasMappings() throws JPIMappingException;

	/**
	 * @return the URL the JPI is served at; the JPI itself where no mapping applies
	 */
	String jpiToUrl(String jpi) throws JPIMappingException;

	/**
	 * @return the JPI of the URL; the URL itself where no mapping applies
	 */
	String urlToJpi(String url) throws JPIMappingException;

	/**
	 * @return the entity tag of the mappings, which changes whenever they change; null while there
	 *         are none
	 */
	String getMappingsEtag() throws JPIMappingException;

	/**
	 * @return the time of the last change of the mappings as an RFC 822 date; null while there are
	 *         none
	 */
	String getMappingsLastModified() throws JPIMappingException;
}
