/*
 * Serves a stream as a configuration resource with two actions that each create a new item named
 * from the stream name plus the current SHORT-style date and time. The baseline action takes a
 * snapshot of the stream and returns it as a Snapshot resource. The stream action creates a
 * sibling stream under the same owning process area and copies the source stream's baselines into
 * it. Both actions answer 201 Created with a Location header holding the new resource's URI.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

public final class RtcStreamResource extends ConfigurationManagementResource<IWorkspace> {

    public RtcStreamResource(final IResourceContext context, final IOslcResourceType resourceType,
            final IServiceGetter serviceGetter) {
        super(context, resourceType, serviceGetter);
    }

    @Override
    protected IOslcResource implementBaselineAction() throws TeamRepositoryException, OslcException {
        final IWorkspace stream = getItem();

        final DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        final String snapshotName = MessageFormat.format(Messages.RtcStreamResource_NAME_FORMAT, stream.getName(),
                dateFormatter.format(new Date()));
        final String comment = Messages.RtcStreamResource_BASELINE_COMMENT;
        // The snapshot is created directly on the source stream, with an empty IComponent array,
        // the generated name, the fixed comment and the remaining arguments passed straight to the
        // SCM service.
        final WorkspaceItemListResult result = getScmService().createBaselineSet2(stream, new IComponent[0],
                snapshotName, comment, 1, null, null, null);
        // Only the first returned item is taken as the new snapshot; if the result held no items,
        // next() would throw NoSuchElementException.
        final IBaselineSet snapshot = (IBaselineSet) result.getItems().iterator().next();
        final ConfigurationManagementResource<?> snapResource = ResourceFactory.createResource(snapshot,
                ConfigResourceType.Configuration, RtcResourceKind.Snapshot, getContext(), getServiceGetter());

        // 201 Created
        snapResource.setStatusCode(201);
        // The Location header points the client at the created snapshot's own URI, matching the
        // 201 status set just before.
        snapResource.addAdditionalHeader("Location", snapResource.getResourceUri().toString()); //$NON-NLS-1$

        return snapResource;
    }

    @Override
    protected IOslcResource implementStreamAction() throws TeamRepositoryException, OslcException {
        final IWorkspace stream = getItem();

        final DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        final String streamName = MessageFormat.format(Messages.RtcStreamResource_NAME_FORMAT, stream.getName(),
                dateFormatter.format(new Date()));
        final String description = Messages.RtcStreamResource_STREAM_DESC;
        // The new stream gets the source stream's owner as its scope; the cast requires that owner
        // to be a process area, and any other owner type throws ClassCastException.
        final IProcessAreaHandle scope = (IProcessAreaHandle) stream.getOwner();
        final WorkspaceRefreshResult result = getScmService().createStream(scope, streamName, description, null, null);
        final IWorkspace newStream = result.getWorkspace();
        final ConfigurationManagementResource<?> snapResource = ResourceFactory.createResource(newStream,
                ConfigResourceType.Configuration, RtcResourceKind.Stream, getContext(), getServiceGetter());

        // Must follow createStream because it takes newStream, the workspace returned by that
        // call, as the target for the source stream's baselines.
        ScmUtils.updateBaselinesFromStream(stream, newStream, getScmService(), getRepoItemService());

        // 201 Created
        snapResource.setStatusCode(201);
        snapResource.addAdditionalHeader("Location", snapResource.getResourceUri().toString()); //$NON-NLS-1$

        return snapResource;
    }

}
