/*
 * Notified twice for each batch of accepted changes: accepting before the accept and accepted
 * after, with the same kind of AcceptEvent list.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.EventListener;
import java.util.List;

public interface IAcceptListener extends EventListener {
    public void accepting(List<AcceptEvent> acceptEvents);

    public void accepted(List<AcceptEvent> acceptEvents);
}
