/*
 * Supplies the input and output objects for a composite task, each built from the execution
 * context and returned through the getTaskInput and getTaskOutput overrides. The four path
 * constants name the service endpoints for creating a friend and for registering an OAuth
 * consumer, generating its secret and marking it trusted.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskInput;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskOutput;

import org.apache.http.client.HttpClient;

public class FullCreateFriendTask extends AbstractCompositeTask {

    /**
     * These are relative service paths with no leading slash, in the same form that
     * GenerateConsumerSecretTask sends for generateNewSecret.
     */
    private static final String PATH_NEW_FRIEND = "service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend";
    private static final String PATH_REGISTER_NEW_CONSUMER = "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/registerNewConsumer";
    private static final String PATH_GENERATE_NEW_SECRET = "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/generateNewSecret";
    private static final String PATH_SET_CONSUMER_TRUSTED = "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted";

    public FullCreateFriendTask(HttpClient httpClient) {
        super();
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new FullCreateFriendTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new FullCreateFriendTaskOutput(context);
    }
}
