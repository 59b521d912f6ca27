/*
 * Builds a folder tree for test data inside one component. The constructor creates a grandparent
 * folder under the component root. call then creates parent folders inside the grandparent and
 * leaf folders inside each parent, using two bulk requests. With no parents configured, it instead
 * creates the leaf count directly under the grandparent. The URIs of the lowest folders created,
 * with any revision query removed, are stored on the ComponentInfo as its folder hierarchy and
 * returned. createFolderRequest builds each create request against whatever folder the params
 * currently name.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.nav.folder.FolderParams;
import com.ibm.rdm.fronting.server.core.nav.folder.IFolderService;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateFolderHierarchy implements Callable<Set<String>>{
    private static Log logger = LogFactory.getLog(GenerateFolderHierarchy.class);
	private ComponentInfo compInfo;
	int parentFolders;
	int leaves;
	private String grandparentFolder;
	private String configUrl;
	
	public GenerateFolderHierarchy(ComponentInfo comp){
		compInfo=comp;
		configUrl=comp.currentConfig;
		parentFolders = DatagenCreateTask.componentProperties.parentFolderCount;
		leaves = DatagenCreateTask.componentProperties.leafFolderCount;
        // The grandparent is created synchronously at construction, so it exists before call runs.
        // With both counts zero it is not created and stays null.
        if (parentFolders>0 || leaves >0) {
        	grandparentFolder=generateGrandparentFolder();
        }
	}

	@Override
	public Set<String> call() throws Exception {
		Set<String> leafList=Sets.newHashSet();
		DatagenParams params=new DatagenParams();
		params.setProjectContext(compInfo.projectUrl);
		params.setComponent(compInfo.componentUrl);
		params.setConfigurationUri(configUrl);
        // createFolderRequest reads this folder as the parent, so parent folders are created under
        // the grandparent.
        params.setFolder(grandparentFolder);
        // skip authorization checks
        params.setSkipAuth(true);
        params.setPreauthorizedUser();
        if (parentFolders>0) {
        	List<IServiceRequest> requests = Lists.newArrayList();
        	long begin=System.currentTimeMillis();
            for (int index = 0; index < parentFolders; index++) {
                IServiceRequest request = createFolderRequest(params, String.format(RRSNLS.getNLS(Messages.class).parentFolder,index));
                requests.add(request);
            }
            // All parent creates go in one bulk call, and the returned exchanges are walked in
            // order below.
            List<IServiceExchange> exchanges1=CoreServices.bulk(params, requests);
        	List<IServiceRequest>leafRequests = Lists.newArrayList();
        	logger.debug("Creating "+exchanges1.size()+" parent folders took "+(System.currentTimeMillis()-begin)+" ms");
        	begin=System.currentTimeMillis();
        	for(IServiceExchange ex:exchanges1){
        		// The first failed exchange ends the loop, so that parent and every later one get
        		// no leaves and are left out of the result.
        		if (ex.getError() != null) {
                    break;
                }
                IServiceResponse response = ex.getResponse();
                String folderUri = response.getURI();
                // Only URIs containing a revision query are reparsed; the stripped form is the
                // plain folder URI used as a parent or stored in the result.
                if (folderUri.contains("?revision")) {
                    // strip the revision query from the folder URI
                    folderUri = URIUtil.parse(folderUri).stripFragment().stripQuery().toString();
                }

                if (leaves > 0) {
                    // create a set of leaf folders
                	params.setFolder(folderUri);
                    for( int x = 0; x < leaves; x++ ) {
                        IServiceRequest request = createFolderRequest(params, new StringBuilder("TestFolder.").append(x).toString());
                    	leafRequests.add(request);
                    }
                }
                else leafList.add(folderUri);
        		
        	}
        	// For example, 2 parents and 3 leaves give 6 leaf requests in one bulk call and 6 URIs
        	// in the result.
        	if(leafRequests.size()>0){
        		logger.debug("Generating "+leafRequests.size()+" leaf folder requests took "+(System.currentTimeMillis()-begin)+" ms");
        		begin=System.currentTimeMillis();
            	List<IServiceExchange> exchanges2=CoreServices.bulk(params, leafRequests);
            	for(IServiceExchange ex:exchanges2){
            		IServiceResponse response = ex.getResponse();
            		String folderUri = response.getURI();
            		if (folderUri.contains("?revision")) {
            			// strip the revision query from the folder URI
            			folderUri = URIUtil.parse(folderUri).stripFragment().stripQuery().toString();
            		}
            		leafList.add(folderUri);
            	}
        		logger.debug("Creating "+exchanges2.size()+" leaf folders took "+(System.currentTimeMillis()-begin)+" ms");
        		
        	}
        }
        else{
        	// With no parents, leaves folders are created straight under the grandparent, reusing
        	// the parent folder title format with index 0 upward.
        	long timer=System.currentTimeMillis();
        	List<IServiceRequest>requests=Lists.newArrayList();
        	for (int index=0;index<leaves;index++){
        		IServiceRequest request=createFolderRequest(params, String.format(RRSNLS.getNLS(Messages.class).parentFolder,index));
        		requests.add(request);
        	}
        	List<IServiceExchange> exchanges3 = CoreServices.bulk(params, requests);
        	for(IServiceExchange ex:exchanges3){
                IServiceResponse response = ex.getResponse();
                String folderUri = response.getURI();
                if (folderUri.contains("?revision")) {
                    // strip the revision query from the folder URI
                    folderUri = URIUtil.parse(folderUri).stripFragment().stripQuery().toString();
                }
                leafList.add(folderUri);
            }
        	logger.debug("Generating and creating "+exchanges3.size()+" folders took "+(System.currentTimeMillis()-timer)+" ms");
        }
        // The set is a HashSet, so the stored hierarchy has no order.
        compInfo.setFolderHierarchy(leafList);
		return leafList;
	}
	
    private String generateGrandparentFolder() {
    	DatagenParams params=new DatagenParams();
		params.setProjectContext(compInfo.projectUrl);
		params.setComponent(compInfo.componentUrl);
		params.setConfigurationUri(configUrl);
		params.setFolder(compInfo.rootFolder);
        return DatagenUtils.createFolder(params, String.format(RRSNLS.getNLS(Messages.class).grandparentFolder));
    }
    
    /**
     * The parent is whatever folder params holds at call time. The parent check is turned off,
     * authorization is skipped for each request, and the folder's process area is the project
     * context.
     */
    private IServiceRequest createFolderRequest(DatagenParams params, String folderTitle) {
        Folder newFolder = new Folder();
        String parent = params.getFolder();
        newFolder.setTitle(folderTitle);
        newFolder.setProcessArea(params.getProjectContext());
        newFolder.setParent(parent);
        FolderParams folderparams = params.init(new FolderParams());
        folderparams.setFolder(newFolder);
        folderparams.setParentCheckEnabled(false);
        // skip authorization checks
        folderparams.setSkipAuth(true);
        folderparams.setPreauthorizedUser();
        IServiceRequest request = IFolderService.CREATE.create(folderparams);
        return request;
    }
}
