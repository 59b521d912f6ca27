/*
 * Keeps package records as stored resources in the "team_enterprise_package" namespace, each keyed
 * by a slug, which getPackage and deletePackage build from a build result UUID and a build
 * definition UUID. Every public method first gets OAuth credentials for the logged-in user through
 * the inherited setupOAuthForCurrentUser, and all but runQuery then hand those credentials to a
 * ResourceUtil inside a transaction. Saves and updates take RDF/XML, parse it into an IPackage,
 * and store its storage form under the package's own slug. Any failure reaches the caller as a
 * TeamRepositoryException.
 */
package com.ibm.team.enterprise.internal.packaging.service.jfs;

import com.ibm.team.enterprise.automation.common.jfs.IJFSParser;
import com.ibm.team.enterprise.internal.packaging.common.jfs.Package;
import com.ibm.team.enterprise.internal.packaging.common.jfs.PackageJFSParser;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.Query;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.HttpException;

/**
 * JFS service for packaging
 */
public class PackageJFSService extends OAuthTeamRawService implements IPackageJFSService {

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService#getPackage(java.lang.String, java.lang.String)
	 */
	public String getPackage(final String buildResultUUID, final String buildDefinitionUUID) throws TeamRepositoryException {
	
		// Credentials are fetched before the transaction starts and captured as a final local so
		// the anonymous runnable can use them.
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
	
		ITransactionService transactionService = getService(ITransactionService.class);
		
		// getPackage passes true here, while the three write methods pass false.
		return transactionService.runInTransaction(true, new ITransactionRunnable<String>() {
			@Override
			public String run() throws TeamRepositoryException {
				
				try {

					ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
					Resource resource = resourceUtil.getResource("team_enterprise_package",
																 Package.generateSlug(buildResultUUID, buildDefinitionUUID));
		
					// A missing package gives an empty string rather than null, so callers always
					// get a String back.
					if (resource == null) {
						return "";
					}
					else {
						return ResourceUtil.getStringFromStream(resource.getContent());
					}
					
				} catch(Exception e) {
					throw new TeamRepositoryException(e);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService#saveNewPackage(java.lang.String)
	 */
	@Override
	public void saveNewPackage(final String rdfXml) throws TeamRepositoryException {
	
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
	
		// Parsing happens before the transaction, so bad RDF/XML fails before any storage call is
		// made.
		final IPackage pkg = (IPackage) new PackageJFSParser().toJFSResource(rdfXml);
	
		ITransactionService transactionService = getService(ITransactionService.class);
		
		transactionService.runInTransaction(false, new ITransactionRunnable() {
			@Override
			public Object run() throws TeamRepositoryException {
				
				try {
					ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
					// The namespace is looked up, or created if absent, on every save, so the
					// first package ever saved also creates its namespace.
					resourceUtil.createResource(createPackageNamespace(resourceUtil),
											    pkg.getSlug(),
											    pkg.getStoragePresentation());
					return null;
					
				} catch(Exception e) {
					throw new TeamRepositoryException(e);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService#modifyPackage(java.lang.String)
	 */
	public void modifyPackage(final String rdfXml) throws TeamRepositoryException {
	
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
		
		final IPackage pkg = (IPackage) new PackageJFSParser().toJFSResource(rdfXml);
	
		ITransactionService transactionService = getService(ITransactionService.class);
		
		transactionService.runInTransaction(false, new ITransactionRunnable() {
			@Override
			public Object run() throws TeamRepositoryException {
				
				try {
					ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
					
					try {
						// The slug comes from the parsed package rather than from UUIDs, so the
						// RDF/XML must carry the slug of the stored package being replaced.
						resourceUtil.updateResource("team_enterprise_package",
													pkg.getSlug(),
													pkg.getStoragePresentation());
					} catch(HttpException e) {
						throw new TeamRepositoryException(e);
					}
					return null;
					
				} catch(Exception e) {
					throw new TeamRepositoryException(e);
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService#deletePackage(java.lang.String, java.lang.String)
	 */
	public void deletePackage(final String buildResultUUID, final String buildDefinitionUUID) throws TeamRepositoryException {
	
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
	
		ITransactionService transactionService = getService(ITransactionService.class);
		
		transactionService.runInTransaction(false, new ITransactionRunnable() {
			@Override
			public Object run() throws TeamRepositoryException {
				
				try {
					ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
					// This is the same slug getPackage reads, so a UUID pair deletes exactly the
					// resource getPackage would return.
					String slug = Package.generateSlug(buildResultUUID, buildDefinitionUUID);
					
					resourceUtil.deleteResource("team_enterprise_package",
											    slug);
					return null;
					
				} catch(Exception e) {
					throw new TeamRepositoryException(e);
				}
			}
		});
	}

	@Override
	public void markedForDeletion(String buildResultUUID, String buildDefinitionUUID) throws TeamRepositoryException {
		IJFSParser parser = new PackageJFSParser();
		// The current content is read in getPackage's own transaction; the later write in
		// modifyPackage runs in a separate transaction with fresh credentials, so the read and the
		// write are not atomic together.
		IPackage pkg = (IPackage) parser.toJFSResource(getPackage(buildResultUUID, buildDefinitionUUID));
		
		// The change is written only when the parser yields a package.
		if (pkg != null)
		{
			// Setting the flag only marks the package; the stored resource is rewritten, not
			// deleted.
			pkg.setMarkForDeletion(true);
			modifyPackage(parser.toRDFXML(pkg));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService#runQuery(java.lang.String)
	 */
	public String runQuery(String sparql) throws TeamRepositoryException {
	
		// Unlike the other methods, the query is not wrapped in a transaction; it runs directly
		// with the current user's credentials.
		OAuthInfo oauthInfo = setupOAuthForCurrentUser();
		
		// Perform query using logged in user
		Query query = new Query(oauthInfo);
		
		try {
			return query.performSELECTQuery(sparql);
			
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	private Resource createPackageNamespace(ResourceUtil resourceUtil) throws Exception {

		// Returns the existing namespace when there is one, so repeated saves never try to create
		// it twice from this method.
		Resource namespace = resourceUtil.getNamespace("team_enterprise_package");
		
		if (namespace == null) {
			namespace = resourceUtil.createNamespace("team_enterprise_package");
		}
		return namespace;
	}

	private List<SelectResult> parseResult(String result) throws TeamRepositoryException {
		
		try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
			ByteArrayInputStream contentStream = new ByteArrayInputStream(result.getBytes("UTF-8")); //$NON-NLS-1$
			return parser.parse(contentStream);
			
		} catch(Exception e) {
			throw new TeamRepositoryException(e);
		}
	}
}
