/*
 * Groups the data beans exchanged by the server split REST service as static nested classes, so
 * each can be created without an outer instance. Every bean is annotated @Json for the Juno JSON
 * library and exposes its fields through getter and setter pairs. Collection-valued beans create
 * an empty list or map on first read, so a bean whose field was never set still returns a usable,
 * mutable container. Every numeric and flag field except doPurge is boxed, so an unset value reads
 * as null instead of a primitive default.
 */
package com.ibm.team.serversplit.common.dto;

import com.ibm.juno.core.json.annotation.Json;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DTO beans for the server side rest service
 */
public class ServerSplitRestResourceBeans {

  /**
   * Declares just two outcomes, so a switch over it has only those two cases to cover.
   */
  public enum Status {
    COMPLETED, FAILED
  };

  /**
   * Carries one item's id, the item payload as a byte array, and a flag for whether it is current.
   */
  @Json
  public static class ItemDataBean {
    private String itemId;
    /**
     * The setter stores the caller's array reference and the getter returns it, so writes to that
     * array after setItem show through getItem.
     */
    private byte[] item;
    private Boolean current;

    /**
     * @return the itemId
     */
    public String getItemId() {
      return itemId;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(String itemId) {
      this.itemId = itemId;
    }

    /**
     * @return the item
     */
    public byte[] getItem() {
      return item;
    }

    /**
     * @param item the item to set
     */
    public void setItem(byte[] item) {
      this.item = item;
    }

    /**
     * @return the current
     */
    public Boolean isCurrent() {
      // Returns the boxed flag, which is null when never set; unboxing it into a boolean would
      // then throw NullPointerException.
      return current;
    }

    /**
     * @param current the current to set
     */
    public void setCurrent(Boolean current) {
      this.current = current;
    }
  }

  /**
   * Describes content by id plus its checksum, character encoding, content type, length and line
   * delimiter, each nullable.
   */
  @Json
  public static class ContentDataBean {

    private String contentId;
    private Long checkSum;
    private String characterEncoding;
    private String contentType;
    private Long contentLength;
    private Integer lineDelimiter;

    /**
     * @return the contentId
     */
    public String getContentId() {
      return contentId;
    }

    /**
     * @param contentId the contentId to set
     */
    public void setContentId(String contentId) {
      this.contentId = contentId;
    }

    /**
     * @return the checkSum
     */
    public Long getCheckSum() {
      return checkSum;
    }

    /**
     * @param checkSum the checkSum to set
     */
    public void setCheckSum(Long checkSum) {
      this.checkSum = checkSum;
    }

    /**
     * @return the characterEncoding
     */
    public String getCharacterEncoding() {
      return characterEncoding;
    }

    /**
     * @param characterEncoding the characterEncoding to set
     */
    public void setCharacterEncoding(String characterEncoding) {
      this.characterEncoding = characterEncoding;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
      return contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
      this.contentType = contentType;
    }

    /**
     * @return the contentLength
     */
    public Long getContentLength() {
      return contentLength;
    }

    /**
     * @param contentLength the contentLength to set
     */
    public void setContentLength(Long contentLength) {
      this.contentLength = contentLength;
    }

    /**
     * @return the lineDelimiter
     */
    public Integer getLineDelimiter() {
      return lineDelimiter;
    }

    /**
     * @param lineDelimiter the lineDelimiter to set
     */
    public void setLineDelimiter(Integer lineDelimiter) {
      this.lineDelimiter = lineDelimiter;
    }

  }

  /**
   * Wraps a list of item beans in one object.
   */
  @Json
  public static class ItemDataBeans {
    private List<ItemDataBean> itemDataBeans = null;

    public void setItemDataBeans(List<ItemDataBean> itemDataBeans) {
      this.itemDataBeans = itemDataBeans;
    }

    public List<ItemDataBean> getItemDataBeans() {
      // Creates an empty ArrayList on the first read and keeps it, so elements added through the
      // returned list are retained. After setItemDataBeans(null), the next read creates a fresh
      // empty list.
      if (itemDataBeans == null) {
        itemDataBeans = new ArrayList<ItemDataBean>();
      }
      return itemDataBeans;
    }
  }

  /**
   * Holds three string-keyed maps: context members, context URLs and sub-context beans. Each
   * getter creates an empty HashMap on first use and keeps it, as the list wrappers do.
   */
  @Json
  public static class ContextDataBean {

    private Map<String, String> contextMembers;
    private Map<String, String> contextURLs;
    /**
     * Sub-context equality ignores the map key, so the map can hold equal beans under different
     * keys.
     */
    private Map<String, SubContextDataBean> subContexts;

    /**
     * @return the contextMembers
     */
    public Map<String, String> getContextMembers() {
      if (contextMembers == null) {
        contextMembers = new HashMap<String, String>();
      }
      return contextMembers;
    }

    /**
     * @param contextMembers the contextMembers to set
     */
    public void setContextMembers(Map<String, String> contextMembers) {
      this.contextMembers = contextMembers;
    }

