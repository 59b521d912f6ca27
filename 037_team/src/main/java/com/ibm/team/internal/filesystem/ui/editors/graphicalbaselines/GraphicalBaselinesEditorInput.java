/*
 * Identifies a component in a repository together with the workspaces to show as context, and
 * builds the URL of the web page that draws the baselines graph. getUri combines the repository
 * base URI, the component UUID, a context stream list and extra parameters restored from the
 * plug-in preference store. doSave parses such a URL's fragment and writes those two preference
 * values back, so the next getUri reproduces the saved state. Equality and hashing use only the
 * repository ID and component item ID, so inputs that differ only in workspaces are equal.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class GraphicalBaselinesEditorInput implements IEditorInput {
    /**
     * Page path appended to the base URI, before any query string or fragment.
     */
    public final static String SHOW_GRAPHICAL_BASELINES_PAGE = "/ShowGraphicalBaselines"; //$NON-NLS-1$

    private ITeamRepository fRepo;
    private IComponent fComponent;
    /**
     * Null until setWorkspaces is called, which replaces null with an empty list. A non-null list
     * is stored as passed in.
     */
    private List<IWorkspace> fWorkspaces;

    public ITeamRepository getRepository() {
        return fRepo;
    }
    public void setRepository(ITeamRepository repo) {
        // Both setters reject null with IllegalStateException instead of storing it.
        if (repo == null)
            throw new IllegalStateException(Messages.GraphicalBaselinesEditorInput_RepoMustNotNull);
        this.fRepo = repo;
    }
    public IComponent getComponent() {
        return fComponent;
    }
    public void setComponent(IComponent component) {
        if (component == null)
            throw new IllegalStateException(Messages.GraphicalBaselinesEditorInput_ComponentMustNotNull);
        this.fComponent = component;
    }
    public List<IWorkspace> getWorkspaces() {
        return fWorkspaces;
    }
    public void setWorkspaces(List<IWorkspace> workspaces) {
        if (workspaces == null) {
            this.fWorkspaces = new ArrayList<IWorkspace>();
        } else {
            this.fWorkspaces = workspaces;
        }
    }

    /**
     * Name and tool tip share the same formatted text, and both are empty when no component is
     * set.
     */
    public String getName() {
        if (fComponent != null)
            return NLS.bind(Messages.GraphicalBaselinesEditorInput_EditorName_ShowComponentBaselinesMode, fComponent.getName());
        return ""; //$NON-NLS-1$
    }
    public String getToolTipText() {
        if (fComponent != null)
            return NLS.bind(Messages.GraphicalBaselinesEditorInput_EditorName_ShowComponentBaselinesMode, fComponent.getName());
        return ""; //$NON-NLS-1$
    }
    public boolean exists() {
        return true;
    }
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter) {
    	return null;
	}
    /**
     * Returning null means the workbench does not save this input, so the editor is not restored
     * in a later session.
     */
    public IPersistableElement getPersistable() {
    	return null;
	}
    public ImageDescriptor getImageDescriptor() {
        return ImagePool.GRAPHICAL_BASELINES;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, combined with the usual multiplier of
        // 31; workspaces are left out.
        result = prime * result + ((fRepo == null) ? 0 : fRepo.getId().hashCode());
        result = prime * result + ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GraphicalBaselinesEditorInput other = (GraphicalBaselinesEditorInput) obj;
        if (fRepo == null) {
            if (other.fRepo != null)
                return false;
        } else if (!fRepo.getId().equals(other.fRepo.getId()))
            return false;
        if (fComponent == null) {
            if (other.fComponent != null)
                return false;
        } else if (!fComponent.sameItemId(other.fComponent))
            return false;
        return true;
    }

    /**
     * get the repo base URI.
     * @return repo base URI
     */
    public String getBaseUri() {
        // Example: "base/secure/" loses its trailing slash to become "base/secure", then its
        // "/secure" suffix to become "base".
        String uriToFix = fRepo.getRepositoryURI();
        // strip last '/', if any
        if (uriToFix.endsWith("/")) //$NON-NLS-1$
            uriToFix = uriToFix.substring(0, uriToFix.length() - 1);
        // At most one "/secure" suffix is removed, and only after the slash check, so "/secure/"
        // is handled as well.
        if (uriToFix.endsWith("/secure")) //$NON-NLS-1$
            uriToFix = uriToFix.substring(0, uriToFix.length() - "/secure".length()); //$NON-NLS-1$
        String uri = uriToFix;
        return uri;
    }

    /**
     * @param debug if show debug info in the external browser.
     * @param addContext {@code true} to include the workspaces of this input as context
     * @return URL of the {@link GraphicalBaselinesEditorInput}
     */
    public String getUri(boolean debug, boolean addContext) {
        String embeddedUri = getBaseUri();
        // Debug adds query parameters ahead of the fragment. The fragment always starts with
        // componentId, the order doSave asserts.
        embeddedUri += SHOW_GRAPHICAL_BASELINES_PAGE + (debug ? "?debug=true&firebug=true" : ""); //$NON-NLS-1$  //$NON-NLS-2$

        IPreferenceStore prefStore = UiPlugin.getDefault().getPreferenceStore();

        String componentId = getComponent().getItemId().getUuidValue();
        embeddedUri += "#componentId=" + getComponent().getItemId().getUuidValue(); //$NON-NLS-1$

        // start from the saved default streams, if any
        String preferredStreamIds = prefStore.getString(
                UiPlugin.getGraphicalBaselineDefaultStreamsPreferenceKey(fRepo.getId().getUuidValue(), componentId));

        List<String> streamIds;
        // The saved comma list, e.g. "a,b", is copied into a growable list because Arrays.asList
        // returns a fixed-size list.
        if (!preferredStreamIds.isEmpty())
            streamIds = new ArrayList<String>(Arrays.asList(preferredStreamIds.split(","))); //$NON-NLS-1$
        else
            streamIds = new ArrayList<String>();

        // Merges the input's workspace UUIDs, skipping duplicates, and stores the result. Example:
        // saved "a,b" plus workspaces b and c gives "a,b,c".
        if (addContext) {
            for (IWorkspace selectedStream : getWorkspaces()) {
                String uuidValue = selectedStream.getItemId().getUuidValue();
                if (!streamIds.contains(uuidValue)) {
                    streamIds.add(uuidValue);
                }
            }
            prefStore.putValue(UiPlugin.getGraphicalBaselineDefaultStreamsPreferenceKey(fRepo.getId().getUuidValue(), componentId), StringUtils.join(streamIds, ",")); //$NON-NLS-1$
        }

        // contextId is always the second fragment parameter.
        embeddedUri += "&contextId=" + StringUtils.join(streamIds, ","); //$NON-NLS-1$  //$NON-NLS-2$

        // restore the previous state
        String extraParams = prefStore.getString(UiPlugin.getGraphicalBaselinesPreferenceKey(fRepo.getId().getUuidValue(), getComponent().getItemId().getUuidValue()));
        // Restored extra parameters, e.g. "x=1&y=2", follow contextId.
        if (!extraParams.isEmpty())
            embeddedUri += "&" + extraParams; //$NON-NLS-1$

        return embeddedUri;
    }

    /**
     * Save the parameters of the URL in the user preference.
     * @param url the URL needs to save.
     */
    public void doSave(String url) {
        // Only the text after the first '#' is used. The method returns without saving if there is
        // no fragment, it is empty, or it has fewer than two parameters.
        int hashIndex = url.indexOf("#"); //$NON-NLS-1$
        if (hashIndex < 0)
            return;
        String hash = url.substring(hashIndex);
        hash = hash.replace("#", ""); //$NON-NLS-1$  //$NON-NLS-2$
        if (hash.isEmpty())
            return;

        String[] parameters = hash.split("&"); //$NON-NLS-1$
        if (parameters.length < 2)
            return;

        String[] componentParm = parameters[0].split("="); //$NON-NLS-1$
        // Assert.isTrue throws if the first parameter is not componentId; a missing value, as in
        // "componentId=", splits to one element and stops the save.
        Assert.isTrue(componentParm[0].equals("componentId"), "Component ID should be the first parameter."); //$NON-NLS-1$ //$NON-NLS-2$
        // skip invalid componentId
        if (componentParm.length != 2)
            return;
        // The component UUID comes from the URL, not from fComponent, so both preference keys
        // follow the URL.
        String componentId = componentParm[1];

        String[] streamParm = parameters[1].split("="); //$NON-NLS-1$
        Assert.isTrue(streamParm[0].equals("contextId"), "Context ID should be the second parameter."); //$NON-NLS-1$ //$NON-NLS-2$
        String streamIds = ""; //$NON-NLS-1$
        // "contextId=" with no value stores an empty stream list.
        if (streamParm.length == 2)
            streamIds = streamParm[1];

        // save
        ITeamRepository repo = getRepository();
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        store.putValue(UiPlugin.getGraphicalBaselineDefaultStreamsPreferenceKey(repo.getId().getUuidValue(), componentId), streamIds);

        // Example: "componentId=C&contextId=a,b&x=1&y=2" stores streams "a,b" and extra "x=1&y=2",
        // which getUri appends again on its next call.
        String[] extra = Arrays.copyOfRange(parameters, 2, parameters.length);
        store.putValue(UiPlugin.getGraphicalBaselinesPreferenceKey(repo.getId().getUuidValue(), componentId), StringUtils.join(extra, "&")); //$NON-NLS-1$
    }

}
