package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationChoicePage.ComponentChoice;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.wizards.ChainedWizard;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard for choosing a new configuration for the component. Sub-components
 * are included in the chooser.
 *
 */
public class ComponentConfigurationPickerWizard extends ChainedWizard {

	/**
	 * Container object for user provided input configuring the arguments that
	 * get passed along
	 *
	 */
	public static class ConfigurationPickerInput {

		/**
		 * Mode specifying as how this page is to be used/treated e.g Add
		 * vs. Replace
		 */
		public enum ConfigurationPickerMode {
			ADD_COMPONENT, REPLACE_COMPONENT, NON_SPECIFIC
		};

		private final ConfigurationPickerMode fMode;
		private final boolean fHierarchyAware;

		/**
		 * @param configurationPickerMode
		 *            representing the use of this picker
		 * @param selectHierarchy
		 *            true if the picker is hierarchy aware
		 */
		public ConfigurationPickerInput(ConfigurationPickerMode configurationPickerMode, boolean selectHierarchy) {
			this.fMode = configurationPickerMode;
			this.fHierarchyAware = selectHierarchy;
		}

		/**
		 * @return the {@link ConfigurationPickerMode}
		 */
		public ConfigurationPickerMode getMode() {
			return fMode;
		}

		/**
		 * @return true if {@link ConfigurationPickerMode} is ADD_COMPONENT
		 */
		public boolean isAddComponent() {
			// Throws NullPointerException if the input was built with a null mode.
			return fMode.equals(ConfigurationPickerMode.ADD_COMPONENT);
		}

		/**
		 * @return true if {@link ConfigurationPickerMode} is REPLACE_COMPONENT
		 */
		public boolean isReplaceComponent() {
			return fMode.equals(ConfigurationPickerMode.REPLACE_COMPONENT);
		}

		/**
		 * @return true if the user requested that subcomponents should be
		 *         replaced as well
		 */
		public boolean isHierarchyAware() {
			return fHierarchyAware;
		}
	}

	/**
	 * Result class that will contain the resulting configuration and whether or
	 * not to replace the hierarchy depending on the page that was navigated to.
	 *
	 */
	public static class ComponentConfigurationPickerResult {
		/**
		 * May be null when no selection was made.
		 */
		private final ItemNamespace fItemNamespace;
		private final boolean fisReplaceWithHierarchy;

		/**
		 * @param itemNamespace
		 *            the {@link ItemNamespace}. can be null if no selection was
		 *            made
		 * @param isReplaceWithHierarchy
		 *            true if replace component and subcomponent
		 */
		public ComponentConfigurationPickerResult(ItemNamespace itemNamespace, boolean isReplaceWithHierarchy) {
			this.fItemNamespace = itemNamespace;
			this.fisReplaceWithHierarchy = isReplaceWithHierarchy;
		}

		/**
		 * @return the {@link ItemNamespace}
		 */
		public ItemNamespace getItemNamespace() {
			return this.fItemNamespace;
		}

		/**
		 * @return true if replace component and subcomponent
		 */
		public boolean isReplaceWithHierarchy() {
			return this.fisReplaceWithHierarchy;
		}
	}

	private final ConfigurationPickerInput configurationPickerInput;
	private final ComponentWrapper component;
	private final IWorkspaceHandle sourceWorkspace;
	private final IWorkspaceHandle additionalWorkspace;
	private final boolean filterSourceWorkspace;
	private final boolean allowFlowTargetsChoice;
	private final IPartResult<ComponentConfigurationPickerResult> callback;

	private String description;

	private ComponentConfigurationChoicePage choicePage;
	private WorkspacePickerPage fromWorkspacePage1;
	private PickBaselineChain pickBaselineChain;
	private WorkspacePickerPage fromSnapshotPage1;
	private SnapshotPickerPage fromSnapshotPage2;

	private JobRunner backgroundRunner = new JobRunner(false);
	private JobRunner foregroundRunner = new JobRunner(true);

	/**
	 * @param configurationPickerInput
	 *            {@link ConfigurationPickerInput} associated with the component
	 * @param component
	 *            the existing component wrapper
	 * @param sourceWorkspace
	 *            optional source workspace that will be offered as the default
	 * @param additionalWorkspace
	 *            optional additional workspace passed to the baseline chain
	 * @param filterSourceWorkspace
	 *            if true, the workspace picker excludes the source workspace
	 * @param allowFlowTargetsChoice
	 *            if true provide an option to choose flow targets
	 * @param callback
	 *            the callback for the result
	 */
	public ComponentConfigurationPickerWizard(ConfigurationPickerInput configurationPickerInput,
			ComponentWrapper component, IWorkspaceHandle sourceWorkspace,
			IWorkspaceHandle additionalWorkspace, boolean filterSourceWorkspace,
			boolean allowFlowTargetsChoice, IPartResult<ComponentConfigurationPickerResult> callback) {
		// Each check throws IllegalArgumentException. sourceWorkspace and additionalWorkspace may
		// be null.
		Assert.isLegal(configurationPickerInput != null);
		Assert.isLegal(component != null);
		Assert.isLegal(callback != null);

		this.configurationPickerInput = configurationPickerInput;
		this.component = component;
		this.sourceWorkspace = sourceWorkspace;
		this.additionalWorkspace = additionalWorkspace;
		this.filterSourceWorkspace = filterSourceWorkspace;
		this.allowFlowTargetsChoice = allowFlowTargetsChoice;
		this.callback = callback;
		// The Previous and Next buttons are always shown, because the page list changes with the
		// chosen option.
		setForcePreviousAndNextButtons(true);
		setWindowTitle(Messages.ReplaceComponentWizard_title);
		setDefaultPageImageDescriptor(ImagePool.REPLACE_COMPONENT_WIZBAN);
	}

