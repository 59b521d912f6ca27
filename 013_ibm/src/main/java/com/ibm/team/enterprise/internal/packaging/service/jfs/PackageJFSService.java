/*
 * Reads, creates, updates and deletes package records kept as RDF/XML in the
 * "team_enterprise_package" namespace of resource storage, acting as the current user through
 * OAuth information that each public method fetches first. Each storage call runs inside a
 * runnable handed to the repository transaction service, and any failure is rethrown as
 * TeamRepositoryException. A record is addressed by a slug, built from a build result UUID and a
 * build definition UUID or taken from the parsed package. markedForDeletion combines getPackage,
 * the parser and modifyPackage, so a package is flagged and rewritten rather than removed.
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
 * setupOAuthForCurrentUser and getService are inherited from OAuthTeamRawService, since they are
 * called here without being declared.
 */
public class PackageJFSService extends OAuthTeamRawService implements
		IPackageJFSService {

	@Override
	public String getPackage(final String buildResultUUID, final String buildDefinitionUUID) throws TeamRepositoryException {
		//get the scoped OAuth information for this service call
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
		// The transaction service is looked up again on every call rather than cached in a field.
		ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);

		// This read passes true as the first argument, while the three writing methods below pass
		// false.
		return transactionService.runInTransaction(true, new ITransactionRunnable<String>() {

          	public String run() throws TeamRepositoryException {

          		  	try {
          		          // The runnable uses the oauthInfo captured before the transaction, which
          		          // is why that local is declared final.
          		          ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
	          		      Resource result = resourceUtil.getResource("team_enterprise_package", //$NON-NLS-1$
	          		    		  							Package.generateSlug(buildResultUUID, buildDefinitionUUID));
	          		      // A missing package gives an empty string, not null; markedForDeletion
	          		      // passes this value straight to the parser.
	          		      if(result == null) { return ""; } //$NON-NLS-1$
	          		      return ResourceUtil.getStringFromStream(result.getContent());
          		  	} catch (Exception e) {
          		    	// Lookup, stream and storage errors alike are wrapped, so callers only see
          		    	// TeamRepositoryException.
          		    	throw new TeamRepositoryException(e);
          		    }
          	}

          });
	}
	
	@Override
	public void saveNewPackage(String rdfXml) throws TeamRepositoryException {
		//get the scoped OAuth information for this service call
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
		// The RDF/XML is parsed before the transaction begins, so a parse exception means no
		// transaction is started; the cast requires the parser to return an IPackage.
		final IPackage pkg = (IPackage) new PackageJFSParser().toJFSResource(rdfXml);
		ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
		transactionService.runInTransaction(false, new ITransactionRunnable() {

		  	public Object run() throws TeamRepositoryException {
		  		try {
	          		 ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
       		         //create the package namespace
	          		 Resource namespace = createPackageNamespace(resourceUtil);
	          		 // The slug comes from the parsed package, so the stored key follows whatever
	          		 // the XML produces.
	          		 resourceUtil.createResource(namespace, pkg.getSlug(), pkg.getStoragePresentation());
	          	} catch (Exception e) {
	          	    	throw new TeamRepositoryException(e);
	          	}
	          	// The raw ITransactionRunnable returns Object, and null is returned because the
	          	// caller ignores the result.
	          	return null;
		  	}

		});
	}

	@Override
	public void modifyPackage(String rdfXml) throws TeamRepositoryException {
		//get the scoped OAuth information for this service call
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
		final IPackage pkg = (IPackage) new PackageJFSParser().toJFSResource(rdfXml);
		ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
		transactionService.runInTransaction(false, new ITransactionRunnable() {

		  	public Object run() throws TeamRepositoryException {
		  		try {
	          		 ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
	          		 try {
						// Unlike saveNewPackage, this does not make sure the namespace exists and
						// names it directly.
						resourceUtil.updateResource("team_enterprise_package", pkg.getSlug(), pkg.getStoragePresentation()); //$NON-NLS-1$
					} catch (HttpException e) {
						// The HttpException is wrapped here, and other exceptions fall through to
						// the outer catch.
						throw new TeamRepositoryException(e);
					}          		   
	          	} catch (Exception e) {
	          	    	throw new TeamRepositoryException(e);
	          	}
	          	return null;
		  	}

		});
	}

	@Override
	public void deletePackage(final String buildResultUUID, final String buildDefinitionUUID) throws TeamRepositoryException {
	      //get the scoped OAuth information for this service call
	      final OAuthInfo oauthInfo = setupOAuthForCurrentUser();

	      ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
	      transactionService.runInTransaction(false, new ITransactionRunnable() {

	          public Object run() throws TeamRepositoryException {

	        	  	try {
	        	          ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
	        	          // This is the same slug getPackage uses, so a delete removes exactly the
	        	          // record that getPackage would read.
	        	          String slug = Package.generateSlug(buildResultUUID, buildDefinitionUUID);
	        	          resourceUtil.deleteResource("team_enterprise_package",slug); //$NON-NLS-1$
	                  
	        	  	} catch (Exception e) {
	        		    	throw new TeamRepositoryException(e);
	        		    }
	        	    return null;
	          }
	      });
	}
	
	@Override
	public void markedForDeletion(String buildResultUUID, String buildDefinitionUUID) throws TeamRepositoryException {
		IJFSParser parser = new PackageJFSParser();
		// The stored XML is read in one transaction and, after the flag is set, written back in a
		// separate one by modifyPackage.
		IPackage pkg = (IPackage) parser.toJFSResource(getPackage(buildResultUUID, buildDefinitionUUID));
		// If getPackage found nothing it returned an empty string, and this check only protects
		// against the parser returning null.
		if(pkg != null) { //we mark the package for deletion instead of deleting right away
			pkg.setMarkForDeletion(true);
			modifyPackage(parser.toRDFXML(pkg)); //update the package resource
		}
	}
	
	@Override
	public String runQuery(String sparql) throws TeamRepositoryException {
		//get the scoped OAuth information for this service call
		final OAuthInfo oauthInfo = setupOAuthForCurrentUser();
		Query query = new Query(oauthInfo);
		try {
			// The raw result string is returned, and parseResult can turn such a string into
			// SelectResult objects.
			return query.performSELECTQuery(sparql);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	private Resource createPackageNamespace(ResourceUtil resourceUtil)
			throws Exception {
		// Get-or-create, so repeated saves reuse one namespace instead of trying to create it
		// again.
		Resource namespace = resourceUtil.getNamespace("team_enterprise_package"); //$NON-NLS-1$
		if(namespace == null) {
			namespace = resourceUtil.createNamespace("team_enterprise_package"); //$NON-NLS-1$
		}
		return namespace;
	}
	
	/**
	 * Parses the result as a SELECT query result using the SelectResultFeedParser.
	 * 
	 * @param result The JFS result from the SELECT query
	 * @return a list of <code>SelectResult</code> objects
	 * @throws TeamRepositoryException Thrown when the result is null or if a parser exception occurs
	 */
	private List<SelectResult> parseResult(String result) throws TeamRepositoryException {
		try { //parse result
			SelectResultFeedParser parser = new SelectResultFeedParser();
	        // The string is encoded as UTF-8 bytes because the feed parser reads a stream.
	        return parser.parse(new ByteArrayInputStream(result.getBytes("UTF-8")));
		} catch (Exception e) { //throw exception
			throw new TeamRepositoryException(e);
		}
	}
	
}
