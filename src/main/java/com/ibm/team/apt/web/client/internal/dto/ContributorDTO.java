/*
 * Contributor item with a photo URL, user id, email address and archived flag.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ContributorDTO extends UIItemDTO {

    public String photoURL;

    public String userId;

    public String emailAddress;

    public boolean archived;

}
