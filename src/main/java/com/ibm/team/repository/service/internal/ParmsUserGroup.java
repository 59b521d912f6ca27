package com.ibm.team.repository.service.internal;

/**
 * The fields of a contributor group as a request body gives them: its name, item id, summary,
 * description and the user ids of its members. A field the body does not give stays null.
 */
public class ParmsUserGroup {

	public String name;

	public String itemId;

	public String summary;

	public String description;

	public String[] users;
}
