/*
 * Declares a component as an auditable item that can stand in for its own handle, carrying an ID,
 * a name, a description and a project area UUID, each read and written through get, set, unset and
 * isSet methods.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.service.vvc.model.IComponent;

public interface Component extends Auditable,
                                   ComponentHandle,
                                   IComponent {
    /*!
     * Component ID
     */
    public String getId();
    public void setId( String id);
    public void unsetId();
    public boolean isSetId();

    /*!
     * Component summary (name)
     */
    public String getName();
    /**
     * The parameter is called summary, but it sets the same name feature that getName reads.
     */
    public void setName( String summary);
    public void unsetName();
    public boolean isSetName();

    /*!
     * Component description
     */
    public String getDescription();
    public void setDescription( String description);
    public void unsetDescription();
    public boolean isSetDescription();

    /*!
     * Project area ID
     */
    public UUID getProjectAreaId();
    public void setProjectAreaId( UUID projectAreaId);
    public void unsetProjectAreaId();
    public boolean isSetProjectAreaId();

}
