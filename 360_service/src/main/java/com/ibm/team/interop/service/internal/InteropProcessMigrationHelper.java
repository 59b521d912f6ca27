/*
 * Migrates a process specification by pulling cq gateway and connection attribute values out of
 * the XML with regular expressions and saving them on the migration blackboard under a key built
 * from the current container's UUID. It then cuts the Interop sync-preferences configuration-data
 * element out of the XML and returns the result. Extraction reads the unmodified input before
 * removal runs.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A migration helper that moves Interop configuration properties from the specification to
 * the blackboard and removes the Interop configuration data from the specification.
 */
public class InteropProcessMigrationHelper extends AbstractProcessMigrationHelper {

	/**
	 * The full blackboard key is this prefix followed directly by the container's UUID string.
	 */
	public static final String BLACKBOARD_PROPERTIES_KEY_PREFIX = "com.ibm.team.interop.migration.process."; //$NON-NLS-1$

	/**
	 * These are the property names under which the extracted values are stored.
	 */
	public static final String CQ_GATEWAY_URI_PROPERTY = "cqGatewayUri";
	public static final String CQ_DBSET_PROPERTY = "cqDbSet";
	public static final String CQ_USERDB_PROPERTY = "cqUserDb";

	private static final String EMPTY_VALUE = "";


	@Override
	public String migrateSpecification(final String specificationXml, final String originalXml, final String exportedVersion,
									   final String currentVersion) throws TeamRepositoryException {
		// Extraction scans the original specification, so any values inside the element that
		// removal cuts out are still captured.
		extractConfigData(specificationXml);
		return removeConfigData(specificationXml);
	}

	private static final Pattern CQ_GATEWAY_URI_PATTERN = Pattern.compile("<cqGateway\\s+uri=\"([^\"]+)\"");
	/**
	 * The pattern has no DOTALL flag, so `.*` stays on the tag's line. Because it is greedy, the
	 * last dbSet attribute on that line wins.
	 */
	private static final Pattern CQ_CONNECTION_DBSET_PATTERN = Pattern.compile("<cq_connection\\s+.*dbSet=\"([^\"]+)\"");
	private static final Pattern CQ_CONNECTION_DB_PATTERN = Pattern.compile("<cq_connection\\s+.*db=\"([^\"]+)\"");

	private void extractConfigData(final String specificationXml) throws TeamRepositoryException {
		String cqGatewayUri = null;
		String cqDbSet = null;
		String cqUserDb = null;

		Matcher m = CQ_GATEWAY_URI_PATTERN.matcher(specificationXml);
		if (m.find())
			cqGatewayUri = m.group(1);
		// Without a gateway URI nothing is stored, but the configuration element is still removed
		// afterwards.
		if (cqGatewayUri == null || cqGatewayUri.length() == 0)
			return; // there is nothing to extract

		m = CQ_CONNECTION_DBSET_PATTERN.matcher(specificationXml);
		if (m.find())
			cqDbSet = m.group(1);
		m = CQ_CONNECTION_DB_PATTERN.matcher(specificationXml);
		if (m.find())
			cqUserDb = m.group(1);

		IMigrationDataStore dataStore = getContext().getMigrationDataStore();;
		IArbitraryProperties properties = IArbitraryProperties.FACTORY.createArtitraryProperties();
		IProcessContainer container = getContext().getCurrentContainer();

		// simply store the values as is, do not make a decision about whether they should be used
		properties.setString(CQ_GATEWAY_URI_PROPERTY, cqGatewayUri);
		// A missing dbSet or db is stored as an empty string, so all three properties are always
		// present once a gateway URI is found.
		properties.setString(CQ_DBSET_PROPERTY, (cqDbSet == null) ? EMPTY_VALUE : cqDbSet);
		properties.setString(CQ_USERDB_PROPERTY, (cqUserDb == null) ? EMPTY_VALUE : cqUserDb);

		final String propertiesKey = new StringBuilder(BLACKBOARD_PROPERTIES_KEY_PREFIX).append(container.getItemId().getUuidValue()).toString();
		dataStore.storeArbitraryProperties(propertiesKey, properties);
	}

	private static final Pattern CONFIG_DATA_START_PATTERN = Pattern.compile("<configuration-data\\s+.*id=\"com.ibm.team.interop.configuration.syncPreferences\"");

	private String removeConfigData(String specificationXml) throws TeamRepositoryException	{
		Matcher m = CONFIG_DATA_START_PATTERN.matcher(specificationXml);
		if (!m.find())
			return specificationXml;
		int start = m.start();
		// The search starts at the matched opening tag, so an earlier closing tag cannot be picked
		// up.
		int end = specificationXml.indexOf("</configuration-data", start);
		if (end < 0)
			throw new TeamRepositoryException("Cannot find end tag for Interop configuration-data element");
		// This advances from the closing tag's name to its terminating '>'.
		end = specificationXml.indexOf('>', end);
		if (end < 0)
			throw new TeamRepositoryException("Cannot find '>' in end tag for Interop configuration-data element");

		// The result keeps the text up to one character before the match start and everything
		// after the end tag's '>'.
		return specificationXml.substring(0, start - 1) + specificationXml.substring(end + 1);
	}
}
