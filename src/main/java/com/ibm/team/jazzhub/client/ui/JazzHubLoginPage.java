/*
 * A wizard page that collects a user ID and password for the configured hub location, logs in to
 * the repository at that location plus "/manage", and passes the connected repository and the
 * checkbox choices to the shared wizard context. Every edit updates a cached value and calls
 * updateStatus, which toggles the required-field markers and page completion. When the page is
 * shown, setVisible looks for a known repository on the hub's host; if one has a non-empty saved
 * password, it prefills the fields and advances at once, which runs the login inside getNextPage.
 * A failed or cancelled login sets loginFailure, so later attempts run in the wizard container
 * instead of a separate progress dialog.
 */
package com.ibm.team.jazzhub.client.ui;

import com.ibm.team.process.internal.rcp.ui.HistoryCombo;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

public class JazzHubLoginPage extends WizardPage {

    /**
     * Only the two-argument constructor sets this; getNextPage and setVisible write into it.
     */
    private JazzHubWizardContext fWizardContext;
    private Combo locationCombo;
    private Preferences dialogPrefs;
    private HistoryCombo userCombo;
    private Text passwordText;
    /**
     * The three cached values are kept in sync by the modify listeners; the password can also be
     * filled from the saved secured login properties, and the user from a matched repository.
     */
    private String fPasswordValue;
    private String fUserValue;
    private String fURIValue;
    private ControlDecoration fUserIdDecoration;
    private ControlDecoration fPasswordDecoration;
    private Button fRememberMyPassword;
    private Button fAutomaticallyLogin;
    /**
     * Appended to the location for the login URI, so a location "X" logs in to "X/manage".
     */
    private final String hubManageContext = "/manage";
    /**
     * Read from preferences in createControl with one trailing slash removed; it is also the base
     * of the link URLs and the host used for matching known repositories.
     */
    private String hubURL;
    /**
     * True only after setVisible found a known repository with a saved password; together with
     * loginFailure it picks the progress dialog in getNextPage.
     */
    private boolean repoExisting = false;
    /**
     * Set on cancelled or failed login and never reset, so once true every later login runs in the
     * wizard container.
     */
    private boolean loginFailure = false;

    /**
     * Constructor for JazzHubLoginPage
     * @param pageName
     */
    public JazzHubLoginPage(String pageName) {
        super(pageName);
        setTitle(pageName);
        setDescription(Messages.ConnectToJazzHubLoginPage_PageDescription_IDS);
    }

    /**
     * Constructor for JazzHubLoginPage with wizard context
     * @param pageName
     * @param wizardContext
     */
    public JazzHubLoginPage(String pageName, JazzHubWizardContext wizardContext) {
        super(pageName);
        setTitle(pageName);
        setDescription(Messages.ConnectToJazzHubLoginPage_PageDescription_IDS);
        fWizardContext = wizardContext;
    }

