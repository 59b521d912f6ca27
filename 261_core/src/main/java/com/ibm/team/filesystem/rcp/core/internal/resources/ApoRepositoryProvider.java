/*
 * When a project is mapped to this provider, it moves the project onto a "sourcecontrol" location
 * built by ManagedFileSystem. When the project is unmapped, it moves the project back to the plain
 * location, or to the default location if that is not valid. configureProject runs at mapping time
 * and deconfigured runs after unmapping. Both go through IProject.move with a changed description.
 * The provider also supplies one move/delete hook per instance and a rule factory that keeps every
 * default rule.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.internal.ManagedFileSystem;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.ResourceRuleFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.team.core.RepositoryProvider;

public class ApoRepositoryProvider extends RepositoryProvider {
	
	/**
	 * An anonymous subclass with no overrides, so every scheduling rule handed out is the
	 * ResourceRuleFactory default; one instance is shared by all providers.
	 */
	private static final ResourceRuleFactory RULE_FACTORY = new ResourceRuleFactory() {
		

	};
	
	public static final String ID = "com.ibm.team.filesystem.rcp.core.provider"; //$NON-NLS-1$
	/**
	 * Created once per provider and returned unchanged on every getMoveDeleteHook call.
	 */
	private MoveDeleteHook moveDeleteHook = new MoveDeleteHook();

	public ApoRepositoryProvider() {
	}
	
	
	
	/**
	 * @see org.eclipse.team.core.RepositoryProvider#configureProject()
	 */
	public void configureProject() throws CoreException {
		IProject project = getProject();
		
		// A null location means the project sits in the default workspace location; the null is
		// passed on to getManagedURI as it is.
		URI projectLocation = project.getDescription().getLocationURI();
		// A project already on the "sourcecontrol" scheme is left alone, so configuring twice does
		// not wrap the managed URI a second time.
		if (projectLocation != null && "sourcecontrol".equals(projectLocation.getScheme())) { //$NON-NLS-1$
			return;
		}
		
        IProjectDescription projectDesc = project.getDescription();
        // The managed URI is built from the project's workspace path and its current location, so
        // deconfigured can later recover the plain location with getBasicURI.
        projectDesc.setLocationURI(ManagedFileSystem.getManagedURI(null, project.getFullPath(), projectLocation));
        // Moving with the edited description is what actually relocates the project onto the
        // managed file system.
        project.move(projectDesc, 256, null);
    }

	/* (non-Javadoc)
	 * @see org.eclipse.team.core.RepositoryProvider#getID()
	 */
	public String getID() {
		return ID;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.team.core.RepositoryProvider#deconfigure()
	 */
	public void deconfigure() throws CoreException {
	}
	
	
	/**
	 * Acts only when the project still has a "sourcecontrol" location; super.deconfigured is
	 * called only inside that branch.
	 */
	protected void deconfigured() {
	    IProject project = getProject();
        URI projectLocation = project.getLocationURI();
        if (projectLocation != null && "sourcecontrol".equals(projectLocation.getScheme())) { //$NON-NLS-1$
            try {
                IProjectDescription projectDesc = project.getDescription();  
                URI basicURI = ManagedFileSystem.getBasicURI(projectLocation);
                // fall back to the default location if the basic location is not valid
                if (ResourcesPlugin.getWorkspace().validateProjectLocationURI(project, basicURI).getSeverity() != IStatus.OK) {
                    // A null location URI makes the move put the project back in its default
                    // workspace location.
                    basicURI = null;
                }
                projectDesc.setLocationURI(basicURI);
                project.move(projectDesc, 256, null);
            } catch (CoreException e) {
                // A failed move is logged and not rethrown, so super.deconfigured below still
                // runs.
                StatusUtil.log(this, e);            
            }
            super.deconfigured();
        }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.team.core.RepositoryProvider#getMoveDeleteHook()
	 */
	public IMoveDeleteHook getMoveDeleteHook() {
		return moveDeleteHook;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.team.core.RepositoryProvider#getRuleFactory()
	 */
	public IResourceRuleFactory getRuleFactory() {
		return RULE_FACTORY;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.team.core.RepositoryProvider#canHandleLinkedResourceURI()
	 */
	public boolean canHandleLinkedResourceURI() {
		// Returning true tells the Team framework that linked resources with URI locations may be
		// created in projects mapped to this provider.
		return true;
	}
	
	
	/**
	 * 
	 * @see org.eclipse.team.core.RepositoryProvider#validateCreateLink(org.eclipse.core.resources.IResource, int, java.net.URI)
	 */
	public IStatus validateCreateLink(IResource resource, int updateFlags, URI location) {
		return super.validateCreateLink(resource, updateFlags, location);
	}
};
