package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The BuildSubsetEditorInput is the editor input for a build subset.
 */
public class BuildSubsetEditorInput implements IEditorInput {

    /**
     * Page id the editor should open on; it stays null until setInitialPageId is called.
     */
    private String                               initialPageId;

    /** Team repository used to interact with the server */
    private ITeamRepository                      fRepository               = null;

    /** The project area associated with the build subset */
    private IProjectAreaHandle                   fProjectAreaHandle        = null;

    /** The build subset selected for modification */
    private ISubset                              fSubset                   = null;
    
    /**
     * Holds the subset replaced by the last setSubset call, but only if that subset had an owner;
     * otherwise the earlier value is kept.
     */
    private ISubset                              fPreviousSubset           = null;
    
    /** The build definition associated with the subset */
    private IBuildDefinition                     fBuildDefinition          = null;

    /** The build definition associated with the subset */
    private IBuildDefinitionHandle               fBuildDefinitionHandle    = null;

    /** The node for the selected subset */
    private AbstractEnterpriseExtensionsNode                   fSubsetNode               = null;

    /**
     * Set only by the six-argument constructor; null for inputs built from a node or from the
     * three-argument constructor.
     */
    private Collection<ISubsetFileDesc>          fAdditionalFileDescs;

    private Collection<ISubsetCriteria>          fAdditionalCriteria;

    /**
     * Constructor which takes the subset node
     * 
     * @param node
     *            The subset node from the subsets view
     */
    public BuildSubsetEditorInput(AbstractEnterpriseExtensionsNode node) {
        // The repository comes from the project area's origin, so with no project area it stays
        // null.
        fProjectAreaHandle = node.getProjectAreaHandle();
        if (fProjectAreaHandle != null) {
            fRepository = (ITeamRepository) fProjectAreaHandle.getOrigin();
        }
        fSubsetNode = node;

        // Only a BuildSubsetNode carries a subset; for other nodes the subset and the build
        // definition handle stay null.
        if (node instanceof BuildSubsetNode) {
            fSubset = ((BuildSubsetNode)node).getBuildableSubset();
        }
        fBuildDefinitionHandle = (fSubset != null) ? fSubset.getBuildDefinition() : null;
    }

    /**
     * The subset must be non-null, because its build definition handle is read at once.
     */
    public BuildSubsetEditorInput(ISubset subset, ITeamRepository repo, IProjectAreaHandle projectArea) {
        fProjectAreaHandle = projectArea;
        fSubset = subset;
        fRepository = repo;
        fBuildDefinitionHandle = fSubset.getBuildDefinition();
    }

	/**
	 * The handle is taken as given rather than from the subset, so a null subset is accepted here;
	 * the subset node stays null.
	 */
	public BuildSubsetEditorInput(ISubset subset, IBuildDefinitionHandle buildDefinitionHandle,
								  Collection<ISubsetFileDesc> additionalFileDescs,
								  Collection<ISubsetCriteria> additionalCriteria,
			ITeamRepository repo, IProjectAreaHandle projectArea) {
        fSubset = subset;
		fProjectAreaHandle = projectArea;
		fRepository = repo;
		fBuildDefinitionHandle = buildDefinitionHandle;
		fAdditionalFileDescs = additionalFileDescs;
		fAdditionalCriteria = additionalCriteria;
	}

    /**
     * getInitialPageId
     * 
     * @return id Identification of the initial page to display
     */
    public String getInitialPageId() {
        return initialPageId;
    }

    /**
     * setInitialPageId sets the id of the page to initially display.
     * 
     * @param id
     *            Identification of the initial page to display.
     */
    public void setInitialPageId(String id) {
        initialPageId = id;
    }

