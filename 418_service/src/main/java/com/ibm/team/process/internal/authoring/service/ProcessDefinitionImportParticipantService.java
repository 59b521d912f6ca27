/*
 * Imports a process description from a template's processdescription.zip in two phases and can
 * undo the ownership change. importParticipantUncommitted imports the zip and rewrites
 * ${process-authoring-context} links in the specification, returning an ImportContext that carries
 * the new description's storage URL, its last-modified value and its copy helper. commit must then
 * receive that context to assign the description to the template's owner URL, moving older
 * descriptions away when overwriting and recording their previous owners, and rollback uses that
 * record to restore them. Both commit and rollback dispose the context when they finish.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.utils.CopyHelper;
import com.ibm.team.process.internal.authoring.service.utils.IURIConverter;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper.URLHandler;
import com.ibm.team.process.internal.common.service.IProcessDefinitionImportParticipantService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.AbstractTreeIterator;

public class ProcessDefinitionImportParticipantService extends
		ProcessAuthoringAbstractService implements
		IProcessDefinitionImportParticipantService {

	/**
	 * Holds state between the uncommitted import and commit or rollback; the caller receives it
	 * only as an Object and passes it back unchanged.
	 */
	protected class ImportContext {
		private String processDescriptionUrl;
		private String lastModified;
		private boolean overwrite;
		/**
		 * Created on first use by getTemplateProcessDescriptionHelper and shared by every phase
		 * that uses this context.
		 */
		private TemplateProcessDescriptionHelper helper;
		/**
		 * Filled by commit with each changed description's previous owner for rollback; it stays
		 * null when commit changed no owners.
		 */
		private Map<String, String> processDescriptionToOldOwnerMap;
		private CopyHelper copyHelper;

		private ImportContext(boolean overwrite) {
			this.overwrite = overwrite;
		}

		void dispose() {
			if (helper != null) {
				helper.dispose();
			}
			if (copyHelper != null) {
				helper.dispose();
			}
		}

		TemplateProcessDescriptionHelper getTemplateProcessDescriptionHelper()
				throws ProcessAuthoringException {
			if (helper == null) {
				helper = createTemplateProcessDescriptionHelper();
			}
			return helper;
		}

		public String getProcessDescriptionUrl() {
			return processDescriptionUrl;
		}
		
		/**
		 * Converts the stored storage URL back to its front-side form, or returns null when no
		 * description was imported.
		 */
		public String getProcessDescriptionFrontSideUrl() throws ProcessAuthoringException {
			return (processDescriptionUrl == null ? null : getTemplateProcessDescriptionHelper().getJfsClient().getURIConverter().toFrontSideURI(processDescriptionUrl));
		}

		public CopyHelper getCopyHelper() {
			return copyHelper;
		}
	}

	private TemplateProcessDescriptionHelper createTemplateProcessDescriptionHelper()
			throws ProcessAuthoringException {
		return new TemplateProcessDescriptionHelper(this);
	}

	private void importProcessDescription(File baseDir, String templateId,
			ImportContext importContext) throws TeamRepositoryException {
		// A missing or non-directory base leaves the context untouched, so commit later has no
		// imported URL to assign.
		if (!baseDir.exists()) {
			return;
		}
		if (!baseDir.isDirectory()) {
			return;
		}

		// Walks the tree below baseDir, excluding baseDir itself, descending into each directory's
		// file listing.
		AbstractTreeIterator<File> walker = new AbstractTreeIterator<File>(
				baseDir, false) {

			private static final long serialVersionUID = 1L;

			@Override
			protected Iterator<? extends File> getChildren(Object object) {
				File file = (File) object;
				if (file.isDirectory()) {
					return Arrays.asList(file.listFiles()).iterator();
				}
				return Collections.EMPTY_LIST.iterator();
			}
		};

		File participantFile = null;
		// The first file named processdescription.zip in walk order is used; if none exists,
		// participantFile stays null and is still passed to the import.
		while (walker.hasNext()) {
			File file = walker.next();

			if (file.isFile()
					&& file.getName().equals(
							"processdescription.zip")) { //$NON-NLS-1$
				participantFile = file;
				break;
			}
		}

		try {
			TemplateProcessDescriptionHelper helper = importContext
					.getTemplateProcessDescriptionHelper();
			TemplateProcessDescriptionHelper.ImportResultWrapper importResult = helper
					.doImportProcessDescription(participantFile,
							importContext.overwrite, templateId);
			helper.checkImportResult(importResult);
			if (importResult != null) {
				// The URL is kept in storage form; getProcessDescriptionFrontSideUrl converts it
				// back when needed.
				importContext.processDescriptionUrl = helper
						.getJfsClient().getURIConverter().toStorageURI(importResult.getPrivateProcessDescriptionUrl());
				importContext.lastModified = importResult.getLastModified();
				importContext.copyHelper = importResult.getCopyHelper();
			}
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void commit(Object importedReferences, String templateId)
			throws TeamRepositoryException {
		ImportContext importContext = (ImportContext) importedReferences;
		try {
			TemplateProcessDescriptionHelper helper = importContext
					.getTemplateProcessDescriptionHelper();
			String ownerUrl = helper.getProcessTemplateUrl(templateId);
			Map<String, String> processDescriptionToOwnerMap = new HashMap<String, String>();

			List<String> urls = null;
			// With overwrite, each description the query finds for this owner and last-modified
			// value is mapped to the fixed literal URL instead of ownerUrl.
			if (importContext.overwrite) {
				urls = QueryHelper.getProcessDescriptionURLs(ownerUrl, importContext.getTemplateProcessDescriptionHelper().getJfsClient(),
						importContext.lastModified);

				if (!urls.isEmpty()) {
					for (String url : urls) {
						processDescriptionToOwnerMap.put(url,
								"http://nowhere/_s-FZcOh2EeCwo4PeSc8iNQ"); //$NON-NLS-1$
					}
				}
			}

			// The imported description is put after the others, so if the query also returned it,
			// its entry ends with ownerUrl because put replaces the earlier value.
			if (importContext.processDescriptionUrl != null) {
				processDescriptionToOwnerMap
						.put(importContext.processDescriptionUrl, ownerUrl);
			}
			if (!processDescriptionToOwnerMap.isEmpty()) {
				Map<String, String> processDescriptionToOldOwnerMap = new HashMap<String, String>();
				// saveOwnerURLs fills the old-owner map and returns a new last-modified value; the
				// map is kept so rollback can restore previous owners.
				importContext.lastModified = helper.saveOwnerURLs(
						processDescriptionToOwnerMap,
						processDescriptionToOldOwnerMap);
				importContext.processDescriptionToOldOwnerMap = processDescriptionToOldOwnerMap;
			}
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		} finally {
			importContext.dispose();
		}
	}

	public Object importParticipantUncommitted(File baseDir, boolean overwrite)
			throws TeamRepositoryException {

		// The import step always runs with overwrite false; the caller's flag is set only
		// afterwards, so it affects only how commit treats existing descriptions.
		ImportContext importContext = new ImportContext(false);
		importProcessDescription(baseDir, null, importContext);
		importContext.overwrite = overwrite;
		try {
			updateSpecification(baseDir, importContext);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return importContext;
	}

	public void rollback(Object importedRefefences)
			throws TeamRepositoryException {
		// Any other object, including null, is ignored.
		if (!(importedRefefences instanceof ImportContext)) {
			return;
		} 
		ImportContext context = (ImportContext) importedRefefences;
		try {
			// Only a commit that changed owners leaves this map; it is written back, and the fresh
			// empty map receives the owners being replaced, which nothing reads.
			if (context.processDescriptionToOldOwnerMap != null) {
				try {
					context.getTemplateProcessDescriptionHelper()
							.saveOwnerURLs(context.processDescriptionToOldOwnerMap, new HashMap<String, String>());
				} catch (ProcessAuthoringException e) {
					throw new TeamRepositoryException(e);
				}
			}
		} finally {
			context.dispose();
		}
	}

	private void updateSpecification(File baseDir, Object importContext) throws TeamRepositoryException, IOException {
		if (!(importContext instanceof ImportContext)) {
			return;
		}
		final ImportContext context = (ImportContext) importContext;
		IURIConverter converter;
		try {
			converter = context.getTemplateProcessDescriptionHelper().getJfsClient().getURIConverter();
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
		String frontSideBaseURL = converter.getFrontSideBaseURL();
		// Example: a base URL of 30 characters yields its first 29, removing only the final
		// character.
		final String urlContext = frontSideBaseURL.substring(0,
				frontSideBaseURL.length() - 1);
		URLHandler handler = new URLHandler() {

			public String handleURLs(String text) {
				return TemplateProcessDescriptionHelper.handleURLsWithContextVariable(text, urlContext, context.getCopyHelper());
			}

			public boolean shouldHandle(String text) {
				// Only text containing the context variable is rewritten, using the copy helper
				// from the import result, which stays null when no result was returned.
				if (text.indexOf("${process-authoring-context}") != -1) { //$NON-NLS-1$
					return true;
				}
				return false;
			}
		};
		TemplateProcessDescriptionHelper.updateSpecification(baseDir, handler);
	}
}
