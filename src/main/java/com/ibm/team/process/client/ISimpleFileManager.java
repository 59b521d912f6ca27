package com.ibm.team.process.client;

import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A manager that is responsible for CRUD operations and query on simple file.
 *
 * @see ISimpleFile
 */
public interface ISimpleFileManager {

    /**
     * Create a file repository resource in a location with some content.
     *
     * @param location The location which is a string containing a forward slash
     *                 separated path.
     * @param content The content as an {@link IContent} of data or
     *                <code>null</code> if no content.
     * @param monitor A progress monitor or <code>null</code> if progress is not
     *                to be monitored.
     * @return The newly create {@link ISimpleFile} resource.
     *
     * @throws TeamRepositoryException if file could not be created.
     */
    public ISimpleFile create(String location, IContent content, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Get the file at a particular location.
     *
     * @param location The location of the file, which is a string containing a
     *                 forward slash separated path.
     * @param monitor A progress monitor or <code>null</code> if progress is not
     *                to be monitored.
     * @return The {@link ISimpleFile} that represents the file or <code>null</code>
     *         if the file at location does not exist.
     *
     * @throws TeamRepositoryException if location could not be accessed.
     */
    public ISimpleFile get(String location, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Save changes to an existing file,
     *
     * @param file The {@link ISimpleFile} previous acquired from {@link #get} or
     *             another {@link #save}.
     * @param monitor A progress monitor or <code>null</code> if progress is not
     *                to be monitored.
     * @return The {@link ISimpleFile} changes.
     *
     * @throws TeamRepositoryException if file could not be saved.
     */
    public ISimpleFile save(ISimpleFile file, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Delete the file from the repository.
     *
     * @param file An {@link ISimpleFile} previous acquired from {@link #get},
     *             {@link #save} or {@link #findAllFiles}.
     * @param monitor A progress monitor or <code>null</code> if progress is not
     *                to be monitored.
     *
     * @throws TeamRepositoryException if file could not be removed.
     */
    public void delete(ISimpleFile file, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Find all files in the repository.
     *
     * @param monitor A progress monitor or <code>null</code> if progress is not
     *                to be monitored.
     * @return An array of all the {@link ISimpleFile}s in the team repository.
     *
     * @throws TeamRepositoryException if simple files could not be found.
     */
    public ISimpleFile[] findAllFiles(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Subscribe to receive {@link ISimpleFileListener} events of file changes.
     *
     * @param listener A {@link ISimpleFileListener} to recieve events.
     */
    public void addSimpleFileListener( ISimpleFileListener listener );

    /**
     * Unsubscribe from receiving {@link ISimpleFileListener} events of file changes.
     *
     * @param listener A {@link ISimpleFileListener} to no longer receive events.
     */
    public void removeSimpleFileListener( ISimpleFileListener listener );

}
