/*
 * Status dialog that creates or edits one collaboration account for one of several providers. With
 * more than one provider, a combo chooses the provider. Each change of choice goes through
 * handleProviderChanged, which keeps the input edited for the previous provider. It then builds
 * the provider's contributed account control, or a placeholder when none is contributed, and fills
 * it from saved input or from a default computed in a background job. The control reports validity
 * through fAccountListener to the dialog status, which enables OK. Pressing OK stores a clone of
 * the control's info, which getAccountInfo returns afterwards.
 */
package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.provider.CollaborationProvider;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.provider.CollaborationProviderProxy;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.help.IHelpContextIds;
import com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener;
import com.ibm.team.foundation.client.util.FoundationJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to configure collaboration accounts or accounts.
 */
@SuppressWarnings("restriction")
public final class CollaborationAccountDialog extends StatusDialog
{
	/**
	 * Default size, used for the initial bounds and as the minimum width and height when the
	 * dialog is resized after a control change.
	 */
	private static final int DEFAULT_HEIGHT = 400;
	private static final int DEFAULT_WIDTH = 400;
	private Composite fAccountComposite = null;
	/**
	 * Account info per provider id, entered so far, so that switching back to a provider restores
	 * what was typed for it.
	 */
	private final Map<String,CollaborationAccountInfo> fAccountInfos = new HashMap<String, CollaborationAccountInfo>(4);
	/**
	 * Passes each status reported by the account control to updateStatus, which in turn drives
	 * updateButtonsEnableState.
	 */
	private final ICollaborationAccountListener fAccountListener = new ICollaborationAccountListener()
	{
		public void statusChanged(IStatus status)
		{
			Assert.isNotNull(status);
			updateStatus(status);
		}
	};
	/**
	 * Account UI contribution whose control is shown now; its id is compared to decide whether the
	 * control must be rebuilt.
	 */
	private CollaborationAccountUIProxy fCurrentContribution = null;
	ICollaborationAccountControl fCurrentControl = null;
	ICollaborationProvider fCurrentProvider = null;
	Composite fDialogComposite = null;
	final Collection<CollaborationUser> fCurrentIdentities;
	private CollaborationAccountInfo fCurrentInfo;
	private final String fDialogTitle;
	private Combo fProviderCombo = null;
	private final List<ICollaborationProvider> fProviderList;
	final Map<ICollaborationProvider,Boolean> fProviderMap;
	
	/**
	 * Creates a {@link CollaborationAccountDialog}.
	 * 
	 * @param parent the parent shell
	 * @param title the window title
	 * @param providers map of provider instances mapping to the enforce unique instance setting of the provider
	 * @param info the account info to configure or <code>null</code>
	 * @param identities the identities
	 */
	public CollaborationAccountDialog(Shell parent, String title, Map<ICollaborationProvider,Boolean> providers, CollaborationAccountInfo info, Collection<CollaborationUser> identities)
	{
		super(parent);
		Assert.isNotNull(title);
		Assert.isNotNull(providers);
		Assert.isLegal(!providers.isEmpty(), "Providers must not be empty."); //$NON-NLS-1$
		Assert.isNotNull(identities);
		Assert.isLegal(!identities.isEmpty(), "Identities must not be empty."); //$NON-NLS-1$
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fDialogTitle = title;
		fCurrentInfo = info;
		fCurrentIdentities = identities;
		// Copied into a LinkedHashMap and then into a list in the same order, so an index into
		// fProviderList matches the combo index of that provider.
		fProviderMap = new LinkedHashMap<ICollaborationProvider,Boolean>(providers);
		fProviderList = new ArrayList<ICollaborationProvider>(fProviderMap.keySet());
	}
	
