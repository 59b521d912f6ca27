package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.tests.integration.util.SystemLogParser;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.net.URLEncoder;
import java.util.Arrays;

import junit.framework.Assert;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.junit.Test;

public abstract class AbstractJaxbHelperTest<T> {
	
	protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;
	
	protected static ConfigAwareJRSHttpsClient httpclient;
	protected static String baseUrlProj1;
	protected static String ISPRODUCTION = "false";
	protected static String ADMINUSER = "TestJazzAdmin1";
	protected static String ADMINPASS = "password";
	protected static String HOST = "localhost";
	protected static int PORT = 9443;
	protected static String CONTEXTROOT = "jazz";
	protected static String PROJECT1 = "pa1+%28Quality+Management%29";
	
	@Test
	public void testRejectInvalidFieldsParameter() throws Exception {
		if (supportsPut() && !supportsPutPostWorkAround() ||
				FAIL_IF_NOT_IMPLEMENTED) {
			////////////////////////////////////////////////////////////////////////////////////    	
			// Obtain an un-used identifier.
			String originalId = generateId();
			
			// Create the resource and verify that the resource was created.
			PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), originalId);
			RequestEntity requestEntity = createRequestEntity(getFirstJaxbResource());
			putMethod.setRequestEntity(requestEntity);
			int results = httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
			
