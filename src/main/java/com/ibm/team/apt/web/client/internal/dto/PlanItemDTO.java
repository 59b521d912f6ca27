/*
 * Plan reference by item id and state id; CreateSnapshotDTO carries one.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class PlanItemDTO {
    public String itemId;

    public String stateId;
}
