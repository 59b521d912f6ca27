/*
 * Runs a two-page wizard for a plain SVN dump import: the folder mapping page, then the
 * author-to-contributor mapping page. Moving forward from the folder page refreshes the author
 * page with the authors of the selected folders, under a busy cursor. Finish reads the active
 * mapping from the folder page and may ask the user to confirm it. It asks when the selection
 * spans more than one of trunk, branches and tags of a single project repository. Finish then
 * stores the mapping, the single-folder flag and the author mappings in the import data. Cancel
 * clears the stored mapping.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.internal.ui.Author2ContributorMappingPage;
import com.ibm.team.scm.client.importz.internal.ui.IAdvanceableWizard;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.internal.ui.ImportOperation;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNDumpFileImportData;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.svn.internal.SVNProjectRepository;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryStructure;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard for plain SVN dump file import.
 * 
 * Navigation:
 * 
 *    SVNFolder2ProjectMappingPage --> Author2ContributorMappingPage
 */
public class SVNImportPromptWizard extends Wizard implements IAdvanceableWizard {
    private SVNFolder2ProjectMappingPage folderSelectionPage;
    /**
     * Assigned only in the constructor, from an SVNDumpFileImportData, so the casts to that type
     * in this class hold.
     */
    private IImportData data;
    /**
     * Chooses between the two descriptions of the folder selection page.
     */
    private final boolean hasUnmatchedPaths;
    private Author2ContributorMappingPage authorMappingPage;
    private final ImportConfiguration configuration;
    private final boolean isAdmin;

    public SVNImportPromptWizard(ImportConfiguration configuration, SVNDumpFileImportData data, boolean hasUnmatchedPaths, boolean isAdmin) {
        this.configuration = configuration;
        this.data = data;
        this.hasUnmatchedPaths = hasUnmatchedPaths;
        this.isAdmin = isAdmin;
        // Enables the wizard dialog's progress monitor area.
        setNeedsProgressMonitor(true);
        setWindowTitle(SVNImportMessages.SVNImportPromptWizard_0);
    }

    @Override
    public void addPages() {
        // Pages are added in navigation order, so the default getNextPage leads from folder
        // selection to author mapping.
        this.folderSelectionPage = createFolderSelectionPage();
        addPage(folderSelectionPage);
        this.authorMappingPage = createAuthorMappingPage();
        addPage(authorMappingPage);
    }

    private SVNFolder2ProjectMappingPage createFolderSelectionPage() {
        // The folder page starts from the component mapping already stored in the import data.
        SVNFolder2ProjectMappingPage folderMappingPage = new SVNFolder2ProjectMappingPage(
                "ComponentPage", SVNImportMessages.SVNImportPromptWizard_2, //$NON-NLS-1$
                getBanner(), getRepositoryRoot(),
                ((SVNDumpFileImportData) getData()).getComponentMapping(),
                configuration);
        if (hasUnmatchedPaths()) {
            folderMappingPage
                    .setDescription(SVNImportMessages.SVNImportPromptWizard_3);
        } else {
            folderMappingPage
                    .setDescription(SVNImportMessages.SVNImportPromptWizard_4);
        }
        return folderMappingPage;
    }
    
    private Author2ContributorMappingPage createAuthorMappingPage() {
        Author2ContributorMappingPage page = new Author2ContributorMappingPage(
                "Author2ContributorPage", getBanner(), configuration, true, isAdmin); //$NON-NLS-1$
        return page;
    }

