/*
 * Lets a user pick OSLC resources to link for a given link type, in two steps: choose a service
 * provider and a picker, then open that picker and keep the references it returns. Two flows
 * exist. open() drives a ServiceProviderSelectionDialog. open2() drives a PickerSelectionDialog,
 * whose retriever builds each provider's picker lists through pickersForServiceProvider,
 * preferring local repository pickers and falling back to the provider's remote service document.
 * Both flows end in selectReferences, which opens either a local item picker or a remote
 * OSLCPickerDialog and stores the result in fPickedReferences, which stays null until open or
 * open2 has run.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.icu.text.Collator;
import com.ibm.team.calm.foundation.client.IServiceProviderClient;
import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PickerType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ServiceDocument;
import com.ibm.team.calm.foundation.common.linking.PickerDescription;
import com.ibm.team.calm.foundation.rcp.ui.internal.linking.ItemPickerDialogDescription;
import com.ibm.team.calm.foundation.rcp.ui.internal.linking.ItemPickerDialogRegistry;
import com.ibm.team.calm.foundation.rcp.ui.internal.linking.Messages;
import com.ibm.team.calm.foundation.rcp.ui.linking.PickerSelectionDialog.PickerRetriever;
import com.ibm.team.calm.foundation.rcp.ui.linking.PickerSelectionDialog.Pickers;
import com.ibm.team.calm.foundation.rcp.ui.linking.PickerSelectionDialog.SelectorArguments;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Holds the inputs for both flows and the outcome of the last open or open2 call, so
 * getPickedReferences is only meaningful after one of them returns.
 */
public class CALMResourcePickerDialog {

	private final CALMLinkTypeInformation fLinkType;
	/**
	 * Null when built by the deprecated repository-based constructor, since no project area is
	 * known there.
	 */
	private final ServiceProviderDescriptor fServiceProviderDescriptor;
	private final Collection<ServiceProvider> fServiceProviders;
	private final ITeamRepository fRepository;
	private final IRunnableContext fRunnableContext;
	private final Shell fShell;
	/**
	 * Reassigned by every open or open2 call; set to an empty set when the user cancels the first
	 * dialog.
	 */
	private Collection<OSLCReference> fPickedReferences;
	/**
	 * Passed to the provider dialog and to getPickerDescriptions when remote pickers are read;
	 * null from the constructors that do not take it.
	 */
	private final String fGlobalConfigurationParameter;

	public CALMResourcePickerDialog(Shell shell, IRunnableContext runnableContext, CALMLinkTypeInformation linkType,
			IProjectAreaHandle project, Collection<ServiceProvider> serviceProviders) {
		this(shell, runnableContext, linkType, project, serviceProviders, null);
	}

	public CALMResourcePickerDialog(Shell shell, IRunnableContext runnableContext, CALMLinkTypeInformation linkType,
			IProjectAreaHandle project, Collection<ServiceProvider> serviceProviders, String globalConfigurationParameter) {
		fRunnableContext = runnableContext;
		fLinkType = linkType;
		fServiceProviders = serviceProviders;
		// Assumes the project handle originates from an ITeamRepository; the cast fails otherwise.
		fRepository = (ITeamRepository) project.getOrigin();
		fServiceProviderDescriptor = new ServiceProviderDescriptor(linkType, project);
		fShell = shell;
		fGlobalConfigurationParameter = globalConfigurationParameter;
	}

