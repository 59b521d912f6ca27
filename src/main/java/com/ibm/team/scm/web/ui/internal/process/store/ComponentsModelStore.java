/*
 * Loads the list of repository components once and gives every caller the same Deferred for it.
 * The static fetchComponentsInRepository goes through a private singleton. The first call creates
 * the Deferred and starts ScmClient.getComponents; later calls return the stored Deferred whether
 * it is pending, resolved or rejected. The success callback copies the response items into an
 * array and resolves. The failure callback rejects with a JSError that wraps the exception data.
 */
package com.ibm.team.scm.web.ui.internal.process.store;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.ui.internal.process.ComponentListDTO;
import com.ibm.team.scm.web.ui.internal.process.ScmClient;

/**
 * Collection of data for components
 * 
 */
public class ComponentsModelStore extends DojoObject {

  private static ComponentsModelStore STORE = new ComponentsModelStore();

  private Deferred<ComponentDTO[]> _allComponentsInRepository;

  public static Deferred<ComponentDTO[]> fetchComponentsInRepository() {
    return STORE._fetchComponentsInRepository();
  }

  private ComponentsModelStore() {
    super();
  }

  private Deferred<ComponentDTO[]> _fetchComponentsInRepository() {
    // The field is assigned before the load starts because both callbacks settle the Deferred
    // through this field, not through a parameter.
    if (_allComponentsInRepository == null) {
      _allComponentsInRepository = new Deferred<ComponentDTO[]>();
      _loadComponentsInRepository();
    }
    return _allComponentsInRepository;
  }

  private void _loadComponentsInRepository() {
    ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO>() {
      public void invoke(ComponentListDTO result) {
        onComponentsFetchSuccess(result);
      }
    };
    ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
      public void invoke(TeamRepositoryExceptionData result) {
        onComponentsFetchFailed(result);
      }
    };
    ScmClient.ParmsGetComponents parameters = new ScmClient.ParmsGetComponents();
    ScmClient.getComponents(new ServiceResponseHandler<ComponentListDTO>(onSuccess, onFailure), parameters);
  }

  protected void onComponentsFetchSuccess(ComponentListDTO result) {
    JSArray<ComponentDTO> components = JSArray.create();
    // A null result resolves with an empty array rather than rejecting, so callers can always
    // iterate the value.
    if (result != null) {
      ComponentDTO[] resultItems = result.items;
      for (int i = 0; i < resultItems.length; i++) {
        components.push(resultItems[i]);
      }
    }
    _allComponentsInRepository.resolve((ComponentDTO[])components.toArray(), true);
  }

  protected void onComponentsFetchFailed(TeamRepositoryExceptionData result) {
    // The field is never reset, so after a failure every later fetch returns this same rejected
    // Deferred and no new request is sent.
    _allComponentsInRepository.reject(new JSError(result), true);
  }

}
