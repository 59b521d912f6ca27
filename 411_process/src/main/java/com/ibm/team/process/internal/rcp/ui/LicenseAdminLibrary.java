/*
 * Wraps the license admin service of one team repository so callers can query and change license
 * data through cancelable service calls. Each public method builds an anonymous IServiceRunnable
 * that looks up the service and makes one call on it, then hands the runnable and the caller's
 * monitor to callCancelableService. Methods returning void or an ILicenseAssignmentResult then
 * flush the ILicenseClient cache, while methods returning looked-up data (types, assigned
 * licenses, server type, contributors) leave it alone. The repository given to the constructor is
 * the only state, and it must also be an IClientLibraryContext.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAssignmentResult;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Library for managing licenses in the repository. 
 */
public class LicenseAdminLibrary {

    /**
     * The repository every call goes through; it is cast to IClientLibraryContext for service
     * lookups and asked for the ILicenseClient library when flushing.
     */
    private final ITeamRepository fRepository;
    
    public LicenseAdminLibrary(ITeamRepository repository) {
        fRepository = repository;
    }
    
    /**
     * Looked up anew on every call rather than held in a field; a repository that does not
     * implement IClientLibraryContext fails here with a ClassCastException.
     */
    private ILicenseAdminService getLicenseAdminService() {
        return (ILicenseAdminService) ((IClientLibraryContext) fRepository).getServiceInterface(ILicenseAdminService.class);
    }
    
    /**
     * Runs the runnable through the repository's cancelable-service mechanism with the caller's
     * monitor and returns whatever the runnable returned, which each public method casts to its
     * own result type; a TeamRepositoryException from the call propagates to the caller.
     */
    private Object callCancelableService(IServiceRunnable runnable, IProgressMonitor monitor) 
        throws TeamRepositoryException {
        return ((IClientLibraryContext) fRepository).callCancelableService(runnable, monitor);
    }
    
    public void revokeLicense(final String operationId, IProgressMonitor monitor) throws TeamRepositoryException {
        callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) {
                getLicenseAdminService().restoreLicense(operationId);
                return null;
            }
        }, monitor);
        // Reached only when the service call returned normally; if it throws, the exception leaves
        // the method before the cache is flushed.
        flushLicenseClientCache();
    }
    
    public void restoreLicense(final String operationId, IProgressMonitor monitor) throws TeamRepositoryException {
        callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) {
                getLicenseAdminService().restoreLicense(operationId);
                return null;
            }
        }, monitor);
        flushLicenseClientCache();
    }
    
    public IContributorLicenseType[] getLicenseTypes(IProgressMonitor monitor) throws TeamRepositoryException {
        // The service result comes back through callCancelableService as an Object and is cast
        // here; this method only reads, so no flush follows.
        return (IContributorLicenseType[]) callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                return getLicenseAdminService().getLicenseTypes();
            }
        }, monitor);
    }

    public ILicenseAssignmentResult assignLicense(final IContributorHandle contributor, final String licenseId, IProgressMonitor monitor) throws TeamRepositoryException {
        // The result is captured before flushing so it can still be returned after the cache has
        // been cleared; the runnable's covariant return type still arrives as Object and needs
        // this cast.
        ILicenseAssignmentResult result = (ILicenseAssignmentResult) 
        callCancelableService(new IServiceRunnable() {
            public ILicenseAssignmentResult run(IProgressMonitor pm) throws TeamRepositoryException {
                return getLicenseAdminService().assignLicenseWithResult(contributor, licenseId);
            }
        }, monitor);
        flushLicenseClientCache();
        return result;
    }
    
    public void unassignLicense(final IContributorHandle contributor, final String licenseId, IProgressMonitor monitor) throws TeamRepositoryException {
        callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                getLicenseAdminService().unassignLicense(contributor, licenseId);
                return null;
            }
        }, monitor);
        flushLicenseClientCache();
    }

    public void unassignAllLicenses(final IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException {
        callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                getLicenseAdminService().unassignAllLicenses(contributor);
                return null;
            }
        }, monitor);
        flushLicenseClientCache();
    }

    public String[] getAssignedLicenses(final IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException {
        return (String[]) callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                return getLicenseAdminService().getAssignedLicenses(contributor);
            }
        }, monitor);
    }
    
    /**
     * newMax is an Integer object passed straight to the service, so it is not unboxed on this
     * side and a null is not rejected here.
     */
    public void setLicenseCount(final String licenseId, final Integer newMax, IProgressMonitor monitor) throws TeamRepositoryException {
        callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                getLicenseAdminService().setLicensePurchaseCount(licenseId, newMax);
                return null;
            }
        }, monitor);
        flushLicenseClientCache();
    }
    
    /**
     * The license file bytes are handed to the service as given, with no parsing or checking on
     * this side.
     */
    public void addLicense(final byte[] licenseFileContents, IProgressMonitor monitor) throws TeamRepositoryException {
        callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                getLicenseAdminService().addLicense(licenseFileContents);
                return null;
            }
        }, monitor);
        flushLicenseClientCache();
    }
    
    public void removeLicense(final byte[] licenseFileContents, IProgressMonitor monitor) throws TeamRepositoryException {
        callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                getLicenseAdminService().removeLicense(licenseFileContents);
                return null;
            }
        }, monitor);
        flushLicenseClientCache();
    }
    
    /**
     * Fetched from the repository on each flush and called after each successful change-type call
     * in this class, so the client's cached license data is dropped before later ILicenseClient
     * queries.
     */
    private void flushLicenseClientCache() {
        ILicenseClient licenseClient = 
            (ILicenseClient) fRepository.getClientLibrary(ILicenseClient.class);
        licenseClient.flushCache();
    }

    /**
     * Read-only query used by LoginAction after a login to get the server license's expiration
     * time.
     */
    public IServerLicenseType getServerLicenseType(IProgressMonitor monitor) throws TeamRepositoryException {
        return (IServerLicenseType) callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                return getLicenseAdminService().getServerLicenseType();
            }
        }, monitor);
    }
    
    /**
     * Returns the contributor handles the server reports for one license id; read-only, so no
     * flush.
     */
    public IContributorHandle[] getLicensedContributors(final String licenseId, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IContributorHandle[]) callCancelableService(new IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                return getLicenseAdminService().getLicensedContributors(licenseId);
            }
        }, monitor);
    }

}
