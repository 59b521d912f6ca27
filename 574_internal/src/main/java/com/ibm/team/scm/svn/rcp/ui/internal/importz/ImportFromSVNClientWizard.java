/*
 * Sets up an import from Subversion through the shared import wizard, driven by an SVNImportData
 * object. createConfiguration marks a single-folder import when the mapping has exactly one
 * repository path. On finish, createImportOperation writes the chosen component mapping, revision
 * range and default user back into that same data object and passes it, with the configuration, to
 * a new SVNImportOperation.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.importz.internal.ui.AbstractImportFromOtherWizard;
import com.ibm.team.scm.client.importz.internal.ui.ConfigureImportProcessingPage;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.internal.ui.ImportOperation;
import com.ibm.team.scm.client.importz.svn.internal.FolderToComponentMapping;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SimpleSVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.ui.SVNConfigureImportProcessingPage;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImportFromSVNClientWizard extends AbstractImportFromOtherWizard {

    /**
     * Shared with the import operation and changed in place by createImportOperation.
     */
    private final SVNImportData data;
    
    public ImportFromSVNClientWizard(UIContext context, SVNImportData data) {
        this.data = data;
        setContext(context);
    }

    @Override
    protected ImageDescriptor getBanner() {
        return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.scm.client.importz.svn", "icons/wizban/imprt_svn_dmp_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    @Override
    protected String getSourceRepositoryKind() {
        return SVNRCPMessages.ImportFromSVNClientWizard_0; 
    }
    
    @Override
    protected ConfigureImportProcessingPage createConfigureImportProcessingPage() {
        ConfigureImportProcessingPage result = new SVNConfigureImportProcessingPage("CustomizeImportProcessingPage", //$NON-NLS-1$
            SVNRCPMessages.ImportFromSVNClientWizard_1,
            getBanner(),
            getConfiguration());
        result.setDescription(SVNRCPMessages.ImportFromSVNClientWizard_2);
        return result;
    }

    @Override
    protected ImportConfiguration createConfiguration() {
        ImportConfiguration result = super.createConfiguration();
        // True only for exactly one repository path, the one case where getComponentMapping can
        // build a new FolderToComponentMapping.
        result.setSingleFolderSelected(this.data.getMapping().getRepositoryPaths().size() == 1);
        return result;
    }

    @Override
    protected ImportOperation createImportOperation() {
        // Set the component mapping to reflect the preferences of the user
        ISVN2ComponentPathMapping newMapping = getComponentMapping();
        // The identity check means the data is only updated when getComponentMapping built a new
        // mapping object.
        if (newMapping != this.data.getMapping()) {
            this.data.setMapping(newMapping);
        }
        
        // Set the start revision as specified by the user
        Long startRevision = (Long) getConfiguration().getProperty("com.ibm.team.scm.client.importz.svn.startAtRevision"); //$NON-NLS-1$
        // Only a positive value is applied; null, zero or a negative number leaves the data's
        // earliest revision unchanged.
        if (startRevision != null && startRevision > 0) {
            this.data.setEarliestRevision(startRevision.longValue());
        }
        
        // Set the end revision as specified by the user
        Long endRevision = (Long) getConfiguration().getProperty("com.ibm.team.scm.client.importz.svn.endAtRevision"); //$NON-NLS-1$
        // Same rule as the start revision: only a positive value replaces the latest revision.
        if (endRevision != null && endRevision > 0) {
            this.data.setLatestRevision(endRevision);
        }

        // Set the default user id as the logged in user
        this.data.setDefaultUser(getConfiguration().getRepository().loggedInContributor().getUserId());
        
        return new SVNImportOperation(this.data, getConfiguration());
    }
    
    /**
     * Determine the component mapping from the user's import configuration
     * @return a subversion folder to component mapping
     */
    public ISVN2ComponentPathMapping getComponentMapping() {
        // Keeps the current mapping when it already matches the chosen mode. With
        // folder-to-component chosen and exactly one path, a new FolderToComponentMapping for that
        // path is returned. Without it, a simple mapping over all the paths is built. For a single
        // path trunk with folder-to-component chosen, the result is FolderToComponentMapping for
        // trunk.
        ISVN2ComponentPathMapping result = this.data.getMapping();
        Collection<String> paths = result.getRepositoryPaths();
        if (getConfiguration().isMapFolderToComponent()) {
            if (result instanceof FolderToComponentMapping) {
                return result;
            }
            if (paths.size() == 1) {
                for (String path : paths) {
                    return new FolderToComponentMapping(path);
                }
            }
        } else {
            if (result instanceof SimpleSVN2ComponentPathMapping) {
                return result;
            } else {
                return SimpleSVN2ComponentPathMapping.createForPaths(paths.toArray(new String[paths.size()]));
            }
        }
        // Reached only when folder-to-component is chosen but there is not exactly one path; the
        // existing mapping is kept.
        return result;
    }

}
