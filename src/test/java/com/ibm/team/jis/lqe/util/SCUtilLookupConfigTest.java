package com.ibm.team.jis.lqe.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.Test;

/**
 * The servlets find their database configurations by name in the servlet context.
 */
public class SCUtilLookupConfigTest {

	private ServletContext sc;
	private ILQEDatabaseConfiguration config;

	@Before
	public void setUp() {
		sc = mock(ServletContext.class);
		config = mock(ILQEDatabaseConfiguration.class);
		Map<String, ILQEDatabaseConfiguration> configs = new HashMap<String, ILQEDatabaseConfiguration>();
		configs.put("lqe.config", config);
		when(sc.getAttribute("lqe.db.configurations")).thenReturn(configs);
	}

	@Test
	public void findsConfigurationByName() {
		assertSame(config, SCUtil.lookupConfigByName(sc, "lqe.config"));
	}

	@Test
	public void unknownNameGivesNull() {
		assertNull(SCUtil.lookupConfigByName(sc, "lqe.oauth.accessTokens"));
	}

	@Test
	public void nullNameGivesNull() {
		assertNull(SCUtil.lookupConfigByName(sc, null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullContextIsRejected() {
		SCUtil.lookupConfigByName(null, "lqe.config");
	}
}
