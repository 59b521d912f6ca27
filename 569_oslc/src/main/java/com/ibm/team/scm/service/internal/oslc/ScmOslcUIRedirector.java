/*
 * Builds a web UI link for a baseline by searching for a snapshot, then a stream, then a plain
 * workspace that holds it, and falls back to the component's item location when none does.
 * computeBaselineWebUiUrl asks the SCM query service for snapshots and workspaces that use the
 * baseline's component. The pick helpers then fetch each candidate and test membership by item ID
 * through the overloaded containsBaseline methods. The project area name is URL-encoded into a
 * "web/projects/" path under the public repository URL, and services are looked up on each call
 * through getService.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;
import com.ibm.team.scm.service.internal.webui.ScmWebUIRedirector;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;

public final class ScmOslcUIRedirector extends ScmWebUIRedirector implements IScmOslcUIRedirector {
    // TODO move this method to ScmWebUIRedirector?
    @Override
    public String getWebUIURI(Location loc) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    // TODO move this method to ScmWebUIRedirector?
    @Override
    public boolean hasWebUI(Location loc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI computeBaselineWebUiUrl(IBaseline baseline) throws TeamRepositoryException, OslcException {
        try {
            // Candidates are all snapshots that use the baseline's component; whether one actually
            // holds this baseline is checked afterwards.
            IBaselineSetHandle snapshotsUsingComponent[] = getScmQueryService().findBaselineSetsUsing(baseline.getComponent(), null);

            // try to find a snapshot which contains the given baseline
            IBaselineSetHandle snap = pickSnapshot(baseline, snapshotsUsingComponent);
            // The first matching snapshot wins, so the order the query returns decides the link
            // when several snapshots hold the baseline.
            if ( snap != null ) {
                // The fragment opens the component at the root path on the history tab, under the
                // project area of the workspace that owns the snapshot.
                String urlStr = String.format("%s#action=com.ibm.team.scm.browseElement&snapshotItemId=%s&componentItemId=%s&path=/&tab=history",
                        getWebAppUri(getProjectAreaName(snap)), snap.getItemId().getUuidValue(), baseline.getComponent().getItemId().getUuidValue());
                return URI.create(urlStr);
            }

            // Reached only when no snapshot holds the baseline; despite the variable name, these
            // are streams and workspaces that use the component.
            IWorkspaceHandle streamsUsingSnapshot[] = getScmQueryService().findWorkspacesUsing(baseline.getComponent(), null);

            // try to find a stream (or else a workspace) which contains this baseline
            IWorkspace stream = pickStream(baseline, streamsUsingSnapshot);
            if (stream != null) {
                String urlStr = String.format("%s#action=com.ibm.team.scm.browseElement&workspaceItemId=%s&componentItemId=%s&path=/&tab=history",
                        getWebAppUri(getProjectAreaName(stream)), stream.getItemId().getUuidValue(), baseline.getComponent().getItemId().getUuidValue());
                return URI.create(urlStr);
            }

            // With neither a snapshot nor a workspace holding the baseline, the result is the
            // component's item location rather than a web UI page.
            Location location = Location.itemLocation(baseline.getComponent(), getPublicRepositoryURL());
            return URI.create(location.toString());
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the project path is reported as not found.
            throw new OslcNotFoundException();
        }
    }

    /**
     * A snapshot's project area comes from the workspace that owns it, which costs two item
     * fetches.
     */
    private String getProjectAreaName(IBaselineSetHandle snapshotHandle) throws TeamRepositoryException {
        IBaselineSet snapshot = ScmUtils.fetchItem(IBaselineSet.class, snapshotHandle, getRepoItemService());
        IWorkspace workspace = ScmUtils.fetchItem(IWorkspace.class, snapshot.getOwner(), getRepoItemService());
        return getProjectAreaName(workspace);
    }

    /**
     * Returns the first snapshot in array order whose baselines include the given one, or null
     * when the array is empty or nothing matches.
     */
    private IBaselineSetHandle pickSnapshot(IBaselineHandle baseline, IBaselineSetHandle snapshotsUsingComponent[])
            throws TeamRepositoryException {
        for (IBaselineSetHandle snap : snapshotsUsingComponent) {
            if (containsBaseline(snap, baseline))
                return snap;
        }
        return null;
    }

    /**
     * A single pass returns the first stream that holds the baseline and sets aside the non-stream
     * workspaces. Those workspaces are checked in their original order only if no stream matches.
     * For example, with [workspace W1, stream S1] where both hold the baseline, S1 is returned.
     */
    private IWorkspace pickStream(IBaselineHandle baseline, IWorkspaceHandle streamsUsingSnapshot[])
            throws TeamRepositoryException {
        // prefer streams to workspaces when looking for a stream
        Collection<IWorkspaceHandle> workspaces = Factories.arrayList(streamsUsingSnapshot.length);
        for (IWorkspaceHandle streamHandle : streamsUsingSnapshot) {
            IWorkspace stream = ScmUtils.fetchItem(IWorkspace.class, streamHandle, getRepoItemService());
            if (!stream.isStream()) {
                // Workspaces are kept so that they are tried only after every stream has been
                // checked.
                workspaces.add(stream);
            } else if (containsBaseline(streamHandle, baseline)) {
                return stream;
            }
        }

        for(IWorkspaceHandle workspaceHandle : workspaces ) {
            if (containsBaseline(workspaceHandle, baseline)) {
                IWorkspace workspace = ScmUtils.fetchItem(IWorkspace.class, workspaceHandle, getRepoItemService());
                return workspace;
            }
        }

        return null;
    }

    private boolean containsBaseline(IBaselineSetHandle snapHandle, IBaselineHandle baselineHandle)
            throws TeamRepositoryException {
        IBaselineSet snap = ScmUtils.fetchItem(IBaselineSet.class, snapHandle, getRepoItemService());
        Collection<IBaselineHandle> snapBaselines = snap.getBaselines();
        return containsBaseline(snapBaselines, baselineHandle);
    }

    private boolean containsBaseline(IWorkspaceHandle streamHandle, IBaselineHandle baselineHandle)
            throws TeamRepositoryException {
        IWorkspace stream = ScmUtils.fetchItem(IWorkspace.class, streamHandle, getRepoItemService());
        // Stream baselines are gathered by ScmUtils with the SCM service, whereas snapshot
        // baselines are read directly from the fetched item.
        Collection<IBaselineHandle> streamBaselines = ScmUtils.getBaselinesForStream(stream, getScmService());
        return containsBaseline(streamBaselines, baselineHandle);
    }

    private boolean containsBaseline(Collection<IBaselineHandle> baselines, IBaselineHandle baselineHandle) {
        for (IItemHandle handle : baselines) {
            // Compares item IDs only, so any handle to the same baseline item counts as a match.
            if (handle.sameItemId(baselineHandle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The public repository URL is appended directly before "web/projects/", so it has to end with
     * a slash for the path to form correctly.
     */
    private String getWebAppUri(String projectArea) throws UnsupportedEncodingException {
        StringBuilder buf = new StringBuilder(128);
        buf.append(getPublicRepositoryURL());
        buf.append("web/projects/");
        buf.append(LocationUtil.encode(projectArea));
        return buf.toString();
    }

    /**
     * These service getters look the service up on each call instead of caching it in a field.
     */
    private IScmService getScmService() {
        return getService(IScmService.class);
    }

    private IScmQueryService getScmQueryService() {
        return getService(IScmQueryService.class);
    }

    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }
}
