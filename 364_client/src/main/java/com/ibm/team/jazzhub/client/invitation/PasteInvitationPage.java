/*
 * Collects a pasted invitation made of key=value lines, parses it, and on success stores the
 * repository URI, user id, project area name and stream id in the owning wizard. Each text edit
 * runs verifyEnteredData, which calls validateInvitation and then updateStatus to set the error
 * message and the page-complete flag. isPageComplete also requires non-blank text. Three links
 * open pages under a preference-configured base URL in the external browser, and Enter in the text
 * jumps to the wizard's stream page. setWizard must run before any validation or key press, since
 * both use the cast wizard field.
 */
package com.ibm.team.jazzhub.client.invitation;

import com.ibm.team.jazzhub.client.ui.JazzHubUIPlugin;
import com.ibm.team.jazzhub.client.ui.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

final class PasteInvitationPage extends WizardPage {
	
	/**
	 * Key for the stream id line, the only recognised key that may be missing without failing
	 * validation.
	 */
	private static final String STREAM_ID = "streamId"; //$NON-NLS-1$
	
	private Text fText;
	
	/**
	 * Same object as getWizard(), cast in setWizard, so the page only works inside an
	 * AcceptJazzHubInvitationWizard.
	 */
	private AcceptJazzHubInvitationWizard wizard;
	
	/**
	 * Base address for the links, kept without a trailing slash so appending "/explore" yields a
	 * single slash.
	 */
	private String hubURL;
	
	/* default */ PasteInvitationPage(String pageName) {
		super(pageName);
		setTitle(Messages.PasteInvitationPage_Title);
		setDescription(Messages.PasteInvitationPage_Description);
		
		hubURL =  Platform.getPreferencesService().getString("com.ibm.team.jazzhub.client", "hubURL", "https://hub.galbenia.net", null).replaceAll("/$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
	}
	
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		wizard = (AcceptJazzHubInvitationWizard)newWizard;
	}

