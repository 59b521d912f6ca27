/*
 * Eclipse UI plug-in activator that keeps a static instance and provides preference stores, error
 * logging, image lookup and one process extension registry per repository URI. getPreferenceStore
 * wraps the bundle's persistent store in a ProcessUIPreferenceStore, and
 * getCombinedPreferenceStore chains that wrapper ahead of the shared text-editor store. start
 * copies the completed-report limit preference into the operation advice manager and registers a
 * listener that copies it again whenever it changes; stop removes that listener before the
 * platform shuts the bundle down. Image lookups that fail log a warning and return null rather
 * than throwing.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtensionRegistry;
import com.ibm.team.process.internal.ide.ui.extension.ProcessExtensionRegistry;
import com.ibm.team.process.internal.rcp.ui.ProcessUIPreferenceStore;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.framework.BundleContext;

public class ProcessIdeUIPlugin extends AbstractUIPlugin {

	// The process plug-in ID
	public static final String PLUGIN_ID = "com.ibm.team.process.ide.ui"; //$NON-NLS-1$

	/**
	 * Extension point IDs, given as simple names without the plug-in ID prefix.
	 */
	public static final String EXT_POINT_ID_ATTRIBUTE_VALUE_PROPOSALS_PROVIDERS = "attributeValueProposalProviders"; //$NON-NLS-1$

	public static final String EXT_POINT_ID_DETAIL_PROVIDER_FACTORIES = "detailProviderFactories"; //$NON-NLS-1$

	public static final String EXT_POINT_ID_DYNAMIC_ACTION_PROVIDERS = "dynamicActionProviders"; //$NON-NLS-1$

	public static final String EXT_POINT_ID_PROCESS_ASPECT_EDITOR_FACTORIES = "processAspectEditorFactories"; //$NON-NLS-1$

	public static final String ID_TEAM_ORGANIZATION_VIEW = "com.ibm.team.process.projectAreaExplorer"; //$NON-NLS-1$
	
	public static final String ID_PROCESS_TEMPLATE_EXPLORER_VIEW = "com.ibm.team.process.processTemplateExplorer"; //$NON-NLS-1$
	
	public static final String ID_OPERATION_ADVICE_VIEW = "com.ibm.team.process.operationAdviceView"; //$NON-NLS-1$

	/**
	 * Preference keys; they are read and written through getPreferenceStore, so values pass
	 * through the ProcessUIPreferenceStore wrapper.
	 */
	public static final String PREF_PROJECT_AREA_EDITOR_ZOOM = "projectAreaEditorZoom"; //$NON-NLS-1$
	
	public static final String PREF_ADVICE_VIEW_ORIENTATION = "adviceViewOrientation"; //$NON-NLS-1$
	
	public static final String PREF_ADVICE_VIEW_SELECT_ERRORS = "adviceViewSelectErrors"; //$NON-NLS-1$
	
	public static final String PREF_ADVICE_VIEW_SELECT_WARNINGS = "adviceViewSelectWarnings"; //$NON-NLS-1$
	
	public static final String PREF_ADVICE_VIEW_SHOW_FAILURES_ONLY = "showFailuresOnly"; //$NON-NLS-1$
			
	public static final String PREF_ADVICE_VIEW_OPEN_ON_NEW_REPORT = "teamAdvisor.openOnNewReport"; //$NON-NLS-1$
	
	public static final String PREF_ADVICE_VIEW_SHOW_TREE = "teamAdvisor.showTree"; //$NON-NLS-1$
	
	public static final String PREF_PROCESS_DEFINITION_EXPLORER_FILTER_PROCESS_DETAILS = "projectDefinitionExplorer.filterProcessDetails"; //$NON-NLS-1$

	public static final String PREF_PROJECT_AREA_EXPLORER_SHOW_ONLY_USER_TEAM_AREAS = "projectAreaExplorer.showOnlyUserTeamAreas"; //$NON-NLS-1$

	public static final String PREF_PROJECT_AREA_EXPLORER_FILTER_PROCESS_DETAILS = "projectAreaExplorer.filterProcessDetails"; //$NON-NLS-1$
	
	public static final String PREF_PROJECT_AREA_EXPLORER_INCLUDE_ARCHIVED = "projectAreaExplorer.includeArchived"; //$NON-NLS-1$
	
	public static final String PREF_TEAM_ARTIFACTS_NAVIGATOR_INCLUDE_ARCHIVED = "teamArtifactsNavigator.includeArchived"; //$NON-NLS-1$
	
	public static final String PREF_PROJECT_AREA_CONNECT_INCLUDE_ARCHIVED = "projectAreaConnect.includeArchived"; //$NON-NLS-1$
	
	public static final String PREF_PROJECT_AREA_EDITOR_INCLUDE_ARCHIVED = "projectAreaEditor.includeArchived"; //$NON-NLS-1$

	/**
	 * Keys into the workbench theme's color registry; ProcessItemDecorator looks up
	 * COLOR_MY_TEAM_AREAS_COLOR this way to highlight the user's team areas.
	 */
	public static final String COLOR_MY_TEAM_AREAS_COLOR = "com.ibm.team.process.ide.ui.myTeamAreasColor"; //$NON-NLS-1$

	public static final String COLOR_PROCESS_CONFIGURATION_EMPTY_CONFIGURATIONS_COLOR = "com.ibm.team.process.ide.ui.processConfiguration.emptyConfigurations.color"; //$NON-NLS-1$
	
	public static final String COLOR_CURRENT_ITERATION_COLOR = "com.ibm.team.process.ide.ui.currentIterationColor"; //$NON-NLS-1$

	public static final String PREF_LINK_WITH_SPECIFICATION_EDITOR = "linkWithSpecificationEditor"; //$NON-NLS-1$
	
	public static final String PREF_LINK_WITH_STATE_EDITOR = "linkWithStateEditor"; //$NON-NLS-1$
	
	public static final String PREF_LINK_WITH_CUSTOMIZATION_EDITOR = "linkWithCustomizationEditor"; //$NON-NLS-1$
		
	/**
	 * The only key start watches: a change to it is pushed straight into the operation advice
	 * manager.
	 */
	public static final String PREF_NUM_COMPLETED_REPORTS_TO_KEEP = "numCompletedReportsToKeep";  //$NON-NLS-1$
	
	public static final String PREF_USE_TEAM_THUMBNAIL_VIEWER = "useTeamThumbnailViewer"; //$NON-NLS-1$

	public static final String PREF_USE_ADMIN_THUMBNAIL_VIEWER = "useAdminThumbnailViewer"; //$NON-NLS-1$
	
	public static final String PREF_PROJECT_AREA_EXPLORER_SHOW_USERS = "projectAreaExplorer.showUsers"; //$NON-NLS-1$
	
	public static final String PREF_PROCESS_CONFIGURATION_FILTER_PERMISSIONS = "processConfiguration.filterPermissions"; //$NON-NLS-1$
	
	public static final String PREF_PROCESS_CONFIGURATION_FILTER_BEHAVIOR = "processConfiguration.filterBehavior"; //$NON-NLS-1$
	
	public static final String PREF_PROCESS_CONFIGURATION_FILTER_TEAM_CONFIGURATION = "processConfiguration.filterTeamConfiguration"; //$NON-NLS-1$
	
	public static final String PREF_PROCESS_CONFIGURATION_FILTER_PROJECT_CONFIGURATION = "processConfiguration.filterProjectConfiguration"; //$NON-NLS-1$
	
	public static final String PREF_PROCESS_CONFIGURATION_FILTER_EMPTY_CONFIGURATIONS = "processConfiguration.filterEmptyConfigurations"; //$NON-NLS-1$
	
	public static final String PREF_PROCESS_CONFIGURATION_SHOW_DESCRIPTION = "processConfiguration.showDescription"; //$NON-NLS-1$
	
	/**
	 * Editor IDs.
	 */
	public static final String PROJECT_AREA_EDITOR = "com.ibm.team.process.ProjectAreaEditor"; //$NON-NLS-1$
	
	public static final String TEAM_AREA_EDITOR = "com.ibm.team.process.TeamAreaEditor"; //$NON-NLS-1$
	
	public static final String PROCESS_DEFINITION_EDITOR = "com.ibm.team.process.ProcessDefinitionEditor"; //$NON-NLS-1$
	
	public static final String PROJECT_AREA_CONFIGURATION_EDITOR = "com.ibm.team.process.ProjectAreaConfigurationEditor"; //$NON-NLS-1$
	
	public static final String PROJECT_AREA_MULTI_EDITOR = "com.ibm.team.process.ProjectAreaMultiEditor"; //$NON-NLS-1$
	
	public static final String PROCESS_CUSTOMIZATION_EDITOR = "com.ibm.team.process.ProcessCustomizationEditor"; //$NON-NLS-1$
	
	public static final String PROCESS_STATE_EDITOR = "com.ibm.team.process.ProcessStateEditor"; //$NON-NLS-1$
	
	public static final String PROCESS_SPECIFICATION_EDITOR = "com.ibm.team.process.ProcessSpecificationEditor"; //$NON-NLS-1$
	
	public static final String CONTRIBUTOR_EDITOR = "com.ibm.team.process.ContributorEditor"; //$NON-NLS-1$

	/**
	 * Set by the constructor, so getDefault returns null until the platform has built this
	 * plug-in; if more than one instance is built, the last one wins.
	 */
	private static ProcessIdeUIPlugin fgDefault;

	/**
	 * Built on the first call to getCombinedPreferenceStore and reused after that.
	 */
	private IPreferenceStore fCombinedPreferenceStore;
	/**
	 * Created on the first call to getPreferenceStore and wraps the persistent bundle store.
	 */
	private ProcessUIPreferenceStore fProcessPreferenceStore;
	
	/**
	 * Raw map from repository URI string to IProcessExtensionRegistry, created lazily; it is read
	 * and written only inside the synchronized block of getProcessExtensionRegistry.
	 */
	private Map fProcessExtensionRegistryMap;
	/**
	 * The null check in start leaves this listener registered at most once per instance; stop uses
	 * the same reference to remove it.
	 */
	private IPropertyChangeListener fPreferenceListener;
	
	public static ProcessIdeUIPlugin getDefault() {
		return fgDefault;
	}
	
	public ProcessIdeUIPlugin() {
		fgDefault = this;
	}
	
	/**
	 * Uses a generic localized message, so callers who have no context of their own still produce
	 * an ERROR entry.
	 */
	public void log(Throwable exception) {
		log(Messages.ProcessIdeUIPlugin_18, exception); 
	}
	
	public void log(String message, Throwable exception) {
		// Always logs at ERROR severity with code IStatus.OK, tagged with this plug-in's ID.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, exception)); 
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * ChainedPreferenceStore takes a key's value from the first store that contains it, so process
	 * settings override the shared text-editor settings, and the editor store only fills in keys
	 * this plug-in does not define.
	 */
	public IPreferenceStore getCombinedPreferenceStore() {
		if (fCombinedPreferenceStore == null) {
			IPreferenceStore generalTextStore= EditorsUI.getPreferenceStore();
			// Calls the overridden getPreferenceStore, so the first store in the chain is the
			// ProcessUIPreferenceStore wrapper, not the raw bundle store.
			fCombinedPreferenceStore= new ChainedPreferenceStore(new IPreferenceStore[] { getPreferenceStore(), generalTextStore });
		}
		return fCombinedPreferenceStore;
	}
	
	public IPersistentPreferenceStore getPluginPreferenceStore() {
		 // Must call super, because getPreferenceStore is overridden; calling the overridden
		 // version here would recurse while fProcessPreferenceStore is still null. The cast relies
		 // on AbstractUIPlugin's store implementing IPersistentPreferenceStore.
		 return (IPersistentPreferenceStore)super.getPreferenceStore();
	}
	
	/**
	 * Overrides the inherited getter, so every caller, including start and the listener, gets the
	 * wrapper.
	 */
	public IPreferenceStore getPreferenceStore() {
		if (fProcessPreferenceStore == null) {
			fProcessPreferenceStore = new ProcessUIPreferenceStore(getPluginPreferenceStore()) {
				
				// Sends exceptions raised inside the wrapper to this plug-in's log as ERROR
				// entries.
				protected void log(Exception e) {
					ProcessIdeUIPlugin.this.log(e);
				}
				
			};
		}
		return fProcessPreferenceStore;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param pathRelativeToPlugin the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String pathRelativeToPlugin) {
		return getImageDescriptor(PLUGIN_ID, pathRelativeToPlugin);
	}

	/**
	 * Returns null when the descriptor can't be resolved, after logging a WARNING that names the
	 * path; a resolved descriptor is registered with JazzResources under its plug-in ID and path.
	 * Because it calls getDefault, the plug-in instance must already exist.
	 */
	public static ImageDescriptor getImageDescriptor(String pluginId, String pathRelativeToPlugin) {
		ImageDescriptor id = imageDescriptorFromPlugin(pluginId, pathRelativeToPlugin);
		if (id == null) {
			getDefault().log(new Status(IStatus.WARNING, PLUGIN_ID, 0, NLS.bind(Messages.ProcessIdeUIPlugin_0, pathRelativeToPlugin), null));
		} else {
			JazzResources.registerPath(id, pluginId, pathRelativeToPlugin);
		}
		return id;
	}

	private Map getProcessExtensionRegistryMap() {
		if (fProcessExtensionRegistryMap == null) {
			fProcessExtensionRegistryMap = new HashMap();
		}
		return fProcessExtensionRegistryMap;
	}

	/**
	 * Returns null for a null repository; otherwise each repository URI gets one registry, built
	 * from the first repository object seen with that URI. For example, two ITeamRepository
	 * objects with the same URI share one registry. The lookup and the insert sit in one
	 * synchronized block, so two threads can't both create a registry for the same URI.
	 */
	public IProcessExtensionRegistry getProcessExtensionRegistry(ITeamRepository repository) {
		IProcessExtensionRegistry registry = null;
		if (repository != null) {
			synchronized (this) {
				String uri = repository.getRepositoryURI();
				registry = (IProcessExtensionRegistry) getProcessExtensionRegistryMap().get(uri);
				if (registry == null) {
					registry = new ProcessExtensionRegistry(repository);
					getProcessExtensionRegistryMap().put(uri, registry);
				}
			}
		}
		return registry;
	}

	/*
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// super.start runs first so the bundle's preference store is ready before it is read
		// below.
		super.start(context);
		
		// The cast assumes ProcessClient returns the concrete OperationAdviceManager, because
		// setNumCompletedToKeep is called on that class.
		OperationAdviceManager operationAdviceManager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
		operationAdviceManager.setNumCompletedToKeep(getPreferenceStore().getInt(PREF_NUM_COMPLETED_REPORTS_TO_KEEP));
		
		if (fPreferenceListener == null) {
			fPreferenceListener= new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Filters events from the wrapper store down to the one key. The value is read
					// back from the store rather than taken from the event, so it goes through the
					// same getInt conversion as in start.
					if (event.getProperty().equals(PREF_NUM_COMPLETED_REPORTS_TO_KEEP)) {
						OperationAdviceManager operationAdviceManager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
						operationAdviceManager.setNumCompletedToKeep(getPreferenceStore().getInt(PREF_NUM_COMPLETED_REPORTS_TO_KEEP));
					}
				}
			};
			getPreferenceStore().addPropertyChangeListener(fPreferenceListener);
		}
	}

	/*
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Detaches the listener before super.stop, so preference changes made during or after
		// shutdown no longer reach the advice manager.
		if (fPreferenceListener != null) {
			getPreferenceStore().removePropertyChangeListener(fPreferenceListener);
		}
		
		super.stop(context);
	}
	
}
