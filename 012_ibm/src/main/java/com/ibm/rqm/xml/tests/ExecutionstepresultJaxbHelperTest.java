/*
 * Runs the shared JAXB helper test suite against the executionelementresult resource, stating
 * which properties it supports and which operations it allows. Create requests for that resource
 * are not sent as they are. An anonymous JRSHttpsClient subclass intercepts the PUT and POST
 * facades built by getPutMethod and getPostMethod, turns the posted element into the only
 * StepResult of a sample Executionresult, and sends that execution result instead. The outcome is
 * written into the facade, whose status, header and body accessors then show the caller a 201 with
 * the new item id, a forwarded error, or a 400 carrying a marshalled Error. Generated item ids are
 * remembered per external id, so later GETs on that external id are redirected.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.Executionelementresult;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.StepResult;
import com.ibm.rqm.xml.tests.client.JRSHttpsClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.junit.Before;

public class ExecutionstepresultJaxbHelperTest extends AbstractJaxbHelperTest<Executionelementresult> {
	/**
	 * Resource segment returned to the base class and also spliced into the interception regex in
	 * executeMethod.
	 */
	private static String resourceName = "executionelementresult";

	@Override
	protected String getResourceName() {
		return resourceName;
	}
	
	@Override
	protected String getResourceUiName() {
	    return "Execution Element Result";
	}
	
	/**
	 * Per-project test context. Its setup has no work to do, so getJaxbResource alone supplies the
	 * sample element result the shared tests use.
	 */
	protected class URLStepResultContext implements IURLContext {
	    protected URLStepResultContext(String baseUrl) {
	    }
	    
        public void setup() throws Exception {
        }
        
        @Override
        public Object getJaxbResource() throws Exception {
            Executionelementresult executionElementResult = new Executionelementresult();

            // set execution element result stepType
            executionElementResult.setStepType("com.ibm.rqm.execution.common.elementtype.execution");
            // set execution element result result
            executionElementResult.setResult("com.ibm.rqm.execution.common.state.passed");
            // set execution element result comment
            executionElementResult.setComment("comment for execution element result");
            // set execution element result compare
            executionElementResult.setCompare("compare for execution element result");
            
            // set execution element result description
            Executionelementresult.Description executionElementResultDescription = new Executionelementresult.Description();
            // Each rich-text wrapper gets one plain string as content before it is attached.
            // convert later copies these three content lists into StepResult wrappers and needs
            // all three to be non-null.
            executionElementResultDescription.getContent().add("description for execution element result");
            executionElementResult.setDescription(executionElementResultDescription);
            
            // set execution element result expected result
            Executionelementresult.ExpectedResult executionElementResultExpectedResult = new Executionelementresult.ExpectedResult();
            executionElementResultExpectedResult.getContent().add("expected result for execution element result");
            executionElementResult.setExpectedResult(executionElementResultExpectedResult);
            
            // set execution element result actual result
            Executionelementresult.ActualResult executionElementResultActualResult = new Executionelementresult.ActualResult();
            executionElementResultActualResult.getContent().add("actual result for execution element result");
            executionElementResult.setActualResult(executionElementResultActualResult);

            // set execution element result start time
            executionElementResult.setStarttime(getCurrentDate());
            // set execution element result end time
            executionElementResult.setEndtime(getFutureDate());
            
            return executionElementResult;
	    }
	}

	/**
	 * Returns a logged-in client whose executeMethod reroutes create requests on execution element
	 * results. The external-id map lives inside this anonymous subclass, so redirects work only
	 * for requests sent through the same client instance.
	 */
	@Override
	protected JRSHttpsClient getHttpClient(String protocol, String host, int port, String contextRoot, String user, String password) throws Exception {
	    JRSHttpsClient jrsHttpsClient = new JRSHttpsClient(protocol, host, port, contextRoot) {
	        // Maps the external ids used in create URLs to the item ids the server generated. It
	        // is filled after each successful create and read by GETs; it starts empty and nothing
	        // here removes entries.
	        private Map<String, String> executionElementResultExternalIdItemIdMap = new HashMap<String, String>();
	        
	        @Override
	        public int executeMethod(final HttpMethod method) throws IOException, HttpException {
	            // Full request URI. It is used for matching, as the target of the probe GET, for
	            // the id lookup and as the text of any rewrite.
	            String methodUri = method.getURI().toString();
	            // Matches any URI that contains the quoted integration service resources path,
	            // then one optional segment, then the resource name, then anything. For example,
	            // .../resources/projA/executionelementresult/ext1 and
	            // .../resources/executionelementresult both match. Other resource types go
	            // straight to super.executeMethod.
	            if (methodUri.matches("(.*" + Pattern.quote("service/com.ibm.rqm.integration.service.IIntegrationService/resources/") + "([^/]*/)?" + getResourceName() + ")(.*)")) {
	                // request on an execution element result resource
	                String executionElementResultExternalId = null;
	                // For a URI with no trailing id, resolveResourceIdFromResourceUrl fails an
	                // assertion, and it is caught here. The external id then stays null, so no id
	                // is appended to the create URL and nothing is recorded in the map.
	                try {
	                    executionElementResultExternalId = resolveResourceIdFromResourceUrl(methodUri);
	                } catch (AssertionFailedError assertionFailedError) {
	                    // the url carries no resource id
	                }
	                
	                boolean isCreateRequest = false;
	                // Only facade instances can become create requests, which is why the cast to
	                // HttpMethodFacade below holds. Plain PutMethod or PostMethod objects fall
	                // through to the normal client.
	                if (method instanceof PutMethodFacade) {
	                    // a PUT of a non existent execution element result is treated as a create request
	                    GetMethod getMethod = new GetMethod(methodUri);
	                    // Probe GET on the same URI. A 404 marks the PUT as a create. Any other
	                    // code leaves isCreateRequest false, and the PUT is then sent unchanged by
	                    // super.executeMethod.
	                    int responseCode = httpclient.executeMethod(getMethod);
	                    if (responseCode == 404) {
	                        isCreateRequest = true;
	                    }
	                } else if (method instanceof PostMethodFacade) {
	                    // a POST is always treated as a create request
	                    isCreateRequest = true;
	                } else if (method.getName().trim().equalsIgnoreCase("get")) {
	                    // Swaps the external id text in the URI for the stored item id. For
	                    // example, .../executionelementresult/ext1 becomes
	                    // .../executionelementresult/item9 when ext1 maps to item9. A null or
	                    // unknown id leaves the URI as it is.
	                    if (executionElementResultExternalId != null && executionElementResultExternalIdItemIdMap.containsKey(executionElementResultExternalId)) {
	                        // redirect the GET from the external id to the generated item id
	                        method.setURI(new URI(methodUri.replace(executionElementResultExternalId, executionElementResultExternalIdItemIdMap.get(executionElementResultExternalId)), true));
	                    }
	                }
	                
	                if (isCreateRequest) {
	                    HttpMethodFacade methodFacade = (HttpMethodFacade)method;
                        // Project base URL derived from the request URI. It is used to build the
                        // sample execution result and to get its resource URL.
                        String baseUrl = getBaseUrl(methodUri);
	                    try {
	                        ByteArrayOutputStream requestEntityOutputStream = new ByteArrayOutputStream();
	                        // The request entity is written to memory and unmarshalled back into
	                        // an Executionelementresult, so the body the test supplied becomes the
	                        // content of the step result.
	                        methodFacade.getRequestEntity().writeRequest(requestEntityOutputStream);
	                        Executionelementresult executionElementResult = (Executionelementresult)unmarshaller.unmarshal(new ByteArrayInputStream(requestEntityOutputStream.toByteArray()));

	                        // A separate test instance only provides a populated sample execution
	                        // result for this base URL. setup is called first, then
	                        // getJaxbResource returns the execution result that will carry the
	                        // step.
	                        ExecutionresultJaxbHelperTest executionresultJaxbHelperTest = new ExecutionresultJaxbHelperTest();
	                        ExecutionresultJaxbHelperTest.URLERContext executionResultContext = executionresultJaxbHelperTest.new URLERContext(baseUrl);
	                        executionResultContext.setup();
	                        Executionresult executionresult = (Executionresult)executionResultContext.getJaxbResource();
	                        List<StepResult> stepResults = executionresult.getStepResults().getStepResult();
	                        // Clearing the sample's steps leaves the converted element as the only
	                        // step. That is why the 201 handling below reads index 0 to find the
	                        // created step's href.
	                        stepResults.clear();
	                        stepResults.add(convert(executionElementResult));
	                        
	                        String executionResultUrl = executionresultJaxbHelperTest.getResourceUrl(baseUrl);
	                        
	                        StringBuffer createMethodUrl = new StringBuffer();
	                        createMethodUrl.append(executionResultUrl);
	                        // A non-blank external id is appended, giving executionResultUrl +
	                        // "/ext1" for ext1. A null or blank id leaves the bare execution
	                        // result URL.
	                        if (executionElementResultExternalId != null && !executionElementResultExternalId.trim().isEmpty()) {
    	                        createMethodUrl.append("/");
    	                        createMethodUrl.append(executionElementResultExternalId);
	                        }
	                        
	                        EntityEnclosingMethod createMethod = null;
	                        // The wrapped create uses the same verb as the intercepted request.
	                        // isCreateRequest is true only for the two facade types, so one of
	                        // these branches always runs.
	                        if (method instanceof PutMethodFacade) {
	                            createMethod = new PutMethod(createMethodUrl.toString());
	                        } else if (method instanceof PostMethodFacade) {
	                            createMethod = new PostMethod(createMethodUrl.toString());
	                        }
	                        // createRequestEntity serialises the whole execution result, including
	                        // its single converted step, as the body of the create.
	                        createMethod.setRequestEntity(createRequestEntity(executionresult));
	                        
	                        int statusCode = httpclient.executeMethod(createMethod);
	                        // On 201, the Content-Location value is appended to the execution
	                        // result URL, fetched and unmarshalled, and the href of its first step
	                        // gives the element's item id. A missing header or an empty step list
	                        // throws, and the catch below turns that into a 400.
	                        if (statusCode == 201) {
	                            GetMethod getMethod = new GetMethod(executionResultUrl + '/' + createMethod.getResponseHeader("Content-Location").getValue());
	                            httpclient.executeMethod(getMethod);
	                            executionresult = (Executionresult)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
	                            String executionElementResultItemId = resolveResourceIdFromResourceUrl(executionresult.getStepResults().getStepResult().get(0).getHref());

	                            // The facade now reports 201 and the element's item id as
	                            // Content-Location, so the caller sees the element id rather than
	                            // the execution result's location.
	                            methodFacade.setStatusCode(201);
	                            methodFacade.addResponseHeader("Content-Location", executionElementResultItemId);
	                            
	                            /*
	                             * Keep track of the generated item id per external id,
	                             * so that later GETs on the external id can be redirected.
	                             */
	                            if (executionElementResultExternalId != null) {
	                                executionElementResultExternalIdItemIdMap.put(executionElementResultExternalId, executionElementResultItemId);
	                            }
	                        } else {
	                            // Any other status from the wrapped create is passed through
	                            // unchanged, together with its body.
	                            methodFacade.setStatusCode(statusCode);
	                            methodFacade.setResponseBody(createMethod.getResponseBody());
	                        }
	                    } catch (Exception e) {
	                        // Any exception in conversion, transport or parsing becomes a 400
	                        // whose body is a marshalled Error with the message and stack trace.
	                        // If marshalling the Error fails too, the exception's toString bytes
	                        // are used instead.
	                        methodFacade.setStatusCode(400);
	                        try {
                                StringWriter stackTraceWriter = new StringWriter();
                                e.printStackTrace(new PrintWriter(stackTraceWriter));
                                com.ibm.rqm.xml.bind.Error error = new com.ibm.rqm.xml.bind.Error();
                                error.setMessage(e.getMessage());
                                error.setStatusCode(400);
                                error.setTrace(stackTraceWriter.toString());
                                ByteArrayOutputStream errorOutputStream = new ByteArrayOutputStream();
                                marshaller.marshal(error, errorOutputStream);
                                methodFacade.setResponseBody(errorOutputStream.toByteArray());
                            } catch (JAXBException jaxbException) {
                                methodFacade.setResponseBody(e.toString().getBytes());
                            }
	                    }
                        // Returns the status stored in the facade; the intercepted request itself
                        // is never executed on this path.
                        return methodFacade.getStatusCode();
	                }
	            }
	            // Non-matching URIs, PUTs on existing resources and GETs, whether rewritten or
	            // not, go through the normal client.
	            int result = super.executeMethod(method);
	            return result;
	        }
	        
	        // Copies the element result into a new StepResult field by field. Properties are
	        // copied only when present. Description, expected result and actual result must be
	        // non-null, or the resulting NullPointerException ends the create with a 400.
	        private StepResult convert(Executionelementresult executionElementResult) throws Exception {
                StepResult stepResult = new StepResult();
                
                stepResult.setStepType(executionElementResult.getStepType());
                stepResult.setResult(executionElementResult.getResult());
                stepResult.setComment(executionElementResult.getComment());
                stepResult.setCompare(executionElementResult.getCompare());
                stepResult.setStepIndex(executionElementResult.getStepIndex());
                
                // copy the properties
                Executionelementresult.Properties executionElementResultProperties = executionElementResult.getProperties();
                if (executionElementResultProperties != null) {
                    for (Executionelementresult.Properties.Property executionElementResultProperty : executionElementResultProperties.getProperty()) {
                        StepResult.Properties.Property stepResultStepProperty = new StepResult.Properties.Property();
                        stepResultStepProperty.setPropertyName(executionElementResultProperty.getPropertyName());
                        stepResultStepProperty.setPropertyType(executionElementResultProperty.getPropertyType());
                        stepResultStepProperty.setPropertyValue(executionElementResultProperty.getPropertyValue());
                        stepResultStepProperty.setValue(executionElementResultProperty.getValue());
                        stepResult.getProperties().getProperty().add(stepResultStepProperty);
                    }
                }
                
                // copy the step attachements
                for (Executionelementresult.StepAttachment executionElementResultStepAttachment : executionElementResult.getStepAttachment()) {
                    StepResult.StepAttachment stepResultStepAttachment = new StepResult.StepAttachment();
                    stepResultStepAttachment.setHref(executionElementResultStepAttachment.getHref());
                    stepResultStepAttachment.setId(executionElementResultStepAttachment.getId());
                    stepResult.getStepAttachment().add(stepResultStepAttachment);
                }
                
                // copy the defects
                for (Executionelementresult.Defect executionElementResultDefect : executionElementResult.getDefect()) {
                    StepResult.Defect stepResultDefect = new StepResult.Defect();
                    stepResultDefect.setHref(executionElementResultDefect.getHref());
                    stepResultDefect.setRel(executionElementResultDefect.getRel());
                    stepResultDefect.setSummary(executionElementResultDefect.getSummary());
                    stepResult.getDefect().add(stepResultDefect);
                }
                
                StepResult.Description stepResultDescription = new StepResult.Description();
                // Content items are added to fresh wrappers with addAll, so the StepResult gets
                // its own wrapper objects while the content items themselves are shared.
                stepResultDescription.getContent().addAll(executionElementResult.getDescription().getContent());
                stepResult.setDescription(stepResultDescription);
                
                StepResult.ExpectedResult stepResultExpectedResult = new StepResult.ExpectedResult();
                stepResultExpectedResult.getContent().addAll(executionElementResult.getExpectedResult().getContent());
                stepResult.setExpectedResult(stepResultExpectedResult);
                
                StepResult.ActualResult stepResultActualResult = new StepResult.ActualResult();
                stepResultActualResult.getContent().addAll(executionElementResult.getActualResult().getContent());
                stepResult.setActualResult(stepResultActualResult);
                
                stepResult.setStartTime(executionElementResult.getStarttime());
                stepResult.setEndTime(executionElementResult.getEndtime());
                
                return stepResult;
            }
	    };
	    // Logs in with the given user and password before the client is returned.
	    jrsHttpsClient.login(user, password);
	    return jrsHttpsClient;
	}
	
	/**
	 * Base setup runs first. Then a context is built for each project's base URL and registered as
	 * first and second with the URIContextMgr singleton.
	 */
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();

		URLStepResultContext stepResultContextProject1 = new URLStepResultContext(baseUrlProj1);
		stepResultContextProject1.setup();

		URLStepResultContext stepResultContextProject2 = new URLStepResultContext(baseUrlProj2);
		stepResultContextProject2.setup();

		URIContextMgr uriContextManager = URIContextMgr.getInstance();
		uriContextManager.registerFirst(stepResultContextProject1);
		uriContextManager.registerSecond(stepResultContextProject2);
	}

	/**
	 * Adds each element this resource carries to the base set. Boolean.parseBoolean yields true
	 * only for "true" in any letter case, so endtime is added when ISPRODUCTION is null, "false"
	 * or anything else.
	 */
	@Override
	protected Set<FullTagName> getSupportedProperties() {
		Set<FullTagName> supportedProperties = super.getSupportedProperties();

		supportedProperties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "identifier"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "team-area"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "updated"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "projectArea"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "stylesheet"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "uuid"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "description"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "creationDate"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "properties"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "starttime"));
		if (!Boolean.parseBoolean(ISPRODUCTION)) {
            supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "endtime"));
		}
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "result"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "expectedResult"));
        supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "actualResult"));
        supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "stepType"));
        supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "comment"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "compare"));
		
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "stepAttachment"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "defect"));
		
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "stepIndex"));
		supportedProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionResult"));

		return supportedProperties;
	}
	
	/**
	 * Starts from the base class's supported set and adds the three rich-text elements that
	 * getJaxbResource fills and convert copies as content lists.
	 */
	@Override
	protected Set<FullTagName> getRichTextProperties() {
		Set<FullTagName> richTextProperties = super.getSupportedProperties();
		
		richTextProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "description"));
		richTextProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "expectedResult"));
		richTextProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "actualResult"));
		
		return richTextProperties;
	}

	/**
	 * Adds the timestamps, uuid, stepIndex and executionResult to the base special set; stepIndex
	 * and executionResult also appear in the supported set.
	 */
	@Override
	protected Set<FullTagName> getSpecialProperties() {
		Set<FullTagName> specialProperties = super.getSpecialProperties();
		
		specialProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/v0.1/", "updated"));
		specialProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "creationDate"));
		specialProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "stepIndex"));
		specialProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionResult"));
		specialProperties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "uuid"));
		
		return specialProperties;
	}

	/**
	 * Reports delete as unsupported to the base suite.
	 */
	@Override
	boolean supportsDelete() {
		return false;
	}

	/**
	 * Reports update as unsupported to the base suite.
	 */
	@Override
	boolean supportsUpdate() {
		return false;
	}
	
	/**
	 * Reports bulk upload as unsupported to the base suite.
	 */
	@Override
	boolean supportsBulkUpload() {
	    return false;
	}

	/**
	 * Reports resource history as supported.
	 */
	@Override
	boolean supportsResourceHistory() {
		return true;
	}

	@Override
	boolean hasUniqueResourceId() {
		return true;
	}

	@Override
	boolean supportsGeneratedSlugId() {
		return false;
	}

	@Override
	boolean supportsSlugHeader() {
		return false;
	}

	/**
	 * Reports the PUT/POST workaround as supported, in line with the create interception in
	 * getHttpClient.
	 */
	@Override
    boolean supportsPutPostWorkAround() {
        return true;
    }
	
	/**
	 * Lets the create path write a status, headers and a body into a method object that was never
	 * executed. Both facades below implement it the same way.
	 */
	private interface HttpMethodFacade {
	    abstract public void setStatusCode(int statusCode);
	    abstract public int getStatusCode();
	    abstract public void addResponseHeader(String headerName, String headerValue);
	    abstract public Header getResponseHeader(String headerName);
	    abstract public void setResponseBody(byte[] responseBody);
	    abstract public InputStream getResponseBodyAsStream() throws IOException;
	    abstract public String getResponseBodyAsString() throws IOException;
	    abstract public RequestEntity getRequestEntity();
	}
	
	/**
	 * PUT method whose response accessors prefer values injected through the facade and otherwise
	 * fall back to PutMethod's own response data.
	 */
	private class PutMethodFacade extends PutMethod implements HttpMethodFacade {
        /**
         * Null until set, so getStatusCode can tell an injected status from a real one; an
         * injected 0 still counts as set.
         */
        private Integer statusCode = null;
        /**
         * Created on the first added header. Adding the same name twice keeps only the last value.
         */
        private Map<String, Header> responseHeaders = null;
        /**
         * Null means no injected body. An empty array still counts as injected and yields an empty
         * stream or string.
         */
        private byte[] responseBody = null;
	    
        public PutMethodFacade(String uri) {
            super(uri);
        }
        
        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
        
        public int getStatusCode() {
            if (statusCode != null) {
                return statusCode;
            }
            return super.getStatusCode();
        }
        
        public void addResponseHeader(String headerName, String headerValue) {
            if (responseHeaders == null) {
                responseHeaders = new HashMap<String, Header>();
            }
            responseHeaders.put(headerName, new Header(headerName, headerValue));
        }
        
        public Header getResponseHeader(String headerName) {
            if (responseHeaders != null && responseHeaders.containsKey(headerName)) {
                return responseHeaders.get(headerName);
            }
            return super.getResponseHeader(headerName);
        }

        public void setResponseBody(byte[] responseBody) {
            this.responseBody = responseBody;
        }

        public InputStream getResponseBodyAsStream() throws IOException {
            if (responseBody != null) {
                return new ByteArrayInputStream(responseBody);
            }
            return super.getResponseBodyAsStream();
        }

        public String getResponseBodyAsString() throws IOException {
            if (responseBody != null) {
                // Decodes with the platform default charset.
                return new String(responseBody);
            }
            return super.getResponseBodyAsString();
        }
    };
	
	/**
	 * Rejects a null or blank URL through the assertions, then returns a facade so executeMethod
	 * treats the request as a possible create.
	 */
	@Override
    protected PutMethod getPutMethod(String resourceUrl) {
        Assert.assertNotNull(resourceUrl);
        Assert.assertTrue(resourceUrl.trim().length() > 0);
        return new PutMethodFacade(resourceUrl);
               
    }
    
    /**
     * Same behaviour as PutMethodFacade on top of PostMethod. Every POST to a matching URI goes
     * through the create path.
     */
    private class PostMethodFacade extends PostMethod implements HttpMethodFacade {
        private Integer statusCode = null;
        private Map<String, Header> responseHeaders = null;
        private byte[] responseBody = null;

        public PostMethodFacade(String uri) {
            super(uri);
        }
        
        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
        
        public int getStatusCode() {
            if (statusCode != null) {
                return statusCode;
            }
            return super.getStatusCode();
        }
        
        public void addResponseHeader(String headerName, String headerValue) {
            if (responseHeaders == null) {
                responseHeaders = new HashMap<String, Header>();
            }
            responseHeaders.put(headerName, new Header(headerName, headerValue));
        }
        
        public Header getResponseHeader(String headerName) {
            if (responseHeaders != null && responseHeaders.containsKey(headerName)) {
                return responseHeaders.get(headerName);
            }
            return super.getResponseHeader(headerName);
        }
        
        public void setResponseBody(byte[] responseBody) {
            this.responseBody = responseBody;
        }

        public InputStream getResponseBodyAsStream() throws IOException {
            if (responseBody != null) {
                return new ByteArrayInputStream(responseBody);
            }
            return super.getResponseBodyAsStream();
        }

        public String getResponseBodyAsString() throws IOException {
            if (responseBody != null) {
                return new String(responseBody);
            }
            return super.getResponseBodyAsString();
        }
    };

    /**
     * Rejects a null or blank URL and returns a facade; executeMethod treats every such POST to a
     * matching URI as a create.
     */
    @Override
    protected PostMethod getPostMethod(String resourceUrl) {
        Assert.assertNotNull(resourceUrl);
        Assert.assertTrue(resourceUrl.trim().length() > 0);
        return new PostMethodFacade(resourceUrl);
    }

    /**
     * Reports field selection as supported.
     */
    @Override
    boolean supportsFields() { return true; }
}