    		////////////////////////////////////////////////////////////////////////////////////    	
    		// Setup the system log parser.
    		SystemLogParser systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
    				new String[] { "AQXIN5016E" });
			systemLogParser.logNewTestCase();
			
			////////////////////////////////////////////////////////////////////////////////////    	
			// Verify that the server rejects invalid search parameters.
			String[] queryParameters = new String[] {
					"abbreviate=false",
					"nosteps=false",
					"richtext=true",
					"richtext.maxlength=100",
					"calmlinks=true",
					"includeTestPlanPhases=true",
					"abbreviate=false&nosteps=false&richtext=true&richtext.maxlength=100&calmlinks=true&includeTestPlanPhases=true",
			};
			for (String queryParameter : queryParameters) {
				////////////////////////////////////////////////////////////////////////////////////    	
				// Obtain the resource from the feed.
				HttpMethod httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
				String resourceFeedName = "feed/entry/content/" + getResourceName();
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
				appendQueryString(httpMethod, queryParameter);
				appendQueryString(httpMethod, "strictFields=false");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be ignored for non-strict requests.
				checkStatusCode(httpMethod);
				
				////////////////////////////////////////////////////////////////////////////////////    	
				// Obtain the resource from the feed.
				httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
				resourceFeedName = "feed/entry/content/" + getResourceName();
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
				appendQueryString(httpMethod, queryParameter);
				appendQueryString(httpMethod, "strictFields=true");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be rejected for strict requests.
				checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
				Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5016E"));
		    	
				////////////////////////////////////////////////////////////////////////////////////    	
				// Obtain the created resource.
				if (results == HttpStatus.SC_SEE_OTHER) {
					Header locationHeader = putMethod.getResponseHeader("Content-Location");
					httpMethod = new GetMethod(locationHeader.getValue());
				} else {
					httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), originalId);
				}
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
				appendQueryString(httpMethod, queryParameter);
				appendQueryString(httpMethod, "strictFields=false");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be ignored for non-strict requests.
				checkStatusCode(httpMethod);
		    	
				////////////////////////////////////////////////////////////////////////////////////    	
				// Obtain the created resource.
				if (results == HttpStatus.SC_SEE_OTHER) {
					Header locationHeader = putMethod.getResponseHeader("Content-Location");
					httpMethod = new GetMethod(locationHeader.getValue());
				} else {
					httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), originalId);
				}
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
				appendQueryString(httpMethod, queryParameter);
				appendQueryString(httpMethod, "strictFields=true");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be rejected for strict requests.
				checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
				Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5016E"));
			}
			if (!Boolean.parseBoolean(ISPRODUCTION)) {
				try { 
					systemLogParser.parseSystemLog();
					Assert.fail("The AQXIN5016E log message was not logged.");
				} catch (Exception e) {
					// Success
				}
			}
	
			////////////////////////////////////////////////////////////////////////////////////    	
			// Setup the system log parser.
			systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
					new String[] { "AQXIN5013E" });
			systemLogParser.logNewTestCase();
			
			////////////////////////////////////////////////////////////////////////////////////    	
			// Valid query parameters should be accepted for non-strict requests.
			HttpMethod httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
			String resourceFeedName = "feed/entry/content/" + getResourceName();
			appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
			appendQueryString(httpMethod, "strictFields=false");
			httpclient.executeMethod(httpMethod);
			checkStatusCode(httpMethod);
			
			////////////////////////////////////////////////////////////////////////////////////    	
			// Valid query parameters should be accepted for strict requests.
			httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
			resourceFeedName = "feed/entry/content/" + getResourceName();
			appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
			appendQueryString(httpMethod, "strictFields=true");
			httpclient.executeMethod(httpMethod);
			checkStatusCode(httpMethod);
			
			////////////////////////////////////////////////////////////////////////////////////    	
			// Unsupported fields filters should be rejected for strict requests.
			if (!supportsFields()) {
				httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
				resourceFeedName = "feed/entry/content/" + getResourceName();
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[title='title']/*", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=true");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be rejected for strict requests.
				checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
				Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5013E"));
			}
	    	
			////////////////////////////////////////////////////////////////////////////////////    	
			// Obtain the created resource.
			if (results == HttpStatus.SC_SEE_OTHER) {
				Header locationHeader = putMethod.getResponseHeader("Content-Location");
				httpMethod = new GetMethod(locationHeader.getValue());
			} else {
				httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), originalId);
			}
			appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
			appendQueryString(httpMethod, "strictFields=false");
			httpclient.executeMethod(httpMethod);
			// Valid query parameters should be accepted for non-strict requests.
			checkStatusCode(httpMethod);
	    	
			////////////////////////////////////////////////////////////////////////////////////    	
			// Obtain the created resource.
			if (results == HttpStatus.SC_SEE_OTHER) {
				Header locationHeader = putMethod.getResponseHeader("Content-Location");
				httpMethod = new GetMethod(locationHeader.getValue());
			} else {
				httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), originalId);
			}
			appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/*", "UTF-8"));
			appendQueryString(httpMethod, "strictFields=true");
			httpclient.executeMethod(httpMethod);
			// Valid query parameters should be accepted for strict requests.
			checkStatusCode(httpMethod);
	    	
			////////////////////////////////////////////////////////////////////////////////////    	
			// Unsupported fields filters should be rejected for strict requests.
			if (!supportsFields()) {
				if (results == HttpStatus.SC_SEE_OTHER) {
					Header locationHeader = putMethod.getResponseHeader("Content-Location");
					httpMethod = new GetMethod(locationHeader.getValue());
				} else {
					httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), originalId);
				}
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[title='title']/*", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=true");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be rejected for strict requests.
				checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
				Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5013E"));
			}
			if (!Boolean.parseBoolean(ISPRODUCTION)) {
		    	if (supportsFields()) {
					systemLogParser.parseSystemLog();
		    	} else {
					try { 
						systemLogParser.parseSystemLog();
		    			Assert.fail("The AQXIN5013E log message was not logged.");
					} catch (Exception e) {
						// Success
					}
		    	}
			}

			if (supportsFields()) {
				////////////////////////////////////////////////////////////////////////////////////    	
				// Setup the system log parser.
				systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
						new String[] { "AQXIN5014E" });
				systemLogParser.logNewTestCase();

				////////////////////////////////////////////////////////////////////////////////////    	
				// Invalid query parameters should be ignored for non-strict requests.
				httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
				resourceFeedName = "feed/entry/content/" + getResourceName();
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/[/[/[INVALID]/]/]", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=false");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be ignored for non-strict requests.
				checkStatusCode(httpMethod);

				////////////////////////////////////////////////////////////////////////////////////    	
				// Invalid query parameters should be rejected for strict requests.
				httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
				resourceFeedName = "feed/entry/content/" + getResourceName();
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/[/[/[INVALID]/]/]", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=true");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be rejected for strict requests.
				checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
				Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5014E"));
		    	
				////////////////////////////////////////////////////////////////////////////////////    	
				// Obtain the created resource.
				if (results == HttpStatus.SC_SEE_OTHER) {
					Header locationHeader = putMethod.getResponseHeader("Content-Location");
					httpMethod = new GetMethod(locationHeader.getValue());
				} else {
					httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), originalId);
				}
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/[/[/[INVALID]/]/]", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=false");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be ignored for non-strict requests.
				checkStatusCode(httpMethod);
		    	
				////////////////////////////////////////////////////////////////////////////////////    	
				// Obtain the created resource.
				if (results == HttpStatus.SC_SEE_OTHER) {
					Header locationHeader = putMethod.getResponseHeader("Content-Location");
					httpMethod = new GetMethod(locationHeader.getValue());
				} else {
					httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), originalId);
				}
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "/[/[/[INVALID]/]/]", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=true");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be rejected for strict requests even if the specified resource was created.
				checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
				Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5014E"));
				if (!Boolean.parseBoolean(ISPRODUCTION)) {
					try { 
						systemLogParser.parseSystemLog();
						Assert.fail("The AQXIN5014E log message was not logged.");
					} catch (Exception e) {
						// Success
					}
				}
				
				////////////////////////////////////////////////////////////////////////////////////    	
				// Setup the system log parser.
				systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
						new String[] { "AQXIN5015E" });
				systemLogParser.logNewTestCase();

				////////////////////////////////////////////////////////////////////////////////////    	
				// Invalid query parameters should be ignored for non-strict requests.
				httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
				resourceFeedName = "feed/entry/content/" + getResourceName();
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[INVALID='true']/*", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=false");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be ignored for non-strict requests.
				checkStatusCode(httpMethod);

				////////////////////////////////////////////////////////////////////////////////////    	
				// Invalid query parameters should be rejected for strict requests.
				httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
				resourceFeedName = "feed/entry/content/" + getResourceName();
				appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[INVALID='true']/*", "UTF-8"));
				appendQueryString(httpMethod, "strictFields=true");
				httpclient.executeMethod(httpMethod);
				// Invalid query parameters should be rejected for strict requests.
				checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
				Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5015E"));
				if (!Boolean.parseBoolean(ISPRODUCTION)) {
					try { 
						systemLogParser.parseSystemLog();
						Assert.fail("The AQXIN5015E log message was not logged.");
					} catch (Exception e) {
						// Success
					}
				}
				
				if (supportsUpdatedFieldsFilter()) {
					////////////////////////////////////////////////////////////////////////////////////    	
					// Setup the system log parser.
					systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
							new String[] { "AQXIN5017E" });
					systemLogParser.logNewTestCase();

					////////////////////////////////////////////////////////////////////////////////////    	
					// Invalid query parameters should be ignored for non-strict requests.
					httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
					resourceFeedName = "feed/entry/content/" + getResourceName();
					appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[updated='INVALID']/*", "UTF-8"));
					appendQueryString(httpMethod, "strictFields=false");
					httpclient.executeMethod(httpMethod);
					// Invalid query parameters should be ignored for non-strict requests.
					checkStatusCode(httpMethod);

					////////////////////////////////////////////////////////////////////////////////////    	
					// Invalid query parameters should be rejected for strict requests.
					httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
					resourceFeedName = "feed/entry/content/" + getResourceName();
					appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[updated='INVALID']/*", "UTF-8"));
					appendQueryString(httpMethod, "strictFields=true");
					httpclient.executeMethod(httpMethod);
					// Invalid query parameters should be rejected for strict requests.
					checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
					Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5017E"));
					if (!Boolean.parseBoolean(ISPRODUCTION)) {
						try { 
							systemLogParser.parseSystemLog();
							Assert.fail("The AQXIN5017E log message was not logged.");
						} catch (Exception e) {
							// Success
						}
					}
				} else {
					////////////////////////////////////////////////////////////////////////////////////    	
					// Setup the system log parser.
					systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
							new String[] { "AQXIN5015E" });
					systemLogParser.logNewTestCase();

					////////////////////////////////////////////////////////////////////////////////////    	
					// Invalid query parameters should be ignored for non-strict requests.
					httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
					resourceFeedName = "feed/entry/content/" + getResourceName();
					appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[updated='INVALID']/*", "UTF-8"));
					appendQueryString(httpMethod, "strictFields=false");
					httpclient.executeMethod(httpMethod);
					// Invalid query parameters should be ignored for non-strict requests.
					checkStatusCode(httpMethod);

					////////////////////////////////////////////////////////////////////////////////////    	
					// Invalid query parameters should be rejected for strict requests.
					httpMethod = getGetMethod(getFeedUrl(baseUrlProj1));
					resourceFeedName = "feed/entry/content/" + getResourceName();
					appendQueryString(httpMethod, "fields=" + URLEncoder.encode(resourceFeedName + "[updated='INVALID']/*", "UTF-8"));
					appendQueryString(httpMethod, "strictFields=true");
					httpclient.executeMethod(httpMethod);
					// Invalid query parameters should be rejected for strict requests.
					checkStatusCode(httpMethod, HttpStatus.SC_BAD_REQUEST);
					Assert.assertTrue(httpMethod.getResponseBodyAsString().contains("AQXIN5015E"));
					if (!Boolean.parseBoolean(ISPRODUCTION)) {
						try { 
							systemLogParser.parseSystemLog();
							Assert.fail("The AQXIN5015E log message was not logged.");
						} catch (Exception e) {
							// Success
						}
					}
				}
			}
		}
	}

	@Test
	public void testRejectInvalidExternalId() throws Exception {
		if (supportsPut() && !supportsPutPostWorkAround() ||
				FAIL_IF_NOT_IMPLEMENTED) {
			////////////////////////////////////////////////////////////////////////////////////    	
			// Create a unique JAXB instance.
			RequestEntity requestEntity = createRequestEntity(getUniqueFirstJaxbResource());
			
			////////////////////////////////////////////////////////////////////////////////////    	
			// Setup the system log parser.
			SystemLogParser systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
					new String[] { "AQXIN2512W" });
			systemLogParser.logNewTestCase();
			
	    	////////////////////////////////////////////////////////////////////////////////////    	
	    	// Use an External ID with URL reserved characters.
			PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), getUniqueString() + "!*'();:@&=+$," );
			putMethod.setRequestEntity(requestEntity);
			httpclient.executeMethod(putMethod);
			// The server logs a warning that the external id must be URL-safe.
			checkStatusCode(putMethod, new int[] { HttpStatus.SC_OK, HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
			if (!Boolean.parseBoolean(ISPRODUCTION)) {
		    	try { 
		    		systemLogParser.parseSystemLog();
		    		Assert.fail("The AQXIN2512W log message was not logged.");
		    	} catch (Exception e) {
		    		// Success
		    	}
			}
			
    		////////////////////////////////////////////////////////////////////////////////////    	
    		// Setup the system log parser.
			systemLogParser.logNewTestCase();
			
	    	////////////////////////////////////////////////////////////////////////////////////    	
	    	// Verify that the invalid External IDs are rejected.
			putMethod = getPutMethod(getResourceUrl(baseUrlProj1), getUniqueString() + URLEncoder.encode(" \t\n\u000B\f\r", "UTF-8"));
			putMethod.setRequestEntity(requestEntity);
			httpclient.executeMethod(putMethod);
			// The server logs a warning that the external id must be valid.
			checkStatusCode(putMethod, HttpStatus.SC_BAD_REQUEST);
			if (!Boolean.parseBoolean(ISPRODUCTION)) {
		    	try { 
		    		systemLogParser.parseSystemLog();
		    		Assert.fail("The AQXIN2512W log message was not logged.");
		    	} catch (Exception e) {
		    		// Success
		    	}
			}
			
    		////////////////////////////////////////////////////////////////////////////////////    	
    		// Setup the system log parser.
			systemLogParser.logNewTestCase();
			
	    	////////////////////////////////////////////////////////////////////////////////////    	
	    	// Verify that the invalid External IDs are rejected.                                              
			char[] chars = new char[300];
			Arrays.fill(chars, 'x');
			// Long Id.
			putMethod = getPutMethod(getResourceUrl(baseUrlProj1), getUniqueString() + new String(chars));			
			putMethod.setRequestEntity(requestEntity);
			httpclient.executeMethod(putMethod);
			// The server should reject the long external id and log a warning.
			checkStatusCode(putMethod, HttpStatus.SC_BAD_REQUEST);
			if (!Boolean.parseBoolean(ISPRODUCTION)) {
		    	try { 
		    		systemLogParser.parseSystemLog();
		    		Assert.fail("The AQXIN2512W log message was not logged.");
		    	} catch (Exception e) {
		    		// Success
		    	}
			}
	
			////////////////////////////////////////////////////////////////////////////////////    	
			// PUT without an external id.
			putMethod = getPutMethod(getResourceUrl(baseUrlProj1));
			putMethod.setRequestEntity(requestEntity);
			httpclient.executeMethod(putMethod);
			// Omitting the external id is only accepted where supported.
			if (supportsMissingIdsForPutRequests()) {
				checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
			} else {
				checkStatusCode(putMethod, HttpStatus.SC_BAD_REQUEST);
			}
		}
	}

	@Test
	public void testRejectInvalidProjectAreaAlias() throws Exception {
		if (supportsPut() ||
				FAIL_IF_NOT_IMPLEMENTED) {
			////////////////////////////////////////////////////////////////////////////////////    	
			// Create a unique JAXB instance.
			RequestEntity requestEntity = createRequestEntity(getUniqueFirstJaxbResource());
			
			////////////////////////////////////////////////////////////////////////////////////    	
			// Setup the system log parser.
			SystemLogParser systemLogParser = new SystemLogParser("https", HOST, PORT, CONTEXTROOT, ADMINUSER, ADMINPASS,
					new String[] { "AQXIN2512W" });
			systemLogParser.logNewTestCase();
			
	    	////////////////////////////////////////////////////////////////////////////////////    	
	    	// Verify that the invalid Project Area aliases are rejected.
			String resourceUrl = getResourceUrl(baseUrlProj1).replace(PROJECT1, PROJECT1 + "!*'();:@&=+$," );
			PutMethod putMethod = getPutMethod(resourceUrl, generateId());
			putMethod.setRequestEntity(requestEntity);
			httpclient.executeMethod(putMethod);
			// The server logs a warning that the project area alias must be URL-safe.
			checkStatusCode(putMethod, HttpStatus.SC_BAD_REQUEST);
			if (!Boolean.parseBoolean(ISPRODUCTION)) {
		    	try { 
		    		systemLogParser.parseSystemLog();
		    		Assert.fail("The AQXIN2512W log message was not logged.");
		    	} catch (Exception e) {
		    		// Success
		    	}
			}
			
    		////////////////////////////////////////////////////////////////////////////////////    	
    		// Setup the system log parser.
			systemLogParser.logNewTestCase();
			
	    	////////////////////////////////////////////////////////////////////////////////////    	
	    	// Verify that the invalid Project Area aliases are rejected.
			resourceUrl = getResourceUrl(baseUrlProj1).replace(PROJECT1, PROJECT1 + URLEncoder.encode(" \t\n\u000B\f\r", "UTF-8"));
			putMethod = getPutMethod(resourceUrl, generateId());
			putMethod.setRequestEntity(requestEntity);
			httpclient.executeMethod(putMethod);
			// The server logs a warning that the project area alias must be valid.
			checkStatusCode(putMethod, HttpStatus.SC_BAD_REQUEST);
			if (!Boolean.parseBoolean(ISPRODUCTION)) {
		    	try { 
		    		systemLogParser.parseSystemLog();
		    		Assert.fail("The AQXIN2512W log message was not logged.");
		    	} catch (Exception e) {
		    		// Success
		    	}
			}
		}
	}

	@Test
	public void testResourceNotFound() throws Exception {    	
    	////////////////////////////////////////////////////////////////////////////////////    	
    	// Verify that an unknown resource is not found.
		HttpMethod httpMethod = getGetMethod(getResourceUrl(baseUrlProj1), "BOGUSBOGUSBOGUS");
		httpclient.executeMethod(httpMethod);
		checkStatusCode(httpMethod, HttpStatus.SC_NOT_FOUND);
    }
}
