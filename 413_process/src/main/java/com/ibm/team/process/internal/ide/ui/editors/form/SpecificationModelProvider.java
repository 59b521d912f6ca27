/*
 * Supplies a process item editor's form pages with the source page's model handle, the extension
 * registry for the item's repository, an iteration structure proxy and the effective configuration
 * data. The constructor branches on the kind of working copy. For a project area it listens on the
 * process provider working copy and, when a provider is used, wraps the provider's specification.
 * For a team area it takes the private project area working copy from the customization input and
 * wraps that area's provider the same way. Provider changes re-run that lookup through
 * updateProcessProvider, and dispose detaches the listener again.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessStateModelHandle;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.client.workingcopies.ProcessProviderWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.IProcessProviderCacheItem;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataDeltaElement;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.util.ProcessDelta;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.AbstractProcessItemEditor;
import com.ibm.team.process.internal.ide.ui.editors.ProcessItemEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.form.util.ProcessProviderWorkingCopyChangeListener;
import com.ibm.team.process.internal.ide.ui.extension.ProcessExtensionRegistry;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;
import com.ibm.team.process.internal.ide.ui.settings.text.IProcessSpecificationInfo;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationInfo;
import com.ibm.team.process.internal.ide.ui.settings.text.RemoteProcessSpecificationInfo;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.Assert;

/**
 * Provides the process model handle, iteration structure and configuration data for a process item editor.
 */
public class SpecificationModelProvider implements IProcessModelHandleProvider {
	
	/**
	 * The process artifact that the process editor is editing.
	 */
	private final IProcessItemWorkingCopy fWorkingCopy;
	
	/**
	 * The iteration structure for this model provider.
	 */
	private final IIterationStructureProxy fIterationStructure;
	
	/**
	 * The model handle of the editor's source page.
	 */
	private final ProcessModelHandle fModelHandle;
	
	/**
	 * The extension registry for this model provider.
	 */
	private final ProcessExtensionRegistry fExtensionRegistry;
	
	/**
	 * The working copy of the associated project area.
	 * Only set when a team area is being edited.
	 */
	private IProjectAreaWorkingCopy fProjectAreaWorkingCopy;
	
	/**
	 * The process specification info of the associated project area.
	 */
	private ProcessSpecificationInfo fProcessSpecificationInfo;
	
	/**
	 * The current working copy of the process specification for any process provider.
	 */
	private IProcessSpecificationInfo fProcessProviderSpecificationInfo;

	/**
	 * The current working copy of the process provider
	 */
	private ProcessProviderWorkingCopy fProcessProviderWorkingCopy;
	
	/**
	 * The input this provider was built for; updateProcessProvider reads it again to reach the
	 * specification input adapter.
	 */
	private ProcessItemEditorInput fEditorInput;

	/**
	 * Added to the provider working copy only in the project area branch; each provider change is
	 * forwarded to updateProcessProvider so the provider specification is rebuilt.
	 */
	private IWorkingCopyListener fProcessProviderWorkingCopyListener = new ProcessProviderWorkingCopyChangeListener() {
		@Override
		public void updateProcessProvider(IProjectArea processProvider) {
			SpecificationModelProvider.this.updateProcessProvider(processProvider);
		}
	};