    /**
     * @return the contextURLs
     */
    public Map<String, String> getContextURLs() {
      if (contextURLs == null) {
        contextURLs = new HashMap<String, String>();
      }
      return contextURLs;
    }

    /**
     * @param contextURLs the contextURLs to set
     */
    public void setContextURLs(Map<String, String> contextURLs) {
      this.contextURLs = contextURLs;
    }

    public Map<String, SubContextDataBean> getSubContexts() {
      if (subContexts == null) {
        subContexts = new HashMap<String, SubContextDataBean>();
      }
      return subContexts;
    }

    public void setSubContexts(Map<String, SubContextDataBean> subContexts) {
      this.subContexts = subContexts;
    }

  }

  /**
   * Identifies a sub-context, the id of the context that owns it, and a revision number.
   */
  @Json
  public static class SubContextDataBean {
    private String subContextId;
    private String owningContextId;
    /**
     * Starts at 0 rather than null, but setRevisionNumber(null) can still make it null.
     */
    private Integer revisionNumber = 0;

    public String getSubContextId() {
      return subContextId;
    }

    public void setSubContextId(String subContextId) {
      this.subContextId = subContextId;
    }

    public String getOwningContextId() {
      return owningContextId;
    }

    public void setOwningContextId(String owningContextId) {
      this.owningContextId = owningContextId;
    }

    public Integer getRevisionNumber() {
      return revisionNumber;
    }

    public void setRevisionNumber(Integer revisionNumber) {
      this.revisionNumber = revisionNumber;
    }

    /**
     * Hashes only subContextId, in line with equals. A null id gives 31 * 1 + 0 = 31, and id "x"
     * gives 31 + 120 = 151.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((subContextId == null) ? 0 : subContextId.hashCode());
      return result;
    }

    /**
     * Two beans are equal when both subContextId values are null or the strings are equal;
     * owningContextId and revisionNumber are ignored. A HashSet therefore rejects a second bean
     * with the same id even if its revision differs.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Compares exact runtime classes, so a subclass instance never equals a base instance, even
      // with the same id.
      if (getClass() != obj.getClass()) {
        return false;
      }
      SubContextDataBean other = (SubContextDataBean) obj;
      if (subContextId == null) {
        if (other.subContextId != null) {
          return false;
        }
      }
      else if (!subContextId.equals(other.subContextId)) {
        return false;
      }
      return true;
    }

  }

  /**
   * Describes one version of an item: item, state and context ids, a current flag, creation time,
   * and the package and class names of its type.
   */
  @Json
  public static class VersionDataBean {

    private String itemId;
    private String stateId;
    private String contextId;
    private Boolean current;
    /**
     * java.sql.Timestamp is a java.util.Date subclass that also keeps nanoseconds.
     */
    private Timestamp createdTime;
    private String packageName;
    private String eClassName;

    /**
     * @return the itemId
     */
    public String getItemId() {
      return itemId;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(String itemId) {
      this.itemId = itemId;
    }

    /**
     * @return the stateId
     */
    public String getStateId() {
      return stateId;
    }

    /**
     * @param stateId the stateId to set
     */
    public void setStateId(String stateId) {
      this.stateId = stateId;
    }

    /**
     * @return the contextId
     */
    public String getContextId() {
      return contextId;
    }

    /**
     * @param contextId the contextId to set
     */
    public void setContextId(String contextId) {
      this.contextId = contextId;
    }

    /**
     * @return the current
     */
    public Boolean isCurrent() {
      return current;
    }

    /**
     * @param current the current to set
     */
    public void setCurrent(Boolean current) {
      this.current = current;
    }

    /**
     * @return the createdTime
     */
    public Timestamp getCreatedTime() {
      return createdTime;
    }

    /**
     * @param createdTime the createdTime to set
     */
    public void setCreatedTime(Timestamp createdTime) {
      this.createdTime = createdTime;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
      return packageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
      this.packageName = packageName;
    }

    /**
     * @return the eClassName
     */
    public String geteClassName() {
      return eClassName;
    }

    /**
     * @param eClassName the eClassName to set
     */
    public void seteClassName(String eClassName) {
      this.eClassName = eClassName;
    }

  }

  @Json
  public static class VersionDataBeans {

    /**
     * Package-private, so classes in this package can read or assign it directly and skip the lazy
     * creation in the getter.
     */
    List<VersionDataBean> versionDataBeans;

    /**
     * @return the versionDataBeans
     */
    public List<VersionDataBean> getVersionDataBeans() {
      if (versionDataBeans == null) {
        versionDataBeans = new ArrayList<VersionDataBean>();
      }
      return versionDataBeans;
    }

    /**
     * @param versionDataBeans the versionDataBeans to set
     */
    public void setVersionDataBeans(List<VersionDataBean> versionDataBeans) {
      this.versionDataBeans = versionDataBeans;
    }

  }

