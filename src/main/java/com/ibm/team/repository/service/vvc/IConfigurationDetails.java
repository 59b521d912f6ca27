/*
 * Exposes one configuration's metadata through getters: title, description, type, component,
 * parent links, creator and modifier with their times, archive state, project area and dependents.
 * isStream and isBaseline report the kind as booleans alongside getType.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributor;

import java.sql.Timestamp;
import java.util.Collection;

public interface IConfigurationDetails {
    public String getDescription();

    public IContributor getCreator();

    public Timestamp getCreationTime();

    public String getTitle();

    public String getType();

    public String getTypeName();

    public String getComponent();

    public String getParent();

    public boolean isArchived();

    public String getProjectArea();

    public boolean isStream();

    public boolean isBaseline();

    public String getParentStream();

    public String getParentBaseline();

    public IContributor getModifiedBy();

    public Timestamp getLastModified();

    public Collection<String> getDependents();
}
