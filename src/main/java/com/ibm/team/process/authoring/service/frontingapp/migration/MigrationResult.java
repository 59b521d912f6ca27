/*
 * Collects the outcome of a migration: URLs that moved, failed URLs mapped to their reasons, a
 * finished flag and a last-modified value. The getters return the live collections, so callers can
 * change them directly.
 */
package com.ibm.team.process.authoring.service.frontingapp.migration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MigrationResult {

	private Set<String> migratedResources  = new HashSet<String>();
	private Map<String, String> failedResourceToErrorMap = new HashMap<String, String>();
	private boolean finished;
	private String lastModified;
	
	public void migrated(String resourceUrl)
	{
		migratedResources.add(resourceUrl);
	}
	
	public void failed(String resourceUrl, String reason){
		failedResourceToErrorMap.put(resourceUrl, reason);
	}

	public Set<String> getMigratedResources() {
		return migratedResources;
	}

	public Map<String, String> getFailedResourceToErrorMap() {
		return failedResourceToErrorMap;
	}
	
  /**
   * Duplicate migrated URLs collapse in the set; for a failed URL present in both results, the
   * incoming reason replaces this one.
   */
  public void merge(MigrationResult result) {
  	this.getMigratedResources().addAll(result.getMigratedResources());
  	this.getFailedResourceToErrorMap().putAll(result.getFailedResourceToErrorMap());
  }
  
  public void finished(){
  	finished = true;
  }
  
  public boolean isFinished(){
  	return finished;
  }

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
  
  
}