	public void createControl(Composite parent) {		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		setControl(composite);

		Link label = new Link(composite, 64);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL); 
		label.setLayoutData(gridData);
		label.setText(Messages.PasteInvitationPage_Instructions);
		label.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// A malformed preference value surfaces here as MalformedURLException, which
					// is only logged.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(hubURL + "/explore")); //$NON-NLS-1$
				} catch (PartInitException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				} catch (MalformedURLException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				}
			}
		});

		fText = new Text(composite, SWT.BORDER | SWT.MULTI);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		fText.setLayoutData(data);
		fText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on every keystroke, so the wizard's fields are overwritten each time the
				// text parses successfully.
				verifyEnteredData();
			}
		});
		fText.addKeyListener(new KeyListener() {
			
			public void keyReleased(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					// advance to the stream page
					wizard.getContainer().showPage(wizard.streamPage);
				}
			}
		});
		fText.forceFocus();

		Link registerLink = new Link(composite, SWT.WRAP);
		registerLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridDataFactory.swtDefaults().span(2, 1).applyTo(registerLink);
		registerLink.setText(Messages.PasteInvitationPage_JazzHub_Register);
		registerLink.setToolTipText(Messages.PasteInvitationPage_JazzHub_Register_Hover);
		registerLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(hubURL + "/register")); //$NON-NLS-1$
				} catch (PartInitException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				} catch (MalformedURLException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				}
			}
		});
		
		Link learnLink = new Link(composite, SWT.WRAP);
		learnLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridDataFactory.swtDefaults().span(2, 1).applyTo(learnLink);
		learnLink.setText(Messages.PasteInvitationPage_JazzHub_Learn_More);
		learnLink.setToolTipText(Messages.PasteInvitationPage_JazzHub_Learn_More_Hover);
		learnLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(hubURL + "/learn")); //$NON-NLS-1$
				} catch (PartInitException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				} catch (MalformedURLException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				}
			}
		});
		
		Dialog.applyDialogFont(parent); 
	}
	
	protected void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * May be called from any thread; it bails out if the page control was never created or is
	 * gone, and checks disposal again inside the runnable because the page can close before it
	 * runs.
	 */
	protected void update(final String errorMessage) {
		final Control control = getControl();
		if (control == null || control.isDisposed()) {
			return;
		}
		
		// perform validation on the UI thread
		control.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(!control.isDisposed()){
					if (errorMessage != null) {
						setErrorMessage(errorMessage);
					} else {
						setErrorMessage(null);
					}
					setMessage(null);
					// Runs last, so the error finally shown is whatever validation produces,
					// replacing the errorMessage passed in.
					verifyEnteredData();
				}
			}
		});
	}
	
	protected boolean verifyEnteredData() {
		String errorMessage = validateInvitation();
		updateStatus(errorMessage);
		if(errorMessage == null){
			return true;
		}
		return false;
	}

	/**
	 * Complete only when the text is non-blank and no validation error is currently set.
	 */
	public boolean isPageComplete() {
		if (fText.getText().trim().length() > 0
			&& getErrorMessage() == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * endOffset is -1 when no further line exists; endLength is 2 for a CRLF terminator and 1
	 * otherwise.
	 */
	private class LineEnd{
		public int endOffset = -1;
		public int endLength = 1;
	}
	
	/**
	 * Looks for CRLF from iOffset, then LF, then CR; with no terminator but characters left, the
	 * line ends at the input length. For "a=1\r\nb=2": from 0 gives offset 3, length 2; from 5
	 * gives offset 8, length 1; from 9 gives -1.
	 */
	private LineEnd findLineEnd(String input, int iOffset){
		LineEnd lineEnd = new LineEnd();
		lineEnd.endOffset = input.indexOf("\r\n", iOffset); //$NON-NLS-1$
		if(lineEnd.endOffset != -1){
			lineEnd.endLength = 2;
		}
		if(lineEnd.endOffset == -1){
			lineEnd.endOffset = input.indexOf('\n', iOffset);
		}
		if(lineEnd.endOffset == -1){
			lineEnd.endOffset = input.indexOf('\r', iOffset);
		}
		if(lineEnd.endOffset == -1 && input.length() > iOffset){
			lineEnd.endOffset = input.length();
		}		
		return lineEnd;
	}
	
	private String validateInvitation() {
		String value = fText.getText().trim();
		// The text was trimmed already, so whitespace-only input also fails here.
		if (value.trim().length() == 0) {
			return Messages.PasteInvitationPage_InvalidConfiguration;
		}
		int begin = 0;
		LineEnd lineEnd = findLineEnd(value, 0);
		String teamRepositoryURI = null;
		String userId = null;
		String projectAreaName = null;
		String streamId = null;
		while(lineEnd.endOffset != -1){
			// The '=' search may land on a later line; the range check below then skips this line
			// instead of splitting across lines.
			int equals = value.indexOf('=', begin);
			if(equals > 0 && equals < lineEnd.endOffset){
				String key = value.substring(begin, equals).trim();
				// Only the key is trimmed, so "userId = bob" yields key "userId" and value " bob".
				// A repeated key keeps the later line's value.
				String newValue = value.substring(equals + 1, lineEnd.endOffset);
				if ("teamRepository".equals(key)) { //$NON-NLS-1$
					teamRepositoryURI = newValue;
				} else if ("userId".equals(key)) { //$NON-NLS-1$
					userId = newValue;
				} else if ("projectAreaName".equals(key)) { //$NON-NLS-1$
					projectAreaName = newValue;
				} else if (STREAM_ID.equals(key)) {
					streamId = newValue;
				}
			}
						
			// After the final line begin exceeds the input length, so findLineEnd returns -1 and
			// the loop ends.
			begin = lineEnd.endOffset + lineEnd.endLength;
			lineEnd = findLineEnd(value, begin);
		}
		
		// Stream id is optional; the other three keys are required.
		if(teamRepositoryURI == null || userId == null || projectAreaName == null){
			return Messages.PasteInvitationPage_InvalidConfiguration;
		}
		
		// Reached only on a full parse, so an invalid paste leaves the wizard's earlier values
		// unchanged.
		wizard.setRepoURI(teamRepositoryURI);
		wizard.setUserId(userId);
		wizard.setProjectAreaName(projectAreaName);
		wizard.setStreamId(streamId);
		
		return null;
	}

}
