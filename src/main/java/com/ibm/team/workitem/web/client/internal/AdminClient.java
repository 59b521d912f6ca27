/*
 * Declares a typed Java view of a script-side admin client for creating contributors, listing them
 * and fetching one by UUID. Every call is native and asynchronous, and each delivers its result to
 * the given ServiceResponseHandler. The nested classes are the parameter and result shapes passed
 * to and from those calls.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;

/**
 * The Stub annotation binds this class to the named script module, so these native signatures
 * describe that module's functions.
 */
@Stub("com.ibm.team.repository.web.client.internal.AdminClient")
public class AdminClient {

	public static native void postContributor(ParmsPostContributor parms, final ServiceResponseHandler<CreateContributorResultDTO> responseHandler);

	public static native void getContributors(ParmsGetContributors parms, final ServiceResponseHandler<ResultSetDTO<ContributorDTO>> responseHandler);

	public static native void getContributorByUUID(ParmsUUID parms, final ServiceResponseHandler<ContributorDTO> responseHandler);

	/**
	 * Each native option setter returns a ParmsGetContributors, so options can be set in one
	 * chained expression. The public fields hold the same options.
	 */
	public static final class ParmsGetContributors {

		public native ParmsGetContributors pageSize(int pageSize);

		public native ParmsGetContributors sortBy(String sortBy);

		public native ParmsGetContributors searchTerm(String searchTerm);

		public native ParmsGetContributors hideAdminGuest(boolean hideAdminGuest);

		public native ParmsGetContributors hideArchivedUsers(boolean hideArchivedUsers);

		public native ParmsGetContributors hideUnassigned(boolean hideUnassigned);
		
		public int pageSize;
		public String sortBy;
		public String searchTerm;
		public boolean hideAdminGuest;
		public boolean hideArchivedUsers;
		public boolean hideUnassigned;
	}
	
	public static final class ParmsUUID {
		public String uuid;
	}

	public static final class CreateContributorResultDTO {
		public String contributorId;
	}

	public static final class ParmsPostContributor {
		public String itemId;
		public String stateId;
		public String name;
		public String emailAddress;
		public String password;
		public String userId;
		/**
		 * repoOnly and archived are Boolean objects, not primitives, so they can stay null when
		 * the caller does not set them.
		 */
		public Boolean repoOnly;
		public String jsonRoles;
		public String jsonLicenses;
		public String photoLocation;
		public String photoContentType;
		public Boolean archived;
	}
	
	/**
	 * One result page: count plus the elements array, typed by the element DTO, for example
	 * ContributorDTO for getContributors.
	 */
	public static class ResultSetDTO<M> {
		public int count;
		public M[] elements;
	}
}
