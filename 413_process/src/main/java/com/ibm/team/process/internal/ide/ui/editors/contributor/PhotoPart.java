/*
 * Shows a contributor's photo in a bordered frame with browse and remove buttons, reading and
 * writing the image through the ContributorWizardContext held by the ContributorEditorInput.
 * createContent builds the widgets and setInput must follow it, since setInput loads the stored
 * image data, registers the part as a listener on the context and sets the buttons' enabled state.
 * Browsing loads an image file, scales it with ImageUtilities, stores the path and scaled image
 * data in the context, marks the editor dirty and reports load errors in the editor status;
 * removing clears the same fields. Context changes reload the image asynchronously on the display
 * thread. The part owns the shown image and the label color and disposes them.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ImageUtilities;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditor;
import com.ibm.team.process.internal.ide.ui.wizards.ContextChangedEvent;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.process.internal.ide.ui.wizards.IContextListener;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PhotoPart extends TeamFormPart implements IContextListener {	
	private Button fBrowseButton;
	private Button fRemoveButton;
	private UserPhotoCanvas fPhotoFrame;
	/**
	 * The image currently shown, which is either a real photo or a placeholder created from
	 * ImagePool; setPhoto disposes it when it is replaced, and dispose releases it when the part
	 * closes.
	 */
	private Image fPhoto;
	private AbstractItemEditor fEditor;
	private ContributorEditorInput fEditorInput;
	private Composite fViewerContainer;
	/**
	 * This context is shared with the editor input, and contextChanged can replace it with the
	 * context of a newer input.
	 */
	private ContributorWizardContext fContext;
	private Color fScaleLabelColor;

	public PhotoPart(AbstractItemEditor editor) {
		fEditor = editor;
	}
		
	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);

		fViewerContainer = toolkit.createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		fViewerContainer.setLayout(layout);
		GridData gData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
		fViewerContainer.setLayoutData(gData);
		
		// Photo frame
		Composite grayBorder = toolkit.createComposite(fViewerContainer);
		gData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 1, 1);
		// The hint of 104 pixels is 100 plus a 1-pixel margin on each side from the gray border
		// and another from the white border, so the canvas itself gets 100 by 100 pixels, which is
		// the size passed into the label text below.
		gData.widthHint = 104;
		gData.heightHint = 104;
		grayBorder.setLayoutData(gData);
		layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		grayBorder.setLayout(layout);
		grayBorder.setBackground(fViewerContainer.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		
		Composite whiteBorder = toolkit.createComposite(grayBorder);
		layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		whiteBorder.setLayout(layout);
		whiteBorder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		fPhotoFrame = new UserPhotoCanvas(whiteBorder, SWT.NONE);
		fPhotoFrame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Buttons
		Composite toolbar = toolkit.createComposite(parent);
		toolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		toolbar.setLayout(layout);
		
		fBrowseButton = toolkit.createButton(toolbar, Messages.PhotoPart_0, SWT.FLAT);
		fBrowseButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});
		// Both buttons start enabled, and setInput and setPhoto later narrow them with canEdit.
		fBrowseButton.setEnabled(true);
		
		fRemoveButton = toolkit.createButton(toolbar, Messages.PhotoPart_1, SWT.FLAT);
		fRemoveButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removePhoto();
			}
		});
		fRemoveButton.setEnabled(true);
		
		String text = NLS.bind(Messages.PhotoPart_2, Integer.toString(100), Integer.toString(100));
		Label label = toolkit.createLabel(fViewerContainer, text);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		fScaleLabelColor = new Color(parent.getDisplay(), new RGB(0x66, 0x66, 0x66));
		label.setForeground(fScaleLabelColor);
	}

	protected void handleBrowse() {
		FileDialog dialog = new FileDialog(getShell());
		dialog.setText(Messages.PhotoPart_3);
		// The first filter entry groups four image extensions into one choice, and the second
		// shows every file.
		dialog.setFilterExtensions(new String[] {"*.bmp;*.gif;*.jpg;*.png", "*"}); //$NON-NLS-1$ //$NON-NLS-2$
		// open returns null when the dialog is cancelled, and setPhotoFileFromFilePath ignores
		// null and blank paths.
		String photoFilePath = dialog.open();
		setPhotoFileFromFilePath(photoFilePath);
	}
	
	/**
	 * This method requires that setInput has already stored a ContributorEditorInput, because
	 * otherwise fEditorInput is null and the first statement throws. The path becomes an empty
	 * string here, while a failed load in setPhotoFileFromFilePath sets it to null instead.
	 */
	public void removePhoto() {
		fEditorInput.getContributorContext().fPhotoPath = ""; //$NON-NLS-1$
		fEditorInput.getContributorContext().fImageData = null;
		fEditor.editorDirtyStateChanged();
		setPhoto(null);
		fEditor.setStatus(null, null);
	}
	
	@Override
	public void setInput(Object input) {
		if (input instanceof ContributorEditorInput) {
			fEditorInput = (ContributorEditorInput)input;
			ImageData data = fEditorInput.getImageData();
			
			// fContext is assigned before update runs, because setPhoto calls canEdit, which reads
			// fContext to decide whether to enable the remove button.
			fContext = fEditorInput.getContributorContext();
			update(data);
			fContext.addListener(this);
			fBrowseButton.setEnabled(canEdit());
		} else {
			// Any other input disables both buttons; only ContributorEditorErrorInput also
			// replaces the frame's image with the no-photo placeholder.
			ImageDescriptor descriptor = null;
			if (input instanceof ContributorEditorErrorInput) {
				descriptor = ImagePool.NO_USER_PHOTO;
				setPhoto(descriptor.createImage(fPhotoFrame.getDisplay()));
			}
			if (fBrowseButton != null && !fBrowseButton.isDisposed()) {
				fBrowseButton.setEnabled(false);
				fRemoveButton.setEnabled(false);
			}
		}
	}
		
	private boolean canEdit() {
		// Editing is allowed only when a context is present and the contributor is either a new
		// item or one that the logged-in contributor is authorized to edit.
		if (fContext != null && (fContext.fContributor.isNewItem() || fEditorInput.isLoggedInContributorAuthorizedToEdit())) {
			return true;
		} else {
			return false;
		}
	}
	
	private void update(ImageData data) {
		if (data != null) {
			Image image;
			try {
				// If building the image throws ArrayIndexOutOfBoundsException, the exception is
				// dropped and the previously shown image stays in the frame.
				image = new Image(getShell().getDisplay(), data);
				setPhoto(image);
			} catch (ArrayIndexOutOfBoundsException x) {
			}
		} else {
			setPhoto(null);
		}
	}

	@Override
	public void dispose() {
		if (fPhoto != null && !fPhoto.isDisposed()) {
			fPhoto.dispose();
			fPhoto = null;
		}
		if (fContext != null) {
			fContext.removeListener(this);
		}
		if (fScaleLabelColor != null) {
			fScaleLabelColor.dispose();
		}
		super.dispose();
	}
	
	protected void setPhoto(Image image) {
		if (fPhotoFrame != null && !fPhotoFrame.isDisposed()) {
			// The old image is disposed only after the canvas has received the new one, so the
			// canvas never holds a disposed image; the placeholder is created fresh each time,
			// which makes it safe to dispose later like any other image.
			Image oldImage = fPhoto;
			fPhoto = image;
			if (fPhoto == null) {
				ImageDescriptor descriptor = ImagePool.NO_USER_PHOTO;
				fPhoto = descriptor.createImage(fPhotoFrame.getDisplay());
			}
			fPhotoFrame.setImage(fPhoto);
			fPhotoFrame.redraw();
			if (oldImage != null) {
				oldImage.dispose();
			}
			
			// The check uses the argument rather than fPhoto, so showing the placeholder always
			// disables the remove button.
			fRemoveButton.setEnabled(image != null && canEdit());

			fViewerContainer.layout(true);
		}
	}
	
	private Shell getShell() {
		// The shell comes from the workbench page's active part rather than from this part's own
		// widgets.
		return getSite().getWorkbenchPage().getActivePart().getSite().getShell();
	}

	public boolean stretchHorizontally() {
		return true;
	}

	public boolean stretchVertically() {
		return true;
	}

	public void setPhotoFileFromFilePath(String photoFilePath) {
		if (photoFilePath != null && photoFilePath.trim().length() > 0) {
			Image image = null;
			String errorMessage = null;
			try {
				// ImageUtilities.scale adjusts the loaded file's data before the Image is built,
				// so the image data later stored in the context holds the scaled pixels and not
				// the raw file.
				image = new Image(fPhotoFrame.getDisplay(), ImageUtilities.scale(new ImageData(photoFilePath)));
			} catch (SWTException x) {
				photoFilePath = null;
				// The four listed codes cover unreadable, unsupported or invalid files; these
				// leave image and path null and keep the message for the status line, and any
				// other SWTException is rethrown.
				switch (x.code) {
				case SWT.ERROR_UNSUPPORTED_DEPTH:
				case SWT.ERROR_IO:
				case SWT.ERROR_INVALID_IMAGE:
				case SWT.ERROR_UNSUPPORTED_FORMAT:
					errorMessage = x.getMessage();
					break;
				default:
					throw x;
				}
			}
			// On a load error setPhoto receives null and shows the placeholder, while the
			// context's path and image data are both cleared before the editor is told its dirty
			// state changed.
			setPhoto(image);
			fContext.fPhotoPath = photoFilePath;
			if (image != null) {
				fContext.fImageData = image.getImageData();
			} else {
				fContext.fImageData = null;
			}
			fEditor.editorDirtyStateChanged();
			if (errorMessage == null) {
				fEditor.setStatus(null, null);
			} else {
				// Only the error path sets an ERROR status with the plug-in id, and a successful
				// load clears any earlier message.
				fEditor.setStatus(errorMessage, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", errorMessage)); //$NON-NLS-1$
			}
		}
	}
	
	public void contextChanged(ContextChangedEvent event) {
		if (getSite() == null) return; 
        ContributorEditorInput editorInput = event.getEditorInput();
        // Only the context is taken from the event's input, and fEditorInput keeps the input given
        // to setInput.
        fContext = editorInput.getContributorContext();
		Display display= getSite().getWorkbenchPage().getWorkbenchWindow().getShell().getDisplay();
		// asyncExec queues the reload on the display's thread and returns at once; the runnable
		// reads fContext when it runs, so it picks up whichever context was stored last.
		display.asyncExec(new Runnable() {
			public void run() {
		        if (getSite() == null) return;  // Check for disposed (and closed pages) on the UI thread
				update(fContext.fImageData);
			}
		});		
	}
	
	/**
	 * The returned image belongs to this part and may be the placeholder, so callers must not
	 * dispose it.
	 */
	public Image getPhoto() {
		return fPhoto;
	}

}
