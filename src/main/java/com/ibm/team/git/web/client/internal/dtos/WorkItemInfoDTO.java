/*
 * Work item linked to a commit: numeric id, summary and item id.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;

public class WorkItemInfoDTO extends DojoObject {
	public int id;
	public String summary;
	public String itemId;
}
