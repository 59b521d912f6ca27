/*
 * Declares two string sets, recipients and categories. Each has get and set for the whole set,
 * plus add, remove and a membership check.
 */
package com.ibm.team.jis.lqe.config;

import java.util.Set;

public interface INotificationConfig {

	public static final String TYPE = "notificationconfig";
	
	public Set<String> getRecipients();
	
	public void setRecipients(Set<String> recipients);
	
	/**
	 * Recipients are passed as email address strings.
	 */
	public void addRecipient(String emailAddress);
	
	public void removeRecipient(String emailAddress);
	
	public boolean containsRecipient(String emailAddress);
	
	public Set<String> getCategories();
	
	public void setCategories(Set<String> categories);
	
	public void addCategory(String category);
	
	public void removeCategory(String category);
	
	public boolean containsCategory(String category);

}
