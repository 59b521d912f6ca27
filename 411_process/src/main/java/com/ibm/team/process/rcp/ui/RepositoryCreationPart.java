/*
 * Builds the SWT form for editing a repository connection and keeps it in step with a
 * RepositoryInfo: a URI and a name combo with saved history, an authentication type selector whose
 * per-provider panels sit in a StackLayout, an auto-login checkbox and a connection timeout field.
 * The constructor creates the widgets, fills them from the RepositoryInfo through updateWidgets,
 * and only then attaches modify listeners and sets the initialized flag. After that, user edits
 * flow through updateRepositoryInformation back into the RepositoryInfo, and updateErrorState
 * reports the first problem found (URI, then timeout, then provider validation) to the status
 * handler. Provider panels call back into validate, and dispose saves the combo texts to history.
 */
package com.ibm.team.process.rcp.ui;

import com.ibm.team.process.internal.rcp.ui.HistoryCombo;
import com.ibm.team.process.internal.rcp.ui.IntegratedWindowsLoginInfoUIProvider;
import com.ibm.team.process.internal.rcp.ui.LoginInfoUIProviderElementDescriptor;
import com.ibm.team.process.internal.rcp.ui.LoginInfoUIProviderExtensionReader;
import com.ibm.team.process.internal.rcp.ui.RepositoryInfo;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.AbstractLoginInfo;
import com.ibm.team.repository.client.login.KerberosLoginInfo;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

/**
 * 
 * This class provides the user interface necessary to provide the basic information about a repository
 */
public class RepositoryCreationPart implements IUIValidationCallback {

	private HistoryCombo uriCombo;
	private HistoryCombo nameCombo;
	private Button rememberPassword;
	private Button autoLogin;
	private Combo authenticationType;
	
	private boolean nameOverriden = false;	// does the "Name" field currently have the user-suggested override
	private boolean nameHasFocus = false;	// does the "Name" field currently have the keyboard focus
	
	/**
	 * Guards updateRepositoryInformation and updateErrorState until the constructor ends;
	 * selectAuthenticationProperties calls updateRepositoryInformation before autoLogin and
	 * timeoutText exist, so without this flag that call would dereference unset fields.
	 */
	private boolean initialized = false;

	private String partName = "";//$NON-NLS-1$

	/**
	 * Limited to 4 characters, so a typed timeout can reach at most 9999, the same bound
	 * parseTimeout enforces.
	 */
	private Text timeoutText;

	/**
	 * Maps a group key to the fields updateErrorState validates; only generalFieldsKey is stored,
	 * and its list holds just the URI combo.
	 */
	private Map<Object, List> requiredFields;

	/**
	 * A bare Object used purely as an identity key into requiredFields.
	 */
	private Object generalFieldsKey;

	private final IStatusHandler fSite;
	
	/**
	 * One entry per descriptor offered in the authentication combo, filled by
	 * createAuthenticationProperties; lookups elsewhere expect the selected descriptor to be
	 * present.
	 */
	private Map<LoginInfoUIProviderElementDescriptor, LoginProperties> authenticationPropertyControlMap = new HashMap<LoginInfoUIProviderElementDescriptor, LoginProperties>();

	/**
	 * URI validation code chosen outside the codes 0 to 4 handled in getURIErrorMessage; it also
	 * serves as the 9999 upper bound for the timeout.
	 */
	private static final int ALREADY_EXISTS = 9999;
	private static final int NO_SPACES = 9998;
	/**
	 * Node "dialog" under this class's preference node; the URI and name history combos persist
	 * under its children "uri" and "name".
	 */
	private Preferences dialogPrefs;
	private RepositoryInfo fRepositoryInformation;
	/**
	 * Shows the "required" icon on the URI combo, switched to the error icon while the URI fails
	 * validation.
	 */
	private ControlDecoration fURIDecoration;

	/**
	* This class encapsulates the necessary data to track the properties of a login provider mechanism, such as the
	* user interface control, and the UI provider.
	**/
	protected class LoginProperties {
		/**
		 * Provider implementation created from the descriptor, plus the panel it built inside the
		 * stacked composite.
		 */
		protected ILoginInfoUIProvider fProvider;
		protected Control fControl;
	}

