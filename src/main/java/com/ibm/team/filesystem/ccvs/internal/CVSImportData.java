/*
 * Carries the settings of one CVS import alongside the base ImportData: the resource map is fixed
 * at construction, and the authors, start and end dates and initial-state author are set later
 * through setters. Any of these fields left unset reads back as null.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.scm.client.importz.spi.ImportData;

import java.util.Date;
import java.util.Set;

public class CVSImportData extends ImportData {
  private CVSResourceMap resourceMap;
  private Set<String> authors;
  private Date startDate;
  private String initialStateAuthor;
  private Date endDate;
  private boolean allowSync;
  
  public CVSImportData(CVSResourceMap resourceMap) {
    this.resourceMap = resourceMap;
    setAllowSync(allowSync);
  }
  
  public boolean isAllowSync() {
    return allowSync;
  }
  
  private void setAllowSync(boolean allowSync) {
    this.allowSync = allowSync;
  }
  
  public CVSResourceMap getResourceMap(){
    return resourceMap;
  }
  
  /**
   * Keeps the caller's set reference itself, so later changes to that set show through getAuthors.
   */
  public void setAuthors(Set<String> authors) {
    this.authors = authors;
  }

  public Set<String> getAuthors() {
    return authors;
  }

  public void setStartDate(Date date){
    this.startDate = date;
  }
  
  public Date getStartDate(){
    return startDate;
  }
  
  public String getInitialStateAuthor() {
    return initialStateAuthor;
  }

  public void setInitialStateAuthor(String initialStateAuthor) {
    this.initialStateAuthor = initialStateAuthor;
  }

  /**
   * Nothing ties endDate to startDate here; either may be null, and they may come in any order.
   */
  public void setEndDate(Date endDate){
    this.endDate = endDate;
  }
  
  public Date getEndDate(){
    return endDate;
  }
}