	/**
	 * Resolves the link type id against the cache's available link types, then takes the service
	 * providers and project area from the same cache.
	 */
	public CALMResourcePickerDialog(Shell shell, IRunnableContext runnableContext, String linkType, CALMLinkingCache calmLinkingCache,
			String globalConfigurationParameter) {
		fRunnableContext = runnableContext;

		Collection<CALMLinkTypeInformation> cachedLinkTypes = calmLinkingCache.getAvailableLinkTypes();
		CALMLinkTypeInformation linkTypeInfo = null;
		for (CALMLinkTypeInformation cachedInfo : cachedLinkTypes) {
			ILinkType cachedLinkType = cachedInfo.getItemLinkType();
			// Compares against the item link type's id; the first matching entry wins if the cache
			// holds duplicates.
			if (linkType.equals(cachedLinkType.getLinkTypeId())) {
				linkTypeInfo = cachedInfo;
				break;
			}
		}

		// An id absent from the cache is rejected here with an IllegalArgumentException that
		// carries no message.
		if (linkTypeInfo == null) {
			// LinkType Descriptor not matching
			throw new IllegalArgumentException();
		}

		fLinkType = linkTypeInfo;
		fServiceProviders = calmLinkingCache.getServiceProviders(fLinkType);
		fRepository = (ITeamRepository) calmLinkingCache.getProjectArea().getOrigin();
		fServiceProviderDescriptor = new ServiceProviderDescriptor(fLinkType, calmLinkingCache.getProjectArea());
		fShell = shell;
		fGlobalConfigurationParameter = globalConfigurationParameter;
	}

	/**
	 * @deprecated use {@link #CALMResourcePickerDialog(Shell, IRunnableContext, CALMLinkTypeInformation, IProjectAreaHandle, Collection)}
	 */
	@Deprecated
	public CALMResourcePickerDialog(IWorkbenchWindow window, CALMLinkTypeInformation linkType,
			IProjectAreaHandle project, Collection<ServiceProvider> serviceProviders) {
		// Delegates to the Shell-based constructor with a null shell, using the window only as the
		// runnable context.
		this(null, window, linkType, project, serviceProviders);
	}

	/**
	 * @deprecated use {@link #CALMResourcePickerDialog(Shell, IRunnableContext, CALMLinkTypeInformation, IProjectAreaHandle, Collection)}
	 */
	@Deprecated
	public CALMResourcePickerDialog(IWorkbenchWindow window, CALMLinkTypeInformation linkType,
			ITeamRepository repository, Collection<ServiceProvider> serviceProviders) {
		fRunnableContext = window;
		fLinkType = linkType;
		fServiceProviders = serviceProviders;
		fRepository = repository;
		// No project area is available in this form, so no descriptor is built; the shell is taken
		// from the window instead.
		fServiceProviderDescriptor = null;
		fShell = window.getShell();
		fGlobalConfigurationParameter = null;
	}

	/**
	 * Returns the provider dialog's result, not the picker's, so OK can come back with an empty
	 * reference set when the second picker is cancelled.
	 */
	public int open() {
		final ServiceProviderSelectionDialog providerDialog = new
				ServiceProviderSelectionDialog(fLinkType, fServiceProviders, fRepository, fShell,
						fServiceProviderDescriptor, fGlobalConfigurationParameter);
		int result = providerDialog.open();
		if (result == Window.OK) {
			fPickedReferences = selectReferences(providerDialog);
		} else {
			fPickedReferences = Collections.emptySet();
		}
		return result;
	}

	public int open2() {
		SelectorArguments<ServiceProviderWrapper, PickerWrapper> args = new SelectorArguments<ServiceProviderWrapper, PickerWrapper>();
		// The target endpoint's display name tells the dialog what kind of resource is being
		// linked.
		args.linkTargetDisplayName = fLinkType.getItemLinkType().getTargetEndPointDescriptor().getDisplayName();
		args.serviceProviders = ServiceProviderWrapper.create(fServiceProviders);
		// The dialog calls this per provider: getPickersForProvider loads that provider's pickers,
		// and statusForError turns a load failure into a user-facing status for that provider.
		args.pickerRetriever = new PickerRetriever<ServiceProviderWrapper, PickerWrapper>() {

			@Override
			public Pickers<PickerWrapper> getPickersForProvider(ServiceProviderWrapper wrapper, IProgressMonitor monitor)
					throws TeamRepositoryException {
				return pickersForServiceProvider(wrapper.provider, monitor);
			}

			@Override
			public IStatus statusForError(TeamRepositoryException error, ServiceProviderWrapper wrapper) {
				return createUserLevelStatus(error, wrapper.provider);
			}

		};

		PickerSelectionDialog<ServiceProviderWrapper, PickerWrapper> pickerDialog =
				PickerSelectionDialog.create(fShell, args);
		int result = pickerDialog.open();
		if (result == Window.OK) {
			fPickedReferences = selectReferences(pickerDialog.getSelectedPicker());
		} else {
			fPickedReferences = Collections.emptySet();
		}
		return result;
	}

