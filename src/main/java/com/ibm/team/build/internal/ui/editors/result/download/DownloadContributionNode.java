package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.editors.result.IBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.FileHelper;
import com.ibm.team.build.internal.ui.helper.StringFormatHelper;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;

/**
 * Node representing a single download contribution
 *
 */
public class DownloadContributionNode implements IBuildTreeNode {

    /**
     * Everything except the image is worked out once in the constructor, so later changes to the
     * contribution's properties are not reflected.
     */
    private IBuildResultContribution fContribution;
    private String fFileURL;
    private String fFileName;
    private long fSize;
    private String fSizeText;
    private String fTimeContributed;
    private IBuildTreeNode fParentNode;
    private Image fImage;
    private ITeamRepository fRepository;

    public DownloadContributionNode(IBuildTreeNode parent, IBuildResultContribution contribution, ITeamRepository repository) {
        ValidationHelper.validateNotNull("parent", parent); //$NON-NLS-1$
        ValidationHelper.validateNotNull("contribution", contribution); //$NON-NLS-1$
        ValidationHelper.validateNotNull("repository", repository); //$NON-NLS-1$
        fContribution = contribution;
        fParentNode = parent;
        fRepository = repository;

        // A URL property marks an external artifact. Without one, the name comes from the
        // file-name property instead.
        fFileURL = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);

        final boolean isExternalArtifact = fFileURL != null;
        if (isExternalArtifact) {
            fFileName = fFileURL;
            // The query part is cut off first so that slashes inside it do not affect the name.
            fFileName = FileHelper.truncateQueryParameter(fFileURL);

            // Remove trailing slashes
            while (fFileName.length() > 0 && fFileName.endsWith("/")) {//$NON-NLS-1$
                // A trailing slash would otherwise leave an empty last segment. For example,
                // "a/b/c.zip/" becomes "a/b/c.zip".
                fFileName = fFileName.substring(0, fFileName.length() - 1);
            }

            // lastIndexOf gives -1 when there is no slash, so the whole string is kept.
            // "a/b/c.zip" gives "c.zip". A URL made only of slashes ends up as "".
            fFileName = fFileName.substring(fFileName.lastIndexOf('/') + 1);
        } else {
            fFileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
            // This branch runs only when the URL is null, so the file name always doubles as the
            // URL.
            if (fFileURL == null || fFileURL.length() == 0) {
                fFileURL = fFileName;
            }
        }

        // Long.MAX_VALUE marks an unknown size and is tested below.
        fSize = Long.MAX_VALUE;
        final String sizeString = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
        if (sizeString != null) {
            // A non-numeric size property throws NumberFormatException here, and no node is built.
            fSize = Long.valueOf(sizeString); // Overwrite the size with the recorded file size
        } else if (!isExternalArtifact) {
            // We only calculate this in the case that the file size is not already set.
            fSize = contribution.getExtendedContributionData().getEstimatedConvertedLength();
        }

