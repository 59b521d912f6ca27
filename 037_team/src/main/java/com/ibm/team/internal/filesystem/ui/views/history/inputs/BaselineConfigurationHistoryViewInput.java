/*
 * Configuration history input for a baseline namespace; the one-argument constructor creates it
 * with no selection tester.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;

import org.eclipse.jface.viewers.IFilter;

public class BaselineConfigurationHistoryViewInput extends AbstractConfigurationHistoryViewInput {

    public BaselineConfigurationHistoryViewInput(BaselineNamespace context) {
        this(context, null);
    }

    public BaselineConfigurationHistoryViewInput(BaselineNamespace context, IFilter selectionTester) {
        super(context, selectionTester);
    }

}
