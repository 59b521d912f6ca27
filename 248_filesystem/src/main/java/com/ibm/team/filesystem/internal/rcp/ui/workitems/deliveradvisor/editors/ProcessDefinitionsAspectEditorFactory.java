/*
 * Maps a process aspect ID to a new editor instance for that aspect. Several IDs map to the same
 * editor class: the client, server and delta forms of the require-work-item and require-approval
 * aspects each share one editor. Checks run in order and the first match wins. An unknown ID
 * throws IllegalArgumentException with a localized message naming it.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.advisor.editors.AddCommentChangeSetsAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionsAspectEditorFactory implements IProcessAspectEditorFactory {

    public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
        // A null ID fails here with NullPointerException before any check that uses the
        // constant-first equals form.
        if (processAspectId.equals("com.ibm.team.process.deliver.requireWorkItem") || //$NON-NLS-1$
            processAspectId.equals("com.ibm.team.process.deliver.server.requireWorkItem") || //$NON-NLS-1$
            processAspectId.equals("com.ibm.team.process.deliver.server.deltaRequireWorkItem")) { //$NON-NLS-1$
            return new RequireWorkItemAspectEditor();
        }
        if (processAspectId.equals("com.ibm.team.process.deliver.requireWorkItemApproval") || //$NON-NLS-1$
            processAspectId.equals("com.ibm.team.process.deliver.server.requireWorkItemApproval") || //$NON-NLS-1$
            processAspectId.equals("com.ibm.team.process.deliver.server.deltaRequireWorkItemApproval")) { //$NON-NLS-1$
            return new RequiredWorkItemApprovalAspectEditor();
        }
        if ("com.ibm.team.process.definitions.server.deltaProtectFileType".equals(processAspectId)) { //$NON-NLS-1$
            return new ProtectFileTypeAspectEditor();
        }
        if (processAspectId.equals("com.ibm.team.scm.server.protectClosedChangeSetsAdvisor")) { //$NON-NLS-1$
        	return new ProtectClosedChangeSetsAspectEditor();
        }
        if ("com.ibm.team.process.definitions.server.disinterestedApproverWorkItemSaveAdvisor".equals(processAspectId)) { //$NON-NLS-1$
        	return new DisinterestedApproverWorkItemSaveAspectEditor();
        }
        if ("com.ibm.team.process.definitions.server.disinterestedApproverChangeSetLinkAdvisor".equals(processAspectId)) { //$NON-NLS-1$
        	return new DisinterestedApproverChangeSetLinkAspectEditor();
        }
        if ("com.ibm.team.scm.server.changesClosedOnLinkAdvisor".equals(processAspectId)) { //$NON-NLS-1$
        	return new ChangesClosedOnLinkAspectEditor();
        }
        if ("com.ibm.team.scm.server.preventLinkToApprovedWorkItem".equals(processAspectId)) { //$NON-NLS-1$
        	return new PreventLinkToApprovedWorkItemAspectEditor();
        }
        if ("com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor".equals(processAspectId)) { //$NON-NLS-1$
        	return new WorkItemsMatchQueryDeliverAspectEditor();
        }
        if ("com.ibm.team.scm.server.protectClosedChangeSetsParticipant".equals(processAspectId)) { //$NON-NLS-1$
        	// This participant ID gets an editor from another package, unlike the others, which
        	// all come from this package.
        	return new AddCommentChangeSetsAspectEditor();
        }

        // Reached only when no ID above matched; callers must pass a supported aspect ID.
        throw new IllegalArgumentException(NLS.bind(Messages.ProcessDefinitionsAspectEditorFactory_0, processAspectId));
    }

}
