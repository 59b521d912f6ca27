package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IWorkspace;

/** 
 * Interface that must be supported by all hierarchical component wrappers
 * 
 */
public interface IHierarchicalComponentWrapper 
	extends IConfigurationWrapper<IComponentHierarchyNode, IComponentHandle, IHierarchicalComponentWrapper>
{
	@Override
	public ITeamRepository getRepository();
	
	public IWorkspaceConnection getWorkspaceConnection();

	public IWorkspace getWorkspace();

	public IComponentHandle getComponentHandle();
	
	@Override
	public IComponent getComponent();
	
	/**
	 * Whether subcomponents may be added under this component. The forced-value setters below
	 * supply a Boolean for this decision.
	 */
	public boolean canAddSubcomponents();
	
	public boolean canRemoveAsSubcomponent();
	
	/**
	 * Set the move result associated with this wrapper 
	 * @param moveResult
	 */
	public void setMoveResult(ComponentHierarchyCompareResult.MovedComponentResult moveResult);

	/**
	 * Get the move result associated with this wrapper
	 */
	public ComponentHierarchyCompareResult.MovedComponentResult getMoveResult();
	
	/**
	 * Sets a temporary Structural Changes node that is associated with the wrapper, 
	 * which is useful for looking up a wrapper given a Structural Changes component node in a selection
	 * @param node
	 */
	public void setStructuralChangesComponentNode(StructuralChangesComponentNode node);

	/**
	 * Gets temporary Structural Changes node that is associated with the wrapper, 
	 * which is useful for looking up a wrapper given a Structural Changes component node in a selection
	 */
	public StructuralChangesComponentNode getStructuralChangesComponentNode();


	/**
	 * These take Boolean rather than boolean so null can be passed. For removal,
	 * ContributorPlaceComponentWrapper falls back to its hierarchy rule when the forced value is
	 * null.
	 */
	public void setForcedCanAddSubcomponentsValue(Boolean canAddSubcomponentsValue);
	public void setForcedCanRemoveAsSubcomponentValue(Boolean canRemoveAsSubcomponentValue);
	public void setForcedCanRemoveComponentValue(Boolean canRemoveComponentValue);
	
}
