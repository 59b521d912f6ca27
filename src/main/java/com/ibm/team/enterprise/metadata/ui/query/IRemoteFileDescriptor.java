package com.ibm.team.enterprise.metadata.ui.query;

import com.ibm.team.repository.common.UUID;

/**
 * This is a descriptor for a file that is on the repository.
 */
public interface IRemoteFileDescriptor {

    /** @return the UUID of the repository. */
    public UUID getRepoUUID();

    /** @return if this is on a stream it returns the UUID of the stream. */
    public UUID getStreamUUID();

    /** @return the UUID of the component. */
    public UUID getComponentUUID();

    /** @return the UUID of the file. */
    public UUID getFileUUID();
}
