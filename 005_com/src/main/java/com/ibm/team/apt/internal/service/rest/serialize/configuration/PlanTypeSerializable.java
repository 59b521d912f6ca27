/*
 * Turns a plan type description into a PlanTypeDTO for the web UI. serialize first lets the
 * superclass fill the shared fields into the DTO it gets from createDTO. It then adds the id, plan
 * modes, plan checks, deprecation flag, custom iteration attribute, scheduler and default plan
 * mode. The modes, checks and scheduler are each converted through the context's serializer,
 * against this plan's project area. The superclass call and each of those three stages is timed
 * with System.nanoTime and reported to the context's PerfMeter under a fixed label.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.rest.dto.PlanTypeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class PlanTypeSerializable extends AbstractProjectAreaUIItemSerializable<IPlanType, PlanTypeDTO> {
    
    public PlanTypeSerializable(IPlanType target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    /**
     * The plan type's own id doubles as its project-area-local id, so the same value also lands in
     * the DTO id during serialize.
     */
    public String getProjectAreaLocalId() {
        return fTarget.getId();
    }
    
    public ItemType getItemType() {
        return ItemType.PlanTypeDesc;
    }
    
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getDisplayName();
    }

    /**
     * Returns null both when the plan type has no icon URI and when the URI can't be turned into a
     * URL. The malformed case is logged, not thrown, so serialization goes on without an icon.
     */
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        try {
            URI iconUri = fTarget.getIconURI();
            return iconUri != null ? iconUri.toURL() : null;
        } catch (MalformedURLException e) {
            APTServicePlugin.getDefault().log(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public PlanTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        PerfMeter perf = cx.getPerfMeter();
        long start = System.nanoTime();
        // The cast holds because the DTO comes from createDTO below, which builds a PlanTypeDTO.
        PlanTypeDTO result = (PlanTypeDTO) super.serialize(cx);
        perf.signalInvoke("PlanTypeSerializable - super serialize", System.nanoTime() - start);

        WebUISerializer serializer = cx.getSerializer();

        result.setId(fTarget.getId());
        start = System.nanoTime();
        for (IPlanModeDescription mode : fTarget.getPlanModes()) {
            // Each mode is appended to the DTO's plan mode list in the order getPlanModes yields
            // them.
            result.getPlanModes().add(serializer.configuration(mode, fProjectArea, 1));
        }
        perf.signalInvoke("getPlanModes", System.nanoTime() - start);

        start = System.nanoTime();
        for (IPlanCheckDescription check : fTarget.getPlanChecks()) {
            result.getPlanChecks().add(serializer.configuration(check, fProjectArea, 1));
        }
        perf.signalInvoke("getPlanChecks", System.nanoTime() - start);

        result.setDeprecated(fTarget.isDeprecated());
        result.setCustomIterationAttribute(fTarget.getCustomIterationAttribute());

        start = System.nanoTime();
        // The "setSchedule" label covers only serializing the scheduler, not reading it from the
        // plan type.
        result.setScheduler(serializer.configuration(fTarget.getScheduler(), fProjectArea, 1));
        perf.signalInvoke("setSchedule", System.nanoTime() - start);

        result.setDefaultPlanMode(fTarget.getDefaultPlanMode());

        return result;
    }

    @Override
    protected PlanTypeDTO createDTO() {
        return RestFactory.eINSTANCE.createPlanTypeDTO();
    }
}
