/*
 * Looks up contributors matching a search term through the admin service and returns them as a
 * deferred array of Contributor models for a filtered picker. ContributorFilterOptions adds three
 * flags to the shared filter, and getValues negates them into the service's hide options;
 * getValues casts its argument to that subclass, so callers must pass one. Concurrent calls with
 * the same search term share one pending Deferred held in a map. When that Deferred settles, its
 * entry is dropped, so the next call queries again.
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
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.internal.AdminClient;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.model.types.AttributeTypes;

public class ContributorDataProvider extends DojoObject implements IFilteredDataProvider<Contributor[]> {
	/**
	 * Adds the three visibility flags that getValues turns into hide parameters; the native
	 * setters return the options object so calls can be chained.
	 */
	public static class ContributorFilterOptions extends FilterOptions {
		public Boolean includeArchived;
		public Boolean includeAdminGuest;
		public Boolean includeUnassigned;
		
		public native ContributorFilterOptions includeArchived(Boolean value);
		public native ContributorFilterOptions includeAdminGuest(Boolean value);
		public native ContributorFilterOptions includeUnassigned(Boolean value);
	}
	
	private final Attribute _contributorAttribute;
	
	/**
	 * An entry lives here only from the start of its request until its Deferred settles.
	 */
	private JSMap<Deferred<Contributor[]>> _queriedContributor = new JSMap<Deferred<Contributor[]>>();
	
	public ContributorDataProvider(Attribute contributorAttribute) {
		_contributorAttribute = contributorAttribute;
	}

	@Override
	public Deferred<Contributor[]> getValues(FilterOptions filter) {
		ContributorDataProvider.ContributorFilterOptions options = (ContributorFilterOptions) filter;
		if(_queriedContributor.contains(options.searchTerm)) {
			return _queriedContributor.get(options.searchTerm);
		}
		
		com.ibm.jdojo.Deferred<com.ibm.team.rtc.foundation.web.api.model.Contributor[]> result = new Deferred<Contributor[]>();
		_queriedContributor.put(options.searchTerm, result);
		
		// Each include flag is inverted because the service takes hide flags; for example,
		// includeArchived true sends hideArchivedUsers false. Results are sorted by name, and the
		// page size asks for up to 250 contributors.
		AdminClient.ParmsGetContributors params = new AdminClient.ParmsGetContributors()
			.hideArchivedUsers(!options.includeArchived)
			.hideAdminGuest(!options.includeAdminGuest)
			.hideUnassigned(!options.includeUnassigned)
			.pageSize(250)
			.searchTerm(options.searchTerm)
			.sortBy("name");
		
		AdminClient.getContributors(params, new ServiceResponseHandler<AdminClient.ResultSetDTO<ContributorDTO>>(new ServiceResponseHandler.IServiceResponseCallback<AdminClient.ResultSetDTO<ContributorDTO>>() {
			@Override
			public void invoke(AdminClient.ResultSetDTO<ContributorDTO> contributors) {
				// A zero count or missing elements both resolve to an empty array.
				if(contributors.count == 0 || contributors.elements == null) {
					result.resolve((Contributor[]) JSArrays.create());
				} else {
					com.ibm.team.rtc.foundation.web.api.model.Contributor[] deferredResult = (Contributor[]) JSArrays.create();
					
					com.ibm.team.rtc.foundation.web.api.model.Contributor nullValue = AttributeTypes.toValue(AttributeTypes.CONTRIBUTOR_TYPE, _contributorAttribute.getNullValue());
					
					for(com.ibm.team.workitem.web.client.dtos.ContributorDTO contributorDto : contributors.elements) {
						JSArrays.push(deferredResult, (Contributor) AttributeTypes.toValue2(AttributeTypes.CONTRIBUTOR_TYPE, contributorDto, nullValue));
					}
					
					result.resolve(deferredResult);
				}
			}
		}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData error) {
				result.reject(new JSError(error.message));
			}
		}));
		
		// Clearing the key on either outcome lets a later call with the same term send a fresh
		// request instead of reusing a settled result.
		result.then(new Promise.IDeferredHandler<Contributor[]>() {
			@Override
			public Contributor[] handle(Contributor[] object) {
				_queriedContributor.remove(options.searchTerm);
				return object;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError object) {
				_queriedContributor.remove(options.searchTerm);
				return object;
			}
		});
		
		return result;
	}
}
