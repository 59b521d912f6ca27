/*
 * Loads a test-run log stored as a repository attachment and serves it through REST as DTOs. These
 * are the whole result with each test's text, an index of test names and statuses, one test by
 * position, pass and fail counts, and a status-filtered page of the index. Every public method
 * turns attachmentId into a UUID, reads the text through getAttachment, and splits it at marker
 * lines. Piece 0 is the header, the middle pieces are tests, and when more than two pieces exist
 * the last one is the closing summary. No state is shared between calls; each request fetches and
 * splits the log again.
 */
package com.ibm.rqm.adapter.rit.service.internal.rest;

import com.ibm.rqm.adapter.rit.common.internal.dto.model.RITExecutionResultDTO;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.RITExecutionResultIndexDTO;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.RITIndexEntryDTO;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.RITResultItemDTO;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.RITTestSummaryDTO;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.impl.RITExecutionResultDTOImpl;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.impl.RITExecutionResultIndexDTOImpl;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.impl.RITIndexEntryDTOImpl;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.impl.RITResultItemDTOImpl;
import com.ibm.rqm.adapter.rit.common.internal.dto.model.impl.RITTestSummaryDTOImpl;
import com.ibm.rqm.adapter.rit.common.service.rest.IRITExecutionRestService;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RITExecutionRestService extends AbstractService implements IRITExecutionRestService {
	
	public RITExecutionResultDTO getRITAttachmentDTO(ParmsRITAttachItem args) throws TeamRepositoryException {
		ArrayList<RITResultItemDTO> itemList = new ArrayList<RITResultItemDTO>();
		RITExecutionResultDTOImpl impl = new RITExecutionResultDTOImpl();
		
		UUID attachmentItemId = null;
		try {
			// A malformed id surfaces as TeamRepositoryException rather than
			// IllegalArgumentException, as in the other public methods.
			attachmentItemId = UUID.valueOf(args.attachmentId);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		}
		String logContent = getAttachment(attachmentItemId);
		if (logContent == null) {
			return null;
		}
		// A header, three "Running:" blocks and a "Completed scenario:" block split into five
		// pieces. That gives 5 − 2 = 3 tests and listSize 4, so the loop reads pieces 1 to 3 with
		// IDs 0 to 2. Two pieces mean one test and no summary, so listSize 2 covers only piece 1.
		// A single piece means no marker was found, and the method returns null.
		String[] testItems = logContent.split("\nRunning:|\nCompleted scenario:|\nExecuting");
		int listSize;
		if(testItems.length > 2){
			impl.setRTCPURLDTO(parseURL(testItems[testItems.length - 1]));
			impl.setNumOfTestsDTO(testItems.length - 2);
			impl.setTestMetaDTO(testItems[0]);
			impl.setTestSummaryDTO(testItems[testItems.length - 1]);
			listSize = testItems.length - 1;
			
		}else if(testItems.length == 2){
			impl.setRTCPURLDTO(null);
			impl.setNumOfTestsDTO(1);
			impl.setTestMetaDTO(testItems[0]);
			impl.setTestSummaryDTO(null);
			listSize = 2;
		}else{
			return null;
		}
			
		
		for(int i = 1; i < listSize; i++){
			RITResultItemDTO item = new RITResultItemDTOImpl();
			item.setName(parseTestName(testItems[i]));
			item.setStatus(ifPass(testItems[i]));
			item.setContent(testItems[i]);
			// IDs count from zero, one less than the piece index; getRITResultItemDTO adds the one
			// back.
			item.setID(i-1);
			itemList.add(item);
	
		}
		impl.getLogContentDTO().addAll(itemList);
		return impl;
		
	}

	public RITExecutionResultIndexDTO getRITResultIndexDTO(ParmsRITAttachItem args) throws TeamRepositoryException {
		ArrayList<RITIndexEntryDTO> itemList = new ArrayList<RITIndexEntryDTO>();
		RITExecutionResultIndexDTOImpl impl = new RITExecutionResultIndexDTOImpl();
		
		UUID attachmentItemId = null;
		try {
			attachmentItemId = UUID.valueOf(args.attachmentId);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		}
		String logContent = getAttachment(attachmentItemId);
		if (logContent == null) {
			return null;
		}
		
		// A log with two or more "Starting scenario:" lines is refused with null.
		if(logContent.split("\nStarting scenario:").length > 2) {
			return null;
		}
		
		String[] testItems = logContent.split("\nRunning:|\nCompleted scenario:|\nExecuting");
		int listSize;
		if(testItems.length > 2){
			impl.setRTCPURLDTO(parseURL(testItems[testItems.length - 1]));
			impl.setNumOfTestsDTO(testItems.length - 2);
			impl.setTestMetaDTO(testItems[0]);
			impl.setTestSummaryDTO(testItems[testItems.length - 1]);
			listSize = testItems.length - 1;
			
		}else if(testItems.length == 2){
			impl.setRTCPURLDTO(null);
			impl.setNumOfTestsDTO(1);
			impl.setTestMetaDTO(testItems[0]);
			impl.setTestSummaryDTO(null);
			listSize = 2;
		}else if (logContent.contains("\n0 tests executed\n")) {
			impl.setRTCPURLDTO(null);
			impl.setNumOfTestsDTO(0);
			impl.setTestMetaDTO(logContent);
			impl.setTestSummaryDTO(null);
			listSize = 1;
		}
		else{
			return null;
		}
			
		for(int i = 1; i < listSize; i++){
			RITIndexEntryDTO item = new RITIndexEntryDTOImpl();
			item.setName(parseTestName(testItems[i]));
			item.setStatus(ifPass(testItems[i]));
			item.setID(i-1);
			itemList.add(item);
		}
		impl.getResultEntryDTO().addAll(itemList);
		return impl;	
	}

	public RITResultItemDTO getRITResultItemDTO(ParmsRITResultItem args) throws TeamRepositoryException {
		UUID attachmentItemId = null;
		
		try {
			attachmentItemId = UUID.valueOf(args.attachmentId);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		}
		String logContent = getAttachment(attachmentItemId);
		
		if (logContent == null) {
			return null;
		}
		String[] testItems = logContent.split("\nRunning:|\nCompleted scenario:|\nExecuting");
		// Adds one to skip the header piece, so ID 0 reads piece 1; an ID at or beyond the last
		// piece gives null.
		int id = args.RITResultItemId + 1;
		if(id < testItems.length) {
			RITResultItemDTO item = new RITResultItemDTOImpl();
			item.setName(parseTestName(testItems[id]));
			item.setStatus(ifPass(testItems[id]));
			item.setContent(testItems[id]);
			return item;
		}
		return null;
	}

	public RITTestSummaryDTO getRITResultSummaryDTO(ParmsRITAttachItem args) throws TeamRepositoryException {
		RITTestSummaryDTOImpl impl = new RITTestSummaryDTOImpl();
		int listSize;
		UUID attachmentItemId = null;
		try {
			attachmentItemId = UUID.valueOf(args.attachmentId);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		}
		String logContent = getAttachment(attachmentItemId);
		if (logContent == null) {
			return null;
		}
		String[] testItems = logContent.split("\nRunning:|\nCompleted scenario:|\nExecuting");
		
		if(testItems.length > 2){
			// With five pieces and two of three tests passing, successes are 2 and failures are 4
			// − 2 − 1 = 1. In the two-piece case failures are 2 − passes − 1, so 0 or 1.
			impl.setTotalTestCases(testItems.length - 2);
			impl.setRTCPURLDTO(parseURL(testItems[testItems.length - 1]));
			listSize = testItems.length - 1;
			
		}else if(testItems.length == 2){
			impl.setTotalTestCases(1);
			impl.setRTCPURLDTO(null);
			listSize = 2;
		}else{
			return null;
		}
		
		int passCountNum = 0;
		for(int i = 1; i < listSize; i++){	
			String res = ifPass(testItems[i]);
			if(res == "true")
				passCountNum++;
		}
		// The header piece, piece 0, is what gets stored as the summary text here.
		impl.setTestSummaryDTO(testItems[0]);
		impl.setSuccessTestCases(passCountNum);
		impl.setFailedTestCases(listSize - passCountNum -1);	
		return impl;	
	}


	public RITExecutionResultIndexDTO getRITResultPageDTO(ParmsRITResultPage args)
			throws TeamRepositoryException {
		ArrayList<RITIndexEntryDTO> itemList = new ArrayList<RITIndexEntryDTO>();
		RITExecutionResultIndexDTOImpl impl = new RITExecutionResultIndexDTOImpl();
		
		UUID attachmentItemId = null;
		try {
			attachmentItemId = UUID.valueOf(args.attachmentId);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		}
		String logContent = getAttachment(attachmentItemId);
		if (logContent == null) {
			return null;
		}
		// split at every line that starts a test or completes a scenario
		String[] testItems = logContent.split("(?m)^Running:|^Completed scenario:");
		// This split matches the two markers at the start of any line, including the first, and
		// does not split at "Executing" lines.
		if(testItems.length < 2) {
			return null;
		}
			
		// The last piece is treated as the summary and skipped, so two pieces yield no tests and,
		// through the start check below, null. Only items whose "true"/"false" status equals
		// args.status are kept. Each keeps ID i − 1 from its place among all tests, not among the
		// filtered ones.
		for(int i = 1; i < testItems.length - 1; i++) {
			String pass = ifPass(testItems[i]);
			if(pass.equals(args.status)) {
				RITIndexEntryDTO item = new RITIndexEntryDTOImpl();
				item.setName(parseTestName(testItems[i]));
				item.setStatus(ifPass(testItems[i]));
				item.setID(i-1);
				itemList.add(item);
			}
		}
		
		int start = args.start;
		int end = args.start + args.increment;
		
		// Paging is checked after filtering: increment must be at least 1, and start must point at
		// an existing filtered item, or the method returns null. Example: seven matches with start
		// 5 and increment 5 give end 10, clamped to 7, which returns items 5 and 6.
		if (args.increment < 1 ||
			args.start < 0 || args.start >= itemList.size()) {
			return null;
		}
		
		if (end > itemList.size()) {
			end = itemList.size();
		}
		
		
		impl.getResultEntryDTO().addAll(itemList.subList(start, end));
		impl.setRTCPURLDTO(parseURL(testItems[testItems.length - 1]));
		impl.setNumOfTestsDTO(testItems.length - 2);
		impl.setTestMetaDTO(testItems[0]);
		impl.setTestSummaryDTO(testItems[testItems.length - 1]);
		
		return impl;		
	}
	
	/**
	 * Either of two status phrases counts as a pass; the result is the string "true" or "false",
	 * which callers compare with the requested status.
	 */
	private String ifPass(String item){
		if(!item.contains("Overall status: Passed") && !item.contains("Overall status:SUCCESSFUL")){
			return "false";
		}	
		return "true";
	}
	
	private String  parseURL(String item){
		String s;
		// The match includes the trailing newline. With no URL the method returns the four-letter
		// string "null" rather than a null reference.
		Pattern p = Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*(\n)");
		Matcher m = p.matcher(item);
		if(m.find()){
			s = m.group(0);
		}
		else{
			s = "null";
		}
		return s;
	}
	
	private String parseTestName(String item){
		// Returns the piece's first line; a piece with no newline makes indexOf return −1, and
		// substring then throws.
		return item.substring(0, item.indexOf("\n"));
		
	}
	
	private String getAttachment(UUID attachmentItemId) throws TeamRepositoryException {		
	    final String BUNDLE_ID = "com.ibm.rqm.adapter.rit.service"; //$NON-NLS-1$
		ByteArrayOutputStream logStream = new ByteArrayOutputStream();
		String logContent = null;
		IAttachment attachment = null;
		IContentService contentService = (IContentService) getService(IContentService.class);
		IAttachmentHandle attachmentHandle = (IAttachmentHandle) IAttachment.ITEM_TYPE.createItemHandle(attachmentItemId, null);
		attachment = (IAttachment) ((IRepositoryItemService) this.getService(IRepositoryItemService.class)).fetchItem(attachmentHandle, null);
		// 2097152 bytes is 2 MiB. Larger attachments are logged and read as null, and each caller
		// turns that into a null result.
		long size = attachment.getContent().getRawLength();
		
		//limit the attachement size to 2M.
		if(size > 2097152){
			LogFactory.getLog(BUNDLE_ID).error("RIT attachement is too large to parse");
			return null;	
		}
		
		contentService.retrieveContent(attachment.getContent(), logStream);
		try {
			// The bytes are decoded with the content's recorded character encoding unless it is
			// "application/unknown", which falls back to UTF-8. An unsupported encoding name is
			// logged and leaves the result null.
			if(!attachment.getContent().getCharacterEncoding().equals("application/unknown")){
				logContent = logStream.toString(attachment.getContent().getCharacterEncoding());
			}else{
				logContent = logStream.toString("UTF8");
				LogFactory.getLog(BUNDLE_ID).error("Unsupported Encoding of the original data, UTF8 is used by default");
			}
				
		} catch (UnsupportedEncodingException e) {
			LogFactory.getLog(BUNDLE_ID).error("Unsupported Encoding", e);
		}
		return logContent;	
	}
}
