/*
 * Stores, looks up and changes package items in the repository. The query methods build an item
 * query on the package model rooted at ROOT. They filter by build definition id, and some also
 * filter by build result id or label, then return handles; getPackage fetches the full item behind
 * the first handle. Saves, modifications and deletes call the repository item service inside a
 * transaction and wrap any exception as TeamRepositoryException. markedForDeletion chains lookup,
 * working copy, flag and modifyPackage, and the String overloads parse XML/RDF text into a package
 * before calling the object overloads.
 */
package com.ibm.team.enterprise.packaging.service.emf;

import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.packaging.common.emf.IPackageEMFService;
import com.ibm.team.enterprise.packaging.common.model.IPackage;
import com.ibm.team.enterprise.packaging.common.model.IPackageHandle;
import com.ibm.team.enterprise.packaging.common.model.query.BasePackageQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.util.List;

/**
 * Implements the {@link IPackageEMFService} interface.
 * 
 * See the description in {@link IPackageEMFService}.
 */
public class PackageEMFService extends AbstractService 
implements IPackageEMFService {

	/**
	 * Shared by every instance; markedForDeletion writes its outcome here.
	 */
	static public EnterpriseLog logger = new EnterpriseLog(
			PackageEMFService.class);
	/**
	 * (non-Javadoc)
	 * 
	 * @throws TeamRepositoryException
	 * @see com.ibm.team.enterprise.packaging.common.emf.IPackageEMFService#getResultsQueryingForPackage
	 */
	@Override
	public IPackageHandle getResultsQueryingForPackage(
			String multiWorkspaceLabel, UUID returnUUID)
			throws TeamRepositoryException {
		// ROOT is the root of the package query model, and every predicate below navigates from
		// it.
		BasePackageQueryModel.PackageQueryModel ROOT = BasePackageQueryModel.PackageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(ROOT);
		IPredicate predicate = null;
		// With a label, a package must match both the build definition id (compared against
		// returnUUID) and the label; without one, only the build definition id constrains the
		// result.
		if (multiWorkspaceLabel != null) {
			predicate = ROOT.buildDefinition().itemId()._eq(returnUUID)._and(ROOT.label()._eq(
							multiWorkspaceLabel));
		} else {
			predicate = ROOT.buildDefinition().itemId()._eq(returnUUID);
		}
		query.filter(predicate);
		query.distinct();
		// Sorting by label ascending and then limiting to one result returns the package whose
		// label sorts first. For example, labels "b" and "a" yield the package labelled "a".
		query.orderByAsc(ROOT.label());
		query.setResultLimit(1);		
		IQueryService service = (IQueryService) getService(IQueryService.class);
		IItemQueryPage pkgQueryPageResult = service.queryItems(query, new Object[0], 512);
		// Only the single page returned by queryItems is read.
		List<?> resultsInPage = pkgQueryPageResult.getItemHandles();
		// When nothing matches, the list is empty and get(0) throws IndexOutOfBoundsException
		// instead of returning null.
		IPackageHandle pkgResult = (IPackageHandle) resultsInPage.get(0);
		return pkgResult;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @throws TeamRepositoryException
	 * @see com.ibm.team.enterprise.packaging.common.emf.IPackageEMFService#getAllPackageHandles
	 */
	public IPackageHandle[] getAllPackageHandles(UUID buildDefinitionUUID)
			throws TeamRepositoryException {
		BasePackageQueryModel.PackageQueryModel ROOT = BasePackageQueryModel.PackageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(ROOT);
		IPredicate predicate = null;
		predicate = ROOT.buildDefinition().itemId()._eq(buildDefinitionUUID);
		query.filter(predicate);
		query.distinct();
		IQueryService service = (IQueryService) getService(IQueryService.class);
		IItemQueryPage pkgQueryPageResult = service.queryItems(query, new Object[0], 512);
		List<?> resultsInPage = pkgQueryPageResult.getItemHandles();
		// The pre-sized array is filled with every handle on the page, and an empty page gives a
		// zero-length array.
		IPackageHandle[] pkgResults = resultsInPage.toArray(new IPackageHandle[resultsInPage.size()]);
		return pkgResults;
	}

	/**
	 * Requires both the build result id and the build definition id to match, and uses the server
	 * query service, which returns a whole result rather than a page. Returns null when nothing
	 * matches, otherwise the first of possibly several handles.
	 */
	public IPackageHandle getPackageHandle(UUID buildResultUUID, UUID buildDefinitionUUID)
			throws TeamRepositoryException {
		BasePackageQueryModel.PackageQueryModel ROOT = BasePackageQueryModel.PackageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(ROOT);
		IPredicate predicate1 = null;
		predicate1 = ROOT.buildResult().itemId()._eq(buildResultUUID);
		IPredicate predicate2 = ROOT.buildDefinition().itemId()._eq(buildDefinitionUUID);
		query.filter(predicate1._and(predicate2));
		query.distinct();
		IServerQueryService service = (IServerQueryService) getService(IServerQueryService.class);
		IItemQueryResult itemResult = service.queryItems(query, new Object[0]);
		IItemHandle[] pkgHandles = itemResult.toHandleArray();
		if (pkgHandles == null || pkgHandles.length==0) return null;
		IPackageHandle pkgHandle = (IPackageHandle) pkgHandles[0];	
		return pkgHandle;
	}
	
	public IPackage getPackage(UUID buildResultUUID, UUID buildDefinitionUUID)
	throws TeamRepositoryException {
		IPackageHandle handle = getPackageHandle(buildResultUUID, buildDefinitionUUID);
		// A missing package passes through as null instead of reaching fetch.
		return (handle==null)?null:fetch(handle);
	}	
			
	//Call this when adding a new Package
	public IPackageHandle saveNewPackage(final IPackage pkg)
			throws TeamRepositoryException {
		ITransactionService tService = (ITransactionService) getService(ITransactionService.class);
		// The item handed to saveItemInTxn is this working copy, held final so the anonymous
		// runnable can read it.
		final IPackage workingCopy = (IPackage) pkg.getWorkingCopy();
		workingCopy.protect();
		// The handle returned by the runnable becomes this method's result.
		return tService.runInTransaction(false,
				new ITransactionRunnable<IPackageHandle>() {
					public IPackageHandle run() throws TeamRepositoryException {
						IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
						try {
							return (IPackageHandle) service
									.saveItemInTxn(workingCopy);
						} catch (Exception e) {
							// Every exception, runtime ones included, reaches callers as a
							// TeamRepositoryException.
							throw new TeamRepositoryException(e);
						}
					}
				});
	}

	public IPackageHandle modifyPackage(final IPackage pkg)
			throws TeamRepositoryException {
		ITransactionService tService = (ITransactionService) getService(ITransactionService.class);
		IPackage workingCopy; 
		// Accepts either a working copy or a plain item. An existing working copy is saved as it
		// is, which lets markedForDeletion pass in its already edited copy.
		if(!pkg.isWorkingCopy()){
			workingCopy = (IPackage) pkg.getWorkingCopy();	
		}
		else{
			workingCopy = pkg;
		}
		workingCopy.protect();
		return tService.runInTransaction(false,
				new ITransactionRunnable<IPackageHandle>() {
					public IPackageHandle run() throws TeamRepositoryException {
						IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
						
						try {
							return (IPackageHandle) service
									.saveItemInTxn(workingCopy);
						} catch (Exception e) {
							throw new TeamRepositoryException(e);
						}
					}
				});
	}

	public IPackage fetch(IPackageHandle pkgHandle)
			throws TeamRepositoryException {
		final IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// COMPLETE asks for the whole item, not a partial one.
		return (IPackage) service.fetchItem(pkgHandle,
				IRepositoryItemService.COMPLETE);
	}
	//Call this when deleting a package
	
	public void deletePackage(UUID buildResultUUID, UUID buildDefinitionUUID)
	throws TeamRepositoryException {
		// Looks the package up outside the transaction; only the delete runs inside it.
		final IPackage pkg = getPackage(buildResultUUID, buildDefinitionUUID);
		ITransactionService tService = (ITransactionService) getService(ITransactionService.class);
		tService.runInTransaction(false, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				try {
					IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
					service.deleteItemInTxn(pkg);					
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}							
				return null;
			}
		});
	}
	
	public void markedForDeletion(UUID buildResultUUID, UUID buildDefinitionUUID)
			throws TeamRepositoryException {
		// Holds a fully fetched package despite its name, or null when no package matches both
		// ids.
		final IPackage packageHandle = getPackage(buildResultUUID,
				buildDefinitionUUID);
		IPackage pkg = null;
		if (packageHandle != null) {
			pkg = (IPackage) packageHandle.getWorkingCopy();
		}
		if (pkg != null) {
			// The flag is set on a working copy and saved through modifyPackage in its own
			// transaction, so the item stays in the repository.
			pkg.setMarkedForDeletion(true);
			modifyPackage(pkg);
			logger.info("markedForDeletion done buildResultUUID="
					+ buildResultUUID + " buildDefinitionUUID="
					+ buildDefinitionUUID);
		} else {
			// Reached when no package matched the two ids, since pkg is null only then.
			logger.info("markedForDeletion : Workingcopy is null  buildResultUUID="
					+ buildResultUUID + " buildDefinitionUUID="
					+ buildDefinitionUUID);
		}
	}

	public IPackageHandle[] getLastFivePackageHandles(UUID buildDefinitionUUID)
			throws TeamRepositoryException {
		BasePackageQueryModel.PackageQueryModel ROOT = BasePackageQueryModel.PackageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(ROOT);
		IPredicate predicate = ROOT.buildDefinition().itemId()._eq(buildDefinitionUUID);
		// No ordering is applied, so the limit caps the count at five without choosing by any sort
		// key.
		query.setResultLimit(5);
		query.filter(predicate);

		IQueryService qs = (IQueryService) getService(IQueryService.class);

		IItemQueryPage resultPage = qs.queryItems(query,
				IQueryService.EMPTY_PARAMETERS, 512);

		List<?> resultHandles = resultPage.getItemHandles();
		IPackageHandle[] result = new IPackageHandle[resultHandles.size()];

		for (int i = 0; i < resultHandles.size(); i++) {
			// Each handle is cast as it is copied into the pre-sized array.
			result[i] = (IPackageHandle) resultHandles.get(i);
		}
		return result;
	}
	public IPackageHandle[] getPackagesMarkedForDeletion(UUID buildDefinitionUUID)
			throws TeamRepositoryException {
		BasePackageQueryModel.PackageQueryModel ROOT = BasePackageQueryModel.PackageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(ROOT);
		IPredicate predicate = null;
		// Filters only by build definition id, with the same five-result cap as
		// getLastFivePackageHandles.
		predicate = ROOT.buildDefinition().itemId()._eq(buildDefinitionUUID);
		query.setResultLimit(5);
		query.filter(predicate);
		query.distinct();
		IQueryService service = (IQueryService) getService(IQueryService.class);
		IItemQueryPage pkgQueryPageResult = service.queryItems(query, new Object[0], 512);
		List<?> resultsInPage = pkgQueryPageResult.getItemHandles();
		IPackageHandle[] pkgResults = resultsInPage.toArray(new IPackageHandle[resultsInPage.size()]);
		return pkgResults;
		
	}

	@Override
	public void saveNewPackage(String xmlRdfString)
			throws TeamRepositoryException {
		// The parser builds an IPackage from the XML/RDF string using the repository item service.
		// The object overload then saves it, taking the same transaction path.
		PackageEMFParser parser = new PackageEMFParser(
				(IRepositoryItemService) getService(IRepositoryItemService.class));
		IPackage builtPkg = parser.toJFSResource(xmlRdfString);
		saveNewPackage(builtPkg);
	}

	@Override
	public void modifyPackage(String xmlRdfString)
			throws TeamRepositoryException {
		PackageEMFParser parser = new PackageEMFParser(
				(IRepositoryItemService) getService(IRepositoryItemService.class));
		// The parsed item goes through the object overload, which copes with it being a working
		// copy or not.
		IPackage builtPkg = parser.toJFSResource(xmlRdfString);
		modifyPackage(builtPkg);
	}
}
