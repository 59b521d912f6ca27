/*
 * Models one iteration as a node in a tree of aspects, built eagerly when the object is
 * constructed. The constructor attaches a permissions, an operations and a change-events child,
 * then recursively creates a child IterationAspect for each non-archived child iteration.
 * getConfigurationElement finds the iteration configuration that has the same id under a given
 * parent model element, which may be a development line, a parent iteration or a team
 * customization. getIterationTypeAspect resolves the aspect for this iteration's type, first
 * through the team configuration aspect and otherwise through the root, when the root is a
 * TeamAspects.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;

import org.eclipse.osgi.util.NLS;

/**
 * A configuration tree aspect for an iteration.  IterationAspect elements
 * represent the nodes of a tree, with one child aspect per non-archived
 * child iteration.
 * 
 */
public class IterationAspect extends AbstractProcessAspect {
	
	private final IIterationProxy fIteration;
	private final AbstractPermissionsAspect fPermissionsAspect;
	
	public IterationAspect(AbstractProcessAspect parent, IIterationProxy iteration) {
		// The iteration's id is passed as the first constructor argument, so every IterationAspect
		// is keyed by the id of the proxy it wraps.
		super(iteration.getId(), "", "iteration", parent); //$NON-NLS-2$
		fIteration = iteration;
		// The permissions child is kept in a field so that getPermissionsAspect can return the
		// same instance that was added as a child.
		fPermissionsAspect = new TeamPermissionsAspect(this);
		addChild(fPermissionsAspect);
		addChild(new TeamOperationsAspect(this));
		addChild(new TeamChangeEventsAspect(this));
		// The three fixed children are added before any child iteration, and each child
		// iteration's constructor calls this method again, so the whole subtree exists once the
		// top-level constructor returns.
		buildChildIterations(iteration);
	}

	@Override
	public String getHtmlDescription() {
		return new StringBuilder(NLS.bind(Messages.IterationAspect_2, fIteration.getName())).append("<br><br>").append(TeamConfigurationAspect.getLookupDescription()).toString();
	}
	
	private void buildChildIterations(IIterationProxy iteration) {
		IIterationProxy[] children = iteration.getChildIterations();
		for (int i = 0; i < children.length; i++) {
			IIterationProxy child = children[i];
			// Skipping an archived child also drops its entire subtree, because recursion
			// continues only through the children that are kept.
			if (!child.isArchived())
				// only include non-archived iterations
				addChild(new IterationAspect(this, child));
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
	 * The list to search depends on the parent: top-level iterations for a development line, child
	 * iterations for an iteration configuration, and iteration configurations for a team
	 * customization. For example, under a development line whose iterations have ids a and b, an
	 * aspect with id b returns the second entry; any other parent type, or no id match, gives
	 * null.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		IIterationConfiguration[] configurations = null; 
		if (parentElement instanceof DevelopmentLineConfiguration) {
			DevelopmentLineConfiguration configuration = (DevelopmentLineConfiguration) parentElement;	
			configurations = configuration.getIterations();
		} else if (parentElement instanceof IIterationConfiguration) {
			IIterationConfiguration configuration = (IIterationConfiguration) parentElement;
			configurations = configuration.getChildIterations();
		} else if (parentElement instanceof TeamCustomizationElement) {
			TeamCustomizationElement teamCustomization = (TeamCustomizationElement)parentElement;
			configurations = teamCustomization.getIterationConfigurations();
		}
		if (configurations != null) {
			for (int i = 0; i < configurations.length; i++) {
				IIterationConfiguration configuration = configurations[i];
				if (fIteration.getId().equals(configuration.getId())) {
					// The cast assumes the matching configuration is also an AbstractElement.
					return (AbstractElement)configuration;
				}
			}
			return null;
		}
		return null;
	}
		
	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", fIteration.getId()); //$NON-NLS-2$
	}
	
	/**
	 * Always false, so this aspect never reports any element as its next sibling.
	 */
	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	public AbstractPermissionsAspect getPermissionsAspect() {
		return fPermissionsAspect;
	}

	/**
	 * Returns the iteration type aspect for this iteration's iteration type.
	 *  
	 * @return IterationTypeAspect, or <code>null</code> if there is none
	 */
	public IterationTypeAspect getIterationTypeAspect() {
		IIterationProxy iteration = getIteration();
		IIterationTypeProxy iterationType = iteration.getIterationType();
		// Iterations without a type have no type aspect, so null is returned at once.
		if (iterationType != null) {
			TeamConfigurationAspect teamConfigurationAspect = getTeamConfigurationAspect();
			if (teamConfigurationAspect != null) {
				return teamConfigurationAspect.getIterationTypesAspect().getIterationTypeAspect(iterationType);
			}
			else {
				// This branch is used when no team configuration aspect is found, and it succeeds
				// only when the root aspect is a TeamAspects; otherwise null is returned.
				RootAspect rootAspect = getRootAspect();
				if (rootAspect instanceof TeamAspects) {
					TeamAspects teamAspects = (TeamAspects)rootAspect;
					return teamAspects.getIterationTypesAspect().getIterationTypeAspect(iterationType);
				}
			}
		}
		return null;
	}

}
