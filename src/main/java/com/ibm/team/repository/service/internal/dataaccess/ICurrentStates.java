/*
 * Boxed integer codes, 1 to 3, marking item property states as current, active or inactive.
 */
package com.ibm.team.repository.service.internal.dataaccess;

/** State information for Item Properties */
public interface ICurrentStates {
    public static final Integer CURRENT = 1;
    public static final Integer ACTIVE = 2;
    public static final Integer INACTIVE = 3;
}
