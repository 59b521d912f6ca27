/*
 * Keeps the editable client-side state of one Git ref mapping (ref name, owner item id,
 * description) that belongs to a repository model. Each setter changes a field only when the new
 * value differs. It then marks the model dirty and publishes git_ref_updated with the model
 * itself. revirginize fetches the whole registered repository and finds the descriptor whose ref
 * name matches the current one. It copies that descriptor in through updateFromResponse, which
 * clears the dirty flag, so subscribers hear about both user edits and server reloads.
 */
package com.ibm.team.git.web.model.internal;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.git.web.client.internal.GitClient;
import com.ibm.team.git.web.client.internal.dtos.GitRefDescriptorDTO;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;

public class GitRefDescriptorModel extends DojoObject {

	private GitRepositoryDescriptorModel _repositoryModel = null;
	
	private boolean _isNewRefMapping = false;

	/**
	 * The new-mapping flag is set only here and never recomputed; the timestamp is the
	 * construction time in milliseconds as a decimal string.
	 */
	public GitRefDescriptorModel(GitRepositoryDescriptorModel repoModel) {
		this._repositoryModel = repoModel;
		this._isNewRefMapping = !repoModel.hasRefMapping(this.refName);
		this.ts = String.valueOf(new JSDate().getTime());
	}

	public boolean getIsNewRefMapping() {
		return this._isNewRefMapping;
	}

	public GitRepositoryDescriptorModel getRepositoryModel() {
		return this._repositoryModel;
	}
	
	private String ts = null;
	public String getTimeStamp() {
		return this.ts;
	}

	private String refName = "";
	public String getRefName() {
		return this.refName;
	}
	/**
	 * An equal value returns with no event; otherwise setIsDirty(true) already publishes
	 * git_ref_updated and the publish below sends it again, so listeners get two notifications per
	 * change, as in the other two setters.
	 */
	public void setRefName(String refName) {
		if (this.refName == refName) {
			return;
		}

		this.refName = refName;
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_ref_updated", new Object[]{this});
	}
	
	private String ownerItemId = "";
	public String getOwnerItemId() {
		return this.ownerItemId;
	}
	public void setOwnerItemId(String ownerItemId) {
		if (this.ownerItemId == ownerItemId) {
			return;
		}

		this.ownerItemId = ownerItemId;
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_ref_updated", new Object[]{this});
	}
	
	private String description = "";
	public String getDescription() {
		return this.description;
	}
	public void setDescription(String description) {
		if (this.description == description) {
			return;
		}

		this.description = description;
		this.setIsDirty(true);
		dojo.publish("com.ibm.team.git.web.model.event.git_ref_updated", new Object[]{this});
	}

	private boolean isDirty = false;
	public boolean getIsDirty() {
		return this.isDirty;
	}
	public void setIsDirty(boolean status) {
		this.isDirty = status;
		dojo.publish("com.ibm.team.git.web.model.event.git_ref_updated", new Object[]{this});
	}
	
	/**
	 * Assigns fields directly instead of through the setters to avoid per-field dirty marking; a
	 * missing or null ref name, description, owner or owner item id becomes "", e.g. an owner with
	 * a null itemId yields ownerItemId "".
	 */
	private void updateFromResponse(GitRefDescriptorDTO dto) {
		this.refName = Undefined.isDefined(dto.refName) && (dto.refName != null) ? dto.refName : "";
		this.description = Undefined.isDefined(dto.description) && (dto.description != null) ? dto.description : "";
		this.ownerItemId = Undefined.isDefined(dto.owner) 
			&& (dto.owner != null)
			&& Undefined.isDefined(dto.owner.itemId)
			&& (dto.owner.itemId != null)
				? dto.owner.itemId : "";

		this.setIsDirty(false);
	
		dojo.publish("com.ibm.team.git.web.model.event.git_ref_updated", new Object[]{this});
	}

	// Reloads this ref mapping's state from the registered repository on the server.
	public Promise<GitRefDescriptorModel> revirginize() {
		// Exactly one of the callbacks below resolves or rejects this; it is returned to the
		// caller as a Promise.
		final Deferred<GitRefDescriptorModel> d = new Deferred<GitRefDescriptorModel>();
		
		final GitRefDescriptorModel thisModel = this;
		IServiceResponseCallback<GitRepositoryDescriptorDTO> onSuccess = new IServiceResponseCallback<GitRepositoryDescriptorDTO>() {
			@Override
			public void invoke(GitRepositoryDescriptorDTO data) {
				if (Undefined.isDefined(data.refDescriptors)
					&& (data.refDescriptors != null)
					&& (data.refDescriptors.length > 0)) {

					// Matches on the model's current ref name and stops at the first hit, so only
					// the first of duplicate names is used.
					for (GitRefDescriptorDTO grdDto : data.refDescriptors)
					{
						if (grdDto.refName == thisModel.refName) {
							updateFromResponse(grdDto);
							d.resolve(thisModel);
							return;
						}
					}
				}

				// Reached when the list is missing or empty as well as when no name matches; the
				// ${0} placeholder stays in the message unfilled.
				JSError e = new JSError();
				e.message = "No Git Ref mapping with ref name '${0}' is found";
				e.status = 2;
				d.reject(e);
			}
		};

		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				JSError err = Utils.wrapTREInJSError(data, 2);
				d.reject(err);
			}
		};

		GitClient.ParmsGetRegisteredGitRepository args = new GitClient.ParmsGetRegisteredGitRepository();
		// The repository model's key picks the registered repository; all its ref descriptors
		// arrive in one response.
		args.repoKey = thisModel.getRepositoryModel().getKey();

		ServiceResponseHandler<GitRepositoryDescriptorDTO> handler = new ServiceResponseHandler<GitRepositoryDescriptorDTO>(onSuccess, onFailure);
		
		GitClient.getRegisteredRepository(handler, args);
		
		return d;
	}

}
