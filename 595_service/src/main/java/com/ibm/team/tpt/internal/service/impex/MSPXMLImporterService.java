/*
 * Imports MS Project XML through the abstract XML importer pipeline. doPreImport runs
 * transformDocument first, which rewrites the document with a bundled XSL and stores it back with
 * setDocument. It then builds import objects from that document. doImport creates the project
 * area, release plan, user calendars and work items in that order, then updates the work items.
 * Callers must supply params and the document before doPreImport, since transformDocument reads
 * both through getParams and getDocument.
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

public class MSPXMLImporterService extends AbstractXMLImporterService {

	private static final Log log = LogFactory.getLog(MSPXMLImporterService.class.getName());

	@Override
	public void initialize(IImpexProxyService proxyServer) {

		setImporterType("MSPXML");
		super.initialize(proxyServer);
	}

	@Override
	public void doPreImport() {

		// Transformation must come first because generateObjectsFromDocument works on the document
		// that transformDocument stores back.
		transformDocument();
		generateObjectsFromDocument();
	}

	@Override
	public void doImport() {
		try {
			createProjectArea();
			createReleasePlan();
			createCalenderForUser();
			createWorkItem();
			// Stays "0" when no "WorkItem" key exists; with 12 work items the trace reports "12".
			String count = "0"; //$NON-NLS-1$
			if (impexObjects.containsKey("WorkItem"))
				count = Integer.toString(impexObjects.get("WorkItem").size());
			if (log.isTraceEnabled()) {
				log.trace(NLS.bind(Messages.getString("SUMMARY_WORK_ITEMS_CREATED"), count));
			}
			// Runs after creation; the trace below describes this step as creating work item
			// dependencies.
			updateWorkItem();
			if (log.isTraceEnabled()) {
				log.trace("Created Work Items dependencies(if any)"); //$NON-NLS-1$
			}
			// Reached only when every create and update step above returned without throwing.
			importedSucessfully = true;
		} catch (Exception e) {
			// Any exception from any step ends the import here; its message is recorded in
			// summaryResults instead of being rethrown, and importedSucessfully is not set.
			summaryResults.add(NLS.bind(Messages.getString("EXCEPTION"), e.getMessage())); //$NON-NLS-1$
		}
	}

	@Override
	public void doPostImport() {
	}
	
	@SuppressWarnings("nls")
	public void transformDocument() {

		Document doc = getDocument();
		// With no document, or one that fails validation, nothing is transformed and the document
		// is left as it was.
		if (doc != null && ImpexUtil.validateDocument(doc)) {
			try {
				// This xsl does the transformation on the input document.
				InputStream is = FileLocator.openStream(Platform.getBundle("com.ibm.team.tpt.common"),
						new Path("schema/importXMLMapping.xsl"), false);
				Transformer transformer = ImpexUtil.createTransformer(is);

				if (transformer != null) {

					// Populate user requested data into the transformer.
					String projectName = "Existing Project Area";

					// The "Name" parameter always gets this fixed text; the "Name" entry in params
					// is not read here.
					transformer.setParameter("Name", projectName);

					// Each optional parameter reaches the stylesheet only when its key is present
					// in params, and only the first array element is used.
					String[] summaryTask = getParams().get("MappedMSPSummaryTask");
					if (summaryTask != null)
						transformer.setParameter("MappedMSPSummaryTask", summaryTask[0]);

					String[] task = getParams().get("MappedMSPTask");
					if (task != null)
						transformer.setParameter("MappedMSPTask", task[0]);

					String[] createNewTasksOnly = getParams().get("MSPCreateNewTasksOnly");
					if (createNewTasksOnly != null)
						transformer.setParameter("MSPCreateNewTasksOnly", createNewTasksOnly[0]);

					String[] resolveCompletedTasks = getParams().get("MSPResolveCompletedTasks");
					if (resolveCompletedTasks != null)
						transformer.setParameter("MSPResolveCompletedTasks", resolveCompletedTasks[0]);

					String[] summaryTaskDoneId = getParams().get("MSPSummaryTaskMappedDoneStateId");
					if (summaryTaskDoneId != null)
						transformer.setParameter("MSPSummaryTaskMappedDoneStateId", summaryTaskDoneId[0]);

					String[] taskDoneId = getParams().get("MSPTaskMappedDoneStateId");
					if (taskDoneId != null)
						transformer.setParameter("MSPTaskMappedDoneStateId", taskDoneId[0]);

					// The same doc object is stored back once transformDoc has run on it.
					ImpexUtil.transformDoc(doc, transformer);
					setDocument(doc);
				}
			} catch (Exception e) {
				// The error is recorded but not rethrown, so doPreImport still goes on to
				// generateObjectsFromDocument.
				summaryResults.add("Exception while transforming the XML File Data. Exception : " + e.getMessage());
			}

		}
	}
}
