package com.ibm.team.projectmove.internal.projectmovedto;

import com.ibm.team.projectmove.internal.projectmove.ProjectMoveEndPoint;
import com.ibm.team.projectmove.internal.projectmove.ProjectMovePhase;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveState;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * Status record passed between the driver and an endpoint. Each feature has unset and isSet as
 * well as get, so an unset value can be told apart from one set to its default. For example, an id
 * of 0 is only meaningful when isSetId is true. The project areas list has only get, unset and
 * isSet, and no setter.
 */
public interface ProjectMoveStatusDTO extends Helper {

	/**
	 * 	Uniquely identifies this entity for the driver
	 * 	Not changed by the endpoint
	 */
	int getId();

	/**
	 * 	Uniquely identifies this entity for the driver
	 * 	Not changed by the endpoint
	 */
	void setId(int value);

	/**
	 * 	Uniquely identifies this entity for the driver
	 * 	Not changed by the endpoint
	 */
	void unsetId();

	/**
	 * 	Uniquely identifies this entity for the driver
	 * 	Not changed by the endpoint
	 */
	boolean isSetId();
 
	/**
	 * 	The item id of the status item that is created by the endpoint
	 */
	UUID getStatusItemId();

	/**
	 * 	The item id of the status item that is created by the endpoint
	 */
	void setStatusItemId(UUID value);

	/**
	 * 	The item id of the status item that is created by the endpoint
	 */
	void unsetStatusItemId();

	/**
	 * 	The item id of the status item that is created by the endpoint
	 */
	boolean isSetStatusItemId();
	 
	/**
	 * The stack trace is carried as a single String.
	 */
	String getStackTrace();

	void setStackTrace(String value);

	void unsetStackTrace();

	/**
	 * Use this to tell a trace that was never set from one that was set explicitly.
	 */
	boolean isSetStackTrace();
	 
	/**
	 * 	Move or copy
	 */
	ProjectMoveType getType();

	/**
	 * 	Move or copy
	 */
	void setType(ProjectMoveType value);

	/**
	 * 	Move or copy
	 */
	void unsetType();

	/**
	 * 	Move or copy
	 */
	boolean isSetType();
	 

	/**
	 * 	The state the endpoint has reported back to the driver
	 */
	ProjectMoveState getState();

	/**
	 * The state the endpoint has reported back to the driver
	 */
	void setState(ProjectMoveState value);

	/**
	 * The state the endpoint has reported back to the driver
	 */
	void unsetState();

	/**
	 * The state the endpoint has reported back to the driver
	 */
	boolean isSetState();
	 
	/**
	 * Ignored for a target endpoint, it is present for historical tracking of state in source
	 */
	String getSourceRepository();

	/**
	 * Ignored for a target endpoint, it is present for historical tracking of state in source
	 */
	void setSourceRepository(String value);

	/**
	 * Ignored for a target endpoint, it is present for historical tracking of state in source
	 */
	void unsetSourceRepository();

	/**
	 * Ignored for a target endpoint, it is present for historical tracking of state in source
	 */
	boolean isSetSourceRepository();

	/**
	 * Ignored for a source endpoint, it is present for historical tracking of state in target
	 */
	String getTargetRepository();

	/**
	 * Ignored for a source endpoint, it is present for historical tracking of state in target
	 */
	void setTargetRepository(String value);

	/**
	 * Ignored for a source endpoint, it is present for historical tracking of state in target
	 */
	void unsetTargetRepository();

	/**
	 * Ignored for a source endpoint, it is present for historical tracking of state in target
	 */
	boolean isSetTargetRepository();

	/**
	 * Set to source or target according to which endpoint created the status item
	 */
	ProjectMoveEndPoint getEndPoint();

	/**
	 * Set to source or target according to which endpoint created the status item
	 */
	void setEndPoint(ProjectMoveEndPoint value);

	/**
	 * Set to source or target according to which endpoint created the status item
	 */
	void unsetEndPoint();

	/**
	 * Set to source or target according to which endpoint created the status item
	 */
	boolean isSetEndPoint();
	 
	/**
	 * 	The DTO objects that include the status of the copy for the various items moved
	 * 	in the workitems
	 */
	List getProjectAreasMoved();

	/**
	 * 	The DTO objects that include the status of the copy for the various items moved
	 * 	in the workitems
	 */
    void unsetProjectAreasMoved(); 

    /**
     * 	The DTO objects that include the status of the copy for the various items moved
     * 	in the workitems
     */
    boolean isSetProjectAreasMoved(); 
 
   	/**
     * 	The phase at the time the copy task notes the state is updated.
     */
    ProjectMovePhase getPhase();

    /**
     * 	The phase at the time the copy task notes the state is updated.
     */
    void setPhase(ProjectMovePhase value);

    /**
     * 	The phase at the time the copy task notes the state is updated.
     */
    void unsetPhase();

    /**
     * 	The phase at the time the copy task notes the state is updated.
     */
    boolean isSetPhase();
 
}
