/*
 * Prefills a new work item's attributes from a configuration context.
 * populateMappedConfigurationDeliverableAttributes starts two service requests at once: one for
 * the attribute IDs mapped to link types in the work item's project area, and one for the releases
 * tied to a configuration URI. Each request is wrapped in a deferred that resolves, on success or
 * error, with a status object carrying the service result. Once both settle, the release item IDs
 * and mapped attribute IDs are stored in the work item spec, and each mapped attribute gets a
 * UIItemDTO value derived from the releases. The three statuses are then merged into one, with
 * errors ranking above warnings, and the returned promise resolves with that status.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.client.dtos.ReleaseDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.ConfigurationManagementProcessClient;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class WorkItemCreationWidgetHelper extends DojoObject {

	/* 
	 * Status message for successful results; the message is not significant. 
	 */
	private static String OK_STATUS_MESSAGE = "";
	
	/**
	 * Indicates the result of getting mapped attribute IDs from a config mgmt service and, optionally, setting mapped attribute values in a work item, where the
	 * methods for getting configuration management information and setting attribute values always return a promise rather than throwing exceptions directly.
	 * A non-OK status can indicate failure to get mapped attribute IDs, failure to set attribute values, or both.
	 */
	public static class PrefillConfigurationStatus extends Status {
		/**
		 * Longer explanatory text shown alongside the message; the OK paths pass the empty
		 * OK_STATUS_MESSAGE here too.
		 */
		private String fDetails;

		public PrefillConfigurationStatus(Severity severity, String message, String details) {
			super(severity, message);
			this.fDetails = details;
		}

		public String getDetails() {
			return fDetails;
		}
	}
	
	/**
	 * Extends {@link PrefillConfigurationStatus} to include the result returned by a call to {@code ConfigurationManagementProcessClient.getMappedAttributeNames}.
	 * Caution: the severity value should be {@link Severity#OK} only if fServiceResult is not {@code null} and has a length greater than zero.
	 */
	private static class GetMappedAttributeNamesStatus extends PrefillConfigurationStatus {
		
		/**
		 * The mapped attribute IDs as returned by the service; null when the request failed, and
		 * possibly null or empty on a WARNING status.
		 */
		private String[] fServiceResult;

		public GetMappedAttributeNamesStatus(Severity severity, String message, String details, String[] result) {
			super(severity, message, details);
			this.fServiceResult = result;
		}
		
		public String[] getServiceResult() {
			return fServiceResult;
		}
	}
	
	/**
	 * Extends {@link PrefillConfigurationStatus} to include the result returned by a call to {@code ConfigurationManagementProcessClient.getReleasesForConfiguration},
	 * which takes a configuration context URI and project area item ID and returns related releases.
	 * Caution: the severity value should be {@link Severity#OK} only if fServiceResult is not {@code null} and has a length greater than zero.
	 */
	private static class GetReleasesForConfigurationStatus extends PrefillConfigurationStatus {
		
		/**
		 * The releases as returned by the service; null when the request failed, and possibly null
		 * or empty on a WARNING status.
		 */
		private ReleaseDTO[] fServiceResult;

		public GetReleasesForConfigurationStatus(Severity severity, String message, String details, ReleaseDTO[] serviceResult) {
			super(severity, message, details);
			this.fServiceResult = serviceResult;
		}
		
		public ReleaseDTO[] getServiceResult() {
			return fServiceResult;
		}
	}

	/**
	 * Gets the attribute IDs that are mapped for the given link types, and returns the result in a {@link GetMappedAttributeNamesStatus}
	 * promise.
	 */
	protected static Promise<GetMappedAttributeNamesStatus> _getMappedAttributeNames(WorkItemProxy workingCopy, final String[] linkTypeIds) {
		ConfigurationManagementProcessClient.ParamsGetMappedAttributeNames params = new ConfigurationManagementProcessClient.ParamsGetMappedAttributeNames();
		params.projectAreaItemId = workingCopy.getProjectAreaItemId();
		params.linkTypeIds = linkTypeIds;
		
		// Both callbacks resolve this deferred rather than rejecting it, so callers always receive
		// a status object and a failed request never rejects a Promise.all that includes it.
		final Deferred<GetMappedAttributeNamesStatus> deferredMappedAttributeNames = new Deferred<GetMappedAttributeNamesStatus>();
		ServiceResponseHandler.IServiceResponseCallback<String[]> onDto = new ServiceResponseHandler.IServiceResponseCallback<String[]>() {
			@Override
			public void invoke(String[] mappedAttributeNames) {
				GetMappedAttributeNamesStatus actionStatus;
				
				// A null or empty result is treated as a WARNING, not an error, and the empty or
				// null array is still passed along as the service result.
				if (mappedAttributeNames == null || mappedAttributeNames.length == 0) {
					String message;
					// The link type IDs are named in the message only when some were given; for
					// example, ["a", "b"] yields "(a, b)".
					if (linkTypeIds != null && linkTypeIds.length > 0) {
						String linkTypeIdString = _createLinkTypeIdString(linkTypeIds);
						message= string.substitute("No attribute mappings were found for link type(s) (${0}).", new String[]{linkTypeIdString});
					} else {
						message = "No attribute mappings were found.";
					}
					
					//TODO localize message
					actionStatus = new GetMappedAttributeNamesStatus(Severity.WARNING, message, 
							"A configuration was provided when the work item creation dialog was launched, but additional project area configuration is required to " +
							"initialize the configuration context in the work item.  The project area administrator should use the OSLC Link/Attribute Mapping page in " +
							"the project area editor to map link types to work item attributes.", 
							mappedAttributeNames);
				} else {
					actionStatus = new GetMappedAttributeNamesStatus(Severity.OK, OK_STATUS_MESSAGE, OK_STATUS_MESSAGE, mappedAttributeNames);
				}

				deferredMappedAttributeNames.resolve(actionStatus);
			}
		};
		
		// Server failures are converted into a TeamRepositoryException only to extract its
		// message, which becomes the ERROR status message with a null service result.
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onError = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(data);
				GetMappedAttributeNamesStatus actionStatus = new GetMappedAttributeNamesStatus(Severity.ERROR, exception.getMessage(), OK_STATUS_MESSAGE, null);
				// Resolving before logging means a failure in logging cannot leave the promise
				// pending.
				deferredMappedAttributeNames.resolve(actionStatus);
				Console.log(exception.getMessage());
			}
		};


		// The handler routes a successful response to onDto and a failure to onError, so exactly
		// one of them resolves the deferred for a given response.
		ServiceResponseHandler<String[]> getMappedAttributesHandler = new ServiceResponseHandler<String[]>(onDto, onError);
		
		ConfigurationManagementProcessClient.getMappedAttributeNames(getMappedAttributesHandler, params);
		// Returned at once; the deferred settles later, when the service responds.
		return deferredMappedAttributeNames;
	}

	/**
	 * Returns {@link ReleaseDTO}s for the given configuration URI in a {@link GetReleasesForConfigurationStatus} promise.
	 */
	protected static Promise<GetReleasesForConfigurationStatus> _getReleasesForConfiguration(String projectAreaItemId, String configurationURI) {
		ConfigurationManagementProcessClient.ParamsGetReleasesForConfiguration paramsReleases = new ConfigurationManagementProcessClient.ParamsGetReleasesForConfiguration();
		paramsReleases.configurationURI = configurationURI;
		paramsReleases.projectAreaItemId = projectAreaItemId;
		
		// Like the attribute-name request, this deferred is resolved on both success and error, so
		// Promise.all in the caller waits for both results.
		final Deferred<GetReleasesForConfigurationStatus> deferredReleases = new Deferred<GetReleasesForConfigurationStatus>();
		ServiceResponseHandler.IServiceResponseCallback<ReleaseDTO[]> onComplete = new ServiceResponseHandler.IServiceResponseCallback<ReleaseDTO[]>() {
			@Override
			public void invoke(ReleaseDTO[] releases) {
				GetReleasesForConfigurationStatus actionStatus;
				
				// No releases is a WARNING; the work item can still proceed, but there is nothing
				// to derive attribute values from.
				if (null == releases || 0 == releases.length) {
					//TODO localize message
					actionStatus = new GetReleasesForConfigurationStatus(Severity.WARNING, 
							"No releases are associated with the active configuration.",
							"The project area for the new work item is not configured to support the active configuration.  " +
							"The work item can be saved, but the project area administrator must associate the global " +
							"configuration with a release to enable linking from the work item to the artifact that " +
							"initiated the creation of the work item.", releases);
				} else {
					actionStatus = new GetReleasesForConfigurationStatus(Severity.OK, OK_STATUS_MESSAGE, OK_STATUS_MESSAGE, releases);
				}
				deferredReleases.resolve(actionStatus);
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onError = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(data);
				// An ERROR status carries a null release array, which the caller's null check uses
				// to skip setting attributes.
				GetReleasesForConfigurationStatus actionStatus = new GetReleasesForConfigurationStatus(Severity.ERROR, exception.getMessage(), OK_STATUS_MESSAGE, null);
				deferredReleases.resolve(actionStatus);
				Console.log(exception.getMessage());
			}
		};

		ServiceResponseHandler<ReleaseDTO[]> getReleasesHandler = new ServiceResponseHandler<ReleaseDTO[]>(onComplete, onError);
		
		ConfigurationManagementProcessClient.getReleasesForConfiguration(getReleasesHandler, paramsReleases);
		return deferredReleases;
	}

	/**
	 * Sets mapped attributes in the {@link WorkItemProxy} provided that match the provided link types, with values based on the provided configuration URI.
	 */
	public static Promise<PrefillConfigurationStatus> populateMappedConfigurationDeliverableAttributes(final WorkItemProxy workingCopy, String configurationURI, String[] linkTypeIds) {
		final Deferred<PrefillConfigurationStatus> actionStatusPromise = new Deferred<PrefillConfigurationStatus>();
		
		// Both requests are issued before either result is awaited, so they run concurrently.
		final Promise<GetMappedAttributeNamesStatus> mappedAttributeNames = _getMappedAttributeNames(workingCopy, linkTypeIds);
		final Promise<GetReleasesForConfigurationStatus> releasesForConfiguration = _getReleasesForConfiguration(workingCopy.getProjectAreaItemId(), configurationURI);
		
		// Promise.all keeps input order, so results[0] is the attribute-name status and results[1]
		// is the release status, matching the casts below.
		Promise<IStatus[]> initialized = Promise.all(new Promise[]{mappedAttributeNames, releasesForConfiguration});
		
		initialized.then(new Promise.IDeferredHandler<IStatus[]>() {
			@Override
			public IStatus[] handle(IStatus[] results) {
				PrefillConfigurationStatus actionStatus = null;
				// When the result count is not two, actionStatus stays null and the returned
				// promise resolves with null.
				if (results.length == 2) {
					PrefillConfigurationStatus setAttributeStatus = null;
					GetMappedAttributeNamesStatus getMappedAttributesStatus = (GetMappedAttributeNamesStatus) results[0];
					GetReleasesForConfigurationStatus getReleasesStatus = (GetReleasesForConfigurationStatus) results[1];
					
					String[] attributes = getMappedAttributesStatus.getServiceResult();
					ReleaseDTO[] releases = getReleasesStatus.getServiceResult();
					
					// Attributes are set only when releases exist and the attribute lookup
					// returned an array; an empty attribute array passes this check but sets
					// nothing in the loop.
					if (releases != null && attributes != null && releases.length > 0) {
						_setReleasesContextValue(workingCopy, releases);
						// The raw mapped IDs are stored, before the derived-from-planned-for ID is
						// translated to "target".
						_setContextValue(workingCopy, "PLEAttributes", attributes);
						
						// Each pass overwrites setAttributeStatus, so after the loop it holds the
						// outcome for the last attribute processed.
						for (String attributeId : attributes) {
							String actualAttributeId = _getActualAttributeId(attributeId);
							
							// get the value to be set for the attribute
							UIItemDTO itemDTO = createUIItemDTO(actualAttributeId, releases);
							// A null DTO arises only for "target" when no release has an
							// iteration.
							if (itemDTO != null) {

								//set the value in the working copy:
								WorkItemProxy.Attribute args = new WorkItemProxy.Attribute();
								// Identifies this handler as the source of the change to
								// WorkItemProxy.setValue.
								args.caller = this;
								// The path points to the value under the work item's "attributes"
								// entry, keyed by the translated attribute ID.
								args.path = new String[]{"attributes", actualAttributeId};
								args.attributeId = actualAttributeId;
								args.value = itemDTO;
								workingCopy.setValue(args);
								setAttributeStatus = new PrefillConfigurationStatus(Severity.OK, OK_STATUS_MESSAGE, OK_STATUS_MESSAGE);
							} else {
								//TODO localize message
								String[] displayNames = _getAttributeDisplayNames(new String[]{actualAttributeId}, workingCopy);
								// The single-element array from _getAttributeDisplayNames fills
								// ${0} with the attribute's label, or its ID if the proxy has no
								// such attribute.
								String message = string.substitute("The '${0}' setting could not be determined for the active configuration", (Object[])displayNames); 
								setAttributeStatus = new PrefillConfigurationStatus(Severity.WARNING, message,
										"The link type to attribute mappings for the project area specify that the target release should be derived from the Planned For attribute, but " + 
										"no releases associated with the active configuration specify an iteration.  For the release that is associated with the active configuration, " +
										"the project area administrator should associate an iteration. Alternatively, the project area administrator can modify the link type to attribute mappings " +
										"to use a different attribute, such as Found In, to determine the release.");
							}
							
							
						}
					}
					
					//Determine result to provide, giving priority to errors, then warnings, then general information
					actionStatus = createActionStatus(getReleasesStatus, getMappedAttributesStatus, setAttributeStatus, workingCopy);
				}
					
				// The outer deferred is resolved from inside the all() handler, so callers see one
				// combined status instead of the raw status array.
				actionStatusPromise.resolve(actionStatus);
				// The status array is returned unchanged, so the promise chained from then()
				// resolves with the same results.
				return results;
			}
		});
		
		return actionStatusPromise;
	}

	private static void _setReleasesContextValue(WorkItemProxy workingCopy,
			ReleaseDTO[] releases) {
		// nothing to set if there are no releases
		if (releases == null || releases.length == 0) {
			return;
		}
		
		// The list collects only each release's itemId, in the order the service returned the
		// releases.
		IList<String> releaseIdList = new ArrayList<String>();
		for (ReleaseDTO release : releases) {
			releaseIdList.add(release.itemId);
		}
		
		// Stored in the work item spec under "PLEReleases", next to the "PLEAttributes" entry set
		// by the caller.
		_setContextValue(workingCopy, "PLEReleases", releaseIdList);
	}

	/**
	 * Writes the value into the work item spec, treated as a JSMap; an existing value under the
	 * same key is replaced.
	 */
	private static void _setContextValue(WorkItemProxy workingCopy, String contextKey,
			Object contextValue) {
		
		((JSMap) workingCopy.getWorkItemSpec()).put(contextKey, contextValue);
	}

	private static String _getActualAttributeId(String attributeId) {
		String actualAttributeId;
		// The derived-from-planned-for mapping is applied to the "target" attribute; every other
		// ID is used unchanged.
		if ("com.ibm.team.workitem.ple.derivedFromPlannedFor".equals(attributeId)) {
			actualAttributeId = "target";
		} else {
			actualAttributeId = attributeId;
		}
		return actualAttributeId;
	}

	private static UIItemDTO createUIItemDTO(String attributeId, ReleaseDTO[] releases) {
		
		// Create bare-bones attribute object if the attribute is the target and a release contains valid
		// iteration data.  The iteration id is used for all id and name fields.
		UIItemDTO itemDTO = new UIItemDTO();
		// "target" takes its value from an iteration, while every other attribute takes its value
		// from a release.
		if ("target".equals(attributeId)) {

			IterationDTO iteration = null;
			// The first release with an iteration wins; for releases [R1 with no iteration, R2
			// with iteration I2], the value comes from I2.
			for (ReleaseDTO release : releases) {
				if (release.iteration != null) {
					iteration = release.iteration;
					break;
				}
			}
			
			if (iteration != null) {
				// The iteration id fills the id, name and itemId fields, and only the label uses
				// the iteration's label.
				itemDTO.id(iteration.id).name(iteration.id).itemId(iteration.id).label(iteration.label);
			} else {
				// A null return tells the caller the value could not be determined, which leads to
				// a WARNING for that attribute.
				itemDTO = null;
			}
		} else {
			//the first release is used
			ReleaseDTO targetRelease = releases[0];
			// Non-target attributes use releases[0], whose itemId and name serve as the id and
			// label pair; the caller guarantees the array is non-empty.
			itemDTO
				  .id(targetRelease.itemId)
				  .name(targetRelease.name)
				  .itemId(targetRelease.itemId)
				  .label(targetRelease.name);
		}
		
		return itemDTO;
	}

	private static PrefillConfigurationStatus createActionStatus(
			GetReleasesForConfigurationStatus getReleasesStatus,
			GetMappedAttributeNamesStatus getMappedAttributesStatus,
			PrefillConfigurationStatus setAttributeStatus, WorkItemProxy workingCopy) {
		
		PrefillConfigurationStatus actionStatus;
		
		// Priority order: release ERROR, then attribute-name ERROR, then release WARNING, then
		// attribute-name WARNING, then the set-attribute outcome. Release problems rank first
		// within each severity.
		if (getReleasesStatus.getSeverity() == Severity.ERROR) {
			actionStatus = getReleasesStatus;
		} else if (getMappedAttributesStatus.getSeverity() == Severity.ERROR) {
			actionStatus = getMappedAttributesStatus;
		} else if (getReleasesStatus.getSeverity() == Severity.WARNING) {
			actionStatus = getReleasesStatus;
		} else if (getMappedAttributesStatus.getSeverity() == Severity.WARNING) {
			actionStatus = getMappedAttributesStatus;
		} else if (setAttributeStatus.isOK()) {
			//everything finished successfully; give data about which attributes were set
			String[] attributeDisplayNames = _getAttributeDisplayNames(getMappedAttributesStatus.getServiceResult(), workingCopy);

			// Display names are joined with ", "; for example, labels ["Planned For", "Found In"]
			// give "Planned For, Found In".
			String attributeMessageString = attributeDisplayNames[0];
			for (int i = 1; i < attributeDisplayNames.length; i++) {
				attributeMessageString += ", ";
				attributeMessageString += attributeDisplayNames[i];
			}
			
			//TODO localize message
			String message = string.substitute("The following attributes were initialized using the active configuration: ${0}", new Object[]{attributeMessageString});
			actionStatus = new PrefillConfigurationStatus(Severity.INFO, message, 
					"The attribute mappings configured for the target project area were used to set initial attribute values for the new work item based on " +
					"the active configuration.  Valid settings are required to enable linking from the work item back to the artifact that initiated creation of the work item.");
		} else {
			// This is the WARNING built in the loop when an attribute value could not be
			// determined.
			actionStatus = setAttributeStatus;
		}
		
		return actionStatus;
	}

	private static String[] _getAttributeDisplayNames(String[] attributeIds, WorkItemProxy workItemProxy) {
		// The output array is index-aligned with attributeIds, one display name per input ID.
		String[] displayNames = new String[attributeIds.length];
		
		for (int i = 0; i < attributeIds.length; i++) {
			String actualAttributeId = _getActualAttributeId(attributeIds[i]);
			// The lookup uses the translated ID, so the derived-from-planned-for mapping shows the
			// label of the "target" attribute.
			Attribute attribute = workItemProxy.getAttribute(actualAttributeId);
			if (attribute != null) {
				displayNames[i] = attribute.getLabel();
			} else {
				// The fallback is the original ID from the input, not the translated one.
				displayNames[i] = attributeIds[i];
			}
		}
		
		return displayNames;
	}
	
	/**
	 * Returns a comma delimited String containing the given values.
	 */
	private static String _createLinkTypeIdString(String[] values) {
		String result = "";
		// Null or empty input returns the empty string; for example, ["a", "b", "c"] becomes "a,
		// b, c".
		if (null != values && values.length != 0) {
			result = values[0];
			for (int i = 1; i < values.length; i++) {
				result += ", ";
				result += values[i];
			}
		}
		
		return result;
	}
}
