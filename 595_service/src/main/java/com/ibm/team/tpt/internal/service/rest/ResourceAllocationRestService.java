package com.ibm.team.tpt.internal.service.rest;

import com.ibm.icu.util.Calendar;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.common.expressions.DateRange;
import com.ibm.team.apt.common.expressions.UnionExpression;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.ResourcePlanningHelper;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.service.IMemberPhotoService;
import com.ibm.team.tpt.common.internal.rest.IResourceAllocationRestService;
import com.ibm.team.tpt.internal.common.rest.dto.AllocationBucket;
import com.ibm.team.tpt.internal.common.rest.dto.AvailabilitySearchResultDTO;
import com.ibm.team.tpt.internal.common.rest.dto.ContributorAvailabilityDetails;
import com.ibm.team.tpt.internal.common.rest.dto.RestFactory;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.service.IAuditableServer;

import java.net.URI;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/***
 * Team Planning Toolkit extensions for building effective plans.
 * 
 * 
 * The purpose of this service is to provide an "availability" search facility for allocation
 * of work to team members.  Given a particular amount of <code>hours</code>, and some candidate
 * users, when can we expect the contributor to finish the work?
 * 
 * The contributor's existing allocations, absences and working days are taken into account: the
 * remaining available percentage of each working day is applied to the work until the requested
 * hours are covered.
 *
 */

