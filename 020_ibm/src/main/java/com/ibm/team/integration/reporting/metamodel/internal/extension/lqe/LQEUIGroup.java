package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.metamodel.internal.extension.UIGroup;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaType;
import com.ibm.team.integration.reporting.model.messages.LQEMetaModelMessages;

import java.util.Locale;

/**
 * Class for LQE UI group can check if MetaTypes are super/sub types within the group
 * Extends UIGroup class
 *
 */
public class LQEUIGroup extends UIGroup {
	
	// The OSLC Change Request type is never treated as a visible super type
	private static final String OSLC_ChangeRequest = "http://open-services.net/ns/cm#ChangeRequest";
	
	/**
	 * Default constructor for LQE UI group
	 * @param name
	 */
	public LQEUIGroup(String name) {
		super(name);
	}
	
	//Get non-localized name
	@Override
	public String getName() {
		return getDisplayName(null);
	}
	
	//Get localized name (for client)
	@Override
	public String getDisplayName(Locale locale) {
		return LQEMetaModelMessages.getClientString(name, locale);
	}
	
	/**
	 * Recursive method to check visibility of super types for this type. A type without super types that is
	 * hidden and primary is un-hidden if it has more than one visible primary sub type.
	 * Simply need to check the super types of a type once since hasVisibleSuperType(type) is recursive 
	 */
	private boolean hasVisibleSuperType(IMetaType type) {
		// This is not a pure check. For a hidden primary root it may call setHidden(false),
		// changing the type for every later caller.
		boolean visibleSuperType = false;
		
		if (type.getAllSuperTypes().size() != 0) {

			boolean typeBelongsToGroup = false;
			
			// check any super type(s) for visibility
			for (IMetaType superType : type.getSuperTypes()) {
				
				// Group membership is judged from direct supertypes only, by their metamodel URI.
				if (getMetaModelURIs().contains(superType.getMetaModel().getURI())) {
					typeBelongsToGroup = true;
				}
				
				// recursive call to check visibility all the way up the type hierarchy
				if (hasVisibleSuperType(superType) || 
				      (superType.isPrimary() && 
				          !(superType.isHidden() || 
				           superType.getMetaModel().isHidden() || 
				           OSLC_ChangeRequest.equals(superType.getURI())))) {
					visibleSuperType = true;
				}
			}
			
			// a type whose super types all belong to other groups is treated as having a visible super type
			visibleSuperType = visibleSuperType || !typeBelongsToGroup;
		
		} else if (type.isHidden() && type.isPrimary()) {
			//Provide some limited support for hidden types with no super type - if there are several
			//visible primary sub-types then "unhide" the type so that it is not excluded from the catalog
			int numVisibleSubTypes = 0;
			// Example: a hidden primary root with two visible primary subtypes is unhidden; with
			// one it stays hidden. Either way the method returns false for it.
			for (IMetaType subType : type.getSubTypes()) {
			    if (subType.isPrimary() && !subType.isHidden()) {
			        numVisibleSubTypes++;
			    }
            }
			if (numVisibleSubTypes > 1) {
			    type.setHidden(false);
			}
		}
		
		return visibleSuperType;
		
	}
	
	@Override
	protected boolean includeMetaType(IMetaType type) {
		// A type is listed only if it is primary and no visible primary type sits above it. Types
		// below a listed type are reached through it.
		boolean addTypeToUI = !hasVisibleSuperType(type) && type.isPrimary();
		
		// Omit merged RTC WorkItem types
		if (((LqeMetaType)type).getRtcInternalWorkItemType() != null) {
		    addTypeToUI = false;
		}
		
		return  addTypeToUI;
	}
}
