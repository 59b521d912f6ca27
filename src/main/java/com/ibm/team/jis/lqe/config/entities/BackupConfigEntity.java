/*
 * Holds backup schedule and options as typed fields on one BackupConfigEntity resource. These are
 * a scheduled-backup directory with enabled and compressed flags, a separate directory and
 * compression flag for an immediate backup, one flag per weekday, a status string, and an hour and
 * minute. Each getter and setter reads or writes only its own field, so no field depends on
 * another.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.BooleanField;
import com.ibm.team.jis.lqe.config.entities.fields.IntegerField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

/**
 * Defines the store backup parameters
 */
public class BackupConfigEntity extends AbstractEntity {

    private final static Resource _type = BackupConfigEntity;

    /**
     * Throws IllegalStateException unless the model holds exactly one resource of this type. The
     * three fields without initializers are then created in the body, after super has bound this
     * entity to that resource.
     */
    public BackupConfigEntity(Model model) {
        super(_type, model);
        backupDirectoryPath = new StringField(this, _type, "backupDirectoryPath");
        backupNowDirectoryPath = new StringField(this, _type, "backupNowDirectoryPath");
        backupNowCompressed = new BooleanField(this, _type, "backupNowCompressed");
    }

    /**
     * Starts a new in-memory model typed BackupConfigEntity. Both constructors must assign the
     * same three final fields, so any new constructor has to create them as well or the class will
     * not compile.
     */
    public BackupConfigEntity() {
        super(_type);
        backupDirectoryPath = new StringField(this, _type, "backupDirectoryPath");
        backupNowDirectoryPath = new StringField(this, _type, "backupNowDirectoryPath");
        backupNowCompressed = new BooleanField(this, _type, "backupNowCompressed");
    }

    /**
     * Assigned in each constructor body, whereas the fields with initializers below are created
     * earlier, right after the super call and before the body runs.
     */
    private final StringField backupDirectoryPath;
    private final BooleanField enabled = new BooleanField(this, _type, "enabled");
    
    /**
     * Compression flag for scheduled backups, kept apart from backupNowCompressed, which is stored
     * under its own property name.
     */
    private final BooleanField compressed = new BooleanField(this, _type, "compressed");
    private final BooleanField backupNowCompressed;
    private final StringField backupNowDirectoryPath;

    /**
     * Each weekday has its own property, so any combination of days can be stored independently.
     */
    private final BooleanField sunday = new BooleanField(this, _type, "sunday");
    private final BooleanField monday = new BooleanField(this, _type, "monday");
    private final BooleanField tuesday = new BooleanField(this, _type, "tuesday");
    private final BooleanField wednesday = new BooleanField(this, _type, "wednesday");
    private final BooleanField thursday = new BooleanField(this, _type, "thursday");
    private final BooleanField friday = new BooleanField(this, _type, "friday");
    private final BooleanField saturday = new BooleanField(this, _type, "saturday");

    private final StringField status = new StringField(this, _type, "status");
    /**
     * Hour and minute are stored as given; this class does no range check on them.
     */
    private final IntegerField hour = new IntegerField(this, _type, "hour");
    private final IntegerField minute = new IntegerField(this, _type, "minute");

    public String getBackupDirectoryPath() {
        return backupDirectoryPath.get();
    }

    public void setBackupDirectoryPath(String backupDirectoryPath) {
        this.backupDirectoryPath.set(backupDirectoryPath);
    }

    public String getBackupNowDirectoryPath() {
        return backupNowDirectoryPath.get();
    }

    /**
     * Despite its parameter name, this writes the backup-now path, not backupDirectoryPath.
     */
    public void setBackupNowDirectoryPath(String backupDirectoryPath) {
        this.backupNowDirectoryPath.set(backupDirectoryPath);
    }

    public Boolean getEnabled() {
        return this.enabled.get();
    }

    /**
     * Flag setters take a primitive boolean, so they cannot be handed null, while the getters
     * return a Boolean object.
     */
    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public Boolean getBackupNowCompressed() {
        return backupNowCompressed.get();
    }

    public void setBackupNowCompressed(boolean enabled) {
        this.backupNowCompressed.set(enabled);
    }

    public Boolean getCompressed() {
        return this.compressed.get();
    }

    public void setCompressed(boolean enabled) {
        this.compressed.set(enabled);
    }

    public Boolean getMonday() {
        return this.monday.get();
    }

    public void setMonday(boolean enabled) {
        this.monday.set(enabled);
    }

    public Boolean getTuesday() {
        return this.tuesday.get();
    }

    public void setTuesday(boolean enabled) {
        this.tuesday.set(enabled);
    }

    public Boolean getSunday() {
        return this.sunday.get();
    }

    public void setSunday(boolean enabled) {
        this.sunday.set(enabled);
    }

    public Boolean getWednesday() {
        return this.wednesday.get();
    }

    public void setWednesday(boolean enabled) {
        this.wednesday.set(enabled);
    }

    public Boolean getThursday() {
        return this.thursday.get();
    }

    public void setThursday(boolean enabled) {
        this.thursday.set(enabled);
    }

    public Boolean getFriday() {
        return this.friday.get();
    }

    public void setFriday(boolean enabled) {
        this.friday.set(enabled);
    }

    public Boolean getSaturday() {
        return this.saturday.get();
    }

    public void setSaturday(boolean enabled) {
        this.saturday.set(enabled);
    }

    public String getStatus() {
        return this.status.get();
    }

    public void setStatus(String status) {
        this.status.set(status);
    }

    public Integer getHour() {
        return this.hour.get();
    }

    public void setHour(Integer hour) {
        this.hour.set(hour);
    }

    public Integer getMinute() {
        return this.minute.get();
    }

    public void setMinute(Integer minute) {
        this.minute.set(minute);
    }
}
