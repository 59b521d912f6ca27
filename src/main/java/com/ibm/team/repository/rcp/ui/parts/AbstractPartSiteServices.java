package com.ibm.team.repository.rcp.ui.parts;

/**
 * Implementation of the part site services API
 */
public abstract class AbstractPartSiteServices implements IPartSiteServices {
}
