package com.ibm.team.lpa.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.lpa.automation.BasicExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.tasks.io.CreateTeamTaskInput;
import com.ibm.team.lpa.tasks.io.CreateTeamTaskOutput;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class CreateTeamTaskTest {

    private BasicExecutionContext context() {
        BasicExecutionContext context = new BasicExecutionContext();
        CreateTeamTaskInput input = new CreateTeamTaskInput(context);
        input.setHttpContext(new BasicHttpContext());
        input.setTeamCreationUri(URI.create("https://jts.example.org:9443/ccm/service/teams"));
        input.setTeamName("Team A");
        input.setTeamSummary("summary");
        input.setProjectUuid("_project1");
        input.setMembers(Collections.singleton("_user1"));
        return context;
    }

    private HttpClient client(final int status, String body, final AtomicReference<HttpRequest> sent) throws Exception {
        final BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "reason");
        response.setEntity(new StringEntity(body, "UTF-8"));
        HttpClient client = mock(HttpClient.class);
        when(client.execute(any(HttpHost.class), any(HttpRequest.class), any(HttpContext.class))).thenAnswer(inv -> {
            sent.set(inv.getArgument(1));
            return response;
        });
        return client;
    }

    @Test
    public void postsTheTeamFormAndStoresTheNewTeamUuid() throws Exception {
        AtomicReference<HttpRequest> sent = new AtomicReference<HttpRequest>();
        BasicExecutionContext context = context();
        String reply = "{\"soapenv:Body\":{\"response\":{\"returnValue\":{\"value\":\"_team42\"}}}}";

        new CreateTeamTask(client(200, reply, sent)).run(context);

        assertEquals("_team42", new CreateTeamTaskOutput(context).getTeamUuid());
        HttpRequest request = sent.get();
        assertEquals("POST", request.getRequestLine().getMethod());
        assertEquals("true", request.getFirstHeader("x-com-ibm-team-lpa").getValue());
        String form = URLDecoder.decode(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()), "UTF-8");
        assertTrue(form, form.contains("name=Team A"));
        assertTrue(form, form.contains("jsonMembers={\"add\":[\"_user1\"]}"));
        assertTrue(form, form.contains("\"itemId\":\"_project1\""));
    }

    @Test
    public void aStatusOtherThan200FailsTheTask() throws Exception {
        AtomicReference<HttpRequest> sent = new AtomicReference<HttpRequest>();
        try {
            new CreateTeamTask(client(500, "broken", sent)).run(context());
            fail("expected a TaskException");
        } catch (TaskException e) {
            assertEquals("broken", e.getResponse());
        }
    }
}
