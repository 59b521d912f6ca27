/*
 * Maps a process aspect id to a new editor instance, one new object per call, for the four build
 * rules edited in this package.
 */
package com.ibm.team.build.internal.ui.editors.process;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

public class BuildProcessAspectEditorFactory implements IProcessAspectEditorFactory {

    public ProcessAspectEditor createProcessAspectEditor(String id) {
        if (id.equals("com.ibm.team.build.server.CheckContributorAbandoningBuild")) { //$NON-NLS-1$
            return new AbandonBuildAspectEditor();
        } else if (id.equals("com.ibm.team.build.server.CheckContributorCancelingPendingRequest")) { //$NON-NLS-1$
            return new CancelPendingRequestAspectEditor();
        } else if (id.equals("com.ibm.team.build.server.CheckContributorRequestingBuild")) { //$NON-NLS-1$
            return new CheckContributorRequestingBuildAspectEditor();
        } else if (id.equals("com.ibm.team.build.server.CheckNumberOfBuilds")) { //$NON-NLS-1$
            return new CheckNumberOfBuildsAspectEditor();
        } else {
        	// Any other id is rejected with a localized message that includes the id. A null id
        	// fails earlier, with a NullPointerException from id.equals.
        	throw new IllegalArgumentException(NLS.bind(Messages.BuildProcessAspectEditorFactory_UNKNOWN_ASPECT_ID, id));
        }
    }

}
