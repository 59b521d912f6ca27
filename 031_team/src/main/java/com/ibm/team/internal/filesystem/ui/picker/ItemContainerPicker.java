/*
 * Shows a modal dialog in which the user picks one or more folder nodes from a tree whose top
 * level holds project-area folders and a personal "my stuff" folder. The public pickFolder methods
 * wrap their arguments in an ItemContainerPickerInput and open the dialog through
 * Parts.openModalDialog. They collect the chosen nodes through an IPartResult callback into the
 * list they return. The constructor builds a prompt label, a tree that uses this object as its
 * ITreeProvider and sibling comparator, and an OK/cancel button bar. getChildren supplies the
 * top-level nodes for a RootNode placeholder and an ItemContainerQuery for any FolderNode, and OK
 * hands the selection back asynchronously before closing the dialog.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.ItemContainerQuery;
import com.ibm.team.filesystem.ui.views.SimplePartInput;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * SWT UI which allows a user to select an Item Container (folder)
 */
public class ItemContainerPicker extends AbstractPart implements ITreeProvider, Comparator<FolderNode> {

    /**
     * Chooses the icon by node subclass: project-area folders and my-stuff folders get their own
     * images, and every other FolderNode gets the plain folder image.
     */
    private class LabelProvider extends BaseLabelProvider {

        private Image myStuffImage;
        private Image projectAreaImage;
        private Image folderImage;

        /**
         * The three images are looked up once per provider, so updateLabel only reuses these
         * references.
         */
        public LabelProvider() {
            myStuffImage = getImage(ImagePool.MY_STUFF_FOLDER);
            projectAreaImage = getImage(ImagePool.PROJECT_AREA_FOLDER);
            folderImage = getImage(ImagePool.FOLDER);
        }
        
        /**
         * Elements that are not FolderNodes leave the label untouched; the icon is chosen before
         * the FolderNode cast so the subclass checks decide it.
         */
        public void updateLabel(ViewerLabel label, Object element) {
            Image icon = folderImage;
            if (element instanceof ProjectAreaFolder) {
                icon = projectAreaImage;
            } else if (element instanceof MyStuffFolder) {
                icon = myStuffImage;
            }

            if (element instanceof FolderNode) {
                FolderNode node = (FolderNode)element;
                label.setText(node.getName());
                label.setImage(icon);
            }
        }
        
        public void dispose(){
            myStuffImage = null;
            projectAreaImage = null;
            folderImage = null;
        }
    }

    private Button okayButton;
    private SimpleTreeViewer viewer;
    private SimplePartInput<ItemContainerPickerInput, ItemContainerPickerOutput> input;

    /**
     * Carries the pickFolder arguments into the part; getChildren derives the tree's top level
     * from it.
     */
    private static class ItemContainerPickerInput {

        private boolean allowMultiSelect;
        private ITeamRepository repo;
        private List projectAreas; // List<IItemHandle>
        private IItemHandle contributor;

        public ItemContainerPickerInput(Shell shell, ITeamRepository repo, List connectedProjectAreas, IItemHandle contributor, boolean isMulti) {
            allowMultiSelect = isMulti;
            this.repo = repo;
            this.projectAreas = connectedProjectAreas;
            this.contributor = contributor;
            this.allowMultiSelect = isMulti;
        }

        public boolean allowMultiSelect() {
            return allowMultiSelect;
        }

        /**
         * The my-stuff node is offered only when a contributor was given; a null contributor hides
         * it.
         */
        public boolean showMyStuff() {
            if (contributor != null) {
                return true;
            }
            return false;
        }

        /**
         * A null or empty project-area list hides all project-area nodes.
         */
        public boolean showProjectArea() {
            if (projectAreas != null && !projectAreas.isEmpty()) {
                return true;
            }
            return false;
        }

        public ITeamRepository getRepo() {
            return repo;
        }

        public List getProjectAreas() {
            return projectAreas;
        }

        public IItemHandle getContributor() {
            return contributor;
        }

    }

    /**
     * Pairs the arguments with the callback that receives the OK result; the part reads the
     * arguments back through input.getInput().
     */
    private static SimplePartInput<ItemContainerPickerInput, ItemContainerPickerOutput> createInput(ItemContainerPickerInput in, IPartResult<ItemContainerPickerOutput> result) {
        return new SimplePartInput<ItemContainerPickerInput, ItemContainerPickerOutput>(in, result);
    }

    /**
     * Holds the folder nodes present in the selection when OK is accepted.
     */
    private static class ItemContainerPickerOutput {

        private List<FolderNode> folderNodes;

        public ItemContainerPickerOutput(List<FolderNode> folderNodes) {
            this.folderNodes = folderNodes;
        }

        public List<FolderNode> getFolderNodes() {
            return folderNodes;
        }

    }

    /**
     * Same as the titled constructor, using the default window title.
     */
    public ItemContainerPicker(IControlSite site, SimplePartInput<ItemContainerPickerInput, ItemContainerPickerOutput> input) {
        this(Messages.ItemContainerPicker_windowTitle, site, input);
    }

