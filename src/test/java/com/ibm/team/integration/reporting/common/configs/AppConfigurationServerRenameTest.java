package com.ibm.team.integration.reporting.common.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.jfs.app.util.urlmapping.internal.URLMappingEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppConfigurationServerRenameTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void serverRenameRewritesTheConfiguredUrls() throws Exception {
		File configDir = folder.newFolder("config");
		File configFile = new File(configDir, "app.properties");
		Properties props = new Properties();
		props.setProperty(AppConfiguration.SERVER_ROOT_URL_KEY, "https://old.example.com:9443/");
		props.setProperty(AppConfiguration.APPNAME_KEY, "rs");
		props.setProperty(AppConfiguration.JTS_ROOT_URL_KEY, "https://old.example.com:9443/jts/");
		props.setProperty("jts.discovery.url", "https://old.example.com:9443/jts/oslc/rootservices");
		props.setProperty("report.url", "https://old.example.com:9443/rs/reports/1");
		FileOutputStream out = new FileOutputStream(configFile);
		props.store(out, "");
		out.close();

		AppConfiguration config = AppConfiguration.getInstance();
		config.clearAllProperties();
		config.loadProperties(configFile.getAbsolutePath());

		List<URIPair> pairs = new ArrayList<URIPair>();
		pairs.add(new URIPair("https://old.example.com:9443/jts", "https://new.example.com:9443/jts"));
		pairs.add(new URIPair("https://old.example.com:9443/jts/oslc", "https://oslc.example.com/o"));
		pairs.add(new URIPair("https://old.example.com:9443/rs", "https://new.example.com:9443/rs"));
		// a derived pair is not applied
		pairs.add(new URIPair("https://old.example.com:9443/rs/reports", "https://elsewhere.example.com/r", true));
		IURLMappingEvent event = new URLMappingEvent("event1", pairs, 1000L, IURLMappingEvent.RenameStatus.IN_PROGRESS);

		config.processServerRename(new ServerRenameConfig(event, configDir.getAbsolutePath()));

		assertEquals("event1", config.getLastServerRenameEventID());
		assertEquals("https://new.example.com:9443/", config.getServerRootURL());
		assertEquals("rs", config.getAppName());
		assertEquals("https://new.example.com:9443/jts/", config.getJTSRootURL());
		// the longest source prefix wins
		assertEquals("https://oslc.example.com/o/rootservices", config.getJts_discovery());

		config.unloadProperties();
		Properties saved = new Properties();
		FileInputStream in = new FileInputStream(configFile);
		saved.load(in);
		in.close();
		assertEquals("https://new.example.com:9443/rs/reports/1", saved.getProperty("report.url"));

		// the properties as they were before the rename are kept beside the file
		boolean backedUp = false;
		for (String name : configDir.list()) {
			if (name.startsWith("app.properties_event1_")) {
				Properties backup = new Properties();
				FileInputStream bin = new FileInputStream(new File(configDir, name));
				backup.load(bin);
				bin.close();
				assertEquals("https://old.example.com:9443/jts/", backup.getProperty(AppConfiguration.JTS_ROOT_URL_KEY));
				backedUp = true;
			}
		}
		assertTrue(backedUp);
	}

	@Test
	public void configFileFallsBackToTheOldNameAndIsRequired() throws Exception {
		File configDir = folder.newFolder("old");
		try {
			BaseContextBuilder.getConfigFile(configDir);
			assertTrue("no configuration file, yet one was given", false);
		} catch (ConfigurationException e) {
			// expected
		}
		File oldFile = new File(configDir, "SPARQL_Gateway.properties");
		assertTrue(oldFile.createNewFile());
		assertEquals(oldFile, BaseContextBuilder.getConfigFile(configDir));

		File newFile = new File(configDir, "app.properties");
		assertTrue(newFile.createNewFile());
		assertEquals(newFile, BaseContextBuilder.getConfigFile(configDir));
	}
}