	/**
	 * Unwraps only one level of cause, then maps its type to a severity and message bound with the
	 * provider's host. For example, a TeamRepositoryException caused by a SocketTimeoutException
	 * gives a WARNING with the timeout message, while an unknown cause gives an ERROR about
	 * reading the service document. Authentication and timeout problems are warnings; permission
	 * and other failures are errors.
	 */
	private IStatus createUserLevelStatus(Exception ex, ServiceProvider provider) {
		final String ID = "com.ibm.team.calm.foundation.rcp.ui"; //$NON-NLS-1$
		Throwable target = ex.getCause() == null ? ex : ex.getCause();
		// URI.create throws IllegalArgumentException on a malformed service URL, and getHost
		// yields null when the URL has no host part.
		String host = URI.create(provider.getProviderServiceUrl()).getHost();
		Status status;
		if (target instanceof AuthenticationException) {
			status = new Status(IStatus.WARNING, ID, NLS.bind(Messages.ServiceProviderSelectionDialog_WARNING_SERVICE_PROVIDER_ACCESS_DENIED,
					host), target);
		} else if (target instanceof SocketTimeoutException) {
			status = new Status(IStatus.WARNING, ID, NLS.bind(Messages.ServiceProviderSelectionDialog_WARNING_SERVICE_PROVIDER_CONNECTION_TIMEOUT,
					host), target);
		} else if (target instanceof PermissionDeniedException) {
			status = new Status(IStatus.ERROR, ID,
					NLS.bind(Messages.ServiceProviderSelectionDialog_ERROR_SERVICE_PROVIDER_PERMISSION_DENIED, host), target);
		} else {
			status = new Status(IStatus.ERROR, ID,
					NLS.bind(Messages.ServiceProviderSelectionDialog_ERROR_ACCESSING_SERVICE_DOCUMENT, host), target);
		}
		return status;
	}

	/**
	 * Splits the monitor into two units: one for finding a local repository connection, one for
	 * fetching the remote service document. When a local project area is connected, registry
	 * pickers for the target resource id fill the lists first. The service document is fetched
	 * only if a list is still empty, and it fills only the empty lists. For example, with a local
	 * selection picker but no local creation picker, creation pickers come from the service
	 * document while selection keeps the local one.
	 */
	protected Pickers<PickerWrapper> pickersForServiceProvider(ServiceProvider provider, IProgressMonitor monitor)
			throws TeamRepositoryException {
		Pickers<PickerWrapper> result = new Pickers<PickerWrapper>();

		SubMonitor progress = SubMonitor.convert(monitor, 2);

		IServiceProviderClient calmFoundationClient =
				(IServiceProviderClient) fRepository.getClientLibrary(IServiceProviderClient.class);

		IProjectAreaHandle localProject;
		progress.setTaskName(Messages.ServiceProviderSelectionDialog_TASK_FIND_REPOSITORY_CONNECTION);
		localProject = calmFoundationClient.findRepositoryConnection(provider, progress.newChild(1));
		if (localProject != null) {
			String targetResourceId = provider
					.getLinkTypeInfo().getTargetResourceId();
			// PickerWrapper.create returns null when the registry has no description for this
			// type, so the null checks below skip that kind.
			PickerWrapper createWrapper = PickerWrapper.create(
					ItemPickerDialogRegistry.getItemPickerDescription(targetResourceId, PickerType.CREATION),
					localProject);
			if (createWrapper != null) {
				result.creationPickers.add(createWrapper);
			}
			PickerWrapper selectWrapper = PickerWrapper.create(
					ItemPickerDialogRegistry.getItemPickerDescription(targetResourceId, PickerType.SELECTION),
					localProject);
			if (selectWrapper != null) {
				result.selectionPickers.add(selectWrapper);
			}
		}

		// When both local pickers exist, no network request for the service document is made and
		// the second progress unit goes unused.
		if (result.creationPickers.isEmpty() || result.selectionPickers.isEmpty()) {
			progress.setTaskName(Messages.ServiceProviderSelectionDialog_TASK_RETRIEVE_REMOTE_DIALOG_INFO);
			ServiceDocument serviceDocument = calmFoundationClient.fetchServiceDocument(provider, progress.newChild(1));
			// A null service document leaves the empty lists empty rather than failing.
			if (serviceDocument != null) {
				if (result.creationPickers.isEmpty()) {
					result.creationPickers.addAll(
							PickerWrapper.create(sortPickers(serviceDocument.getPickerDescriptions(
									PickerType.CREATION, fLinkType, fGlobalConfigurationParameter)
									)));
				}
				if (result.selectionPickers.isEmpty()) {
					result.selectionPickers.addAll(
							PickerWrapper.create(sortPickers(serviceDocument.getPickerDescriptions(
									PickerType.SELECTION, fLinkType, fGlobalConfigurationParameter)
									)));
				}
			}
		}
		return result;
	}

