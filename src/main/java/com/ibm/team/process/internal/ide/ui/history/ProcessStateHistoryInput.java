package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.common.IProcessDefinition;

/**
 * This represents the history for a process state.
 */
public class ProcessStateHistoryInput extends ProcessHistoryInput {

    public ProcessStateHistoryInput(IProcessDefinition container) {
        super(container);
    }

    /**
     * This key must match the state content type in ProcessHistoryPage.getContentTypeForInput, or
     * compare fetches the wrong content.
     */
    @Override
    public String getContentKey() {
        return "com.ibm.team.internal.process.state.xml"; //$NON-NLS-1$
    }

}
