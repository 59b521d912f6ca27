/*
 * Imports an uploaded XML document of type "FP". doPreImport first maps the document through an
 * XSL stylesheet and then builds import objects from it. doImport creates the project area, the
 * release plan, the user calendar and the work items, then runs a second work item update pass,
 * adding summary lines as it goes. The first exception skips all remaining steps and is logged and
 * added to the summary.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;
import com.ibm.team.tpt.internal.service.util.Messages;

import java.io.InputStream;

import javax.xml.transform.Transformer;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;

public class FPImporterService extends AbstractXMLImporterService {
	private static final Log log = LogFactory
	.getLog(FPImporterService.class.getName());
	
	@Override
	public void initialize(IImpexProxyService proxyServer) {
		// The importer type must be set before the base class initializes.
		setImporterType("FP");
		super.initialize(proxyServer);
	}

	/**
	 * process the data before storing it in to the repository
	 */
	@Override
	public void doPreImport() {
		// The transform has to run first, because the objects are generated from the transformed
		// document.
		transformDocument();
		generateObjectsFromDocument();
	}

	/**
	 * update the repository store
	 * 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doImport() throws Exception {
		try {
			createProjectArea();
			if (log.isTraceEnabled()) {
				log.trace("Created a new Project Area");
			}
			
			// The summary names the project by the first value of the "Name" parameter.
			summaryResults.add(NLS.bind(Messages
					.getString("SUMMARY_FP_PROJECT_AREA_CREATED"), ((String[]) getParams()
					.get("Name"))[0]));
			// created the plan
			createReleasePlan();			
			if (log.isTraceEnabled()) {
				log.trace("Created a new Iteration Plan");
			}
			summaryResults.add(NLS.bind(Messages
					.getString("SUMMARY_FP_RELEASE_PLAN_CREATED"), ((String[]) getParams()
					.get("Name"))[0]));			
			// creates the calendar for user
			createCalenderForUser();
			// create the work items
			createWorkItem();
			// The count is the size of the "WorkItem" object group, or "0" when the document
			// produced none.
			String count = "0";
			if (impexObjects.containsKey("WorkItem")) {
				count = Integer.toString(impexObjects.get(
						"WorkItem").size());
			}
			summaryResults.add(NLS.bind(Messages
					.getString("SUMMARY_WORK_ITEMS_CREATED"), count));
			if (log.isTraceEnabled()) {
				log.trace(NLS.bind(Messages
						.getString("SUMMARY_WORK_ITEMS_CREATED"), count));
			}
			// Runs after every work item exists; the trace message below describes this pass as
			// creating dependencies between them.
			updateWorkItem();
			if (log.isTraceEnabled()) {
				log.trace("Created Work Items dependencies(if any)");
			}

			// Set only after every creation and update step has finished without an exception.
			importedSucessfully = true;
			if (log.isTraceEnabled()) {
				log.trace("Import sucessful");
			}
			// clean up after the import
			actions.cleanUp();

		} catch (Exception e) {
			// The failure goes into both the error log, with its stack trace, and the user-facing
			// summary.
			String message = NLS.bind(Messages.getString("EXCEPTION"), e.getMessage());
			log.error(message,e);
			summaryResults.add(message);
		}

	}

	/**
	 * process the data after storing it in to repository
	 */
	@Override
	public void doPostImport() {
		// Any post import action goes here.
	}

	@Override
	public void transformDocument() {
		Document doc = getDocument();
		// An absent or invalid document is left as it is, and nothing is added to the summary.
		if (doc != null && ImpexUtil.validateDocument(doc)) {
			try {
				InputStream is = FileLocator.openStream(Platform
						.getBundle("com.ibm.team.tpt.common"), new Path(
						"schema/importXMLMapping.xsl"),
						false);
				Transformer transformer = ImpexUtil.createTransformer(is);
				if (transformer != null) {

					String[] projectName = (String[]) getParams().get(
							"Name");
					String[] summaryTask = (String[]) getParams().get("MappedMSPSummaryTask");
					String[] task = (String[]) getParams().get("MappedMSPTask");
					// The stylesheet parameters are set and the transform runs only when a project
					// name was supplied.
					if (projectName != null) {
						transformer.setParameter("Name", projectName[0]);
						transformer.setParameter("MappedMSPSummaryTask", summaryTask[0]);
						transformer.setParameter("MappedMSPTask", task[0]);
						if (getParams().containsKey(
								"INTERNAL")) {
							transformer
									.setParameter(
											"INTERNAL",
											((String[]) getParams()
													.get("INTERNAL"))[0]);
						}
						// The document is transformed in place and then stored back as the current
						// document.
						ImpexUtil.transformDoc(doc, transformer);
						setDocument(doc);
					}
				}
			} catch (Exception e) {
				// The error is logged and summarized without a stack trace; doPreImport still goes
				// on to generate objects from the document.
				log
						.error("Exception while transforming the XML File Data. Exception : "
										+ e.getMessage());
				summaryResults
						.add("Exception while transforming the XML File Data. Exception : "
										+ e.getMessage());
			}
		}
	}

}
