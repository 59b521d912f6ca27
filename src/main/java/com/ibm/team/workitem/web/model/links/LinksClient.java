package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;
import com.ibm.team.calm.foundation.web.model.CalmServiceProvider;
import com.ibm.team.calm.foundation.web.model.ICalmServiceProvider;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.ParmsGetLinkTypes;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

/**
 * Class that contains methods to fetch link types from the server.
 *
 */
public class LinksClient extends DojoObject {

    /*
     * Hash map of EndPointDescriptor IDs (linkTypeId and isSource) to the linkTypeDTO that was converted to build the EndPointDescriptor.
     * Useful when the END point descriptor needs some additional info, from then DTO, but not all that info.
     */
    public static TypedJSMap<IEndPointDescriptor, LinkTypeDTO> linkTypeDtos = new TypedJSMap<IEndPointDescriptor, LinkTypeDTO>();

    /**
     * This method sends request to server to get all possible linktypes for the specified project area.
     *
     * @param projectAreaItemId
     *            The ITemId of a project-area.
     * @return a promise of the end point descriptors for this project area.
     */
    public static Promise<IList<IEndPointDescriptor>> getLinkTypes(String projectAreaItemId) {
        // The Deferred is returned as a Promise and is settled later by the response callbacks
        // below.
        final Deferred<IList<IEndPointDescriptor>> result = new Deferred<IList<IEndPointDescriptor>>();
        ParmsGetLinkTypes parms = new ParmsGetLinkTypes().projectAreaItemId(projectAreaItemId);

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
               public void invoke(TeamRepositoryExceptionData e) {
                // Only the server's message text is kept in the rejection.
                result.reject(new JSError(e.message));

            }
        };
        ServiceResponseHandler.IServiceResponseCallback<LinkTypeDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<LinkTypeDTO[]>() {
            @Override
               public void invoke(LinkTypeDTO[] links) {
                // Descriptors keep the order the server returned them in, each one already
                // resolved.
                IList<IEndPointDescriptor> descriptors = new ArrayList<IEndPointDescriptor>();
                for (LinkTypeDTO linkTypeDTO : links) {
                    descriptors.add(convert(linkTypeDTO));
                }
                result.resolve(descriptors);
            }
        };
        ServiceResponseHandler<LinkTypeDTO[]> responseHandler = new ServiceResponseHandler<LinkTypeDTO[]>(
                onSuccess, onFailure);

        // The request is only sent here; the returned promise settles when the response handler
        // runs.
        WorkItemClient.getLinkTypes(responseHandler, parms);
        return result;
    }

    /**
     * This method converts a linkTypeDTO from the server into a EndPointDescriptor object used on the client.
     *
     * @param linkTypeDTO
     *            a linkTypeDTO JSON object from the server.
     * @return an EndPointDescriptor for the specified linkTypeDTO.
     */
    public static IEndPointDescriptor convert(LinkTypeDTO linkTypeDTO) {
        // A missing calmServiceProviders array is passed on as null rather than mapped.
        IList<ICalmServiceProvider> providers = new ArrayList<ICalmServiceProvider>(
                linkTypeDTO.calmServiceProviders == null ?
                        null
                        : dojo.map(linkTypeDTO.calmServiceProviders,
                                new dojo.Mapper<ServiceProviderDTO, ICalmServiceProvider>(
                                ) {

                                    @Override
                                       public ICalmServiceProvider map(
                                            ServiceProviderDTO element, int index,
                                            ServiceProviderDTO[] array) {
                                        return CalmServiceProvider.createProvider(element);
                                    }
                                }));
        // The item type value from the DTO is cast straight to the reference type without
        // conversion.
        EndPointDescriptor result = EndPointDescriptor.createDescriptor(linkTypeDTO.id,
                linkTypeDTO.isSource, linkTypeDTO.isUserWriteable, linkTypeDTO.isUserDeleteable,
                linkTypeDTO.isSymmetric, linkTypeDTO.isSingleValued, linkTypeDTO.endpointId,
                linkTypeDTO.displayName, ImageSource.fromIconUri(linkTypeDTO.iconUrl),
                (IReferenceFactory.IReferenceType) (Object) linkTypeDTO.itemType, linkTypeDTO.projectLinkType, providers);
        // The cached DTO is a clone with its linkDTOs replaced by an empty array, so the caller's
        // DTO is left as is and the cached copy carries no link data.
        linkTypeDtos.put(result, ((LinkTypeDTO) dojo.clone(linkTypeDTO)).linkDTOs((LinkDTO[]) JSArrays.create()));
        return result;
    }
}
