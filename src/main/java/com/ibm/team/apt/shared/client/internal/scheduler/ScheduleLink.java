/*
 * Holds one directed schedule link between two plan elements: the source, the target and the
 * Relationship joining them. All three are final fields set once by the constructor and exposed
 * only through getters.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IScheduleLink;

public class ScheduleLink extends DojoObject implements IScheduleLink {
    
    private final IPlanElement fSource;
    private final IPlanElement fTarget;
    private final Relationship fRelationship;

    public ScheduleLink(IPlanElement source, IPlanElement target, Relationship relationship) {
        fSource = source;
        fTarget = target;
        fRelationship = relationship;
    }

    public IPlanElement getSource() {
        return fSource;
    }

    public IPlanElement getTarget() {
        return fTarget;
    }

    public Relationship getRelationship() {
        return fRelationship;
    }

}
