/*
 * Supplies tree-viewer labels for domain nodes: text and image come from the node's own label and
 * icon, a pending-update placeholder gets a fixed message, and anything else falls back to the
 * base LabelProvider. updateLabel reuses getText and getImage, so changes there apply to both
 * labelling paths.
 */
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.nls.Messages;

import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Label provider for domain tree viewers
 */
public class EnterpriseExtensionsDomainLabelProvider extends LabelProvider implements ITreePathLabelProvider{

	public EnterpriseExtensionsDomainLabelProvider() {
		super();
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if(element instanceof IEnterpriseExtensionsNode){
			IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)element;
			return node.getLabel();
		} else if(element instanceof PendingUpdateAdapter){
			// Shown while the viewer's deferred content is still loading.
			return Messages.PendingUpdateAdapter_PENDING;
		}
		
		return super.getText(element);
	}

	public void updateLabel(ViewerLabel label, TreePath elementPath) {
		// Only the last segment is labelled; ancestor segments in the path do not affect the
		// result.
		Object element = elementPath.getLastSegment();
		label.setText(getText(element));
		label.setImage(getImage(element));
	}

	public Image getImage(Object element){
		if(element instanceof IEnterpriseExtensionsNode){
			IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)element;
			return node.getIcon();
		}
		// The base LabelProvider returns null here, so other elements get no image.
		return super.getImage(element);
	}
	
}
