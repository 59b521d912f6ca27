/*
 * Builds the basic details section, with name, user id and email fields and a photo frame with
 * browse and remove buttons, inside the composite supplied by an IStatusHandler site. Each text
 * edit and photo change goes through one ModifyListener. Once all three text fields have been
 * modified, it calls updateStatus to validate them, copy the values into or clear them from the
 * shared ContributorWizardContext, and report a status. For an existing contributor, initialize
 * fills the fields and starts a Job that downloads the stored photo, posting the result back
 * through asyncRunnable.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ImageUtilities;
import com.ibm.team.process.internal.ide.ui.editors.contributor.UserPhotoCanvas;
import com.ibm.team.process.rcp.ui.IStatusHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Part to display basic user details and the user's photo.
 * 
 */
public class ContributorPart {

	private Text fName;					// field for name
	private Text fUserId;					// field for userId
	private Text fEmail;			 	// field for email
	
    /**
     * Displays fPhoto; its dispose listener also disposes fPhoto and cancels the photo Job.
     */
    private UserPhotoCanvas	fPhotoFrame;
	private Button fRemovePhotoButton;	// Button to click to remove the photo

	private	ContributorWizardContext	fContext;
	/**
	 * Null initially or after a failed load, empty after removePhoto; only a non-empty path is
	 * checked for existence in updateStatus.
	 */
	private String fPhotoFilePath;   // Path to file containing new photo
    /**
     * Owned by this part: a loaded photo, the loading image or the no-photo placeholder; setPhoto
     * disposes the previous one.
     */
    private Image fPhoto;            // The user photo
    /**
     * True only inside initialize, so setText calls made there reach updateStatus with
     * contentModified false.
     */
    private boolean fIsInitializing;
    private	IStatusHandler fSite;
    
    /**
     * Looked up by the user id text, values cast to IContributor; when null the duplicate-id check
     * is skipped.
     */
    protected Map fUserIdToUser;
    private Job fFetchPhoto;

    // Number of text widgets (name, user id, email) that must have been
    // modified before the status gets verified.
    // Note that there are other widgets in the parent composite
    // that are not included here.
    private static int fgNumberOfWidgetsToVerify= 3;
    // keeps track of which widgets have been modified
    private ModifyListener fModifyListener= new ModifyListener() {
        // the photo frame is not recorded here
		private List fModifiedByUser= new ArrayList();
        /*
         * @see ModifyListener#modifyText(ModifyEvent)
         */
        public void modifyText(ModifyEvent e) {
            // Photo-frame events are not recorded but still reach the size check, so a photo
            // change revalidates only after all three text fields were touched; the list only
            // grows, so from then on every edit revalidates.
            if (!(e.widget == fPhotoFrame))
        		if (!fModifiedByUser.contains(e.widget))
	                fModifiedByUser.add(e.widget);
            // Example: typing in name and email leaves the size at 2 and nothing is validated; the
            // first keystroke in user id makes it 3.
            if (fModifiedByUser.size() == fgNumberOfWidgetsToVerify)
            	updateStatus(!fIsInitializing);
        }
    };

	/**
	 * Each field row is a one-column label plus a two-column field, so the site's composite needs
	 * three grid columns; initialize runs last, after every widget and decoration exists.
	 */
	public ContributorPart(IStatusHandler site, ContributorWizardContext context) {
		fContext = context;
		fSite = site;
		
		// Basic User Details
		Composite parent = fSite.getComposite();
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.ContributorPart_0);

