/*
 * Records a data version as three strings, release, milestone and build id, on one
 * DataVersionEntity resource, created fresh or found as the only one in a given model.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

public class DataVersionEntity extends AbstractEntity {

    final static Resource _type = DataVersionEntity;

    public DataVersionEntity(Model model) {
        super(_type, model);
    }

    public DataVersionEntity() {
        super(_type);
    }

    final StringField _release = new StringField(this, _type, "release");
    final StringField _milestone = new StringField(this, _type, "milestone");
    /**
     * The build id is stored under the property name "build", so code that reads the model
     * directly must use that name rather than buildId.
     */
    final StringField _build = new StringField(this, _type, "build");

    public String getRelease() {
        return _release.get();
    }

    public void setRelease(String release) {
        _release.set(release);
    }

    public String getMilestone() {
        return _milestone.get();
    }

    public void setMilestone(String milestone) {
        _milestone.set(milestone);
    }

    public String getBuildId() {
        return _build.get();
    }

    public void setBuildId(String buildId) {
        _build.set(buildId);
    }
}
