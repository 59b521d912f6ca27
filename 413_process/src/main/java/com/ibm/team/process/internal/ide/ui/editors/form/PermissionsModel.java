/*
 * Edits and answers role permissions for one process configuration in the process editor. Each
 * model holds role aspects built from its configuration element, and its constructor also builds
 * models for the parent permissions aspect and for the iteration type, which getModelChain
 * flattens into a lookup order. Permission queries return bit flags and walk that chain until some
 * model gives an answer other than UNKNOWN, marking answers from a later model as INHERITED. Edit
 * methods change role, operation and action aspects in place, copying an inherited operation entry
 * down before changing it and pruning entries left empty. Operation and category lists come from
 * the extension registry info.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.client.workingcopies.ProcessProviderWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.util.AbstractProcess;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class PermissionsModel {

	/**
	 * Flags are OR-ed together, and ALL_PERMITTED is only returned together with PERMITTED. So 3
	 * means every action is allowed here, and 5 means some actions are allowed through an
	 * inherited model.
	 */
	public static final int NONE_PERMITTED = 0;
	public static final int PERMITTED = 1;
	public static final int ALL_PERMITTED = 2;
	public static final int INHERITED = 4;
	public static final int UNKNOWN = 8;
	
	/**
	 * Supplies the configuration element, the working copy inspected by the team area and consumer
	 * checks, and the XML tag written by toXML.
	 */
	private final AbstractPermissionsAspect fAspect;
	private final ProcessExtensionInfo fRegistryInfo;
	/**
	 * Models for the parent permissions aspect and the iteration type aspect. Either is null when
	 * the aspect reports none. Both are built once, in the constructor.
	 */
	private final PermissionsModel fParentModel;
	private final PermissionsModel fIterationTypeModel;
	
	/**
	 * Rebuilt from the configuration by initializeChildren, and edited in place by the grant,
	 * revoke, toggle and explanation methods.
	 */
	private List fRoleAspects = new ArrayList();
	
	public PermissionsModel(AbstractPermissionsAspect aspect) {
		super();
		
		fAspect = aspect;
		fRegistryInfo = new ProcessExtensionInfo(aspect, ProcessExtensionInfo.KIND_PERMISSIONS);
		AbstractPermissionsAspect parentPermissionsAspect = aspect.getParentPermissionsAspect();
		// Recursive: the parent model builds its own parent and iteration type models, so the
		// whole ancestry is built here, one model per level.
		fParentModel = parentPermissionsAspect == null ? null : new PermissionsModel(parentPermissionsAspect);
		
		IterationTypeAspect iterationTypeAspect = aspect.getIterationTypeAspect();
		fIterationTypeModel = iterationTypeAspect == null ? null : new PermissionsModel(iterationTypeAspect.getPermissionsAspect());
		
		// Runs last, so the role aspects are given a model whose fields are all assigned.
		initializeChildren();
	}
	
	public ProcessAspect getAspect() {
		return fAspect;
	}
	
	public PermissionsModel getParentModel() {
		return fParentModel;
	}

	/**
	 * Only a PermissionsElement yields role aspects; any other element, or none, leaves the list
	 * empty. Role elements without an id are skipped.
	 */
	private void initializeChildren() {
		fRoleAspects.clear();
		
		ModelElement element = fAspect.getConfigurationElement();
		if (! (element instanceof PermissionsElement)) {
			return;
		}
				
		// add the role aspects
		PermissionsElement permissionsElement = (PermissionsElement) element;
		PermissionsRoleElement[] roleElements = permissionsElement.getRoleElements();
		for (int i = 0; i < roleElements.length; i++) {
			PermissionsRoleElement roleElement = roleElements[i];
			if (roleElement.getId() != null) {
				addRoleAspect(new PermissionsRoleAspect(this, roleElement.getId(), fAspect, true));
			}
		}
	}
	
	/**
	 * Discards every edit held in fRoleAspects by rebuilding the list from the configuration
	 * element.
	 */
	public void revert() {
		initializeChildren();
	}
	
	private void addRoleAspect(PermissionsRoleAspect aspect) {
		fRoleAspects.add(aspect);
	}
	
	public boolean isInitialized() {
		return fRegistryInfo.isInitialized();
	}
	
	/**
	 * Loads the registry data, reporting progress on the monitor. The query methods below read
	 * from the same info.
	 */
	public void initialize(IProgressMonitor monitor) {
		fRegistryInfo.initialize(monitor);
	}
	
	public OperationExtension[] getOperationExtensions() {
		return fRegistryInfo.getOperationExtensions();
	}
	
	public List getActions(String operationId) {
		return fRegistryInfo.getActions(operationId);
	}
	
	public OperationExtension getOperationExtension(String operationId) {
		return fRegistryInfo.getOperationExtension(operationId);
	}
	
	public OperationExtension[] getOperationExtensionsInCategory(String categoryId) {
		return fRegistryInfo.getOperationsInCategory(categoryId);
	}
	
	public CategoryExtension[] getCategoryExtensions() {
		return fRegistryInfo.getCategoryExtensions();
	}
	
	public CategoryExtension getCategoryExtension(String categoryId) {
		return fRegistryInfo.getCategoryExtension(categoryId);
	}	
	
	/**
	 * True if at least one operation in the category grants the role any action in this model
	 * alone. An empty category gives false.
	 */
	public boolean hasPermission(IRole role, CategoryExtension category) {
		OperationExtension[] operations = getOperationExtensionsInCategory(category.getIdentifier());
		for (int i = 0; i < operations.length; i++) {
			OperationExtension operation = operations[i];
			if (hasPermission(role, operation, "")) //$NON-NLS-1$
				return true;
		}
		return false;
	}
	
	/**
	 * True only if every operation in the category grants the role all actions in this model. An
	 * empty category gives true, since the loop never fails.
	 */
	public boolean hasAllPermissions(IRole role, CategoryExtension category) {
		OperationExtension[] operations = getOperationExtensionsInCategory(category.getIdentifier());
		for (int i = 0; i < operations.length; i++) {
			OperationExtension operation = operations[i];
			if (!hasAllPermissions(role, operation, "")) //$NON-NLS-1$
				return false;
		}
		return true;
	}	
	
	/**
	 * Folds the per-operation flags from the whole model chain into one value. UNKNOWN wins, then
	 * all permitted, then none, then partial. INHERITED is added only if every operation was
	 * inherited. Example: three operations answering 3, 3 and 5 give numWithAllPermissions 2 and
	 * numInherited 1, so the result is plain PERMITTED (1).
	 */
	public int getPermission(IRole role, CategoryExtension category) {
		int numWithPermission = 0;
		int numWithAllPermissions = 0;
		int numInherited = 0;
		int numUnknown = 0;
		
		OperationExtension[] operations = getOperationExtensionsInCategory(category.getIdentifier());
		for (int i = 0; i < operations.length; i++) {
			OperationExtension operation = operations[i];
			int permission = getPermission(role, operation, ""); //$NON-NLS-1$
			if ((permission & ALL_PERMITTED) != 0)
				numWithAllPermissions++;
			if ((permission & PERMITTED) != 0)
				numWithPermission++;
			if ((permission & INHERITED) != 0)
				numInherited++;
			if ((permission & UNKNOWN) != 0)
				numUnknown++;
		}
		int n = operations.length;
		
		// With an empty category n is 0, so this flag is set and the code below returns
		// ALL_PERMITTED | PERMITTED | INHERITED, which is 7.
		int inheritedFlag = numInherited == n ? INHERITED : 0;
		
		if (numUnknown > 0)
			return UNKNOWN | inheritedFlag;
		
		if (numWithAllPermissions == operations.length)
			return ALL_PERMITTED | PERMITTED | inheritedFlag;
		if (numWithPermission == 0)
			return NONE_PERMITTED | inheritedFlag;
		return PERMITTED | inheritedFlag;
	}
	
	/**
	 * Builds a fresh model chain on each call.
	 */
	public int getPermission(IRole role, OperationExtension operation, String actionPath) {
		return getPermission(getModelChain(), role, operation, actionPath);
	}

	/**
	 * Asks each model in chain order. The first answer other than UNKNOWN is returned, with
	 * INHERITED added if it did not come from the first model. getPermission0 returns
	 * NONE_PERMITTED | UNKNOWN, which equals UNKNOWN, when a model has no entry and inherits. If
	 * no model answers, team area and consumer configurations get NONE_PERMITTED | INHERITED |
	 * UNKNOWN (12), and others get plain NONE_PERMITTED (0).
	 */
	private int getPermission(List modelChain, IRole role, OperationExtension operation, String actionPath) {
		boolean isInherited = false;
		int permission = 0;
		for (Iterator i = modelChain.iterator(); i.hasNext();) {
			PermissionsModel model = (PermissionsModel) i.next();
			permission = model.getPermission0(role, operation, actionPath);
			if (permission != UNKNOWN)
				return permission | (isInherited ? INHERITED : 0);
			isInherited = true;
		}
		// if we are a team area type, unset means copy from parent; otherwise
		// we are not allowed
		return (isTeamAreaCustomization() || isProcessConsumer()) ? 
				NONE_PERMITTED | INHERITED | UNKNOWN : NONE_PERMITTED;
	}
	
    private boolean isTeamAreaCustomization() {
    	return fAspect.getProcessContainerWorkingCopy() instanceof ITeamAreaWorkingCopy;
    }
    
    /**
     * True only for a project area whose process provider working copy exists and reports that it
     * uses the process provider.
     */
    private boolean isProcessConsumer() {
    	IProcessContainerWorkingCopy workingCopy = fAspect.getProcessContainerWorkingCopy();
    	if (workingCopy instanceof ProjectAreaWorkingCopy) {
   			ProjectAreaWorkingCopy projectAreaWorkingCopy = (ProjectAreaWorkingCopy) workingCopy;
    		ProcessProviderWorkingCopy processProvider = projectAreaWorkingCopy.getProcessProvider();
    		if (processProvider != null && processProvider.getUsesProcessProvider())
    			return true;
    		return false;
    	}
    	return false;
    }

	/**
	 * Answers from this model alone: all, some, or an explicit none when the role has an operation
	 * aspect. Otherwise it answers UNKNOWN if this model inherits its configuration, which lets
	 * the chain continue.
	 */
	private int getPermission0(IRole role, OperationExtension operation, String actionPath) {
		if (hasAllPermissions(role, operation, actionPath))
			return ALL_PERMITTED | PERMITTED;
		
		if (hasPermission(role, operation, actionPath))
			return PERMITTED;
		
		// if we have an explicit aspect, we have an explicit answer
		PermissionsOperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier());
		if (operationAspect != null)
			return NONE_PERMITTED;

		// no explicit aspect: unknown if the configuration is inherited
		return inheritsConfiguration() ?
				NONE_PERMITTED | UNKNOWN :
				NONE_PERMITTED;
	}

	/**
	 * Reads only this model's role aspect, and a null role id gives false. The lookup appends an
	 * empty role aspect when none exists, so this query can add to fRoleAspects.
	 */
	public boolean hasPermission(IRole role, OperationExtension operation, String actionPath) {
		String roleId = role.getId();
		if (roleId != null) {
			// if we have a role aspect, check if it has permissions
			PermissionsRoleAspect roleAspect = getRoleAspect(roleId);
			if (roleAspect != null)
				return roleAspect.hasPermission(operation, actionPath);
		}
		
		return false;
	}
	
	public boolean hasAllPermissions(IRole role, OperationExtension operation, String actionPath) {
		String roleId = role.getId();
		if (roleId != null) {
			// if we have a role aspect, check if it has permissions
			PermissionsRoleAspect roleAspect = getRoleAspect(roleId);
			if (roleAspect != null)
				return roleAspect.hasAllPermissions(operation, actionPath);
		}
		
		return false;		
	}

	public PermissionsRoleAspect getRoleAspect(String roleId) {
		return getRoleAspect(roleId, false);
	}
	
	/**
	 * Linear search by role id, and roleId must be non-null. When nothing matches, a new role
	 * aspect is appended and returned whatever the value of create, so the result is never null.
	 */
	public PermissionsRoleAspect getRoleAspect(String roleId, boolean create) {
		for (Iterator i = fRoleAspects.iterator(); i.hasNext();) {
			PermissionsRoleAspect roleAspect = (PermissionsRoleAspect) i.next();
			if (roleId.equals(roleAspect.getRoleId()))
				return roleAspect;
		}
		
		// if we have not created a PermissionsRoleAspect for it yet, do so
		PermissionsRoleAspect roleAspect = new PermissionsRoleAspect(this, roleId, fAspect, false);
		addRoleAspect(roleAspect);
		return roleAspect;
	}
	
	public PermissionsOperationAspect getOperationAspect(String roleId, String operationId) {
		return getOperationAspect(roleId, operationId, false);
	}
	
	/**
	 * The role aspect may have just been created by getRoleAspect. create is passed on to the role
	 * aspect's own operation lookup.
	 */
	public PermissionsOperationAspect getOperationAspect(String roleId, String operationId, boolean create) {
		PermissionsRoleAspect roleAspect = getRoleAspect(roleId, create);
		if (roleAspect != null)
			return roleAspect.getOperationAspect(operationId, create);
		return null;
	}

	/**
	 * Flips a whole category for the role. If every operation is fully granted, each one is
	 * revoked; otherwise each one is set to the single action any.
	 */
	public void togglePermission(IRole role, CategoryExtension category) {
		PermissionsRoleAspect roleAspect = getRoleAspect(role.getId(), true);
		OperationExtension[] operations = getOperationExtensionsInCategory(category.getIdentifier());
		if (hasAllPermissions(role, category)) {
			// we have all of the permissions in this category - we are
			// going to revoke all of them by removing the OperationAspect for
			// each operation.  However, we also insert a dummy that always
			// has no permission if we are inheriting the parent's configuration
			for (int i = 0; i < operations.length; i++) {
				OperationExtension operationExtension = operations[i];
				// When inheriting, an operation aspect with no actions stays as an explicit entry.
				// Its presence makes getPermission0 stop at this model instead of answering
				// UNKNOWN, which would let the inherited grant show through again.
				if (inheritsConfiguration()) {
					PermissionsOperationAspect operationAspect = roleAspect.getOperationAspect(operationExtension.getIdentifier(), true);
					operationAspect.removeAllChildren();
				} else {
					PermissionsOperationAspect operationAspect = roleAspect.getOperationAspect(operationExtension.getIdentifier());
					if (operationAspect != null)
						roleAspect.removeChild(operationAspect);
				}
			}
		} else {
			// in addition to the permissions we already having, we are going to
			// grant *all* of the permissions in this category.  However, grant
			// is based on unique actions; therefore we remove all existing
			// actions from each operation aspect
			for (int i = 0; i < operations.length; i++) {
				OperationExtension operationExtension = operations[i];
				PermissionsOperationAspect operationAspect = roleAspect.getOperationAspect(operationExtension.getIdentifier());
				if (operationAspect == null) {
					operationAspect = new PermissionsOperationAspect(this, operationExtension.getIdentifier(), roleAspect, false);
					roleAspect.addChild(operationAspect);
				}
				// Existing actions are cleared before any is added, so the grant leaves exactly
				// one action under each operation.
				operationAspect.removeAllChildren();				
				operationAspect.addChild(new PermissionsActionAspect("any", operationAspect, false)); //$NON-NLS-1$
			}
		}
		
		// if we have no more operations beneath the role, then remove the
		// role
		if (roleAspect.getNumChildren() == 0)
			removeRoleAspect(roleAspect);
	}

	/**
	 * Keeps only the default role's aspect, emptied, and drops every other role. A non-blank
	 * explanation then creates the default role aspect if needed and sets the explanation on every
	 * operation for it. A null or blank explanation leaves only the cleared default role, if it
	 * existed.
	 */
	public void revokeAllPermisions(String explanation) {
		PermissionsRoleAspect defaultRoleAspect = null;
		for (Iterator i = fRoleAspects.iterator(); i.hasNext();) {
			PermissionsRoleAspect roleAspect = (PermissionsRoleAspect) i.next();
			roleAspect.removeAllChildren();
			if (roleAspect.getRoleId().equals(AbstractProcess.fgDefaultRole.getId()))
				defaultRoleAspect = roleAspect;
			else
				i.remove();
		}
		
		// we are going to put the explanation in the ALL ROLES role
		if (explanation != null && explanation.trim().length() != 0) {
			if (defaultRoleAspect == null)
				defaultRoleAspect = getRoleAspect(AbstractProcess.fgDefaultRole.getId(), true);
		}
		
		// defaultRoleAspect can be null here only when the explanation is blank, and
		// setExplanation ignores the aspect in that case.
		setExplanation(defaultRoleAspect, explanation);
	}
	
	public void revokeAllPermisions(PermissionsRoleAspect roleAspect, String explanation) {
		if (roleAspect == null)
			return;
			
		roleAspect.removeAllChildren();
		
		setExplanation(roleAspect, explanation);
	}
	
	/**
	 * Passes inherit as false, so nothing is copied from the parent before the explanation is set
	 * on each operation aspect.
	 */
	private void setExplanation(PermissionsRoleAspect roleAspect, String explanation) {
		// apply the explanation to every operation
		if (explanation != null && explanation.trim().length() != 0) {
			OperationExtension[] operationExtensions = getOperationExtensions();
			for (int i = 0; i < operationExtensions.length; i++) {
				OperationExtension operation = operationExtensions[i];
				setExplanation(roleAspect, operation, explanation, false);
			}
		}
	}
	
	public boolean hasRoleAspects() {
		if (fRoleAspects != null && !fRoleAspects.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Reduces the role list to the default role, emptied or newly created, then grants it every
	 * operation.
	 */
	public void grantAllPermisions() {
		PermissionsRoleAspect defaultRoleAspect = null;
		for (Iterator i = fRoleAspects.iterator(); i.hasNext();) {
			PermissionsRoleAspect roleAspect = (PermissionsRoleAspect) i.next();
			roleAspect.removeAllChildren();
			if (roleAspect.getRoleId().equals(AbstractProcess.fgDefaultRole.getId()))
				defaultRoleAspect = roleAspect;
			else
				i.remove();
		}
		
		if (defaultRoleAspect == null) {
			defaultRoleAspect = getRoleAspect(AbstractProcess.fgDefaultRole.getId(), true);
		}
		
		grantAllPermissions(defaultRoleAspect);		
	}

	/**
	 * For each registered operation, makes sure the role has an operation aspect and replaces its
	 * actions with the single action any.
	 */
	public void grantAllPermissions(PermissionsRoleAspect roleAspect) {
		if (roleAspect == null)
			return;
		
		OperationExtension[] operationExtensions = getOperationExtensions();
		for (int i = 0; i < operationExtensions.length; i++) {
			OperationExtension operationExtension = operationExtensions[i];
			PermissionsOperationAspect operationAspect = roleAspect.getOperationAspect(operationExtension.getIdentifier());
			if (operationAspect == null) {
				operationAspect = new PermissionsOperationAspect(this, operationExtension.getIdentifier(), roleAspect, false);
				roleAspect.addChild(operationAspect);
			}
			operationAspect.removeAllChildren();				
			operationAspect.addChild(new PermissionsActionAspect("any", operationAspect, false)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Toggles one action for the role. Before the first edit of an operation, the nearest entry
	 * along the parent's model chain is copied under this role, so the toggle starts from the
	 * inherited state rather than from an empty one.
	 */
	public void togglePermission(IRole role, OperationExtension operation, String actionPath) {
		String roleId = role.getId();
		if (roleId != null) {
			PermissionsRoleAspect roleAspect = getRoleAspect(roleId, true);
			// if we have a parent and don't already have an entry for this operation,
			// then copy it from the parent
			if (getParentModel() != null && roleAspect.getOperationAspect(operation.getIdentifier()) == null) {
				PermissionsOperationAspect inheritedOperationAspect = findOperationAspect(getParentModel().getModelChain(), roleId, operation.getIdentifier());
				if (inheritedOperationAspect != null)
					roleAspect.addChild(inheritedOperationAspect.copy(this, roleAspect));
			}
			roleAspect.togglePermission(operation, actionPath);
			// Fetched after the toggle, so pruning sees the new contents.
			PermissionsOperationAspect operationAspect = roleAspect.getOperationAspect(operation.getIdentifier(), true);
			pruneIfNeeded(roleAspect, operationAspect);
		}
	}
	
	/**
	 * Returns the first operation aspect found for the role and operation along the chain, or
	 * null. Each model's getOperationAspect may append an empty role aspect to that model.
	 */
	private static PermissionsOperationAspect findOperationAspect(List modelChain, String roleId, String operationId) {
		for (Iterator i = modelChain.iterator(); i.hasNext();) {
			// what the parent model has is what we will copy
			PermissionsModel model = (PermissionsModel)  i.next();
			PermissionsOperationAspect operationAspect = model.getOperationAspect(roleId, operationId);
			if (operationAspect != null)
				return operationAspect;
		}
		return null;
	}

	private void removeRoleAspect(PermissionsRoleAspect roleAspect) {
		fRoleAspects.remove(roleAspect);
	}
	
	public String toString() {
		return toXML();
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		toXML("", sb); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Writes an element named by the aspect's XML tag, with each role aspect nested one tab deeper
	 * than the prefix.
	 */
	public void toXML(String prefix, StringBuilder sb) {
		sb.append(prefix).append("<").append(fAspect.getXmlTag()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		for (Iterator i = fRoleAspects.iterator(); i.hasNext();) {
			PermissionsRoleAspect child = (PermissionsRoleAspect) i.next();
			child.toXML(prefix + "\t", sb); //$NON-NLS-1$
		}
		
		sb.append(prefix).append("</").append(fAspect.getXmlTag()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * An override exists only where the configuration is inherited and this model has its own
	 * operation entry for the role.
	 */
	public boolean hasOverride(String roleId, String operationId) {
		if (inheritsConfiguration() && getOperationAspect(roleId, operationId) != null)
			return true;
		return false;
	}

	/**
	 * Removes this model's entry so the inherited answer applies again, and drops the role aspect
	 * once it has no operations left.
	 */
	public void clearOverride(String roleId, String operationId) {
		PermissionsOperationAspect operationAspect = getOperationAspect(roleId, operationId);
		if (operationAspect != null) {
			PermissionsRoleAspect roleAspect = (PermissionsRoleAspect) operationAspect.getParent();
			roleAspect.removeChild(operationAspect);
			if (roleAspect.getNumChildren() == 0)
				removeRoleAspect(roleAspect);
		}
	}
	
	/**
	 * The order is this model, its iteration type model, its parent, the parent's iteration type
	 * model, and so on up to the root. Example: a model with a parent and an iteration type, whose
	 * parent has neither, yields [this, type model, parent].
	 */
	public List getModelChain() {
		List modelChain = new ArrayList();
		// add this model and its parents, each followed by its iteration type model
		PermissionsModel model = this;
		while (model != null) {
			modelChain.add(model);
			PermissionsModel typeModel = model.getIterationTypeModel();
			if (typeModel != null)
				modelChain.add(typeModel);
			model = model.getParentModel();
		}
		return modelChain;
	}

	private PermissionsModel getIterationTypeModel() {
		return fIterationTypeModel;
	}

	/**
	 * Reads only this model's own entry. Null means there is no entry here, not that no
	 * explanation is inherited.
	 */
	public String getExplanation(IRole role, OperationExtension operation) {
		PermissionsOperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier());
		if (operationAspect != null)
			return operationAspect.getExplanation();
		return null;
	}

	public void setExplanation(IRole role, OperationExtension operation, String reason) {
		setExplanation(role, operation, reason, true);
	}
	
	private void setExplanation(IRole role, OperationExtension operation, String reason, boolean inherit) {
		String roleId = role.getId();
		if (roleId != null) {
			PermissionsRoleAspect roleAspect = getRoleAspect(roleId, true);
			setExplanation(roleAspect, operation, reason, inherit);
		}
	}

	/**
	 * With inherit set, the first edit of an operation copies the inherited entry down, as
	 * togglePermission does, so the copied actions are kept beside the new explanation.
	 */
	private void setExplanation(PermissionsRoleAspect roleAspect, OperationExtension operation, String explanation, boolean inherit) {
		// if we have a parent and don't already have an entry for this operation,
		// then copy it from the parent
		if (inherit && getParentModel() != null && roleAspect.getOperationAspect(operation.getIdentifier()) == null) {
			PermissionsOperationAspect inheritedOperationAspect = findOperationAspect(getParentModel().getModelChain(), roleAspect.getId(), operation.getIdentifier());
			if (inheritedOperationAspect != null)
				roleAspect.addChild(inheritedOperationAspect.copy(this, roleAspect));
		}
		PermissionsOperationAspect operationAspect = roleAspect.getOperationAspect(operation.getIdentifier(), true);
		operationAspect.setExplanation(explanation);
		pruneIfNeeded(roleAspect, operationAspect);
	}
	
	/**
	 * An empty operation entry is removed only at a root model that is neither a team area nor a
	 * process consumer. Anywhere else an empty entry is an explicit override of the inherited
	 * configuration and must stay. An empty role aspect is removed in every case.
	 */
	private void pruneIfNeeded(PermissionsRoleAspect roleAspect, PermissionsOperationAspect operationAspect) {
		// if we ourself are imposing a restriction and we are empty, then remove
		// traces that we have been here
		if (getParentModel() == null && operationAspect.isEmpty() && !isTeamAreaCustomization()  && !isProcessConsumer())  
			roleAspect.removeChild(operationAspect);
		if (roleAspect.isEmpty())
			removeRoleAspect(roleAspect);		
	}

	/**
	 * Each non-empty role aspect writes itself into a new child of the memento, named by its XML
	 * tag. Empty role aspects, such as those appended by lookups, are skipped.
	 */
	public void saveState(IMemento memento) {
		for (Iterator i = fRoleAspects.iterator(); i.hasNext();) {
			PermissionsRoleAspect roleAspect = (PermissionsRoleAspect) i.next();
			if (!roleAspect.isEmpty()) {
				roleAspect.saveState(memento.createChild(roleAspect.getXmlTag()));
			}
		}		
	}

	/**
	 * True when there is a parent model, for a team area working copy, or for a project area that
	 * uses a process provider. This decides whether a missing entry answers UNKNOWN or an explicit
	 * none.
	 */
	public boolean inheritsConfiguration() {
		return getParentModel() != null || isTeamAreaCustomization() || isProcessConsumer();
	}

	public boolean isFinal(IRole role, OperationExtension operation) {
		PermissionsOperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier());
		return operationAspect != null ? operationAspect.isFinal() : false;
	}
	
	/**
	 * Creates the operation entry if needed, sets the flag, then prunes. So clearing the flag at a
	 * root model can remove an entry that is left empty.
	 */
	public void setFinal(IRole role, OperationExtension operation, boolean isFinal) {
		PermissionsOperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), true);
		if (operationAspect != null) {
			operationAspect.setFinal(isFinal);
			PermissionsRoleAspect roleAspect = (PermissionsRoleAspect) operationAspect.getParent();
			pruneIfNeeded(roleAspect, operationAspect);
		}
	}

	/**
	 * False when the effective permission came from a later model in the chain. Example: the
	 * parent grants all actions and this model has no entry, so this model answers UNKNOWN and the
	 * parent answers 3. getPermission then returns 7, and the INHERITED bit makes the result
	 * false.
	 */
	public boolean canChange(IRole role, OperationExtension operation) {
		return (getPermission(role, operation, "") & INHERITED) == 0; //$NON-NLS-1$
	}

}
