package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildMapCssNlsHelper;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildMapUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This is a client-side handler used to open a build map HTML file in the
 * browser.
 */
public class OpenBuildMapInBrowserHandler extends AbstractOpenLocalFileInBrowserFromBuildResultHandler implements IOpenLocalFileInBrowserHandler {
    private static final String ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP = "enterprise_buildmap"; //$NON-NLS-1$
    private static final String FILE_EXTENSION_HTM = ".htm"; //$NON-NLS-1$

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
        String slug = getBuildMapSlug(uri);
        String name = generateUniqueName(slug).replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
        File file = new File(getTempDirPath(), "buildMap_" + name + FILE_EXTENSION_HTM);
        file.deleteOnExit();
        return file;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.IOpenLocalFileInBrowserHandler#alwaysOverwrite()
     */
    public boolean alwaysOverwrite() {
        // always re-generate build map
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.IOpenLocalFileInBrowserHandler#generateLocalContent(java.net.URI, java.io.File, com.ibm.team.repository.client.ITeamRepository)
     */
    public void generateLocalContent(URI uri, File file, ITeamRepository repository) throws Exception {
        IBuildMapClient buildMapClient = (IBuildMapClient) repository.getClientLibrary(IBuildMapClient.class);

        if (uri == null) {
            throw new NullPointerException(NLS.bind(Messages.OpenBuildMapInBrowserHandler_NO_BUILD_MAP, uri));
        }
        
        IBuildMap buildMap = buildMapClient.getBuildMap(uri, null);
        if (buildMap == null) {
            throw new NullPointerException(NLS.bind(Messages.OpenBuildMapInBrowserHandler_NO_BUILD_MAP, uri));
        }

        String content = BuildMapUtil.getBuildXmlString(buildMap);
        Source xmlSource = new StreamSource(new ByteArrayInputStream(content.getBytes("UTF-8")));
        Source xslSource = new StreamSource(new BuildMapCssNlsHelper().getTranslatedContent());
        Transformer transformer = TransformerFactory.newInstance().newTransformer(xslSource);
        transformer.transform(xmlSource, new StreamResult(file));
    }

    /**
     * Indicates if the URI refers to a build map
     * 
     * @param uri the uri
     * @return true if the URI refers to a build map, false otherwise
     */
    private boolean isEnterpriseResource(String uri) {
        if (uri.contains(ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP)) {
            return true;
        }
        return false;
    }
    
    /**
     * Obtains a slug from the build map URI.
     * 
     * @param uri the URI to a build map
     * @return the slug of a build map stripped from the URI
     */
    protected String getBuildMapSlug(URI uri) {
        String uriValue = uri.toString();
        int slugIndex = uri.toString().indexOf(ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP);
        if (slugIndex == -1)
            return null;
        return uriValue.substring(slugIndex + ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP.length() + 1);
    }

    /**
     * Generates temporary file name from build map slug
     * 
     * @param buildMapSlug the build map slug
     * @return temporary file name
     */
    public String generateUniqueName(String buildMapSlug) {
        String name = buildMapSlug.replace("_buildableFileUUID=", "");
        
        name = name.replace("_buildDefinitionUUID=_", "");
        name = name.replace("?revision=", "");
        name = name.replace("&revision_inputs=", "");
        name = name.replace("&revision_outputs=", "");
        name = name.replace("&revision_parserOutputs=", "");
        
        return name;
    }
}
