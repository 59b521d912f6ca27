/*
 * Typed shapes for a stream-components precondition. A stream holds components, and each component
 * has permissions made of an optional component-owner marker and role assignments that tie a
 * process area to role ids. StreamComponentsPermissionWrapper flattens Permissions into a boolean
 * and a process-area-to-role-ids map in getInstance. It renders that pair as display lines in
 * getDisplayString and rebuilds a Permissions object from it in getPermission.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;

public class StreamComponentsPreconditionRepresentation extends DojoObject{

	public static class PreConditionData {
		public String id;
		public Stream stream;
	}

	public static class Stream {
		public String name;
		public Components components;
	}

	public static class Components {
		public Component [] component;
	}
	
	public static class Component {
		public String name;
		public Permissions permissions;
	}
	
	public static class Permissions {
		public RoleAssignment [] roleAssignment;
		public ComponentOwner componentOwner;
	}

	/**
	 * Has no fields; only whether an instance is present matters, since it marks deliver access
	 * for the owner.
	 */
	public static class ComponentOwner{
		
	}
	public static class RoleAssignment {
		public String processarea;
		public Role [] role;		
	}
	
	public static class Role {
		public String id;		
	}
	
	public static class StreamComponentsPermissionWrapper extends DojoObject{
		private boolean _allowDeliverAccessToOwner;
		private JSMap <String[]> _processAreaRoleMap = new JSMap<String[]>();
		
		private String [] _displayString;
		public static StreamComponentsPermissionWrapper getInstance(Permissions permission){
			boolean allowDeliverAccessToOwner = false;
			JSMap <String[]> processAreaRoleMap = new JSMap<String[]>();
			if(permission != null){
				// Owner access is true exactly when a componentOwner object is present, whatever
				// it contains.
				allowDeliverAccessToOwner = permission.componentOwner != null;
				if(permission.roleAssignment != null){
					for(RoleAssignment roleAssignment: permission.roleAssignment){
						// Assignments lacking a process area or a role array are dropped entirely;
						// inside a kept one, roles with a null id are skipped, so an area can map
						// to an empty array.
						if(roleAssignment.processarea != null && roleAssignment.role != null){
							String [] roles =  JSArrays.create();
							for(Role role : roleAssignment.role){
								if(role.id != null){
									roles = JSArrays.<String>concat(roles, role.id);
								}
							}
							processAreaRoleMap.put(roleAssignment.processarea, roles);
						}
					}
				}
			}
			return new StreamComponentsPermissionWrapper(allowDeliverAccessToOwner, processAreaRoleMap);
		}

		public StreamComponentsPermissionWrapper(boolean allowDeliverAccess, JSMap<String[]> processAreaRoleMap){
			this._allowDeliverAccessToOwner = allowDeliverAccess;
			this._processAreaRoleMap = processAreaRoleMap ;
		}
		
		
		/**
		 * Builds the owner line first, then one line per map key. Example: owner access plus area
		 * "P" with roles r1 and r2 gives ["Component Owner", "P  [r1, r2]"].
		 */
		public String [] getDisplayString(){
			String [] displayString = this._displayString;
			if(displayString == null){
				displayString = JSArrays.create();
				if(_allowDeliverAccessToOwner){
					displayString = JSArrays.<String>concat(displayString, "Component Owner");
				}
				String[] processAreas = _processAreaRoleMap.keys();
				for (String processArea : processAreas){
					String substitute = JSStrings.substitute("${0}  [${1}]", 
							new String [] {processArea, JSArrays.join(_processAreaRoleMap.get(processArea), ", ")});//$NON-NLS-1$
					displayString = JSArrays.<String>concat(displayString, substitute);
				}
			}
			return displayString;
		}
		
		/**
		 * Reverses getInstance: the owner marker appears only when access is allowed, and each map
		 * key becomes one RoleAssignment. roleAssignment is always set, possibly to an empty
		 * array, and role ids dropped by getInstance do not come back.
		 */
		public Permissions getPermission(){
			Permissions permission = new Permissions();
			if(_allowDeliverAccessToOwner){
				permission.componentOwner = new ComponentOwner();
			}
			
			String[] processAreaPaths = _processAreaRoleMap.keys();
			RoleAssignment [] roleAssignments = JSArrays.create();
			for(String processAreaPath : processAreaPaths){
				RoleAssignment roleAssignment = new RoleAssignment();
				roleAssignment.processarea = processAreaPath;
				Role [] roles = JSArrays.create();
				for(String roleId : _processAreaRoleMap.get(processAreaPath)){
					Role role = new Role();
					role.id = roleId;
					JSArrays.push(roles, role);
				}
				roleAssignment.role = roles;
				JSArrays.push(roleAssignments, roleAssignment);
			}
			permission.roleAssignment = roleAssignments;
			return permission;
		}

		public boolean allowDeliverAccessToOwner() {
			return _allowDeliverAccessToOwner;
		}

		public JSMap<String[]> getProcessAreaRoleMap() {
			return _processAreaRoleMap;
		}
	}
}
