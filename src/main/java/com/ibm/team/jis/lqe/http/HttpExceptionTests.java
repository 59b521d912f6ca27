/*
 * Unit tests that check how HttpErrorHandler.responseToException turns an HTTP response into a
 * thrown exception. Each test builds a fresh response with one status code, and sometimes one
 * WWW-Authenticate header, then passes it with a null second argument. Success is judged only by
 * the exception class named in the JUnit expected attribute. The tests share no state and can run
 * in any order. The cases fall into three groups: non-error codes expecting the base
 * HttpResponseException, plain 4xx/5xx codes each expecting its own subclass, and 400/401 codes
 * carrying an OAuth problem that expect OAuth-specific exceptions.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;
import com.ibm.team.jis.lqe.http.error.HttpConflictException;
import com.ibm.team.jis.lqe.http.error.HttpForbiddenException;
import com.ibm.team.jis.lqe.http.error.HttpGoneException;
import com.ibm.team.jis.lqe.http.error.HttpInternalServerErrorException;
import com.ibm.team.jis.lqe.http.error.HttpMethodNotAllowedException;
import com.ibm.team.jis.lqe.http.error.HttpNotAcceptableException;
import com.ibm.team.jis.lqe.http.error.HttpNotFoundException;
import com.ibm.team.jis.lqe.http.error.HttpNotImplementedException;
import com.ibm.team.jis.lqe.http.error.HttpNotModifiedException;
import com.ibm.team.jis.lqe.http.error.HttpPreconditionFailedException;
import com.ibm.team.jis.lqe.http.error.HttpServiceUnavailableException;
import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;
import com.ibm.team.jis.lqe.http.error.HttpUnsupportedMediaTypeException;
import com.ibm.team.jis.lqe.oauth.OAuthBadRequestException;
import com.ibm.team.jis.lqe.oauth.OAuthInvalidConsumerKeyException;
import com.ibm.team.jis.lqe.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jis.lqe.oauth.OAuthInvalidSignatureException;
import com.ibm.team.jis.lqe.oauth.OAuthUnauthorizedException;

import java.text.MessageFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/**
 * JUnit's expected attribute passes when the thrown exception is an instance of the named class,
 * so a subclass of that class also satisfies a test.
 */
public class HttpExceptionTests {

    /**
     * Non-static inner class, so it can only be created from an instance of the test class, which
     * every test method already is.
     */
    protected class TestHttpResponse extends BasicHttpResponse {

        public TestHttpResponse(int code) {
            // The reason phrase is built from the code, so code 404 gives the status line
            // "HTTP/1.1 404 Test 404"; no headers or entity are set unless a test adds them.
            super(HttpVersion.HTTP_1_1, code, "Test " + Integer.toString(code));
            
        }
    }

    /**
     * A 1xx code still has to produce an exception: the handler is expected to throw for any
     * status it is given, not just for errors.
     */
    @Test(expected=HttpResponseException.class) 
    public void testHttpContinue() throws Exception {
        HttpResponse response = new TestHttpResponse(100);
        // The second argument is null in every test here, so none of these cases depends on it.
        HttpErrorHandler.responseToException(response, null);
    }

    @Test(expected=HttpResponseException.class) 
    public void testHttpOK() throws Exception {
        HttpResponse response = new TestHttpResponse(200);
        HttpErrorHandler.responseToException(response, null);
    }

    /**
     * Redirects are not followed or treated as success; 301 only needs to give an
     * HttpResponseException or one of its subclasses.
     */
    @Test(expected=HttpResponseException.class) 
    public void testHttpMovedPermanently() throws Exception {
        HttpResponse response = new TestHttpResponse(301);
        HttpErrorHandler.responseToException(response, null);
    }

    /**
     * With no WWW-Authenticate header, 400 maps to the generic bad-request exception; the OAuth
     * tests below send the same code with a header and expect a different class.
     */
    @Test(expected=HttpBadRequestException.class) 
    public void testHttpBadRequestException() throws Exception {
        HttpResponse response = new TestHttpResponse(400);
        HttpErrorHandler.responseToException(response, null);
    }
    

    @Test(expected=HttpConflictException.class) 
    public void testHttpConflictException() throws Exception {
        HttpResponse response = new TestHttpResponse(409);
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=HttpForbiddenException.class) 
    public void testHttpForbiddenException() throws Exception {
        HttpResponse response = new TestHttpResponse(403);
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=HttpGoneException.class) 
    public void testHttpGoneException() throws Exception {
        HttpResponse response = new TestHttpResponse(410);
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=HttpInternalServerErrorException.class) 
    public void testHttpInternalServerErrorException() throws Exception {
        HttpResponse response = new TestHttpResponse(500);
        HttpErrorHandler.responseToException(response, null);
    }

    @Test(expected=HttpMethodNotAllowedException.class) 
    public void testHttpMethodNotAllowedException() throws Exception {
        HttpResponse response = new TestHttpResponse(405);
        HttpErrorHandler.responseToException(response, null);
    }    

    @Test(expected=HttpNotAcceptableException.class) 
    public void testHttpNotAcceptableException() throws Exception {
        HttpResponse response = new TestHttpResponse(406);
        HttpErrorHandler.responseToException(response, null);
    }  
    
