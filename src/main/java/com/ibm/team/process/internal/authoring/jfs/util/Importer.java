/*
 * Reads every XML file of one directory, sorts each by its root element into practice element,
 * practice, text content or process description, and uploads it through the JFS client. Before
 * upload, practice and process description XML get their <shared> and <owner> elements rewritten
 * for the chosen import mode. Text files of skipped model files are dropped, and each process
 * description gains <practice> links to the practices it owns. Then each resource is created on
 * the server, followed by the attachments found in a practice's folder. Failures are gathered into
 * a summary string returned in an ImportResult along with the count of successful server
 * creations.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Imports process authoring resources from the XML files of a directory.
 *
 */
public class Importer {

	/**
	 * Root element prefixes matched against the start of each file; "<PracticeElement" has to be
	 * tested before "<Practice", because "<Practice" is also a prefix of it.
	 */
	private static final String LT_PRATICE_ELEMENT = "<PracticeElement"; //$NON-NLS-1$
	private static final String LT_PRACTICE = "<Practice"; //$NON-NLS-1$
	private static final String LT_TEXT_CONTENT = "<TextContent"; //$NON-NLS-1$
	private static final String LT_PROCESS_DESCRIPTION = "<ProcessDescription"; //$NON-NLS-1$

	/**
	 * Outcome of one importResources call: a readable summary plus the data the caller needs to
	 * find what was created.
	 */
	public static class ImportResult {
		
		private String summary;
		/**
		 * Last-Modified header of the last successful server creation, or null if the import
		 * stopped early or nothing succeeded.
		 */
		private String lastModified;
		private List<String> resourceIdList = new ArrayList<String>();	// Resource IDs of the imported practices
		private String resourceUrlPrefix;	// common URI prefix of the imported practices
		/**
		 * Front-side URL of the process description, set only for a non-shared process description
		 * import.
		 */
		private String privateProcessDescriptionUrl;
		
		public ImportResult(String lastModified, String summary) {
			this.lastModified = lastModified;
			this.summary = summary;
		}
		
		public String getLastModified() {
			return this.lastModified;
		}
		
		public String getSummary() {
			return this.summary;
		}
		
		public void setResourceIdList(List<String> resourceIdList) {
			this.resourceIdList = resourceIdList;
		}
		
		public List<String> getResourceIdList() {
			return this.resourceIdList;
		}
		
		public void setResourceUrlPrefix(String resourceUrlPrefix) {
			this.resourceUrlPrefix = resourceUrlPrefix;
		}
		
		public String getResourceUrlPrefix() {
			return this.resourceUrlPrefix;
		}
		
		public void setPrivateProcessDescriptionUrl(String importedPrivateProcessDescriptionUrl) {
			this.privateProcessDescriptionUrl = importedPrivateProcessDescriptionUrl;
		}
		
		public String getPrivateProcessDescriptionUrl() {
			return this.privateProcessDescriptionUrl;
		}
	}
	
	/**
	 * An importing resource
	 *
	 */
	class ImportingResource {
		
		/**
		 * Holds one parsed file between the read pass and the upload pass; its XML can be replaced
		 * later when practice links are added to a process description.
		 */
		private String storageAreaURL;
		private String resourceId;
		private String xml;
		private File file;	// the file for this resource
		private boolean isPractice;	// Is this file for a practice
		
		public ImportingResource(String storageAreaURL, String resourceId, String xml, File file, boolean isPractice) {
			this.storageAreaURL = storageAreaURL;
			this.resourceId = resourceId;
			this.xml = xml;
			this.file = file;
			this.isPractice = isPractice;
		}
		
		public void setStorageAreaURL(String storageAreaURL) {
			this.storageAreaURL = storageAreaURL;
		}
		
		public String getStorageAreaURL() {
			return storageAreaURL;
		}
		
		public void setResourceId(String resourceId) {
			this.resourceId = resourceId;
		}
		
		public String getResourceId() {
			return resourceId;
		}
		
		public void setXml(String xml) {
			this.xml = xml;
		}
		
		public String getXml() {
			return xml;
		}
		
		public void setFile(File file) {
			this.file = file;
		}
		
		public File getFile() {
			return file;
		}
		
		public void setPractice(boolean isPractice) {
			this.isPractice = isPractice;
		}
		
		public boolean isPractice() {
			return isPractice;
		}
	}

	/**
	 * Client used for storage URLs, URI conversion and every server request made by the import.
	 */
	private AbstractProcessAuthoringJfsClient jfsClient;
	/**
	 * Front-side base URL without its last character, filled in for ${process-authoring-context}.
	 */
	private String processAuthoringContext;

