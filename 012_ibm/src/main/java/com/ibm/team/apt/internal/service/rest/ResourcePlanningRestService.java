/*
 * Serves REST requests for a contributor's resource planning data: absences, the work environment
 * (region, time zone, work days), work assignments, and the lists of regions and time zones to
 * choose from. Each public method checks its argument object, builds a contributor handle from the
 * UUID string, and fetches a DTO_ContributorInfo through IResourcePlanningService. It then either
 * maps that info into ResourceFactory DTOs, or applies JSON-encoded edits and saves them back
 * through the same service. Write requests arrive as arrays of JSON strings parsed with
 * JSONObject, and bad JSON or bad dates become IllegalArgumentException. Regions travel as ids
 * built by getLocaleId and matched again by getLocale, so those two must stay in step.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.ResourcePlanningHelper;
import com.ibm.team.apt.common.resource.ResourcePlanningUtils;
import com.ibm.team.apt.internal.common.resource.TimeZoneInfo;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.model.ContributorAbsence;
import com.ibm.team.apt.internal.common.resource.model.ContributorResourceDetails;
import com.ibm.team.apt.internal.common.resource.model.WorkDayDefinition;
import com.ibm.team.apt.internal.common.resource.model.WorkLocationDefinition;
import com.ibm.team.apt.internal.common.rest.resource.dto.AbsenceDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.OperationReportDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.RegionDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.ResourceFactory;
import com.ibm.team.apt.internal.common.rest.resource.dto.TimeZoneDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkAssignmentDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkEnvironmentDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkdayDTO;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.service.rest.helper.AllocationDTOParser;
import com.ibm.team.apt.internal.service.tools.ItemFetchHelper;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;

import org.eclipse.core.runtime.IStatus;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no per-request state beyond its constant fields; every call gets its services through
 * getService and works on freshly fetched contributor info.
 */
public class ResourcePlanningRestService extends AbstractService implements IResourcePlanningRestService {

	/**
	 * Keys read from the JSON absence objects sent by the client; the ITEM_ID value is matched
	 * against an absence's UUID string.
	 */
	private static final String ITEM_ID = "itemId"; //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String START_DATE = "startDate"; //$NON-NLS-1$
	private static final String END_DATE = "endDate"; //$NON-NLS-1$
	
	/** Pattern for date format. */
	private static final String DATE_PATTERN = "yyyy-MM-dd"; //$NON-NLS-1$
	
