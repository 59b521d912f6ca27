/*
 * Carries the delivery session id, as an EMF object, into the asynchronous DeliveredChanges update
 * task.
 */
package com.ibm.team.repository.service.internal.vvc;

import org.eclipse.emf.ecore.impl.BasicEObjectImpl;

public class DeliveredChangeUpdatesTaskInput extends BasicEObjectImpl {
    private String sessionId;

    public DeliveredChangeUpdatesTaskInput(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
