/*
 * Records whether a backup is preparing or running, plus the location and start time of the last
 * one, on one BackupStateEntity resource. The two flags are set separately, and nothing here keeps
 * them consistent with each other.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.BooleanField;
import com.ibm.team.jis.lqe.config.entities.fields.LongField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

/**
 * Stores the state of a backup
 */
public class BackupStateEntity extends AbstractEntity {

    /**
     * Named type rather than _type, and it resolves to the inherited AbstractEntity constant.
     */
    final static Resource type = BackupStateEntity;

    public BackupStateEntity(Model model) {
        super(type, model);
    }

    public BackupStateEntity() {
        super(type);
    }

    private final BooleanField isRunning = new BooleanField(this, type, "isRunning");
    private final BooleanField isPreparing = new BooleanField(this, type, "isPreparing");
    private final StringField location = new StringField(this, type, "location");
    /**
     * The start time is kept as a long whose unit this class does not fix.
     */
    private final LongField startTime = new LongField(this, type, "startTime");

    /**
     * The field value is unboxed to a primitive boolean here; isPreparing and getLastStartTime
     * unbox their values the same way.
     */
    public boolean isRunning() {
        return this.isRunning.get();
    }

    public boolean isPreparing() {
        return this.isPreparing.get();
    }

    public void setPreparing(boolean waiting) {
        this.isPreparing.set(waiting);
    }

    public void setRunning(boolean isRunning) {
        this.isRunning.set(isRunning);
    }

    public long getLastStartTime() {
        return this.startTime.get();
    }

    public void setLastStartTime(long time) {
        this.startTime.set(time);
    }

    public String getLastLocation() {
        return this.location.get();
    }

    public void setLastLocation(String location) {
        this.location.set(location);
    }

}