public class ResourceAllocationRestService extends AbstractService implements IResourceAllocationRestService {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final SimpleDateFormat DATE_PARSER = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);

	public ResourceAllocationRestService() {
		super();
	}
	
	/**
	 * Computes, for each of the given contributors, the earliest date they can finish the requested
	 * number of hours within the start and end dates, along with the allocation buckets used.
	 */
	public AvailabilitySearchResultDTO postSearchUsersByAvailability(ParmsSearchUsers param)  
			throws TeamRepositoryException {
		
		int hoursRequired = 0;
		try {
			// A null or non-numeric value becomes an IllegalArgumentException. Zero or negative
			// hours are accepted and finish on the first working day that is not an absence.
			hoursRequired = Integer.parseInt(param.hoursRequired);
		} 
		catch (NumberFormatException e) {
			throw new IllegalArgumentException(e);
		}
		
		Timestamp start = null;
		if (param.startTime != null) {
			start = parse(param.startTime);
		}
		else{
			// With no start given, the search begins six months before now.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -6);
			start = new Timestamp(calendar.getTimeInMillis());
		}
		
		Timestamp end = null;
		
		
		
		if (param.endTime != null) {
			end = parse(param.endTime); 
		}
		else {	
			// Default to six months after the start date.
			Calendar calendar = Calendar.getInstance();
			// The default end is counted from the start, whether the start was parsed or
			// defaulted.
			calendar.setTime(start);
			calendar.add(Calendar.MONTH, 6);
			end = new Timestamp(calendar.getTimeInMillis());
		}
		
		
		AvailabilitySearchResultDTO returnVal = RestFactory.eINSTANCE.createAvailabilitySearchResultDTO();
		
		IResourcePlanningService resourceService = getResourcePlanningService();
		List<IContributorHandle> contributors = getContributors(param.contributorIds);
		
		// A null id array sends an empty handle array here.
		DTO_ContributorInfo[] infos = resourceService.fetchContributorInfo(contributors.toArray(new IContributorHandle[contributors.size()]), start, end, true);
		for (DTO_ContributorInfo contributorDTO : infos) {
			
			FinishDateCalculator fdc = new FinishDateCalculator(contributorDTO, start, end, hoursRequired);
			fdc.process();

			// Contributors who cannot cover the hours by the end date are left out of the result.
			if (fdc.getFinishDate() != null){
				ContributorAvailabilityDetails cad = createContributorAvailabilityDetails(contributorDTO, fdc.getFinishDate(), fdc.getAllocationBuckets());
				returnVal.getAvailabilityDetails().add(cad);
			}
		}
		
		return returnVal;
	}

	/**
	 * Parses the date time string and re-hydrates a {@link Timestamp}.
	 * @param isoString the String representation of the date, e.g. <code>2010-03-08</code>
	 * @return the Timestamp that corresponds to the parsed date.
	 */
	private Timestamp parse(String isoString) {
		Calendar calendar = Calendar.getInstance();
		try {
			// Unparseable text surfaces as an IllegalArgumentException, like a bad hours value.
			calendar.setTimeInMillis( DATE_PARSER.parse(isoString).getTime());
		} 
		catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		// The parsed day is normalized through Dates.setGMTHighNoon before conversion, so the day
		// walk steps from that time of day.
		Dates.setGMTHighNoon(calendar);
		return Dates.toTimestamp(calendar.getTime());
	}
	
	/**
	 * Returns a list of contributors from the given item IDs.
	 * @param contributorIds collection of contributor ids (UUIDs)
	 */
	private List<IContributorHandle> getContributors(String[] contributorIds){
		List<IContributorHandle> contributors = new ArrayList<IContributorHandle>();
		
		if (contributorIds != null){
			IAuditableServer auditableServer = (IAuditableServer) getService(IAuditableServer.class);
			
			for (String contributorId : contributorIds) {
				IContributorHandle contributor = (IContributorHandle)auditableServer.createAuditableHandle(IContributor.ITEM_TYPE, UUID.valueOf(contributorId), null);
				contributors.add(contributor);
			}
		}
		
		return contributors;
	}
	
	private ContributorAvailabilityDetails createContributorAvailabilityDetails(DTO_ContributorInfo contributorDTO, Timestamp finishDate, List<AllocationBucket> allocationBuckets) 
	throws TeamRepositoryException{
		IContributor contributor = resolveItem(contributorDTO.getContributor());
		String stateId = contributor.getStateId().getUuidValue();
		String itemId = contributor.getItemId().getUuidValue();
		// The handle carries both the item id and the state id of the fetched contributor.
		String contribHandle = UIItemHandle.stateHandleFrom(ItemType.Contributor, itemId, stateId).getHandleValue();
		
		ContributorAvailabilityDetails cad = RestFactory.eINSTANCE.createContributorAvailabilityDetails();
		cad.setContributorUserId(contributor.getUserId());
		cad.setContributorItemId(itemId);
		cad.setContributorHandle(contribHandle);
		cad.setContributorName(contributor.getName());
		cad.setContributorPhotoURI(getPhotoURI(itemId));
		cad.setFinishDate(finishDate);
		cad.getAllocationDetails().addAll(allocationBuckets);
		
		return cad;
	}	

	private String getPhotoURI(String itemId){
		String query = new StringBuilder("itemId=").append(itemId).toString(); //$NON-NLS-1$
		Location photoLocation = Location.serviceLocation(Utils.getHttpRepositoryUrl(getRequestRepositoryURL()) , IMemberPhotoService.class, null, query);
		URI photoUri = photoLocation.toAbsoluteUri();
		
		// Only path and query are kept, so the photo link is relative to the server root.
		return new StringBuilder(String.valueOf(photoUri.getPath())).append("?").append(photoUri.getQuery()).toString();  //$NON-NLS-1$ 
	}
	
	private IResourcePlanningService getResourcePlanningService()
	{
		return (IResourcePlanningService) getService(IResourcePlanningService.class);
	}
	
	@SuppressWarnings("unchecked")
	private <T extends IItem> T resolveItem(IItemHandle handle)
    throws TeamRepositoryException{
		// Unchecked cast: the caller's expected type must match the fetched item.
		return (T)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(handle,null);
	}
	
	/***
	 * Walks each day of the date range, skipping absences, and hands the day's total assignment
	 * to the subclass calculation.
	 */
	private abstract class AvailabilityCalculator{
		DTO_ContributorInfo contributorDTO = null;
		DateRange dr = null;
		HashMap<Integer, IWorkDayDefinition> workDayDefinitions = null;
		UnionExpression absencesTE = null;
		HashMap <IWorkResourceDetails, DateRange> allAssignments = null;
		/**
		 * All inputs are gathered once here; process() only reads them.
		 */
		private AvailabilityCalculator(DTO_ContributorInfo contributorDTO, Timestamp start, Timestamp end) 
		throws TeamRepositoryException {
			 this.contributorDTO = contributorDTO;		
			 dr = getDateRange(start, end);
			 workDayDefinitions = getWorkDayDefinitions();
			 absencesTE = getAbsences();
			 allAssignments = getWorkDetails(dr);
		}
		
		/***
		 * Runs the calculation for each day until the end of the range or until the calculation asks to stop.
		 */
		public void process() {
			Calendar currentDate = Calendar.getInstance();
			currentDate.setTime(dr.getStart().getTime());
	
			// The end day is included. Absent days are skipped entirely, so they add no time and
			// reach no calculation.
			while (!currentDate.after(dr.getEnd())) {
				if (!absencesTE.includes(currentDate)) {
					int totalAssignment = 0;
					Iterator<IWorkResourceDetails> iter = allAssignments.keySet().iterator();
					while (iter.hasNext()) {
						IWorkResourceDetails wrd = (IWorkResourceDetails) iter.next();
						// New items never contribute to the day's load.
						if (wrd.isNewItem()) {
							continue;
						}
						DateRange dateRangeForAssignment = allAssignments.get(wrd);
						// Only allocations whose range covers this day are summed, as percentages.
						if (dateRangeForAssignment.includes(currentDate)) {
							totalAssignment += wrd.getAssignment();
						}
					}
	
					// The lookup key is Calendar.DAY_OF_WEEK, which must match the
					// getDay().getValue() keys stored in getWorkDayDefinitions().
					IWorkDayDefinition workDay = (IWorkDayDefinition) workDayDefinitions
							.get(currentDate.get(Calendar.DAY_OF_WEEK));
						
					// A false result ends the walk early, such as once the required hours are
					// covered.
					if (!performCalculation(currentDate, totalAssignment, workDay)){
						return;
					}						
				}
				currentDate.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		/***
		 * Performs the calculation based on the current state.   Returns true if to continue or false if to stop.
		 */
		protected abstract boolean performCalculation(Calendar currentDate, int totalAssignment, IWorkDayDefinition workDay);
	
		
	  private DateRange getDateRange(Timestamp start, Timestamp end) {
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(start);

		Calendar endDate = Calendar.getInstance();
		endDate.setTime(end);
		DateRange dr = new DateRange(startDate, endDate);
		return dr;
	  }
	
	  private HashMap<Integer, IWorkDayDefinition> getWorkDayDefinitions() {
		HashMap<Integer, IWorkDayDefinition> workDayDefinitions = new HashMap<Integer, IWorkDayDefinition>();
		Collection workDays = null;

		// Without contributor details, the work location on the DTO itself supplies the work days.
		if (contributorDTO.getContributorDetails() == null) {
			workDays = contributorDTO.getWorkLocation().getWorkDays();
		} else {
			workDays = contributorDTO.getContributorDetails().getWorkLocation()
					.getWorkDays();

		}

		for (Object object : workDays) {
			// One definition per day value; a duplicate day keeps the last one.
			workDayDefinitions.put(((IWorkDayDefinition) object).getDay()
					.getValue(), (IWorkDayDefinition) object);
		}
		return workDayDefinitions;
	}
	
	 private UnionExpression getAbsences() throws TeamRepositoryException {
			List<IContributorAbsence> absences = contributorDTO.getAbsences();
			UnionExpression absencesTE = ResourcePlanningHelper.getAbsencesTE(absences);
			return absencesTE;
	  }

	  private HashMap<IWorkResourceDetails, DateRange> getWorkDetails(DateRange dr)
			throws TeamRepositoryException {
		
		List<IWorkResourceDetails> details = contributorDTO.getWorkDetails();
		HashMap<String, IItem> resolvedItemsMap = resolveHandles(details);
		HashMap<IWorkResourceDetails, DateRange> allAssignments = new HashMap<IWorkResourceDetails, DateRange>();
		for (IWorkResourceDetails wrd : details) {
			// Both the owner and the development line are looked up in the map built by
			// resolveHandles.
			IProcessArea processArea = (IProcessArea) resolvedItemsMap.get(wrd.getOwner().getItemId().getUuidValue());
			
			
			IDevelopmentLine devLine = (IDevelopmentLine) resolvedItemsMap.get(wrd.getDevelopmentLine().getItemId().getUuidValue());
			// New items and allocations under an archived process area or development line are
			// left out of the day's load.
			if (!wrd.isNewItem() && !processArea.isArchived() && !devLine.isArchived()) {
				DateRange drTE = ResourcePlanningHelper.getDateRangeTEForAllocation(dr, wrd);
				allAssignments.put(wrd, drTE);
			}

		}
		return allAssignments;
	  }

	}

	private HashMap<String, IItem> resolveHandles(List<IWorkResourceDetails> workDetails)
			throws TeamRepositoryException {
		// Owners and development lines, de-duplicated by item id
		Map<UUID, IAuditableHandle> handles = new HashMap<UUID, IAuditableHandle>(workDetails.size());
		for (IWorkResourceDetails wrd : workDetails) {
			IAuditableHandle handle = wrd.getOwner();
			// De-duplicating by item id fetches each owner or development line once, even when
			// shared by many allocations.
			if(!handles.containsKey(handle.getItemId())){
				handles.put(handle.getItemId(), handle);
			}
			IDevelopmentLineHandle developmentLine = wrd.getDevelopmentLine();
			if(handle != null && !handles.containsKey(developmentLine.getItemId())){
				handles.put(developmentLine.getItemId(), developmentLine);
			}
		}

		Collection<IAuditableHandle> handleValues = handles.values();
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IItem[] resolvedItems = repositoryItemService.fetchItems(handleValues
				.toArray(new IAuditableHandle[handleValues.size()]), null);
		HashMap<String, IItem> resolvedItemsMap = new HashMap<String, IItem>(resolvedItems.length);
		for (IItem resolvedItem : resolvedItems) {
			// Keyed by the UUID string so getWorkDetails can look items up by getUuidValue().
			resolvedItemsMap.put(resolvedItem.getItemId().getUuidValue(),resolvedItem);
		}
		return resolvedItemsMap;
	}
	
	/***
	 * Applies the contributor's available time day by day until the required hours are covered,
	 * recording the finish date and the allocation buckets along the way.
	 */
	private class FinishDateCalculator extends AvailabilityCalculator{
		long numberOfMillisecsRequired = 0;  
		long numberOfMillisecsAllocated = 0; 
		long totalMillisecsForBucket = 0;
		private Timestamp startDate  = null;
		private Timestamp finishDate = null;	
		/**
		 * -1 marks that no day has been processed yet; the first day opens the first bucket.
		 */
		int previousDayTotalAssignment = -1;
		List<AllocationBucket> allocationBuckets = new ArrayList<AllocationBucket>();
		
		private FinishDateCalculator(DTO_ContributorInfo contributorDTO, Timestamp start, Timestamp end, int numberOfHoursRequired) throws TeamRepositoryException {
			super(contributorDTO, start, end);
			// The long factors keep the product out of int overflow, e.g. 10 hours gives
			// 36,000,000 ms.
			numberOfMillisecsRequired = numberOfHoursRequired * 60L * 60L * 1000L; 
		}
		
		/***
		 * Does the calculation based on the current state.   Returns true if to continue or false if to stop.
		 */
		@Override
		protected boolean performCalculation(Calendar currentDate, int totalAssignment, IWorkDayDefinition workDay) {
			// Free share of the day as a percentage, e.g. 60% assigned leaves 40.
			int availableAssignment = 100 - totalAssignment;
			
			if(previousDayTotalAssignment == -1){
				previousDayTotalAssignment = availableAssignment;
				startDate = new Timestamp(currentDate.getTimeInMillis());
			}
	
			
			// check to see if the previous day's value is different from the current
			if(previousDayTotalAssignment != availableAssignment){	
				// A bucket closes when the free percentage changes. Its end date is the calendar
				// day before today, even if that day was a skipped absence.
				if(previousDayTotalAssignment !=0){ // if the previous day is 0, it wouldn't help to have an allocation bucket representing it
					AllocationBucket ab = createAllocationBucket(startDate, getPreviousDay(currentDate), previousDayTotalAssignment, totalMillisecsForBucket);
					allocationBuckets.add(ab);
				}
					
				startDate = new Timestamp(currentDate.getTimeInMillis());
				previousDayTotalAssignment = availableAssignment;
				totalMillisecsForBucket = 0;
			}	

			// Total available time = available % * this days working time with available % being value between 0->100
			long availableMillisecs = (availableAssignment * workDay.getWorkingTime())/100; 
			totalMillisecsForBucket += availableMillisecs;
			numberOfMillisecsAllocated += availableMillisecs;

			// The finish day is the first day the allocated time reaches or exceeds the
			// requirement.
			if ((numberOfMillisecsRequired - numberOfMillisecsAllocated) <= 0) {
				// The last bucket ends on the finish day and uses today's percentage.
				AllocationBucket ab = createAllocationBucket(startDate, new Timestamp(currentDate.getTimeInMillis()), availableAssignment, totalMillisecsForBucket);
				allocationBuckets.add(ab);
				finishDate = new Timestamp(currentDate.getTimeInMillis());
				
				return false;
			}
			return true;
		}
		
		private AllocationBucket createAllocationBucket(Timestamp startDate, Timestamp previousDay, int previousDayTotalAssignment, long totalMillisecs){
	        
			AllocationBucket ab = RestFactory.eINSTANCE.createAllocationBucket();
			ab.setStartDate(startDate);
			ab.setEndDate(previousDay);
			ab.setPercentAllocation(previousDayTotalAssignment);
			DecimalFormat df = new DecimalFormat("0.00");
			// 11,520,000 ms / 3,600,000 gives "3.20" hours.
			ab.setHoursAvailable(df.format((double)totalMillisecs/(double)(1000 * 60 * 60)));  // calculate the string representation of hours
			
			
			return ab;
		}

		private Timestamp getPreviousDay(Calendar currentDate){
			Calendar previousDay = Calendar.getInstance();
			previousDay.setTime(currentDate.getTime());
			previousDay.add(Calendar.DAY_OF_MONTH, -1);
			
			return new Timestamp(previousDay.getTimeInMillis());
		}
		
		public List<AllocationBucket> getAllocationBuckets(){
			return allocationBuckets;
		}
		
		public Timestamp getFinishDate(){
			return finishDate;
		}
	}	

	/***
	 * Sums the time available at the given percentage over the range; stops as unavailable
	 * on the first day where less than that percentage is free.
	 */
	private class AvailableHoursCalculator extends AvailabilityCalculator{
		int percent = 0;
		long totalAvailableMillisecs = 0;
		boolean isAvailable = true;

		public AvailableHoursCalculator(DTO_ContributorInfo contributorDTO, Timestamp start, Timestamp end, int percent) throws TeamRepositoryException {
			super(contributorDTO, start, end);
			this.percent = percent;
		}

		public long getAvailableMillisecs(){
			return totalAvailableMillisecs;
		}

		public boolean isAvailable() throws TeamRepositoryException{
			return isAvailable;
		}

		@Override
		protected boolean performCalculation(Calendar currentDate, int totalAssignment, IWorkDayDefinition workDay) {
			// The walk stops at the first day with less free than percent. Days with more free
			// time still add only percent of their working time.
			if ((100 - totalAssignment) < percent) {
				isAvailable = false;
				return false;
			}
			// E.g. percent 50 over 28,800,000 ms of working time adds 14,400,000 ms.
			totalAvailableMillisecs += (percent * workDay.getWorkingTime())/100;
			return true;
		}
	}

}
