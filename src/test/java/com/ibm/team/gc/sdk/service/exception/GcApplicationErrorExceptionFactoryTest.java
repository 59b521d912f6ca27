/*
 * Feeds GcApplicationErrorExceptionFactory.create with hand-built Apache HttpClient responses, and
 * checks which exception subclass it chooses and which messages it keeps. The three bodies are a
 * JSON error report, an RDF/XML report rendered by ReportFactory, and an HTML page that is no
 * report at all.
 */
package com.ibm.team.gc.sdk.service.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

import com.ibm.team.jfs.app.error.IErrorReport;
import com.ibm.team.jfs.app.error.ReportFactory;

public class GcApplicationErrorExceptionFactoryTest {

	/**
	 * Builds an HTTP/1.1 response with the given status, Content-Type header and byte body; the
	 * reason phrase plays no part in the checks.
	 */
	private static HttpResponse response(int status, String contentType, byte[] body) {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "status");
		response.setHeader("Content-Type", contentType);
		response.setEntity(new ByteArrayEntity(body));
		return response;
	}

	@Test
	public void aJsonErrorReportsServerCodeChoosesTheException() throws Exception {
		// errorMessage must come back from getGcMessage and detailedMessage from
		// getDetailedGcMessage, and status 404 with this sub status must give
		// GcSdkGcNotFoundException.
		String body = "{\"errorStatus\":404,\"errorSubStatus\":\"RESOURCE_DOES_NOT_EXIST\","
				+ "\"errorMessage\":\"No such configuration\",\"detailedMessage\":\"gc 12 is gone\"}";
		GcSdkGcApplicationErrorException e = GcApplicationErrorExceptionFactory.create(
				response(404, "application/json; charset=UTF-8", body.getBytes("UTF-8")));
		assertTrue(e.getClass().getName(), e instanceof GcSdkGcNotFoundException);
		assertEquals("No such configuration", e.getGcMessage());
		assertEquals("gc 12 is gone", e.getDetailedGcMessage());
	}

	@Test
	public void anRdfErrorReportOfAServerFaultKeepsItsMessages() throws Exception {
		// The report is rendered to RDF/XML bytes so the factory has to parse it back from the
		// body; status 500 must give the internal error exception.
		IErrorReport report = ReportFactory.createErrorReport(500, "The index is closed");
		report.setDetailedMessage("Restart the server");
		ByteArrayOutputStream rdf = new ByteArrayOutputStream();
		report.render(IErrorReport.Representation.RDF_XML, rdf);
		GcSdkGcApplicationErrorException e = GcApplicationErrorExceptionFactory.create(
				response(500, "application/rdf+xml", rdf.toByteArray()));
		assertTrue(e.getClass().getName(), e instanceof GcSdkGcApplicationInternalErrorException);
		assertEquals("The index is closed", e.getGcMessage());
		assertEquals("Restart the server", e.getDetailedGcMessage());
	}

	@Test
	public void aBodyThatIsNoErrorReportFallsBackToTheStatus() throws Exception {
		// The HTML body cannot be read as a report. The same 404 status then gives
		// GcSdkGcRequestNoResultsException rather than NotFound, and no message.
		GcSdkGcApplicationErrorException e = GcApplicationErrorExceptionFactory.create(
				response(404, "text/html", "<html>not found</html>".getBytes("UTF-8")));
		assertTrue(e.getClass().getName(), e instanceof GcSdkGcRequestNoResultsException);
		assertNull(e.getGcMessage());
	}
}
