/*
 * Publishes build progress messages over MQTT. Each message is checked, then routed to a topic
 * derived from its build result, and handed to the inherited publishMessage, which marshals it,
 * connects lazily and sends it at QoS 0.
 */
package com.ibm.team.build.internal.logging.client;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.common.logging.LiveLogMessageFactory;
import com.ibm.team.build.logging.client.Activator;
import com.ibm.team.build.logging.client.ILiveLogger;
import com.ibm.team.build.logging.client.LiveLogClientException;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;

public class MqttBuildLiveLogger extends MqttBuildClient implements ILiveLogger {

    /**
     * @param context
     */
    public MqttBuildLiveLogger(IClientLibraryContext context) {
        // Uses a default MqttClientBuilder, which creates and connects the underlying Paho client.
        this(context, new MqttClientBuilder());
    }
    
    /**
     * @param context
     * @param pahoBuilder
     */
    public MqttBuildLiveLogger(IClientLibraryContext context,
            MqttClientBuilder pahoBuilder) {
        super(context, pahoBuilder);
    }

    @Override
    public void publishBuildProgress(ILiveLogMessage progressMessage)
            throws TeamRepositoryException {
        
        // A message is skipped only when both its text and its id are empty, so either one alone
        // is enough to publish.
        if (progressMessage == null || (StringUtils.isEmpty(progressMessage.getMessage()) && StringUtils.isEmpty(progressMessage.getMessageId()))) {
            // EXPLICITLY ignore. only log this
            Activator.getLog().warn(Messages.MqttBuildLiveLogger_NULL_MESSAGE_PUBLISH);
            return;
        }
        
        // Unlike an empty message, a missing build result throws, because no topic can be built
        // without one.
        if (progressMessage.getBuildResult() == null) {
            // EXPLICITLY throw. this is a major mistake on the client
            String errorMsg = Messages.MqttBuildLiveLogger_BUILD_ORPHANED_MSG_PUBLISH;
            throw new LiveLogClientException(errorMsg);
        }
        String topic = LiveLogMessageFactory.getInstance().generateTopicFromBuild(progressMessage.getBuildResult());
        publishMessage(topic, progressMessage);
    }
}
