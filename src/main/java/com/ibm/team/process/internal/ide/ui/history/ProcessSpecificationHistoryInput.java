/*
 * Specification history input: it wraps a process container and supplies the content key that
 * specification history fetches use.
 */
package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.common.IProcessContainer;

public class ProcessSpecificationHistoryInput extends ProcessHistoryInput {

    public ProcessSpecificationHistoryInput(IProcessContainer container) {
        super(container);
    }

    @Override
    public String getContentKey() {
        return "com.ibm.team.internal.process.40.compiled.xml"; //$NON-NLS-1$
    }

}
