package com.ibm.team.process.internal.ide.ui.settings.templates;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.io.IOException;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/**
 * Manager for templates.
 */
public class ProcessSourceTemplateManager {
	
	/**
	 * Creates context types on demand for ids that start with the preconditions or
	 * followup-actions prefix, so each change event gets its own type id.
	 */
	private static final class ProcessSourceContextTypeRegistry extends ContributionContextTypeRegistry {

		/**
		 * The part before '#' equals a base type id registered in getContextTypeRegistry, so
		 * getBaseTypeTemplates finds the base templates for these derived ids.
		 */
		static final String PRECONDITIONS_TYPE_PREFIX= "com.ibm.team.process.PreconditionsContextType#"; //$NON-NLS-1$
		static final String FOLLOWUP_ACTIONS_TYPE_PREFIX= "com.ibm.team.process.FollowupActionsContextType#"; //$NON-NLS-1$
		
		public TemplateContextType getContextType(String id) {
			TemplateContextType type= super.getContextType(id);
			// Only reached when no type is registered yet. A null id or an unknown prefix still
			// returns null. Once a type is added, super answers later lookups, so each id gets one
			// instance.
			if (type == null && id != null) { // context types for preconditions and followup actions in change events
				if (id.startsWith(PRECONDITIONS_TYPE_PREFIX)) {
					type= new PreconditionsContextType(id);
					addContextType(type);
				} else if (id.startsWith(FOLLOWUP_ACTIONS_TYPE_PREFIX)) {
					type= new FollowupActionsContextType(id);
					addContextType(type);
				}
			}
			return type;
		}
	}
	

	/**
	 * Preference key for the stored templates, built from the package name. Moving the class to
	 * another package changes the key, and previously stored templates are no longer found.
	 */
	private final static String TEMPLATES_KEY= ProcessSourceTemplateManager.class.getPackage().getName() + ".TEMPLATES_KEY"; //$NON-NLS-1$

	/**
	 * The context type registry.
	 */
	private ProcessSourceContextTypeRegistry fRegistry;

	/**
	 * The template store.
	 */
	private TemplateStore fTemplateStore;

	/**
	 * The singleton instance of the manager.
	 */
	private static ProcessSourceTemplateManager fgManager;	
	
	private ProcessSourceTemplateManager() {
	}
	
	/**
	 * @return the singleton manager.
	 */
	public synchronized static ProcessSourceTemplateManager getDefault() {
		// The method is synchronized, so concurrent first calls still share one instance.
		if (fgManager == null) {
			fgManager= new ProcessSourceTemplateManager();
		}
		return fgManager;
	}
	
	/**
	 * Returns the context type registry.
	 * 
	 * @return the registry
	 */
	protected ContextTypeRegistry getContextTypeRegistry() {
		// Built once on first use. getTemplateStore calls this method, so the registry always
		// exists before the store is created.
		if (fRegistry == null) {
			fRegistry= new ProcessSourceContextTypeRegistry();
			// just register the ones we use
			fRegistry.addContextType("com.ibm.team.process.EmptySpecificationContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.EmptyCustomizationContextType"); //$NON-NLS-1$
			fRegistry.addContextType(ProcessSpecificationContextType.PROCESS_SPECIFICATION_CONTEXT_TYPE);
			fRegistry.addContextType(ProjectConfigurationContextType.PROJECT_CONFIGURATION_CONTEXT_TYPE);
			fRegistry.addContextType("com.ibm.team.process.ProcessInitializationContextType"); //$NON-NLS-1$
			fRegistry.addContextType(ProjectPermissionsContextType.CONTEXT_TYPE);
			fRegistry.addContextType(ProjectPermissionsRoleContextType.CONTEXT_TYPE);
			fRegistry.addContextType(ProjectPermissionsOperationContextType.CONTEXT_TYPE);
			fRegistry.addContextType(ProjectBehaviorContextType.CONTEXT_TYPE);
			fRegistry.addContextType(ProjectBehaviorRoleContextType.CONTEXT_TYPE);
			fRegistry.addContextType(ProjectBehaviorOperationContextType.CONTEXT_TYPE);
			fRegistry.addContextType(TeamConfigurationContextType.CONTEXT_TYPE);
			fRegistry.addContextType("com.ibm.team.process.DevelopmentLineContextType"); //$NON-NLS-1$
			fRegistry.addContextType(TeamCustomizationContextType.CONTEXT_TYPE);
			fRegistry.addContextType("com.ibm.team.process.IterationContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.PermissionsContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.PermissionsRoleContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.PermissionsOperationContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.BehaviorContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.ChangeEventContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.BehaviorRoleContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.BehaviorOperationContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.PreconditionsContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.FollowupActionsContextType"); //$NON-NLS-1$
			fRegistry.addContextType("com.ibm.team.process.EmptyStateContextType"); //$NON-NLS-1$
			fRegistry.addContextType(ProcessStateContextType.PROCESS_STATE_CONTEXT_TYPE);
			fRegistry.addContextType("com.ibm.team.process.DevelopmentLineStateContextType"); //$NON-NLS-1$
		}
		return fRegistry;
	}
	
