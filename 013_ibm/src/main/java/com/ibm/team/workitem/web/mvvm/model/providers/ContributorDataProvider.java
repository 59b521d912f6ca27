/*
 * Fetches contributors that match a search term from AdminClient and turns each returned DTO into
 * a Contributor value, handing callers a Deferred. Calls for the same search term while a request
 * is still pending share one Deferred held in _queriedContributor, keyed by the term. Once that
 * Deferred resolves or rejects, its entry is removed, so the next call with that term sends a
 * fresh request.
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
import com.ibm.team.workitem.shared.common.Contributor;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.internal.AdminClient;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.model.types.AttributeTypes;

public class ContributorDataProvider extends DojoObject implements IFilteredDataProvider<Contributor[]>{


	public static class ContributorFilterOptions extends FilterOptions {
		
		public Boolean includeArchived;
		public Boolean includeAdminGuest;
		public Boolean includeUnassigned;
		
		public native ContributorFilterOptions includeArchived(Boolean includeArchived);
		public native ContributorFilterOptions includeAdminGuest(Boolean includeAdminGuest);
		public native ContributorFilterOptions includeUnassigned(Boolean includeUnassigned);
	}
	
	/**
	 * Holds only requests that are still pending, keyed by search term; an entry lives from just
	 * before the request is sent until its Deferred settles.
	 */
	private JSMap<Deferred<Contributor[]>> _queriedContributor = new JSMap<Deferred<Contributor[]>>();
	/**
	 * Its null value is converted once per response and used as the fallback when each DTO is
	 * converted.
	 */
	private final Attribute _contributorAttribute; 
	public ContributorDataProvider(Attribute contributorAttribute){
		_contributorAttribute = contributorAttribute;
	}
	
	@Override
	public Deferred<Contributor[]> getValues(FilterOptions o) {
		// The cast assumes callers pass a ContributorFilterOptions; any other FilterOptions
		// subtype fails here.
		final ContributorFilterOptions options = (ContributorFilterOptions)o;
		
		// a request for the same search term is already running
		if(_queriedContributor.contains(options.searchTerm)){
			return _queriedContributor.get(options.searchTerm);
		}
		
		final Deferred<Contributor[]> result = new Deferred<Contributor[]>();
		// Registering before the request is sent lets a call made while this one is pending hit
		// the check above.
		_queriedContributor.put(options.searchTerm, result);
		
		// Each include flag is negated into a hide flag, e.g. includeArchived true gives
		// hideArchivedUsers false; only one page of at most 250 contributors, sorted by name, is
		// requested.
		final AdminClient.ParmsGetContributors parms = new AdminClient.ParmsGetContributors().hideArchivedUsers(!options.includeArchived)
		.hideAdminGuest(!options.includeAdminGuest).hideUnassigned(!options.includeUnassigned)
		.pageSize(250).searchTerm(options.searchTerm).sortBy("name");
		
		AdminClient.getContributors(parms,new ServiceResponseHandler<AdminClient.ResultSetDTO<ContributorDTO>>(
				new ServiceResponseHandler.IServiceResponseCallback<AdminClient.ResultSetDTO<ContributorDTO>>(){
					@Override
					public void invoke(AdminClient.ResultSetDTO<ContributorDTO> contributors) {
						// A zero count or a missing elements array resolves with an empty array
						// instead of rejecting.
						if(contributors.count == 0 || contributors.elements == null){
							result.resolve((Contributor[]) JSArrays.create());
							return;
						}
						
						Contributor[] deferredResult = (Contributor[]) JSArrays.create();
						// Computed once outside the loop and passed to every toValue2 call as its
						// third argument.
						final Contributor nullValue = (Contributor) AttributeTypes.toValue(AttributeTypes.CONTRIBUTOR_TYPE,
								_contributorAttribute.getNullValue());
						
						for (ContributorDTO contributorDto : contributors.elements) {
							JSArrays.push(deferredResult,(Contributor)AttributeTypes.toValue2(AttributeTypes.CONTRIBUTOR_TYPE, contributorDto,nullValue));
						}
						result.resolve(deferredResult);
					}
				},
				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>(){
					@Override
					public void invoke(TeamRepositoryExceptionData error) {
						// Server failures reject with a JSError built from the message, so both
						// outcomes settle result and trigger the cleanup below.
						result.reject(new JSError(error.message));
					}
				}
			));
		
		// once settled, drop the pending request from the cache
		result.then(new Promise.IDeferredHandler<Contributor[]>() {
			@Override
			public Contributor[] handle(Contributor[] object) {
				_queriedContributor.remove(options.searchTerm);
				// Returns the value unchanged so the resolution passes through.
				return object;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError object) {
				_queriedContributor.remove(options.searchTerm);
				return object;
			}
		});
		
		// This is the same instance stored in the map, so concurrent callers with the same term
		// all get this object.
		return result;
	}
}
