package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.annotation.Json;

import java.util.Collection;
import java.util.List;

/**
 * The JSON beans of the local versioning REST resources: the request bodies they parse and the
 * data they send back. A bean property is read and written through its getter and setter, so the
 * JSON names are the property names.
 */
public class LocalVersioningRestResourceBeans {

  /**
   * Body of a request that creates or changes a configuration: a stream, a baseline or a change
   * set. configurationId names the configuration the new one is based on, or the change set to
   * complete, discard or commit.
   */
  @Json
  public static class ConfigurationBean {
    private String name;
    private String description;
    private String configurationId;
    private String component;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getConfigurationId() {
      return configurationId;
    }

    public void setConfigurationId(String configurationId) {
      this.configurationId = configurationId;
    }

    public String getComponent() {
      return component;
    }

    public void setComponent(String component) {
      this.component = component;
    }

    @Override
    public String toString() {
      return new StringBuilder("ConfigurationBean[name=").append(name) //$NON-NLS-1$
          .append(", description=").append(description) //$NON-NLS-1$
          .append(", configurationId=").append(configurationId) //$NON-NLS-1$
          .append(", component=").append(component) //$NON-NLS-1$
          .append(']').toString();
    }
  }

  /**
   * A local configuration as sent back to the client. created is in milliseconds since the epoch;
   * the URIs are those of the configuration's component, controlling project area, creator and
   * parents.
   */
  @Json
  public static class ConfigurationDataBean {
    private String id;
    private String name;
    private String description;
    private String type;
    private boolean archived;
    private long created;
    private String creator;
    private String componentUri;
    private String controllingAreaUri;
    private String parentStreamUri;
    private String parentBaselineUri;
    private Collection<String> dependents;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public boolean isArchived() {
      return archived;
    }

    public void setArchived(boolean archived) {
      this.archived = archived;
    }

    public long getCreated() {
      return created;
    }

    public void setCreated(long created) {
      this.created = created;
    }

    public String getCreator() {
      return creator;
    }

    public void setCreator(String creator) {
      this.creator = creator;
    }

    public String getComponentUri() {
      return componentUri;
    }

    public void setComponentUri(String componentUri) {
      this.componentUri = componentUri;
    }

    public String getControllingAreaUri() {
      return controllingAreaUri;
    }

    public void setControllingAreaUri(String controllingAreaUri) {
      this.controllingAreaUri = controllingAreaUri;
    }

    public String getParentStreamUri() {
      return parentStreamUri;
    }

    public void setParentStreamUri(String parentStreamUri) {
      this.parentStreamUri = parentStreamUri;
    }

    public String getParentBaselineUri() {
      return parentBaselineUri;
    }

    public void setParentBaselineUri(String parentBaselineUri) {
      this.parentBaselineUri = parentBaselineUri;
    }

    public Collection<String> getDependents() {
      return dependents;
    }

    public void setDependents(Collection<String> dependents) {
      this.dependents = dependents;
    }
  }

  /**
   * A change set as sent back to the client, and the body of a rename. created is in milliseconds
   * since the epoch and state is the literal of the change set's state. versions is set only when
   * the versions were asked for.
   */
  @Json
  public static class ChangeSetDataBean {
    private String id;
    private String name;
    private String state;
    private long created;
    private String creator;
    private String parentStreamUri;
    private List<VersionDataBean> versions;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getState() {
      return state;
    }

    public void setState(String state) {
      this.state = state;
    }

    public long getCreated() {
      return created;
    }

    public void setCreated(long created) {
      this.created = created;
    }

    public String getCreator() {
      return creator;
    }

    public void setCreator(String creator) {
      this.creator = creator;
    }

    public String getParentStreamUri() {
      return parentStreamUri;
    }

    public void setParentStreamUri(String parentStreamUri) {
      this.parentStreamUri = parentStreamUri;
    }

    public List<VersionDataBean> getVersions() {
      return versions;
    }

    public void setVersions(List<VersionDataBean> versions) {
      this.versions = versions;
    }
  }

  /**
   * A version in a change set: the concept it is a version of, its storage and version URIs, and
   * its creation time in milliseconds since the epoch.
   */
  @Json
  public static class VersionDataBean {
    private String concept;
    private String storage;
    private String version;
    private long created;

    public String getConcept() {
      return concept;
    }

    public void setConcept(String concept) {
      this.concept = concept;
    }

    public String getStorage() {
      return storage;
    }

    public void setStorage(String storage) {
      this.storage = storage;
    }

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    public long getCreated() {
      return created;
    }

    public void setCreated(long created) {
      this.created = created;
    }
  }

  /**
   * Body of a configuration search: the text the configuration titles are searched for, the
   * configuration types to keep ("archived" among them also returns archived configurations) and
   * the component to search in.
   */
  @Json
  public static class SearchConfigurationBean {
    private String searchTerm;
    private List<String> validTypes;
    String componentId;

    public String getSearchTerm() {
      return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
      this.searchTerm = searchTerm;
    }

    public List<String> getValidTypes() {
      return validTypes;
    }

    public void setValidTypes(List<String> validTypes) {
      this.validTypes = validTypes;
    }

    public String getComponentId() {
      return componentId;
    }

    public void setComponentId(String componentId) {
      this.componentId = componentId;
    }
  }