	/**
	 * Returns the template store.
	 * 
	 * @return the template store.
	 */
	protected TemplateStore getTemplateStore() {
		if (fTemplateStore == null) {
			fTemplateStore= new ContributionTemplateStore(getContextTypeRegistry(), ProcessIdeUIPlugin.getDefault().getPreferenceStore(), TEMPLATES_KEY);
			try {
				fTemplateStore.load();
			} catch (IOException e) {
				ProcessIdeUIPlugin.getDefault().log(e);
			}
		}
		return fTemplateStore;
	}
	
	/**
	 * Returns the context type with the given id.
	 * @param contextTypeId
	 * @return TemplateContextType
	 */
	public TemplateContextType getTemplateContextType(String contextTypeId) {
		return getContextTypeRegistry().getContextType(contextTypeId);
	}
	
	/**
	 * Returns an array containing the all the templates for the specific context type.
	 * 
	 * @param contextTypeId to identify the context type
	 * @return all templates of specific context type
	 */
	public Template[] getTemplates(String contextTypeId) {
		// For "com.ibm.team.process.PreconditionsContextType#1", the derived type's own templates
		// come first, then copies of the base type's templates.
		Template[] templates = getTemplateStore().getTemplates(contextTypeId);
		
		/* In case the template id contains '#', we handle that as a new type and get its base type templates as well. */
		Template[] baseTypeTemplates = getBaseTypeTemplates(contextTypeId);
		// With no '#' or no base templates, the store's array is returned unchanged.
		if (baseTypeTemplates != null && baseTypeTemplates.length > 0) {
			templates = mergeBaseTemplates(contextTypeId, templates, baseTypeTemplates);
		}
		return templates;
	}

	/**
	 * @param contextTypeId
	 * @return templates of the base context type. For example, base context type is "com.ibm.team.process.PreconditionsContextType" for 
	 * a contextTypeId of "com.ibm.team.process.PreconditionsContextType#1". When there is no base type template, a null is returned
	 */
	private Template[] getBaseTypeTemplates(String contextTypeId) {
		if (contextTypeId != null) {
			int index = contextTypeId.indexOf('#');
			// An id starting with '#' (index 0) or without '#' (index -1) has no base type.
			if (index > 0) {
				return getTemplateStore().getTemplates(contextTypeId.substring(0, index));
			}
		}
		return null;
	}

	/**
	 * Merges templates from base context type with the templates from derived context type
	 */
	private Template[] mergeBaseTemplates(String derivedContextTypeId, Template[] derived, Template[] base) {
		// Derived templates keep their positions and base copies follow them. For example, 2
		// derived and 3 base templates give 5 entries, with the copies at indexes 2 to 4.
		Template[] merged = new Template[derived.length + base.length];
		System.arraycopy(derived, 0, merged, 0, derived.length);
		int j = derived.length;
		for (int i = 0; i < base.length; i++) {
			Template baseTemplate = base[i];
			// Each copy is tagged with the derived id so it belongs to that context, and the base
			// templates stay unchanged. The copies are never added to the store.
			merged[j + i] = new Template(baseTemplate.getName(), baseTemplate.getDescription(), derivedContextTypeId,
					baseTemplate.getPattern(), baseTemplate.isAutoInsertable());
		}
		return merged;
	}

	/**
	 * Returns the template with the given id, <code>null</code> if not found.
	 * 
	 * @param id the id of the template.
	 * @return the template, or <code>null</code>.
	 */
	public Template getTemplate(String id) {
		// Copies built by mergeBaseTemplates are not in the store, so they cannot be found here.
		return getTemplateStore().findTemplateById(id);
	}
}
