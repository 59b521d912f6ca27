/*
 * Builds the Git welcome widget: after creation it points two help links at the info center and
 * places Grant Access and Revoke Access buttons into template placeholders. Granting first fetches
 * the current user's roles by UUID through the admin REST service. JazzAdmins then choose in a
 * dialog whether to grant for all users or only themselves, while other users grant for themselves
 * directly. Every REST call goes through invokeService, which pairs a success callback with a
 * TeamRepositoryExceptionData failure callback, and results appear as GitPageModel status
 * messages. A 401 on grant leads, for admins, to consumer key setup through createConsumerKey.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ui.MessageBox.Type;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.client.session.Session;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.page.view.ConfirmDialog.ConfirmDialogParams;
import com.ibm.team.git.web.ui.internal.page.view.ConfirmDialog.IConfirmDialogCallback;

public class WelcomeView extends _Widget implements _Templated {

	/**
	 * Compared with equals, so the role must match exactly, including case, to count as admin.
	 */
	private static final String JAZZ_ADMINS = "JazzAdmins";

	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/view/templates/WelcomeView.html");

	@InitializeInPrototype
	final private Class<Messages> _messages = Messages.class;

	/**
	 * These element fields are not assigned in this class but are dereferenced in postCreate, so
	 * the templated widget must have set them by then.
	 */
	private HTMLAnchorElement _learnMiniDashboardLink;
	private HTMLAnchorElement _learnLink;
	private HTMLElement _grantAccessLink;
	private HTMLElement _revokeAccessLink;
	
	@Override
	public void postCreate() {
		super.postCreate();

		// If the info center root is null, links fall back to a relative path, e.g.
		// "/clmhelp/topic/com.ibm.team.connector.cq.doc/topics/c_integ_git.html".
		String help = Ajax.infoCenterRoot();
		if(help == null){
			help = "/clmhelp";
		}
		_learnLink.setAttribute("href", new StringBuilder(String.valueOf(help)).append("/topic/com.ibm.team.connector.cq.doc/topics/c_integ_git.html").toString());
		_learnMiniDashboardLink.setAttribute("href", new StringBuilder(String.valueOf(help)).append("/topic/com.ibm.jazz.dashboard.doc/topics/c_about_dash_mini.html").toString());

		//Add Grant Access and Revoke Access button 
		Button.ButtonParameters grantButtonParams = new Button.ButtonParameters();
		grantButtonParams.label = "Grant Access";
		grantButtonParams.onClick = new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event) {
				grantButtonClicked();				
			}
		};
		Button grantAccessButton = new Button(grantButtonParams);
		// Puts the button's DOM node inside the template's placeholder element; the revoke button
		// below is placed the same way.
		dojo.place(grantAccessButton.domNode, _grantAccessLink);

		Button.ButtonParameters revokebuttonParams = new Button.ButtonParameters();
		revokebuttonParams.label = "Revoke Access";
		revokebuttonParams.onClick = new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event) {
				revokeButtonClicked();				
			}
		};
		Button revokeAccessButton = new Button(revokebuttonParams);
		dojo.place(revokeAccessButton.domNode, _revokeAccessLink);

	}
	
	private void revokeButtonClicked(){
		
		// Cancelling the browser confirm sends nothing; passing a null failMessage makes a failure
		// show the server's own message.
		if(BrowserEnvironment.window.confirm("Revoking access will cause the incoming Git requests to stop working. Proceed with revoking the access?")){
			invokeGitAuthorizeService("com.ibm.team.git.common.internal.IGitAuthorizeRestService",
					"postRevokeAccess",
					"Access revoked successfully. The incoming Git requests will now be rejected.",
					null);
		}		
	}
	
	/**
	 * All outcome callbacks are built first and captured by the admin and user handlers, so no
	 * request is sent until isJazzAdmin reports the role.
	 */
	public static void grantButtonClicked(){
		
		final IServiceResponseCallback<Object> onAdminSuccess = new IServiceResponseCallback<Object>() {

			@Override
			public void invoke(Object result) {
				GitPageModel.setStatusMessage(Type.Ok, "Access granted successfully. Git requests will now be authorized for all users.");
			}

		};
		
		// Used when an admin picks 'No' and grants only for themselves.
		final IServiceResponseCallback<Object> onAdminToUserSuccess = new IServiceResponseCallback<Object>() {

			@Override
			public void invoke(Object result) {
				GitPageModel.setStatusMessage(Type.Ok, "Access granted successfully. Unless other JazzAdmin has also authorized, Git requests will not be allowed for other users.");
			}

		};
		
		final IServiceResponseCallback<Object> onUserSuccess = new IServiceResponseCallback<Object>() {

			@Override
			public void invoke(Object result) {
				GitPageModel.setStatusMessage(Type.Ok, "Access granted successfully. Git requests will now be allowed.");
			}

		};

		// One failure callback is shared by every grant path, so a 401 from any of them leads to
		// the consumer key flow.
		final IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new GrantFailureCallback();
		
		final IServiceResponseCallback<Object> handleAdmin = new IServiceResponseCallback<Object>() {

			@Override
			public void invoke(Object result) {
				handleAdmin(onAdminSuccess, onAdminToUserSuccess, onFailure);
			}

		};
		
		final IServiceResponseCallback<Object> handleUser = new IServiceResponseCallback<Object>() {

			@Override
			public void invoke(Object result) {
				// Non-admins get no dialog and always grant only for themselves.
				invokeService("com.ibm.team.git.common.internal.IGitAuthorizeRestService",
						"postGrantAsUser",
						onUserSuccess,
						onFailure,
						null);
			}

		};

		//Check whether the logged in user is a JazzAdmin 
		isJazzAdmin(handleAdmin, handleUser);				
	}
	
	/**
	 * 'Yes' calls postGrantAsAdmin and 'No' calls postGrantAsUser; both report failures through
	 * the same onFailure.
	 */
	private static void handleAdmin(final IServiceResponseCallback<Object> onAdminSuccess,
									final IServiceResponseCallback<Object> onAdminToUserSuccess,					
									final IServiceResponseCallback<TeamRepositoryExceptionData> onFailure){
		
		//Confirmation dialog to check whether to authorize for all users or only the current user
		ConfirmDialogParams params = new ConfirmDialogParams();
		params.title = "Authorize incoming Git requests";				
		params.confirmationMessage = "Do you want to authorize Git requests for all users? Choosing 'No' will require users to authorize themselves.";
		params.yesCallBack = new IConfirmDialogCallback() {
			
			@Override
			public void invoke() {
				invokeService("com.ibm.team.git.common.internal.IGitAuthorizeRestService",
						"postGrantAsAdmin",
						onAdminSuccess,
						onFailure,
						null);								
			}
		};		
		
		params.noCallBack = new IConfirmDialogCallback() {
			
			@Override
			public void invoke() {
				invokeService("com.ibm.team.git.common.internal.IGitAuthorizeRestService",
						"postGrantAsUser",
						onAdminToUserSuccess,
						onFailure,
						null);																				
			}
		};

		ConfirmDialog dialog = new ConfirmDialog(params);
		dialog.show();
	}
	
	/*
	 * Inner classes for parameters and responses of REST calls 
	 * */
	
	public static final class ParmsUUID {
		/**
		 * Sent as the params of getContributorByUUID to name the contributor to look up.
		 */
		public String uuid;
	}
	
	/**
	 * The getContributorByUUID result is cast to this type, and only its roles are read.
	 */
	public static final class UserData {  
		String[] roles;  
	}
	
	/**
	 * Looks up the authenticated user and calls exactly one of the two callbacks with null, or
	 * posts the failure message as an error status.
	 */
	static void isJazzAdmin(final IServiceResponseCallback<Object> handleAdmin,
							final IServiceResponseCallback<Object> handleUser){
		
		final IServiceResponseCallback<Object> onSuccess = new IServiceResponseCallback<Object>() {

			@Override
			public void invoke(Object result) {
				
				UserData user = (UserData) result;

				// With no user or no roles, neither callback runs and no status message is shown.
				if((user == null) || (user.roles == null)){
					return;
				}

				boolean isAdmin = false;
				// Stops at the first match: roles {"JazzUsers", "JazzAdmins"} set isAdmin on the
				// second entry and call handleAdmin.
				for (String role : user.roles) {

					if(JAZZ_ADMINS.equals(role)){
						isAdmin = true;
						break;					
					}
				}					

				if (isAdmin) {
					handleAdmin.invoke(null);
				}
				else {
					handleUser.invoke(null);
				}
			}

		};

		final IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {

			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				GitPageModel.setStatusMessage(Type.Error, result.message);
			}

		};
		

		ParmsUUID param = new ParmsUUID(); 
		// Needs an authenticated session, because the UUID comes from the logged-in contributor's
		// item id.
		param.uuid = Session.getAuthenticatedContributor().itemId; 

		invokeService("com.ibm.team.repository.service.internal.IAdminRestService", 
				"getContributorByUUID", 
				onSuccess,
				onFailure,
				param);		
		
	}
	
	/**
	 * Sends a request with no params and shows successMessage as an OK status on success.
	 */
	private static void invokeGitAuthorizeService(String service, String method, final String successMessage, final String failMessage){
		
		final IServiceResponseCallback<Object> onSuccess = new IServiceResponseCallback<Object>() {

			@Override
			public void invoke(Object result) {
				GitPageModel.setStatusMessage(Type.Ok, successMessage);
			}

		};

		final IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {

			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				// A null failMessage falls back to the server's message, e.g. revoke passes null
				// so the server error is shown.
				GitPageModel.setStatusMessage(Type.Error, failMessage == null?result.message:failMessage);
			}

		};
		
		invokeService(service,
				method,
				onSuccess,
				onFailure,
				null);
		
		
	}
	
	/*
	 *  Generic method to invoke REST service
	 * */
	
	private static void invokeService(String service,
							          String method, 
							          final IServiceResponseCallback<Object> onSuccess,
							          final IServiceResponseCallback<TeamRepositoryExceptionData> onFailure,
							          Object params){
		
		// TeamServerClient sends the request and hands the response to a handler built from both
		// callbacks, which runs one of them.
		final ServiceRequest serviceRequest = new ServiceRequest(service, method, params);		
		ServiceResponseHandler<?> serviceResponseHandler = new ServiceResponseHandler(onSuccess, onFailure);
		TeamServerClient.invokeService(serviceRequest, serviceResponseHandler);			    	
		
	}
	
	/**
	 * Only a 'Yes' callback is set, so any other answer sends no request; after setup succeeds the
	 * user must click 'Grant Access' again to grant.
	 */
	static void createConsumerKey(){
		//Confirmation dialog to Setup the Consumer key
		ConfirmDialogParams params = new ConfirmDialogParams();
		params.title = "Setup Consumer Key";				
		params.confirmationMessage = "Git requests require a consumer key for authorization. This needs to be setup only once. Do you want to setup the consumer key for git requests?";
		params.yesCallBack = new IConfirmDialogCallback() {
			
			@Override
			public void invoke() {
				invokeGitAuthorizeService("com.ibm.team.git.common.internal.IGitAuthorizeRestService",
						"postSetupConsumerKey",
						"Consumer Key has been setup successfully. Click 'Grant Access' to authorize git requests.",
						null);				
			}
		};
		ConfirmDialog dialog = new ConfirmDialog(params);
		dialog.show();
		
	}
	
}
