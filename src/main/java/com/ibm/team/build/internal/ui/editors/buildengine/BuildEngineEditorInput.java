/*
 * Editor input that carries the build engine being edited, with its repository, optional process
 * area and default supported build definitions. With no engine given, it creates a new one that is
 * active and has a monitoring threshold of 3. Otherwise it wraps the given engine and asks that
 * engine whether it is new. Equality and hash go by the engine's item id, so two inputs for the
 * same engine item compare equal. The input is not persistable, and it offers no adapters.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BuildEngineEditorInput implements IEditorInput {

    private IBuildEngine fBuildEngine;
    /**
     * True both for an engine created here and for a given engine that reports itself as a new,
     * unsaved item.
     */
    private boolean fNewBuildEngine;
    private ITeamRepository fTeamRepository;
    private Collection<IBuildDefinitionHandle> fSupportedBuildDefinitions;

    /**
     * Not validated, so it may be null.
     */
    private IProcessArea fProcessArea;
    
    public BuildEngineEditorInput(IBuildEngine buildEngine, IProcessArea processArea, ITeamRepository teamRepository) {
        super();
        
        // Preconditions
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        
        fSupportedBuildDefinitions = new ArrayList<IBuildDefinitionHandle>();
        fTeamRepository = teamRepository;
        if (buildEngine == null) {
            fNewBuildEngine = true;
            fBuildEngine = BuildItemFactory.createBuildEngine();
            // New engines start with a monitoring threshold of 3.
            fBuildEngine.setMonitoringThreshold(3);
            fBuildEngine.setActive(true);
        } else {
            fBuildEngine = buildEngine; 
            fNewBuildEngine = buildEngine.isNewItem();
        }
        fProcessArea = processArea;
    }

    public boolean isNewBuildEngine() {
        return fNewBuildEngine;
    }
    
    public IBuildEngine getBuildEngine() {
        return fBuildEngine;
    }
    
    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }
    
    public boolean exists() {
        // Always true, even for an engine that has never been saved.
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        String id = "icons/obj16/" + //$NON-NLS-1$
            ("build_engine_obj.gif"); //$NON-NLS-1$
        return BuildUIPlugin.getImageDescriptor(id);
    }
    
    public String getName() { 
        return fBuildEngine.getId(); 
    }

    public String getToolTipText() { 
        return fBuildEngine.getId(); 
    }
    
    public IPersistableElement getPersistable() {
        // Returning null means the input cannot be stored and brought back later.
        return null;
    }
    
    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so an instance of a subclass can equal this input.
        if (!(obj instanceof BuildEngineEditorInput)) {
            return false;
        }
        BuildEngineEditorInput other = (BuildEngineEditorInput) obj;
        IBuildEngine thisPlan = this.getBuildEngine();
        IBuildEngine otherPlan = other.getBuildEngine();
        // Two different objects for the same engine item compare equal, because only the item ids
        // are compared.
        return thisPlan.getItemId().equals(otherPlan.getItemId());
    } 
    
    @Override
    public int hashCode() {
        return getBuildEngine().getItemId().hashCode();
    }
    
    public Collection<IBuildDefinitionHandle> getDefaultSupportedBuildDefinitions() {
        // Never null, and the caller gets the stored collection itself.
        return fSupportedBuildDefinitions;
    }
    
    /**
     * Sets the default list of supported build definitions for this editor.
     * If <code>null</code> supportedBuildDefinitions are provided then an empty ArrayList 
     * will be used, allowing for <code>null</code> checking to be avoided.
     * @param supportedBuildDefinitions The supported build definitions
     */
    public void setDefaultSupportedBuildDefinitions(Collection<IBuildDefinitionHandle> supportedBuildDefinitions) {
        if (supportedBuildDefinitions == null) {
            fSupportedBuildDefinitions = new ArrayList<IBuildDefinitionHandle>();
        } else {
            // Kept exactly as given, with no copy made.
            fSupportedBuildDefinitions = supportedBuildDefinitions;
        }
    }

    public IProcessArea getProcessArea() {
        return fProcessArea;
    }
}
