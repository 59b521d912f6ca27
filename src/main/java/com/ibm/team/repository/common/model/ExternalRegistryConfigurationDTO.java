package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IExternalGroupToRoleMapping;

/**
 * How the external user registry of the server is configured: whether it can be queried and
 * written, how many users a search gives at most, the user attributes it keeps read-only, its
 * groups and the roles they map to.
 */
public interface ExternalRegistryConfigurationDTO extends Virtual {
	boolean isQueryable();

	void setQueryable(boolean value);

	void unsetQueryable();

	boolean isSetQueryable();

	boolean isWritable();

	void setWritable(boolean value);

	void unsetWritable();

	boolean isSetWritable();

	int getMaxLimitForUserSearchQuery();

	void setMaxLimitForUserSearchQuery(int value);

	void unsetMaxLimitForUserSearchQuery();

	boolean isSetMaxLimitForUserSearchQuery();

	List<String> getReadOnlyUserAttributes();

	void unsetReadOnlyUserAttributes();

	boolean isSetReadOnlyUserAttributes();

	List<ExternalGroup> getGroups();

	void unsetGroups();

	boolean isSetGroups();

	List<IExternalGroupToRoleMapping> getGroupToRoleMapping();

	void unsetGroupToRoleMapping();

	boolean isSetGroupToRoleMapping();

}