    protected ImageDescriptor getBanner() {
        // Loads the wizard banner image from this plug-in's icons.
        return AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.ibm.team.scm.client.importz.svn", //$NON-NLS-1$
                "icons/wizban/imprt_svn_dmp_wizban.gif"); //$NON-NLS-1$
    }

    private boolean hasUnmatchedPaths() {
        return hasUnmatchedPaths;
    }

    public IImportData getData() {
        return this.data;
    }

    private SVNRepositoryStructure getRepositoryRoot() {
        return ((SVNDumpFileImportData) getData()).getRepositoryStructure();
    }

    @Override
    public boolean performFinish() {
        SVNDumpFileImportData importData = (SVNDumpFileImportData) getData();
        ISVN2ComponentPathMapping mapping = folderSelectionPage.getComponentMapping();
        // Returning false when the user declines the overlap warning keeps the wizard open on the
        // current page.
        if (!confirmImport(mapping, importData.getRepositoryStructure()))
            return false;
        importData.setComponentMapping(mapping);
        // Recomputes the flag the folder page set to true: it is true only when exactly one
        // repository path was selected.
        configuration.setSingleFolderSelected(importData.getComponentMapping().getRepositoryPaths().size() == 1);
        // Records the author-to-contributor choices into the same import data as the mapping.
        ImportOperation.recordAuthorMappings(authorMappingPage.getAuthorMappings(), importData);
        return true;
    }

    private boolean confirmImport(ISVN2ComponentPathMapping mapping, SVNRepositoryStructure repositoryStructure) {
        Map<String, Set<String>> overlaps = calculatePossibleOverlaps(mapping, repositoryStructure);
        String pathWithOverlap = getFirstPathWithOverlap(overlaps);
        // Only the first overlapping root found is named in the message, and the map's iteration
        // order decides which one that is.
        if (pathWithOverlap != null) {
            return MessageDialog.openConfirm(getShell(), SVNImportMessages.SVNImportPromptWizard_1,
                    NLS.bind(SVNImportMessages.SVNImportPromptWizard_5, pathWithOverlap));
        }
        return true;
    }

    private String getFirstPathWithOverlap(Map<String, Set<String>> overlaps) {
        for(Map.Entry<String, Set<String>> entry : overlaps.entrySet()) {
            // An overlap is a project root with more than one distinct segment recorded, for
            // example trunk and branches both selected under the same root.
            if (entry.getValue().size() > 1)
                return entry.getKey();
        }
        return null;
    }

    /**
     * Builds a map from each project repository root to the top-level segments the selection
     * touches under it. A selected path may contain a whole root or lie inside one.
     */
    private Map<String, Set<String>> calculatePossibleOverlaps(ISVN2ComponentPathMapping mapping, SVNRepositoryStructure repositoryStructure) {
        Map<String, Set<String>> overlaps = new HashMap<String, Set<String>>();
        Collection<String> repositoryPaths = mapping.getRepositoryPaths();
        for (String path : repositoryPaths) {
            // Every selected path is compared against every project repository root.
            Collection<SVNProjectRepository> projectRepositories = repositoryStructure.getProjectRepositories();
            for (SVNProjectRepository projectRepository : projectRepositories) {
                String rootPath = projectRepository.getRootPath();
                // When the selected path is reported as a parent of the root, the whole project is
                // included. Adding all three segments guarantees the root counts as an overlap,
                // and the break stops checking further roots for this path.
                if (PathUtils.isParentFolder(path, rootPath)) {
                        Set<String> set = overlaps.get(rootPath);
                        if (set == null) {
                            set = new HashSet<String>();
                            overlaps.put(rootPath, set);
                        }
                        set.add(SVNProjectRepository.TRUNK_SEGMENT);
                        set.add(SVNProjectRepository.BRANCHES_SEGMENT);
                        set.add(SVNProjectRepository.TAGS_SEGMENT);
                    break;
                } else if (PathUtils.isParentFolder(rootPath, path)) {
                    // When the path lies inside the root, only its first segment below the root is
                    // recorded. Selecting root/trunk and root/trunk/sub records just {trunk},
                    // which is no overlap; adding root/tags makes {trunk, tags}, which is an
                    // overlap.
                    String relativePath = PathUtils.getRelativePath(rootPath, path);
                    String firstSegment = PathUtils.getFirstSegment(relativePath);
                    Set<String> set = overlaps.get(rootPath);
                    if (set == null) {
                        set = new HashSet<String>();
                        overlaps.put(rootPath, set);
                    }
                    set.add(firstSegment);
                }
            }
        }
        return overlaps;
    }

    @Override
    public boolean performCancel() {
        ((SVNDumpFileImportData) getData()).setComponentMapping(null);
        return super.performCancel();
    }

    public IWizardPage getNextPage(final IWizardPage page) {
        // The single-argument form always treats the next page as about to be shown.
        return getNextPage(page, true);
    }

    public IWizardPage getNextPage(IWizardPage page, boolean aboutToShowPage) {
        if (aboutToShowPage) {
            // The author page is refreshed only when leaving the folder page forward.
            // BusyIndicator runs the refresh synchronously on the current display.
            if (page == folderSelectionPage) {
                BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
                    public void run() {
                        authorMappingPage.updateMappingsFor(folderSelectionPage.getAuthorsForSelectedFolders());
                    }
                });
            }
        }
        return super.getNextPage(page);
    }
}
