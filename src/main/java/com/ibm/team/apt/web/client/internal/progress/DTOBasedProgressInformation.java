/*
 * Builds progress information from the given real-time done and left values. It then passes each
 * figure of a progress DTO to the inherited delta methods: time and complexity steps, real time,
 * open and close counts, and estimate counts.
 */
package com.ibm.team.apt.web.client.internal.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.web.client.internal.dto.ProgressInformationDTO;

public class DTOBasedProgressInformation extends ProgressInformation {
	
	public DTOBasedProgressInformation(long realTimeDone, long realTimeLeft, ProgressInformationDTO progressItemDTO) {
		super(realTimeDone, realTimeLeft);
		// With a null DTO the object holds only what was passed to the superclass constructor.
		if (progressItemDTO == null) return;
		
		deltaStepsDone(IProgressInformation.Unit.TIME, progressItemDTO.workHoursDone);
		deltaStepsLeft(IProgressInformation.Unit.TIME, progressItemDTO.workHoursLeft);
		
		deltaStepsDone(IProgressInformation.Unit.COMPLEXITY, progressItemDTO.complexityUnitsDone);
		deltaStepsLeft(IProgressInformation.Unit.COMPLEXITY, progressItemDTO.complexityUnitsLeft);
		
		deltaRealTimeDone(progressItemDTO.realTimeDone);
		deltaRealTimeLeft(progressItemDTO.realTimeLeft);
		
		deltaOpenCount(progressItemDTO.openCount); 
		deltaCloseCount(progressItemDTO.closeCount);
		
		deltaEstimateCount(IProgressInformation.Unit.TIME, progressItemDTO.estimatedCount); 
		deltaEstimateCount(IProgressInformation.Unit.COMPLEXITY, progressItemDTO.complexityUnitsEstimatedCount);
		
		
	}
}
