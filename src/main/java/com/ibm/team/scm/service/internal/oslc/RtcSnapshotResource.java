/*
 * Serves a snapshot (baseline set) as a configuration resource whose stream action creates a new
 * stream seeded from that snapshot. The stream action names the stream from the snapshot name plus
 * the current time. It creates the stream in the process area that owns the snapshot's owner
 * workspace, wraps it as a Stream resource, and copies the snapshot's baselines into it. It then
 * answers 201 Created with a Location header, while the baseline action yields only an empty
 * resource.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

final class RtcSnapshotResource extends ConfigurationManagementResource<IBaselineSet> {

    public RtcSnapshotResource(final IResourceContext context, final IOslcResourceType resourceType,
            final IServiceGetter serviceGetter) {
        super(context, resourceType, serviceGetter);
    }

    @Override
    protected IOslcResource implementBaselineAction() throws TeamRepositoryException, OslcException {
        // Requesting a baseline of a snapshot creates nothing and hands back an empty resource for
        // this item.
        return ResourceFactory.emptyResourceFor(this);
    }

    @Override
    protected IOslcResource implementStreamAction() throws TeamRepositoryException, OslcException {
        final IBaselineSet snapshot = getItem();

        final DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // The time uses the default locale's SHORT date and SHORT time styles, and the snapshot
        // name and that time fill arguments 0 and 1 of the name pattern, so streams made from one
        // snapshot at different times differ in name as far as the SHORT style shows the time.
        final String streamName = MessageFormat.format(Messages.RtcStreamResource_NAME_FORMAT, snapshot.getName(),
                dateFormatter.format(new Date()));
        final String description = Messages.RtcStreamResource_STREAM_DESC;
        final IProcessAreaHandle scope = determineScope(snapshot);
        final WorkspaceRefreshResult result = getScmService().createStream(scope, streamName, description, null, null);
        final IWorkspace newStream = result.getWorkspace();
        final ConfigurationManagementResource<?> snapResource = ResourceFactory.createResource(newStream,
                ConfigResourceType.Configuration, RtcResourceKind.Stream, getContext(), getServiceGetter());

        // Must follow createStream because it takes newStream, the workspace that call returned,
        // as the target for the snapshot's baselines.
        ScmUtils.updateBaselinesFromSnapshot(snapshot, newStream, getScmService(), getRepoItemService());

        // 201 Created
        snapResource.setStatusCode(201);
        snapResource.addAdditionalHeader("Location", snapResource.getResourceUri().toString()); //$NON-NLS-1$

        return snapResource;
    }

    /**
     * The snapshot's owner is only a workspace handle, so the workspace is fetched in full to read
     * its owner; the cast requires that owner to be a process area, and any other owner type
     * throws ClassCastException.
     */
    private IProcessAreaHandle determineScope(final IBaselineSet snapshot) throws TeamRepositoryException {
        final IWorkspaceHandle ownerHandle = snapshot.getOwner();
        final IWorkspace owner = ScmUtils.fetchItem(IWorkspace.class, ownerHandle, getRepoItemService());
        return (IProcessAreaHandle) owner.getOwner();
    }

}
