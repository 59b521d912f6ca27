package com.ibm.team.jis.lqe.config.props;

import java.io.File;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class JdbcConfigPropertiesTest {

	@Test
	public void derbyLocationUnderTheAppsConfFolderBecomesAnEmbeddedDatabaseInTheDataFolder() throws Exception {
		Properties dbConnection = new Properties();
		dbConnection.setProperty("db.vendor", "DERBY");
		dbConnection.setProperty("db.location", "conf/lqe/derbyDB");
		File dataDir = new File("/data/lqe");

		Properties properties = JdbcConfigProperties.fromDbConnectionProperties(dataDir, dbConnection, null, "/lqe");

		Assert.assertEquals("jdbc:derby:" + new File(dataDir, "derbyDB") + ";create=true", properties.getProperty("url"));
		Assert.assertEquals("org.apache.derby.jdbc.EmbeddedDriver", properties.getProperty("driverClassName"));
		Assert.assertEquals("DERBY", properties.getProperty("db.vendor"));
	}
}
