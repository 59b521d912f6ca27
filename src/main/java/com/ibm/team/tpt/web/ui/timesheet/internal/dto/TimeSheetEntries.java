/*
 * Loads a work item's time sheet entries into an editable working list, keeps it in step with the
 * work item's time spent, and turns edits into link changes when saved. The constructor reads the
 * work item's link types, clones each time sheet entry target into fTimeSheetEntries, and keeps
 * the loaded link under its itemId in fOriginalItems. Adding or removing an entry re-sums time
 * spent and writes it back, but only once setTimetrackingSyncInfo has set the flag to "true".
 * saveChanges compares the working list with the originals and writes new, updated, unchanged and
 * deleted links under the time sheet entry link type. The query methods filter the working list by
 * time code and user.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.dto;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.tpt.web.ui.timesheet.internal.util.DateUtil;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class TimeSheetEntries extends DojoObject {

	/**
	 * Working entries that add and remove change in place; starts empty and is filled only from
	 * links that have a non-null target.
	 */
	private TimeSheetEntryDTO[] fTimeSheetEntries;
	/**
	 * Links as loaded, keyed by link itemId; getLinksToSave uses it as the baseline and to find
	 * entries that have since been removed.
	 */
	private JSMap<LinkDTO> fOriginalItems;
	private WorkItemProxy fWorkitemCopy;
	/**
	 * Only the exact string "true" lets updateWorkItemTimeSpent write to the work item, so with
	 * the default no add or remove touches timeSpent.
	 */
	private String fTimeTrackingSyncEnabled="false";
	
	public TimeSheetEntries(WorkItemProxy workitemCopy){
		fWorkitemCopy=workitemCopy;
		fTimeSheetEntries=new TimeSheetEntryDTO[0];
		fOriginalItems=new JSMap<LinkDTO>();
		ItemProxy.GetValueArgs parms=new ItemProxy.GetValueArgs(new String[]{"linkTypes"});
		LinkTypeDTO[] linkTypeDTOs= (LinkTypeDTO[])workitemCopy.getValue(parms);
		for(LinkTypeDTO linkTypeDTO : linkTypeDTOs){
			if("com.ibm.team.workitem.linktype.timeSheetEntry".equals(linkTypeDTO.id)){
				LinkDTO[] linkDTOs= linkTypeDTO.linkDTOs;
				if(linkDTOs!=null){
					for(LinkDTO linkDTO : linkDTOs){
						TimeSheetEntryDTO timeSheetEntry= (TimeSheetEntryDTO) linkDTO.target;
						if(timeSheetEntry!=null){
							
							// Cloning keeps edits to the working entry off linkDTO.target, which
							// hasChanged later reads as the unedited values.
							TimeSheetEntryDTO cloneDTO= (TimeSheetEntryDTO)dojo.clone(timeSheetEntry);
							JSArrays.push(fTimeSheetEntries, cloneDTO, new TimeSheetEntryDTO[0]);
							fOriginalItems.put(linkDTO.itemId, linkDTO);
						}
					}
				}
				
			}
		}
	}
	
	public void setTimetrackingSyncInfo(String syncEnabled){
		fTimeTrackingSyncEnabled=syncEnabled;
	}
	
	
	public TimeSheetEntryDTO[] getTimeSheetEntries() {
		return fTimeSheetEntries;
	}
	
	/**
	 * This method sets no itemId, and getLinksToSave sends entries with a null or empty itemId as
	 * new links.
	 */
	public TimeSheetEntryDTO addTimeSheetEntry(String startDate, double hoursSpent, String workType, String timeCode, String userId){
		TimeSheetEntryDTO dto= new TimeSheetEntryDTO();
		dto.startDate=startDate;
		dto.setHoursSpent(hoursSpent);
		dto.workType=workType;
		dto.timeCode=timeCode;
		dto.creator=new ContributorDTO();
		dto.creator.userId=userId;
		
		JSArrays.push(fTimeSheetEntries, dto, new TimeSheetEntryDTO[0]);
		updateWorkItemTimeSpent();
		
		return dto;
	}
	public boolean removeTimeSheetEntry(TimeSheetEntryDTO dto){
		
		// Lookup is by identity, so only an entry object taken from this list can be removed; any
		// other returns false with nothing changed.
		int index= JSArrays.indexOf(fTimeSheetEntries, dto);
		if(index>=0){
			JSArrays.splice(fTimeSheetEntries, index, 1);
			updateWorkItemTimeSpent();
			return true;
		}
		return false;
		
	}
	/**
	 * Sums timeSpent over all entries and writes it to the timeSpent attribute. For example
	 * 3600000 + 1800000 gives 5400000, stored with id "5400000" and label "1.5"; a total of zero
	 * or less is written as -1.
	 */
	public void updateWorkItemTimeSpent(){
		if (fTimeSheetEntries != null && fTimeTrackingSyncEnabled.compareTo("true") == 0) {
			long timeSpent=0;	
			for(int i=0;i<fTimeSheetEntries.length;i++){
				timeSpent+= fTimeSheetEntries[i].timeSpent;	
			}

			UIItemDTO timeSpentValue=null;
			if (timeSpent<=0) {
				// -1 marks the time spent as unassigned
				timeSpent=-1;
				String unassigned = JSNumbers.toString(timeSpent);
				timeSpentValue = new UIItemDTO().id(unassigned).label(unassigned);
			} else {
				number.FormatOptions options =  new number.FormatOptions();
				options.pattern= "#.##";
				// the id keeps milliseconds, the label shows hours
				timeSpentValue = new UIItemDTO().id(JSNumbers.toString(timeSpent)).label(number.format(timeSpent/(60*1000*60.0), options));
			}
			
		
			WorkItemProxy.Attribute args = new WorkItemProxy.Attribute();
			args.path = new String[]{"attributes", "timeSpent"};
			args.attributeId = "timeSpent";
			args.value = timeSpentValue;
			args.caller=this;
			fWorkitemCopy.setValue(args);
		}		
	}


	/**
	 * Emits one link per working entry, in list order, then one delete link per original itemId
	 * that no entry carries any more.
	 */
	private LinkDTO[] getLinksToSave() {
		LinkDTO[] links= new LinkDTO[0];
		JSSet seen= new JSSet();
		for(TimeSheetEntryDTO timeSheetEntry : fTimeSheetEntries){
			LinkDTO linkDTO=null;
			if(timeSheetEntry.itemId!=null && timeSheetEntry.itemId.length()>0){
				seen.add(timeSheetEntry.itemId);
				LinkDTO original= fOriginalItems.get(timeSheetEntry.itemId);
				// The original is looked up by the entry's own itemId, so an entry with an itemId
				// is expected to have been loaded by the constructor.
				if(hasChanged(timeSheetEntry, (TimeSheetEntryDTO) original.target)){
					linkDTO= new LinkDTO();
					linkDTO._isUpdated=true;
					linkDTO._updateTarget=true;
					linkDTO.target= timeSheetEntry;
					
				} else {
					// Reusing the original link object sends an unchanged entry with no update
					// flags.
					linkDTO= original;
				}
			} else {
				linkDTO= new LinkDTO();
				linkDTO._isNew=true;
				linkDTO._updateTarget=true;
				linkDTO.target=timeSheetEntry;
			}
			JSArrays.push(links, linkDTO, new LinkDTO[0]);
		}
		// originals no longer present were removed
		for(String itemId : fOriginalItems.keys()){
			if(!seen.contains(itemId)){
				LinkDTO linkDTO= new LinkDTO();
				linkDTO._isDeleted=true;
				linkDTO.itemId=itemId;
				JSArrays.push(links, linkDTO, new LinkDTO[0]);
			}
		}
		return links;
	}

	public void saveChanges(){
		LinkDTO[] links= getLinksToSave();
		WorkItemProxy.Attribute setValArgs= new WorkItemProxy.Attribute();
		setValArgs.path= new String[]{"linkTypes", "com.ibm.team.workitem.linktype.timeSheetEntry"};
		setValArgs.value= links;
		fWorkitemCopy.setValue(setValArgs);
	}
	
	/**
	 * Compares only start date, time spent, work type and time code; if either side is null the
	 * entry counts as unchanged.
	 */
	private boolean hasChanged(TimeSheetEntryDTO t1, TimeSheetEntryDTO t2){
		if(t1==null || t2==null){
			return false;
		}
		return !t1.startDate.equals(t2.startDate) 
		|| t1.timeSpent!=t2.timeSpent
		|| !t1.workType.equals(t2.workType) 
		|| !t1.timeCode.equals(t2.timeCode);
	}
	
	/**
	 * Returns the first entry with the given time code and user whose start date falls on the same
	 * calendar day, since the "date" portion ignores time of day; null when none match.
	 */
	public TimeSheetEntryDTO getTimesheetEntryWithStartDateAndTimecode(String startDate, String timeCode, String userId){
		TimeSheetEntryDTO timesheet=null;
		if(fTimeSheetEntries!=null && fTimeSheetEntries.length>0){
			JSDate inputDate= DateUtil.createNormalizedDate(startDate);
			for(int i=0;i<fTimeSheetEntries.length;i++){
				timesheet=fTimeSheetEntries[i];
				if((timesheet.timeCode==timeCode)
						&& ((timesheet.creator!=null) && timesheet.creator.userId.compareTo(userId)==0)) {
					JSDate timesheetDate= DateUtil.createNormalizedDate(timesheet.startDate);
					if(Date.compare(timesheetDate,inputDate,"date")==0){
						break;
					} else {
						// Clearing on each miss keeps a non-matching last entry from being
						// returned.
						timesheet=null;
					}
				} else {
					timesheet=null;
				}
			}
		}
		
		return timesheet;
	}
	
	/**
	 * Sums hours, not milliseconds, over entries with this time code and user; 0 when none match.
	 */
	public double getWorkItemTotalForTimeCodeAndUser(String timeCode, String userId){
		TimeSheetEntryDTO timesheet=null;
		double retVal=0;
		if(fTimeSheetEntries!=null && fTimeSheetEntries.length>0){
			for(int i=0;i<fTimeSheetEntries.length;i++){
				timesheet= fTimeSheetEntries[i];
				if((timesheet.timeCode==timeCode)
						&& ((timesheet.creator!=null && timesheet.creator.userId.compareTo(userId)==0))){
					retVal+=timesheet.getHoursSpent();
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Collects every matching entry in list order into a new array, which is empty when none
	 * match.
	 */
	public TimeSheetEntryDTO[] getAllTimesheetWithTimeCodes(String timeCode, String userId){
		TimeSheetEntryDTO[] timesheetArray=new TimeSheetEntryDTO[0];
		if(fTimeSheetEntries!=null && fTimeSheetEntries.length>0){
			TimeSheetEntryDTO timesheet=null;
			for(int i=0;i<fTimeSheetEntries.length;i++){
				timesheet= fTimeSheetEntries[i];
				if(timesheet!=null && (timesheet.timeCode==timeCode)
						&& (timesheet.creator!=null && timesheet.creator.userId.compareTo(userId)==0)){
					JSArrays.push(timesheetArray, timesheet, new TimeSheetEntryDTO[0]);
				}
			}
		}
		
		return timesheetArray;
	}
	
}