  /**
   * Body of a request for the local configurations a global configuration selects for some
   * components.
   */
  @Json
  public static class GlobalConfigurationBean {
    private String configurationUrl;
    private Collection<String> componentUrls;
    private boolean findAll;

    public String getConfigurationUrl() {
      return configurationUrl;
    }

    public void setConfigurationUrl(String configurationUrl) {
      this.configurationUrl = configurationUrl;
    }

    public Collection<String> getComponentUrls() {
      return componentUrls;
    }

    public void setComponentUrls(Collection<String> componentUrls) {
      this.componentUrls = componentUrls;
    }

    public boolean isFindAll() {
      return findAll;
    }

    public void setFindAll(boolean findAll) {
      this.findAll = findAll;
    }

    /**
     * Whether every local configuration the global configuration selects for a component is
     * wanted, rather than the first one.
     */
    public boolean findAll() {
      return findAll;
    }
  }

  /**
   * One change set asked for in a bulk request, by its URI.
   */
  @Json
  public static class ChangeSetResourceRequestBean {
    private String uri;

    public String getUri() {
      return uri;
    }

    public void setUri(String uri) {
      this.uri = uri;
    }
  }

  /**
   * Body of a bulk change set request.
   */
  @Json
  public static class ChangeSetResourceRequestBeans {
    List<ChangeSetResourceRequestBean> queries;

    public List<ChangeSetResourceRequestBean> getQueries() {
      return queries;
    }

    public void setQueries(List<ChangeSetResourceRequestBean> queries) {
      this.queries = queries;
    }
  }

  /**
   * One query of a configuration view: the children of configurationId, or the top-level
   * configurations (of componentId, if given) when configurationId is null or "roots". The rest
   * filters and pages the result; a pageEnd of 0 means the end of the list.
   */
  @Json
  public static class ConfigurationViewBean {
    private String configurationId;
    private String componentId;
    private boolean includeArchived;
    private boolean archivedOnly;
    private String searchTerm;
    List<String> validTypes;
    private int pageStart;
    private int pageEnd;

    public String getConfigurationId() {
      return configurationId;
    }

    public void setConfigurationId(String configurationId) {
      this.configurationId = configurationId;
    }

    public String getComponentId() {
      return componentId;
    }

    public void setComponentId(String componentId) {
      this.componentId = componentId;
    }

    public boolean getIncludeArchived() {
      return includeArchived;
    }

    public void setIncludeArchived(boolean includeArchived) {
      this.includeArchived = includeArchived;
    }

    public boolean getArchivedOnly() {
      return archivedOnly;
    }

    public void setArchivedOnly(boolean archivedOnly) {
      this.archivedOnly = archivedOnly;
    }

    public String getSearchTerm() {
      return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
      this.searchTerm = searchTerm;
    }

    public List<String> getValidTypes() {
      return validTypes;
    }

    public void setValidTypes(List<String> validTypes) {
      this.validTypes = validTypes;
    }

    public int getPageStart() {
      return pageStart;
    }

    public void setPageStart(int pageStart) {
      this.pageStart = pageStart;
    }

    public int getPageEnd() {
      return pageEnd;
    }

    public void setPageEnd(int pageEnd) {
      this.pageEnd = pageEnd;
    }
  }

  /**
   * Body of a bulk configuration view request. The queries are held in viewBeans.
   */
  @Json
  public static class ConfigurationViewBeans {
    List<ConfigurationViewBean> viewBeans;

    public List<ConfigurationViewBean> getQueries() {
      return viewBeans;
    }

    public void setQueries(List<ConfigurationViewBean> queries) {
      this.viewBeans = queries;
    }
  }

  /**
   * One query of a change set view: the change sets of parentConfigurationId, kept when their
   * creator is among validUserIds and their state among validStates (where given), and paged; a
   * pageEnd of 0 means the end of the list.
   */
  @Json
  public static class ChangeSetViewBean {
    private String parentConfigurationId;
    private List<String> validUserIds;
    private List<String> validStates;
    private int pageStart;
    private int pageEnd;

    public String getParentConfigurationId() {
      return parentConfigurationId;
    }

    public void setParentConfigurationId(String parentConfigurationId) {
      this.parentConfigurationId = parentConfigurationId;
    }

    public List<String> getValidUserIds() {
      return validUserIds;
    }

    public void setValidUserIds(List<String> validUserIds) {
      this.validUserIds = validUserIds;
    }

    public List<String> getValidStates() {
      return validStates;
    }

    public void setValidStates(List<String> validStates) {
      this.validStates = validStates;
    }

    public int getPageStart() {
      return pageStart;
    }

    public void setPageStart(int pageStart) {
      this.pageStart = pageStart;
    }

    public int getPageEnd() {
      return pageEnd;
    }

    public void setPageEnd(int pageEnd) {
      this.pageEnd = pageEnd;
    }
  }

  /**
   * Body of a bulk change set view request.
   */
  @Json
  public static class ChangeSetViewBeans {
    private List<ChangeSetViewBean> queries;

    public List<ChangeSetViewBean> getQueries() {
      return queries;
    }

    public void setQueries(List<ChangeSetViewBean> queries) {
      this.queries = queries;
    }
  }
}
