package com.ibm.team.enterprise.internal.promotion.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.langdef.common.model.IStringHelper;
import com.ibm.team.enterprise.promotion.common.IPromotableResource;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.enterprise.promotion.common.report.info.ReportInfo;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;

public class PromotionClientTest {

	private static IStringHelper stringHelper(final String value) {
		return new IStringHelper() {
			private String fValue = value;

			public String getString() {
				return fValue;
			}

			public void setString(String str) {
				fValue = str;
			}
		};
	}

	private static Object service(final String method, final Object clientObject) {
		return Proxy.newProxyInstance(PromotionClientTest.class.getClassLoader(), new Class[] { IPromotionService.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method invoked, Object[] args) {
						if (!invoked.getName().equals(method) || "req-2".equals(args[0])) { //$NON-NLS-1$
							return null;
						}
						IObjectsResponse response = ProcessCommon.createObjectsResponse();
						response.setClientObjects(new Object[] { clientObject });
						return response;
					}
				});
	}

	private static IClientLibraryContext context(final Object service) {
		return new IClientLibraryContext() {
			public ITeamRepository teamRepository() {
				return null;
			}

			public <T> T callCancelableService(IServiceRunnable<T> runnable, IProgressMonitor monitor) throws TeamRepositoryException {
				return runnable.run(monitor);
			}

			public Object getServiceInterface(Class serviceInterface) {
				return service;
			}

			public X509Certificate[] getServerCertificatePath() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * The service answers the status of a deletion of temporary build maps with its number wrapped
	 * in a string helper; with no answer for the request the status is -1.
	 */
	@Test
	public void deletingTemporaryBuildMapsStatusIsReadFromTheServiceAnswer() throws Exception {
		Object service = service("getPromoteWorkItemStatus", stringHelper("2")); //$NON-NLS-1$ //$NON-NLS-2$

		PromotionClient client = new PromotionClient(context(service));
		assertEquals(2, client.getDeletingTemporaryBuildMapsStatus("req-1")); //$NON-NLS-1$
		assertEquals(-1, client.getDeletingTemporaryBuildMapsStatus("req-2")); //$NON-NLS-1$
	}

	/**
	 * A preflight promotion of work items reads the service's XML report into report info (its
	 * options, general errors and messages, and the members each data set would promote) and writes
	 * the XML and HTML report files asked for.
	 */
	@Test
	public void preflightReportIsReadIntoReportInfo() throws Exception {
		String xml = "<pp:report xmlns:pp=\"http://enterprise.example/promotion/preview\" preflight=\"true\">" //$NON-NLS-1$
				+ "<pp:inputs><pp:workItems/><pp:options><pp:option name=\"promoteBinary\" value=\"true\"/></pp:options></pp:inputs>" //$NON-NLS-1$
				+ "<pp:generalErrors><pp:error value=\"No target stream\"/></pp:generalErrors>" //$NON-NLS-1$
				+ "<pp:generalMessages><pp:message value=\"Impacts skipped\"/></pp:generalMessages>" //$NON-NLS-1$
				+ "<pp:preconditions/><pp:validation/>" //$NON-NLS-1$
				+ "<pp:promoteOutput><pp:datasets><pp:dataset><pp:sourcePDS name=\"DEV.LOAD\"/><pp:members>" //$NON-NLS-1$
				+ "<pp:member name=\"PGM1\" timestamp=\"1700000000000\" type=\"COBOL\"/><pp:member name=\"PGM2\" timestamp=\"5\"/>" //$NON-NLS-1$
				+ "</pp:members><pp:targetPDS name=\"QA.LOAD\"/></pp:dataset></pp:datasets></pp:promoteOutput></pp:report>"; //$NON-NLS-1$
		PromotionClient client = new PromotionClient(context(service("promoteWorkItems2", stringHelper(xml)))); //$NON-NLS-1$
		File xmlReport = File.createTempFile("preflight", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlReport.deleteOnExit();
		File htmlReport = File.createTempFile("preflight", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
		htmlReport.deleteOnExit();

		PromoteWorkItemsRunnable runnable = new PromoteWorkItemsRunnable(client, null, null, true, false, false, true, htmlReport, xmlReport);
		runnable.run(null);

		ReportInfo report = (ReportInfo) runnable.reportData;
		assertEquals("true", report.getInputsInfo().getOptionValue("promoteBinary")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("No target stream", report.getGeneralErrors().get(0)); //$NON-NLS-1$
		assertEquals("Impacts skipped", report.getGeneralInfoMessages().get(0)); //$NON-NLS-1$
		IPromotableResource dataset = report.getPromotionInfo().getPromotableResources().get("DEV.LOAD"); //$NON-NLS-1$
		assertEquals("QA.LOAD", dataset.getTargetResource()); //$NON-NLS-1$
		assertEquals(2, dataset.getFiles().size());
		assertEquals(1700000000000L, dataset.getFiles().get(0).getTimestamp());
		assertEquals("COBOL", dataset.getFiles().get(0).getType()); //$NON-NLS-1$
		assertEquals(null, dataset.getFiles().get(1).getType());
		assertTrue(new String(Files.readAllBytes(xmlReport.toPath()), StandardCharsets.UTF_8).contains("QA.LOAD")); //$NON-NLS-1$
		assertTrue(new String(Files.readAllBytes(htmlReport.toPath()), StandardCharsets.UTF_8).contains("<td>PGM1</td>")); //$NON-NLS-1$
	}
}
