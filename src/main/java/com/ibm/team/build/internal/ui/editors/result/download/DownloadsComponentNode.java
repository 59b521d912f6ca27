/*
 * Groups the download contribution nodes that share one component name under a single tree node.
 * Contributions become child nodes through add, which links each one to this node and its
 * repository. Both add and remove rebuild a cached child array, so getChildren returns a snapshot
 * rather than the live list. The icon reflects the most severe status among the children, and
 * equality and hashing depend only on the displayed component name.
 */
package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.IBuildTreeNode;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Node representing a component of downloads
 *
 */
public class DownloadsComponentNode implements IBuildTreeNode {

    private String fComponentName = null;
    private IBuildTreeNode fParentNode;
    private List<DownloadContributionNode> fNodes = new ArrayList<DownloadContributionNode>();
    /**
     * Array snapshot of fNodes, rebuilt after each add or remove so viewers always receive a
     * stable array.
     */
    private Object[] fChildren;
    private ITeamRepository fRepository;

    public DownloadsComponentNode(IBuildTreeNode parent, String componentName, ITeamRepository repository) {
        ValidationHelper.validateNotNull("parent", parent); //$NON-NLS-1$
        ValidationHelper.validateNotNull("componentName", componentName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("repository", repository); //$NON-NLS-1$
        fParentNode = parent;
        // An empty name is replaced by the no-component label. Because equals and hashCode use
        // this display name, an unnamed component compares equal to one whose name is that label
        // text.
        fComponentName = componentName.length() == 0 ? BuildResultEditorMessages.NO_COMPONENT_LABEL : componentName;
        fRepository = repository;
    }

    public DownloadContributionNode add(IBuildResultContribution contribution) {
        DownloadContributionNode node = new DownloadContributionNode(this, contribution, fRepository);
        fNodes.add(node);
        fChildren = fNodes.toArray();
        return node;
    }

    /**
     * Matching uses DownloadContributionNode.equals. The remaining count is returned so the caller
     * can drop the component once it reaches zero.
     */
    public int remove(DownloadContributionNode node) {
        fNodes.remove(node);
        fChildren = fNodes.toArray();
        return fNodes.size();
    }

    /**
     * Builds the array lazily if add was never called, so a node with no children returns an empty
     * array.
     */
    public Object[] getChildren() {
        if (fChildren == null) {
            fChildren = fNodes.toArray();
        }
        return fChildren;
    }

    public Image getColumnImage(int columnIndex) {
        if (columnIndex == 0) {
            Image image = BuildUIPlugin.getImage("icons/obj16/component_obj.gif"); //$NON-NLS-1$
            BuildStatus status = getContributionStatus();
            // The icon is decorated only when the combined status is worse than INFO. With no
            // children the status stays OK and the plain icon is returned.
            if (status.isMoreSevere(BuildStatus.INFO)) {
                return BuildCompositeImageRegistry.getImage(image, status);
            } else {
                return image;
            }
        }
        return null;
    }

    private BuildStatus getContributionStatus() {
        // Starts at OK and keeps any child status that isMoreSevere reports as worse than the
        // current one.
        BuildStatus status = BuildStatus.OK;
        for (DownloadContributionNode contribution : fNodes) {
            if (contribution.getContribution().getStatus().isMoreSevere(status)) {
                status = contribution.getContribution().getStatus();
            }
        }
        return status;
    }

    public String getColumnText(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return fComponentName;
        }
        return null;
    }

    public Long getColumnAsLong(int columnIndex) {
        return null;
    }

    public String getNodeName() {
        return fComponentName;
    }

    public IBuildTreeNode getParentNode() {
        return fParentNode;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DownloadsComponentNode)) {
            return false;
        }

        return fComponentName.equals(((DownloadsComponentNode) object).getNodeName());
    }

    @Override
    public int hashCode() {
        return fComponentName.hashCode();
    }
}
