/*
 * Serves a diagnostics page and reports from the session, lifetime and filesystem metric
 * collectors, and lets callers reset the session and filesystem counters. The constructor reads
 * two HTML templates from classpath resources into static fields. Every HTML reply is made by
 * filling the response template with one string. The session and lifetime reports pass through
 * textOrHtml, which returns plain text or HTML depending on the request's Content-Type header.
 * getMetrics either takes one thread's stored metric string or prints the full filesystem metrics
 * report.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.google.common.base.Joiner;
import com.ibm.team.vvc.server.common.metrics.JfsMetrics;
import com.ibm.team.vvc.server.common.metrics.SessionMetrics;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.jfs.internal.DiagnosticLogger;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.core.util.LifetimeMetrics;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;

@Path(value="/diagnostics")
public class DiagnosticsFrontService implements FrontingService
	{
		/**
		 * Page returned by main(), loaded from a resource next to this class.
		 */
		static String mainHtml;
		/**
		 * Format pattern that htmlResponse fills with a message; a literal percent sign in it
		 * would have to be written as %% for String.format to accept it.
		 */
		static String responseHtml;
		/**
		 * Both fields are static, so each construction reloads them and every instance shares
		 * whatever was loaded last.
		 */
		public DiagnosticsFrontService() {
			mainHtml = ConverterUtil.toString(getClass().getResourceAsStream("DiagnosticsFrontService.html"));
			responseHtml = ConverterUtil.toString(getClass().getResourceAsStream("response.html"));
		}
		
		@Override
		public String getFrontingName()
			{
				return "VVC Diagnostics";
			}

		@Override
		public boolean includeInRootServices()
			{
				return false;
			}
		
		@GET
		@Path(value="/")
		@Produces(value="text/html")
		public HttpEntity main() throws Exception
			{
				return new StringEntity(mainHtml);
			}
		@GET
		@Path(value="/resetSessionMetrics")
		@Produces(value="text/html")
		public HttpEntity resetSessionMetrics() throws Exception
			{
				SessionMetrics.instance.reset();
				return htmlResponse("Done.");
			}
		@GET
		@Path(value="/sessionMetrics")
		@Produces(value={"text/html","text/plain"})
		public HttpEntity showSessionMetrics(@Inject HttpRequest request) throws Exception
			{
				List<String> list = SessionMetrics.instance.report();
				return textOrHtml(request, list);
			}
		@GET
		@Path(value="/lifetimeMetrics")
		@Produces(value={"text/html","text/plain"})
		public HttpEntity showLifetimeMetrics(@Inject HttpRequest request) throws Exception
			{
				List<String> list = LifetimeMetrics.getInstance().report();
				return textOrHtml(request, list);
			}
		
		private HttpEntity textOrHtml(HttpRequest request, List<String> list) throws Exception {
			// The choice rests on the request's Content-Type, not on Accept; a missing header or
			// any other value gives HTML.
			Header header = request.getFirstHeader("Content-Type");
			// Example: lines "a  b" and "c" give "a  b\nc" as plain text, or "a&nbsp;&nbsp;b<br>c"
			// as HTML, where the replaced spaces keep column alignment.
			if(header != null && "text/plain".equals(header.getValue()))
				return new StringEntity(Joiner.on("\n").join(list));
			else
				return htmlResponse(
						Joiner.on("<br>")
						.join(list)
						.replace(" ", "&nbsp;")
				);
		}
		@GET
		@Path(value="/metrics")
		@Produces(value="text/plain")
		public HttpEntity getMetrics(@QueryParam("thread") String dmThreadId) throws UnsupportedEncodingException
			{
				if(dmThreadId != null)
					{
						// remove hands out a thread's data only once; a second request for the
						// same thread id finds nothing and gets an empty body.
						String s = DiagnosticLogger.metricData.remove(dmThreadId);
						if(s == null)
							s = "";
						return new StringEntity(s);
					}
				else
					{
						// The report writes to a PrintStream, so it is captured in memory and
						// turned into a string for the body.
						ByteArrayOutputStream bops = new ByteArrayOutputStream();
						PrintStream out = new PrintStream(bops);
						JfsMetrics.instance.report(out);
						return new StringEntity(bops.toString());
					}
			}
		@GET
		@Path(value="/resetMetrics")
		public HttpEntity resetMetrics() throws UnsupportedEncodingException
			{
				JfsMetrics.instance.reset();
				return new StringEntity("");
			}
		private HttpEntity htmlResponse(String string) throws UnsupportedEncodingException {
			// The given text fills the format specifier in the response template.
			String html = String.format(responseHtml, string);
			return new StringEntity(html);
		}
	}