    public ItemContainerPicker(String title, IControlSite site, SimplePartInput<ItemContainerPickerInput, ItemContainerPickerOutput> input) {
        super(site,input);
        this.input = input;
        site.getNameable().setName(title);
        WidgetToolkit toolkit = site.getToolkit();
        toolkit.createLabel(site.getParent(), Messages.ItemContainerPicker_promptMessage, SWT.WRAP);

        // Multi-selection is enabled only when the input asks for it; otherwise the tree takes a
        // single selection.
        int flags = input.getInput().allowMultiSelect() ? SWT.MULTI : SWT.NONE;
        Tree theTree = toolkit.createTree(site.getParent(), flags);
        // The viewer calls getChildren on this object for each node it expands, and it uses the
        // site as its progress service.
        this.viewer = new SimpleTreeViewer(theTree, this).setProgressService(site);

        viewer.setLabelProvider(new LabelProvider());
        // This object, as a Comparator, orders siblings so that project areas come before
        // my-stuff.
        viewer.setSorter(this);

        viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                updateSelection();
            }

        });

        // Any button value other than OKAY closes the dialog without setting a result, so
        // pickFolder then returns an empty list.
        ButtonBar theButtonBar = new ButtonBar(site.getParent(), MessageDialogFactory.getChoicesForType(5), new IPartResult<Object>() {
            public void setResult(Object result) {
                if(result == MessageDialogFactory.OKAY.getValue()) {
                    okayClicked();
                } else {
                    getControlSite().close();
                }
            }
        });
        // Kept so that updateSelection and okayClicked can toggle and test its enabled state.
        okayButton = theButtonBar.getButton(MessageDialogFactory.OKAY.getValue());
        site.setDefaultButton(okayButton);
        site.setSelectionProvider(viewer.getSelectionProvider());

        GridLayoutFactory.fillDefaults().generateLayout(getControlSite().getParent());
        // RootNode is a placeholder whose only role is to make getChildren return the top-level
        // nodes.
        viewer.setInput(new RootNode());
        // Run once here so that OK starts disabled while nothing is selected.
        updateSelection();
    }

    protected void updateSelection() {
        okayButton.setEnabled(!viewer.getSelection().isEmpty());
    }

    /**
     * Also reached by double-click and by the default button; the enabled check keeps an empty
     * selection from being returned.
     */
    protected void okayClicked() {
        if (!okayButton.isEnabled()) {
            return;
        }
        // Selected entries that are not FolderNodes are dropped; for example, two folders plus one
        // other element yield a list of two.
        List<Object> objectList = viewer.getSelection().toList();
        List<FolderNode> folderNodes = new ArrayList<FolderNode>(objectList.size());
        for (Object obj : objectList) {
            if (obj instanceof FolderNode) {
                folderNodes.add((FolderNode)obj);
            }
        }
        final ItemContainerPickerOutput result = new ItemContainerPickerOutput(folderNodes);
        // The result is delivered and the dialog closed on a later event-loop turn; the disposed
        // check skips both if the dialog's widgets are already gone by then.
        Display.getCurrent().asyncExec(new Runnable() {

            public void run() {
                if (!okayButton.isDisposed()) {
                    input.setResult(result);
                    getControlSite().close();
                }
            }

        });
    }

    protected void doDoubleClick() {
        okayClicked();
    }

    public ISelectionProvider getSelectionProvider() {
        return viewer.getSelectionProvider();
    }

    /**
     * Marker type for the invisible tree root, recognised by getChildren.
     */
    private class RootNode {
        public RootNode() {
            super();
        }
    }

    /**
     * Convenience method for getting a container from the user. Operation is synchronous. Cancel operation will result in an empty list.
     * 
     * @param projectAreas
     *            List<IItemHandle> of project areas
     */
    public static List<FolderNode> pickFolder(Shell shell, ITeamRepository repo, List projectAreas, IContributorHandle contributor, boolean isMulti) {
        ItemContainerPickerInput input = new ItemContainerPickerInput(shell, repo, projectAreas, contributor, isMulti);
        return pickFolder(shell, input);
    }

    /**
     * Convenience method for getting a container from the user among all connected PAs. Operation is synchronous. Cancel operation will result in an empty list.
     */
    public static List<FolderNode> pickFolder(Shell shell, ITeamRepository repo, IContributorHandle contributor, boolean isMulti) {
        // With no registry there are no connected project areas to list, so an empty list is
        // returned without opening the dialog.
        ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
        if (registry == null) {
            return Collections.emptyList();
        }
        List connectedProjectAreas = registry.getConnectedProjectAreas(repo);
        ItemContainerPickerInput input = new ItemContainerPickerInput(shell, repo, connectedProjectAreas, contributor, isMulti);
        return pickFolder(shell, input);
    }

    /**
     * Returns only after the modal dialog closes; the callback fills result only on OK, so cancel
     * leaves it empty.
     */
    private static List<FolderNode> pickFolder(Shell shell, ItemContainerPickerInput input) {
        final List<FolderNode> result = new ArrayList<FolderNode>();
        IPartResult<ItemContainerPickerOutput> partResult = new IPartResult<ItemContainerPickerOutput>() {
            public void setResult(ItemContainerPickerOutput output) {
                result.addAll(output.getFolderNodes());
            }

        };
        // The dialog part is created from this class through the PartFactory and receives the
        // SimplePartInput built here.
        Parts.openModalDialog(shell, createInput(input, partResult), new PartFactory(ItemContainerPicker.class));
        return result;
    }

    @SuppressWarnings("unchecked")
    public ISetWithListeners getChildren(Object parent) {

        if (parent instanceof RootNode) {
            final ItemContainerPickerInput localInput = (ItemContainerPickerInput)input.getInput();
            final ArrayList<FolderNode> result = new ArrayList<FolderNode>();

            boolean multipleRepos = false;

            ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            // Repository names are added to the labels only when more than one repository is known
            // and this one has a name; for example, with two repositories and this one named R,
            // project area X gets the multiple-repos label bound with X and R.
            if (repos.length > 1 && localInput.getRepo().getName() != null) {
                multipleRepos = true;
            }

            if (localInput.showProjectArea()) {
                for (Object projectAreaObj : localInput.getProjectAreas()) {
                    IItemHandle projectAreaHandle = (IItemHandle)projectAreaObj;
                    
                    // Fallback label, used when the project area is not already in the item
                    // manager's shared cache; no fetch happens here.
                    String projectName = Messages.ItemContainerPicker_projectAreaLabel;
                    IItem projectArea = localInput.getRepo().itemManager().getSharedItemIfKnown(projectAreaHandle);
                    if (projectArea != null && projectArea instanceof IProjectArea) {
                        projectName = ((IProjectArea)projectArea).getName();
                    }
                    if (multipleRepos) {
                        projectName = NLS.bind(Messages.ItemContainerPicker_projectAreaLabel_multipleRepos, projectName, new Object[] {
                            localInput.getRepo().getName()
                        });
                    }
                    // The project-area handle becomes the node's owner, which the folder query
                    // later receives through getOwner.
                    result.add(new ProjectAreaFolder(projectName, localInput.getRepo(), projectAreaHandle));
                }
            }
            ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
            if (localInput.showMyStuff()) {
                String name = null;
                if (multipleRepos) {
                    // Binds the repository name into the multiple-repos label.
                    name = NLS.bind(Messages.ItemContainerPicker_myStuffLabel_multipleRepos, localInput.getRepo().getName(), new Object[] {});
                } else {
                    name = Messages.ItemContainerPicker_myStuffLabel_singleRepo;
                }
                // Appended after the project areas, although the displayed order comes from
                // compare.
                result.add(new MyStuffFolder(name, localInput.getRepo(), localInput.getContributor()));
            }

            // The returned set always yields the list built above, so these nodes are not
            // recomputed.
            return new AbstractSetWithListeners() {

                protected Collection computeElements() {
                    return result;
                }

            };
        }

        if (parent instanceof FolderNode) {
            FolderNode node = (FolderNode)parent;

            // Queries the containers below this node's item within its owner, on the site's
            // operation runner; the empty list and the true flag are passed unchanged to the
            // query.
            ItemContainerQuery query = new ItemContainerQuery(node.getRepo(), node.getOwner(), node.getItem(), getControlSite().getOperationRunner(), Collections.EMPTY_LIST, true);
            return query;
        }

        return null;

    }

    /**
     * Subclass used only as a type tag for choosing the icon and the sort order.
     */
    private class ProjectAreaFolder extends FolderNode {
        public ProjectAreaFolder(String name, ITeamRepository repo, IItemHandle owner) {
            super(name, repo, owner);
        }
    }

    /**
     * Type tag for the personal folder, which gets its own icon and sorts after project areas.
     */
    private class MyStuffFolder extends FolderNode {
        public MyStuffFolder(String name, ITeamRepository repo, IItemHandle owner) {
            super(name, repo, owner);
        }
    }

    /**
     * Project-area nodes sort before my-stuff nodes, and every other pair sorts by name ignoring
     * case; for example, a project area "zeta" against a my-stuff node gives -1, while project
     * areas "Beta" and "alpha" put "alpha" first.
     */
    public int compare(FolderNode obj1, FolderNode obj2) {
        if (obj1 instanceof ProjectAreaFolder) {
            if (obj2 instanceof MyStuffFolder) {
                return -1;
            }
            return obj1.getName().compareToIgnoreCase(obj2.getName());
        } else if (obj1 instanceof MyStuffFolder) {
            if (obj2 instanceof ProjectAreaFolder) {
                return 1;
            }
            return obj1.getName().compareToIgnoreCase(obj2.getName());
        }
        return obj1.getName().compareToIgnoreCase(obj2.getName());
    }
}
