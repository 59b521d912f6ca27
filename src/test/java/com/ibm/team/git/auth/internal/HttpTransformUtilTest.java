package com.ibm.team.git.auth.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class HttpTransformUtilTest {

    private static final String FORM = "application/x-www-form-urlencoded"; //$NON-NLS-1$

    /**
     * A form POST whose body the container has read: "a=1" is in the query and the map holds a and
     * b, so the body is rebuilt as "b=2" alone.
     */
    private static HttpServletRequest formPost(final byte[] rawBody) throws IOException {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn("POST"); //$NON-NLS-1$
        when(request.getRequestURL()).thenReturn(new StringBuffer("https://host/ccm/service/x")); //$NON-NLS-1$
        when(request.getQueryString()).thenReturn("a=1"); //$NON-NLS-1$
        when(request.getHeaderNames()).thenReturn(Collections.enumeration(Collections.singletonList("Content-Type"))); //$NON-NLS-1$
        when(request.getHeaders("Content-Type")).thenReturn(Collections.enumeration(Collections.singletonList(FORM))); //$NON-NLS-1$
        when(request.getHeader("Content-Type")).thenReturn(FORM); //$NON-NLS-1$
        when(request.getScheme()).thenReturn("https"); //$NON-NLS-1$
        when(request.getServerName()).thenReturn("host"); //$NON-NLS-1$
        when(request.getServerPort()).thenReturn(443);
        when(request.getContextPath()).thenReturn("/ccm"); //$NON-NLS-1$
        when(request.getLocales()).thenReturn(Collections.enumeration(Collections.emptyList()));
        Map<String, String[]> parameters = new HashMap<String, String[]>();
        parameters.put("a", new String[] { "1" }); //$NON-NLS-1$ //$NON-NLS-2$
        parameters.put("b", new String[] { "2" }); //$NON-NLS-1$ //$NON-NLS-2$
        when(request.getParameterMap()).thenReturn(parameters);
        final ByteArrayInputStream in = new ByteArrayInputStream(rawBody);
        when(request.getInputStream()).thenReturn(new ServletInputStream() {
            public int read() {
                return in.read();
            }

            public boolean isFinished() {
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
            }
        });
        return request;
    }

    private static String body(HttpParams params) throws Exception {
        HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest) HttpTransformUtil.createHttpRequest(mock(ServletContext.class),
                formPost("raw".getBytes("UTF-8")), mock(HttpServletResponse.class), params); //$NON-NLS-1$ //$NON-NLS-2$
        return EntityUtils.toString(request.getEntity(), "UTF-8"); //$NON-NLS-1$
    }

    @Test
    public void formBodyIsRebuiltFromParametersNotInQuery() throws Exception {
        assertEquals("b=2", body(new BasicHttpParams())); //$NON-NLS-1$
    }

    @Test
    public void formBodyIsPassedThroughWhenParamsTurnFormProcessingOff() throws Exception {
        HttpParams params = new BasicHttpParams();
        params.setParameter("com.ibm.team.jfs.request.process.form.content", Boolean.FALSE); //$NON-NLS-1$
        assertEquals("raw", body(params)); //$NON-NLS-1$
    }
}
