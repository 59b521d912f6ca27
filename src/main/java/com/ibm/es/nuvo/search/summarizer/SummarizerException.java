/*
 * Exception the summarizer throws when computing summaries fails, such as when the index cannot be
 * read; each constructor hands its arguments to ExtendedException.
 */
package com.ibm.es.nuvo.search.summarizer;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

/**
 * Thrown by the Summarizer whenever an error occurs while calculating summaries.
 */

public  class SummarizerException extends ExtendedException {

    private static final String copyright =
        "IBM Confidential OCO Source Materials 5724-R21 \u00A9 Copyright IBM Corp. " +
        " 2006, 2007.   All Rights Reserved. The source code " +
        "for this program is not published or otherwise divested of its trade secrets, " +
        "irrespective of what has been deposited with the U.S. Copyright Office.";

    public SummarizerException(String message, Throwable cause) {
        super(message, cause);
    }

    public SummarizerException(String message) {
        super(message);
    }

    /**
     * Summarizer uses this form with a Message key when the index vectorizer reports an
     * IOException or fails to close, keeping that exception as the cause.
     */
    public SummarizerException(Message messageIn, Throwable cause) {
        super(messageIn, cause);
    }

    /**
     * Fixed serialization version for serialized instances of this exception.
     */
    private static final long serialVersionUID = -5584597113858175514L;

}
