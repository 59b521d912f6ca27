/*
 * Exposes one versioned test case to XSLT extension calls as DOM nodes. The constructor loads the
 * versioned test case from the target item handle, then loads the test case it points to, and
 * keeps the target URI and its project area for later calls. getCategories, getSections and
 * getTestExecutionRecords each build XML for the stylesheet. On failure they log the error and
 * return an empty result (NULL_NODE or an empty NodeSet), so the rendered document leaves that
 * part out.
 */
package com.ibm.rqm.print.render.fop.xml.xslt.extension.proxy;

import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.service.ITestcaseExecutionRecordService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.service.history.PlanningHistoryUtils;
import com.ibm.rqm.print.common.rest.dto.TargetItemDTO;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;

import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.NodeSet;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestCaseProxy extends AbstractProxy {

	private final ITestCase testcase;
	private final IVersionedTestCase vTestcase;
	private final IIntegrationServiceURI uri;
	private final ICategoryTypeRestService catTypeRestService;

	private final IProjectAreaHandle projectAreaHandle;
	
	/**
	 * Only these properties are fetched for the test case. Any getter the methods below rely on,
	 * such as ID, collections or sections, must stay in this list.
	 */
	private static final String[] properties = {	"id",
		 											"projectArea",
		 											"collections",
		 											"sections"};
	
	/**
	 * Properties fetched for the versioned test case: testCase gives the handle for the second
	 * fetch, and snapshot feeds isSnapshot in getTestExecutionRecords.
	 */
	private static final String[] vProperties = { "testCase",
												  "snapshot"};

	private static final Log logger = LogFactory.getLog(TestCaseProxy.class);

	/**
	 * Expects artifact to be a TargetItemDTO and catTypeRestService to be an
	 * ICategoryTypeRestService; any other type fails the casts with ClassCastException.
	 */
	public TestCaseProxy(Object artifact, Object repoService, Object catTypeRestService)	throws TeamRepositoryException {
		super(repoService);
		TargetItemDTO _target = ((TargetItemDTO) artifact);
	
		vTestcase = (IVersionedTestCase) this.repoService.fetchItem(_target.getItemHandle(), vProperties);
		// Must follow the versioned fetch, because the test case handle comes from vTestcase.
		testcase = (ITestCase) this.repoService.fetchItem(vTestcase.getTestCase(), properties );
		this.uri = _target.getUri();
		this.catTypeRestService = (ICategoryTypeRestService) catTypeRestService;
		this.projectAreaHandle = _target.getUri().getProjectAreaHandle();


	}

	@Deprecated
	public Node rest(String path, String query) {
		return super.rest(uri, path, query);
	}

	public Node getCategories() {



		Node categories = NULL_NODE;
		try{
			// Categories are resolved from the test case's collections within the project area
			// taken from the target URI.
			categories = super.getCategories(ITestCase.ITEM_TYPE,this.projectAreaHandle,  this.catTypeRestService , testcase.getCollections());
		}catch(Exception e){
			logger.error("an error occurred while trying to fetch the categories of the testcase with id=\"" +
					testcase.getId() +"\".  These categories will be exluded from the resulting document." , e);
		}
		
		return categories; 
		
	}
	
	public Node getSections(){
		try{
			Document document = super.getDocumentBuilder().newDocument();

			// The sections element is returned detached from the document. Each section becomes a
			// child section element with name and id attributes, and grid sections also get type
			// GRID. With no sections, the element comes back empty.
			Element rqm_sections = document.createElementNS( "http://galbenia.net/xmlns/alm/qm/v0.1/", "sections"); //$NON-NLS-1$
			
			for(ISection section : testcase.getSections()){
				Element rqm_section = document.createElementNS( "http://galbenia.net/xmlns/alm/qm/v0.1/", "section"); //$NON-NLS-1$
				rqm_section.setAttribute("name", section.getName());
				rqm_section.setAttribute("id", section.getId());
				
				if(PlanningHistoryUtils.isGridSection(section))
				{
					rqm_section.setAttribute("type" , "GRID");
				}
				
				rqm_sections.appendChild(rqm_section);
			}
			
			
			return rqm_sections;
		}
		catch(Exception e){
			logger.error("an error occurred while trying to fetch the sections of the testcase with id=\"" +
					testcase.getId() +"\".  These sections will be exluded from the resulting document." , e);
			return NULL_NODE;
		}
	}
	
	public NodeSet getTestExecutionRecords() {
		NodeSet nodeSet = new NodeSet();
		try {
			Document document = super.getDocumentBuilder().newDocument();

			IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService(IIntegrationService.class);
			// Records are looked up for the versioned test case within the target's project area,
			// passing whether the versioned test case is a snapshot.
			ITestcaseExecutionRecordHandle[] ters = ((ITestcaseExecutionRecordService) TeamServiceRegistry.INSTANCE.getService(ITestcaseExecutionRecordService.class)).findAllExecutionWorkItemHandlesByTestCase(vTestcase, 
				vTestcase.isSnapshot(), projectAreaHandle);
			for (ITestcaseExecutionRecordHandle ter:ters) {
				// A failure on one record is logged and skipped, so the remaining records still
				// appear in the set.
				try {
					org.w3c.dom.Element rqm_executionworkitem = document.createElementNS( "http://galbenia.net/xmlns/alm/qm/v0.1/", "executionworkitem"); //$NON-NLS-1$
					// Each record handle is resolved to an execution work item URI, which becomes
					// the element's href attribute.
					IIntegrationServiceURI uri = integrationService.resolveHandle(ter, this.projectAreaHandle, IntegrationFrameworkConstants.ResourceType.EXECUTION_WORK_ITEM, Collections.EMPTY_MAP);
					Attr href = document.createAttribute("href");
					href.setTextContent(uri.toString());
					rqm_executionworkitem.setAttributeNode(href);
					nodeSet.addElement(rqm_executionworkitem);
				} catch (Exception e) {
					logger.error("an error occurred while trying to build an rqm:executionworkitem node for the TER with uuid=\"" +
							ter.getItemId().getUuidValue() + "\"", e);
				}
			}
		} catch (Exception e) {
			// If the services or the lookup fail, any elements already added are still returned.
			logger.error("an error occurred while trying to get the TERs associated with the test case with name=\"" + 
					testcase.getName() + "\"", e);
		}
		return nodeSet;
	}
}