	/**
	 * Asserts that the editor's input is a ProcessItemEditorInput and that a source page exists.
	 * The order matters: lookupIterationStructure runs after the team area branch because it reads
	 * fProjectAreaWorkingCopy.
	 */
	public SpecificationModelProvider(AbstractProcessItemEditor editor) {
		Assert.isTrue(editor.getEditorInput() instanceof ProcessItemEditorInput);
		fEditorInput = (ProcessItemEditorInput)editor.getEditorInput();
		fWorkingCopy = ((ProcessItemEditorInput)fEditorInput).getWorkingCopy();
		if (fWorkingCopy instanceof ProjectAreaWorkingCopy) {
			fProcessProviderWorkingCopy = ((ProjectAreaWorkingCopy)fWorkingCopy).getProcessProvider();
			fProcessProviderWorkingCopy.addWorkingCopyListener(fProcessProviderWorkingCopyListener);
			// From here on provider changes are handled by this object's listener, after the
			// project area input is asked to remove its own.
			if (fEditorInput instanceof ProjectAreaEditorInput) {
				((ProjectAreaEditorInput)fEditorInput).removeProcessProviderWorkingCopyListener();
			}
			// Only a project area that uses a process provider gets a provider specification;
			// otherwise the field stays null and getConfigurationData has no provider layer.
			if (fProcessProviderWorkingCopy.getUsesProcessProvider()) {
				ProcessSpecificationEditorInput psei = (ProcessSpecificationEditorInput)fEditorInput.getAdapter(ProcessSpecificationEditorInput.class);
				if (psei != null) {
					IProjectAreaWorkingCopy fProcessProviderAreaWorkingCopy = psei.getProcessProviderProjectAreaWorkingCopy();
					// A local working copy of the provider project area is preferred; without one,
					// the provider is read as a remote cache item.
					if (fProcessProviderAreaWorkingCopy != null) {
						fProcessProviderSpecificationInfo = new ProcessSpecificationInfo(fProcessProviderAreaWorkingCopy);
					} else {
						fProcessProviderSpecificationInfo = new RemoteProcessSpecificationInfo((IProcessProviderCacheItem)fProcessProviderWorkingCopy.getProcessProvider());
					}
				}
			}
		}
		else if (fWorkingCopy instanceof ITeamAreaWorkingCopy) {
			// Without the customization adapter, every project-level field stays null and the team
			// area ends up with no iteration structure.
			ProcessCustomizationEditorInput pcei = (ProcessCustomizationEditorInput)fEditorInput.getAdapter(ProcessCustomizationEditorInput.class);
			if (pcei != null) {
				fProjectAreaWorkingCopy = pcei.getPrivateProjectAreaWorkingCopy();
				fProcessSpecificationInfo = new ProcessSpecificationInfo(fProjectAreaWorkingCopy);
				// The provider is that of the team's project area, read from the private project
				// area working copy.
				fProcessProviderWorkingCopy = ((ProjectAreaWorkingCopy)fProjectAreaWorkingCopy).getProcessProvider();
				if (fProcessProviderWorkingCopy.getUsesProcessProvider()) {
					IProjectAreaWorkingCopy fProcessProviderAreaWorkingCopy = pcei.getProcessProviderProjectAreaWorkingCopy();
					if (fProcessProviderAreaWorkingCopy != null) {
						fProcessProviderSpecificationInfo = new ProcessSpecificationInfo(fProcessProviderAreaWorkingCopy);
					} else {
						fProcessProviderSpecificationInfo = new RemoteProcessSpecificationInfo((IProcessProviderCacheItem)fProcessProviderWorkingCopy.getProcessProvider());
					}
				}
			}
		}

		// Returns null when the working copy yields no structure.
		fIterationStructure = lookupIterationStructure(fWorkingCopy, fEditorInput);

		AbstractProcessSourceEditor sourcePage = editor.getSourcePage();
		Assert.isNotNull(sourcePage);
		fModelHandle = sourcePage._getModelHandle();
		// The registry is chosen per repository: the origin of the item handle is taken as the
		// team repository and must not be null.
		ITeamRepository repo = (ITeamRepository) fEditorInput.getItemHandle().getOrigin();
		Assert.isNotNull(repo);
		fExtensionRegistry = (ProcessExtensionRegistry)ProcessIdeUIPlugin.getDefault().getProcessExtensionRegistry(repo);
	}

	
    /**
     * Called from the listener. The provider specification is cleared first, so it stays null if
     * the input has no specification adapter or no provider is used any more. The new provider is
     * handed to the input before the provider project area working copy is read, so the lookup
     * sees the new provider.
     */
    private void updateProcessProvider(IProjectArea processProvider)
    {
        fProcessProviderSpecificationInfo = null;
    	ProcessSpecificationEditorInput psei = (ProcessSpecificationEditorInput)fEditorInput.getAdapter(ProcessSpecificationEditorInput.class);
		if (psei != null) {
	    	psei.setProcessProvider((ProjectArea)processProvider);
			if (fProcessProviderWorkingCopy.getUsesProcessProvider()) {
				IProjectAreaWorkingCopy fProcessProviderAreaWorkingCopy = psei.getProcessProviderProjectAreaWorkingCopy();
				if (fProcessProviderAreaWorkingCopy != null) {
					fProcessProviderSpecificationInfo = new ProcessSpecificationInfo(fProcessProviderAreaWorkingCopy);
				} else {
					fProcessProviderSpecificationInfo = new RemoteProcessSpecificationInfo((IProcessProviderCacheItem)fProcessProviderWorkingCopy.getProcessProvider());
				}
			}
		}
    }
	
