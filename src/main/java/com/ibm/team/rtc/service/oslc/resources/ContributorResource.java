/*
 * Represents a repository contributor as a FOAF Person resource whose URI path is "user/" followed
 * by the contributor's UUID. asUri and asPath build that path from a handle, and fetchItem
 * reverses it by taking the last URI segment as the item id. The only property besides type is
 * foaf:name, which is evaluated by fetching the contributor through the item service each time a
 * representation is built.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.ResourceType;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;

import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class ContributorResource extends AbstractResource {
    
    public static final IOslcResourceType PERSON_TYPE = ResourceType.create("Person", Namespaces.FOAF); //$NON-NLS-1$
    /**
     * "%1$s" receives the item UUID, so a UUID "_abc123" gives "user/_abc123".
     */
    private static final String PATH_FORMAT = "user/%1$s"; //$NON-NLS-1$
    
    private final IRepositoryItemService repoItemService;
    
    /**
     * Static factory with the same effect as calling the public constructor.
     */
    public static ContributorResource create(URI uri, IRepositoryItemService repoItemService) {
        return new ContributorResource(uri, repoItemService);
    }
    
    public static URI asUri(String repositoryBaseUri, IContributorHandle handle) {
        return ResourceUtils.createResourceUri(repositoryBaseUri, asPath(handle));
    }
    
    public static IPath asPath(IContributorHandle handle) {
        String uriStr = String.format(PATH_FORMAT, handle.getItemId().getUuidValue());
        return new Path(uriStr);
    }

    public ContributorResource(URI uri, IRepositoryItemService repoItemService) {
        super(uri, PERSON_TYPE);
        this.repoItemService = repoItemService;
        addEvaluators();
    }

    @Override
    protected String getETag() {
        return null;
    }
    
    private IContributor fetchItem() throws OslcException {
        // The whole URI is treated as a path, so only its final segment counts; "…/user/_abc123"
        // yields the id "_abc123".
        IPath resourcePath = new Path(getResourceUri().toString());
        String id = resourcePath.lastSegment();
        IItemHandle handle = ResourceUtils.getHandle(IContributor.ITEM_TYPE, id);
        try {
            // Each call fetches the complete item again; no result is cached between evaluations.
            return (IContributor) repoItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
        } catch (TeamRepositoryException e) {
            // Any repository failure is reported as not found, and the original exception is not
            // passed on.
            throw new OslcNotFoundException();
        }
    }
    
    private void addEvaluators() {
        getPropertyEvaluators().put(Properties.FOAF_NAME, new SimplePropertyEvaluator() {
            @Override
            protected IEvaluatedProperty getPropertyValue() throws OslcException {
                IContributor contrib = fetchItem();
                
                // The name is written as an XML literal rather than a plain string.
                return EvaluatedProperty.create(ValueTypes.XML_LITERAL, contrib.getName());
            }
        });
    
    }
    
}
