/*
 * Exposes a scheduled task's settings as typed field objects, each bound to the entity's Jena
 * subject resource and a property name. Getters and setters therefore read and write through those
 * field objects rather than through plain Java state. Subclasses choose one of two constructors,
 * with or without a model, and both build the same eleven fields. Every accessor is a plain
 * delegation to its field.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.BooleanField;
import com.ibm.team.jis.lqe.config.entities.fields.IntegerField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

/**
 * configuration information specific to a scheduled background task: enabled flag, week days, time of day and status
 */
abstract class AbstractTaskConfigEntity extends AbstractEntity {

    /**
     * Each field receives this entity and the subject, and the name string given in the
     * constructor identifies the property it reads and writes.
     */
    private final BooleanField enabled;

    private final BooleanField sunday, monday, tuesday, wednesday, thursday, friday, saturday;

    private final StringField status;

    private final IntegerField hour, minute;

    /**
     * The two constructors create identical fields and differ only in whether a Model is passed to
     * the superclass, so a field added to one must also be added to the other.
     */
    protected AbstractTaskConfigEntity(Resource subject, Model modelCont) {
        super(subject, modelCont);
        enabled = new BooleanField(this, subject, "enabled");
        sunday = new BooleanField(this, subject, "sunday");
        monday = new BooleanField(this, subject, "monday");
        tuesday = new BooleanField(this, subject, "tuesday");
        wednesday = new BooleanField(this, subject, "wednesday");
        thursday = new BooleanField(this, subject, "thursday");
        friday = new BooleanField(this, subject, "friday");
        saturday = new BooleanField(this, subject, "saturday");
        status = new StringField(this, subject, "status");
        hour = new IntegerField(this, subject, "hour");
        minute = new IntegerField(this, subject, "minute");
    }

    /**
     * Same field setup as the constructor above, for callers that have no model.
     */
    protected AbstractTaskConfigEntity(Resource subject) {
        super(subject);
        enabled = new BooleanField(this, subject, "enabled");
        sunday = new BooleanField(this, subject, "sunday");
        monday = new BooleanField(this, subject, "monday");
        tuesday = new BooleanField(this, subject, "tuesday");
        wednesday = new BooleanField(this, subject, "wednesday");
        thursday = new BooleanField(this, subject, "thursday");
        friday = new BooleanField(this, subject, "friday");
        saturday = new BooleanField(this, subject, "saturday");
        status = new StringField(this, subject, "status");
        hour = new IntegerField(this, subject, "hour");
        minute = new IntegerField(this, subject, "minute");
    }

    /**
     * Getters return Boolean, but the enabled and day setters take a primitive boolean, so null
     * cannot be passed in through these setters.
     */
    public Boolean getEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public Boolean getMonday() {
        return monday.get();
    }

    public void setMonday(boolean enabled) {
        monday.set(enabled);
    }

    public Boolean getTuesday() {
        return tuesday.get();
    }

    public void setTuesday(boolean enabled) {
        tuesday.set(enabled);
    }

    public Boolean getSunday() {
        return sunday.get();
    }

    public void setSunday(boolean enabled) {
        sunday.set(enabled);
    }

    public Boolean getWednesday() {
        return wednesday.get();
    }

    public void setWednesday(boolean enabled) {
        wednesday.set(enabled);
    }

    public Boolean getThursday() {
        return thursday.get();
    }

    public void setThursday(boolean enabled) {
        thursday.set(enabled);
    }

    public Boolean getFriday() {
        return friday.get();
    }

    public void setFriday(boolean enabled) {
        friday.set(enabled);
    }
    public Boolean getSaturday() {
        return saturday.get();
    }

    public void setSaturday(boolean enabled) {
        saturday.set(enabled);
    }

    /**
     * Status is the only text field; it is kept with the schedule, but no logic here reads or
     * derives it.
     */
    public String getStatus() {
        return status.get();
    }

    public void setStatus(String status) {
        this.status.set(status);
    }

    public Integer getHour() {
        return hour.get();
    }

    /**
     * Hour and minute take Integer, so unlike the day flags they can be passed null. No range is
     * checked here, so a value such as 25 or -1 reaches the field unchanged.
     */
    public void setHour(Integer hour) {
        this.hour.set(hour);
    }

    public Integer getMinute() {
        return minute.get();
    }

    public void setMinute(Integer minute) {
        this.minute.set(minute);
    }
}
