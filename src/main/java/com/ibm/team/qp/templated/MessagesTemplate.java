/*
 * Renders templates/messages.template from the com.ibm.team.qp bundle, with a context that gives
 * the template a single string under the name data.
 */
package com.ibm.team.qp.templated;

import org.apache.velocity.VelocityContext;

public class MessagesTemplate extends ServerTemplate<MessagesTemplate.MessagesContext> {

    public static class MessagesContext extends VelocityContext {
        public MessagesContext(String data) {
            put("data", data); //$NON-NLS-1$
        }
    }

    public MessagesTemplate() {
        super("com.ibm.team.qp", "templates/messages.template"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
