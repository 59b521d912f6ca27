/*
 * Models one iteration type as a leaf item in a list of aspects. It gets the same permissions,
 * operations and change-events children as an iteration, but no nested aspects.
 * getConfigurationElement matches this type's id against the iteration-type configurations of a
 * team configuration or a team customization element. isNextSibling marks a development line
 * configuration as the element that follows it.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

import org.eclipse.osgi.util.NLS;

/**
 * A configuration list aspect for an iteration type.  IterationTypeAspect elements
 * represent items in a list.
 * 
 */
public class IterationTypeAspect extends AbstractProcessAspect {
	
	private final IIterationTypeProxy fIterationType;
	private final AbstractPermissionsAspect fPermissionsAspect;
	
	public IterationTypeAspect(IterationTypesAspect parent, IIterationTypeProxy iterationType) {
		// The aspect is keyed by the iteration type's id. Its parent must be an
		// IterationTypesAspect, which ties every instance to that list container.
		super(iterationType.getId(), "", "iteration-type", parent); //$NON-NLS-2$
		fIterationType = iterationType;
		// Kept in a field so that getPermissionsAspect returns the same child instance that was
		// added here.
		fPermissionsAspect = new TeamPermissionsAspect(this);
		addChild(fPermissionsAspect);
		addChild(new TeamOperationsAspect(this));
		addChild(new TeamChangeEventsAspect(this));
	}

	@Override
	public String getHtmlDescription() {
		return new StringBuilder(NLS.bind(Messages.IterationTypeAspect_0, fIterationType.getName())).append("<br><br>").append(TeamConfigurationAspect.getLookupDescription()).toString(); //$NON-NLS-1$
	}


	public String getName() {
		return getIterationType().getName();
	}


	public IIterationTypeProxy getIterationType() {
		return fIterationType;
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
	 * Returns the first configuration whose id equals this type's id. It returns null when nothing
	 * matches, or when the parent is neither a team configuration nor a team customization
	 * element.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		IterationTypeConfiguration[] configurations = null; 
		if (parentElement instanceof TeamConfigurationElement) {
			configurations = ((TeamConfigurationElement)parentElement).getIterationTypeConfigurations();
		} else if (parentElement instanceof TeamCustomizationElement) {
			configurations = ((TeamCustomizationElement)parentElement).getIterationTypeConfigurations();
		}
		if (configurations != null) {
			for (int i = 0; i < configurations.length; i++) {
				IterationTypeConfiguration configuration = configurations[i];
				if (fIterationType.getId().equals(configuration.getId())) {
					return configuration;
				}
			}
			return null;
		}
		return null;
	}
		
	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", fIterationType.getId()); //$NON-NLS-2$
	}
	
	protected boolean isNextSibling(AbstractElement sibling) {
		// Widening the sibling to Object lets the instanceof test compile however the two types
		// are related. The method returns true only for a development line configuration.
		return (Object) sibling instanceof DevelopmentLineConfiguration;
	}
	
	public AbstractPermissionsAspect getPermissionsAspect() {
		return fPermissionsAspect;
	}

}