    /**
     * Returns the instance-scope node of the plug-in with a child named after this class;
     * createControl stores the user-ID history under its "dialog/name" child.
     */
    private Preferences getConfigPrefs() {
        IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.jazzhub.client");
        Preferences edilogPrefs = prefs.node(getClass().getName());
        return edilogPrefs;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // This root composite becomes the page control that getComposite returns.
        Composite fJazzHubConnection = new Composite(parent, SWT.NONE);
        fJazzHubConnection.setLayout(new GridLayout());
        setControl(fJazzHubConnection);

        // location field
        Composite locationComposite = new Composite(fJazzHubConnection, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(locationComposite);
        locationComposite.setLayout(new GridLayout(2, false));
        Label lblLocation = new Label(locationComposite, SWT.NONE);
        lblLocation.setText(Messages.ConnectToJazzHubLoginPage_Location_Label);
        // Falls back to the public URL when no preference is set; stripping a trailing "/" keeps
        // the later "/manage", "/register" and "/learn" suffixes from doubling the slash.
        hubURL = Platform.getPreferencesService().getString(JazzHubUIPlugin.PLUGIN_ID, JazzHubUIPlugin.PREF_JAZZHUB_URL, JazzHubUIPlugin.JAZZHUB_PUBLIC_URL, null).replaceAll("/$", "");
        // Read-only with a single entry, so the location cannot be typed; selecting index 0
        // happens before the listener is attached, so fURIValue is copied by hand on the next
        // line.
        locationCombo = new Combo(locationComposite, SWT.READ_ONLY);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(locationCombo);
        locationCombo.add(hubURL);
        locationCombo.select(0);
        fURIValue = locationCombo.getText();
        locationCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fURIValue = locationCombo.getText();
                updateStatus();
            }
        });

        // authentication group
        Group authenticationGrp = new Group(fJazzHubConnection, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(authenticationGrp);
        authenticationGrp.setLayout(new GridLayout(2, false));
        authenticationGrp.setText(Messages.ConnectToJazzHubLoginPage_Authentication_Grp);
        Label lblJazzUserId = new Label(authenticationGrp, SWT.NONE);
        lblJazzUserId.setText(Messages.ConnectToJazzHubLoginPage_UserID_Label);
        dialogPrefs = getConfigPrefs().node("dialog");
        // History entries persist in the "name" preference node; the focus listener below adds the
        // current text when the field loses focus.
        userCombo = new HistoryCombo(authenticationGrp, dialogPrefs.node("name"), false);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(userCombo.getCombo());
        Label lblPassword = new Label(authenticationGrp, SWT.NONE);
        lblPassword.setText(Messages.ConnectToJazzHubLoginPage_Password_Label);
        passwordText = new Text(authenticationGrp, SWT.PASSWORD | SWT.BORDER);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(passwordText);
        // Both markers start visible because the fields start empty; updateStatus hides each once
        // its field has text.
        fUserIdDecoration = new ControlDecoration(userCombo.getCombo(), (SWT.TOP | SWT.LEFT));
        fUserIdDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        fUserIdDecoration.show();

        fPasswordDecoration = new ControlDecoration(passwordText, (SWT.TOP | SWT.LEFT));
        fPasswordDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        fPasswordDecoration.show();
        userCombo.getCombo().addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fUserValue = userCombo.getCombo().getText();
                updateStatus();
            }
        });

        userCombo.getCombo().addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                userCombo.addToHistory(userCombo.getCombo().getText(), false);
            }

            public void focusGained(FocusEvent e) {
            }
        });
        passwordText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fPasswordValue = passwordText.getText();
                updateStatus();
            }
        });
        fRememberMyPassword = new Button(authenticationGrp, SWT.CHECK);
        // Both checkboxes default to checked; isRepoExisting overwrites them from a matched
        // repository, and getNextPage copies their state into the context after a successful
        // login.
        fRememberMyPassword.setSelection(true);
        fRememberMyPassword.setText(Messages.ConnectToJazzHubLoginPage_Remember_Password_Label);
        // The 40-pixel vertical indent separates the checkboxes from the password row; span(2, 1)
        // lets each checkbox cover both grid columns.
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.END).indent(-1, 40).span(2, 1).applyTo(fRememberMyPassword);
        fAutomaticallyLogin = new Button(authenticationGrp, SWT.CHECK);
        fAutomaticallyLogin.setSelection(true);
        fAutomaticallyLogin.setText(Messages.ConnectToJazzHubLoginPage_Automatically_Login_Label);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.END).span(2, 1).applyTo(fAutomaticallyLogin);

        // link
        Composite linkComposite = new Composite(fJazzHubConnection, SWT.NONE);
        linkComposite.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
        linkComposite.setLayout(new GridLayout(1, false));
        // Each link's text embeds its URL through NLS.bind, so the click handler can open the URL
        // it receives in the selection event.
        final String jazzHubRegisterURL = hubURL + "/register";
        final String jazzHubLearnURL = hubURL + "/learn";
        Link registerLink = new Link(linkComposite, SWT.NONE);
        registerLink.setText(NLS.bind(Messages.ConnectToJazzHubLoginPage_RegisterLinkLabel_IDS, jazzHubRegisterURL));
        Link learnLink = new Link(linkComposite, SWT.NONE);
        learnLink.setText(NLS.bind(Messages.ConnectToJazzHubLoginPage_LearnLinkLabel_IDS, jazzHubLearnURL));
        // One listener serves both links; for a Link the event text carries the clicked anchor's
        // target, and an unopenable browser or malformed URL is only logged.
        SelectionListener selectListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent se) {
                try {
                    // text in the link is clicked url
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(se.text));
                } catch (PartInitException ex) {
                    JazzHubUIPlugin.getDefault().log(ex);
                } catch (MalformedURLException ex) {
                    JazzHubUIPlugin.getDefault().log(ex);
                }
            }
        };
        registerLink.addSelectionListener(selectListener);
        learnLink.addSelectionListener(selectListener);
    }

    /**
     * Performs the login as a side effect, so each call contacts the repository; it returns the
     * next page only on success and null otherwise, which keeps the wizard on this page.
     */
    public IWizardPage getNextPage() {
        // Obtain page container and login
        setErrorMessage(null);
        // Add manage context for JazzHub repository
        ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(fURIValue + hubManageContext);
        try {
            // On the auto-advance path from setVisible, with no failure yet, the login runs in its
            // own ProgressMonitorDialog; otherwise it runs in the wizard container, and the
            // context records which. Both runs are forked and cancelable.
            if (repoExisting && !loginFailure) {
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
                dialog.run(true, true, loginWithRunnableProgress(repository, fUserValue, fPasswordValue));
                fWizardContext.setProgressWithDialog(true);
            } else {
                getContainer().run(true, true, loginWithRunnableProgress(repository, fUserValue, fPasswordValue));
                fWizardContext.setProgressWithDialog(false);
            }
            // Reached only after a successful login, so the context never receives a repository
            // whose login failed here.
            fWizardContext.setTeamRepository(repository);
            fWizardContext.setPassword(fPasswordValue);
            fWizardContext.setAutoLogin(fAutomaticallyLogin.getSelection());
            fWizardContext.setRememberPassword(fRememberMyPassword.getSelection());
            return super.getNextPage();
        } catch (InterruptedException e) {
            // Raised when the user cancels the progress run; the message tells them the login was
            // interrupted.
            setErrorMessage(Messages.ConnectToJazzHubLoginPage_LoginInterrupted_IDS);
            loginFailure = true;
            return null;
        } catch (InvocationTargetException e) {
            reportError(e);
            loginFailure = true;
            return null;
        }
    }

    /**
     * The handler answers every challenge with the captured user and password, so the credentials
     * are fixed when the runnable is built. Repository errors are wrapped in
     * InvocationTargetException, which getNextPage passes to reportError.
     */
    private IRunnableWithProgress loginWithRunnableProgress(final ITeamRepository teamRep, final String username, final String password) throws InterruptedException, InvocationTargetException{
        return new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException{
                try {
                    ILoginHandler2 loginHandler = new ILoginHandler2(){
                        public ILoginInfo2 challenge(ITeamRepository repo){
                            return new UsernameAndPasswordLoginInfo(username, password);
                        }
                    };
                    teamRep.registerLoginHandler(loginHandler);
                    monitor.beginTask(Messages.ConnectToJazzHubLoginPage_Login_Monitor_IDS, IProgressMonitor.UNKNOWN);
                    // The sub-monitor takes 1000 ticks of a task whose total is UNKNOWN, so
                    // progress shows as indeterminate.
                    teamRep.login(new SubProgressMonitor(monitor, 1000));
                } catch (TeamRepositoryException e) {
                    throw new InvocationTargetException(e);
                }finally {
                    // done is skipped when the monitor was cancelled.
                    if (!monitor.isCanceled())
                        monitor.done();
                }
            }
        };
    }

    /**
     * Reads the widgets, not the cached fields, and needs both the user ID and the password to be
     * non-empty.
     */
    public boolean isValid() {
        if (isUserIdValid() && isPasswordValid())
            return true;
        else
            return false;
    }

    /**
     * The default WizardPage version would call getNextPage, which here triggers a login;
     * overriding it keeps Next-button updates from contacting the repository.
     */
    public boolean canFlipToNextPage() {
        return isValid();
    }

    /**
     * Called from every modify listener; clearing the error message means a previous login error
     * disappears as soon as the user edits a field.
     */
    public void updateStatus() {
         if (isUserIdValid())
            fUserIdDecoration.hide();
        else
            fUserIdDecoration.show();
         if (isPasswordValid())
             fPasswordDecoration.hide();
         else
             fPasswordDecoration.show();
         setPageComplete(canFlipToNextPage());
         setErrorMessage(null);
     }

    private boolean isPasswordValid() {
        // Returns false, instead of throwing, before createControl has built the widget or after
        // it is disposed.
        if (passwordText != null && !passwordText.isDisposed() && passwordText.getText() != null && !passwordText.getText().isEmpty())
            return true;
        else
            return false;
    }

    private boolean isUserIdValid() {
        // Same guards as isPasswordValid, applied to the combo wrapped by the history control.
        if (userCombo != null && !userCombo.getCombo().isDisposed() && userCombo.getCombo().getText() != null && !userCombo.getCombo().getText().isEmpty())
            return true;
        else
            return false;
    }

    /**
     * Only valid after createControl has set the root composite.
     */
    public Composite getComposite() {
        return (Composite) getControl();
    }

    /**
     * Reports the given exception, logs it.
     * @param invocationException
     */
    protected void reportError(InvocationTargetException invocationException) {
        // The cause is the TeamRepositoryException wrapped by the login runnable; without a
        // message the general error text is shown, otherwise the message is bound into the
        // parameterised text.
        Throwable targetException = invocationException.getCause();
        String exceptionMessage = null;
        if (targetException != null) {
            exceptionMessage = targetException.getMessage();
        }
        final String message = (exceptionMessage == null ? Messages.ConnectToJazzHubLoginPage_GeneralError_IDS : NLS.bind(Messages.JazzHubLoginPage_GeneralErrorParam_IDS, exceptionMessage));
        setErrorMessage(message);
        JazzHubUIPlugin.getDefault().log(targetException);
    }

    private String getRepoPassword(ITeamRepository repoForPassword){
        try {
            // The saved password is looked up in the secured login properties under the
            // repository's user ID.
            fPasswordValue = repoForPassword.getLoginInfo().getSecuredLoginProperties().getProperty(repoForPassword.getUserId());
        } catch (SavedPasswordNotObtainedException e) {
            // On failure the field keeps its previous value, which is then returned.
            JazzHubUIPlugin.getDefault().log(e);
        }
        return fPasswordValue;
    }

    private boolean isRepoExisting(){
        // Scans every known repository and prefills the page from each whose URI contains the hub
        // host; it returns true at the first match with a non-empty saved password, and a later
        // match overwrites earlier values.
        ITeamRepository[] teamRepo = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        ITeamRepository repoMatched = null;
        String jazzHubHost = null;
        try {
            jazzHubHost = new URL(hubURL).getHost();
        } catch (MalformedURLException e) {
            JazzHubUIPlugin.getDefault().log(e);
            setErrorMessage(e.getMessage());
        }
        for (int i = 0; i < teamRepo.length; i++) {
            repoMatched = teamRepo[i];
            // A substring test: a hub host "h" matches any repository URI containing "h", not only
            // one whose host equals it.
            if(repoMatched.getRepositoryURI().contains(jazzHubHost)){
                fUserValue = repoMatched.getUserId();
                fAutomaticallyLogin.setSelection(repoMatched.getAutoLogin());
                fRememberMyPassword.setSelection(repoMatched.getSavePassword());
                // The matched user ID goes in at index 0 and is selected, and the combo is
                // disabled so the existing connection's user cannot be changed.
                userCombo.getCombo().add(fUserValue, 0);
                userCombo.getCombo().setEnabled(false);
                userCombo.getCombo().select(0);
                setMessage(Messages.ConnectToJazzHubLoginPage_UserDisabled_IDS, WizardPage.WARNING);
                if (repoMatched.getSavePassword()){
                    fPasswordValue = getRepoPassword(repoMatched);
                    if(fPasswordValue != null && ! fPasswordValue.isEmpty())
                        return true;
                }
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible) {
            userCombo.getCombo().setFocus();
            if(isRepoExisting()) {
                repoExisting = true;
                // Set before the login so the context already reflects the dialog path;
                // getNextPage sets it again after the run.
                fWizardContext.setProgressWithDialog(true);
                getContainer().showPage(getNextPage());
            }
        }
    }
}
