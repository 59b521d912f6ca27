package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.enterprise.buildmap.client.IBuildMapClient;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapCssNlsHelper;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.osgi.util.NLS;

/**
 * Renders a build map fetched from the repository as a local .htm file by applying the translated
 * XSL to the build map XML.
 */
public class OpenBuildMapInBrowserHandler extends AbstractOpenLocalFileInBrowserFromBuildResultHandler implements IOpenLocalFileInBrowserHandler
{

    private static final String ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP = "enterprise_buildmap";//$NON-NLS-1$
    private static final String FILE_EXTENSION_HTM = ".htm";//$NON-NLS-1$

    /**
     * @see IOpenLocalFileInBrowserHandler#canOpen(URI)
     * 
     * @param reference
     *            the reference to the file that may be open.
     * 
     * @return <code>true</code> if the handler can open the given reference.
     */
    public boolean canOpen(final URI reference)
    {
        if (reference != null)
        {
            // Any reference whose text contains the build map marker anywhere is accepted.
            if (isEnterpriseResource(reference.toString()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @see IOpenLocalFileInBrowserHandler#getLocalFile(URI)
     */
    public File getLocalFile(final URI reference)
    {
        final String buildMapSlug = getBuildMapSlug(reference);

        // The file name comes from the slug, so a reference without the marker gives a null slug
        // and generateUniqueName throws. The file is removed when the JVM exits.
        final File file = new File(getTempDirPath(), "buildMap_" + generateUniqueName(buildMapSlug) + FILE_EXTENSION_HTM);//$NON-NLS-1$
        file.deleteOnExit();
        return file;
    }

    /**
     * @see IOpenLocalFileInBrowserHandler#alwaysOverwrite()
     */    
    public boolean alwaysOverwrite()
    {
        // Content is regenerated on every open, so a file from an earlier open is never reused.
        return true;
    }

    /**
     * @see IOpenLocalFileInBrowserHandler#generateLocalContent(URI, File, ITeamRepository)
     */
    public void generateLocalContent(final URI reference, final File destinationFile, final ITeamRepository teamRepository) throws Exception
    {
        final IBuildMapClient buildMapClient = (IBuildMapClient) teamRepository.getClientLibrary(IBuildMapClient.class);

        final String buildMapSlug = getBuildMapSlug(reference);

        final String buildMapContent = buildMapClient.getBuildMap(buildMapSlug);

        if (buildMapContent == null)
        {
            // A missing build map is reported as a NullPointerException carrying a message that
            // names the reference.
            throw new NullPointerException(NLS.bind(Messages.OpenBuildMapInBrowserHandler_NO_BUILD_MAP, reference));
        }
        // The XML is read back as UTF-8 bytes.
        final Source xmlSource = new StreamSource(new ByteArrayInputStream(buildMapContent.getBytes("UTF-8")));//$NON-NLS-1$
        final Source xslSource = new StreamSource(new BuildMapCssNlsHelper().getTranslatedContent());
        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try
        {
            // keep the build map content from pulling in external DTDs
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");//$NON-NLS-1$
        }
        catch (IllegalArgumentException e)
        {
            // the transformer implementation does not support this attribute
        }
        final Transformer transformer = transformerFactory.newTransformer(xslSource);

        // Creates the temp directory if it is missing so the transform can write the file.
        destinationFile.getParentFile().mkdirs();
        transformer.transform(xmlSource, new StreamResult(destinationFile));
    }

    private boolean isEnterpriseResource(final String reference)
    {
        if(reference.contains(ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the Build Map slug that follows the build map marker in the reference.
     * 
     * @param reference
     *            The URI with the build map.
     * 
     * @return The Slug from the reference or null if there isn't one.
     */
    protected String getBuildMapSlug(final URI reference)
    {
        final String ref = reference.toString();
        final int index = reference.toString().indexOf(ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP);
        if (index == -1)
        {
            return null;
        }
        // The +1 skips the one separator character after the marker. For example,
        // "x/enterprise_buildmap/abc?revision=3" gives "abc?revision=3". If the marker ends the
        // string, substring throws.
        return ref.substring(index + ENTERPRISE_RESOURCES_ENTERPRISE_BUILDMAP.length() + 1);
    }

    /**
     * The replacements run in order. For example, "_buildableFileUUID=_A?revision=3" becomes
     * "_A?revision=3" and then "_A3".
     */
    public String generateUniqueName(final String buildMapBArtpSlug)
    {
        // removing unwanted 'constants' from slug - to make file name unique
        String uniqueName = buildMapBArtpSlug.replace("_buildableFileUUID=", "");//$NON-NLS-1$ //$NON-NLS-2$
        uniqueName = uniqueName.replace("_buildDefinitionUUID=_", "");//$NON-NLS-1$ //$NON-NLS-2$
        uniqueName = uniqueName.replace("?revision=", "");//$NON-NLS-1$ //$NON-NLS-2$
        uniqueName = uniqueName.replace("&revision_inputs=", "");//$NON-NLS-1$ //$NON-NLS-2$
        uniqueName = uniqueName.replace("&revision_outputs=", "");//$NON-NLS-1$ //$NON-NLS-2$
        uniqueName = uniqueName.replace("&revision_parserOutputs=", "");//$NON-NLS-1$ //$NON-NLS-2$
        return uniqueName;
    }
}
