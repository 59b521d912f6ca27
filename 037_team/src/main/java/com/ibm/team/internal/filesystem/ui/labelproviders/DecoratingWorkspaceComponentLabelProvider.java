/*
 * Adds lock decorations to workspace component labels. When the wrapper is locked, the text
 * decoration is the lock owner label and the image is wrapped in a decoration descriptor whose
 * arguments depend on isLockedByMe. An unlocked component gets null text and the unchanged base
 * image.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;

import org.eclipse.jface.resource.ImageDescriptor;

public class DecoratingWorkspaceComponentLabelProvider extends
		WorkspaceComponentLabelProvider {

	protected String getLockDecoratorText(WorkspaceComponentWrapper wrapper) {
		if (wrapper.isLocked()){
			return wrapper.getLockOwnerLabel();
		}
		return null;
	}

	protected ImageDescriptor getLockImage(ImageDescriptor baseImage, WorkspaceComponentWrapper wrapper) {
		if (wrapper.isLocked()){
			if (wrapper.isLockedByMe()) {
				return new DecorationImageDescriptor(baseImage, 20, 0);
			} else {
				return new DecorationImageDescriptor(baseImage, 19, 0);
			}
		}
		return baseImage;
	}
}