  /**
   * Request parameters for a split: the project areas involved, the target repository and a purge
   * flag. Its fields are public, so they can be read without the accessors.
   */
  @Json
  public static class ServerSplitParams {
    public List<ProjectAreaDataBean> projectAreas;
    public String targetRepository;
    /**
     * Primitive boolean, so an absent value reads as false, never null.
     */
    public boolean doPurge;

    public List<ProjectAreaDataBean> getProjectAreas() {
      if (projectAreas == null) {
        projectAreas = new ArrayList<ProjectAreaDataBean>();
      }
      return projectAreas;
    }

    public void setProjectAreas(List<ProjectAreaDataBean> projectAreas) {
      this.projectAreas = projectAreas;
    }

    public String getTargetRepository() {
      return targetRepository;
    }

    public void setTargetRepository(String targetRepository) {
      this.targetRepository = targetRepository;
    }

    public boolean isDoPurge() {
      return doPurge;
    }

    public void setDoPurge(boolean doPurge) {
      this.doPurge = doPurge;
    }

    /**
     * Appends the projectAreas field directly rather than calling the getter, so a list that was
     * never set or read prints as null instead of [].
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ServerSplitParams [projectAreas=");
      builder.append(projectAreas);
      builder.append(", targetRepository=");
      builder.append(targetRepository);
      builder.append(", doPurge=");
      builder.append(doPurge);
      builder.append("]");
      return builder.toString();
    }

  }

  /**
   * Identifies a project area by its id and name.
   */
  @Json
  public static class ProjectAreaDataBean {
    private String projectAreaId;
    private String projectAreaName;

    public String getProjectAreaId() {
      return projectAreaId;
    }

    public void setProjectAreaId(String projectAreaId) {
      this.projectAreaId = projectAreaId;
    }

    public String getProjectAreaName() {
      return projectAreaName;
    }

    public void setProjectAreaName(String projectAreaName) {
      this.projectAreaName = projectAreaName;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ProjectDataBean [projectAreaId=");
      builder.append(projectAreaId);
      builder.append(", projectAreaName=");
      builder.append(projectAreaName);
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * Carries the item id of a split task in a public field that also has accessors.
   */
  @Json
  public static class ServerSplitTaskParams {
    public String taskItemId;

    public String getTaskItemId() {
      return taskItemId;
    }

    public void setTaskItemId(String taskItemId) {
      this.taskItemId = taskItemId;
    }
  }

  /**
   * Reports the source and target server URLs, plus the split phase and state as nullable
   * integers.
   */
  @Json
  public static class ServerSplitStatus {
    private String sourceServerURL;
    private String targetServerURL;
    private Integer serverSplitPhase;
    private Integer serverSplitState;

    public String getSourceServerURL() {
      return sourceServerURL;
    }

    public void setSourceServerURL(String sourceServerURL) {
      this.sourceServerURL = sourceServerURL;
    }

    public String getTargetServerURL() {
      return targetServerURL;
    }

    public void setTargetServerURL(String targetServerURL) {
      this.targetServerURL = targetServerURL;
    }

    public Integer getServerSplitPhase() {
      return serverSplitPhase;
    }

    public void setServerSplitPhase(Integer state) {
      this.serverSplitPhase = state;
    }

    public Integer getServerSplitState() {
      return serverSplitState;
    }

    public void setServerSplitState(Integer state) {
      this.serverSplitState = state;
    }


  }

  /**
   * Holds the link types and project areas as single strings, not lists, plus the source and
   * target repository URLs. The code imposes no format on any of these strings.
   */
  @Json
  public static class LinkFixDataBean {
    private String linkTypes;
    private String projectAreas;
    private String sourceRepositoryURL;
    private String targetRepositoryURL;

    /**
     * @return the linkTypes
     */
    public String getLinkTypes() {
      return linkTypes;
    }

    /**
     * @param linkTypes the linkTypes to set
     */
    public void setLinkTypes(String linkTypes) {
      this.linkTypes = linkTypes;
    }

    /**
     * @return the projectAreas
     */
    public String getProjectAreas() {
      return projectAreas;
    }

    /**
     * @param projectAreas the projectAreas to set
     */
    public void setProjectAreas(String projectAreas) {
      this.projectAreas = projectAreas;
    }

    /**
     * @return the sourceRepositoryURL
     */
    public String getSourceRepositoryURL() {
      return sourceRepositoryURL;
    }

    /**
     * @param sourceRepositoryURL the sourceRepositoryURL to set
     */
    public void setSourceRepositoryURL(String sourceRepositoryURL) {
      this.sourceRepositoryURL = sourceRepositoryURL;
    }

    /**
     * @return the targetRepositoryURL
     */
    public String getTargetRepositoryURL() {
      return targetRepositoryURL;
    }

    /**
     * @param targetRepositoryURL the targetRepositoryURL to set
     */
    public void setTargetRepositoryURL(String targetRepositoryURL) {
      this.targetRepositoryURL = targetRepositoryURL;
    }

  }

}
