/*
 * Thin client for SCM REST calls: each static method passes an operation name and a parameter
 * object to ScmClientNative, which hands the typed result to the given ServiceResponseHandler. The
 * methods return nothing, so results reach callers only through the handler. The nested Parms
 * classes carry the request fields, and the DTO classes mirror the response shapes.
 */
package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.client.internal.ScmClientNative;

public class ScmClient extends DojoObject {
	
	/**
	 * The methods below choose between the two services by calling either _invokeScmService or
	 * _invokeScmService2.
	 */
	static public final String SERVICE_URI = "com.ibm.team.scm.common.internal.rest.IScmRestService";
	static public final String SERVICE_URI_2 = "com.ibm.team.scm.common.internal.rest.IScmRestService2";
	
	static public final String FILESYSTEM_SERVICE_URI = "com.ibm.team.filesystem.common.internal.rest.IFilesystemRestService";
	static public final String FILESYSTEM_SERVICE_URI_2 = "com.ibm.team.filesystem.common.internal.rest.IFilesystemRestService2";
	static public final String FILESYSTEM_WORKITEM_SERVICE_URI = "com.ibm.team.filesystem.common.workitems.internal.rest.IFilesystemWorkItemRestService";

	/**
	 * Prefixes for item paths; appending an item id after the trailing slash gives, for example,
	 * itemOid/com.ibm.team.scm.Component/ followed by that id.
	 */
	static public final String WORKSPACE_PREFIX = "itemOid/com.ibm.team.scm.Workspace/";
	static public final String COMPONENT_PREFIX = "itemOid/com.ibm.team.scm.Component/";
	
	/*
	 * Get a list of the Components in the repository for the specified owner
	 */
	final static public class ParmsGetComponents implements IParameterWrapper {
		public String ownerItemId;		
	} 
	
	/**
	 * Sends args under the operation name getComponents; the result reaches the handler as a
	 * ComponentListDTO.
	 */
	static public void getComponents(ServiceResponseHandler<ComponentListDTO> responseHandler, ParmsGetComponents args) {
		ScmClientNative._invokeScmService(responseHandler, "getComponents", args);
	}




	final static public class ParmsGetAllProjectAreas implements IParameterWrapper {
		public String nameFilter;
		/**
		 * Paging defaults: unless changed, a request starts at index 0 and asks for 100 areas;
		 * both are held as strings, hence String.valueOf.
		 */
		public String startIndex = String.valueOf(0);
		public String size = String.valueOf(100);
		public boolean includeArchived;		
	} 
	
	static public void getAllProjectAreas(ServiceResponseHandler<BasicProcessAreaDTO[]> responseHandler, ParmsGetAllProjectAreas args) {
		ScmClientNative._invokeScmService2(responseHandler, "getAllProjectAreas", args);
	}


	static public class BasicProcessAreaDTO {
		public String itemID;
		public String name;
	} 


	final static public class ParmsGetProcessAreaRolesAndHierarchy implements IParameterWrapper {
		public String itemID;
		/**
		 * Held as a String, unlike the boolean includeArchived above.
		 */
		public String includeDetailsForChildren;		
	} 
	
	static public void getProcessAreaRolesAndHierarchy(ServiceResponseHandler<ProcessAreaDTO> responseHandler, ParmsGetProcessAreaRolesAndHierarchy args) {
		ScmClientNative._invokeScmService2(responseHandler, "getProcessAreaRolesAndHierarchy", args);
	}

	/**
	 * Recursive shape: each area carries its roles and its child areas, and each child nests its
	 * own children the same way.
	 */
	static public class ProcessAreaDTO extends BasicProcessAreaDTO {
		public ProcessRole[] roles;
		public ProcessAreaDTO[] children;
	} 

	static public class ProcessRole {
		public String id;
		public String name;
	} 
	
	/**
	 * Package-private marker with no methods; it only tags the Parms classes as request parameter
	 * objects.
	 */
	interface IParameterWrapper {}
}