    @Test(expected=HttpNotFoundException.class) 
    public void testHttpNotFoundException() throws Exception {
        HttpResponse response = new TestHttpResponse(404);
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=HttpNotImplementedException.class) 
    public void testHttpNotImplementedException() throws Exception {
        HttpResponse response = new TestHttpResponse(501);
        HttpErrorHandler.responseToException(response, null);
    }
    
    /**
     * 304 is treated as an exception case with its own type, so callers relying on conditional
     * requests see Not Modified as a thrown exception and not as a returned response.
     */
    @Test(expected=HttpNotModifiedException.class) 
    public void testHttpNotModifiedException() throws Exception {
        HttpResponse response = new TestHttpResponse(304);
        HttpErrorHandler.responseToException(response, null);
    }    

    @Test(expected=HttpPreconditionFailedException.class) 
    public void testHttpPreconditionFailedException() throws Exception {
        HttpResponse response = new TestHttpResponse(412);
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=HttpServiceUnavailableException.class) 
    public void testHttpServiceUnavailableException() throws Exception {
        HttpResponse response = new TestHttpResponse(503);
        HttpErrorHandler.responseToException(response, null);
    }

    /**
     * A bare 401 gives HttpUnauthorizedException; adding an oauth_problem header switches the
     * expected type, as the OAuth tests show.
     */
    @Test(expected=HttpUnauthorizedException.class) 
    public void testHttpUnauthorizedException() throws Exception {
        HttpResponse response = new TestHttpResponse(401);
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=HttpUnsupportedMediaTypeException.class) 
    public void testHttpUnsupportedMediaTypeException() throws Exception {
        HttpResponse response = new TestHttpResponse(415);
        HttpErrorHandler.responseToException(response, null);
    }

    /**
     * The realm is percent-encoded and the only placeholder is {0} inside the quoted oauth_problem
     * value; the template has no single quotes, which MessageFormat would otherwise treat as
     * escapes.
     */
    protected final static String TEST_OAUTH_PROBLEM_FORMAT = "OAuth realm=\"https%3A%2F%2Fjts-host.example%3A9443%2Fjts%2F\", oauth_problem=\"{0}\"";
    /**
     * Fills {0} with the given problem code, so "signature_invalid" yields a header ending in
     * oauth_problem="signature_invalid".
     */
    protected static String testOAuthProblemString(String problem) {
        return MessageFormat.format(TEST_OAUTH_PROBLEM_FORMAT, problem);
    }

    @Test(expected=OAuthInvalidConsumerKeyException.class) 
    public void testOAuthInvalidConsumerKeyException() throws Exception {
        HttpResponse response = new TestHttpResponse(401);
        // The header is what tells an OAuth 401 apart from a plain 401; the problem value
        // invalid_consumer_key is expected to pick the consumer-key exception.
        response.addHeader("WWW-Authenticate", testOAuthProblemString("invalid_consumer_key"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=OAuthInvalidSignatureException.class) 
    public void testOAuthInvalidSignatureException() throws Exception {
        HttpResponse response = new TestHttpResponse(401);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("signature_invalid"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    /**
     * invalid_expired_token is one of three 401 problem codes here that have their own exception
     * classes.
     */
    @Test(expected=OAuthInvalidOrExpiredTokenException.class) 
    public void testOAuthInvalidOrExpiredTokenException() throws Exception {
        HttpResponse response = new TestHttpResponse(401);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("invalid_expired_token"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    /**
     * invalid_used_nonce and token_not_authorized have no dedicated class in these tests, so both
     * only need the general OAuthUnauthorizedException.
     */
    @Test(expected=OAuthUnauthorizedException.class) 
    public void testOAuthInvalidUsedNonce() throws Exception {
        HttpResponse response = new TestHttpResponse(401);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("invalid_used_nonce"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=OAuthUnauthorizedException.class) 
    public void testOAuthTokenNotAuthorized() throws Exception {
        HttpResponse response = new TestHttpResponse(401);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("token_not_authorized"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    /**
     * Each of the five 400 tests sends a different oauth_problem value, and all expect the same
     * OAuthBadRequestException, so for these codes the problem value does not change the type.
     */
    @Test(expected=OAuthBadRequestException.class) 
    public void testOAuthVersionRejected() throws Exception {
        HttpResponse response = new TestHttpResponse(400);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("version_rejected"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=OAuthBadRequestException.class) 
    public void testOAuthParameterAbsent() throws Exception {
        HttpResponse response = new TestHttpResponse(400);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("parameter_absent"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=OAuthBadRequestException.class) 
    public void testOAuthParameterRejected() throws Exception {
        HttpResponse response = new TestHttpResponse(400);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("parameter_rejected"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    @Test(expected=OAuthBadRequestException.class) 
    public void testOAuthTimestampRefused() throws Exception {
        HttpResponse response = new TestHttpResponse(400);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("timestamp_refused"));
        HttpErrorHandler.responseToException(response, null);
    }
    
    /**
     * signature_method_rejected closes the 400 group; as in the others, only the problem value
     * differs from the tests above it.
     */
    @Test(expected=OAuthBadRequestException.class) 
    public void testOAuthSignatureMethodRejected() throws Exception {
        HttpResponse response = new TestHttpResponse(400);
        response.addHeader("WWW-Authenticate", testOAuthProblemString("signature_method_rejected"));
        HttpErrorHandler.responseToException(response, null);
    }

}