	public Importer(AbstractProcessAuthoringJfsClient jfsClient) {
		this.jfsClient = jfsClient;
		processAuthoringContext = jfsClient.getURIConverter().getFrontSideBaseURL();
		// Drops the final character of the base URL, so a base such as x/ becomes x and the
		// placeholder can be followed by its own separator in the XML.
		processAuthoringContext = processAuthoringContext.substring(0, processAuthoringContext.length() - 1);
	}

	/**
	 * Fills in the two placeholders of a resource or attachment meta XML before it is parsed; the
	 * storage service URL is fetched from the client on each call.
	 */
	private String resolveVariables(String xml) {
		return xml.replace("${storage-service-url}", jfsClient.getRootServicesUtil().getStorageService()).replace("${process-authoring-context}", processAuthoringContext); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Runs the five numbered steps below in one pass; a process description import with zero or,
	 * outside shared mode, two or more model files returns at once with only an error summary and
	 * a null lastModified.
	 */
	public ImportResult importResources(File dir, String ownerURI, boolean isProcessDescriptionImporting, boolean isSharedImporting) throws ProcessAuthoringException {
		
		/*
		 * 1. Create an object of ImportingResource for each resource file.
		 * 2. Collect the names of the model files which should not be imported into modelFileListToBeIgnored.
		 * 3. Delete every object of ImportingResource of a text resource from the importing list if its model file should not be imported.
		 * 4. Add the imported practices to the model resources.
		 * 5. Conduct import to server for each resource and its attachments.
		 */
		StringBuilder summary = new StringBuilder();
		// Overwritten by each successful creation, so the result carries the timestamp of the last
		// one.
		String lastModified = null;
		List<String> importedResourceIdList = new ArrayList<String>();
		String resourceUrlPrefix = null;
		String importedPrivateProcessDescriptionUrl = null;
		// The map of the owner URI and the list of the imported practices. 
		Map<String,List<String>> practiceMap = new HashMap<String, List<String>>();
		// Cache the model resources to which the imported practices are added.
		List<ImportingResource> processDescriptionList = new ArrayList<ImportingResource>();
		
		// Only regular files ending in .xml directly in dir are read; subfolders are looked at
		// later only as practice attachment folders. dir has to be an existing directory, since
		// File.listFiles gives null otherwise.
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".xml")) //$NON-NLS-1$
					return true;
				return false;
			}
		});

		int len = files.length;
		int successCount = 0;
		String attachmentPracticeURI = null;
		
		ArrayList<ImportingResource> importingLst = new ArrayList<ImportingResource>();
		ArrayList<String> modelFileListToBeIgnored = new ArrayList<String>();
		int processDescriptionNum = 0;
		String resourceOwnerURI = null;
		
		for (int id = 0; id < len; id++) {
			String storageAreaURL = null;
			File file = files[id];
			String xml;
			try {
				// A file that cannot be read is reported in the summary and skipped, and the rest
				// of the import goes on.
				xml = FileUtils.readFileToString(file, "UTF-8"); //$NON-NLS-1$
			} catch (IOException e) {
				summary.append(NLS.bind(Messages.getClientString("Importer.0"), file.getName(), (e.getMessage() != null) ? e.getMessage() : e.toString())); //$NON-NLS-1$
				continue;
			}
			// Finds where the root element starts: a leading "<?...?>" declaration is skipped up
			// to "?>" (that rule overrides the newline rule whenever the text begins with
			// "<?xml"), then whitespace. For "<?xml version='1.0'?>\n<Practice" start lands on
			// "<Practice".
			int start = xml.startsWith("<?xml") ? (xml.indexOf('\n') + 1) : 0; //$NON-NLS-1$
			if (xml.startsWith("<?")) //$NON-NLS-1$
				start = xml.indexOf("?>") + 2; //$NON-NLS-1$
			int max = xml.length();
			while (start < max && Character.isWhitespace(xml.charAt(start)))
				start++;
			
			boolean isPracticeFile = false;
			boolean isProcessDescriptionFile = false;
			
			if (xml.startsWith(LT_PRATICE_ELEMENT, start)) {
				storageAreaURL = jfsClient.getPracticeElementStorageURL();
			} else if (xml.startsWith(LT_PRACTICE, start)) {
				storageAreaURL = jfsClient.getPracticeStorageURL();
				isPracticeFile = true;
				// The caller's owner URI is turned into storage form here, and the converted value
				// is what later files compare against and write.
				ownerURI = jfsClient.getURIConverter().toStorageURI(ownerURI);
			} else if (xml.startsWith(LT_TEXT_CONTENT, start)) {
				storageAreaURL = jfsClient.getTextContentStorageURL();
			} else if (xml.startsWith(LT_PROCESS_DESCRIPTION, start)){
				/*
				 * Only import a process description when isProcessDescriptionImporting is true.
				 */
				if ((isProcessDescriptionImporting && !isSharedImporting) || (isProcessDescriptionImporting && isSharedImporting)) {
					storageAreaURL = jfsClient.getProcessDescriptionStorageURL();
					isProcessDescriptionFile = true;
					// Model resource is only allowed once unless importing shared.
					if (++processDescriptionNum > 1 && !isSharedImporting) {
						summary.append(Messages.getClientString("Importer.9"));
						ImportResult importResult = new ImportResult(null, summary.toString());
						return importResult;
					}
				} else {
					// Ignore model file. Also ignore its textcontent.
					String fileName = file.getName();
					// Keeps the base name, so ignoring "abc.xml" later drops files named like
					// "abc.tc1.xml".
					fileName = fileName.substring(0, fileName.lastIndexOf('.'));
					modelFileListToBeIgnored.add(fileName);
					continue;
				}
			} else {
				// Unknown root element: storageAreaURL stays null, so the file is reported and not
				// imported.
				summary.append(NLS.bind(Messages.getClientString("Importer.1"), file.getName())); //$NON-NLS-1$
			}
			
			if (storageAreaURL != null) {
				xml = resolveVariables(xml);
				
				/*
				 * Overwrite the <shared> element
				 */
				if (isPracticeFile || isProcessDescriptionFile) {
					// Only practices and process descriptions are parsed; other kinds are uploaded
					// as the resolved text.
					Document doc = XMLHelper.constructDocument(xml);
					Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "shared"); //$NON-NLS-1$
					if (isSharedImporting) {
						/*
						 * Modify the shared flag to true.
						 */
						if ((isProcessDescriptionFile && isProcessDescriptionImporting) || (isPracticeFile && !isProcessDescriptionImporting)) {
							if (element == null) {
								element = doc.createElement("shared"); //$NON-NLS-1$
								doc.getDocumentElement().appendChild(element);
							}
							element.setTextContent(Boolean.TRUE.toString());
						}
					} else {
						/*
						 * Remove the <shared> element
						 */
						if ((isProcessDescriptionFile && isProcessDescriptionImporting) || (isPracticeFile && !isProcessDescriptionImporting)) {
							if (element != null) {
								element.getParentNode().removeChild(element);
							}
						}
					}

					// Every parsed practice or process description ends up with an <owner>
					// element, created empty if absent.
					element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "owner"); //$NON-NLS-1$
					if (element == null) {
						element = doc.createElement("owner"); //$NON-NLS-1$
						doc.getDocumentElement().appendChild(element);
					}
					
					/*
					 * Change the value of the <owner> element to the owner URI in order to group the practices
					 * with the same owner. The map of the owner URI and the list of the practice can be created.
					 */
					resourceOwnerURI = element.getAttribute("rdf:resource"); //$NON-NLS-1$
					// In both modes a target whose owner differs from ownerURI is repointed to
					// ownerURI, so all imported targets share one owner key.
					if (!isSharedImporting) {
						if (!ownerURI.equals(resourceOwnerURI) && ((isProcessDescriptionFile && isProcessDescriptionImporting) || (isPracticeFile && !isProcessDescriptionImporting))) {
							element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", ownerURI); //$NON-NLS-1$ //$NON-NLS-2$
							resourceOwnerURI = ownerURI;
						}
					} else {
						if (!ownerURI.equals(resourceOwnerURI) && ((isProcessDescriptionFile && isProcessDescriptionImporting) || (isPracticeFile && !isProcessDescriptionImporting))) {
							element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", ownerURI); //$NON-NLS-1$ //$NON-NLS-2$
							resourceOwnerURI = ownerURI;
						}
					}

					try {
						// The edited DOM replaces the text; a serialization failure aborts the
						// whole import.
						xml = XmlUtil.toXML(doc);
					} catch (IOException e) {
						throw new ProcessAuthoringException(e);
					}
				}
				
				// The resource ID is the segment between the last two dots of the name: for
				// "p.abc123.xml" lastIndex is 8, the earlier dot is at 1, so the ID is "abc123";
				// "foo.xml" gives "foo".
				String fileName = file.getName();
				int lastIndex = file.getName().length() - 4;
				int dotIndex = fileName.lastIndexOf('.', lastIndex - 1) + 1;
				if (dotIndex != -1) {
					String resourceId = file.getName().substring(dotIndex, lastIndex);
					ImportingResource importingRes = new ImportingResource(storageAreaURL, resourceId, xml, file, isPracticeFile);
					importingLst.add(importingRes);
					
					/*
					 * Add the URI of the imported process description for process description import.
					 */
					if (isProcessDescriptionImporting && !isSharedImporting && isProcessDescriptionFile) {
						// At most one such file passes the count check above, so this URL is
						// unambiguous.
						importedPrivateProcessDescriptionUrl = jfsClient.getProcessDescriptionFrontSideURL() + "/" + resourceId;
					}

					if (isPracticeFile) {
						// Groups practice storage URIs by owner so that step 4 can find them by a
						// process description's own storage URI.
						List<String> practiceList = practiceMap.get(resourceOwnerURI);
						if (practiceList == null) {
							practiceList = new ArrayList<String>();
							practiceList.add(storageAreaURL + '/' + resourceId);
							practiceMap.put(resourceOwnerURI, practiceList);
						} else {
							practiceList.add(storageAreaURL + '/' + resourceId);
						}
					} else if (isProcessDescriptionFile) {
						processDescriptionList.add(importingRes);
					}
				} else {
					summary.append(NLS.bind(Messages.getClientString("Importer.3"), file.getName())); //$NON-NLS-1$
				}
			}
		}

		/*
		 * A process description import needs a model file.
		 */
		if ((isProcessDescriptionImporting && !isSharedImporting) || (isProcessDescriptionImporting && isSharedImporting)) {
			if (processDescriptionNum == 0) {
				summary.append(Messages.getClientString("Importer.8"));
				ImportResult importResult = new ImportResult(null, summary.toString());
				return importResult;
			}
		}
		
		// Removes any listed resource whose file name starts with an ignored model name plus a
		// dot, so text belonging to a skipped model is not uploaded.
		if (modelFileListToBeIgnored.size() != 0) {
			// Collect text content which should be ignored
			ArrayList<ImportingResource> textContentResourcesToBeIgnored = new ArrayList<ImportingResource>();
			ignoreLoop:
				for (ImportingResource ir : importingLst) {
					for (String fileNameToBeIgnored : modelFileListToBeIgnored) {
						if (ir.getFile().getName().startsWith(fileNameToBeIgnored + '.')) {
							textContentResourcesToBeIgnored.add(ir);
							continue ignoreLoop;
						}
					}
				}
			
			importingLst.removeAll(textContentResourcesToBeIgnored);
		}
		
		/*
		 * Ensure that all practice resources owned by a model resource are included in the model resource.
		 */
		for (ImportingResource pd : processDescriptionList) {
			
			// A process description owns the practices whose <owner> equals its storage URL plus
			// "/" plus its ID.
			List<String> practiceList = practiceMap.get(pd.getStorageAreaURL() + '/' + pd.getResourceId());
			if (practiceList != null) {
				
				/*
				 * Get the practices which are included in the model element
				 */
				Document doc = XMLHelper.constructDocument(pd.getXml());
				// Collects the rdf:resource of each existing <practice> child so that links
				// already present are not added twice.
				List<? extends Node> nodes = XmlUtil.getNodes(doc.getDocumentElement().getChildNodes(), "practice", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
				List<String> includedPractices = new ArrayList<String>();
				for (Node node : nodes) {
					Node attributeNode = XmlUtil.getAttributeNode(node, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
					String url = attributeNode.getTextContent();
					includedPractices.add(url);
				}
				
				/*
				 * Add the practice which are not included to the model element
				 */
				Boolean updated = false;
				for (String url : practiceList) {
					if (!includedPractices.contains(url)) {
						Element element = doc.createElement("practice"); //$NON-NLS-1$
						element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", url); //$NON-NLS-1$ //$NON-NLS-2$
						doc.getDocumentElement().appendChild(element);
						updated = true;
					}
				}
				// The stored XML is re-serialized only when at least one link was added.
				if (updated) {
					try {
						pd.setXml(XmlUtil.toXML(doc));
					} catch (IOException e) {
						throw new ProcessAuthoringException(e);
					}
				}
			}			
		}
		
		// Uploads resources in directory listing order; 201 counts as success, 409 gets its own
		// message, and any other status is reported with its status line.
		for (ImportingResource ir : importingLst) {
			HttpResponse createResponse = jfsClient.createResource(ir.getStorageAreaURL(), ir.getResourceId(), null, ir.getXml());
			String practiceUri = null;
			if (createResponse.getStatusLine().getStatusCode() != 201) {
				String msg;
				if (createResponse.getStatusLine().getStatusCode() == 409) {
					msg = Messages.getClientString("Importer.6"); //$NON-NLS-1$
				} else {
					msg = createResponse.getStatusLine().toString();
				}
				summary.append(NLS.bind(Messages.getClientString("Importer.2"), ir.getFile().getName(), msg)); //$NON-NLS-1$
			} else {
				successCount++;
				if (attachmentPracticeURI == null) {
					if (ir.isPractice()) {
						attachmentPracticeURI = ir.getStorageAreaURL() + '/' + ir.getResourceId();
					}
				}
				
				if (ir.isPractice()) {
					// The Location header gives the server URI of the practice, used as the owner
					// of its attachments.
					practiceUri = createResponse.getFirstHeader("Location").getValue(); //$NON-NLS-1$
					if (!isSharedImporting) {
						importedResourceIdList.add(ir.getResourceId());
						// Cuts the URI before the last occurrence of the ID, e.g. ".../p/abc123"
						// gives ".../p/"; the last practice created sets the value.
						resourceUrlPrefix = practiceUri.substring(0, practiceUri.lastIndexOf(ir.getResourceId()));
					}
				}
				
				lastModified = createResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
			}
			// Called after the headers have been read, since they come from this response.
			jfsClient.finalizeResponse(createResponse);

			String fileName = ir.getFile().getName();
			int lastIndex = ir.getFile().getName().length() - 4;
			
			if (ir.isPractice()) {			
				// Attachments live in a folder named like the practice file without ".xml", e.g.
				// "p.abc123" for "p.abc123.xml".
				File attachmentDir = new File(dir, fileName.substring(0, lastIndex));
				if (attachmentDir.exists() && attachmentDir.isDirectory()) {
					// Attachment meta files have exactly three dots in their names
					File[] attachmentMetaFiles = attachmentDir.listFiles(new FileFilter() {
						public boolean accept(File pathname) {
							if (pathname.getName().endsWith(".xml") && pathname.isFile()) { //$NON-NLS-1$
								String fileName = pathname.getName();
			                    int count = 0;
			                    int len = fileName.length();
			                    int i = 0;
			                    // Counting stops at a fourth dot, so "a.b.c.xml" is accepted while
			                    // "a.b.xml" and "a.b.c.d.xml" are not.
			                    for (i = 0; i < len && count < 4; i++) {
			                      if ( fileName.charAt(i) == '.') {
			                        count++;
			                      }
			                    }
			                    if (count != 3 || i != len) {
			                      return false;
			                    }
								return true;
							}
							return false;
						}
					});
					for (File metaFile : attachmentMetaFiles) {
						// A meta file with no matching content file is reported and skipped.
						File contentFile = getAttachmentContentFile(metaFile);
						if (contentFile != null) {
							String contentURI = null;
							InputStream is = null;
							int contentLength = (int) contentFile.length();
							try {
								is = new FileInputStream(contentFile);
								String contentType = getContentType(contentFile.getName());
								// The content ID is the segment between the last two dots of the
								// content file name: for "a.b.c.content.png" that is "content".
								int end = contentFile.getName().lastIndexOf('.');
								int begin = contentFile.getName().lastIndexOf('.', end - 1) + 1;
								String contentId = contentFile.getName().substring(begin, end);
								Map<String,String> responseHeaders = new HashMap<String,String>();
								contentURI = jfsClient.createContent(is, contentType,
										contentLength, null, contentId, responseHeaders);
								lastModified = responseHeaders.get("Last-Modified"); //$NON-NLS-1$
								successCount++;
							} catch (Exception e) {
								String msg;
								if (e instanceof ServiceException) {
									ServiceException se = (ServiceException)e;
									if (se.getStatusCode() == 409) {
										msg = Messages.getClientString("Importer.6"); //$NON-NLS-1$
									} else {
										msg = (e.getMessage() != null) ? e.getMessage() : e.toString();
									}
								} else {
									msg = (e.getMessage() != null) ? e.getMessage() : e.toString();
								}
								summary.append(NLS.bind(Messages.getClientString("Importer.2"), contentFile.getName(), msg)); //$NON-NLS-1$
							} finally {
								// The stream is closed in every case, and a close failure is
								// ignored.
								if (is != null) {
									try {
										is.close();
									} catch (Exception ignored) {}
								}
							}
							// The meta resource is created only once its content has a URI on the
							// server.
							if (contentURI != null) {			
								String path = contentFile.getName();
								// The meta resource ID is the segment before ".xml": for
								// "a.b.c.xml" it is "c".
								int end = metaFile.getName().length() - 4;
								int begin = metaFile.getName().lastIndexOf('.', end - 1) + 1;
								String resourceId = metaFile.getName().substring(begin, end);
								try {
									String xml = FileUtils.readFileToString(metaFile, "UTF-8"); //$NON-NLS-1$
									xml = resolveVariables(xml);

									Document doc = XMLHelper.constructDocument(xml);
									
									/*
									 * Set the file length
									 */
									Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "size", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
									if (element == null) {
										element = doc.createElement("size"); //$NON-NLS-1$
										doc.getDocumentElement().appendChild(element);
									}
									element.setTextContent(String.valueOf(metaFile.length()));
									
									/*
									 * Ensure that a <service> element exists
									 */
									element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "service", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
									if (element == null) {
										element = doc.createElement("service"); //$NON-NLS-1$
										doc.getDocumentElement().appendChild(element);
									} 
									
									xml = XmlUtil.toXML(doc);

									Map<String, String> responseHeaders = new HashMap<String, String>();
									// Links the meta resource to its practice URI and uploaded
									// content URI; the content file name is passed as the path.
									jfsClient.createAttachmentMetaResource(path, practiceUri, contentURI, null, responseHeaders, xml, resourceId);
									lastModified = responseHeaders.get("Last-Modified"); //$NON-NLS-1$
									successCount++;
								} catch (IOException e) {
									String msg = (e.getMessage() != null) ? e.getMessage() : e.toString();
									summary.append(NLS.bind(Messages.getClientString("Importer.0"), metaFile.getName(), msg)); //$NON-NLS-1$
								}
							}
						} else {
							summary.append(NLS.bind(Messages.getClientString("Importer.5"), metaFile.getName())); //$NON-NLS-1$
						}
					}
				}
			}
		}
		
		// Keeps the error lines apart from the closing line built from successCount, which counts
		// resources, contents and meta resources.
		if (summary.length() > 0) {
			summary.append('\n');
		}
		summary.append(NLS.bind(Messages.getClientString("Importer.4"), Integer.valueOf(successCount))); //$NON-NLS-1$
		
		ImportResult importResult = new ImportResult(lastModified, summary.toString());
		// The ID list and prefix are set only when a non-shared import created at least one
		// practice; otherwise the result keeps an empty list and a null prefix.
		if (importedResourceIdList.size() != 0) {
			importResult.setResourceIdList(importedResourceIdList);
			importResult.setResourceUrlPrefix(resourceUrlPrefix);
		}
		if (importedPrivateProcessDescriptionUrl != null) {
			importResult.setPrivateProcessDescriptionUrl(importedPrivateProcessDescriptionUrl);
		}
		
		return importResult;
	}

	private File getAttachmentContentFile(File metaFile) {
		// Drops "xml" from the meta name and appends "content.", so "a.b.c.xml" looks for names
		// starting with "a.b.c.content."; the first match in listing order is returned.
		String namePrefix = metaFile.getName().substring(0, metaFile.getName().length() - 3) + "content."; //$NON-NLS-1$
		for (File file : metaFile.getParentFile().listFiles()) {
			if (file.isFile() && file.getName().startsWith(namePrefix)) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Matches the lower-cased suffix, so "pic.PNG" gives image/png; null and any other suffix give
	 * application/unknown.
	 */
	private static final String getContentType(String filename) {
		if (filename == null)
			return "application/unknown"; //$NON-NLS-1$
		filename = filename.toLowerCase();

		if (filename.endsWith(".jpg")) //$NON-NLS-1$
			return "image/jpeg"; //$NON-NLS-1$
		if (filename.endsWith(".gif")) //$NON-NLS-1$
			return "image/gif"; //$NON-NLS-1$
		if (filename.endsWith(".png")) //$NON-NLS-1$
			return "image/png"; //$NON-NLS-1$
		if (filename.endsWith(".txt")) //$NON-NLS-1$
			return "text/plain"; //$NON-NLS-1$

		return "application/unknown"; //$NON-NLS-1$
	}

}
