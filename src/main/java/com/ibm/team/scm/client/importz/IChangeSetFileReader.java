/*
 * Sequential source of change sets; callers such as ChangeSetBuffer treat null from next as the
 * end of input.
 */
package com.ibm.team.scm.client.importz;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IChangeSetFileReader
{
    public abstract void close();

    public abstract boolean getDirectoriesSignificant();

    public abstract IImportChangeSet next(IProgressMonitor monitor) throws IOException;

}
