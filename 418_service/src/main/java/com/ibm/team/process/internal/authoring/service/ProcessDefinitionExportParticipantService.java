/*
 * Exports the process description tied to a process template or project area as
 * processdescription.zip in the export directory, then rewrites exported links in the
 * specification so they no longer embed this server's base URL. doExport finds the description URL
 * and writes the zip through an Exporter, which is returned so createURLHandler can ask it which
 * links belong to the export. Those links get the front-side base URL replaced by the
 * ${process-authoring-context} variable, while other links stay unchanged.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.utils.Exporter;
import com.ibm.team.process.internal.authoring.service.utils.IURIConverter;
import com.ibm.team.process.internal.authoring.service.utils.Messages;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper.URLHandler;
import com.ibm.team.process.internal.authoring.service.utils.TextHelper;
import com.ibm.team.process.internal.authoring.service.utils.TextHelper.ILinkConverter;
import com.ibm.team.process.internal.common.service.IProcessDefinitionExportParticipantService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;

import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionExportParticipantService extends
		ProcessAuthoringAbstractService implements
		IProcessDefinitionExportParticipantService {
	
	/**
	 * Builds the handler applied to specification text: only text containing the current
	 * front-side base URL is handled, and within it each link the exporter reports as exported is
	 * rewritten while the rest are returned as they are.
	 */
	private URLHandler createURLHandler(final Exporter exporter)
			throws TeamRepositoryException {
		IURIConverter converter;
		try {
			converter = new TemplateProcessDescriptionHelper(this).getJfsClient()
			        .getURIConverter();
		} catch (ProcessAuthoringException e1) {
			throw new TeamRepositoryException(e1);
		}
		final String oldContext = converter.getFrontSideBaseURL();

		ILinkConverter linkConverter = new TextHelper.ILinkConverter() {
			public String convert(String link) throws ProcessAuthoringException {
				if (exporter.isPartOfExport(link)) {
					// Example: with base URL B ending in a slash, the link B + "descriptions/D1"
					// becomes "${process-authoring-context}/descriptions/D1", since the substring
					// drops exactly B's length.
					return "${process-authoring-context}/" //$NON-NLS-1$
							+ link.substring(oldContext.length());
				}
				return link;
			}
		};

		URLHandler urlHandler = new URLHandler() {

			public boolean shouldHandle(String text) {
				if (text.indexOf(oldContext) != -1) {
					return true;
				}
				return false;
			}

			public String handleURLs(String text) throws TeamRepositoryException {
				try {
					return TemplateProcessDescriptionHelper.handleURLs(text, oldContext, linkConverter);
				} catch (ProcessAuthoringException e) {	
					// A TeamRepositoryException wrapped during link conversion is rethrown as
					// itself, so callers see the original exception instead of a second wrapper.
					if (e.getCause() instanceof TeamRepositoryException) {
						throw (TeamRepositoryException)e.getCause();
					}
					throw new TeamRepositoryException(e);
				}
			}
		};
		return urlHandler;
	}

	public void exportParticipant(File baseDir, String templateId)
			throws TeamRepositoryException {
		
		Exporter exporter = doExport(baseDir, templateId, null);
		// With no description for the template, doExport returns null and the specification is
		// left untouched.
		if (exporter == null) {
			return;
		}
		try {
			// For templates the whole specification under baseDir is updated; the project-area
			// variant below rewrites only specification.txt.
			TemplateProcessDescriptionHelper.updateSpecification(baseDir,
					createURLHandler(exporter));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}

	}

	public void exportParticipant(File baseDir, IProjectArea projectArea)
			throws TeamRepositoryException {
		Exporter exporter = doExport(baseDir, null, projectArea);
		if (exporter == null) {
			return;
		}
		try {
			TemplateProcessDescriptionHelper.handleURLs(new File(baseDir,
					"specification.txt"), createURLHandler(exporter)); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private Exporter doExport(File baseDir, String templateId,
			IProjectArea projectArea) throws TeamRepositoryException {
		File file = null;
		try {
			file = new File(baseDir, "processdescription.zip"); //$NON-NLS-1$
			// Any zip left from an earlier export is removed first; if that delete fails, the
			// export stops with a message naming the file.
			if (file.exists()) {
				if (!file.delete()) {
					throw new TeamRepositoryException(
							NLS.bind(
									Messages
											.getClientString("ProcessDefinitionExportParticipantService.0"),//$NON-NLS-1$
									"processdescription.zip")); //$NON-NLS-1$
				}
			}

			TemplateProcessDescriptionHelper helper = null;
			try {
				helper = new TemplateProcessDescriptionHelper(this);
				ProcessAuthoringJfsClient client = helper.getJfsClient();

				String uri = null;
				// A template id takes precedence, the project area is used only when no template
				// id is given, and with neither the URL stays null so null is returned.
				if (templateId != null) {
					uri = helper.getProcessDescriptionUrlForProcessTemplate(
							templateId, false);
				} else if (projectArea != null) {
					uri = helper.getProcessDescriptionUrlForProjectArea(projectArea.getItemId().getUuidValue(),
							false);
				}
				if (uri == null) {
					return null;
				}
				// The exporter is returned rather than discarded because createURLHandler needs
				// its isPartOfExport check after the zip is written.
				Exporter exporter = new Exporter(client);
				exporter.export(uri, file);
				return exporter;
			} finally {
				// The helper is disposed whether the export succeeds, returns null or throws.
				if (helper != null) {
					helper.dispose();
				}
			}
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

}
