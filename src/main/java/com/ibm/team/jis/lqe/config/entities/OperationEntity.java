package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.LongField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

/**
 * Has no Model constructor. An operation is always created inside a parent's model or wraps a
 * typed child that is already there.
 */
public class OperationEntity extends AbstractEntity {

    final static Resource _type = OperationEntity;

    /**
     * The child must already be typed OperationEntity in the parent's model, else
     * IllegalStateException.
     */
    public OperationEntity(Resource parent, Resource child) {
        super(_type, parent, child);
    }

    /**
     * The type argument is the operation's kind, stored as "opType", and is unrelated to the RDF
     * type. The setters run after the field initializers, so the fields exist here.
     */
    public OperationEntity(Resource parent, String type, String status,
            Long scheduledTime, String taskInProgress) {
        super(_type, parent);
        setType(type);
        setStatus(status);
        setScheduledTime(scheduledTime);
        setTaskInProgress(taskInProgress);
    }

    final StringField _opType = new StringField(this, _type, "opType");
    final StringField _opStatus = new StringField(this, _type, "opStatus");
    final LongField _opScheduledTime = new LongField(this, _type,
            "opScheduledTime");
    final StringField _opTaskInProgress = new StringField(this, _type,
            "opTaskInProgress");

    /**
     * @return the type
     */
    public String getType() {
        return _opType.get();
    }

    /**
     * @param type
     *            the type to set
     */
    protected void setType(String type) {
        // The setters are protected, so outside subclasses these values are fixed at construction.
        _opType.set(type);
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return _opStatus.get();
    }

    /**
     * @param status
     *            the status to set
     */
    protected void setStatus(String status) {
        _opStatus.set(status);
    }

    /**
     * @return the scheduled time
     */
    public Long getScheduledTime() {
        return _opScheduledTime.get();
    }

    /**
     * @param scheduledTime
     *            the scheduled time to set
     */
    protected void setScheduledTime(Long scheduledTime) {
        _opScheduledTime.set(scheduledTime);
    }

    /**
     * @return the task in progress
     */
    public String getTaskInProgress() {
        return _opTaskInProgress.get();
    }

    /**
     * @param taskInProgress
     *            the task in progress to set
     */
    protected void setTaskInProgress(String taskInProgress) {
        _opTaskInProgress.set(taskInProgress);
    }
}
