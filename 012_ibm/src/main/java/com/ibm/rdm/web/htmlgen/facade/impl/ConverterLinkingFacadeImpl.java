/*
 * Looks up the repository that holds a linked resource and asks the query service to describe it,
 * optionally as of a snapshot. It turns the description into a new link object. The first describe
 * entry named "title" becomes the link's alternative text, and the first one named "description"
 * becomes its relation. The three-argument overload passes a null redirector to the four-argument
 * one, which does all the work. Before querying, the found repository is made the default in the
 * shared RepositoryList, so the call changes global state that later callers see.
 */
package com.ibm.rdm.web.htmlgen.facade.impl;

import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.linking.adapter.ILink;
import com.ibm.rdm.linking.adapter.ILinkImpl;
import com.ibm.rdm.linking.base.fascade.LinkingFacade;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.repository.client.utils.URLRedirector;
import com.ibm.rdm.web.htmlgen.util.SnapshotURLRedirector;

import org.eclipse.swt.widgets.Shell;

public class ConverterLinkingFacadeImpl extends LinkingFacade {
    /**
     * With no redirector, snapshotUuid stays null and the resource is described without a
     * snapshot.
     */
    public ILink getLinkProperties(Shell shell, final String appAlias, final String forLink)
    {
          return getLinkProperties(shell, appAlias, forLink, null);
    }
    
    public ILink getLinkProperties(Shell shell, final String appAlias, final String forLink, final URLRedirector redirector) {
            
                ILink resultLink = null;

                // The repository comes from the resource URL itself, and it is registered as the
                // default before the describe call that uses its JFS repository.
                Repository repository = RepositoryList.getInstance().findRepositoryForResource(forLink);
                RepositoryList.getInstance().setDefaultRepository(repository);
                RepositoryList.getInstance().addRepository(repository);
                
                RestMethodObject rmo = new RestMethodObject();

                String snapshotUuid = null;
                // Only a SnapshotURLRedirector supplies a snapshot URI; any other redirector type
                // is ignored and the query runs with a null snapshot.
                if (redirector != null && redirector instanceof SnapshotURLRedirector) {
                    SnapshotURLRedirector snapRedirector = (SnapshotURLRedirector )redirector;
                    snapshotUuid = snapRedirector.getSnapshotUri();
                }
                DescribeResult describeResponse = QueryServiceClient.describeResource(forLink, snapshotUuid, repository.getJFSRepository(), rmo);

                // A null describe result yields a null link rather than an empty one. A missing
                // title or description entry just leaves that field unset on the link.
                if (describeResponse != null) {
                    resultLink = new ILinkImpl(null);
                    DescribeEntry title = describeResponse.getFirstDescribeEntry("title");
                    if (title != null) {
                        resultLink.setAlternative(title.getValue());
                    }
                    DescribeEntry description = describeResponse.getFirstDescribeEntry("description");
                    if (description != null) {
                        resultLink.setRelation(description.getValue());
                    }
                }

                return resultLink;
    }
}