	/**
	 * Creates a {@link CollaborationAccountDialog}.
	 * 
	 * @param parent the parent shell
	 * @param title the window title
	 * @param providers map of provider instances mapping to the enforce unique instance setting of the provider
	 * @param identities the identities
	 */
	public CollaborationAccountDialog(Shell parent, String title, Map<ICollaborationProvider,Boolean> providers, Collection<CollaborationUser> identities)
	{
		this(parent, title, providers, null, identities);
	}
	
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		
		shell.setText(fDialogTitle);
		
		// set bounds
		Rectangle rect = getParentShell().getBounds();
		// Centres the default-size shell on the parent and clamps it at 0. Example: a parent at
		// x=100 with width 800 gives 100+(800-400)/2=300; a parent at x=0 with width 200 gives
		// -100, which becomes 0.
		shell.setBounds(
				Math.max(0, rect.x + (rect.width - DEFAULT_WIDTH) / 2), 
				Math.max(0, rect.y + (rect.height - DEFAULT_HEIGHT) / 2), 
				DEFAULT_WIDTH, 
				DEFAULT_HEIGHT);
	}
	
	public void create()
	{
		super.create();
		// pack(true) replaces the configured size with the preferred size of the content and keeps
		// the location.
		getShell().pack(true);
	}
	
	/**
	 * Creates the account information.
	 * @return the {@link CollaborationAccountInfo} or <code>null</code> if none is available
	 */
	CollaborationAccountInfo createAccountInfo() 
	{
		// Returns the clone from info.clone() rather than the control's own instance, and null
		// when there is no control or the control has no info yet.
		if (fCurrentControl == null)
			return null;
		
		CollaborationAccountInfo info = fCurrentControl.getAccountInfo();
		if (info == null)
			return null;
		
		return info.clone();
	}
	
	protected Control createDialogArea(Composite parent)
	{
		Assert.isNotNull(parent);
		fDialogComposite = new Composite(parent, SWT.NONE);
		fDialogComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		fDialogComposite.setLayout(new GridLayout(1, false));
		// With a single provider no combo is built, and handleProviderChanged then always uses
		// index 0.
		if (fProviderList.size() > 1) // create provider selection UI
		{
			Group group = new Group(fDialogComposite, SWT.NONE);
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			group.setText(CollaborationMessages.CollaborationAccountDialog_2);
			group.setLayout(new GridLayout(2, false));
			Label label = new Label(group, SWT.NONE);
			label.setText(CollaborationMessages.CollaborationAccountDialog_3);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			fProviderCombo = new Combo(group, SWT.DEFAULT);
			{
				int selected = -1;
				int index = 0;
				int firstAvailable = -1;
				for (ICollaborationProvider provider : fProviderList)
				{
					String id = provider.getId();
					// Selection rules: the provider whose id matches the existing info wins.
					// Otherwise the first provider that does not enforce a single account and is
					// an auto-creating CollaborationProviderProxy is chosen, and failing that
					// index 0. Example: no info and three providers where only the second
					// qualifies gives a selection of 1.
					if (fCurrentInfo != null && id.equals(fCurrentInfo.getProviderId()))
						selected = index;
					if (selected == -1 && firstAvailable == -1)
					{
						// Cannot be null, because fProviderList holds exactly the keys of
						// fProviderMap.
						boolean enforceSingleton = fProviderMap.get(provider).booleanValue();
						if (!enforceSingleton && provider instanceof CollaborationProviderProxy)
						{
							CollaborationProviderProxy proxy = (CollaborationProviderProxy) provider;
							if (proxy.isAutoCreate())
								firstAvailable = index;
						}
					}
					fProviderCombo.add(provider.getDisplayName());
					index++;
				}
				if (selected == -1)
				{
					if (firstAvailable == -1)
						firstAvailable = 0;
					selected = firstAvailable;
				}
				fProviderCombo.select(selected);
			}
			fProviderCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Selecting another entry fires a modify event, which switches the account control.
			fProviderCombo.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					handleProviderChanged();
				}
			});
		}
		fAccountComposite = new Composite(fDialogComposite, SWT.NONE);
		fAccountComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		fAccountComposite.setLayout(layout);
		Link link = new Link(fDialogComposite, SWT.WRAP);
		link.setText(CollaborationMessages.CollaborationAccountDialog_0);
		link.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Starts at the focused control and walks up to the first control that listens for
				// SWT.Help, then fires a help event there, so help matches the focused field.
				// Nothing happens when no control has focus or none listens.
				for (Control control = fDialogComposite.getDisplay().getFocusControl(); control != null; control = control.getParent())
					if (control.isListening(SWT.Help))
					{
						control.notifyListeners(SWT.Help, new Event());
						break;
					}
			}
		});
		GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
		data.verticalIndent = 4;
		data.horizontalIndent = 4;
		link.setLayoutData(data);
		// Seeds the saved inputs with the account being edited, so the first control is filled
		// from it.
		if (fCurrentInfo != null)
			fAccountInfos.put(fCurrentInfo.getProviderId(), fCurrentInfo);
		// The first call builds the initial control. fCurrentProvider is still null, so there is
		// nothing to save yet.
		handleProviderChanged();
		Dialog.applyDialogFont(fDialogComposite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fDialogComposite, IHelpContextIds.HELP_CONTEXT_COLLABORATION_ACCOUNT_DIALOG);
		return fDialogComposite;
	}
	
	/**
	 * Returns the {@link CollaborationAccountInfo} configured by the user.
	 * @return the {@link CollaborationAccountInfo}
	 */
	public CollaborationAccountInfo getAccountInfo()
	{
		return fCurrentInfo;
	}
	
	/**
	 * Returns the account UI.
	 */
	CollaborationAccountUIProxy getAccountUI(ICollaborationProvider provider)
	{
		// Returns the first registered account UI whose provider id matches, or null when none
		// matches. When it has the same id as the current contribution, the current one is
		// returned instead of the registry entry.
		Assert.isNotNull(provider);
		String id = provider.getId();
		for (CollaborationAccountUIProxy proxy : CollaborationAccountUIRegistry.getInstance().getDescriptors())
			if (id.equals(proxy.getProviderId()))
			{
				if (fCurrentContribution != null && fCurrentContribution.getId().equals(proxy.getId()))
					return fCurrentContribution;
				return proxy;
			}
		return null;
	}
	
	/**
	 * Handles the provider dialog option changes.
	 */
	void handleProviderChanged()
	{
		// without a provider combo there is only a single provider
		int selection = fProviderCombo != null ? fProviderCombo.getSelectionIndex() : 0;
		ICollaborationProvider provider = fProviderList.get(selection);
		if (fCurrentProvider != null)
		{
			// Choosing the same provider again does nothing, so repeated modify events do not
			// rebuild the control.
			if (provider.getId().equals(fCurrentProvider.getId()))
				return;
			// Keeps the input of the provider being left before the switch.
			CollaborationAccountInfo info = createAccountInfo();
			if (info != null)
				fAccountInfos.put(fCurrentProvider.getId(), info);
		}
		// set current provider
		fCurrentProvider = provider;
		final CollaborationAccountUIProxy oldContribution = fCurrentContribution;
		fCurrentContribution = getAccountUI(fCurrentProvider);
		Shell shell = getShell();
		try
		{
			shell.setRedraw(false);
			boolean change = true;
			if (fCurrentContribution != null) // create provider specific control
			{
				final CollaborationAccountInfo info = fAccountInfos.get(fCurrentProvider.getId());
				// create ui control
				change = oldContribution == null || !fCurrentContribution.getId().equals(oldContribution.getId());
				if (change)
				{
					if (fCurrentControl != null) // dispose previous one
					{
						fCurrentControl.dispose();
						fCurrentControl = null;
					}
					// The configuration reads fCurrentProvider on each call, not a copy, so it
					// sees the provider instance assigned further down. With no saved info, the
					// default identity is the first one, and the constructor guarantees the
					// collection is not empty.
					fCurrentControl = fCurrentContribution.createControl(fAccountComposite, fAccountListener, new CollaborationAccountControlConfiguration() {
						@Override
						public boolean enforceSingletonAccount()
						{
							return fProviderMap.get(fCurrentProvider).booleanValue();
						}
						@Override
						public Collection<CollaborationUser> getIdentities()
						{
							return fCurrentIdentities;
						}
						@Override
						public CollaborationUser getIdentity()
						{
							if (info != null)
								return info.getUser();
							return fCurrentIdentities.iterator().next();
						}
						@Override
						public ICollaborationProvider getProvider()
						{
							return fCurrentProvider;
						}
					});
				}
				// initialize dialog data
				if (info != null)
					fCurrentControl.setAccountInfo(info);
				else
				{
					// Replaces the dialog's provider object with the service's instance for the
					// same id, so that the CollaborationProvider default-info path can be used.
					if (fCurrentProvider != null)
						fCurrentProvider = CollaborationCore.getCollaborationService().getProvider(fCurrentProvider.getId());
					if (fCurrentProvider instanceof CollaborationProvider)
					{
						final CollaborationProvider extended = (CollaborationProvider) fCurrentProvider;
						Job job = new FoundationJob(CollaborationMessages.CollaborationAccountDialog_7)
						{
							public IStatus runProtected(IProgressMonitor monitor)
							{
								// The default account info is computed off the UI thread for the
								// first identity, then applied on the UI thread through asyncExec.
								final CollaborationAccountInfo[] infos = new CollaborationAccountInfo[] { extended.createDefaultAccountInfo(fCurrentIdentities.iterator().next(), monitor) };
								fDialogComposite.getDisplay().asyncExec(new Runnable()
								{
									public void run()
									{
										// By the time this runs the control may have been disposed
										// or cleared by a later switch or by closing the dialog;
										// in that case the result is thrown away.
										if (fCurrentControl == null || fCurrentControl.getControl() == null || fCurrentControl.getControl().isDisposed())
											return;
										if (infos[0] == null)
											infos[0] = fCurrentControl.getAccountInfo(); // check maybe user entered something in the meanwhile in the control
										if (infos[0] != null)
											fCurrentControl.setAccountInfo(infos[0]);
									}
								});
								return Status.OK_STATUS;
							}
						};
						job.setPriority(Job.INTERACTIVE);
						job.setSystem(true);
						job.schedule();
					}
				}
			}
			else // create control for a provider without account UI
			{
				if (fCurrentControl != null)
				{
					fCurrentControl.dispose();
					fCurrentControl = null;
				}
				// Placeholder control for a provider that has no contributed account UI.
				fCurrentControl = new MissingCollaborationAccountControl(fAccountComposite, fCurrentProvider);
			}
			// Relayout only runs for a rebuilt control on a visible shell; during createDialogArea
			// the shell is not yet visible, and create() packs it instead. The final size is the
			// size from before pack, raised to at least 400 in each direction. For example,
			// 350x500 becomes 400x500.
			if (change && shell.isVisible())
			{
				fDialogComposite.layout(true, true);
				Point size = shell.getSize();
				shell.pack(true);
				shell.setSize(Math.max(DEFAULT_WIDTH, size.x), Math.max(DEFAULT_HEIGHT, size.y));
			}
			Dialog.applyDialogFont(fDialogComposite);
		}
		finally
		{
			// Redraw is switched back on in finally, so a failure while building the control does
			// not leave the shell frozen.
			shell.setRedraw(true);
		}
	}
	
	protected void okPressed()
	{
		// Replaced even when the result is null, so getAccountInfo returns null when no account
		// info could be taken from the control.
		fCurrentInfo = createAccountInfo();
		super.okPressed();
	}
	
	protected void updateButtonsEnableState(IStatus status)
	{
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null && !button.isDisposed())
			button.setEnabled(status.isOK() && status.getCode() == IStatus.OK);
	}
}
