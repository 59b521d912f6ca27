/*
 * Supplies the text and icon for each element shown in the build part of the navigator tree.
 * getText and getImage test the element's type in turn and fall back to the plain JFace label
 * provider. updateLabel reuses both for tree-path viewers, looking only at the last segment of the
 * path.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.ui.BuildUIMessages;

import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Label provider for the Build section of the Team and Work Item Navigator
 * views.
 * 
 */
public class BuildDomainLabelProvider extends LabelProvider implements ITreePathLabelProvider {

    @Override
    public String getText(Object element) {
        // The raw label goes through TextProcessor with parentheses as delimiters, so in
        // bidirectional locales markers keep the text around parentheses in order; in other
        // locales the text comes back unchanged.
        return TextProcessor.process(getUnprocessedText(element), "()"); //$NON-NLS-1$
    }

    private String getUnprocessedText(Object element) {
        if (element instanceof BuildDomainQueryNode) {
            return ((BuildDomainQueryNode) element).getLabel();
        }
        if (element instanceof AbstractBuildFolderNode) {
            return ((AbstractBuildFolderNode) element).getLabel();
        }
        if (element instanceof PendingUpdateAdapter) {
            return BuildUIMessages.PendingUpdateAdapter_PENDING;
        }
        if (element instanceof AbstractBuildDomainNode) {
            return ((AbstractBuildDomainNode) element).getLabel();
        }
        // Any other element falls back to the JFace default, which is the element's toString, or
        // an empty string for null.
        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof BuildDomainQueryNode) {
            return ((BuildDomainQueryNode) element).getImage();
        }
        if (element instanceof AbstractBuildFolderNode) {
            return ((AbstractBuildFolderNode) element).getImage();
        }
        return super.getImage(element);
    }

    public void updateLabel(ViewerLabel label, TreePath elementPath) {
        Object element = elementPath.getLastSegment();
        label.setText(getText(element));
        label.setImage(getImage(element));        
    }
}
