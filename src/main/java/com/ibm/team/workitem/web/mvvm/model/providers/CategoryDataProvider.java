/*
 * Supplies the categories of one project area as a deferred array for a filtered value picker,
 * fetching them from the work item service and converting each DTO into a Category model.
 * getValues shares one pending Deferred per search term through a map, so calls made before the
 * reply arrives get the same Deferred and trigger no second request. The entry is removed once the
 * Deferred resolves or rejects.
 */
package com.ibm.team.workitem.web.mvvm.model.providers;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.model.types.AttributeTypes;

public class CategoryDataProvider extends DojoObject implements IFilteredDataProvider<Category[]> {
	private final String _projectAreaItemId;
	private final Attribute _attribute;
	
	/**
	 * Holds only unsettled requests keyed by search term, so it merges concurrent calls rather
	 * than caching results.
	 */
	private JSMap<Deferred<Category[]>> _queriedValues = new JSMap<Deferred<Category[]>>();

	public CategoryDataProvider(final String projectAreaItemId, final Attribute attribute) {
		_projectAreaItemId = projectAreaItemId;
		_attribute = attribute;
	}

	@Override
	public Deferred<Category[]> getValues(FilterOptions filter) {
		if(_queriedValues.contains(filter.searchTerm)) {
			return _queriedValues.get(filter.searchTerm);
		}
		
		com.ibm.jdojo.Deferred<com.ibm.team.workitem.web.model.Category[]> result = new Deferred<Category[]>();
		// Registered before the request starts so that a call arriving while the request runs
		// finds it at the top of getValues.
		_queriedValues.put(filter.searchTerm, result);
		
		WorkItemClient.getWorkItemCategories(new ServiceResponseHandler<WorkItemCategoryDTO[]>(new ServiceResponseHandler.IServiceResponseCallback<WorkItemCategoryDTO[]>() {
			@Override
			public void invoke(WorkItemCategoryDTO[] values) {
				com.ibm.team.workitem.web.model.Category[] deferredResult = (Category[]) JSArrays.create();
				
				// A null reply resolves to an empty array rather than rejecting.
				if(values == null) {
					result.resolve(deferredResult);
					return;
				}
				
				// The attribute's null value is converted once and passed to every DTO conversion
				// below.
				com.ibm.team.workitem.web.model.Category nullValue = AttributeTypes.toValue(AttributeTypes.CATEGORY_TYPE, _attribute.getNullValue());
				
				for(com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO cur : values) {
					JSArrays.push(deferredResult, (Category) AttributeTypes.toValue2(AttributeTypes.CATEGORY_TYPE, cur, nullValue));
				}
				
				result.resolve(deferredResult);
			}
		}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData error) {
				// Service failures reject with a JSError that carries only the error message.
				result.reject(new JSError(error.message));
			}
		}), new WorkItemClient.ParmsGetWorkItemCategories().projectAreaItemId(_projectAreaItemId));
		
		result.then(new Promise.IDeferredHandler<Category[]>() {
			@Override
			public Category[] handle(Category[] object) {
				_queriedValues.remove(filter.searchTerm);
				return object;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError object) {
				_queriedValues.remove(filter.searchTerm);
				return object;
			}
		});
		
		return result;
	}
}
