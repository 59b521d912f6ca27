package com.ibm.team.integration.reporting.common.services;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClickjackFilterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void modulesRequestsGetTheirOwnFrameOptions() throws Exception {
		File configFile = folder.newFile("app.properties");
		Properties props = new Properties();
		props.setProperty(AppConfiguration.APPLICATION_X_FRAME_OPTIONS, " ");
		FileOutputStream out = new FileOutputStream(configFile);
		props.store(out, "");
		out.close();
		AppConfiguration.getInstance().clearAllProperties();
		AppConfiguration.getInstance().loadProperties(configFile.getAbsolutePath());

		ClickjackFilter filter = new ClickjackFilter();
		filter.init(null);

		// a blank application setting falls back to SAMEORIGIN
		HttpServletRequest page = mock(HttpServletRequest.class);
		when(page.getServletPath()).thenReturn("/web");
		HttpServletResponse pageResponse = mock(HttpServletResponse.class);
		filter.doFilter(page, pageResponse, mock(FilterChain.class));
		verify(pageResponse).addHeader("X-FRAME-OPTIONS", "SAMEORIGIN");

		// the custom setup page of the JTS is a module: with no modules setting it gets no header
		HttpServletRequest setup = mock(HttpServletRequest.class);
		when(setup.getServletPath()).thenReturn("/setup");
		when(setup.getParameter("client")).thenReturn("Custom");
		HttpServletResponse setupResponse = mock(HttpServletResponse.class);
		filter.doFilter(setup, setupResponse, mock(FilterChain.class));
		verify(setupResponse, never()).addHeader(anyString(), anyString());
	}
}
