package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildReportCssNlsHelper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This is a client-side handler used to open a build/debug report in the browser.
 */
public class OpenBuildReportInBrowserHandler extends AbstractOpenLocalFileInBrowserFromBuildResultHandler implements IOpenLocalFileInBrowserHandler {

    private static final String ENTERPRISE_RESOURCES_BUILD_COMPONENT = "buildComponent"; //$NON-NLS-1$
    private static final String ENTERPRISE_RESOURCES_BUILD_REPORT = "buildReport"; //$NON-NLS-1$
    private static final String FILE_EXTENSION_HTM = ".htm"; //$NON-NLS-1$
    private static final String DEFAULT_TEMP_FOLDER = "java.io.tmpdir"; //$NON-NLS-1$
    private static final String IMAGE_NAME_EXTERNAL_LINK = "externalLink.gif"; //$NON-NLS-1$
    private static final String IMAGE_PATH_EXTERNAL_LINK = "/icons/misc/externalLink.gif"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.IOpenLocalFileInBrowserHandler#canOpen(java.net.URI)
     */
    public boolean canOpen(URI uri) {
        if (uri != null && isEnterpriseResource(uri.toString())) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.IOpenLocalFileInBrowserHandler#getLocalFile(java.net.URI)
     */
    public File getLocalFile(URI uri) {        
        /*
         * Use a temporary file to store the content!
         */
        String fileName = null;
        IBuildResultHandle buildResultHandle = getBuildResultHandle(uri);
        if (buildResultHandle != null) {
            if (uri.toString().contains(ENTERPRISE_RESOURCES_BUILD_COMPONENT)) {
                fileName = ENTERPRISE_RESOURCES_BUILD_COMPONENT + buildResultHandle.getItemId().getUuidValue() + FILE_EXTENSION_HTM;
            } else if (uri.toString().contains(ENTERPRISE_RESOURCES_BUILD_REPORT)) {
                fileName = ENTERPRISE_RESOURCES_BUILD_REPORT + buildResultHandle.getItemId().getUuidValue() + FILE_EXTENSION_HTM;
            }
        }
        
        File file = new File(System.getProperty(DEFAULT_TEMP_FOLDER), fileName); // generate output file
        // mark to delete on exit, since this will be a temporary file.
        file.deleteOnExit();
        return file;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.IOpenLocalFileInBrowserHandler#alwaysOverwrite()
     */
    public final boolean alwaysOverwrite() {
        return true;
    }
    
    /**
     * Determine if the build result report file url clicked is the same on current build result.
     * 
     * @param clickedUri        clicked href link url.
     * @param fileNameExtension Build report file name extension(.buildComponent.fileExtension or .buildReport.fileExtension).
     * @return true or false.
     */
    private boolean isCurrentClicked(String clickedUri, String fileNameExtension) {
        if (clickedUri.contains(ENTERPRISE_RESOURCES_BUILD_REPORT) && fileNameExtension.contains(ENTERPRISE_RESOURCES_BUILD_REPORT)) {
            return true;
        } else if (clickedUri.contains(ENTERPRISE_RESOURCES_BUILD_COMPONENT) && fileNameExtension.contains(ENTERPRISE_RESOURCES_BUILD_COMPONENT)) {
            return true;
        }
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.IOpenLocalFileInBrowserHandler#generateLocalContent(java.net.URI, java.io.File, com.ibm.team.repository.client.ITeamRepository)
     */
    public void generateLocalContent(URI uri, File file, ITeamRepository repository) throws Exception {
        IBuildResultHandle buildResultHandle = getBuildResultHandle(uri);
        IBuildResult buildResult = (IBuildResult) repository.itemManager().fetchCompleteItem(buildResultHandle, IItemManager.DEFAULT, null);
        
        ITeamBuildClient buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
        IBuildResultContribution[] contributions = buildClient.getBuildResultContributions(buildResult, IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, null);

        if (contributions.length > 0) {
            for (IBuildResultContribution contribution : contributions) {
                String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);

                /*
                 * Only handle the contribution matching the clicked report.
                 */
                if (isCurrentClicked(uri.toString(), fileName)) {
                    ByteArrayOutputStream baos = null;
                    
                    try {
                        IContent content = contribution.getExtendedContributionData();
                        
                    	int BUFFER_SIZE = 8192;
                    	baos = new ByteArrayOutputStream(BUFFER_SIZE);
                        repository.contentManager().retrieveContent(content, baos, null);
                        
                        String encoding = content.getCharacterEncoding();
                        if (encoding == null) {
                            encoding = "UTF-8"; //$NON-NLS-1$
                        }
                        
                        // transform the build report into html
                        transformXml2Html(new ByteArrayInputStream(baos.toByteArray()), new BuildReportCssNlsHelper().getTranslatedContent(fileName), file);
                        
                        // write image descriptors into local files.
                        Map<File, ImageDescriptor> imageMap = getImages();
                    	for (File imageFile : imageMap.keySet()) {
                    		writeImageDataToFile(imageMap.get(imageFile), imageFile);
                    	}
                    	
                    } finally {
                        if (baos != null) 
                            baos.close();
                    }                    
                }
            }
        }
    }
    
    /**
     * Get All images used to render build component and debug report.
     * 
     * @return
     *        key is image local file, value is image descriptor.
     */
    private Map<File, ImageDescriptor> getImages() {
    	Map<File, ImageDescriptor> imageMap = new HashMap<File, ImageDescriptor>();
    	
    	// externalLink.gif
    	imageMap.put(new File(getTempDirPath(), IMAGE_NAME_EXTERNAL_LINK), Activator.getImageDescriptor(IMAGE_PATH_EXTERNAL_LINK));
    	
    	// chevron down
    	imageMap.put(new File(getTempDirPath(), "chevron_dn.gif"), Activator.getImageDescriptor("/icons/misc/chevron_dn.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        
        // chevron up
        imageMap.put(new File(getTempDirPath(), "chevron_up.gif"), Activator.getImageDescriptor("/icons/misc/chevron_up.gif")); //$NON-NLS-1$ //$NON-NLS-2$
            	
    	return imageMap;
    }

    /**
     * Indicates if the URI refers to a build component or build report
     * 
     * @param uri the uri
     * @return true if the URI refers to a build component or build report, false otherwise
     */
    private boolean isEnterpriseResource(String uri) {
        if (uri.contains(ENTERPRISE_RESOURCES_BUILD_COMPONENT) || uri.contains(ENTERPRISE_RESOURCES_BUILD_REPORT)) {
            return true;
        }
        
        return false;
    }
}
