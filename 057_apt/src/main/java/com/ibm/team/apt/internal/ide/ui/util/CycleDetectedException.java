/*
 * Unchecked exception that carries the plan element at which a cycle check reached an already
 * visited element. It sets no message.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.client.PlanElement;

public class CycleDetectedException extends RuntimeException {

    private static final long serialVersionUID = -597554060433334392L;
    private final PlanElement fItem;

    public CycleDetectedException(PlanElement item) {
        super();
        fItem = item;
    }

    public PlanElement getItem() {
        return fItem;
    }
}
