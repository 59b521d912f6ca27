package com.ibm.team.apt.api.common.workitem;

/**
 * Identifiers may be referenced in the Team Concert REST and Javascript API's.
 */
public interface IIdentifier {

    /**
     * This id string is what REST and JavaScript callers see and pass.
     */
    String getId();

}