		fName = new Text(parent, SWT.SINGLE | SWT.BORDER);
		fName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fName.addModifyListener(fModifyListener);
		
		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.ContributorPart_1);
		fUserId = new Text(parent, SWT.SINGLE | SWT.BORDER);
		fUserId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fUserId.addModifyListener(fModifyListener);
		
		// Blank label fills the first column so the read-only hint lines up under the fields.
		label = new Label(parent, SWT.NONE);
		Text warnMsg = new Text(parent, SWT.READ_ONLY);
		warnMsg.setText(Messages.ContributorPart_19);
		warnMsg.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		warnMsg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.ContributorPart_2);
		fEmail = new Text(parent, SWT.SINGLE | SWT.BORDER);
		fEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fEmail.addModifyListener(fModifyListener);

		// User photo
		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		label.setText(Messages.ContributorPart_3);
		fPhotoFrame = new UserPhotoCanvas(parent, SWT.NONE);
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdata.widthHint = 100;
		gdata.heightHint = 100;
		fPhotoFrame.setLayoutData(gdata);
	    fPhotoFrame.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if (fPhoto != null && !fPhoto.isDisposed()) {
					fPhoto.dispose();
					fPhoto = null;
				}
				if (fFetchPhoto != null) {
					fFetchPhoto.cancel();
					fFetchPhoto = null;
				}
			}
			
		});

	    Composite buttonBar = new Composite(parent, SWT.NONE);
	    buttonBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		fillLayout.spacing = 2;
		buttonBar.setLayout(fillLayout);
		Button button = new Button(buttonBar, SWT.PUSH);
		button.setText(Messages.ContributorPart_4);
		button.addSelectionListener(new SelectionAdapter() {
			// Browse for photo on local file system and the update the photo frame
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(fPhotoFrame.getShell());
				dialog.setText(Messages.ContributorPart_7);
				dialog.setFilterExtensions(new String[] { "*.bmp;*.gif;*.jpg;*.png", "*" }); //$NON-NLS-1$ //$NON-NLS-2$

				// Returns null on cancel, which setPhotoFileFromFilePath ignores.
				String photoFilePath = dialog.open();
				setPhotoFileFromFilePath(photoFilePath);
			}
		});
		
		fRemovePhotoButton = new Button(buttonBar, SWT.PUSH);
		fRemovePhotoButton.setText(Messages.ContributorPart_5);
		fRemovePhotoButton.addSelectionListener(new SelectionAdapter() {
			// Remove the photo from the photo frame
			public void widgetSelected(SelectionEvent e) {
				removePhoto();
			}
		});
		// Enabled later by setPhoto when a non-null image is passed.
		fRemovePhotoButton.setEnabled(false);
		
		warnMsg = new Text(parent, SWT.READ_ONLY);
		warnMsg.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		warnMsg.setText(NLS.bind(Messages.ContributorPart_6,Integer.toString(100),Integer.toString(100)));

		addDecorations();
		initialize();
	}

	protected void setPhoto(Image image) {
		// Guards against photo results posted after the frame was disposed.
		if (fPhotoFrame == null || fPhotoFrame.isDisposed())
			return; // better luck next time.
		
		Image oldImage = fPhoto;
		fPhoto = image;
		// No photo: a placeholder is created, which this part then owns and disposes like any
		// other image.
		if (fPhoto == null) {
			ImageDescriptor descriptor = ImagePool.NO_USER_PHOTO;
			fPhoto = descriptor.createImage(fPhotoFrame.getDisplay());
		}
		fPhotoFrame.setImage(fPhoto);
		fPhotoFrame.redraw();
		// The old image is disposed only after the frame holds the new one, so the canvas never
		// paints a disposed image.
		if (oldImage != null)
			oldImage.dispose();					
		
		// Tests the argument, not fPhoto: the placeholder leaves Remove disabled, while the
		// loading image from initialize enables it.
		fRemovePhotoButton.setEnabled(image != null);
		fSite.getComposite().layout(true);
	}
	

	public void setPhotoFileFromFilePath(String photoFilePath) {
		// A cancelled dialog or blank path leaves photo and status unchanged.
		if (photoFilePath == null || photoFilePath.trim().length() <= 0)
			return;
		
		Image	image = null;
		String	errorMessage = null;
		try {
			image = new Image(fPhotoFrame.getDisplay(), ImageUtilities.scale(new ImageData(photoFilePath)));
		} catch (SWTException x) {
			photoFilePath = null;
			// these image loading errors are reported to the user, all others are rethrown
			switch (x.code) {
			// Only these codes are reported to the user, with the photo cleared and the path
			// nulled; any other SWTException propagates.
			case 38:
			case 39:
			case 40:
			case 42:
				errorMessage = x.getMessage();
				break;
			default:
				throw (x);
			}
		}
		
		setPhoto(image);
		fPhotoFilePath = photoFilePath; // can be null

		// Success is fed to the listener as a photo-frame event so it validates like a text edit.
		// A load error instead goes straight to the site, leaving the context untouched.
		if (errorMessage == null) {
			Event	event = new Event();
			event.widget = fPhotoFrame;
			fModifyListener.modifyText(new ModifyEvent(event));
		} else {
			fSite.setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", errorMessage)); //$NON-NLS-1$
		}
	}

	public void removePhoto() {
		// Empty rather than null: updateStatus skips the file check for both, but a valid save
		// then stores an empty photo path in the context.
		fPhotoFilePath = ""; //$NON-NLS-1$
		setPhoto(null);
		Event	event = new Event();
		event.widget = fPhotoFrame;
		fModifyListener.modifyText(new ModifyEvent(event));
	}
	
	/**
	 * The first failing check wins, since each later one sets a message only while none is set.
	 * The order is repository, name, user id, duplicate user id, email, then whether the photo
	 * file exists. For example, with a connected repository, name "Ann" and empty user id and
	 * email, the user-id message results.
	 */
	private void updateStatus(boolean contentModified) {
		String statusMessage = null;
		
		if (fContext.fTeamRepository == null || !fContext.fTeamRepository.loggedIn() || fContext.fTeamRepository.getErrorState() != 0) {
			statusMessage = Messages.ContributorPart_8;
			// A missing, logged-out or erroring repository forces contentModified so its message
			// is shown and the context cleared.
			contentModified = true;
		}

		if (isEmpty(fName.getText()) && isEmpty(statusMessage))
			statusMessage = Messages.ContributorPart_9;
		if (isEmpty(fUserId.getText()) && isEmpty(statusMessage))
			statusMessage = Messages.ContributorPart_10;
		if (fUserIdToUser != null) {
			IContributor match = (IContributor)fUserIdToUser.get(fUserId.getText());
			// An id owned by a different contributor is rejected; sameItemId lets the edited
			// contributor keep its own id.
			if (match != null && !match.sameItemId(fContext.fContributor) && isEmpty(statusMessage))
				statusMessage = Messages.ContributorPart_11;
		}
		if (isEmpty(fEmail.getText()) && isEmpty(statusMessage))
			statusMessage = Messages.ContributorPart_12;
		if (isEmpty(statusMessage)) {
			if (!isEmpty(fPhotoFilePath)) {
				File	file = new File(fPhotoFilePath);
				if (!file.exists()) {
					statusMessage = Messages.ContributorPart_13;
				}
			}
		}
		
		// When content changed, the context gets either all four values or all nulls; otherwise it
		// is left as is and an error status carries no message text.
		if (contentModified) {
			if (isEmpty(statusMessage)) {
				fContext.fName = fName.getText();
				fContext.fUserId = fUserId.getText();
				fContext.fEmail = fEmail.getText();
				fContext.fPhotoPath = fPhotoFilePath;
			} else {
				fContext.fName = null;
				fContext.fUserId = null;
				fContext.fEmail = null;
				fContext.fPhotoPath = null;
			}
		}		
		IStatus status = Status.OK_STATUS;
		if (!isEmpty(statusMessage))
			status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", (contentModified ? statusMessage : null)); //$NON-NLS-1$
		fSite.setStatus(status);
	}
	
	private boolean isEmpty(String text) {
		if (text == null || text.trim().length() == 0)
			return true;
		return false;
	}
	
	private void addDecorations() {
        ControlDecoration nameStatusDecoration = new ControlDecoration(fName, SWT.LEFT | SWT.TOP);  
        nameStatusDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        nameStatusDecoration.show();
        
        ControlDecoration userIdStatusDecoration = new ControlDecoration(fUserId, SWT.LEFT | SWT.TOP);  
        userIdStatusDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        userIdStatusDecoration.show();

        ControlDecoration emailStatusDecoration = new ControlDecoration(fEmail, SWT.LEFT | SWT.TOP);  
        emailStatusDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        emailStatusDecoration.show();
	}
	
	private void initialize() {
		// Reset in finally so a throwing setter cannot leave later edits treated as
		// initialization.
		fIsInitializing= true;
		try {
			if (fContext.fContributor != null) {
				IContributor contributor = fContext.fContributor;
				fName.setText(contributor.getName());
				fUserId.setText(contributor.getUserId());
				fEmail.setText(contributor.getEmailAddress());
		
				ImageDescriptor loadingDescriptor = ImagePool.LOADING_USER_PHOTO;
				// The loading image stays until the Job posts the photo or a null that shows the
				// placeholder.
				setPhoto(loadingDescriptor.createImage(fPhotoFrame.getDisplay()));
				fetchPhoto();
			} else
				setPhoto(null);
			// Computes the first status explicitly, because the listener validates only after all
			// three fields were modified.
			updateStatus(false);
		} finally {
			fIsInitializing= false;
		}
	}
	private void fetchPhoto() {
		fFetchPhoto= new Job(Messages.ContributorPart_14){
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.ContributorPart_15, 1000);	
				final Display display = fPhotoFrame.getDisplay();
				try {
					// check if there are details we can get
					IContributor contributor= fContext.fContributor;
					IContributorDetailsHandle details = contributor.getDetails();
					// One-element array so the posted Runnable can read the image; it stays null
					// with no details or no photo.
					final Image[]	image = new Image[1];
					if (details != null) {
						ITeamRepository client = (ITeamRepository)contributor.getOrigin();
						// Fetching details takes 400 of the 1000 ticks, the photo stream the other
						// 600.
						IContributorDetails completeDetails = (IContributorDetails)client.itemManager().fetchCompleteItem(details, 0, new SubProgressMonitor(monitor, 400));
						IContent photo = completeDetails.getPhoto();
						if (photo != null) {
							InputStream photoStream = client.contentManager().retrieveContentStream(photo, new SubProgressMonitor(monitor, 600));
							try {
								try {
									image[0] = new Image(display, ImageUtilities.scale(new ImageData(photoStream)));
								} catch (SWTException e) {
									// A cancel raised inside decoding ends the Job as cancelled;
									// other decode errors propagate.
									if (e.getCause() instanceof OperationCanceledException)
										return Status.CANCEL_STATUS;
									else
										throw e;
								}
							} finally {
								try {
									photoStream.close();
								} catch (IOException e1) {
									// ignore
								}
							}

						}
					}
					asyncRunnable(new Runnable() {
						public void run() {
							setPhoto(image[0]);
						}});
					return Status.OK_STATUS;
				} catch (final TeamRepositoryException x) {
					// Repository errors are reported to the site on the UI thread; the loading
					// image stays and the Job still returns OK.
					asyncRunnable(new Runnable() {
						public void run() {
						    fSite.setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.ContributorPart_16, x)); //$NON-NLS-1$
						}});
				} catch (OperationCanceledException e) {
					// ignore
					return Status.CANCEL_STATUS;
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}};
		fFetchPhoto.schedule();
	}
    
    public void setNewName(String newName) {
    	fName.setText(newName);
    }
    
    public void setNewEmail(String emailAddress) {
    	fEmail.setText(emailAddress);
    }
    
    public void setNewId(String userId) {
    	fUserId.setText(userId);
    }
    
    /**
     * The image belongs to this part and is disposed when replaced or when the frame is disposed;
     * callers must not dispose or keep it.
     */
    public Image getPhoto() {
    	return fPhoto;
    }
    
    public String getName() {
    	return fName.getText();
    }

    public String getEmail() {
    	return fEmail.getText();
    }
    
    public String getUserId() {
    	return fUserId.getText();
    }
    
	/**
	 * Posts only while the site's composite is alive and checks again on the UI thread, since it
	 * may be disposed between posting and running.
	 */
	private	void	asyncRunnable(final Runnable runnable) {
		final Control control = fSite.getComposite();
		if (control != null && !control.isDisposed()) {
            fPhotoFrame.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                            if (control.isDisposed()) {
                                    return;
                            }
                            runnable.run();
                    }
            });
		}
	}
	
}
