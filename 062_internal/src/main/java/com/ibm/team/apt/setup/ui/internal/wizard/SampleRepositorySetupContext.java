/*
 * Holds the choices made across the wizard pages: the team repository, the chosen setup definition
 * and two option flags. isComplete becomes true once both the repository and a definition are set.
 * It also works out build-related facts: whether the chosen definition has any build contribution,
 * and where a build engine folder lies relative to the install location.
 */
package com.ibm.team.apt.setup.ui.internal.wizard;

import com.ibm.team.foundation.setup.client.internal.registry.ProjectSetupDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Create sample repository context.
 */
public class SampleRepositorySetupContext {
    
    private ITeamRepository fTeamRepository;
    private ProjectSetupDefinition fSetupDefinition;
    private boolean fShowGettingStarted = true;
    private boolean fCreateForTVT = false;
    
    public boolean isComplete() {
        return fTeamRepository != null && fSetupDefinition != null;
    }
    
    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    public void setTeamRepository(ITeamRepository teamRepository) {
        fTeamRepository = teamRepository;
    }

    public ProjectSetupDefinition getSetupDefinition() {
        return fSetupDefinition;
    }

    public void setSetupDefinition(ProjectSetupDefinition repositorySetupDefinition) {
        this.fSetupDefinition = repositorySetupDefinition;
    }

    public File getBuildEngineDirectory() {
        Location installLocation = Platform.getInstallLocation();
        if (installLocation != null) {
            try {
                URL resolved = FileLocator.resolve(installLocation.getURL());
                String installDir = new File(resolved.getPath()).getAbsolutePath();
                // Looks two levels above the install directory; for an install at /opt/x/a/b this
                // gives /opt/x/buildsystem/buildengine/eclipse.
                File file= new File(installDir+"/../../buildsystem/buildengine/eclipse/"); //$NON-NLS-1$
                // Returns null when that path is missing or is a plain file. It also returns null
                // when the install location is unknown or cannot be resolved.
                return (file.exists() && file.isDirectory()) ? file : null; 
            } catch (IOException e) {
                // A resolution failure is logged and treated as no build engine.
                SetupUIPlugin.log(e);
            }
        }
        return null;
    }

    public boolean isBuildPresent() {
        if (fSetupDefinition != null) {
            Iterator iterator = fSetupDefinition.getRepositorySetupContributionIds().iterator();
            while (iterator.hasNext()){
                String id =(String) iterator.next();
                // Any contribution id with this prefix counts; with no definition chosen, the
                // answer is false.
                if (id.startsWith("com.ibm.team.build."))  //$NON-NLS-1$
                    return true;
            }
        }
        return false;
    }

    public String getBuildUserName() {
        return "build"; //$NON-NLS-1$
    }

    public String getBuildEngineName() {
        return "junit"; //$NON-NLS-1$
    }
    
    public boolean isShowGettingStarted() {
        return fShowGettingStarted;
    }
    
    public void setShowGettingStarted(boolean selection) {
        fShowGettingStarted = selection;
    }

    public boolean isCreateForTVT() {
        return fCreateForTVT;
    }
    
    public void setCreateForTVT(boolean createForTVT) {
        fCreateForTVT = createForTVT;
    }
}
