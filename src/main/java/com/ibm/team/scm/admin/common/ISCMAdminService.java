package com.ibm.team.scm.admin.common;

import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Server administration operations for SCM, grouped in one interface: footprint, sanity and
 * configuration reports, stack dumps, echo calls and live patching. Every method declares
 * TeamRepositoryException, so callers must handle it for each call, including the echo methods.
 */
public interface ISCMAdminService {
    
    /**
     * Constant sentinel id. As an interface field it is implicitly public, static and final, and
     * is parsed from the literal once, when the interface is initialized. Anything that stored or
     * compared against this id relies on the literal staying unchanged. The NON-NLS marker keeps
     * the literal out of translation.
     */
    public final static UUID ITEM_ID_NOT_AVAILABLE = UUID.valueOf("_3zRTkKUuEd2m-sD01I2KJg"); //$NON-NLS-1$
    
    /**
     * Gets the repository footprint report.
     * @return the aggregated footprint data
     * @throws TeamRepositoryException
     */
    IRepoFootprintReport getRepoFootprintReport() throws TeamRepositoryException;
    
    /**
     * Gets the current thread stack traces on the server.
     */
    IThreadStackTraceReport[] getStackDumps() throws TeamRepositoryException;
    
    /**
     * Get StreamFootprintReport objects for each stream of this warehouse.
     * @return stream footprint reports
     * @throws TeamRepositoryException
     */
    IStreamFootprintReport[] getStreamFootprintReports() throws TeamRepositoryException;
    
    /**
     * Get StreamFootprintReport objects for each specified stream of this warehouse.
     * @param params the parameters of the stream footprint reports to get
     * @return stream footprint reports
     * @throws TeamRepositoryException
     */
    IStreamFootprintReport[] getSpecifiedStreamFootprintReports(IStreamFootprintParameter[] params)
            throws TeamRepositoryException;    
    
    /**
     * Gets handles of all corrupt (unmanaged) VersionableState items
     * @return the corrupt VersionableState handles
     * @throws TeamRepositoryException
     */
    IUnmanagedItemHandle[] getCorruptVersionableStateHandles() throws TeamRepositoryException;
    
    /**
     * Performs a sanity check against the SCM database. An overall report of all detected defects is produced.
     * 
     * @return The sanity check report.
     * @throws TeamRepositoryException
     */
    IScmSanityReport getScmSanityReport() throws TeamRepositoryException;

    /**
     * <p>Performs a sanity check against the SCM database. A report of all detected defects is produced for a subset of the
     * components in the repository.</p>
     * 
     * @param componentIds The IDs of the components that should be sanity checked.
     * @return The sanity check report.
     * @throws TeamRepositoryException
     */
    IScmSanityReport getScmComponentSanityReport(UUID[] componentIds) throws TeamRepositoryException;
    
    /**
     * Get a report of the server's configuration settings.
     */
    IConfigurationReport getConfigurationReport() throws TeamRepositoryException;
    
    /**
     * Echoes what was received.
     * @throws TeamRepositoryException
     */
    Object[] echo(Object[] input) throws TeamRepositoryException;
    
    /**
     * Sends the given data up to the server; nothing is returned.
     */
    void echoUp(Object[] echo) throws TeamRepositoryException;
    
    /**
     * Sends data down to the client.
     */
    Object[] echoDown(int number) throws TeamRepositoryException;
    
    /**
     * Applies a live patch to a specific class.
     * 
     * @param className the class to patch
     * @param base64zipdata the patch as base64 encoded zip data
     * @return message if everything goes right
     * @throws TeamRepositoryException
     */
    String livePatch(String className, String base64zipdata) throws TeamRepositoryException;
}