	/** Parser for parsing ISO dates. */
	private static final SimpleDateFormat DATE_PARSER = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);

	
	/**
	 * Requires a contributor id. A given startTime or endTime must be in the java.sql.Timestamp
	 * text form yyyy-mm-dd hh:mm:ss[.f], or Timestamp.valueOf throws IllegalArgumentException. A
	 * missing start defaults to six months before now, and a missing end is passed on as null.
	 */
	public AbsenceDTO[] getAbsences(AbsencesParameter args) throws TeamRepositoryException {
		if(args.contributorId == null)
			throw new IllegalArgumentException();
		Timestamp start = null;
		if(args.startTime != null) {
			start = Timestamp.valueOf(args.startTime);
		} else {
			// 6 months ago per default
			Calendar calendar = Calendar.getInstance();
			// The current time of day is kept, so the default start is the same clock time six
			// calendar months back.
			calendar.add(Calendar.MONTH, -6);
			start = new Timestamp(calendar.getTimeInMillis());
		}
		Timestamp end = null;
		if(args.endTime != null)
			end = Timestamp.valueOf(args.endTime);
		
		String contributorId = args.contributorId;
		return getAbsencesInternal(start, end, contributorId);
	}

	/**
	 * Fetches info for a single contributor, so the returned array is read only at index 0. Each
	 * absence becomes an AbsenceDTO whose itemId is the UUID string that postAbsences later
	 * expects for deletion or modification, and the result keeps the order of info.getAbsences().
	 */
	private AbsenceDTO[] getAbsencesInternal(Timestamp start, Timestamp end, String contributorId) throws TeamRepositoryException {
		IAuditableServer auditableServer = (IAuditableServer)getService(IAuditableServer.class);
		IResourcePlanningService resourcePlanningService = (IResourcePlanningService)getService(IResourcePlanningService.class);
		
		IContributorHandle contributor = (IContributorHandle)auditableServer.createAuditableHandle(IContributor.ITEM_TYPE, UUID.valueOf(contributorId), null);
		DTO_ContributorInfo[] contributorInfos = resourcePlanningService.fetchContributorInfo(new IContributorHandle[] { contributor }, start, end, true);
		DTO_ContributorInfo info = contributorInfos[0];
		
		@SuppressWarnings("unchecked")
		List<IContributorAbsence> absences = info.getAbsences();
		AbsenceDTO[] result = new AbsenceDTO[absences.size()];
		int index = 0;
		for (IContributorAbsence absence : absences) {
			AbsenceDTO absenceDto = ResourceFactory.eINSTANCE.createAbsenceDTO();
			absenceDto.setStartDate(Dates.toTimestamp(absence.getStartDate()));
			absenceDto.setEndDate(Dates.toTimestamp(absence.getEndDate()));
			absenceDto.setDescription(absence.getSummary());
			absenceDto.setItemId(absence.getItemId().getUuidValue());
			result[index] = absenceDto;

			index++;
		}
		return result;
	}

	/**
	 * All four argument fields must be non-null, though each array may be empty and is then
	 * skipped. Info is fetched with no date window, so deletions and modifications can match any
	 * absence the service returns for the contributor. The steps run in the order delete, add,
	 * modify, each as a separate service call.
	 */
	public void postAbsences(PostAbsencesParameter args) throws TeamRepositoryException {
		if(args.contributorId == null)
			throw new IllegalArgumentException();
		if(args.deletedAbsencesIds == null)
			throw new IllegalArgumentException();
		if(args.addedAbsences == null)
			throw new IllegalArgumentException();
		if(args.modifiedAbsences == null)
			throw new IllegalArgumentException();

		IAuditableServer auditableServer = (IAuditableServer)getService(IAuditableServer.class);
		IResourcePlanningService resourcePlanningService = (IResourcePlanningService)getService(IResourcePlanningService.class);

		IContributorHandle contributor = (IContributorHandle)auditableServer.createAuditableHandle(IContributor.ITEM_TYPE, UUID.valueOf(args.contributorId), null);
		DTO_ContributorInfo[] contributorInfos = resourcePlanningService.fetchContributorInfo(new IContributorHandle[] { contributor }, null, null, true);
		DTO_ContributorInfo info = contributorInfos[0];
		
		if(args.deletedAbsencesIds.length > 0)
			deleteAbsences(args.deletedAbsencesIds, resourcePlanningService, info);
		if(args.addedAbsences.length > 0)
			addAbsences(args.addedAbsences, resourcePlanningService, contributor);
		if(args.modifiedAbsences.length > 0)
			modifyAbsences(args.modifiedAbsences, resourcePlanningService, info);
	}

	/**
	 * Builds the region, time zone, weekday list and work-assignment tree for one contributor.
	 * Labels and weekday names use the client locale, while the region entry and the calendar come
	 * from the work location's locale.
	 */
	public WorkEnvironmentDTO getWorkEnvironment(WorkEnvironmentParameter args) throws TeamRepositoryException {
		if(args.contributorId == null)
			throw new IllegalArgumentException();

		Locale clientLocale = getClientLocale();
		
		IAuditableServer auditableServer = (IAuditableServer)getService(IAuditableServer.class);
		IResourcePlanningService resourcePlanningService = (IResourcePlanningService)getService(IResourcePlanningService.class);
		
		IContributorHandle contributor = (IContributorHandle)auditableServer.createAuditableHandle(IContributor.ITEM_TYPE, UUID.valueOf(args.contributorId), null);
		DTO_ContributorInfo[] contributorInfos = resourcePlanningService.fetchContributorInfo(new IContributorHandle[] { contributor }, null, null, true);
		DTO_ContributorInfo info = contributorInfos[0];

		IContributorResourceDetails details = info.getContributorDetails();
		IWorkLocationDefinition workLocation;
		// Without stored resource details the info's own work location is used, so a contributor
		// who never saved settings still gets a full environment.
		if(details == null)
			workLocation = info.getWorkLocation();
		else
			workLocation = info.getContributorDetails().getWorkLocation();
		WorkEnvironmentDTO result = ResourceFactory.eINSTANCE.createWorkEnvironmentDTO();
		
		Locale locale = ResourcePlanningUtils.getLocale(workLocation);
		RegionDTO region = createRegion(locale, clientLocale);
		result.setRegion(region);
		
		// createTimeZone returns null for a zone without a message key or display string, and the
		// DTO is then left without a time zone.
		TimeZoneDTO timeZone = createTimeZone(workLocation.getTimeZone());
		if(timeZone != null)
			result.setTimeZone(timeZone);
		
		// Create work days list
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE", clientLocale);
		Collection<IWorkDayDefinition> workDays = workLocation.getWorkDays();
		for (IWorkDayDefinition workDay : workDays) {
			WorkdayDTO workDayDTO = ResourceFactory.eINSTANCE.createWorkdayDTO();
			workDayDTO.setDay(workDay.getDay().getValue());
			workDayDTO.setEndTime(workDay.getEndTime());
			workDayDTO.setWorkingTime(workDay.getWorkingTime());
			
			Calendar calendar = Calendar.getInstance(locale);
			// The workday's day value is used directly as the Calendar DAY_OF_WEEK field, so the
			// formatter with pattern EEEE prints that weekday's full name in the client locale.
			calendar.set(Calendar.DAY_OF_WEEK, workDay.getDay().getValue());
			workDayDTO.setLabel(formatter.format(calendar.getTime()));
			
			result.getWorkDays().add(workDayDTO);
		}
		
		loadWorkAssingnments(
				result, 
				info.getWorkDetails());
		return result;
		
	}
	
	/**
	 * Applies region, time zone and workday edits to the contributor's resource details, then
	 * deletes and saves work assignments. The value -1 for regionId or timeZoneId means leave that
	 * setting unchanged. Order matters: details are saved first, assignments are deleted using the
	 * info fetched at the start, and the info is then fetched again so the save handler sees the
	 * state after the deletions.
	 */
	public OperationReportDTO postWorkEnvironment(PostWorkEnvironmentParameter args) throws TeamRepositoryException {
		if(args.contributorId == null)
			throw new IllegalArgumentException();
		if(args.regionId == null)
			throw new IllegalArgumentException();
		if(args.timeZoneId == null)
			throw new IllegalArgumentException();
		if(args.workDays == null)
			throw new IllegalArgumentException();
		
		IResourcePlanningService resourcePlanningService = (IResourcePlanningService)getService(IResourcePlanningService.class);
		
		IContributorHandle contributor = getContributorHandle(args.contributorId);
		DTO_ContributorInfo info = getContributorInfo(contributor);

		// Either a working copy of the stored details or a new details item owned by the
		// contributor; it is saved only if some step below sets the dirty flag.
		ContributorResourceDetails workingCopy = null;
		boolean isDirtyContributorResourceDetails = false;
		
		IContributorResourceDetails details = info.getContributorDetails();
		if(details != null) {
			workingCopy = (ContributorResourceDetails)details.getWorkingCopy();
		} else {
			workingCopy = (ContributorResourceDetails)IContributorResourceDetails.ITEM_TYPE.createItem();
			workingCopy.setOwner(contributor);
			// initialize the work location, because we will change the values
			workingCopy.setWorkLocation(info.getWorkLocation());
		}
		WorkLocationDefinition workLocationDefinition = (WorkLocationDefinition)workingCopy.getWorkLocation();
		// A region id that matches no available locale still sets the dirty flag but changes no
		// field. Empty language, country or variant parts are stored as null, so the locale de_CH
		// stores language de, country CH and variant null.
		if(!"-1".equals(args.regionId)) { //$NON-NLS-1$
			isDirtyContributorResourceDetails = true;
			Locale locale = getLocale(args.regionId);
			if(locale != null) {
				String language = locale.getLanguage();
				workLocationDefinition.setLanguage("".equals(language)? null : language); //$NON-NLS-1$
				
				String country = locale.getCountry();
				workLocationDefinition.setCountry("".equals(country)? null : country); //$NON-NLS-1$
				
				String variant = locale.getVariant();
				workLocationDefinition.setVariant("".equals(variant)? null : variant); //$NON-NLS-1$
				
			}
		}
		
		if(!"-1".equals(args.timeZoneId)) { //$NON-NLS-1$
			isDirtyContributorResourceDetails = true;
			// An unknown id gives a null zone and keeps the stored zone, though the dirty flag is
			// already set.
			TimeZone timeZone = Dates.getTimeZone(args.timeZoneId);
			if(timeZone != null) {
				workLocationDefinition.setTimeZone(timeZone.getID());
				// The stored offset is the zone's offset at epoch millisecond 0, in milliseconds,
				// not the offset in effect at the current time.
				workLocationDefinition.setZoneOffset(timeZone.getOffset(0L));
			}
		}

		
		// Now prepare the work day definitions and iterate through the workDays
		HashMap<Integer, WorkDayDefinition> workDayDefinitions = ResourcePlanningHelper.prepareWorkDayDefinitions(workLocationDefinition);
		// Each entry is a JSON object, and only entries whose dirty value is present and non-empty
		// are applied; their day number selects a definition from workDayDefinitions, and
		// workingTime and endTime are copied onto it.
		for (String workDayDTO : args.workDays) {
			try {
				JSONObject newWorkDay = JSONObject.parse(new StringReader(workDayDTO));
				if(newWorkDay.get("dirty") != null && !newWorkDay.get("dirty").equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
					isDirtyContributorResourceDetails = true;
					Long day = (Long)newWorkDay.get("day"); //$NON-NLS-1$
					// JSON integers arrive as Long and are narrowed to int for the map lookup; the
					// day must be one of the map's keys.
					WorkDayDefinition existingDay = workDayDefinitions.get(new Integer(day.intValue()));
					Long workingTime = (Long)newWorkDay.get("workingTime"); //$NON-NLS-1$
					existingDay.setWorkingTime(workingTime);
					Long endTime;
					// A working time of zero forces the end time to zero, so a day sent with
					// workingTime 0 stores endTime 0 whatever endTime the JSON holds.
					if(workingTime == 0L)
						endTime = 0L;
					else
						endTime = (Long)newWorkDay.get("endTime"); //$NON-NLS-1$
					existingDay.setEndTime(endTime);
				}
			} catch (IOException e) {
				// JSON INVALID -> Client error, throw back.
				throw new IllegalArgumentException(e);
			}
		}
		// ok, now save the contributor resource detail
		if(isDirtyContributorResourceDetails)
			resourcePlanningService.saveResourceDetails(workingCopy);
		// delete the work assignments
		// now create the java objects before we update the work details and re-fetch all
		// contributor details
		HashSet<String> deletedAssignmentsHashSet = new HashSet<String>(args.deletedAssignmentsIds.length);
		for (String id : args.deletedAssignmentsIds) {
			deletedAssignmentsHashSet.add(id);	
		}
		// Uses the info fetched before any save, and must run before the re-fetch below so the
		// save handler no longer sees the deleted details.
		deleteWorkAssignments(info.getWorkDetails(), deletedAssignmentsHashSet);
		
		// now parse the allocation parameters
		List<AllocationDTOParser> parsedAllocations = new ArrayList<AllocationDTOParser>();
		// All assignments are parsed before any is saved, so if a parse throws, no allocation is
		// written, though the details and deletions above are already done.
		for (String assignmentDTO : args.assignments) {
			AllocationDTOParser allocationParser = new AllocationDTOParser(assignmentDTO);
			allocationParser.parse();
			parsedAllocations.add(allocationParser);
		}
		// now save all allocations
		info = getContributorInfo(contributor);
		AllocationSaveHandler allocationSaveHandler = new AllocationSaveHandler(resourcePlanningService);
		OperationReportDTO result = allocationSaveHandler.saveWorkAssignments(parsedAllocations, info);
		// A null report from the handler means there is nothing to report, and the client still
		// receives a report with severity OK.
		if(result == null) {
			result = ResourceFactory.eINSTANCE.createOperationReportDTO();
			result.setSeverity(IStatus.OK);
		}
		return result;
	}
	
	/**
	 * Lists selectable regions from the JVM's available locales, each labeled in the client locale
	 * and sorted by that label.
	 */
	public RegionDTO[] getRegions(RegionParameter args) throws TeamRepositoryException {
		Locale clientLocale = getClientLocale();
		Locale[] locales = Locale.getAvailableLocales();
		ArrayList<RegionDTO> result = new ArrayList<RegionDTO>(locales.length);
		for (final Locale locale : locales) {
			// Keeps plain English and every locale that has a country but no variant: en_US and
			// de_DE are listed, while a language-only locale such as de, or any locale with a
			// variant, is left out.
			if(Locale.ENGLISH.equals(locale) ||
				!"".equals(locale.getCountry()) && "".equals(locale.getVariant())) { //$NON-NLS-1$ //$NON-NLS-2$
				RegionDTO region = createRegion(locale, clientLocale);
				result.add(region);			
			}
		}
		// A Collator for the client locale orders labels by that language's sorting rules rather
		// than by raw UTF-16 code values.
		final Collator collator = Collator.getInstance(clientLocale);
		Collections.sort(result, new Comparator<RegionDTO>() {
			public int compare(RegionDTO r1, RegionDTO r2) {
				return collator.compare(r1.getLabel(), r2.getLabel());
			}
		});
		return result.toArray(new RegionDTO[result.size()]);
	}
	
	/**
	 * Offers only zones whose id has both a TimeZoneInfo message key and a client display string;
	 * createTimeZone returns null for all others, and they are dropped.
	 */
	public TimeZoneDTO[] getTimeZones(TimeZoneParameter args) throws TeamRepositoryException {
		Locale clientLocale = getClientLocale();
		String[] ids = TimeZone.getAvailableIDs();
		ArrayList<TimeZoneDTO> result = new ArrayList<TimeZoneDTO>(ids.length);
		for (String id : ids) {
			TimeZoneDTO zone = createTimeZone(id);
			if(zone != null)
				result.add(zone);
		}
		final Collator collator = Collator.getInstance(clientLocale);
		Collections.sort(result, new Comparator<TimeZoneDTO>() {
			public int compare(TimeZoneDTO o1, TimeZoneDTO o2) {
				return collator.compare(o1.getLabel(), o2.getLabel());
			}
		});
		return result.toArray(new TimeZoneDTO[result.size()]);
	}

	/**
	 * Builds one new ContributorAbsence per JSON string, with a description and start and end
	 * dates in yyyy-MM-dd form, and saves them all in one saveAbsences call. Bad JSON or a bad
	 * date in any entry rejects the whole batch before the save.
	 */
	private void addAbsences(String[] addedAbsences, IResourcePlanningService resourcePlanningService, IContributorHandle contributor) throws TeamRepositoryException {
		ContributorAbsence[] toAdd = new ContributorAbsence[addedAbsences.length];
		for(int i=0;i<addedAbsences.length;i++) {
			try {
				JSONObject absenceDTO = JSONObject.parse(new StringReader(addedAbsences[i]));

				ContributorAbsence absence = (ContributorAbsence)IContributorAbsence.ITEM_TYPE.createItem();
				absence.setSummary((String)absenceDTO.get(DESCRIPTION));
				absence.setStartDate(parse((String)absenceDTO.get(START_DATE)));
				absence.setEndDate(parse((String)absenceDTO.get(END_DATE)));
				absence.setContributor(contributor);
				toAdd[i] = absence;
			} catch (IOException e) {
				// JSON INVALID -> Client error, throw back.
				throw new IllegalArgumentException(e);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
		resourcePlanningService.saveAbsences(toAdd);
	}

	/**
	 * Matches the requested UUID strings against the contributor's absences. Every id must match:
	 * if fewer absences match than ids were given, as with an unknown id or the same id sent
	 * twice, the request is rejected before anything is deleted. Example: ids a and a make a set
	 * of one entry, at most one absence matches, and 1 < 2 throws.
	 */
	private void deleteAbsences(String[] deletedAbsencesIds, IResourcePlanningService resourcePlanningService, DTO_ContributorInfo info) throws TeamRepositoryException {
		@SuppressWarnings("unchecked")
		List<IContributorAbsence> absences = info.getAbsences();
		HashSet<String> absenceIds = new HashSet<String>(deletedAbsencesIds.length);
		for(String id:deletedAbsencesIds)
			absenceIds.add(id);
		
		IContributorAbsence[] toDelete = new IContributorAbsence[deletedAbsencesIds.length];
		int index = 0;
		for (IContributorAbsence absence : absences) {
			if(absenceIds.contains(absence.getItemId().getUuidValue())) {
				toDelete[index] = absence;
				index++;
			}
		}
		if(index < deletedAbsencesIds.length)
			// Here we don't have as many absence to delete as the delete method should delete -> THIS IS AN ERROR IN THE PARAMS
			throw new IllegalArgumentException();
		resourcePlanningService.deleteAbsences(toDelete);
	}
	
	/**
	 * First maps each JSON object by its itemId, then walks the contributor's absences and edits a
	 * working copy of each match. The same count rule as in deleteAbsences applies: an unknown or
	 * repeated itemId leaves index below the array length and rejects the batch before saving.
	 */
	private void modifyAbsences(String[] modifiedAbsences, IResourcePlanningService resourcePlanningService, DTO_ContributorInfo info) throws TeamRepositoryException {
		try {
			// primitive map, first create a map of all modified absences
			Map<String, JSONObject> modified = new HashMap<String, JSONObject>();
			for(int i=0;i<modifiedAbsences.length;i++) {
				JSONObject object = JSONObject.parse(new StringReader(modifiedAbsences[i]));
				modified.put((String) object.get(ITEM_ID), object);
			}

			// partial parsing done, now create the java objects
			ContributorAbsence[] toSave = new ContributorAbsence[modifiedAbsences.length];
			int index = 0;
			@SuppressWarnings("unchecked")
			List<ContributorAbsence> absences = info.getAbsences();
			for (ContributorAbsence absence : absences) {
				JSONObject absenceDTO = modified.get(absence.getItemId().getUuidValue());
				if(absenceDTO != null) {
					// The fetched absence is not edited itself; a working copy carries the changes
					// to saveAbsences.
					absence = (ContributorAbsence)absence.getWorkingCopy();
					absence.setSummary((String)absenceDTO.get(DESCRIPTION));
					absence.setStartDate(parse((String)absenceDTO.get(START_DATE)));
					absence.setEndDate(parse((String)absenceDTO.get(END_DATE)));
					toSave[index] = absence;
					index ++;
				}
			}
			
			if(index < modifiedAbsences.length)
				// Here we don't have as many absence to modify as we should -> THIS IS AN ERROR IN THE PARAMS
				throw new IllegalArgumentException();
			resourcePlanningService.saveAbsences(toSave);
			
		} catch (IOException e) {
			// JSON INVALID -> Client error, throw back.
			throw new IllegalArgumentException(e);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Parses a yyyy-MM-dd string with the shared English-locale parser, then lets
	 * Dates.setGMTHighNoon adjust the calendar before it becomes a Timestamp; both start and end
	 * dates of added and modified absences pass through here, and a string that does not begin
	 * with a valid date throws ParseException.
	 */
	private Timestamp parse(String isoString) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(DATE_PARSER.parse(isoString).getTime());
		Dates.setGMTHighNoon(calendar);
		return Dates.toTimestamp(calendar.getTime());
	}
	

	/**
	 * Uses the first locale ClientMessages reports as the locale for labels, weekday names and
	 * sorting.
	 */
	private Locale getClientLocale() {
		Enumeration<Locale> locales = ClientMessages.getLocales();
		return locales.nextElement();
	}

	/**
	 * Builds the region id as country_language_variant, so the locale de_CH gives CH_de_ and
	 * Locale.ENGLISH gives _en_. getLocale finds a locale again by comparing this string for every
	 * available locale, so the format must not change.
	 */
	private String getLocaleId(Locale locale) {
		return locale.getCountry() + '_' + locale.getLanguage() + '_' + locale.getVariant();
	}

	/*
	 * Creates the time zone
	 */
	private TimeZoneDTO createTimeZone(String id) {
		// Returns null unless the id has a TimeZoneInfo message key, that key has a client string,
		// and ICU returns a zone; otherwise the label is the localized string and the itemId is
		// the raw zone id.
		String key = TimeZoneInfo.getMessageKey(id);
		if(key == null)
			return null;
		String display = Messages.getClientString(key); 
		if(display == null)
			return null;
		com.ibm.icu.util.TimeZone zone = com.ibm.icu.util.TimeZone.getTimeZone(id);
		if(zone == null)
			return null;
		TimeZoneDTO result = ResourceFactory.eINSTANCE.createTimeZoneDTO();
		result.setLabel(display);
		result.setItemId(id);
		return result;
	}
	
	/**
	 * Linear search over the available locales; it returns null when no locale produces the given
	 * id, and postWorkEnvironment then leaves the language, country and variant as they were.
	 */
	private Locale getLocale(String localeId) {
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale locale : locales) {
			if(localeId.equals(getLocaleId(locale)))
				return locale;
		}
		return null;
	}

	/**
	 * The first workday is the first day of the week of a calendar for that locale, as a Calendar
	 * day constant; en_US gives Sunday and de_DE gives Monday.
	 */
	private RegionDTO createRegion(Locale locale, Locale clientLocale) {
		RegionDTO region = ResourceFactory.eINSTANCE.createRegionDTO();
		region.setLabel(locale.getDisplayName(clientLocale));
		region.setItemId(getLocaleId(locale));
		region.setFirstWorkDay(Calendar.getInstance(locale).getFirstDayOfWeek());
		return region;
	}

	/**
	 * Deletes only details whose UUID string is in the set. Ids that match nothing are ignored,
	 * and no service call is made when nothing matches.
	 */
	private void deleteWorkAssignments(List workDetails, HashSet<String> deletedAssignmentsHashSet) throws TeamRepositoryException {
		ArrayList<IWorkResourceDetails> toDelete = new ArrayList<IWorkResourceDetails>();
		for (Object object : workDetails) {
			IWorkResourceDetails workDetail = (IWorkResourceDetails)object;
			if(deletedAssignmentsHashSet.contains(workDetail.getItemId().getUuidValue()))
				toDelete.add(workDetail);
		}
		if(!toDelete.isEmpty()) {
			IResourcePlanningService resourcePlanningService = (IResourcePlanningService)getService(IResourcePlanningService.class);
			resourcePlanningService.deleteWorkDetails(toDelete.toArray(new IWorkResourceDetails[toDelete.size()]));
		}
	}

	/**
	 * Load the work assignments
	 * @param result the work environment DTO where to store the work assignments
	 * @param workDetails the work details
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadWorkAssingnments(WorkEnvironmentDTO result, List workDetails) throws TeamRepositoryException {
		// Resolves every owner and development line once, then indexes them by item id so each
		// child can find its line without another fetch.
		IItem[] resolvedItems = resolveHandles(workDetails);
		// make a map of the item ids to their items
		Map<UUID,IItem> items = new HashMap<UUID,IItem>();
		for(IItem item:resolvedItems) {
			items.put(item.getItemId(), item);
		}

		// Create a map for all root work assignments
		HashMap<String, WorkAssignmentDTO> roots = new HashMap<String,WorkAssignmentDTO>();
		// Now iterate through the resolved items
		for(IItem item:resolvedItems) {
			// Only process areas become area nodes; resolved development lines serve only to label
			// the children.
			if(item instanceof IProcessArea) {
				// This item is a root item.
				IProcessArea area = (IProcessArea)item;
				WorkAssignmentDTO root = roots.get(area.getItemId().getUuidValue());
				// A new area node starts at 0 percent with the helper's default dates, which
				// setRootAssignmentDates treats as unset and replaces with the first non-default
				// child date.
				if(root == null) {
					// first this root is not yet present, create it
					root = ResourceFactory.eINSTANCE.createWorkAssignmentDTO();
					root.setLabel(area.getName());
					root.setPercentage(0);
					root.setStartDate(Dates.toTimestamp(ResourcePlanningHelper.DEFAULT_START_DATE.getTime()));
					root.setEndDate(Dates.toTimestamp(ResourcePlanningHelper.DEFAULT_END_DATE.getTime()));
					root.setItemId(area.getItemId().getUuidValue());
					root.setIsArchived(area.isArchived());
					root.setIsNewItem(false);
					root.setLineId(""); //$NON-NLS-1$
					root.setOwnerId(""); //$NON-NLS-1$
					if(area instanceof ITeamArea)
						root.setIsTeamArea(true);
					else if(area instanceof IProjectArea)
						root.setIsProjectArea(true);
					roots.put(area.getItemId().getUuidValue(), root);
				}
				// ok now add all children
				for (Object object : workDetails) {
					IWorkResourceDetails detail = (IWorkResourceDetails)object;
					// Every work detail owned by this area that has a development line becomes a
					// child, and details without a line are not shown. The area's percentage is
					// the sum of its children, so children at 50 and 30 give 80.
					if(area.sameItemId(detail.getOwner())) {
						// this work detail belongs to this area
						IDevelopmentLineHandle handle = detail.getDevelopmentLine();
						if(handle != null) {
							IDevelopmentLine line = (IDevelopmentLine)items.get(handle.getItemId());
							WorkAssignmentDTO child = ResourceFactory.eINSTANCE.createWorkAssignmentDTO();
							child.setItemId(detail.getItemId().getUuidValue());
							child.setLabel(line.getLabel());
							child.setPercentage(detail.getAssignment());
							child.setStartDate(Dates.toTimestamp(detail.getStartDate()));
							child.setEndDate(Dates.toTimestamp(detail.getEndDate()));
							child.setIsArchived(line.isArchived());
							child.setIsDevelopmentLine(true);
							child.setIsNewItem(detail.isNewItem());
							child.setLineId(line.getItemId().getUuidValue());
							child.setOwnerId(detail.getOwner().getItemId().getUuidValue());
							root.getChildren().add(child);
							root.setPercentage(root.getPercentage() + child.getPercentage());
							setRootAssignmentDates(root, child);
						}
					}
				}
			}
		}
		// now we parsed all, put it into a root
		WorkAssignmentDTO root = ResourceFactory.eINSTANCE.createWorkAssignmentDTO();
		root.setPercentage(0);
		Collection<WorkAssignmentDTO> values = roots.values();
		for (WorkAssignmentDTO workAssignmentDto : values) {
			root.getChildren().add(workAssignmentDto);
			root.setPercentage(root.getPercentage() + workAssignmentDto.getPercentage());
		}
		result.setWorkAssignment(root);
	}
	
	/**
	 * Widens the root's dates to cover the child. A null or default child date is ignored. A root
	 * still holding a null or default date takes the child's date directly; otherwise
	 * Dates.compareTo2 decides, and the start is replaced when the comparison is positive and the
	 * end when it is negative.
	 */
	private void setRootAssignmentDates(WorkAssignmentDTO root, WorkAssignmentDTO child) {
		if(child.getStartDate() != null && !ResourcePlanningHelper.isDefaultStartDate(child.getStartDate())) {
			if(root.getStartDate() == null || ResourcePlanningHelper.isDefaultStartDate(root.getStartDate()))
				root.setStartDate(child.getStartDate());
			else if(Dates.compareTo2(root.getStartDate(), child.getStartDate()) > 0)
				root.setStartDate(child.getStartDate());
		}
		if(child.getEndDate() != null && !ResourcePlanningHelper.isDefaultEndDate(child.getEndDate())) {
			if(root.getEndDate() == null || ResourcePlanningHelper.isDefaultEndDate(root.getEndDate()))
				root.setEndDate(child.getEndDate());
			else if(Dates.compareTo2(root.getEndDate(), child.getEndDate()) < 0)
				root.setEndDate(child.getEndDate());
		}
	}

	/**
	 * Resolve the developments line and areas.
	 * @param workDetails The collection of work details.
	 * @return all resolved items
	 * @throws TeamRepositoryException any error
	 */
	@SuppressWarnings({"unchecked", "rawtypes" })
	private IItem[] resolveHandles(List workDetails) throws TeamRepositoryException {
		Map<UUID,IAuditableHandle> handles = new HashMap<UUID,IAuditableHandle>(workDetails.size());
		for (Object object : workDetails) {
			IWorkResourceDetails detail = (IWorkResourceDetails)object;
			IAuditableHandle handle = detail.getOwner();
			if(!handles.containsKey(handle.getItemId()))
				handles.put(handle.getItemId(), handle);
			
			IDevelopmentLineHandle developmentLine = detail.getDevelopmentLine();
			if (developmentLine!=null && (!handles.containsKey(developmentLine.getItemId())))
				((Map) handles).put(developmentLine.getItemId(), developmentLine);
		}
		
		IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		return new ItemFetchHelper(repositoryItemService).fetchItems(handles.values().toArray(new IAuditableHandle[handles.size()]), null);
	}


	/**
	 * Builds a contributor handle from the UUID string without fetching the contributor item.
	 */
	private IContributorHandle getContributorHandle(String contributorId) {
		IAuditableServer auditableServer = (IAuditableServer)getService(IAuditableServer.class);
		return (IContributorHandle)auditableServer.createAuditableHandle(IContributor.ITEM_TYPE, UUID.valueOf(contributorId), null);
	}


	/**
	 * Fetches info with no date window for a single contributor and returns its one entry.
	 */
	private DTO_ContributorInfo getContributorInfo(IContributorHandle contributor) throws TeamRepositoryException {
		IResourcePlanningService resourcePlanningService = (IResourcePlanningService)getService(IResourcePlanningService.class);
		DTO_ContributorInfo[] contributorInfos = resourcePlanningService.fetchContributorInfo(new IContributorHandle[] { contributor }, null, null, true);
		return contributorInfos[0];
	}
}