	/**
	 * Look up the iteration structure for the specified working copy
	 * @param workingCopy - the working copy being edited
	 * @param input - the editor input
	 * @return the iteration structure or <code>null</code> if none is available
	 */
	private IIterationStructureProxy lookupIterationStructure(IProcessItemWorkingCopy workingCopy, ProcessItemEditorInput input) {
		// Project areas and team areas both use an IterationStructureWorkingCopyProxy, while
		// process definitions use a proxy over their process state model. A team area borrows the
		// structure of its project area working copy and gets null when that was never set.
		if (workingCopy instanceof IProjectAreaWorkingCopy) {
			IProjectAreaWorkingCopy projectAreaWorkingCopy = (IProjectAreaWorkingCopy)workingCopy;
			IIterationStructureWorkingCopy iterationStructureWorkingCopy = projectAreaWorkingCopy.getIterationStructure();
			return iterationStructureWorkingCopy == null ? null : new IterationStructureWorkingCopyProxy(iterationStructureWorkingCopy);
		} else if (workingCopy instanceof IProcessDefinitionWorkingCopy) {
			IProcessDefinitionWorkingCopy processDefinitionWorkingCopy = (IProcessDefinitionWorkingCopy)workingCopy;
			IProcessStateModelHandle handle = processDefinitionWorkingCopy.getProcessStateModel();
			return handle == null ? null : new ProcessStateModelIterationStructureProxy(handle);
		} else if (workingCopy instanceof ITeamAreaWorkingCopy) {
			if (fProjectAreaWorkingCopy != null) {
				IIterationStructureWorkingCopy iterationStructureWorkingCopy = fProjectAreaWorkingCopy.getIterationStructure();
				return iterationStructureWorkingCopy == null ? null : new IterationStructureWorkingCopyProxy(iterationStructureWorkingCopy);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.IProcessModelHandleProvider#getProcessModelHandle()
	 */
	@Override
	public ProcessModelHandle getProcessModelHandle() {
		return fModelHandle;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.IProcessModelHandleProvider#getProcessExtensionRegistry()
	 */
	@Override
	public ProcessExtensionRegistry getProcessExtensionRegistry() {
		return fExtensionRegistry;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.IProcessModelHandleProvider#getIterationStructure()
	 */
	@Override
	public IIterationStructureProxy getIterationStructure() {
		return fIterationStructure;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.IProcessModelHandleProvider#getProjectAreaWorkingCopy()
	 */
	@Override
	public IProjectAreaWorkingCopy getProjectAreaWorkingCopy() {
		return fProjectAreaWorkingCopy;
	}

	/**
	 * Effective configuration data for dataId, built from four layers: the provider
	 * specification's data and delta, then the edited item's own data and delta, merged by
	 * ProcessDelta.computeEffectiveConfigurationData. A missing layer is passed as null. For
	 * example, a project area without a provider passes null for base and newDelta and only its
	 * own data and delta for parent and delta.
	 */
	@Override
	public ModelElement getConfigurationData(String dataId) {
		ProcessSpecificationElement providerProcessSpec = null;
		if (fProcessProviderSpecificationInfo != null) {
			providerProcessSpec = fProcessProviderSpecificationInfo.getProcessSpecificationModel().getRoot();
		}

		ProcessSpecificationElement processSpec = null;
		// A project area's source model root is already its specification. For other roots, such
		// as a team customization, the project area's specification from fProcessSpecificationInfo
		// is used, and null if that is unset.
		AbstractElement modelRoot = getProcessModelHandle().getModelRoot();
		if ( modelRoot instanceof ProcessSpecificationElement )
			processSpec = (ProcessSpecificationElement) modelRoot;
		else
		{
		    ProcessSpecificationModel processSpecificationModel = getProcessSpecificationModel();
		    if ( processSpecificationModel != null )
		    {
		        processSpec = processSpecificationModel.getRoot();
		    }
		}
		
		ConfigurationDataElement base = getConfigurationData(providerProcessSpec, dataId);
		ConfigurationDataDeltaElement newDelta = getConfigurationDataDelta(providerProcessSpec, dataId);
		ConfigurationDataElement parent = getConfigurationData(processSpec, dataId);
		ConfigurationDataDeltaElement delta = getConfigurationDataDelta(processSpec, dataId);
		ModelElement result = ProcessDelta.computeEffectiveConfigurationData(base, newDelta, parent, delta);
		return result;
	}

	/**
	 * Walks from the specification to its project configuration, then to its data and finally to
	 * the configuration data entries. It returns the first entry whose id equals dataId and null
	 * at any missing level. dataId must be non-null because equals is called on it.
	 */
	private ConfigurationDataElement getConfigurationData(ProcessSpecificationElement processSpec, String dataId) {
	    if ( processSpec != null )
	    {
    		ProjectConfigurationElement projectConfiguration = processSpec.getProjectConfiguration();
    		if (projectConfiguration != null) {
    			DataElement data = projectConfiguration.getData();
    			if (data != null) {
    				ConfigurationDataElement[] configurationData = data.getConfigurationData();
    				for (int i = 0; i < configurationData.length; i++) {
    					if (dataId.equals(configurationData[i].getId())) {
    						return configurationData[i];
    					}
    				}
    			}
    		}
	    }
		return null;
	}

	/**
	 * Same walk as the data lookup, but over the deltas, matched by the id of the configuration
	 * data they change; the first match wins.
	 */
	private ConfigurationDataDeltaElement getConfigurationDataDelta(ProcessSpecificationElement processSpec, String dataId) {
	    if ( processSpec != null )
	    {
    		ProjectConfigurationElement projectConfiguration = processSpec.getProjectConfiguration();
    		if (projectConfiguration != null) {
    			DataElement data = projectConfiguration.getData();
    			if (data != null) {
    				for(ConfigurationDataDeltaElement delta : data.getConfigurationDataDeltas()) {
    					if (dataId.equals(delta.getConfigurationDataId())) {
    						return delta;
    					}
    				}
    			}
    		}
	    }
		return null;
	}
	
	/**
	 * Non-null only in the team area case whose input adapts to a customization input.
	 */
	private ProcessSpecificationModel getProcessSpecificationModel() {
		if (fProcessSpecificationInfo != null) {
			return fProcessSpecificationInfo.getProcessSpecificationModel();
		}
		return null;
	}
	
	/**
	 * Call this when the editor is done with this provider; otherwise further provider changes
	 * keep reaching updateProcessProvider.
	 */
	public void dispose() {
		removeProcessProviderWorkingCopyListener();
	}
	
	private void removeProcessProviderWorkingCopyListener() {
		// The provider working copy is null when neither constructor branch set it, so nothing is
		// removed then.
		if (fProcessProviderWorkingCopy != null && fProcessProviderWorkingCopyListener != null) {
			fProcessProviderWorkingCopy.removeWorkingCopyListener(fProcessProviderWorkingCopyListener);
		}
	}
}
