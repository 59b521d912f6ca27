/*
 * An integration test suite for an HTTP mailer service at "/mailer". Each sending test starts an
 * in-process SMTP server on a free port and points the service's mail settings at it. The test
 * then posts a raw text mail, checks the HTTP status the service returns, and counts or inspects
 * the messages that reached the SMTP server. The SMTP server is stopped in a finally block so its
 * port and thread are released even when an assertion fails. Config changes are applied through an
 * admin repository client and stay in effect for later tests, so each test that sends mail
 * reconfigures through startSmtpServer first.
 */
package com.ibm.team.jfs.core.tests;

import com.dumbster.smtp.SimpleSmtpServer;
import com.dumbster.smtp.SmtpMessage;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFErrorHandler;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.jfs.tests.commons.HttpTestCase;
import com.ibm.team.jfs.tests.commons.HttpUtil;
import com.ibm.team.jfs.tests.commons.SubsetTestSuite;
import com.ibm.team.jfs.tests.commons.client.ResourceClient;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;

@Secure
public class MailerTests extends HttpTestCase {
	/**
	 * Set as notification.mail.from by every full reconfiguration; test04 expects it as the From
	 * header when the posted mail has none.
	 */
	private static final String FROM = "sender@mail.example";
	private ResourceClient mailerService;
	private String smtpAddress = "localhost";
	/**
	 * Builds the JUnit 3 suite through SubsetTestSuite, which receives this class and runs its
	 * test methods.
	 */
	public static Test suite() {return new SubsetTestSuite(MailerTests.class);}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Every test shares this client for the mailer endpoint; tests that need query parameters
		// create their own client instead.
		mailerService = getServiceFor("/mailer");
	}

	/**
	 * Sets the default test setup: no SMTP credentials, localhost, whatever port the dummy server
	 * bound, no STARTTLS, and no whitelist restriction.
	 */
	private void configureJtsMailer(SimpleSmtpServer server) throws Exception {
		configureJtsMailer("", "", smtpAddress, server.getLocalPort(), false, false,
				null);
	}

	private void configureJtsMailer(String user, String pwd, String server,
			int port, boolean startTLS, boolean restrictToWhiteList,
			String whitelist) throws Exception {
		// All settings are collected first and then sent in a single updateConfig call.
		List<ConfigUpdate> updates = new ArrayList<ConfigUpdate>();
		updates.add(createUpdate("notification.mail.restrict_to_whitelist",
				Boolean.toString(restrictToWhiteList)));
		updates.add(createUpdate("notification.mail.smtp.user", user));
		updates.add(createUpdate("notification.mail.smtp.password", pwd));
		updates.add(createUpdate("notification.mail.smtp.server", server));
		updates.add(createUpdate("notification.mail.smtp.server.port",
				String.valueOf(port)));
		updates.add(createUpdate("notification.mail.smtp.starttls",
				Boolean.toString(startTLS)));
		updates.add(createUpdate("notification.mail.from", FROM));
		updates.add(createUpdate("notification.mail.from_name", ""));
		updates.add(createUpdate("notification.mail.enabled", "true"));
		// The whitelist key is only written when a non-empty list is given, so a null or ""
		// argument leaves any earlier whitelist value in place.
		if (whitelist != null && !"".equals(whitelist)) {
			updates.add(createUpdate("notification.mail.whitelist", whitelist));
		}
		updates.add(createUpdate("notification.mail.enabled", Boolean.TRUE.toString()));
		updates.add(createUpdate("notification.mail.smtp.server.port", String.valueOf(port)));

		// Config updates are sent as the admin user, whatever user the current test runs as.
		BaseRepositoryClient client = new BaseRepositoryClient(getRepositoryLocation(), "TestJazzAdmin1",
				"TestJazzAdmin1");

		client.updateConfig(
				updates.toArray(new ConfigUpdate[updates.size()]));
	}
	
	/**
	 * Writes a single mailer property and leaves the rest as they are; test06 uses it to switch
	 * mail off after startSmtpServer has switched it on.
	 */
	private void configureJtsMailer(String property, String value) throws Exception {
		List<ConfigUpdate> updates = new ArrayList<ConfigUpdate>();
		updates.add(createUpdate(property, value));

		BaseRepositoryClient client = new BaseRepositoryClient(getRepositoryLocation(), "TestJazzAdmin1",
				"TestJazzAdmin1");
		
		client.updateConfig(
				updates.toArray(new ConfigUpdate[updates.size()]));
	}
	
	private ConfigUpdate createUpdate(String name, String value) {
		// Every update is scoped to the mailer service's component, so the property names are read
		// in that service's configuration.
		return new ConfigUpdate(name, value, "com.ibm.team.repository.service.jts.internal.mailer.MailerService");
	}

	/**
	 * Returns the one statement in the model that has the given predicate, with null meaning any
	 * subject and any object. If there is no match, or more than one, it returns null, so with two
	 * status triples test06's assertNotNull would fail.
	 */
	public static Statement getStatement(Model model, Resource subject,
			String predicate) {
		StmtIterator stmtIterator = model.listStatements(subject, model
				.createProperty(predicate), null);
		if (stmtIterator.hasNext()) {
			Statement statement = (Statement) stmtIterator.next();
			if (stmtIterator.hasNext())
				return null;
			else
				return statement;
		} else
			return null;
	}

	private Model readModel(String rdf, String lang) {
		// A fresh in-memory model is used for each call, so statements from earlier replies never
		// mix in.
		Model model = ModelFactory.createMemModelMaker().createFreshModel();
		RDFReader reader = model.getReader(lang);
		// The handler ignores every error, fatal error and warning, so parse problems are not
		// reported through it and the caller only sees what ended up in the model.
		reader.setErrorHandler(new RDFErrorHandler() {

			public void error(Exception e) {
				// Nothing to do
			}

			public void fatalError(Exception e) {
				// Nothing to do
			}

			public void warning(Exception e) {
				// Nothing to do
			}
		});
		// The empty base URI means relative URIs in the reply are not resolved against the service
		// address.
		reader.read(model, new StringReader(rdf), "");
		return model;
	}

	private SimpleSmtpServer startSmtpServer() throws Exception{
		// Port 0 asks the OS for any free port; the real number is only known once the server
		// thread has bound it.
		SimpleSmtpServer server = new SimpleSmtpServer(0);
		Thread serverThread = new Thread(server, "Mail server");
		int port;
		synchronized (server) {
		    serverThread.start();
			// Starting at -1 rather than 0 skips the 500 ms sleep on the first pass of the polling
			// loop.
			port = -1;
		}
		// Wait until the server has bound its port
		do {
			try {
				// getLocalPort stays 0 until the socket is bound, so the loop polls every 500 ms
				// until it changes; an interrupt during the sleep is ignored and polling goes on.
				if (port == 0)
					Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			port = server.getLocalPort();
		} while (port == 0);
		// The mailer must be pointed at the bound port before any test posts mail. This also turns
		// mail back on and clears the whitelist restriction left by earlier tests.
		configureJtsMailer(server);
		synchronized (server) {
		    // Waits on the server's monitor until it reports being started, so no post reaches a
		    // port that is not yet accepting connections.
		    while (!server.isStarted())
		        server.wait();
		}
		return server;
	}
	
	/**
	 * Only GET is supported: it must answer with RDF/XML, while PUT and DELETE must be refused as
	 * not allowed.
	 */
	public void test01_GetPutDelete() throws Exception{
	    HttpUtil.assertGetOk(mailerService);
	    assertEquals("application/rdf+xml", mailerService.getResponseHeader("Content-Type"));
		
	    // Put should not work
		assertMethodNotAllowed(mailerService.put("foo","text/plain"));
	    
		// Delete should not work
	    mailerService.setSafetyCatchOn(false);
	    // The client's safety catch is switched off just for this DELETE and then turned back on,
	    // so later requests through the shared client keep it.
	    assertMethodNotAllowed(mailerService.delete());
	    mailerService.setSafetyCatchOn(true);
	}
	
	public void test02_PostInvalidMail() throws Exception{
		SimpleSmtpServer server = startSmtpServer();
		
		try {
			// The text has no header lines and no blank separator line, so the service must reject
			// it as a bad request.
			int sc = mailerService.post("Hi this is not an email", "text/plain");
			
		    assertBadRequest(sc);
		} finally {
			server.stop();
		}
	}
	
	public void test03_PostValidMail() throws Exception{
	    if (!checkJfsTestServiceInstalled(true))
	        return;		
		
		SimpleSmtpServer server = startSmtpServer();

		try {
			// The mail is posted as raw header lines ended by CRLF, with an empty line separating
			// the headers from the body.
			StringBuffer sb = new StringBuffer();
			sb.append("To: \"Miles Davis\" <recipient@mail.example>\r\n");
			sb.append("From: \"Mail Sender\" <sender@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			String body = "Practice first, then we'll see !";
			sb.append(body);
			
			assertEquals(0, server.getReceivedEmailSize());
			assertOk(mailerService.post(sb.toString(), "text/plain"));
			assertEquals(1, server.getReceivedEmailSize());
			SmtpMessage msg = (SmtpMessage) server.getReceivedEmail().next();
			// The body must reach the SMTP server unchanged.
			assertEquals(body, msg.getBody());
		} finally {
			server.stop();
		}
	}
	
	public void test04_PostValidMailWithoutFrom() throws Exception{
	    if (!checkJfsTestServiceInstalled(true))
	        return;		
		
		SimpleSmtpServer server = startSmtpServer();

		try {
			StringBuffer sb = new StringBuffer();
			sb.append("To: \"Louis Armstrong\" <recipient2@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			String body = "Practice first, then we'll see !";
			sb.append(body);
			
			// With no From header in the posted mail, the service is expected to fill one in from
			// the notification.mail.from setting.
			assertOk(mailerService.post(sb.toString(), "text/plain"));

			assertEquals(1, server.getReceivedEmailSize());
			SmtpMessage msg = (SmtpMessage) server.getReceivedEmail().next();
			assertEquals(FROM, msg.getHeaderValue("From"));
		} finally {
			server.stop();
		}
	}
	
	public void test06_MailerServiceDisabled() throws Exception{
	    if (!checkJfsTestServiceInstalled(true))
	        return;
	    
	    SimpleSmtpServer server = startSmtpServer();

		// This runs after startSmtpServer because that call switches mail back on.
		configureJtsMailer("notification.mail.enabled", "false");
		
		try {
			HttpUtil.assertGetOk(mailerService);
			String content = mailerService.contentString();
			Model model = readModel(content, "RDF/XML");
			// The GET reply must contain exactly one status statement, from any subject, and its
			// value must be "disabled".
			Statement statement = getStatement(model, null, "http://galbenia.net/xmlns/foundation/1.0/status");
			assertNotNull(statement);
			assertEquals("disabled", statement.getString());
			
			StringBuffer sb = new StringBuffer();
			sb.append("To: \"Miles Davis\" <recipient@mail.example>\r\n");
			sb.append("From: \"Mail Sender\" <sender@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			String body = "Practice first, then we'll see !";
			sb.append(body);
			// While mail is disabled, a post must be answered with service unavailable instead of
			// being sent.
			assertUnavailable(mailerService.post(sb.toString(), "text/plain"));
		} finally {
			server.stop();
		}
	}
	
	/**
	 * Runs as a non-admin user, who must be forbidden to send mail.
	 */
	@Secure(userid="TestJazzUser1")
	public void test07_NotAdmin() throws Exception{
	    if (!checkJfsTestServiceInstalled(true))
	        return;
	    
	    SimpleSmtpServer server = startSmtpServer();
	    try {
			StringBuffer sb = new StringBuffer();
			sb.append("To: \"Miles Davis\" <recipient@mail.example>\r\n");
			sb.append("From: \"Mail Sender\" <sender@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			String body = "Practice first, then we'll see !";
			sb.append(body);
			
			assertEquals(0, server.getReceivedEmailSize());
			assertForbidden(mailerService.post(sb.toString(), "text/plain"));
	    } finally {
			server.stop();
	    }
	}
	
	public void test08_NotOnWhitelistException() throws Exception{
	    if (!checkJfsTestServiceInstalled(true))
	        return;
	    
	    SimpleSmtpServer server = startSmtpServer();

		// Restricts sending to one listed address, which the next mail's two recipients both lack.
		configureJtsMailer("", "", smtpAddress, server.getLocalPort(), false, true,
				"listed@recipient.example");
		
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("To: \"Miles Davis\" <recipient@mail.example>, \"user1\" <user1@mail.example>\r\n");
			sb.append("From: \"Mail Sender\" <sender@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			String body = "Practice first, then we'll see !";
			sb.append(body);
			
			// 502 means the whole mail is rejected, so no message reaches the SMTP server. Any of
			// the three error phrasings is accepted.
			assertEquals(502, mailerService.post(sb.toString(), "text/plain"));
			String content = mailerService.contentString();
			assertTrue(content != null);
			assertEquals(0, server.getReceivedEmailSize());
			assertTrue(content.contains("No messages were sent because"
					+ " at least one recipient is not on the server whitelist")
					|| content.contains("the email address is not on the white-list")
					|| content.contains("Cannot send e-mail to some recipients because their email addresses are not on the white-list"));
			
			// Try with right e-mail address
			sb = new StringBuffer();
			sb.append("To:<listed@recipient.example>\r\n");
			sb.append("From: \"Mail Sender\" <sender@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			body = "Practice first, then we'll see !";
			sb.append(body);
			// A mail whose only recipient is on the whitelist must be sent, and a successful post
			// returns no body content.
			assertOk(mailerService.post(sb.toString(), "text/plain"));
			content = mailerService.contentString();
			assertEquals(1, server.getReceivedEmailSize());
			SmtpMessage msg = (SmtpMessage) server.getReceivedEmail().next();
			assertEquals(body, msg.getBody());
			assertTrue(mailerService.contentString() == null);
		} finally {
			server.stop();
		}
	}
	
	public void test09_NotOnWhitelistExceptionForcedSend() throws Exception{
	    if (!checkJfsTestServiceInstalled(true))
	        return;
	    
	    SimpleSmtpServer server = startSmtpServer();

		configureJtsMailer("", "", smtpAddress, server.getLocalPort(), false, true,
				"listed@recipient.example");
		
		try {
			StringBuffer sb = new StringBuffer();
			
			sb = new StringBuffer();
			sb.append("To:<listed@recipient.example>, \"user1\" <user1@mail.example>\r\n");
			sb.append("From: \"Mail Sender\" <sender@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			String body = "Practice first, then we'll see !";
			sb.append(body);
			// With force=true the listed recipient still gets the mail. The reply is OK but warns
			// about the address that is not on the whitelist.
			ResourceClient mailerServiceForced = getServiceFor("/mailer?force=true");
			assertOk(mailerServiceForced.post(sb.toString(), "text/plain"));
			String content = mailerServiceForced.contentString();
			assertTrue(content.contains("not on the white-list"));
			// Exactly one message arrives at the SMTP server for the forced send.
			assertEquals(1, server.getReceivedEmailSize());
			SmtpMessage msg = (SmtpMessage) server.getReceivedEmail().next();
			assertEquals(body, msg.getBody());
		} finally {
			server.stop();
		}
	}
		

	public void test10_NotOnWhitelistExceptionForcedSendCheckParameter() throws Exception{
	    if (!checkJfsTestServiceInstalled(true))
	        return;
	    
	    SimpleSmtpServer server = startSmtpServer();

		configureJtsMailer("", "", smtpAddress, server.getLocalPort(), false, true,
				"listed@recipient.example");
		
		try {
			StringBuffer sb = new StringBuffer();
			
			sb = new StringBuffer();
			sb.append("To:<listed@recipient.example>, \"user1\" <user1@mail.example>\r\n");
			sb.append("From: \"Mail Sender\" <sender@mail.example>\r\n");
			sb.append("Subject: Re: I wanna play with you\r\n");
			sb.append("\r\n");
			String body = "Practice first, then we'll see !";
			sb.append(body);
			// When not true or false return error
			ResourceClient mailerServiceForced = getServiceFor("/mailer?force=1234");
			assertEquals(502, mailerServiceForced.post(sb.toString(), "text/plain"));
			String content = mailerServiceForced.contentString();
			assertTrue(content != null);
			// Nothing must have been sent, even though one of the two recipients is on the
			// whitelist.
			assertEquals(0, server.getReceivedEmailSize());
			assertTrue(content.contains("No messages were sent because at least "
				+ "one recipient is not on the server whitelist")
				|| content.contains("the email address is not on the white-list")
				|| content.contains("Cannot send e-mail to some recipients because their email addresses are not on the white-list"));
			
		} finally {
			server.stop();
		}
	}
}
