/*
 * Ant task that publishes a text log file by supplying a LogPublisher to the shared
 * content-publishing base class.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.ant.AbstractContentPublisherTask;
import com.ibm.team.build.internal.publishing.ContentPublisher;
import com.ibm.team.build.internal.publishing.LogPublisher;

/**
 * Ant task to publish text log files.
 * 
 * @category Configuration Tasks
 */
public final class LogPublisherTask extends AbstractContentPublisherTask {

    /**
     * The file path is made absolute before it is handed to the publisher.
     */
    protected ContentPublisher getContentPublisher() {
        return new LogPublisher(getFile().getAbsolutePath(), getLabel(), getContentType(),
                getCharacterEncoding());
    }

}
