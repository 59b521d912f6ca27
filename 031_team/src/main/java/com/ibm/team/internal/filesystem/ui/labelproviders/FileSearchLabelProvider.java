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
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for file system item wrappers. Its text is exactly one of name, path, component
 * or version id, chosen by which format constant is passed.
 */
public class FileSearchLabelProvider extends ListeningLabelProvider {
	
	/**
	 * Formatitng indicating name only
	 */
	public final static String FILE_NAME_FORMAT_STR = "{0}"; //$NON-NLS-1$
	
	/**
	 * Formatting indicating that path should be shown
	 */
	public final static String FILE_NAME_PATH_FORMAT_STR = "{1}"; //$NON-NLS-1$
	
	/**
	 * Formatting indicating that containing component information should be shown
	 */
	public final static String FILE_NAME_COMPONENT_FORMAT_STR = "{2}"; //$NON-NLS-1$ 
	
	/**
	 * Formatting indicating that the version ID should be shown.
	 */
	public static final String FILE_NAME_VERSION_ID_FORMAT_STR = "{3}";  //$NON-NLS-1$
	
	/**
	 * Whether the label provider should show the icon of the item
	 */
	private boolean fShouldShowIcon = true;
	
	/**
	 * Formatting string
	 */
	private String fFormatString;
	

	
	/**
	 * Create a FileSearchLabelProvider
	 * 
	 * @param formatString The format string - must use the following form for each element: "{elements}"
	 *                     There are 4 possible element keys:
	 *                     {0} - file name
	 *                     {1} - path of the file
	 *                     {2} - component that particular file belongs to
	 *                     {3} - version ID of the file
	 *                     
	 *                     Setting formatString to FILE_NAME_FORMAT_STR causes the icon to be shown
	 *                     It should not be used with modes that do not show the name of the file
	 */
	public FileSearchLabelProvider(String formatString, ISetWithListeners<AbstractFileSystemItemWrapper> files) {
		super(files);
		if (formatString == null && StringUtils.isEmpty(formatString))
			throw new IllegalArgumentException("formatString cannot be null"); //$NON-NLS-1$
		init(formatString);
	}

	private void init(String formatString) {
		fFormatString = formatString;
		// Only the name-only format shows an icon. Every other format turns the icon off, though
		// setShouldShowIcon can change this afterwards.
		if (formatString.equals(FILE_NAME_FORMAT_STR))
			setShouldShowIcon(true);
		else
			setShouldShowIcon(false);
	}

	protected void doUpdateLabel(ViewerLabel label, Object element) {
				
		AbstractFileSystemItemWrapper wrapper = (element instanceof AbstractFileSystemItemWrapper ? (AbstractFileSystemItemWrapper) element : null);
		
		// set the image of the label
		if (isShouldShowIcon()) {
			if (wrapper instanceof FileItemWrapper) {
				// File icons come from the editor registry, looked up by the wrapper's name.
				// Wrappers that are neither files nor symbolic links get no image.
				label.setImage(getImage(PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(wrapper.getName())));
			}else if(wrapper instanceof SymbolicLinkItemWrapper){
				label.setImage(getImage(ImagePool.SYMBOLIC_LINK));
			}
		}
		
		// The format must equal one of the constants exactly. Any other string, such as "{0} {1}",
		// leaves the label text untouched.
		if (fFormatString.equals(FILE_NAME_FORMAT_STR))
				setWrapperNameAsLabelText(wrapper, label);
		else if (fFormatString.equals(FILE_NAME_PATH_FORMAT_STR))
				setWrapperPathAsLabelText(wrapper, label);
		else if (fFormatString.equals(FILE_NAME_COMPONENT_FORMAT_STR))
				setWrapperComponentAsLabelText(wrapper, label);
		else if (fFormatString.equals(FILE_NAME_VERSION_ID_FORMAT_STR)) 
				setWrapperVersionIdAsLabelText(wrapper, label);
		
	}

	private void setWrapperNameAsLabelText(AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {
		label.setText(wrapper.getName());
	}
	
	private void setWrapperPathAsLabelText(AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {
		label.setText(wrapper.getPath());
	}
	
	private void setWrapperComponentAsLabelText(AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {
		String componentText;
		// A wrapper with no component is shown with the unknown-file message instead.
		if (wrapper.getComponent() != null)
			componentText = wrapper.getComponent().getName();
		else
			componentText = Messages.ChangeSummaryView_unknownFileLabel;
		
		label.setText(componentText);
	}
	
	private void setWrapperVersionIdAsLabelText(AbstractFileSystemItemWrapper wrapper, ViewerLabel label) {
		// An empty version number is shown as empty text.
		label.setText((!StringUtils.isEmpty(wrapper.getVersionNumber()) ? wrapper.getVersionNumber() : "")); //$NON-NLS-1$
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
