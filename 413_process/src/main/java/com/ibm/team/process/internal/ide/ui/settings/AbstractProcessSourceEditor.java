/*
 * Editor for process XML source that adds background-loaded input, preference-driven syntax colors
 * and code folding to the standard text editor. On a preference change,
 * handlePreferenceStoreChanged forwards any color or style key to the installed viewer
 * configuration's adaptToPreferenceChange, toggles projection on the viewer when the folding key
 * changes, and then lets the base editor react. createActions builds a FoldingActionGroup over the
 * source viewer, and dispose releases it. Subclasses supply the process-model handle.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.IBackgroundLoadingListener;
import com.ibm.team.process.internal.ide.ui.settings.actions.FoldingActionGroup;
import com.ibm.team.process.internal.ide.ui.settings.model.IProcessModelHandleProvider;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public abstract class AbstractProcessSourceEditor extends TextEditor implements IProcessModelHandleProvider, IBackgroundLoadingListener {

    public static final String CONTENT_ASSIST_PROPOSAL_ACTION = "ContentAssistProposal"; //$NON-NLS-1$

    private FoldingActionGroup fFoldingActionGroup;

    /**
     * The background loading of an editor input has completed. Sets it on the
     * editor and notifies the relevant listeners.
     * 
     * @see IBackgroundLoadingListener#loadingCompleted(IEditorInput)
     */
    public void loadingCompleted(IEditorInput input) {
        // setInputWithNotify installs the input and fires the editor's input-change notifications,
        // so views tracking this editor pick up the loaded content.
        setInputWithNotify(input);
    }

    /**
     * Keys are matched by prefix, so the "_bold" and "_italic" variants of each color key also
     * count as presentation changes.
     */
    protected boolean affectsTextPresentation(PropertyChangeEvent event) {
        String property = event.getProperty();

        return (property.startsWith("com.ibm.team.process.client.ui.editor.config.processingInstructionsColor") //$NON-NLS-1$
            || property.startsWith("com.ibm.team.process.client.ui.editor.config.constantStringsColor") //$NON-NLS-1$
            || property.startsWith("com.ibm.team.process.client.ui.editor.config.tagsColor") //$NON-NLS-1$
            || property.startsWith("com.ibm.team.process.client.ui.editor.config.textColor") //$NON-NLS-1$
            || property.startsWith("com.ibm.team.process.client.ui.editor.config.commentsColor")); //$NON-NLS-1$
    }

    protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
        if (affectsTextPresentation(event)) {
            // The configuration rebuilds its scanners' and comment partition's text attributes; it
            // stays untouched until a configuration is installed.
            AbstractProcessSourceViewerConfiguration config = (AbstractProcessSourceViewerConfiguration) getSourceViewerConfiguration();
            if (config != null)
                config.adaptToPreferenceChange(event);
        }
        // Projection is toggled only when the value differs and the viewer supports projection;
        // other viewer types ignore the key.
        if ("process_editor_folding_enabled".equals(event.getProperty())) { //$NON-NLS-1$
            if (event.getNewValue() != event.getOldValue()) {
                ISourceViewer sourceViewer = getSourceViewer();
                if (sourceViewer instanceof ProjectionViewer) {
                    ProjectionViewer projectionViewer = (ProjectionViewer) sourceViewer;
                    // toggle projection
                    projectionViewer.doOperation(19);
                }
            }
        }
        // The base editor runs after the process-specific handling, so its own preference
        // reactions still happen for every event.
        super.handlePreferenceStoreChanged(event);
    }

    /**
     * Returns true only when the preference is set and a viewer exists that can currently perform
     * the projection operation; before the viewer is created it returns false.
     */
    public boolean isFoldingEnabled() {
        IPreferenceStore store = getPreferenceStore();
        boolean prefEnabled = store.getBoolean("process_editor_folding_enabled"); //$NON-NLS-1$
        ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
        if (viewer != null && viewer.canDoOperation(19) && prefEnabled) {
            return true;
        }
        return false;
    }

    /**
     * This only writes the plugin preference; it does not touch the viewer directly.
     */
    public void setFoldingEnabled(boolean enabled) {
        IPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
        store.setValue("process_editor_folding_enabled", enabled); //$NON-NLS-1$

    }

    protected void createActions() {
        super.createActions();
        // Built after the base actions so the source viewer it wraps already exists; dispose
        // releases it.
        fFoldingActionGroup = new FoldingActionGroup(this, getSourceViewer());
    }

    public void dispose() {
        // The guard covers an editor that is disposed before createActions ran.
        if (fFoldingActionGroup != null)
            fFoldingActionGroup.dispose();
        super.dispose();
    }

    /**
     * Redeclared in this package so AbstractProcessSourceViewerConfiguration, in the same package,
     * may call the protected base method when building indent prefixes.
     */
    protected boolean isTabsToSpacesConversionEnabled() {
        return super.isTabsToSpacesConversionEnabled();
    }
}
