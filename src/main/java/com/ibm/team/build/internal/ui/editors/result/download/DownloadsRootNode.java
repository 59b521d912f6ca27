package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.editors.result.IBuildTreeNode;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.graphics.Image;

/**
 * Root node for the downloads tree which is responsible for holding all of the
 * various {@link DownloadsComponentNode}.
 */
public class DownloadsRootNode implements IBuildTreeNode {

    /**
     * Original set of {@link IBuildResultContribution} for the downloads tree
     */
    protected IBuildResultContribution[] fContributions;

    /**
     * The hashtable of {@link DownloadsComponentNode}
     */
    protected Hashtable<String, DownloadsComponentNode> fComponentNodes = new Hashtable<String, DownloadsComponentNode>();

    /**
     * A flag that indicates the {@link DownloadsComponentNode}s are being shown, this will be false
     * if there is only the empty component name used
     */
    private boolean fIsShowingComponentNodes;

    /**
     * The children of the this downloads root node. This may be either the
     * {@link DownloadsComponentNode}s or {@link DownloadContributionNode} depending on if multiple components
     * are used.
     */
    protected Object[] fChildren;

    /**
     * Passed to every component and contribution node built under this root.
     */
    private ITeamRepository fRepository;

    /**
     * Creates a new instance.
     *
     * @param contributions
     * @param repository
     */
    public DownloadsRootNode(IBuildResultContribution[] contributions, ITeamRepository repository) {
        ValidationHelper.validateNotNull("contributions", contributions); //$NON-NLS-1$
        ValidationHelper.validateNotNull("repository", repository); //$NON-NLS-1$
        fContributions = contributions;
        fRepository = repository;
    }

    public void resetBuildResultContributions(IBuildResultContribution[] contributions) {
        fContributions = contributions;
        // Clears the cached nodes so that the next getChildren rebuilds the tree from the new
        // array.
        fComponentNodes.clear();
        fChildren = null;
    }

    /**
     * Adds a new contribution to the tree below this root node.
     *
     * @param contribution the new contribution
     * @return the new node that represents the contribution
     */
    protected DownloadContributionNode addContribution(IBuildResultContribution contribution) {
        String componentName = contribution.getComponentName();
        // Components are keyed by the raw component name, and the empty name is a valid key.
        DownloadsComponentNode node = fComponentNodes.get(componentName);
        if (node == null) {
            node = new DownloadsComponentNode(this, componentName, fRepository);
            fComponentNodes.put(componentName, node);
        }
        return node.add(contribution);
    }

    /**
     * Compute the children for the tree. This will flag whether we are showing components or not.
     * @return the children for this tree root
     */
    protected Object[] computeChildren() {
        // With no components at all, the flag stays true and the children are an empty array.
        fIsShowingComponentNodes = true;
        // The component level is hidden only when the single component has the empty name. An
        // empty name alongside other names keeps every component shown.
        if (fComponentNodes.size() == 1) {
            // ensure that the empty component name is only used if alone
            Enumeration componentNames = fComponentNodes.keys();
            String name = (String) componentNames.nextElement();
            if (name.length() == 0) {
                // Don't bother showing the tree with the component node if only the empty component
                fIsShowingComponentNodes = false;
            }
        }
        if (fIsShowingComponentNodes) {
            // Hashtable gives no set order, so the order of components here is unspecified.
            return fComponentNodes.values().toArray(new DownloadsComponentNode[fComponentNodes.size()]);
        } else {
            // With components hidden, the root shares the single component's own children array.
            return fComponentNodes.elements().nextElement().getChildren();
        }
    }

    /**
     * Add a new {@link IBuildResultContribution} into the tree
     *
     * @param contribution
     * @return the full tree path of the contribution in the tree
     */
    public TreePath addNewContribution(IBuildResultContribution contribution) {
        DownloadContributionNode node = addContribution(contribution);
        fChildren = computeChildren();

        // The path must follow the layout computeChildren just chose: root, component,
        // contribution when components are shown, otherwise root then contribution.
        Object[] nodes = fIsShowingComponentNodes ? new Object[] {this, node.getParentNode(), node}
                                      : new Object[] {this, node};
        return new TreePath(nodes);
    }

    /**
     * Remove a {@link DownloadContributionNode} from the tree. If it is the last contribution in the component
     * the component is also removed.
     *
     * @param contributionNode the contribution to remove
     */
    public void removeContribution(DownloadContributionNode contributionNode) {
        String componentName = contributionNode.getContribution().getComponentName();
        DownloadsComponentNode node = fComponentNodes.get(componentName);
        // The node's component must already be in this tree, because the lookup result is used
        // without a null check.
        int remainingContributionCount = node.remove(contributionNode);
        if (remainingContributionCount == 0) {
            // empty component
            fComponentNodes.remove(componentName);
        }
        fChildren = computeChildren();
    }

    public Object[] getChildren() {
        // The tree is built once from the original contributions. After that, the add and remove
        // methods keep fChildren current.
        if (fChildren == null) {
            for (IBuildResultContribution contribution : fContributions) {
                addContribution(contribution);
            }
            fChildren = computeChildren();
        }
        return fChildren;
    }

    public Image getColumnImage(int columnIndex) {
        return null;
    }

    public String getColumnText(int columnIndex) {
        return null;
    }

    public Long getColumnAsLong(int columnIndex) {
        return null;
    }

    public String getNodeName() {
        return null;
    }

    public IBuildTreeNode getParentNode() {
        return null;
    }
}
