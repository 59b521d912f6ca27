/*
 * Creates requirements in bulk and creates folders for data generation. createReqs has
 * GenerateRequirementRequest build the create requests, then sends them through CoreServices.bulk
 * under a DatagenParams scoped to the component info's project, component, configuration and
 * current folder. When there are more requests than reqMaxBulk, it splits them into several bulk
 * calls. It returns the server path URI of each exchange's response, or an empty list when no
 * requests were built. createFolder creates a titled folder under the params' current folder and
 * returns its URI with any revision query removed.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.nav.folder.FolderParams;
import com.ibm.rdm.fronting.server.core.nav.folder.IFolderService;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;

import java.util.Collection;
import java.util.List;

public class DatagenUtils {

    /**
     * Largest number of requests sent in one bulk call. It is public and mutable, so changing it
     * alters the chunking for every later call; with 12000 requests and 5000, the calls carry
     * 5000, 5000 and 2000.
     */
    public static int reqMaxBulk = 5000;

    private static final PerfLog.Logger logger = PerfLog.getLogger(DatagenUtils.class);

    /**
     * 
     * @param compInfo
     * @param numToCreate
     * @param isMultiValued
     * @param isEnumerated
     * @param isForCollection
     * @return List of String URIs of each created requirement.
     */
    protected static List<String> createReqs(ComponentInfo compInfo, int numToCreate, boolean isMultiValued,
            boolean isEnumerated, boolean isForCollection) {
        List<IServiceRequest> createReqRequests = Lists.newArrayList();
        List<String> requirementUrls = Lists.newArrayList();

        // This first timer covers only building the requests, not creating them.
        long begin = System.currentTimeMillis();
        GenerateRequirementRequest tempReq =
                new GenerateRequirementRequest(compInfo, numToCreate, isMultiValued, isEnumerated, isForCollection);
        createReqRequests = tempReq.getRequests();
        String timer = String.valueOf(System.currentTimeMillis() - begin);

        logger.info(String.format(RRSNLS.getNLS(Messages.class).requirementRequestsTimer,
                createReqRequests.size(), timer));

        // create these requests through bulk
        if (!createReqRequests.isEmpty()) {
            DatagenParams params = new DatagenParams();
            params.setProjectContext(compInfo.projectUrl);
            params.setComponent(compInfo.componentUrl);
            params.setConfigurationUri(compInfo.currentConfig);
            params.setFolder(compInfo.currentFolder);
            List<IServiceExchange> reqExchanges = Lists.newArrayList();
            begin = System.currentTimeMillis();
            // An exception from any bulk call is logged and not rethrown, so exchanges from chunks
            // that already finished are kept and fewer URLs than requested can come back.
            try {
                if (createReqRequests.size() > reqMaxBulk) {
                    //Break requests into blocks
                    begin = System.currentTimeMillis();
                    // Each pass takes up to reqMaxBulk requests from the front of the list and
                    // submits them as one bulk call.
                    while (!createReqRequests.isEmpty()) {
                        // Chunk size is the smaller of the remaining count and reqMaxBulk: with
                        // 7000 left, 5000; with 2000 left, 2000.
                        int lastIndex = (createReqRequests.size() > reqMaxBulk) ? reqMaxBulk : createReqRequests.size();
                        List<IServiceRequest> tempRequest = createReqRequests.subList(0, lastIndex);
                        Collection<IServiceExchange> collect = CoreServices.bulk(params, tempRequest, false, true);
                        reqExchanges.addAll(collect);
                        createReqRequests.removeAll(tempRequest);
                    }
                    logger.info(String.format(RRSNLS.getNLS(Messages.class).requirementCreationTimer,
                            reqExchanges.size(), (System.currentTimeMillis() - begin)));
                } else {
                    begin = System.currentTimeMillis();
                    Collection<IServiceExchange> collect = CoreServices.bulk(params, createReqRequests, false, true);
                    logger.info(String.format(RRSNLS.getNLS(Messages.class).requirementCreationTimer,
                            collect.size(), (System.currentTimeMillis() - begin)));
                    reqExchanges.addAll(collect);
                }
            } catch (Exception e) {
                // general failure in bulk
                logger.error("Unexpected exception", e);
            }

            // URLs follow the order in which bulk returned the exchanges.
            for (IServiceExchange thisExchange : reqExchanges) {
                requirementUrls.add(thisExchange.getResponse().getServerPathURI());
            }

            return requirementUrls;
        }

        return requirementUrls;
    }

    /**
     * The new folder's parent is params.getFolder() and its process area is the params' project
     * context; the method returns null when the create call yields no response.
     */
    protected static String createFolder(DatagenParams params, String folderTitle) {
        String folderUri = null;

        Folder newFolder = new Folder();
        String parent = params.getFolder();

        newFolder.setTitle(folderTitle);
        newFolder.setProcessArea(params.getProjectContext());
        newFolder.setParent(parent);

        // The FolderParams is initialized from params, so it works in the same context.
        FolderParams folderparams = params.init(new FolderParams());
        folderparams.setFolder(newFolder);
        IServiceResponse response = IFolderService.CREATE.execute(folderparams);
        if (response != null) {
            // take the folder uri from the response
            folderUri = response.getURI();
            // Only URIs that contain "?revision" are rewritten; for example
            // ".../folder/x?revision=3" becomes ".../folder/x", while any other URI is returned as
            // given.
            if (folderUri.contains("?revision")) {
                // strip the revision query and fragment
                folderUri = URIUtil.parse(folderUri).stripFragment().stripQuery().toString();
            }
        }

        return folderUri;
    }
}
