/*
 * Labels a file item with an image looked up by its file name, and with either its name alone or
 * its name plus a version string, depending on the wrapper's display option.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;

/**
 * LabelProvider for a {@link FileItemWrapper} model element
 */
public class FileItemLabelProvider extends BaseLabelProvider {

	private final boolean customMarkup;
	
	public FileItemLabelProvider() {
		this(false);
	}
	
	public FileItemLabelProvider(boolean customMarkup) {
		this.customMarkup = customMarkup;
	}
	
	public void updateLabel(ViewerLabel label, Object element) {
		FileItemWrapper file = (FileItemWrapper)element;

		label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(file.getName())));
		
		String versionStr= null;
		// The option chooses the version number or the version id; the no-version option and any
		// other value leave versionStr null.
		switch (file.getDisplayOption()) {
			case SHOW_VERSION_NUMBER:
				versionStr= file.getVersionNumber();
				break;
			case SHOW_VERSION_ID:
				versionStr= file.getVersionId();
				break;
			case DO_NOT_SHOW_VERSION_INFO:
			default:
				break;
		}
		// A null from either getter also falls back to the plain name.
		if (versionStr == null) {
			label.setText(file.getName());
		} else {
			// Only the version part gets the custom markup before it is bound with the name into
			// the message pattern.
			versionStr = CustomTreeViewer.markupDecorations(versionStr, customMarkup);
			label.setText(NLS.bind(Messages.RepositoryFilesView_VersionIdLabel, file.getName(), versionStr));
		}
	}

}
