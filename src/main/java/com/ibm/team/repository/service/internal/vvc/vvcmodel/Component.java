/*
 * Declares the server-side model of a component as an auditable item that is also its own handle
 * and the public IComponent. Each property has a get, set, unset and isSet group: id, name,
 * description, owning project area, parent component, archived flag and first root stream.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

public interface Component extends Auditable, ComponentHandle, IComponent
{

	public String getId();

	public void setId(String value);


	public void unsetId();

	public boolean isSetId();

	public String getName();

	public void setName(String value);


	public void unsetName();

	public boolean isSetName();

	public String getDescription();

	public void setDescription(String value);


	public void unsetDescription();

	public boolean isSetDescription();

	/**
	 * Held as a bare UUID rather than a handle. The server-split version query filters on the
	 * query-model field of the same name.
	 */
	public UUID getProjectAreaId();

	public void setProjectAreaId(UUID value);


	public void unsetProjectAreaId();

	public boolean isSetProjectAreaId();

	/**
	 * Points to another component, so components can nest.
	 */
	public IComponentHandle getParent();

	public void setParent(IComponentHandle value);


	public void unsetParent();

	public boolean isSetParent();

	public boolean isArchived();

	public void setArchived(boolean value);


	public void unsetArchived();

	public boolean isSetArchived();

	public IConfigurationHandle getFirstRootStream();

	public void setFirstRootStream(IConfigurationHandle value);


	public void unsetFirstRootStream();

	public boolean isSetFirstRootStream();

}