    /**
     * This method determines if two SubsetEditorInput objects are the same. If the build
     * subset label and build definition id in two objects are the same then true is returned.
     */
    @Override
    public boolean equals(Object obj) {
        // Inputs match when their subset labels and build definition UUIDs are equal; node,
        // repository, project area and extra descriptors are ignored.
        if (!(obj instanceof BuildSubsetEditorInput)) {
            return false;
        }

        BuildSubsetEditorInput newInput = (BuildSubsetEditorInput) obj;

        // Ensure that the subset matched includes the necessary data to perform a match.
        if (newInput.getSubset() == null) {
            return false;
        }

        ISubset subset = newInput.getSubset();

        // Any failure while reading labels or build definitions gives false, for example a null
        // build definition.
        try {

            // These defaults are used when this input has no subset.
            String currLabel = "";
            String currBuildDef = "";

            // take the label and build definition id of this input's subset
            if (getSubset() != null) {
                currLabel = getSubset().getLabel();
                currBuildDef = getSubset().getBuildDefinition().getItemId().getUuidValue();
            }

            boolean isLabelEqual = currLabel.equals(subset.getLabel());

            // compare the current build definition with the one in the passed-in input object
            boolean isBuildDefEqual = currBuildDef.equals(subset.getBuildDefinition().getItemId().getUuidValue());

            // compare the current input with the one in the passed-in input object
            if (isLabelEqual == true && isBuildDefEqual == true) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            // if the data can't be read, return false
            return false;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    public boolean exists() {
        // The input always exists, has an empty name and tooltip, and has no image.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    @Override
    public String getName() {
        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable() {
        // Returning null means the editor cannot be saved and restored with the workbench.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        // No adapters are offered; every request gets null.
        return null;
    }

    /**
     * getTeamRepository
     * 
     * @return the currently connected ITeamRepository
     */
    public ITeamRepository getTeamRepository() {
        return fRepository;
    }

    /**
     * getSubset
     * 
     * @return the subset to copy and/or modify
     */
    public ISubset getSubset() {
        return fSubset;
    }

    /**
     * setSubset
     * 
     * @param newSubset the subset to copy and/or modify
     */
    public void setSubset(ISubset newSubset) {
    	// The outgoing subset is remembered only when it has an owner.
    	if ( (fSubset != null) && (fSubset.getOwner() != null) ) {
          fPreviousSubset = fSubset;
    	}
        fSubset = newSubset;
        if ( (fSubset != null) && (newSubset != null) ) {
            fSubset.setLabel(newSubset.getLabel());
        }
    }

    /**
     * getBuildDefinition
     * 
     * @return the buildDefinition associated with the subset
     */
    public IBuildDefinition getBuildDefinition() {
        // Filled only through setBuildDefinition; no constructor sets it.
        return fBuildDefinition;
    }

    /**
     * setBuildDefinition
     * 
     * @param newDefinition the buildDefinition associated with the subset
     */
    public void setBuildDefinition(IBuildDefinition newDefinition) {
        fBuildDefinition = newDefinition;
    }

    /**
     * getBuildDefinitionHandle
     * 
     * @return the buildDefinitionHandle for the definition associated with the
     *         subset
     */
    public IBuildDefinitionHandle getBuildDefinitionHandle() {
        // May be null when the input came from a node that is not a BuildSubsetNode.
        return fBuildDefinitionHandle;
    }

    /**
     * setBuildDefinitionHandle
     * 
     */
    public void setBuildDefinitionHandle(IBuildDefinitionHandle newDefHandle) {
        fBuildDefinitionHandle = newDefHandle;
    }

    /**
     * getSubsetNode
     * 
     * @return the subsetNode associated with the subset
     */
    public AbstractEnterpriseExtensionsNode getSubsetNode() {
        return fSubsetNode;
    }

    /**
     * setSubsetNode
     * 
     */
    public void setSubsetNode(AbstractEnterpriseExtensionsNode subsetNode) {
        fSubsetNode = subsetNode;
    }

    /**
     * getProjectAreaHandle
     * 
     * @return returns the ProjectAreaHandle
     */
    public IProjectAreaHandle getProjectAreaHandle() {
        return fProjectAreaHandle;
    }

	public Collection<ISubsetFileDesc> getAdditionalFileDescs() {
		return fAdditionalFileDescs;
	}

	public Collection<ISubsetCriteria> getAdditionalCriteria() {
		return fAdditionalCriteria;
	}

	public ISubset getPreviousSubset() {
		return fPreviousSubset;
	}
}
