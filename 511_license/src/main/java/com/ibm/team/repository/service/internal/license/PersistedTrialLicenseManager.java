/*
 * Keeps trial license state as a Properties set serialized to XML and stored as content referenced
 * by the repository root's license state. loadProperties fetches the full root and reads that
 * content back. storeProperties writes a new content blob, points a working copy of the root at it
 * and saves the root. Both methods rely on the item and content services passed in at
 * construction.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ContentNotFound;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.utils.HashComputingOutputStream;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PersistedTrialLicenseManager extends TrialLicenseManager {

    private IRepositoryItemService itemService;
    private IContentService contentService;

    PersistedTrialLicenseManager(IRepositoryItemService itemService, IContentService contentService) {
        this.itemService = itemService;
        this.contentService = contentService;
    }
    
    @Override
    protected Properties loadProperties() throws TeamRepositoryException, IOException {
        Properties properties = new Properties();
        RepositoryRoot repositoryRoot = (RepositoryRoot) itemService.getRepositoryRoot();
        // The root is fetched again with COMPLETE so that its license state reference is loaded
        // before it is read.
        repositoryRoot = (RepositoryRoot) itemService.fetchItem(repositoryRoot, IRepositoryItemService.COMPLETE);
        
        IContent licenseState = repositoryRoot.getLicenseState();
        // With no stored license state, the empty Properties is returned and nothing is written.
        if (licenseState != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream((int)licenseState.getRawLength());
            try {
                // ContentNotFound from this retrieval means the content record exists but its
                // bytes are gone. The empty properties are then stored in its place so the next
                // load finds valid content, and the caller still gets the empty set.
                contentService.retrieveContent(licenseState, output);
                ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
                try {
                    properties.loadFromXML(input);
                } finally {
                    input.close();
                }
            } catch (ContentNotFound found) {
                // The stored content is missing, so recreate it.
                storeProperties(properties);
            }
        }
        return properties;
    }

    @Override
    protected void storeProperties(Properties properties) throws IOException, TeamRepositoryException {
        RepositoryRoot repositoryRoot = (RepositoryRoot) itemService.getRepositoryRoot();
        repositoryRoot = (RepositoryRoot)itemService.fetchItem(repositoryRoot, IRepositoryItemService.COMPLETE);
        // setLicenseState is applied to a working copy of the complete root, and that working copy
        // is what saveItem persists.
        repositoryRoot = (RepositoryRoot) repositoryRoot.getWorkingCopy();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        HashComputingOutputStream hashStream = new HashComputingOutputStream(output);
        try {
            // storeToXML with no comment writes UTF-8 XML, which matches the encoding declared
            // when storing the content. Writing through the hash stream yields the hash that is
            // passed to storeContent3 along with the bytes.
            properties.storeToXML(hashStream, null);
        } finally {
            output.close();
        }
        byte[] propertiesContent = output.toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(propertiesContent);
        try {
            IContent content = contentService.storeContent3("application/xml", //$NON-NLS-1$
                                                            "UTF-8", //$NON-NLS-1$
                                                            LineDelimiter.LINE_DELIMITER_NONE,
                                                            input,
                                                            propertiesContent.length,
                                                            null,
                                                            hashStream.getHash());

            repositoryRoot.setLicenseState(content);
            final RepositoryRoot finalRoot = repositoryRoot;
            // The save is wrapped in a runnable so the same code can run either through runAsAdmin
            // or directly.
            ITransactionRunnable<Object> runnable = new ITransactionRunnable<Object>() {

                public Object run() throws TeamRepositoryException {
                    return itemService.saveItem(finalRoot);
                }};
            // Without a current user, save as admin
            if (TeamServiceContext.getCurrent().getUserid() == null) {
                TeamServiceContext.runAsAdmin(runnable);
            } else {
                // With a current user present, the save runs directly under that user's context.
                runnable.run();
            }
        } finally {
            input.close();
        }
    }
}