	/**
	 * Orders pickers by title with the shared locale-aware collator; entries that are null or have
	 * a null title sort last. The comparator returns 1 when only the left title is null, pushing
	 * it after any titled entry.
	 */
	private List<PickerDescription> sortPickers(List<PickerDescription> pickerDescriptions) {
		Comparator<PickerDescription> pickerDescriptionComparator = new Comparator<PickerDescription>() {
			Collator collator = CollatorCache.getInstance();
			@Override
			public int compare(PickerDescription p1, PickerDescription p2) {
				String left = p1 != null ? p1.getTitle() : null;
				String right = p2 != null ? p2.getTitle() : null;

				if (left == null && right == null) {
					return 0;
				}
				if (left == null) { // Move the null stuff at the bottom
					return 1;
				}
				if (right == null) {
					return -1;
				}

				return collator.compare(left, right);
			}
		};
		// A null or single-element input is returned as the same list object; longer lists are
		// sorted into a copy, so the caller's list is never reordered.
		if (pickerDescriptions == null || pickerDescriptions.size() <= 1) {
			return pickerDescriptions;
		}

		List<PickerDescription> sorted = new ArrayList<PickerDescription>(pickerDescriptions);
		Collections.sort(sorted, pickerDescriptionComparator);
		return sorted;
	}

