/*
 * Base for model tests that log in automatically through the superclass, giving subclasses the
 * current time and the item types for contributors and teams.
 */
package com.ibm.team.repository.client.tests.models;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.tests.common.ITeam;

import java.sql.Timestamp;

public abstract class AbstractVerticalTest extends AbstractAutoLoginClientTest {

    public AbstractVerticalTest(String name) {
        super(name);
    }

    protected Timestamp now() {
        // Millisecond precision only, so two calls within one millisecond yield equal timestamps.
        return new Timestamp(System.currentTimeMillis());
    }
    
    protected IItemType getContribType() {
        return IContributor.ITEM_TYPE;
    }

    protected IItemType getTeamType() {
        return ITeam.ITEM_TYPE;
    }
}
