/*
 * Lets the user choose how folders from an SVN dump become import targets, using two mapping areas
 * stacked in a PageBook: one maps folders to projects and one maps folders to components. A
 * FolderMappingOptions control picks the area. Its override of setMapFolderToComponent calls
 * handleMapToFolderComponentChange, which shows the matching area and re-runs enablement. The
 * nested content provider walks the SVNRepositoryTree. Under a branches or tags folder it offers
 * that project's branches or tags, and each branch or tag node then lists the children of its
 * trunk folder. Validation, the component mapping and the author list all come from whichever area
 * the option currently selects.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.ui.AbstractWizardPage;
import com.ibm.team.scm.client.importz.internal.ui.FolderMappingOptions;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNBranchOrTag;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.svn.internal.SVNProjectRepository;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryFolder;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryStructure;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryTree;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBook;

public class SVNFolder2ProjectMappingPage extends AbstractWizardPage {
    /**
     * Shared by both mapping areas. getAuthorsForSelectedFolders and getRepositoryTree also read
     * it.
     */
    private final SVNRepositoryStructure repositoryRoot;
    private FolderMappingOptions folderMappingOptions;
    private SVNFolder2ProjectMappingArea folder2ProjectArea;
    private SVNFolder2ComponentMappingArea folder2ComponentArea;
    /**
     * Created only in createPageBody, so handleMapToFolderComponentChange cannot run before the
     * page body exists.
     */
    private PageBook book;
    private final ImportConfiguration configuration;

    public static class FolderLabelProvider extends BaseLabelProvider
            implements ILabelProvider {
        @Override
        public Image getImage(Object element) {
            // Every element gets the shared workbench folder icon, including branch or tag nodes
            // and component roots.
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
        }

        @Override
        public String getText(Object element) {
            // ComponentRootFolder is tested first. Its label binds the target name and the
            // branch-aware path into message _0.
            if (element instanceof ComponentRootFolder) {
                final ComponentRootFolder crf = (ComponentRootFolder) element;
                return NLS.bind(SVNImportMessages.SVNFolder2ProjectMappingPage_0, crf.getTargetName(), crf.getPath());
            } else if (element instanceof SVNRepositoryFolder) {
                final SVNRepositoryFolder folder = (SVNRepositoryFolder) element;
                // Folders flagged as projects are decorated through message _1; other folders show
                // their bare name.
                if (folder.isProject())
                    return NLS.bind(SVNImportMessages.SVNFolder2ProjectMappingPage_1, folder.getName());
                return folder.getName();
            } else if (element instanceof SVNBranchOrTag) {
                final SVNBranchOrTag bot = (SVNBranchOrTag) element;
                return bot.getTagName();
            }
            // Elements of any other type get an empty label.
            return ""; //$NON-NLS-1$
        }
    }

    public static class SVNRepositoryContentProvider implements
            ITreePathContentProvider {
        private final SVNRepositoryStructure repositoryRoot;

        public SVNRepositoryContentProvider(SVNRepositoryStructure repositoryRoot) {
            this.repositoryRoot = repositoryRoot;
        }

        public Object[] getChildren(TreePath parentPath) {
            Object element = parentPath.getLastSegment();
            // A branch or tag node shows the contents of the trunk folder that its target path
            // maps to. If the tree has no such folder, control falls through to the empty array at
            // the end.
            if (element instanceof SVNBranchOrTag) {
                SVNBranchOrTag bot = (SVNBranchOrTag) element;
                String trunkPath = bot.getTrunkPath(bot.getTargetPath());
                SVNRepositoryFolder folder = repositoryRoot.getTree().getFolder(trunkPath);
                if (folder != null)
                    return getChildren(folder);
            } else if (element instanceof SVNRepositoryFolder) {
                SVNRepositoryFolder folder = (SVNRepositoryFolder) element;
                SVNBranchOrTag bot = getBranchOrTag(parentPath);
                String folderName = folder.getName();
                // The branch/tag substitution applies only when no segment of the path is already
                // a branch or tag. For root/proj/branches the project's branch objects are
                // returned. Under a branch, a nested folder named branches is listed as an
                // ordinary folder.
                if (bot == null && 
                        (folderName.equals(SVNProjectRepository.BRANCHES_SEGMENT) || 
                                folderName.equals(SVNProjectRepository.TAGS_SEGMENT))) {
                    boolean isBranches = folderName.equals(SVNProjectRepository.BRANCHES_SEGMENT);
                    // If no project repository is registered at this folder's path, the real
                    // subfolders are shown instead.
                    SVNProjectRepository projectRepository = repositoryRoot.getProjectRepository(folder.getPath());
                    if (projectRepository != null) {
                        SVNBranchOrTag[] bots = projectRepository.getBranchesOrTags(isBranches); 
                        // A project with no recorded branches (or tags) falls back to the real
                        // subfolders, so the node does not expand to nothing.
                        if (bots.length == 0) {
                            return getChildren(folder);
                        }
                        return bots;
                    }
                }
                return getChildren(folder);
            }
            return new Object[0];
        }

        /**
         * Returns no parents for any element, so nothing can be located by walking up from an
         * element.
         */
        public TreePath[] getParents(Object element) {
            return new TreePath[0];
        }

        /**
         * Mirrors the rules of getChildren but answers true for branch/tag nodes and for top-level
         * branches or tags folders without computing their children.
         */
        public boolean hasChildren(TreePath parentPath) {
            Object element = parentPath.getLastSegment();
            if (element instanceof SVNBranchOrTag) {
                return true;
            } else if (element instanceof SVNRepositoryFolder) {
                SVNRepositoryFolder folder = (SVNRepositoryFolder) element;
                SVNBranchOrTag bot = getBranchOrTag(parentPath);
                String folderName = folder.getName();
                if (bot == null && (folderName.equals(SVNProjectRepository.BRANCHES_SEGMENT) || 
                        folderName.equals(SVNProjectRepository.TAGS_SEGMENT)))
                    return true;
                // Other folders compute their filtered children, so a filterChildren override also
                // decides whether the expand indicator appears.
                if (getChildren(folder).length > 0)
                    return true;
            }
            return false;
        }

        public Object[] getElements(Object inputElement) {
            // The root is read from the input structure, but its children come from the structure
            // passed to the constructor, so the viewer input is expected to be that same
            // structure. Any other input yields an empty tree.
            if (inputElement instanceof SVNRepositoryStructure) {
                SVNRepositoryStructure rs = (SVNRepositoryStructure) inputElement;
                SVNRepositoryFolder root = rs.getTree().getRoot();
                return getChildren(root); // skip root folder 
            }
            return new Object[0];
        }

        /**
         * Folder overload, separate from the TreePath overload. All real child lookups pass
         * through filterChildren.
         */
        private SVNRepositoryFolder[] getChildren(SVNRepositoryFolder folder) {
            Collection<SVNRepositoryFolder> children = repositoryRoot.getTree().getChildren(folder);
            return filterChildren(children);
        }

        /**
         * Subclass hook to do final filtering on children
         * @param children to be filtered
         * @return filtered array
         */
        protected SVNRepositoryFolder[] filterChildren(
                Collection<SVNRepositoryFolder> children) {
            // By default every child is kept, in the collection's iteration order.
            return children.toArray(new SVNRepositoryFolder[children.size()]);
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }
    
    /**
     * Pairs a repository folder with an optional branch or tag and an optional target name.
     * FolderLabelProvider renders it.
     */
    public static class ComponentRootFolder {
        SVNBranchOrTag branchOrTag;
        SVNRepositoryFolder folder;
        String targetName;

        public ComponentRootFolder(String targetName, SVNRepositoryFolder folder, SVNBranchOrTag bot) {
            this.targetName = targetName;
            this.folder = folder;
            this.branchOrTag = bot;
        }

        public String getPath() {
            // Without a branch or tag this is the folder's own path. Otherwise
            // getFullBranchOrTagPath rewrites the folder path into that branch or tag.
            if (branchOrTag == null)
                return folder.getPath();
            return branchOrTag.getFullBranchOrTagPath(folder.getPath());
        }

        public SVNRepositoryFolder getFolder() {
            return folder;
        }

        public String getTargetName() {
            // A null target name falls back to the base name PathUtils derives from getPath(), so
            // the displayed name follows the branch-aware path.
            if (targetName == null) {
                return PathUtils.getBaseName(getPath());
            }
            return targetName;
        }

        public void setTargetName(String targetName) {
            this.targetName = targetName;
        }
        
        
    }
    
    
    public SVNFolder2ProjectMappingPage(String pageName, String title,
            ImageDescriptor titleImage, SVNRepositoryStructure repositoryRoot,
            ISVN2ComponentPathMapping componentMapping, ImportConfiguration configuration) {
        super(pageName, title, titleImage);
        this.repositoryRoot = repositoryRoot;
        this.configuration = configuration;
        // Marks the configuration as single-folder from the start. The wizard's finish step later
        // recomputes this from the chosen paths.
        configuration.setSingleFolderSelected(true);
        // Changes in either area are routed back to the page's updateEnablements. The project area
        // hooks updateEnablements and the component area hooks updateMapping.
        this.folder2ProjectArea = new SVNFolder2ProjectMappingArea(repositoryRoot) {
            @Override
            protected void updateEnablements() {
                super.updateEnablements();
                SVNFolder2ProjectMappingPage.this.updateEnablements();
            }
        };
        this.folder2ComponentArea = new SVNFolder2ComponentMappingArea(repositoryRoot) {
            @Override
            protected void updateMapping() {
                super.updateMapping();
                SVNFolder2ProjectMappingPage.this.updateEnablements();
            }
        };
        // Both areas are seeded from the same previous mapping, so either one can show earlier
        // choices whichever mode is active.
        initializeComponentMapping(componentMapping);
    }

    private void initializeComponentMapping(ISVN2ComponentPathMapping previousMapping) {
        folder2ProjectArea.initializeComponentMapping(previousMapping);
        folder2ComponentArea.initializeComponentMapping(previousMapping);
    }


    @Override
    protected void createPageBody(Composite composite) {
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));
        
        // The options control is created above the book, so it sits at the top of the grid layout.
        createFolderMappingOptionsArea(composite);
        
        book = new PageBook(composite, SWT.NONE);
        // Each area builds its control as a page of the book. These pages must exist before
        // showPage is called.
        folder2ProjectArea.createArea(book);
        folder2ComponentArea.createArea(book);
        // Runs only after both areas exist, because the override immediately calls showPage on the
        // book. Passing false makes the project area the initial view.
        folderMappingOptions.setMapFolderToComponent(false);
        // Initialising the option controls may fire the override again; by this point the book and
        // both pages are ready.
        folderMappingOptions.initControls();
        updateEnablements();
    }

    private void createFolderMappingOptionsArea(Composite composite) {
        folderMappingOptions = new FolderMappingOptions(composite, configuration) {
            @Override
            public void setMapFolderToComponent(boolean mapFolderToComponent) {
                super.setMapFolderToComponent(mapFolderToComponent);
                handleMapToFolderComponentChange();
            }
        };
    }

    protected void handleMapToFolderComponentChange() {
        // The option state selects which book page is visible. Enablement is re-run afterwards so
        // validation reflects the newly active area.
        if (this.folderMappingOptions.isMapFolderToComponent()) {
            book.showPage(folder2ComponentArea.getControl());
        } else {
            book.showPage(folder2ProjectArea.getControl());
        }
        updateEnablements();
    }

    @Override
    protected IStatus validatePageState() {
        IStatus status;
        if (folderMappingOptions.isMapFolderToComponent()) {
            status = folder2ComponentArea.validateState(); 
        } else {
            status = folder2ProjectArea.validateState();
        }
        
        // An error from the active area is returned unchanged and takes precedence over the
        // empty-mapping check.
        if (status.getSeverity() == IStatus.ERROR)
            return status;
        // Once there is no error, an empty mapping yields the page's own message _17 status.
        // Otherwise the area's status, which may be a non-error warning, is returned.
        if (getComponentMapping().isEmpty()) {
            return StatusUtil.newStatus(this, SVNImportMessages.SVNFolder2ProjectMappingPage_17);
        }
        return status;
    }

    public ISVN2ComponentPathMapping getComponentMapping() {
        // Only the active area's mapping counts; the hidden area's selections are ignored.
        if (folderMappingOptions.isMapFolderToComponent()) {
            return folder2ComponentArea.getComponentMapping();
        } else {
            return folder2ProjectArea.getComponentMapping();
        }
    }

    public SVNRepositoryStructure getRepositoryRoot() {
        return repositoryRoot;
    }

    public Collection<String> getAuthorsForSelectedFolders() {
        // Authors are collected for the active mapping only, and feed the wizard's author mapping
        // page.
        return getComponentMapping().getAuthors(repositoryRoot);
    }

    SVNRepositoryTree getRepositoryTree() {
        return repositoryRoot.getTree();
    }

    static SVNBranchOrTag getBranchOrTag(TreePath parentPath) {
        // Scans from the first segment (the root side) and returns the first branch or tag found.
        // It returns null when the path contains none.
        for(int i = 0; i < parentPath.getSegmentCount(); i++){
            Object segment = parentPath.getSegment(i);
            if (segment instanceof SVNBranchOrTag) {
                return (SVNBranchOrTag) segment;
            }
        }
        return null;
    }
 
    @Override
    protected String getHelpContextId() {
        // Help context id that ties this page to its help topic.
        return "com.ibm.team.scm.client.importz.svn.selectFoldersPage"; //$NON-NLS-1$
    }
}