	/**
	 * May be called before addPages. The value is kept and applied when the choice page is
	 * created.
	 */
	public void setDescription(String description) {
		this.description = description;
		if (choicePage != null) {
			choicePage.setDescription(description);
		}
	}

	@Override
	public void addPages() {
		// Replacing a component defaults to a baseline; every other mode defaults to a workspace.
		ComponentChoice defaultChoice = (configurationPickerInput.isReplaceComponent())
				? ComponentChoice.BASELINE : ComponentChoice.WORKSPACE;

		ITeamRepository repo = component.getRepository();
		choicePage = new ComponentConfigurationChoicePage(repo, sourceWorkspace,
				allowFlowTargetsChoice, defaultChoice);
		choicePage.setDescription(description);

		addPage(choicePage);
		pickBaselineChain = new PickBaselineChain(configurationPickerInput, repo, sourceWorkspace,
				additionalWorkspace, component.getComponent());
		pickBaselineChain.init(getPageChainSite());
		pickBaselineChain.setBaselinePageDescription(NLS.bind(Messages.ReplaceComponentWizard_selectBaselineDesc,
				component.getComponent().getName()));

		ITeamRepository repository = component.getRepository();
		// When filtering, the source workspace is excluded from the stream list.
		this.fromWorkspacePage1 = new WorkspacePickerPage(configurationPickerInput, repository,
				filterSourceWorkspace ? sourceWorkspace : null, WORKSPACES_OR_STREAMS.STREAMS);
		this.fromWorkspacePage1.setDesiredComponent(ItemId.forItem(component.getComponent()));

		addPage(fromWorkspacePage1);

		/* Workspace page */
		fromSnapshotPage1 = new WorkspacePickerPage(new ConfigurationPickerInput(configurationPickerInput.getMode(), false), repository, null, WORKSPACES_OR_STREAMS.BOTH);
		fromSnapshotPage1.setDescription(Messages.ReplaceComponentWizard_0);
		addPage(fromSnapshotPage1);

		/* Snapshot */
		fromSnapshotPage2 = new SnapshotPickerPage(backgroundRunner);
		fromSnapshotPage2.setDescription(Messages.ReplaceComponentWizard_1);
		addPage(fromSnapshotPage2);

		// Replaces the runner created at field initialization.
		foregroundRunner = new JobRunner(true);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_selectecomponentfromanywhere"); //$NON-NLS-1$
	}

	@Override
	public boolean performFinish() {

		// FLOWS passes null to the callback. The flow target was already saved on the choice page.
		switch (choicePage.getChoice()) {
		case FLOWS:
			callback.setResult(null);
			break;
		case BASELINE:
			callback.setResult(new ComponentConfigurationPickerResult(pickBaselineChain.getBaseline(),
					pickBaselineChain.traverseBaselineHierarchy()));
			break;
		case WORKSPACE:
			AbstractPlaceWrapper place = fromWorkspacePage1.getWorkspace();
			callback.setResult(new ComponentConfigurationPickerResult(WorkspaceNamespace.create(place.getWorkspace(),
					component.getComponent()), fromWorkspacePage1.replaceSubcomponents()));
			break;
		case SNAPSHOT:
			final SnapshotId snapshotId = fromSnapshotPage2.getSnapshotId();
			final ItemId<IComponent> componentId = ItemId.forItem(component.getComponent());

			// performFinish runs on the UI thread, so this captures the display used to deliver
			// the result later.
			final Display d = Display.getCurrent();
			// The snapshot is resolved in a job, so performFinish returns true before the callback
			// has a result. If the job fails, setResult is never called.
			foregroundRunner.enqueue(Messages.ReplaceComponentWizard_2, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
						throws TeamRepositoryException, FileSystemException, OperationFailedException {
					// 100 units: 20 to load the snapshot, 80 to resolve the component's namespace
					// in it.
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					ISnapshot snapshot = snapshotId.getSnapshot(progress.newChild(20));
					final ItemNamespace namespace = snapshot.getNamespaceFor(componentId, progress.newChild(80));
					// The result is handed back on the UI thread.
					d.asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.setResult(new ComponentConfigurationPickerResult(namespace, false));
						}
					});
				}
			});
			break;
		default:
			// Every ComponentChoice constant has a case, so this is reached only by a constant
			// added without one.
			return false;
		}

		return true;
	}

	@Override
	public List<IWizardPage> getPageOrder() {
		// Rebuilt on every call from the current choice. The choice page is always first.
		List<IWizardPage> result = NewCollection.arrayList();
		result.add(choicePage);
		switch (this.choicePage.getChoice()) {
		case BASELINE:
			result.addAll(pickBaselineChain.getPageOrder());
			break;
		case WORKSPACE:
			result.add(this.fromWorkspacePage1);
			break;
		case SNAPSHOT:
			result.add(this.fromSnapshotPage1);
			// Hands the workspace picked on the previous page to the snapshot page each time the
			// order is computed.
			this.fromSnapshotPage2.setWorkspace(this.fromSnapshotPage1.getWorkspace());
			result.add(this.fromSnapshotPage2);
			break;
		case FLOWS:
			// FLOWS has no further pages; the wizard can finish from the choice page.
			break;
		}
		return result;
	}
}
