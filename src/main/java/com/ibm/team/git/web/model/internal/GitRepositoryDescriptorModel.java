/*
 * Holds the editable client-side state of one Git repository registration: key, name, URL,
 * description, owner, secret key, a configuration map and a list of ref descriptors. Each setter
 * ignores an unchanged value; otherwise it stores the value, marks the model dirty and publishes
 * the git_repository_updated topic so listeners can refresh. The register, update, reload and
 * build calls each return a Deferred that settles from ServiceResponseHandler callbacks. On
 * success, updateFromResponse rewrites every field from the returned DTO and clears the dirty flag
 * before the Deferred resolves. The validation methods read only the configuration map and never
 * call the server.
 */
package com.ibm.team.git.web.model.internal;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.git.web.client.internal.GitClient;
import com.ibm.team.git.web.client.internal.dtos.GitRefDescriptorDTO;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;
import com.ibm.team.rtc.foundation.web.util.JsonIO;

public class GitRepositoryDescriptorModel
	extends DojoObject
{
	//
	// CONSTANTS
	//
	
	public static final String CONFIG_KEY_USE_REPOSITORY_PROCESS_AREA_FOR_UNMAPPED_REFS = "com_ibm_team_git_config_use_repository_process_area_unmapped_refs";
	/**
	 * Configuration key whose value validateConfigurationData only requires to be non-null.
	 */
	public static final String CONFIG_KEY_COMMIT_URL_FORMAT = "com_ibm_team_git_config_commit_url_format";
	/**
	 * Configuration key whose value is read as an object carrying the two property names below,
	 * not as a plain string.
	 */
	public static final String CONFIG_KEY_GIT_SERVER_CREDENTIALS = "com_ibm_team_git_config_git_server_credentials";
	/**
	 * Property names looked up on the credentials object; validation requires both to be non-empty
	 * or both to be empty.
	 */
	public static final String CONFIG_KEY_GIT_SERVER_CREDENTIALS_USER_ID = "userId";
	public static final String CONFIG_KEY_GIT_SERVER_CREDENTIALS_ENCRYPTED_PASSWORD = "encryptedPassword";
	public static final String CONFIG_KEY_USER_BRANCHES_NAMESPACE = "com_ibm_team_git_config_user_branches_namespace";
	
	//
	// INSTANCE FIELDS
	//

	private JSError error = null;

	/**
	 * Server-side key of the registration, empty until a response fills it; isExistingArtifact
	 * treats an empty key as not yet registered, and update and reload send it as repoKey.
	 */
	private String key = "";
	public String getKey() {
		return this.key;
	}
	/**
	 * Setter pattern shared by the fields below: an equal value returns early with no dirty flag
	 * and no event, and any change sets isDirty and publishes git_repository_updated with this
	 * model as the only argument.
	 */
	public void setKey(String key) {
		if( this.key == key )
			return;
		this.key = key;
		this.setIsDirty(true);		
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}

	//
	// Git repository name
	//
	private String name = "";
	public void setName(String name) {
		if( this.name == name )
			return;
		this.name = name;		
		this.setIsDirty(true);		
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}	
	public String getName() {
		return this.name;
	}

	//
	// Git repository URL
	//
	private String url = "";
	public void setUrl(String url) {
		if( this.url == url )
			return;
		this.url = url;		
		this.setIsDirty(true);		
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}	
	public String getUrl() {
		return this.url;
	}

	//
	// Git repository description
	//
	private String description = "";
	public void setDescription(String description) {
		if( this.description == description )
			return;
		this.description = description;		
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}	
	public String getDescription() {
		return this.description;
	}

	private String ownerItemId = "";
	/**
	 * Unlike the other setters, the published event carries a second argument, "owner".
	 */
	public void setOwnerItemId(String ownerItemId) {
		if( this.ownerItemId == ownerItemId )
			return;
		this.ownerItemId = ownerItemId;		
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this, "owner" });
	}	
	public String getOwnerItemId() {
		return this.ownerItemId;
	}

	private String secretKey = "";
	public void setSecretKey(String secretKey) {
		if( this.secretKey == secretKey )
			return;
		this.secretKey = secretKey;
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}
	public String getSecretKey() {
		return this.secretKey;
	}

	/**
	 * Defaults to true, and updateFromResponse also falls back to true when the DTO leaves it
	 * undefined.
	 */
	private boolean ownerPresent = true;
	public void setOwnerPresent(boolean ownerPresent) {
		if( this.ownerPresent == ownerPresent )
			return;
		this.ownerPresent = ownerPresent;
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}
	public boolean isOwnerPresent() {
		return this.ownerPresent;
	}
	
	private JSMap<String> configurationData = new JSMap<String>();
	/**
	 * Old and new values are compared by their JSON text from JsonIO.stringify rather than
	 * directly; equal text returns early without marking dirty or publishing.
	 */
	public void setConfiguration(String configKey, String value) {
		String oldValue = JsonIO.stringify(configurationData.get(configKey));
		String newValue = JsonIO.stringify(value);
		if( oldValue == newValue )
			return;
		configurationData.put(configKey, value);
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}
	public String getConfiguration(String configKey) {
		return configurationData.get(configKey);
	}
	
	/**
	 * Set by every setter and by adding or removing a ref mapping, and cleared only in
	 * updateFromResponse, so it stays true until the next successful server response.
	 */
	private boolean isDirty = false;
	public boolean getIsDirty() {
		return this.isDirty;
	}
	private void setIsDirty( boolean status ) {
		this.isDirty = status;
	}
	
	/**
	 * Filled only by updateFromResponse; there is no setter.
	 */
	private String message = "";
	public String getMessage() {
		return message;
	}
	
	/**
	 * getRefDescriptors returns this live array, so splices made by removeRefMapping and
	 * removeOwner change the array callers already hold.
	 */
	private GitRefDescriptorModel[] refDescriptors = JSArrays.<GitRefDescriptorModel>create();
	public GitRefDescriptorModel[] getRefDescriptors() {
		return this.refDescriptors;
	}
	
	/**
	 * Writes the fields directly instead of through the setters, so no per-field events fire; each
	 * string falls back to "" when the DTO value is undefined or null.
	 */
	private void updateFromResponse( GitRepositoryDescriptorDTO dto ) {
		this.name = Undefined.isDefined(dto.name) && dto.name != null ? dto.name : "";
		this.url = Undefined.isDefined(dto.url) && dto.url != null ? dto.url : "";
		this.key = Undefined.isDefined(dto.key) && dto.key != null ? dto.key : "";
		this.secretKey = Undefined.isDefined(dto.secretKey) && dto.secretKey != null ? dto.secretKey : "";
		this.description = Undefined.isDefined(dto.description) && dto.description != null ? dto.description : "";
		// The owner id requires both dto.owner and its itemId to be defined and non-null; for
		// example, an owner object without itemId still yields "".
		this.ownerItemId = Undefined.isDefined(dto.owner) && dto.owner != null && Undefined.isDefined(dto.owner.itemId) && dto.owner.itemId != null ? dto.owner.itemId : "";		
		this.ownerPresent = Undefined.isDefined(dto.ownerPresent) ? dto.ownerPresent : true;
		this.message = Undefined.isDefined(dto.message) && dto.message != null ? dto.message : "";
		
		this.configurationData.clear();
		// The configuration arrives as JSON text, and the parsed result replaces the map as a
		// whole.
		this.configurationData = (JSMap<String>)JsonIO.parse(dto.configurationData);
		// The ref list is rebuilt from scratch, so descriptor objects held from before this
		// response are no longer in the array.
		this.refDescriptors = JSArrays.<GitRefDescriptorModel>create();
		if( Undefined.isDefined(dto.refDescriptors) && dto.refDescriptors != null && dto.refDescriptors.length > 0 ) {
			for( GitRefDescriptorDTO grdDto : dto.refDescriptors ) {
				// Each descriptor gets this model as its constructor argument; a missing refName,
				// description or owner itemId becomes "".
				GitRefDescriptorModel grd = new GitRefDescriptorModel(this);
				if( Undefined.isDefined(grdDto.refName) && grdDto.refName != null )
					grd.setRefName(grdDto.refName);
				else
					grd.setRefName("");
				if( Undefined.isDefined(grdDto.description) && grdDto.description != null )
					grd.setDescription(grdDto.description);
				else
					grd.setDescription("");
				if( Undefined.isDefined(grdDto.owner) && grdDto.owner != null && Undefined.isDefined(grdDto.owner.itemId) && grdDto.owner.itemId != null )
					grd.setOwnerItemId(grdDto.owner.itemId);
				else
					grd.setOwnerItemId("");
				// Cleared after the three setter calls, so each loaded descriptor reports not
				// dirty.
				grd.setIsDirty(false);
				JSArrays.push(this.refDescriptors, grd);
			}
		}
		
		// Cleared last; then one update event is published for the whole reload.
		this.setIsDirty(false);		
		dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
	}

	/**
	 * Sends name, description, URL, owner, secret key and the current project area's item id; the
	 * configuration map and ref mappings are not part of this request.
	 */
	public Promise<GitRepositoryDescriptorDTO> registerGitRepository() {
		final Deferred<GitRepositoryDescriptorDTO> d = new Deferred<GitRepositoryDescriptorDTO>();

		// Captured so the anonymous callbacks can call the private updateFromResponse on this
		// instance.
		final com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel thisModel = this;
		
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO>()
		{
			public void invoke(GitRepositoryDescriptorDTO data) {

				error = null;
				// Update the model before resolving so that then() callbacks
				// see the new ref descriptors.
				thisModel.updateFromResponse(data);
				d.resolve(data);

				return;				
		}};
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData data) {

				// Stores the wrapped error in the error field and rejects with it; the model
				// fields keep their local values.
				error = com.ibm.team.git.web.model.internal.Utils.wrapTREInJSError(data, 2);
				d.reject(error);				

				return;				
		}};
		
		GitClient.ParmsRegisterGitRepository args = new GitClient.ParmsRegisterGitRepository();
		args.name = this.name;
		args.description = this.description;
		args.url = this.url;
		args.ownerItemId = this.ownerItemId;
		args.currentPAItemId = com.ibm.team.git.web.model.internal.Utils.getCurrentProjectArea().itemId;
		args.secretKey = this.getSecretKey();
		// ownerPresent is derived from the owner id instead of the field: a non-empty id gives
		// true, and "" gives false.
		if( Undefined.isDefined(args.ownerItemId) && args.ownerItemId != null && args.ownerItemId.length() > 0 )
			args.ownerPresent = true;
		else
			args.ownerPresent = false;
		ServiceResponseHandler<GitRepositoryDescriptorDTO> handler = new ServiceResponseHandler<GitRepositoryDescriptorDTO>(onSuccess, onFailure);
		GitClient.registerGitRepository(handler, args);
		return d;		
	}
	
	/**
	 * Sends the full local state keyed by repoKey, including the configuration map serialized to
	 * JSON; on success the response overwrites the model.
	 */
	public Promise<GitRepositoryDescriptorDTO> updateGitRepository() {
		final Deferred<GitRepositoryDescriptorDTO> d = new Deferred<GitRepositoryDescriptorDTO>();

		final com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel thisModel = this;
		
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO>()
		{
			public void invoke(GitRepositoryDescriptorDTO data) {

				error = null;
				// Update the model before resolving so that then() callbacks
				// see the new ref descriptors.
				thisModel.updateFromResponse(data);
				d.resolve(data);

				return;				
		}};
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData data) {

				error = com.ibm.team.git.web.model.internal.Utils.wrapTREInJSError(data, 2);
				d.reject(error);				

				return;				
		}};

		GitClient.ParmsUpdateRegisteredGitRepository args = new GitClient.ParmsUpdateRegisteredGitRepository();
		args.repoKey = key;
		args.name = name;
		args.description = description;
		args.url = url;
		args.ownerItemId = ownerItemId;
		args.ownerPresent = ownerPresent;
		args.configurationData = JsonIO.stringify(this.configurationData);
		args.secretKey = this.getSecretKey();

		// Do ref mappings. If we have some, add them. Otherwise, update only the repo descriptor.	
		if( Undefined.isDefined(this.refDescriptors) && this.refDescriptors != null && this.refDescriptors.length > 0 ) {

			// Three parallel arrays in which index i of refName, refDescription and teamAreaItemId
			// all describe the same descriptor, in the order of refDescriptors; with no
			// descriptors these args stay unset.
			String[] refNames = JSArrays.create();
			String[] refDescs = JSArrays.create();
			String[] taItemIds = JSArrays.create();
						
			for( GitRefDescriptorModel grd : this.refDescriptors ) {
				
				JSArrays.push(refNames, grd.getRefName());
				JSArrays.push(refDescs, grd.getDescription());
				JSArrays.push(taItemIds, grd.getOwnerItemId());
			}
			
			args.refName = refNames;
			args.refDescription = refDescs;
			args.teamAreaItemId = taItemIds;
		}

		ServiceResponseHandler<GitRepositoryDescriptorDTO> handler = new ServiceResponseHandler<GitRepositoryDescriptorDTO>(onSuccess, onFailure);
		GitClient.updateRegisteredGitRepository(handler, args);
		return d;		
	}
	
	/**
	 * Drops local edits by reloading the registration for the current key and resolving with this
	 * same model; unlike register and update, a failure here leaves the error field as it was.
	 */
	public Promise<GitRepositoryDescriptorModel> revirginize() {
		
		final Deferred<GitRepositoryDescriptorModel> d = new Deferred<GitRepositoryDescriptorModel>();
		
		final com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel thisModel = this;
		
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO>()
		{
			public void invoke(GitRepositoryDescriptorDTO data) {
				thisModel.updateFromResponse(data);
				// Update the model before resolving so that then() callbacks
				// see the new ref descriptors.
				d.resolve(thisModel);

				return;				
			}};
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData data) {

				JSError err = Utils.wrapTREInJSError(data, 2);
				d.reject(err);				

				return;				
			}};

			
		GitClient.ParmsGetRegisteredGitRepository args = new GitClient.ParmsGetRegisteredGitRepository();
		args.repoKey = this.key;
		ServiceResponseHandler<GitRepositoryDescriptorDTO> handler = new ServiceResponseHandler<GitRepositoryDescriptorDTO>(onSuccess, onFailure);
		GitClient.getRegisteredRepository(handler, args);
		return d;		
	}
	
	/**
	 * Fetches the registration for repoKey and resolves with a new model filled by
	 * updateFromResponse, so the model starts out not dirty.
	 */
	public static Promise<GitRepositoryDescriptorModel> buildFrom(String repoKey) {
		
		final Deferred<GitRepositoryDescriptorModel> d = new Deferred<GitRepositoryDescriptorModel>();
		
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO>()
		{
			public void invoke(GitRepositoryDescriptorDTO data) {
				
				GitRepositoryDescriptorModel model = new GitRepositoryDescriptorModel();
				model.updateFromResponse(data);
				// Update the model before resolving so that then() callbacks
				// see the new ref descriptors.
				d.resolve(model);

				return;				
			}};
		ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData data) {
				
				JSError err = Utils.wrapTREInJSError(data, 2);
				d.reject(err);				

				return;				
			}};
			
		GitClient.ParmsGetRegisteredGitRepository args = new GitClient.ParmsGetRegisteredGitRepository();
		args.repoKey = repoKey;
		
		ServiceResponseHandler<GitRepositoryDescriptorDTO> handler = new ServiceResponseHandler<GitRepositoryDescriptorDTO>(onSuccess, onFailure);
		GitClient.getRegisteredRepository(handler, args);
			
		return d;		
	}
	
	//
	// ref mapping
	//
	public boolean hasRefMapping(String refName) {
		// True exactly when findRefMapping returns a descriptor; an empty or null name gives
		// false.
		GitRefDescriptorModel refModel = this.findRefMapping(refName);
		if( Undefined.isDefined(refModel) && refModel != null )
			return true;
		return false;
	}
	/**
	 * Linear scan that returns the first descriptor whose ref name matches; an empty name or an
	 * empty list returns null.
	 */
	public GitRefDescriptorModel findRefMapping(String refName) {
		if( !Undefined.isDefined(refName) || refName == null || refName.length() == 0 ) {
			return null;
		}
		if( !Undefined.isDefined(this.refDescriptors) || this.refDescriptors == null || this.refDescriptors.length <= 0 ) {
			return null;			
		}
		for( GitRefDescriptorModel grd : this.refDescriptors ) {
			if( grd.getRefName() == refName )
				return grd;
		}
		return null;
	}
	/**
	 * Duplicates are judged by ref name, not identity: a descriptor whose name is already mapped
	 * is ignored, with no dirty flag and no event.
	 */
	public void addRefMapping(GitRefDescriptorModel refModel) {
		if( !Undefined.isDefined(refModel) || refModel == null ) {
			return;
		}
		if( !this.hasRefMapping(refModel.getRefName()) ) {
			JSArrays.push(this.refDescriptors, refModel);
			this.setIsDirty(true);		
			dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
		}
	}
	/**
	 * The name check passes for any descriptor with a mapped name, but indexOf looks up this exact
	 * object; a different object with the same name gives -1, so nothing is spliced, while the
	 * dirty flag and the event still follow.
	 */
	public void removeRefMapping(GitRefDescriptorModel refModel) {
		if( !Undefined.isDefined(refModel) || refModel == null ) {
			return;
		}
		if( this.hasRefMapping(refModel.getRefName()) ) {
			int ix = JSArrays.indexOf(this.refDescriptors, refModel);
			if( ix >= 0 && ix < this.refDescriptors.length ) {
				JSArrays.splice(this.refDescriptors, ix, 1);
			}
			this.setIsDirty(true);		
			dojo.publish("com.ibm.team.git.web.model.event.git_repository_updated", new Object[] { this });
		}
	}
	
	/**
	 * Empties the ref list in place, then clears the owner through its setter, which publishes
	 * with the "owner" argument; if the owner id is already "", the refs are still removed but
	 * nothing is marked dirty or published.
	 */
	public void removeOwner() {
		JSArrays.splice(this.getRefDescriptors(), 0, this.refDescriptors.length);
		this.setOwnerItemId("");	
	}
	
	//
	// Validation
	//
	public boolean validateConfigurationData() {
		
		// 1. Check for required configuration entries first.
		
		String sUseParentRepo = this.getConfiguration(CONFIG_KEY_USE_REPOSITORY_PROCESS_AREA_FOR_UNMAPPED_REFS);
		// The process-area flag must exist and read "true" or "false" in any letter case; for
		// example, "TRUE" passes and "yes" fails.
		if( sUseParentRepo == null ) {
			return false;
		}
		if( "true" != sUseParentRepo.toLowerCase() && "false" != sUseParentRepo.toLowerCase() ) {
			return false;
		}

		String sCommitUrlFormat = this.getConfiguration(CONFIG_KEY_COMMIT_URL_FORMAT);
		if( sCommitUrlFormat == null ) {
			return false;
		}

		// The credentials entry is treated as an object, and its two properties are fetched by
		// name.
		Object sGitServerCredentials = this.getConfiguration(CONFIG_KEY_GIT_SERVER_CREDENTIALS);
		if( sGitServerCredentials == null ) {
			return false;
		}
		Object userId = Properties.getProperty(sGitServerCredentials, CONFIG_KEY_GIT_SERVER_CREDENTIALS_USER_ID);
		Object password = Properties.getProperty(sGitServerCredentials, CONFIG_KEY_GIT_SERVER_CREDENTIALS_ENCRYPTED_PASSWORD);
		
		// Either both the user id and the password are set, or neither is.
		if( userId != null && ((String) userId).length() > 0 ) {
			// Example: userId "a" with an empty password fails here, and an empty userId with
			// password "p" fails in the else branch.
			if( password == null || ((String) password).length() <= 0 )
				return false;
		}
		else if( password != null && ((String) password).length() > 0 ) {
			return false;
		}
		
		return true;
	}
	/**
	 * Stricter than validation: true only when the credentials object exists and both userId and
	 * encryptedPassword are non-empty.
	 */
	public boolean isGitServerCredentialsProvided() {
	
		Object sGitServerCredentials = this.getConfiguration(CONFIG_KEY_GIT_SERVER_CREDENTIALS);
		if( sGitServerCredentials == null ) {
			return false;
		}
		Object userId = Properties.getProperty(sGitServerCredentials, CONFIG_KEY_GIT_SERVER_CREDENTIALS_USER_ID);
		Object password = Properties.getProperty(sGitServerCredentials, CONFIG_KEY_GIT_SERVER_CREDENTIALS_ENCRYPTED_PASSWORD);
		
		if( userId == null || password == null || ((String) userId).length() <= 0 || ((String) password).length() <= 0 )
			return false;
		
		return true;
	}
	
	/**
	 * A model counts as registered when it is defined, non-null and has a non-empty key; a new
	 * model, whose key starts as "", returns false.
	 */
	public static boolean isExistingArtifact(GitRepositoryDescriptorModel repositoryModel) {
		
		if( !Undefined.isDefined(repositoryModel) || repositoryModel == null || !(repositoryModel instanceof GitRepositoryDescriptorModel) ) {
			
			return false;
		}
		
		String repoKey = repositoryModel.getKey();

		if( !Undefined.isDefined(repoKey) || repoKey == null || repoKey.length() == 0 ) {
			
			return false;
		}
		
		return true;
	}
}
