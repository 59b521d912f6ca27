/*
 * Resizable login dialog that hosts the credential controls of an ILoginInfoUIProvider and records
 * the user's choices in a shared RepositoryInfo. createDialogArea lays out a lock image, an
 * optional red error message, the repository URI, the provider's panel, and the auto-login and
 * remember-password check boxes. create then fills the provider from the repository's stored login
 * info and sets the check boxes from RepositoryInfo. Check box listeners write every change
 * straight back to RepositoryInfo, which RepositoryLoginHandler reads after the dialog returns OK.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.process.rcp.ui.IUIValidationCallback;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog used to perform basic login with username and password
 *
 *
 */
public class RepositoryLoginInfoDialog extends Dialog implements IUIValidationCallback{
	
	/**
	 * The button that allows the user to determine if they want this to save password
	 */
	protected Button rememberPasswordButton;

	/**
	 * Created only when the repository URI is non-null; its listener mirrors the check state into
	 * repositoryInfo.fAutoLogin.
	 */
	protected Button autoLoginButton;
	
	
	/**
	 * The image that we display
	 */
	protected Image keyLockImage;

	/**
	 * A message to display in the dialog
	 */
	protected String message= null;

	/**
	 * Owned by the top composite of the dialog area, so images it creates are released when that
	 * composite is disposed.
	 */
	private LocalResourceManager resourceMgr;
	
	/**
	 * A tooltip for the message.
	 */
	private final String messageTooltip;
	
	/**
	 * The same object the handler created: initial state is read from it, and check box changes
	 * are written into it.
	 */
	private RepositoryInfo repositoryInfo;
	
	/**
	 * A non-null message is shown in red above the fields, with messageTooltip as its tooltip.
	 */
	public RepositoryLoginInfoDialog(Shell parentShell, RepositoryInfo repositoryInfo, String message, String messageTooltip) {
		super((Shell)null);
		this.messageTooltip= messageTooltip;
		// allow the dialog to be resized
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.repositoryInfo= repositoryInfo;
		this.message = message;
	}
	
	/*
	 * @see Window#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.RepositoryLoginDialog_0); 
	}	

	/* (non-Javadoc)
	 * Populates the provider with the login info stored in the repository
	 */
	public void create() {
		// super.create() builds the widgets through createDialogArea, so the provider's controls
		// and the check boxes exist before they are populated and selected below.
		super.create();
		ILoginInfoUIProvider loginInfoUIProvider = repositoryInfo.fProvider;
		ITeamRepository repository = repositoryInfo.fTeamRepository;
		try {
			loginInfoUIProvider.populate(repository.getLoginInfo(), repository.getSavePassword());
		} catch(SavedPasswordNotObtainedException e) {
			// The password was not obtained. This user will have to login.
		}
		// The remember-password box is only created when hasPassword is set, so setting its
		// selection is guarded the same way.
		if(repositoryInfo.hasPassword){
			rememberPasswordButton.setSelection(repositoryInfo.fSavePassword);
		}
		autoLoginButton.setSelection(repositoryInfo.fAutoLogin);
	}

	
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		// The top composite has two columns: the image on the left, and the main area on the
		// right, which is itself three columns wide.
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		resourceMgr = new LocalResourceManager(JFaceResources.getResources(), top);
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite imageComposite = new Composite(top, SWT.NONE);
		layout = new GridLayout();
		imageComposite.setLayout(layout);
		imageComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		Composite main = new Composite(top, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label imageLabel = new Label(imageComposite, SWT.NONE);
		keyLockImage = resourceMgr.createImageWithDefault(ImagePool.KEYLOCK_IMAGE);
		imageLabel.setImage(keyLockImage);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		imageLabel.setLayoutData(data);
		
		if (message != null) {
			Label messageLabel = new Label(main, SWT.WRAP);
			messageLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			messageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			messageLabel.setText(message);
			messageLabel.setToolTipText(messageTooltip);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 3;
			// A width hint on a wrapping label fixes where the text wraps, so a long error message
			// makes the dialog taller rather than wider.
			data.widthHint = 300;
			messageLabel.setLayoutData(data);
		}
		
		String domain= repositoryInfo.fURI;
		
		Label d = new Label(main, SWT.WRAP);
		d.setText(Messages.RepositoryLoginDialog_1); 
		data = new GridData();
		d.setLayoutData(data);
		Label label = new Label(main, SWT.WRAP);
		label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		label.setText(domain);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = 300;
		label.setLayoutData(data);
		
		createPanel(main);
		
		// Both check boxes are skipped when the repository info has no URI.
		if (domain != null) {
			autoLoginButton= new Button(main, SWT.CHECK);
			autoLoginButton.setText(Messages.RepositoryLoginDialog_3); 
			data = new GridData();
			data.horizontalSpan = 2;
			autoLoginButton.setLayoutData(data);

			autoLoginButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The handler copies fAutoLogin onto the repository after OK, so this listener
					// is what makes the box take effect.
					repositoryInfo.fAutoLogin= autoLoginButton.getSelection();
				}
			});
			
			// The warning row spans all three columns of the main area and appears only for
			// password-based login.
			if(repositoryInfo.hasPassword){
				Composite warningComposite = new Composite(main, SWT.NONE);
				layout = new GridLayout();
				layout.numColumns = 2;
				layout.marginHeight = 0;
				layout.marginHeight = 0;
				warningComposite.setLayout(layout);
				data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalSpan = 3;
				warningComposite.setLayoutData(data);

				Label warningLabel= new Label(warningComposite, SWT.NONE);
				warningLabel.setImage(getImage("dialog_messasge_warning_image")); //$NON-NLS-1$
				warningLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
				
				Label warningText= new Label(warningComposite, SWT.WRAP);
				warningText.setText(Messages.RepositoryLoginDialog_4); 
				data= new GridData(GridData.FILL_HORIZONTAL);
				data.widthHint= 300;
				warningText.setLayoutData(data);
			}
		}
		validate();
		
		applyDialogFont(parent);
		
		return main;
	}

	/**
	 * Adds nothing when there is no provider. The provider's contents must be a Composite, because
	 * the remember-password box is added to it directly and spans two of its columns.
	 */
	private void createPanel(Composite main) {
		if (repositoryInfo.fProvider != null) {
			Composite parent = new Composite(main, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(parent);
			GridLayoutFactory.fillDefaults().applyTo(parent);
			Control contents = repositoryInfo.fProvider.createContents(parent, this);
			if (repositoryInfo.hasPassword) {
				rememberPasswordButton = new Button((Composite)contents, SWT.CHECK);
				GridData data = new GridData();
				data.horizontalSpan = 2;
				rememberPasswordButton.setLayoutData(data);
				rememberPasswordButton.setText(Messages.RepositoryLoginDialog_2);
				rememberPasswordButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// fSavePassword is later copied to the repository by the handler, which
						// uses it to decide between saving and clearing the password.
						repositoryInfo.fSavePassword = rememberPasswordButton.getSelection();
					}
				});
			}
			GridDataFactory.fillDefaults().grab(true, false).applyTo(contents);
		}
	}
	
	protected void okPressed() {
		super.okPressed();
	}

	public void validate() {
	}

	/**
	 * Gives access to the shared RepositoryInfo, which carries the choices made in the dialog.
	 */
	public RepositoryInfo getRepositoryInfo() {
		return repositoryInfo;
	}
	
}