        // A recorded or estimated size equal to Long.MAX_VALUE is also shown as unknown.
        if (fSize == Long.MAX_VALUE) {
            fSizeText = BuildResultEditorMessages.AbstractDownloadsPage_UNKNOWN_SIZE;
        } else {
            fSizeText = StringFormatHelper.formatFileSize(fSize);
        }
        // cache the contribution time
        fTimeContributed = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_CONTRIBUTE_TIME);
    }

    public boolean isExternalArtifact() {
        // Uses the same test as the constructor but reads the property again on each call.
        return (fContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL) != null) ? true
                : false;
    }

    /**
     * @return human readable string containing the file size
     */
    public String getSizeText() {
        return fSizeText;
    }

    /**
     * Gets the filename.  If this represents an external URL download, this will
     * return the last token in the URL (the little-bit after the last slash)
     *
     * @return the filename as a string
     */
    public String getFileName() {
        return fFileName;
    }

    /**
     * Gets the file url. Generally this is the uploaded file, however for external
     * downloads this will be the actual url.
     *
     * @return the file url as a string
     */
    public String getFileURL() {
        return fFileURL;
    }

    /**
     * The stored time is in milliseconds. A null or non-numeric value gives the unknown-timestamp
     * text instead of an error.
     */
    public String getFormattedTimeContributed() {
        try {
            if (fTimeContributed != null) {
                return TimeFormatHelper.getDateString(Long.parseLong(fTimeContributed));
            }
        } catch (Exception e) {
            // do nothing
        }
        return Messages.DownloadContributionNode_UNKNOWN_TIMESTAMP;
    }

    public ITeamRepository getRepository() {
        return fRepository;
    }

    public IBuildResultContribution getContribution() {
        return fContribution;
    }

    public Object[] getChildren() {
        // Contribution nodes are leaves.
        return null;
    }

    /**
     * Columns are:
     * <ol>
     * <li>The name of the file, or for an external artifact the last segment of its URL
     * <li>The label of the file
     * <li>The human readable size of the file
     * <li>A human readable description of the time/data when the contribution was made
     * </ol>
     */
    public String getColumnText(int columnIndex) {
        // The case numbers must match the column order of the tree. Any other index gives null.
        switch (columnIndex) {
        case 0: {
            return fFileName;
        }
        case 1: {
            return fContribution.getLabel();
        }
        case 2: {
            return fSizeText;
        }
        case 3: {
            return getFormattedTimeContributed();
        }
        }
        return null;
    }

    /**
     * Only returns a value for the size and contribution date columns.
     * <ol>
     * <li>The size of the file
     * <li>The timestamp of the contribution
     * </ol>
     * The time returned is in milliseconds.
     */
    public Long getColumnAsLong(int columnIndex) {
        switch (columnIndex) {
        case 2: {
            return fSize;
        }
        case 3: {
            // A null time falls out of the switch to null. A non-numeric time throws here, unlike
            // getFormattedTimeContributed.
            if (fTimeContributed != null) {
                return Long.parseLong(fTimeContributed);
            }
        }
        }
        return null;
    }

    public Image getColumnImage(int columnIndex) {
        switch (columnIndex) {
        case 0: {
            return getIconImage();
        }
        }
        return null;
    }

    protected Image getIconImage() {
        // The icon is built once and cached, so a status change after the first call does not
        // change it.
        if (fImage == null) {
            if (isExternalArtifact()) {
                fImage = BuildUIPlugin.getImage("icons/obj16/extnal_artfct_obj.gif"); //$NON-NLS-1$
            } else {
                fImage = BuildUIPlugin.getImage("icons/obj16/buildart_obj.gif"); //$NON-NLS-1$
            }
            // Add error/warning decoration if needed
            if (fContribution.getStatus() == BuildStatus.WARNING) {
                // Only WARNING and ERROR add a decoration. Any other status keeps the plain icon.
                fImage = BuildCompositeImageRegistry.getImage(fImage, BuildStatus.WARNING, false);
            } else if (fContribution.getStatus() == BuildStatus.ERROR) {
                fImage = BuildCompositeImageRegistry.getImage(fImage, BuildStatus.ERROR, false);
            }
        }
        return fImage;
    }

    public String getNodeName() {
        return fContribution.getLabel();
    }

    public IBuildTreeNode getParentNode() {
        return fParentNode;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DownloadContributionNode)) {
            return false;
        }

        DownloadContributionNode node = (DownloadContributionNode) object;

        // Parents are compared by display name only, so nodes under two components with the same
        // name can be equal.
        if (getFileName().equals(node.getFileName()) && getFileURL().equals(node.getFileURL()) &&
                getNodeName().equals(node.getNodeName()) &&
                getParentNode().getNodeName().equals(node.getParentNode().getNodeName())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equal nodes share both the URL and the file name, and a non-external node's URL is its
        // file name. Either branch therefore gives equal nodes equal hashes.
        return isExternalArtifact() ? getFileURL().hashCode() : getFileName().hashCode();
    }
}
