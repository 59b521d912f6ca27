/*
 * Exposes the inherited diff computation through a public method that passes the changes, resolved
 * paths and component id on unchanged and returns the result.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;

public class FilesystemRestServiceTestHelper extends FilesystemRestService {
    public String getDiffTestHelper(List<FileChange> changes, ResolvedConfigurationChangePaths paths,
            ItemId<IComponent> component) throws TeamRepositoryException {
        return super.getDiff(changes, paths, component);
    }
}
