/*
 * Root of the process-specification aspect tree, with three children: role definitions, project
 * configuration and team configuration. The constructor builds them through rebuild(), which
 * creates all three anew. rebuildIterationStructure keeps the first two instances and replaces
 * only the team configuration. The configuration element is the specification model's root, and
 * only when the handle is a ProcessSpecificationEditorModel. findChildAspect resolves a path of
 * aspect ids down from this root.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

import java.util.Iterator;
import java.util.List;

public class ProcessAspects extends RootAspect implements IIterationContainerAspect {
	
	private RoleDefinitionAspect fRoleDefinitionAspect;
	private ProjectConfigurationAspect fProjectConfigurationAspect;
	private TeamConfigurationAspect fTeamConfigurationAspect;
	
	public ProcessAspects(IProcessModelHandleProvider provider, IProcessContainerWorkingCopy workingCopy) {
		super("process.specification", "process-specification", provider, workingCopy); //$NON-NLS-1$ //$NON-NLS-2$
		rebuild();
	}
	
	@Override
	public void rebuild() {
		// Clearing first keeps repeated calls from adding duplicate children.
		removeAllChildren();
		addChild(fRoleDefinitionAspect= new RoleDefinitionAspect(this));
		addChild(fProjectConfigurationAspect= new ProjectConfigurationAspect(this));
		addChild(fTeamConfigurationAspect= new TeamConfigurationAspect(this));
	}
	
	@Override
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		IProcessModelHandleProvider provider= getSpecificationModelHandleProvider();
		ProcessModelHandle abstractModelHandle = provider.getProcessModelHandle();
		// Other handle types, or a model without a settings model, yield null.
		if (abstractModelHandle instanceof ProcessSpecificationEditorModel) {
			ProcessSpecificationEditorModel modelHandle= (ProcessSpecificationEditorModel) abstractModelHandle;
			ProcessSpecificationModel specificationModel = modelHandle.getProcessSettingsModel();
			if (specificationModel != null) {
				return specificationModel.getRoot();
			}
		}
		return null;
	}
	
	/**
	 * Walks the ids from this root. For example, ["a","b"] finds child "a" of the root, then child
	 * "b" of that aspect. A null list, a null id or an unknown id returns null. An empty list also
	 * returns null, because child starts as null.
	 */
	public ProcessAspect findChildAspect(List aspectIdPath) {
		if (aspectIdPath != null) {
			ProcessAspect parent= this;
			ProcessAspect child= null;
			for (Iterator iter= aspectIdPath.iterator(); iter.hasNext();) {
				String aspectId= (String) iter.next();
				if (aspectId == null) {
					child= null;
					break;
				}
				child= parent.getChildAspect(aspectId);
				if (child == null) {
					break;
				}
				parent= child;
			}
			return child;
		}
		return null;
	}
	
	@Override
	public void rebuildIterationStructure() {
		removeAllChildren();
		// The existing role-definition and project-configuration objects are re-added rather than
		// recreated, so references to them stay valid.
		addChild(fRoleDefinitionAspect);
		addChild(fProjectConfigurationAspect);
		addChild(fTeamConfigurationAspect= new TeamConfigurationAspect(this));
	}
}