	/**
	 * SWT dialogs must open on the display thread. When called from another thread, syncExec
	 * blocks until open2 finishes, so the references read afterwards are the ones just picked.
	 * open2's return code is discarded, so a cancel shows up only as an empty collection.
	 */
	public Collection<OSLCReference> openAndGetResults() {
		Runnable doOpen = new Runnable() {
			@Override
			public void run() {
				open2();
			}
		};
		Display display = fShell.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			doOpen.run();
		} else {
			display.syncExec(doOpen);
		}
		return getPickedReferences();
	}

	public Collection<OSLCReference> getPickedReferences() {
		return fPickedReferences;
	}

	/**
	 * Selects the desired reference picker and displays it.
	 *
	 * @param providerDialog Dialog where user chose service provider and picker
	 *
	 * @return Selected links from dialog
	 */
	private Collection<OSLCReference> selectReferences(ServiceProviderSelectionDialog providerDialog) {
		// A local item picker description chosen in the provider dialog takes priority; otherwise
		// the remote OSLC picker description is used.
		if (providerDialog.getItemPickerDescription() != null) {
			ItemPickerDialogDescription pickerDialogDescription =
					providerDialog.getItemPickerDescription();
			if (pickerDialogDescription != null) {
				return selectResourcesWithRepositoryConnection(pickerDialogDescription, providerDialog.getLocalProject());
			}
		}
		return selectResourcesWithRemotePickerDialog(providerDialog.getOSLCPickerDescription());
	}

	/**
	 * A PickerWrapper holds exactly one picker kind, enforced in its constructor, so this dispatch
	 * on isOslcPicker always has a picker to open.
	 */
	private Collection<OSLCReference> selectReferences(PickerWrapper picker) {
		Collection<OSLCReference> result;
		if (picker.isOslcPicker()) {
			result = selectResourcesWithRemotePickerDialog(picker.getOslcPicker());
		} else {
			result = selectResourcesWithRepositoryConnection(picker.getSwtPicker(), picker.getProjectArea());
		}
		return result;
	}

	/**
	 * Selects resources using a base Picker Dialog and a local project descritpion.
	 *
	 * @param pickerDesc Reference picker to use for picking resources
	 * @param project Local project description to use to populate the reference picker
	 *
	 * @return Selected references or empty if none
	 */
	private Collection<OSLCReference> selectResourcesWithRepositoryConnection(ItemPickerDialogDescription pickerDesc,
			IProjectAreaHandle project) {
		try {
			// Two local dialog styles exist. AbstractItemPickerDialog opens with the shell,
			// project and runnable context. Any other picker is opened against a workbench window.
			IItemPickerDialog pickerDialog = pickerDesc.getPickerDialog();
			if (pickerDialog instanceof AbstractItemPickerDialog) {
				if (fLinkType != null) {
					// Only the first picker id configured for this picker type is applied as the
					// item type; a null or empty list leaves the dialog's default.
					List<String> pickerIds = fLinkType.getPickerIds(pickerDesc.getPickerType());
					if (pickerIds != null && pickerIds.size() > 0) {
						((AbstractItemPickerDialog) pickerDialog).setCalmItemType(pickerIds.get(0));
					}
				}
				if (((AbstractItemPickerDialog) pickerDialog).open(fShell, project, fRunnableContext) == Window.OK) {
					return pickerDialog.getReferences();
				}
			} else {
				IWorkbenchWindow window;
				// The runnable context is used as the window when it is one; otherwise the
				// workbench's active window is used.
				if (fRunnableContext instanceof IWorkbenchWindow) {
					window = (IWorkbenchWindow) fRunnableContext;
				} else {
					window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				}
				if (pickerDialog.open(project, window) == Window.OK) {
					return pickerDialog.getReferences();
				}
			}
		} catch (TeamRepositoryException ex) {
			String message = NLS.bind(Messages.CALMResourcePickerDialog_ERROR_RETRIEVE_LOCAL_DIALOG,
					ex.getLocalizedMessage());
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.rcp.ui", //$NON-NLS-1$
					IStatus.ERROR, message, ex);
			ErrorDialog.openError(fShell,
					Messages.CALMResourcePickerDialog_ERROR_TITLE, message, status);
		}
		// Reached on cancel as well as on error, so callers cannot tell the two apart from the
		// return value.
		return Collections.emptySet();
	}

	/**
	 * Selects resources using the generic OSLC Picker Dialog which displays
	 * the HTML page pointed by the URI in the picker description.
	 *
	 * @param pickerDesc Description of picker dialog to use
	 *
	 * @return Selected references or empty if none
	 */
	private Collection<OSLCReference> selectResourcesWithRemotePickerDialog(PickerDescription pickerDesc) {
		// The remote dialog is built straight from the picker description; cancelling yields an
		// empty set.
		OSLCPickerDialog dialog = new OSLCPickerDialog(fShell, pickerDesc);
		if (dialog.open() == Window.OK) {
			return dialog.getReferences();
		}
		return Collections.emptySet();
	}

	/**
	 * Value object pairing a link type with a project area. equals and hashCode both cover the two
	 * fields and accept nulls, and getClass comparison means only exact ServiceProviderDescriptor
	 * instances can be equal.
	 */
	class ServiceProviderDescriptor {
		private final CALMLinkTypeInformation fCalmLinkType;
		private final IProjectAreaHandle fProjectArea;

		private ServiceProviderDescriptor(CALMLinkTypeInformation calmLinkType, IProjectAreaHandle project) {
			fCalmLinkType = calmLinkType;
			fProjectArea = project;
		}

		CALMLinkTypeInformation getLinkTypeInformation() {
			return fCalmLinkType;
		}

		@Override
		public int hashCode() {
			// Combines both field hashes with multiplier 31; with both fields null the result is
			// 31 * (31 * 1 + 0) + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fCalmLinkType == null) ? 0 : fCalmLinkType.hashCode());
			result = prime * result + ((fProjectArea == null) ? 0 : fProjectArea.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ServiceProviderDescriptor other = (ServiceProviderDescriptor) obj;
			if (fCalmLinkType == null) {
				if (other.fCalmLinkType != null) {
					return false;
				}
			} else if (!fCalmLinkType.equals(other.fCalmLinkType)) {
				return false;
			}
			if (fProjectArea == null) {
				if (other.fProjectArea != null) {
					return false;
				}
			} else if (!fProjectArea.equals(other.fProjectArea)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Simple wrapper for Service Providers.
	 */
	private static class ServiceProviderWrapper {
		final ServiceProvider provider;

		/**
		 * Builds one wrapper per provider, in the collection's iteration order.
		 */
		public static Collection<ServiceProviderWrapper> create(Collection<ServiceProvider> providers) {
			Collection<ServiceProviderWrapper> result = new ArrayList<ServiceProviderWrapper>(providers.size());
			for (ServiceProvider p : providers) {
				result.add(new ServiceProviderWrapper(p));
			}
			return result;
		}

		public ServiceProviderWrapper(ServiceProvider provider) {
			this.provider = provider;
		}

		@Override
		public String toString() {
			return provider.getProviderName();
		}
	}

	/**
	 * Simple wrapper for Remote and Local Pickers.
	 */
	private static class PickerWrapper {
		final PickerDescription oslcPicker;
		final ItemPickerDialogDescription swtPicker;
		final IProjectAreaHandle projectArea;

		/**
		 * Wraps remote descriptions only, each with null local picker and project area; the input
		 * must not be null, since its size is read first.
		 */
		public static Collection<PickerWrapper> create(Collection<PickerDescription> oslcPickers) {
			Collection<PickerWrapper> result = new ArrayList<PickerWrapper>(oslcPickers.size());
			for (PickerDescription d : oslcPickers) {
				result.add(new PickerWrapper(d, null, null));
			}
			return result;
		}

		/**
		 * Returns null instead of asserting for a missing local description, so callers can treat
		 * "no registered picker" as an optional case.
		 */
		public static PickerWrapper create(ItemPickerDialogDescription swtPicker, IProjectAreaHandle projectArea) {
			if (swtPicker == null) {
				return null;
			}
			return new PickerWrapper(null, swtPicker, projectArea);
		}

		private PickerWrapper(PickerDescription oslcPicker, ItemPickerDialogDescription swtPicker,
				IProjectAreaHandle projectArea) {
			this.oslcPicker = oslcPicker;
			this.swtPicker = swtPicker;
			this.projectArea = projectArea;
			// Exclusive-or of the two null tests. Both null gives true ^ true = false and both set
			// gives false ^ false = false, and either one throws IllegalArgumentException.
			Assert.isLegal(oslcPicker == null ^ swtPicker == null, "Must be a single picker type"); //$NON-NLS-1$
			// A local picker without a project area is rejected, because the local dialog needs a
			// project to open against.
			Assert.isLegal(swtPicker == null || projectArea != null, "Local pickers must have a project area"); //$NON-NLS-1$
		}

		public boolean isOslcPicker() {
			if (oslcPicker != null) {
				return true;
			}
			return false;
		}

		public PickerDescription getOslcPicker() {
			// Each getter asserts the matching kind, so calling the wrong one throws rather than
			// returning null.
			Assert.isLegal(isOslcPicker());
			return oslcPicker;
		}

		public ItemPickerDialogDescription getSwtPicker() {
			Assert.isLegal(!isOslcPicker());
			return swtPicker;
		}

		public IProjectAreaHandle getProjectArea() {
			return projectArea;
		}

		@Override
		public String toString() {
			// The label comes from whichever picker this wrapper holds.
			if (isOslcPicker()) {
				return getOslcPicker().getLabel();
			}
			return getSwtPicker().getLabel();
		}

	}
}
