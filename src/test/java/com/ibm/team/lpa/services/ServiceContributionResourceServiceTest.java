package com.ibm.team.lpa.services;

import static org.junit.Assert.assertEquals;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.lpa.common.http.params.JfsAppParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class ServiceContributionResourceServiceTest {

	@Test
	public void getServesTheTemplateWithTheFrontsideUrl() throws Exception {
		final File dir = Files.createTempDirectory("lpa-scr").toFile();
		OutputStream out = new FileOutputStream(new File(dir, "scr.xml"));
		try {
			out.write("<scr about=\"%CONTEXT_ROOT%/scr\" other=\"%UNSET%\"/>".getBytes("UTF-8"));
		} finally {
			out.close();
		}
		class Context extends BasicHttpContext implements IAppStaticContext {
			public File getAppInstallDir() { return null; }
			public File getAppConfigDir() { return null; }
			public File getAppContextConfigDir() { return dir; }
			public File getAppDataDir() { return null; }
			public File getBundleDataDir() { return null; }
			public File[] getAppDirs() { return new File[] { dir }; }
		}
		HttpParams params = new BasicHttpParams();
		// where the application container puts the application's context
		params.setParameter("com.ibm.team.jfs.app.static.context", new Context());
		JfsAppParams.setAppFrontsideUrl(params, "https://example.org:9443/admin");
		BasicHttpRequest request = new BasicHttpRequest("GET", "/admin/scr");
		request.setParams(params);
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "");

		new ServiceContributionResourceService().doGet(request, response);

		assertEquals(200, response.getStatusLine().getStatusCode());
		assertEquals("<scr about=\"https://example.org:9443/admin/scr\" other=\"\"/>", EntityUtils.toString(response.getEntity()));
	}
}
