/*
 * Rewrites the target URI of auditable links by plain substring replacement, or only reports the
 * links that would change. execute starts the service registry and stops before any repair if the
 * server is running or the database is missing. Otherwise it logs in, runs repair and logs out,
 * and the finally blocks undo these steps on every path. repair reads the parameters and sets the
 * reportOnly field. repairAuditableLinks then queries matching links page by page and saves an
 * edited working copy of each one, unless reportOnly is set.
 */
package com.ibm.rqm.planning.service.migration;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RepairAuditableLinks extends LocalRepositoryCommand {
   
    /**
     * Return codes of execute: 1 when the server is running, 2 when the database is missing, 0
     * after a completed run.
     */
    public static final int RC_SERVER_IS_RUNNING = 1;
    public static final int RC_DATABASE_DOES_NOT_EXIST = 2;
    private static final String STR_TO_SEARCH = "strToSearch";
    private static final String STR_FOR_REPLACE = "strForReplace";
    private static final String PARAM_REPORT_ONLY = "reportOnly";
    private Logger log = Logger.getLogger(RepairAuditableLinks.class);
    /**
     * Set only by repair, before repairAuditableLinks reads it, when the reportOnly unary
     * parameter is present.
     */
    private boolean reportOnly = false;
    
	@Override
	protected int execute() throws Exception {
		try {
			log.setLevel(Level.DEBUG);
			TeamServiceRegistry.INSTANCE.start();
			
			if (isServerRunning()) {
				return RC_SERVER_IS_RUNNING;
			}
			
			boolean databaseExists = databaseExists();
			
			if (!databaseExists) {
				logDatabaseDoesNotExistMessage();
				return RC_DATABASE_DOES_NOT_EXIST;
			}
			
			// Stays false if login throws, so logout is attempted only after a successful login.
			boolean loginSuccessful = false;
			try {
				
				loginSuccessful = login();
				
				repair();
				
			} finally {
				if (loginSuccessful) {
					logout();
				}
			}
		} finally {
			// Runs on the early returns too, so the registry is stopped however execute exits.
			TeamServiceRegistry.INSTANCE.stop();
		}
		return 0;
	}

	@Override
	protected void collectRequiredParameterNames(List<String> names) {
		// Only the search and replacement strings are declared required; reportOnly is an optional
		// flag.
		names.add(STR_TO_SEARCH);
		names.add(STR_FOR_REPLACE);
	}
	private void repairAuditableLinks(String strToSearch, String strForReplace) throws TeamRepositoryException, URISyntaxException {
		
		IQueryService qSvc = getService(IQueryService.class);
		IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
		
		int updatedLinksCount = 0;
		int linksWithError = 0; 
		
		BaseAuditableLinkQueryModel.AuditableLinkQueryModel queryModel= BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		
		// Skips links with a null target URI and matches the search string anywhere in the URI
		// through a LIKE pattern.
		IPredicate filterPredicate = queryModel.targetRef().uri()._isNull()._not();
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(filterPredicate._and(queryModel.targetRef().uri()._like("%"+strToSearch+"%")));
		
		// Links are processed in pages of 512 handles.
		IItemQueryPage page = qSvc.queryItems(query, new Object[]{}, 512);
		
		while (page.getSize() > 0) {
			IItemHandle[] itemHandles = page.handlesAsArray();
			
			try {
				// One try covers the fetch and every save in this page, so a single
				// TeamRepositoryException skips the rest of the page and adds one to
				// linksWithError.
				IItem[] items = rSvc.fetchItems(itemHandles, IRepositoryItemService.COMPLETE);
				for (IItem item : items) {
					if(item != null) {
						ILink link = (ILink) item;
						IReference ref = link.getTargetRef();
						
						// Only URI references are rewritten; other reference kinds are passed
						// over.
						if(ref.isURIReference()) {
							IURIReference uriRef = (IURIReference)ref;
							String uriRefStr = uriRef.getURI().toString();
							// Repeats the match as a literal substring test, so a link the LIKE
							// pattern let through without containing the string is not counted.
							if (uriRefStr.contains(strToSearch)) {
								
								if (reportOnly == false) {
				
									// The fetched link is not edited; a working copy gets the new
									// reference and is saved.
									AuditableLink auditableLink = (AuditableLink) link.getWorkingCopy();
									
									uriRefStr = uriRefStr.replace(strToSearch, strForReplace);
									URI newURI = new URI(uriRefStr);
									
									// The new reference keeps the comment and extra info of the
									// old one.
									IReference newRef = IReferenceFactory.INSTANCE.createReferenceFromURI(newURI, uriRef.getComment(), uriRef.getExtraInfo());
									auditableLink.setTargetRef(newRef);
								
									rSvc.saveItem(auditableLink);
									log.info("Updated reference from link: " + uriRef.getComment());
									
								} else {
									log.info("Found reference from link: " + uriRef.getComment());
								}
								// Counts matches in both modes, so in report mode it is the number
								// of links found.
								updatedLinksCount += 1;
							}
						}
					}
				}
			} catch (TeamRepositoryException e) {
				log.warn("Cannot fix link " + e);
				linksWithError += 1; 				
			}
			// Stops when no page follows; otherwise the next page is fetched from the query token
			// and the next start position.
			if (!page.hasNext()) {
				break;
			}
			page = (IItemQueryPage) qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), 512);

	    }
		if (reportOnly == false) {
			log.info("Total updated links: " + updatedLinksCount);
			log.info("Total links not repaired: " + linksWithError);
		} else {
			log.info("Total found links: " + updatedLinksCount);
			log.info("Total links likely to fail on repair: " + linksWithError);
		}
	}	
	
	public RepairAuditableLinks() {
		super();
	}
	
	private void repair() throws Exception, TeamRepositoryException, URISyntaxException {

		String strToSearch = getParameter(STR_TO_SEARCH);
		String strForReplace = getParameter(STR_FOR_REPLACE);
		// A missing replacement becomes the empty string, so the matched text is removed from the
		// URI.
		if (strForReplace == null) {
			strForReplace = "";
		}
		
		// Sets the flag before the repair runs.
		if (isUnaryParameterSpecified(PARAM_REPORT_ONLY)) {
			reportOnly  = true; 
		}
		repairAuditableLinks(strToSearch, strForReplace);
	}
}
