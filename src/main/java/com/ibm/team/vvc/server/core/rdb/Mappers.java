/*
 * Registers MyBatis mapped statements with a session factory by parsing a fixed list of plugin
 * resources. Each resource is opened by its platform:/plugin URL and passed through the current
 * RdbProvider, which can adjust database-specific data types. The result is parsed as mapper XML
 * into the factory's shared Configuration. Statements become reachable by their
 * namespace-qualified ids, such as the ones BinaryResource uses, only after init has parsed them,
 * so init has to run against the factory before sessions use those names.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.core.rdb.providers.RdbProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;

public class Mappers {

	/**
	 * Parsed in array order into one configuration. The .sql entries go through the same
	 * XMLMapperBuilder, so they must hold mapper XML despite their extension.
	 */
	private static final String[] mappers = new String[] {
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/SystemPropsMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/SystemMapper.xml",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/BinaryResource.xml",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/CounterMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/DimensionMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/ConfigurationSpaceMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/ChangeSetMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/PointMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/ConfigurationResourceMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/GlobalConfigurationResourceMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/DependencyMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/EnumerationValueMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/MappingMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/SettingMapper.xml", //$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/CompareProvidersStorageMapper.xml", //$NON-NLS-1$		
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/CompareProviderMapper.xml",	
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/SubspaceMapper.xml",//$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/mappers/ScopeEventRestriction.xml",//$NON-NLS-1$
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/queries/Queries.sql",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/queries/ConfigurationMappingsFinder.sql",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/queries/ChangesetService.sql",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/queries/ChangesetFunctions.sql",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/queries/ChangesetHelperService.sql",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/queries/ChangesetLinksFrontService.sql",
		"platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/queries/EventLogService.sql",
	};

	@SuppressWarnings("nls")
	static void init(SqlSessionFactory sqlSessionFactory) throws MalformedURLException, IOException {
		for (String mapper : mappers) {
			// Fetched on each pass but the same object every time, so each file adds to one shared
			// configuration.
			Configuration configuration = sqlSessionFactory.getConfiguration();
			// The platform scheme needs the Eclipse URL handler, so outside a running framework
			// new URL throws MalformedURLException; the provider sees the raw stream before the
			// parser does.
			InputStream inputStream = RdbProvider.instance.adjustDataTypes(new URL(mapper).openStream());
			// The path doubles as the resource name shown in parse errors, and the shared SQL
			// fragments map lets include elements refer to fragments defined in files parsed
			// earlier.
			XMLMapperBuilder mapperParser = new XMLMapperBuilder(inputStream, configuration, mapper,
					configuration.getSqlFragments());
			// A malformed file throws here and aborts init, leaving earlier files registered and
			// later ones not.
			mapperParser.parse();
		}
	}

}
