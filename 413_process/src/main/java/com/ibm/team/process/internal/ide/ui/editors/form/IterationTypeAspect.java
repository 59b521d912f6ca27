/*
 * Represents one iteration type as a team aspect node with permissions, operations and
 * change-events children. Unlike an iteration, it has no nested children. Its parent is always an
 * IterationTypesAspect. It locates its configuration by matching the type id among the iteration
 * type configurations of a team configuration or a team customization, and writes that same id
 * when it starts its element.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

import org.eclipse.osgi.util.NLS;

public class IterationTypeAspect extends AbstractProcessAspect {

	private final IIterationTypeProxy fIterationType;
	private final AbstractPermissionsAspect fPermissionsAspect;
	
	public IterationTypeAspect(IterationTypesAspect parent, IIterationTypeProxy iterationType) {
		// The type id becomes the aspect id and the xml tag is "iteration-type"; the display name
		// is empty because getName reads the type's name.
		super(iterationType.getId(), "", "iteration-type", parent); //$NON-NLS-1$ //$NON-NLS-2$
		fIterationType = iterationType;
		fPermissionsAspect = new TeamPermissionsAspect(this);
		addChild(fPermissionsAspect);
		addChild(new TeamOperationsAspect(this));
		addChild(new TeamChangeEventsAspect(this));
	}

	public String getHtmlDescription() {
		return NLS.bind(Messages.IterationTypeAspect_0, fIterationType.getName()) + "<br><br>" + TeamConfigurationAspect.getLookupDescription(); //$NON-NLS-1$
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
	 * Returns the configuration whose id equals this type's id. Example: for type id t under a
	 * TeamCustomizationElement holding configurations with ids s and t, it returns the one with id
	 * t. A TeamConfigurationElement is searched the same way; a parent of any other kind, or no
	 * match, gives null.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
	   	IterationTypeConfiguration[] configurations = null;
    	if (parentElement instanceof TeamConfigurationElement) {
		    TeamConfigurationElement configuration = (TeamConfigurationElement)parentElement;
		    configurations = configuration.getIterationTypeConfigurations();
    	} else if (parentElement instanceof TeamCustomizationElement) {
    		TeamCustomizationElement teamCustomization = (TeamCustomizationElement)parentElement;
    		configurations = teamCustomization.getIterationTypeConfigurations();    		    		
    	}
    	if (configurations != null) {
		    for (int i = 0; i < configurations.length; i++) {
		    	IterationTypeConfiguration configuration = configurations[i];
				if (fIterationType.getId().equals(configuration.getId())) {
					return configuration;
				}
			}
		    return null;
    	} else {
    		return null;
    	} 	
	}

	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", fIterationType.getId()); //$NON-NLS-1$		
	}

	/**
	 * Only a DevelopmentLineConfiguration sibling is reported as the next sibling of an
	 * iteration-type element.
	 */
	protected boolean isNextSibling(AbstractElement sibling) {
		if (sibling instanceof DevelopmentLineConfiguration) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the permissions child created in the constructor, the same object on every call.
	 */
	public AbstractPermissionsAspect getPermissionsAspect() {
		return fPermissionsAspect;
	}	
}
