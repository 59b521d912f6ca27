/*
 * Labels file search results with one attribute picked by the format string: "{0}" name, "{1}"
 * path, "{2}" component, "{3}" version number. The format is matched exactly with equals rather
 * than bound as a pattern, so any other string sets no text. Only the name format turns on the
 * icon, which files and symbolic links get from the image pool.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class FileSearchLabelProvider extends ListeningLabelProvider {

	/**
	 * Exact-match selectors for doUpdateLabel; a combined pattern such as "{0} {1}" matches none
	 * of them.
	 */
	public static final String FILE_NAME_FORMAT_STR = "{0}"; //$NON-NLS-1$
	
	public static final String FILE_NAME_PATH_FORMAT_STR = "{1}"; //$NON-NLS-1$
	
	public static final String FILE_NAME_COMPONENT_FORMAT_STR = "{2}"; //$NON-NLS-1$
	
	public static final String FILE_NAME_VERSION_ID_FORMAT_STR = "{3}"; //$NON-NLS-1$
	
	private boolean fShouldShowIcon = true;

	private String fFormatString;

	public FileSearchLabelProvider(String formatString, ISetWithListeners<AbstractFileSystemItemWrapper> files) {
		super(files);					

		if (formatString == null && StringUtils.isEmpty(formatString)) {
			throw new IllegalArgumentException("formatString cannot be null"); //$NON-NLS-1$
		}

		init(formatString);

	}

	/**
	 * The icon flag is derived once here, and setShouldShowIcon can change it afterwards.
	 */
	private void init(String formatString) {		
		fFormatString = formatString;
		if( formatString.equals(FILE_NAME_FORMAT_STR) ) {
			setShouldShowIcon(true);			
		} else {
			setShouldShowIcon(false);			
		}		
	}

	protected void doUpdateLabel(ViewerLabel label, Object element) {

		AbstractFileSystemItemWrapper wrapper = null;
		// Elements that are not file system item wrappers leave wrapper null.
		if (element instanceof AbstractFileSystemItemWrapper) {
			wrapper = (AbstractFileSystemItemWrapper) element;
		}

		// set icon
		if (isShouldShowIcon() ) {
			if (wrapper != null && wrapper instanceof FileItemWrapper) {
				label.setImage(getImage(ImagePool.HISTORY_VIEW_STATE_INITIAL));
			} else if (wrapper != null && wrapper instanceof SymbolicLinkItemWrapper) {
				label.setImage(getImage(ImagePool.SYMBOLIC_LINK));
			}
		}

		if (fFormatString.equals(FILE_NAME_FORMAT_STR)) {
			// set file or link label
			setWrapperNameAsLabelText(wrapper, label);
		} else if( fFormatString.equals(FILE_NAME_PATH_FORMAT_STR) ) {
			// set path label
			setWrapperPathAsLabelText(wrapper, label);
		} else if( fFormatString.equals(FILE_NAME_COMPONENT_FORMAT_STR) ) {
			// set component label
			setWrapperComponentAsLabelText(wrapper, label);
		} else if( fFormatString.equals(FILE_NAME_VERSION_ID_FORMAT_STR) ) {
			// set version ID label
			setWrapperVersionIdAsLabelText(wrapper, label);			
		}
		
	}

	private void setWrapperNameAsLabelText(
			AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {

		label.setText(wrapper.getName());
	
	}
	
	private void setWrapperPathAsLabelText(
			AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {

		label.setText(wrapper.getPath());
	
	}
	
	private void setWrapperComponentAsLabelText(
			AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {	
		String text;
		// A wrapper with no component shows the unknown-file message instead of a component name.
		if (wrapper.getComponent() != null) {
			text = wrapper.getComponent().getName();
		} else {
			text = Messages.ChangeSummaryView_unknownFileLabel;
		}	
		label.setText(text);		
	}
	
	private void setWrapperVersionIdAsLabelText(
			AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {	
		// When StringUtils.isEmpty reports the version number empty, the text is set to "".
		label.setText(StringUtils.isEmpty(wrapper.getVersionNumber()) ? "" :  //$NON-NLS-1$
			wrapper.getVersionNumber());
	}

	public void dispose() {
		super.dispose();
	}

	public boolean isShouldShowIcon() {
		return fShouldShowIcon;
	}

	public void setShouldShowIcon(boolean shouldShowIcon) {
		fShouldShowIcon = shouldShowIcon;
	}

}
