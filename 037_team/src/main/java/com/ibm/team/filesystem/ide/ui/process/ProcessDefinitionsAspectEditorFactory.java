/*
 * Maps a process aspect id to a new editor for that aspect, creating a fresh instance on every
 * call. The ids are checked in order, and the first match returns. Three required-content ids
 * share one editor type, and two component-permission ids share another. An id not listed raises
 * IllegalArgumentException, so supporting another aspect needs a branch here.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionsAspectEditorFactory implements IProcessAspectEditorFactory {

    /**
     * A null processAspectId throws NullPointerException at the first equals call.
     */
    public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {

        // The deliver, delta and server required-content ids all open RequiredContentAspectEditor,
        // so that editor serves all three configurations.
        if (processAspectId.equals("com.ibm.team.process.deliver.requiredContent")) { //$NON-NLS-1$
            return new RequiredContentAspectEditor();
        }
        
        if (processAspectId.equals("com.ibm.team.process.definitions.server.deltaRequiredContent")) { //$NON-NLS-1$
            return new RequiredContentAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.process.definitions.server.requiredContent")) { //$NON-NLS-1$
            return new RequiredContentAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.scm.service.UniqueComponentNameAdvisor")) { //$NON-NLS-1$
            return new UniqueComponentNameAspectEditor();
        }
        
        // Both component-permission ids, with and without the trailing 2, open
        // StreamComponentsPermissionAspectEditor.
        if (processAspectId.equals("com.ibm.team.process.definitions.server.componentPermissions") || //$NON-NLS-1$
                processAspectId.equals("com.ibm.team.process.definitions.server.componentPermissions2")) { //$NON-NLS-1$
            return new StreamComponentsPermissionAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.process.definitions.server.disallowIncomingChanges")) { //$NON-NLS-1$
            return new DisallowIncomingChangeAdvisorAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.process.definitions.server.restrictFileSizeCheckin")) { //$NON-NLS-1$
            return new RestrictFileSizeCheckinAdvisorAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.process.definitions.server.restrictChangeSetSizeCheckin")) { //$NON-NLS-1$
            return new RestrictChangeSetSizeCheckinAdvisorAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.process.vsclient.deliver.requireStaticAnalysis")) { //$NON-NLS-1$
            return new RequireStaticAnalysisAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.process.vsclient.deliver.requireVsTestRun")) { //$NON-NLS-1$
            return new RequireVsTestRunAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.scm.service.ProtectVersionableAdvisor")) { //$NON-NLS-1$
            return new ProtectVersionableAdvisorAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.scm.service.StreamVisibilityAdvisor")) { //$NON-NLS-1$
            return new StreamVisibilityAdvisorAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.scm.service.StreamAddComponentAdvisor")) { //$NON-NLS-1$
            return new StreamAddComponentAdvisorAspectEditor();
        }

        if (processAspectId.equals("com.ibm.team.scm.service.StreamAddUserOwnedComponentAdvisor")) { //$NON-NLS-1$
            return new StreamAddUserOwnedComponentAdvisorAspectEditor();
        }
        
        if (processAspectId.equals("com.ibm.team.process.definitions.server.restrictMimeTypeAndEncoding")) { //$NON-NLS-1$
            return new RestrictMimeTypeAndEncodingAdvisorAspectEditor();
        }
        
        // Reached only when no id above matched; the bound message carries the unknown id.
        throw new IllegalArgumentException(NLS.bind("Unknown aspect factory", processAspectId));  //$NON-NLS-1$
    }
}
