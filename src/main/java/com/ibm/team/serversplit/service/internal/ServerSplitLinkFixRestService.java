/*
 * Exposes two REST calls: a ping that reports the resource is reachable, and a POST that rewrites
 * stored link data so text naming the source repository URL names the target URL instead. The POST
 * queries all links of the requested types page by page, reads each link's blob through
 * ServerSplitUtils with the primitive transaction service, replaces the URL text and writes the
 * blob back. Failures on single links are swallowed and the call still reports completion.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;
import com.ibm.team.serversplit.common.service.rest.IServerSplitLinkFixRestService;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.util.Iterator;

/**
 * ILinkService and IInternalPrimitiveTransactionService are declared here because postFixLink
 * looks both up.
 */
@Service(provides = { @ProvidesService(service = IServerSplitLinkFixRestService.class) },
requiredServices = {IRepositoryItemService.class, IInternalPrimitiveTransactionService.class, ILinkService.class})
@RestResource(path = "/serverSplitLinkFixRestService",
	messages = "ServerSplitLinkFixRestService",
	properties={@Property(name="HtmlDocSerializer.links", value="{options:'?method=OPTIONS',all:'all'}"),
			@Property(name="HtmlSerializer.title", value="$L{title}"),
			@Property(name="BeanContext.beanClassVisibility", value="DEFAULT")
			},
	converters= {Traversable.class}
	)
@ServiceName("ServerSplitLinkFixRestService")
@ServiceDescription("ServerSplit application uses this service to import items, version tables and raw objects into target server. This service also provides APIs to fix the links after the server split. It expects that the target server is new and the item doesn't preexists. See <link>repository:com.ibm.team.repository.common.service.rest.IServerSplitLinkFixRestService</link>.")
@ServiceMotivation("Provides required APIs to import item objects into target server.")
@Visibility("public")
@Comment("A service to import item objects, version tables, raw objects and APIs to fix links into target server.")

public class ServerSplitLinkFixRestService extends JazzDefaultRestResource implements IServerSplitLinkFixRestService {

	private static final long serialVersionUID = 1L;

	@RestMethod(name = "GET", path = "/ping")
	public Boolean isServerActive() {
		// Always true, so a caller learns only that the request reached this resource.
		return true;
	}

	// Fixes the links with updated source repository and target repository urls
	@RestMethod(name = "POST", path = "/linkFix")
	public ServerSplitRestResourceBeans.Status postFixLink(@Content ServerSplitRestResourceBeans.LinkFixDataBean linkFixDataBean) throws TeamRepositoryException {

		String linkTypes = linkFixDataBean.getLinkTypes();
		String sourceRepositoryURL = linkFixDataBean.getSourceRepositoryURL();
		String targetRepositoryURL = linkFixDataBean.getTargetRepositoryURL();

		// Splits on bare commas with no trimming, so "a, b" yields "a" and " b", and an empty
		// string yields one empty id.
		String[] linkTypeIds = linkTypes.split(",");

		ILinkServiceLibrary linkServiceLib = (ILinkServiceLibrary) getService(ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);
		ILinkQueryPage queryPage = linkServiceLib.findLinks(linkTypeIds);
		IInternalPrimitiveTransactionService txnService = getService(IInternalPrimitiveTransactionService.class);

		// Iterate over links
		while (queryPage.hasNext()) {
			ILinkCollection linkCollection = queryPage.getAllLinksFromHereOn(); 
			Iterator<ILink> iterator = linkCollection.iterator();

			while (iterator.hasNext()) {
				ILink link = iterator.next();
				UUID stateId = link.getStateId();

				// The empty default makes a link whose blob could not be read fail the isEmpty
				// test below and be skipped.
				String linkBlob = "";
				try {
					linkBlob = ServerSplitUtils.getLinkBlob(txnService, stateId);
				} catch (Exception e) {
				}

				// String.replace swaps every literal occurrence rather than a pattern: with source
				// S and target T, a blob xSyS becomes xTyT.
				if (!linkBlob.isEmpty() && linkBlob.contains(sourceRepositoryURL)) {
					// Replace with target repository URL
					String contents = linkBlob.replace(sourceRepositoryURL, targetRepositoryURL);

					try {
						// A failed write is dropped and the loop moves on, so the remaining links
						// are still processed.
						ServerSplitUtils.setLinkBlob(txnService, link, contents);
					} catch (Exception e) {
					}
				}
			}

			// Advances to the next page, and the outer loop stops once hasNext reports no further
			// page.
			queryPage = queryPage.next();
		}

		// Returned whether or not any individual read or write failed.
		return ServerSplitRestResourceBeans.Status.COMPLETED;
	}

}
