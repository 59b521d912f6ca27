/*
 * Resolves the "oslc_config.context" request parameter into a fully fetched configuration item.
 * The value is first read as a UUID and fetched directly. If that yields nothing, a query matches
 * the raw value against the configuration id field and the first hit is fetched. Both services are
 * supplied at construction and reused for every lookup.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel;

import javax.servlet.http.HttpServletRequest;

public class ConfigurationParameterResolver {

  private static final String CONFIG_PARAMETER_NAME = "oslc_config.context";
  private final IRepositoryItemService itemService;
  private final IServerQueryService queryService;

  public ConfigurationParameterResolver(IRepositoryItemService itemService,
      IServerQueryService queryService) {
    this.itemService = itemService;
    this.queryService = queryService;
  }

  /**
   * Returns null only when the parameter is absent. A value that neither lookup resolves raises
   * ConfigurationNotFoundException instead. Service failures propagate as TeamRepositoryException.
   */
  public IConfiguration getConfigurationRequestParameter(HttpServletRequest request)
      throws TeamRepositoryException, ConfigurationNotFoundException {
    String configParameter = request.getParameter(CONFIG_PARAMETER_NAME);
    if (configParameter == null) {
      return null;
    }
    IConfiguration config = getConfigurationUuidRequestParameter(configParameter);
    if (config == null) {
      config = getConfigurationUriRequestParameter(configParameter);
    }
    if (config == null) {
      throw new ConfigurationNotFoundException(configParameter);
    }
    return config;
  }

  private IConfiguration getConfigurationUuidRequestParameter(String configParameter)
      throws TeamRepositoryException {
    UUID configId;
    try {
      // A value that does not parse as a UUID returns null here, which sends the caller on to the
      // query lookup.
      configId = UUID.valueOf(configParameter);
    } catch (IllegalArgumentException e) {
      return null;
    }
    IConfigurationHandle handle = (IConfigurationHandle) IConfiguration.ITEM_TYPE
        .createItemHandle(configId, null);
    // A well-formed UUID naming no stored item also yields null, so the query path still gets a
    // chance.
    try {
      return (IConfiguration) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
    } catch (ItemNotFoundException e) {
      return null;
    }
  }

  private IConfiguration getConfigurationUriRequestParameter(String configParameter)
      throws TeamRepositoryException {
    IBaseConfigurationQueryModel.IConfigurationQueryModel model =
        IBaseConfigurationQueryModel.IConfigurationQueryModel.ROOT;
    IItemQuery query = IItemQuery.FACTORY.newInstance(model);
    // The single string argument is bound to the raw parameter value when the query runs.
    query.filter(model.id()._eq(query.newStringArg()));
    IItemQueryResult queryResult = queryService.queryItems(query, new Object[] {configParameter});
    try {
      // Only the first result is used; any further matches are ignored.
      if (!queryResult.hasNext()) {
        return null;
      }
      IConfigurationHandle handle = (IConfigurationHandle) queryResult.nextHandle();
      return (IConfiguration) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
    } finally {
      // Closing in finally releases the result even when the fetch throws.
      queryResult.close();
    }
  }

  public static class ConfigurationNotFoundException extends Exception {

    public ConfigurationNotFoundException(String configParam) {
      // The message carries the unresolved parameter value for diagnosis.
      super(new StringBuilder("Could not find configuration that resolves to parameter ").append(
          configParam).toString());
    }

  }
}
