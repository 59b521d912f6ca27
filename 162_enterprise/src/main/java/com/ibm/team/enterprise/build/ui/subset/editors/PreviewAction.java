package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetFilesView;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class PreviewAction extends Action {

    private final BuildableSubsetEditor fEditor;
    
    public PreviewAction(BuildableSubsetEditor editor, Shell editorShell) {
        fEditor = editor;
        setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/preview.gif"));//$NON-NLS-1$
        setToolTipText(Messages.BuildableSubsetEditor_ACTION_PREVIEW_TOOLTIP);
    }

    @Override
    public void run() {
        // The editor input must be a BuildSubsetEditorInput. The editor's dirty flag is passed
        // along with the preview subset.
        BuildSubsetFilesView.displayBuildSubsetFilesView(fEditor.createSubsetForPreview(), ((BuildSubsetEditorInput)fEditor.getEditorInput()).getTeamRepository(), true, fEditor.isDirty(), null);
    }

    /**
     * Compute the enablement state for this Action and set the flag accordingly.
     * 
     * The preview action is enabled if we already have a build def defined in the subset and if we're not waiting on a job to complete.
     */
    public void updateEnabledState() {
        boolean enabled = false;
        // A new subset can be previewed while initialisation jobs are still running, but an
        // existing one must wait for them. Either way, a non-empty build definition UUID is
        // required.
        if (!fEditor.isBusy() && (fEditor.isNewSubset() || !fEditor.isInitBuildSubsetJobsRunning())) {
            String buildUUID = fEditor.getCurrentBuildDefinitionUUID();
            if (buildUUID != null && !buildUUID.isEmpty()) {
                enabled = true;
            }
        }
        setEnabled(enabled);
    }

}
