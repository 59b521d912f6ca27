/*
 * Represents one non-archived iteration as a node in a tree of process aspects; it counts as a
 * team aspect and is not configurable. Construction builds the whole subtree at once: permissions,
 * operations and change-events children, then one nested IterationAspect for each non-archived
 * child iteration, to any depth. To find its own configuration, it matches its iteration id among
 * the iteration configurations of a development line, a parent iteration or a team customization.
 * It finds its iteration type's aspect through the nearest team configuration aspect, or else
 * through a TeamAspects root.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;

import org.eclipse.osgi.util.NLS;

public class IterationAspect extends AbstractProcessAspect {

	private final IIterationProxy fIteration;
	private final AbstractPermissionsAspect fPermissionsAspect;
	
	public IterationAspect(AbstractProcessAspect parent, IIterationProxy iteration) {
		// The iteration id becomes the aspect id and the xml tag is "iteration"; the display name
		// is empty because getName reads the iteration's name instead.
		super(iteration.getId(), "", "iteration", parent); //$NON-NLS-1$ //$NON-NLS-2$
		fIteration = iteration;
		// The permissions child is also kept in a field, so getPermissionsAspect can return it
		// without searching the children.
		fPermissionsAspect = new TeamPermissionsAspect(this);
		addChild(fPermissionsAspect);
		addChild(new TeamOperationsAspect(this));
		addChild(new TeamChangeEventsAspect(this));
		// Each child IterationAspect builds its own subtree in its constructor, so the entire
		// iteration tree below this node is created here.
		buildChildIterations(iteration);
	}

	public String getHtmlDescription() {
		return NLS.bind(Messages.IterationAspect_2, fIteration.getName()) + "<br><br>" + TeamConfigurationAspect.getLookupDescription(); //$NON-NLS-1$
	}

	private void buildChildIterations(IIterationProxy iteration) {	
		IIterationProxy[] children = iteration.getChildIterations();
		for (int i = 0; i < children.length; i++) {
			IIterationProxy child = children[i];
			// An archived iteration is skipped together with all its descendants, because
			// recursion only continues through children that are added.
			if (!child.isArchived()) {
				addChild(new IterationAspect(this, child));				
			}
		}
	}
	
	public String getName() {
		return getIteration().getName();
	}	
	
	public IIterationProxy getIteration() {
		return fIteration;
	}
	
	public boolean isBehaviorAspect() {
		return false;
	}

	public boolean isPermissionsAspect() {
		return false;
	}

	public boolean isTeamAspect() {
		return true;
	}

	public boolean isProjectAspect() {
		return false;
	}
	
	public boolean isConfigurable() {
		return false;
	}
	
				
	/**
	 * Finds this iteration's configuration under parentElement by comparing ids. Example: under a
	 * DevelopmentLineConfiguration whose iterations have ids a and b, the aspect for iteration b
	 * returns the second entry. An id that is not present, or a parent of any other kind, gives
	 * null.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
	   	IIterationConfiguration[] configurations = null;
    	if (parentElement instanceof DevelopmentLineConfiguration) {
		    DevelopmentLineConfiguration configuration = (DevelopmentLineConfiguration)parentElement;
		    configurations = configuration.getIterations();
    	} else if (parentElement instanceof IIterationConfiguration) {
    		IIterationConfiguration configuration =  (IIterationConfiguration)parentElement;
		    configurations = configuration.getChildIterations();    		
    	} else if (parentElement instanceof TeamCustomizationElement) {
    		TeamCustomizationElement teamCustomization = (TeamCustomizationElement)parentElement;
    		configurations = teamCustomization.getIterationConfigurations();    		    		
    	}
    	if (configurations != null) {
		    for (int i = 0; i < configurations.length; i++) {
		    	IIterationConfiguration configuration = configurations[i];
				if (fIteration.getId().equals(configuration.getId())) {
					return (AbstractElement)configuration;
				}
			}
		    return null;
    	} else {
    		return null;
    	}
	}
		
	/**
	 * Writes the start tag with an id attribute holding the iteration id, which is the same id
	 * that getConfigurationElement compares against.
	 */
	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", fIteration.getId()); //$NON-NLS-1$		
	}
	
	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	public AbstractPermissionsAspect getPermissionsAspect() {
		return fPermissionsAspect;
	}
	
	/**
	 * Returns null when the iteration has no type. If getTeamConfigurationAspect finds an
	 * ancestor, that ancestor's IterationTypesAspect answers, possibly with null, and the root is
	 * not consulted. Only when there is no such ancestor does a TeamAspects root answer; any other
	 * root gives null. The lookup compares by equals rather than identity, which matters because
	 * IterationStructureWorkingCopyProxy creates a new type proxy on every getIterationType call.
	 */
	public IterationTypeAspect getIterationTypeAspect(){
		IIterationProxy iteration = getIteration();
		IIterationTypeProxy iterationType = iteration.getIterationType();
		if(iterationType != null){
			TeamConfigurationAspect teamConfigurationAspect = getTeamConfigurationAspect();
			if(teamConfigurationAspect != null){
				return teamConfigurationAspect.getIterationTypesAspect().getIterationTypeAspect(iterationType);
				
			}
			RootAspect rootAspect = getRootAspect();
			if(rootAspect instanceof TeamAspects){
				TeamAspects teamAspects = (TeamAspects)rootAspect;
				return teamAspects.getIterationTypesAspect().getIterationTypeAspect(iterationType);
			}
		}
		return null;
	}
	
}
