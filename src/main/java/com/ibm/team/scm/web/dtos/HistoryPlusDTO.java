/*
 * Holds change sets from an item's history, with hasOlder and hasNewer flags for entries beyond
 * them.
 */
package com.ibm.team.scm.web.dtos;

public class HistoryPlusDTO {
	public boolean hasOlder;
	public boolean hasNewer;
	public Component component;
	public ChangeSetPlusDTO [] changeSets;
	public String itemType;
	public String itemId;
	public String path;
	public ContextDTO context;
}