	/**
	 * Create a new RepositoryCreationPart instance.
	 * 
	 * @param site The site this part resides in.
	 * @param repositoryInformation The repository information to edit
	 */
	public RepositoryCreationPart(IStatusHandler site, RepositoryInfo repositoryInformation) {

		requiredFields = new HashMap<Object, List>();
		generalFieldsKey = new Object();
		
		fSite = site;
		fRepositoryInformation = repositoryInformation;
		dialogPrefs = getConfigPrefs().node("dialog");//$NON-NLS-1$
		
		Composite parent = site.getComposite();
		
		Group uriComposite = new Group(parent, SWT.NONE);
		uriComposite.setText(Messages.RepositoryCreationPart_2);
		
			final Label uriLabel = new Label(uriComposite, SWT.NONE);
			uriLabel.setText(Messages.RepositoryCreationPart_3); 
			uriCombo = new HistoryCombo(uriComposite, dialogPrefs.node("uri"), false); //$NON-NLS-1$
			// On first use, with empty saved history, seeds two example server URIs.
			if (uriCombo.getHistory().length == 0) { 
				uriCombo.addToHistory("https://localhost:9443/jazz", true); //$NON-NLS-1$
				uriCombo.addToHistory("https://localhost:9443/ccm", true); //$NON-NLS-1$
			}
			uriCombo.getControl().getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = NLS.bind(Messages.RepositoryCreationPart_1, uriLabel.getText());
					}
				}
			);

			Label nameLabel = new Label(uriComposite, SWT.NONE);
			nameLabel.setText(Messages.RepositoryCreationPart_7); 
			nameCombo = new HistoryCombo(uriComposite, dialogPrefs.node("name"), true); //$NON-NLS-1$
			// nameHasFocus is set only after setSuggestedName, so the modify event caused by the
			// suggestion's setText runs while the flag is still false and does not mark the name
			// as overridden.
			nameCombo.getCombo().addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					nameHasFocus = false;
				}
				public void focusGained(FocusEvent e) {
					if (nameCombo.getCombo().getText().equals("")//$NON-NLS-1$
							&& !nameOverriden) {
						setSuggestedName();
					}
					nameHasFocus = true;
				}
			});
			
		GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).generateLayout(uriComposite);

		
		Group authenticationComposite = new Group(parent, SWT.NONE);
		authenticationComposite.setText(Messages.RepositoryCreationPart_10);
		
			new Label(authenticationComposite, SWT.NONE).setText(Messages.RepositoryCreationPart_0); 
			authenticationType = new Combo(authenticationComposite, SWT.DROP_DOWN | SWT.READ_ONLY); 

			// Must run before createAuthenticationProperties, which walks the combo items to build
			// one panel per entry.
			populateAuthenticationTypeSelection(authenticationType);
			
			final Composite authProperties = new Composite(authenticationComposite, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(authProperties);
			
				final StackLayout stackLayout = new StackLayout();
				authProperties.setLayout(stackLayout);
			
				// Switching the type shows that provider's panel and writes the newly chosen
				// provider into the RepositoryInfo.
				authenticationType.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {

						switchAuthenticationProperties(getCurrentLoginInfoProviderDescriptor(), authProperties, stackLayout);		
						updateRepositoryInformation();
					}
				});
			
				createAuthenticationProperties(authProperties);

			// Picks the descriptor whose login info id matches the RepositoryInfo's provider, or
			// the default one, and shows its panel.
			LoginInfoUIProviderElementDescriptor descriptor = getCurrentLoginInfoUIProviderElementDescriptor(); 
			selectAuthenticationProperties(authProperties, stackLayout, descriptor);
	
			// Fills the chosen panel from an existing repository's login info, or clears it when
			// editing a new repository.
			populateSelectedAuthenticationProperties(descriptor);
			
			autoLogin = new Button(authenticationComposite, SWT.CHECK);
			autoLogin.setText(Messages.RepositoryCreationPart_15); 
			autoLogin.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Flips the stored flag rather than reading the checkbox;
					// updateRepositoryInformation later copies the checkbox state over it.
					fRepositoryInformation.fAutoLogin = !fRepositoryInformation.fAutoLogin;
				}
			});
			GridDataFactory.generate(autoLogin, 2, 1);

		GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).generateLayout(authenticationComposite);
		
		Group detailsSectionComposite = new Group(parent, SWT.NONE);
		detailsSectionComposite.setText(Messages.RepositoryCreationPart_16); 
		
			final Label connectionTimeout = new Label(detailsSectionComposite, SWT.NONE);
			connectionTimeout.setText(Messages.RepositoryCreationPart_17); 
			timeoutText = new Text(detailsSectionComposite, SWT.BORDER | SWT.SINGLE);
			
			timeoutText.setText(""); //$NON-NLS-1$
			timeoutText.setTextLimit(4);

		GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).generateLayout(detailsSectionComposite);

		GridLayoutFactory.fillDefaults().generateLayout(parent);

		// The decoration must exist before any updateErrorState call, which sets its image
		// unconditionally.
		addDecorations();
		
		// Filled before the listeners are attached, so these programmatic changes fire no
		// listener; the returned list already holds the URI combo if its text was loaded from the
		// RepositoryInfo.
		final List updated = updateWidgets();
		// The shared list only ever gains the URI combo, so its size is 0 or 1; write-back happens
		// only once the URI was loaded or typed. For a new entry, typing a name first writes
		// nothing, while typing the URI adds the combo and updates from then on.
		ModifyListener modifyListener = new ModifyListener() {
			private List fModifiedByUser;
			{
				fModifiedByUser = updated;
			}
			public void modifyText(ModifyEvent e) {
				// Keep track of what fields were modified by the user
				if (e.widget == uriCombo.getCombo()
						&& !fModifiedByUser.contains(e.widget)) {
					fModifiedByUser.add(e.widget);
				}
				if (e.widget == nameCombo.getCombo()) {
					// If a user types, override the name by their own
					nameOverriden = nameHasFocus;
				} else if (e.widget == uriCombo.getCombo()
						&& !nameOverriden) {
					// While the user has not chosen a name, each URI edit re-derives the name from
					// the URI's host.
					setSuggestedName();
				}
				if (fModifiedByUser.size() == 1) {
					// Update with the changes that the user made
					updateRepositoryInformation();
				}
			}
		};

		nameCombo.getCombo().addModifyListener(modifyListener);
		timeoutText.addModifyListener(modifyListener);
		uriCombo.getCombo().addModifyListener(modifyListener);

		Dialog.applyDialogFont(parent);

		// Only the URI combo is registered as a required field for updateErrorState.
		List generalFields = new ArrayList();
		generalFields.add(uriCombo);
		requiredFields.put(generalFieldsKey, generalFields);

		initialized = true;
		// Starts with a clear status; nothing is validated until the first write-back.
		fSite.setStatus(null);
		
		uriCombo.getControl().setFocus();
	}

	/**
	 * With no existing repository, it clears the matching panel and leaves fProvider untouched.
	 * Otherwise it copies the repository's login info into that panel and makes it the current
	 * provider, except for Kerberos login info when Kerberos is unavailable. A saved password that
	 * cannot be read is left for the user to type.
	 */
	private void populateSelectedAuthenticationProperties(LoginInfoUIProviderElementDescriptor descriptor) {
		LoginProperties loginProperties = authenticationPropertyControlMap.get(descriptor);

		if (fRepositoryInformation.fTeamRepository == null) {
			
			if(loginProperties!=null) {
				loginProperties.fProvider.clear();
			}
			return;
		}
		ILoginInfo2 loginInfo = fRepositoryInformation.fTeamRepository.getLoginInfo();
		
		if (loginInfo == null) {
			return;
		}

		if (!AbstractLoginInfo.isKerberosPossible()&&loginInfo instanceof KerberosLoginInfo) {
			return;
		}
		
		fRepositoryInformation.fProvider = loginProperties.fProvider;
		try {
			fRepositoryInformation.fProvider.populate(loginInfo, fRepositoryInformation.fSavePassword);
		} catch (SavedPasswordNotObtainedException e) {
			// user will enter password
		}
	}

	/**
	 * Compares login info ids by creating a fresh provider for each descriptor in the map until
	 * one matches; with no stored provider or no match, it falls back to the extension reader's
	 * default descriptor.
	 */
	private LoginInfoUIProviderElementDescriptor getCurrentLoginInfoUIProviderElementDescriptor() {
		
		if (fRepositoryInformation.fProvider == null) {
			// use default
			return getDefaultLoginInfoUIProviderElementDescriptor();
		}
		
		// use the one that we are pointing to
		String id = fRepositoryInformation.fProvider.getLoginInfo().getId();
		
		Set<LoginInfoUIProviderElementDescriptor> keys = authenticationPropertyControlMap.keySet();
		Iterator<LoginInfoUIProviderElementDescriptor> iterator = keys.iterator();
		LoginInfoUIProviderElementDescriptor descriptor = null;
		boolean match = false;
		while (!match && iterator.hasNext()) {
			descriptor = (LoginInfoUIProviderElementDescriptor) iterator.next();
			ILoginInfoUIProvider provider = descriptor.createImplementation();
			String loginInfoId = provider.getLoginInfo().getId();
			match = loginInfoId.equals(id);
		}
		return match ? descriptor : getDefaultLoginInfoUIProviderElementDescriptor();
	}
	private LoginInfoUIProviderElementDescriptor getDefaultLoginInfoUIProviderElementDescriptor() {
		return LoginInfoUIProviderExtensionReader.INSTANCE.getDefaultDescriptor();
	}
	/**
	 * Combo items carry their descriptor under the item index as a string key; descriptors are
	 * compared by identity, and if none matches, item 0 is selected.
	 */
	private void selectAuthenticationProperties(Composite parent, StackLayout stackLayout, LoginInfoUIProviderElementDescriptor descriptor) {
		if (descriptor == null) {
			return; 												// null means there were no controls to choose from
		}
		int i;														// look for the index that the display string is for
		int index = 0;
		for (i = 0; i < authenticationType.getItemCount(); ++i) {
			LoginInfoUIProviderElementDescriptor loginInfoUIProviderElementDescriptor = (LoginInfoUIProviderElementDescriptor) authenticationType.getData(String.valueOf(i));
			if (descriptor == loginInfoUIProviderElementDescriptor) {
				index = i;
				break;
			}
		}
		authenticationType.select(index);							// in the UI ...
		switchAuthenticationProperties(descriptor, parent, stackLayout);
		updateRepositoryInformation();
	}

	private boolean isWindowsAuthPossible(LoginInfoUIProviderElementDescriptor descriptor) {
		
		// Descriptors for any other provider class are allowed without a platform check.
		if (descriptor.getProviderClassName().equals(IntegratedWindowsLoginInfoUIProvider.class.getName())) {
			// only offer integrated Windows authentication where it is possible
			return AbstractLoginInfo.isWindowsAuthPossible();
		}
		return true;
	}

	private boolean isKerberosButNotEnabled(LoginInfoUIProviderElementDescriptor descriptor) {
		// Recognized by its display name; any other name is never treated as disabled Kerberos.
		if (descriptor.getName().equals("Kerberos/SPNEGO")) { //$NON-NLS-1$
			return !AbstractLoginInfo.isKerberosPossible();
		}
		return false;
	}
	/**
	 * Walks the already filtered combo items and builds one panel per descriptor, adding a
	 * remember-password checkbox to panels whose login info has a password. The single
	 * rememberPassword field is reassigned for each such panel, so it ends up holding the last one
	 * created, while every checkbox toggles the same fSavePassword.
	 */
	private void createAuthenticationProperties(Composite authProperties) {
		int i;
		for (i = 0; i < authenticationType.getItemCount(); ++i) {
			LoginInfoUIProviderElementDescriptor descriptor = (LoginInfoUIProviderElementDescriptor) authenticationType.getData(String.valueOf(i));
			if (!isKerberosButNotEnabled(descriptor) && isWindowsAuthPossible(descriptor)) {
				LoginProperties properties = new LoginProperties();
				properties.fProvider = descriptor.createImplementation();
				properties.fControl = properties.fProvider.createContents(authProperties, this);

				
				if (properties.fProvider.getLoginInfo().hasPassword()) {
					rememberPassword = new Button((Composite) properties.fControl, SWT.CHECK);
					rememberPassword.setText(Messages.RepositoryCreationPart_14); 
					rememberPassword.setSelection(fRepositoryInformation.fSavePassword);
					rememberPassword.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							fRepositoryInformation.fSavePassword = !fRepositoryInformation.fSavePassword;
						}
					});
				}
				authenticationPropertyControlMap.put(descriptor, properties);
			}
		}
	}
	/**
	 * The data key counts only the items actually added, so key "n" always names item n; lookups
	 * by selection index depend on this.
	 */
	private void populateAuthenticationTypeSelection(Combo combo) {
		// get all possible authentication types
		List<LoginInfoUIProviderElementDescriptor> descriptors = LoginInfoUIProviderExtensionReader.INSTANCE.getDescriptors();
		int i = 0;
		for (LoginInfoUIProviderElementDescriptor descriptor : descriptors) {
			if (!isKerberosButNotEnabled(descriptor) && isWindowsAuthPossible(descriptor)) {
				combo.add(descriptor.getName()); 				// add the name ...
				combo.setData(String.valueOf(i),descriptor); 	// associated with the descriptor ...
				++i;
			}
		}
	}

	private LoginInfoUIProviderElementDescriptor getCurrentLoginInfoProviderDescriptor() {
		if (authenticationType == null) {
			return null;
		}
		// With no selection the index is -1, key "-1" holds no data, and null is returned.
		return (LoginInfoUIProviderElementDescriptor) authenticationType.getData(String.valueOf(authenticationType.getSelectionIndex()));
	}
	
	/**
	 * Prefers the provider already stored on the RepositoryInfo, otherwise the panel provider of
	 * the selected type; null when neither exists.
	 */
	private ILoginInfoUIProvider getCurrentLoginInfoUIProvider() {
		if (fRepositoryInformation.fProvider == null) {
			LoginInfoUIProviderElementDescriptor descriptor = getCurrentLoginInfoProviderDescriptor();
			if (descriptor != null) {
				LoginProperties loginProperties = authenticationPropertyControlMap.get(descriptor);
				return loginProperties.fProvider;
			} else
				return null;
		} else
			return fRepositoryInformation.fProvider;
	}
	

	/**
	 * Frees resources used by the receiver.
	 */
	public void dispose() {
		// Commits the current texts of both combos to their saved history.
		uriCombo.addToHistory();
		nameCombo.addToHistory();
	}
	
	private Preferences getConfigPrefs() {
		// Instance-scope preferences of this plug-in, under a child node named after the runtime
		// class.
		IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
	 	Preferences edilogPrefs = prefs.node(getClass().getName());
		return edilogPrefs;
	}

	/**
	 * Sets the name field with a name suggestion based on the URI field.
	 */
	private void setSuggestedName() {
		try {
			URI uri = new URI(uriCombo.getCombo().getText().trim());
			String hostnamePart = uri.getHost();
			if (hostnamePart != null) {
				nameCombo.getCombo().setText(hostnamePart); 
			}
		} catch (URISyntaxException e) {}
	}

	/**
	 * Method that updates the local repository information from the text fields.
	 */
	protected void updateRepositoryInformation() {
		if (!initialized)
			return;
		LoginInfoUIProviderElementDescriptor currentDescriptor = getCurrentLoginInfoProviderDescriptor();
		if (currentDescriptor != null) {
			LoginProperties loginProperties = authenticationPropertyControlMap.get(currentDescriptor);
			ILoginInfoUIProvider oldLoginProvider = fRepositoryInformation.fProvider;
			// hasPassword is refreshed only when the provider changes, so it always describes the
			// current provider.
			if (oldLoginProvider != loginProperties.fProvider) {
				fRepositoryInformation.fProvider = loginProperties.fProvider;
				fRepositoryInformation.hasPassword = loginProperties.fProvider.getLoginInfo().hasPassword();
			}
		}
		String newText = uriCombo.getCombo().getText().trim();
		String oldText = fRepositoryInformation.fURI;
		if (!newText.equals(oldText))
			fRepositoryInformation.fURI = newText;
		
		newText = nameCombo.getCombo().getText();
		oldText = fRepositoryInformation.fName;
		if (!newText.equals(oldText)) {
			fRepositoryInformation.fName = newText;
		}
		
		// An invalid timeout is stored as -1; updateErrorState reports it.
		int newTimeOut = parseTimeout(timeoutText.getText());
		int timeout = fRepositoryInformation.fTimeout;
		if (newTimeOut != timeout)
			fRepositoryInformation.fTimeout = newTimeOut;
		
		boolean newBoolean = autoLogin.getSelection();
		boolean oldBoolean = fRepositoryInformation.fAutoLogin; 
		if (newBoolean != oldBoolean) 
			fRepositoryInformation.fAutoLogin = newBoolean;
		
		// Without a password the save flag is forced to true; otherwise it follows the
		// remember-password checkbox.
		if (fRepositoryInformation.hasPassword) {
			
			newBoolean = rememberPassword.getSelection();	
		} else {
			
		    newBoolean = true;
		}
		oldBoolean = fRepositoryInformation.fSavePassword; 
		if (newBoolean != oldBoolean) 
			fRepositoryInformation.fSavePassword = newBoolean;
		
		// Every write-back ends with a revalidation, so the status always reflects the latest
		// values.
		updateErrorState();
	}

	/**
	 * Method that updates the UI from the local repository information.  Returns the
	 * list of required widgets whose contents were changed by this update.
	 * 
	 * @return List
	 */
	private List updateWidgets() {
		// Records only the URI combo when its text is replaced; the constructor's modify listener
		// counts this entry as a user edit.
		List requiredUpdated = new ArrayList(2);
		String oldText = uriCombo.getCombo().getText();
		String newText = fRepositoryInformation.fURI; 
		if (!oldText.equals(newText)) {
			uriCombo.getCombo().setText(newText);
			requiredUpdated.add(uriCombo.getCombo());
		}
		
		oldText = nameCombo.getCombo().getText();
		newText = fRepositoryInformation.fName;
		if (!oldText.equals(newText)) {
			nameCombo.getCombo().setText(newText);
		}
		
		try {
			URI uri = new URI(uriCombo.getCombo().getText().trim());
			String hostnamePart = uri.getHost();
			if (newText != null
					&& newText.trim().length() > 0
					&& !newText.equals(hostnamePart)) {
				nameOverriden = true;
			}
		} catch (URISyntaxException e) {}
		
		if (!newText.equals(partName)) {
			partName = newText;
		}
		
		oldText = timeoutText.getText();
		int timeout = fRepositoryInformation.fTimeout;
		// Clamps the stored timeout to 0..9999 so it fits the 4-character field; -1 is shown as
		// "0".
		if (timeout < 0)
			timeout = 0;
		
		if (timeout > ALREADY_EXISTS)
			timeout = ALREADY_EXISTS;
		newText = Integer.toString(timeout);
		if (!oldText.equals(newText)) {
			timeoutText.setText(newText);
		}
		
		boolean oldBoolean = autoLogin.getSelection();
		boolean newBoolean = fRepositoryInformation.fAutoLogin;
		if (oldBoolean != newBoolean)
			autoLogin.setSelection(newBoolean);
		
		if (fRepositoryInformation.hasPassword) {
			
			oldBoolean = rememberPassword.getSelection();			
			newBoolean = fRepositoryInformation.fSavePassword;
			if (oldBoolean != newBoolean)
				rememberPassword.setSelection(newBoolean);
		}	
		try {
			// Refills the current provider's panel from its own login info, keeping it in step
			// with the save-password flag.
			getCurrentLoginInfoUIProvider().populate(
					getCurrentLoginInfoUIProvider().getLoginInfo(),
					fRepositoryInformation.fSavePassword);
		} catch (SavedPasswordNotObtainedException e) {}
		
		return requiredUpdated;
	}
	
	private boolean repositoryExists(String uri) {
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repos.length; i++) {
			ITeamRepository repository = repos[i];
			if (repository != fRepositoryInformation.fTeamRepository) {
				String repoUri = repository.getRepositoryURI();
				if (repoUri.equalsIgnoreCase(uri))
					return true;
				if (uri.endsWith("/"))//$NON-NLS-1$
					if (repoUri.equalsIgnoreCase(uri.substring(0, uri.length() - 1)))
						return true;
				if (repoUri.equalsIgnoreCase(uri + '/'))
					return true;
			}
		}
		return false;
	}

	private void updateErrorState() {
		if (!initialized)
			return;
		
		// Resets the decoration first so a URI that became valid loses the error icon.
		fURIDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		List fields = new ArrayList();
		
		List reqFields = (List) requiredFields.get(generalFieldsKey);
		if (reqFields != null)
			fields.addAll(reqFields);
		
		Iterator it = fields.iterator();
		while (it.hasNext()) {
			Object field = (Object) it.next();
			if (field == uriCombo) {
				// Zero means valid; any other code stops the check with the matching message.
				int validationCode = validateURI();
				if (validationCode != 0) {
					String message = getURIErrorMessage(validationCode);
					fSite.setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", message)); //$NON-NLS-1$
					fURIDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
					return;
				}
			}
		}
		String timeout = timeoutText.getText();
		// A timeout error leaves the URI decoration at its "required" image.
		if (parseTimeout(timeout) == -1) {
			fSite.setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.RepositoryCreationPart_20)); //$NON-NLS-1$
			return;
		}
		
		ILoginInfoUIProvider provider = getCurrentLoginInfoUIProvider();
		if (provider != null) {
			// The provider's own status is reported only when the URI and timeout checks pass.
			IStatus status = provider.getValidationStatus();
			if (status != null && !status.isOK()) {
				fSite.setStatus(status);
				return;
			}
		}
		fSite.setStatus(null);
	}
	
	/**
	 * Rejects empty text and any non-digit, so signs are refused; "12a" and "-5" give -1, "30"
	 * gives 30. Digit strings above 9999, or too long for an int, also give -1.
	 */
	private int parseTimeout(String timeout) {
		if (timeout.length() == 0)
			return -1;
		
		for (int i = 0; i < timeout.length(); i++) {
			char ch = timeout.charAt(i);
			if ('0' > ch || ch > '9') {
				return -1;
			}
		}

		try {
			int t = Integer.parseInt(timeout);
			if(t<0)
				return -1;
			if(t> ALREADY_EXISTS)
				return -1;
			
			return t;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private int validateURI() {
		String uri = uriCombo.getCombo().getText().trim();
		// Checks spaces first, then duplicates among known repositories, and only then the
		// transport factory's URL validation.
		int spaces = uri.indexOf(" ");//$NON-NLS-1$
		int validationCode;
		if (spaces != -1) {
			validationCode = NO_SPACES;
		}
		else {
			if (repositoryExists(uri))
				validationCode = ALREADY_EXISTS;
			else
				validationCode = TeamServerFactory.INSTANCE.validateURL(uri);
		}
		return validationCode;
	}

	private String getURIErrorMessage(int validationCode) {
		switch (validationCode) {
		// Unknown codes fall through to the same message as codes 0 and 1.
		default:
		case 0:
			return Messages.RepositoryCreationPart_27;
		case 1:
			return Messages.RepositoryCreationPart_27;
		case 2:
			return Messages.RepositoryCreationPart_24;
		case 3:
			return Messages.RepositoryCreationPart_22;
		case 4:
			return Messages.RepositoryCreationPart_23;
		case ALREADY_EXISTS:
			return Messages.RepositoryCreationPart_25;
		case NO_SPACES:
			return Messages.RepositoryCreationPart_26;
		}
	}

	/**
	 * Shown from construction onward; updateErrorState only swaps its image.
	 */
	private void addDecorations() {
		fURIDecoration = new ControlDecoration(uriCombo.getControl(), SWT.TOP | SWT.LEFT);
		fURIDecoration.
			setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
					FieldDecorationRegistry.DEC_REQUIRED).
					getImage());
		fURIDecoration.show();
		
	}

	/**
	 * Sets focus to a specific widget the first time this part's composite is created
	 */
	public void setDefaultFocus() {
		uriCombo.getControl().setFocus();
	}
	
	/**
	 * Enables all of the controls in the container
	 */
	public void enableComposite(Composite comp, boolean enable) {
		Control[] children = comp.getChildren();
		if (children == null || children.length == 0) {
			return;
		}
		Control[] controls = children;
		for (int i = 0, max = children.length; i < max; i++) {
			Control child = controls[i];
			// Recurses into nested composites but treats a Combo as one control and enables it
			// directly.
			if (child instanceof Composite && !(child instanceof Combo)) {
				enableComposite((Composite)child, enable);
			} else {
				child.setEnabled(enable);
			}
		}
	}

	/**
	 * The new top control appears only after the parent is laid out again; a provider whose panel
	 * is null leaves the current panel showing.
	 */
	private void switchAuthenticationProperties(LoginInfoUIProviderElementDescriptor descriptor, Composite parent, StackLayout stackLayout) {
		LoginProperties properties = authenticationPropertyControlMap.get(descriptor);
		if (properties.fControl != null) {
			stackLayout.topControl = properties.fControl;
			parent.layout();
		}
	}
	
	@Override
	public void validate() {
		updateErrorState();
	}
}
