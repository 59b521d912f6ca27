/*
 * Serves a JSON HTTP API over the RDF vocabulary manifest kept in the servlet context attribute
 * "lqe.namespaceManifest". GET lists vocabularies with sorting and paging, returns one vocabulary
 * by namespace, or checks a proposed add or update for a clashing namespace, title or prefix.
 * Adding is two steps. First, a multipart POST parses an uploaded file or a fetched URL into a
 * Jena model, stores it under a random id in the temporary database configuration, and returns a
 * guessed name and namespace. Then a JSON POST or PUT quotes that id to attach the model to a new
 * or existing vocabulary; each temporary model is deleted on its first read, and DELETE either
 * removes a vocabulary or discards a temporary model.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.jis.lqe.config.IVocabulary;
import com.ibm.team.jis.lqe.config.IVocabularyManifest;
import com.ibm.team.jis.lqe.config.impl.Vocabulary;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.IJSONSerializable;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.ModelUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;

/**
 * generates information on the RDF vocabularies configured.
 */
public class VocabularyServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	private static final Log logger = LogFactory.getLog(VocabularyServlet.class);

	/**
	 * Attributes a vocabulary list can be sorted by; the sort request parameter must equal one of
	 * these names exactly, because it goes through Sort.valueOf.
	 */
	private enum Sort {
		name,
		ns,
		prefix
	}

	/**
	 * Request parameter names, read through toString(), so each constant's name is the exact
	 * parameter key.
	 */
	private enum Params {
		action,
		name,
		ns,
		start,
		size,
		sort,
		parse,
		sortascending
	}

	// a comparator that compares vocabularies by different attributes
	private class VocabularySorter implements Comparator<IVocabulary> {
		private Sort sort;
		private final boolean ascending;

		public VocabularySorter(Sort sort, boolean ascending) {
			this.ascending = ascending;
			// A null sort falls back to ordering by title, so the switch in compare always matches
			// a case.
			this.sort = sort == null ? Sort.name : sort;
		}

		@Override
		public int compare(IVocabulary v1, IVocabulary v2) {
			switch (sort) {
			case name:
				String v1title = v1.getTitle();
				String v2title = v2.getTitle();
				if (v1title == null) {
					v1title = "";
				}
				if (v2title == null) {
					v2title = "";
				}
				if (ascending) {
					return v1title.toLowerCase().compareTo(v2title.toLowerCase());
				}
				return v2title.toLowerCase().compareTo(v1title.toLowerCase());
			case ns:
				if (ascending) {
					return v1.getUri().toLowerCase().compareTo(v2.getUri().toLowerCase());
				}
				return v2.getUri().toLowerCase().compareTo(v1.getUri().toLowerCase());
			case prefix:
				String v1Prefix = v1.getPrefix();
				String v2Prefix = v2.getPrefix();
				if (v1Prefix == null) {
					v1Prefix = "";
				}
				if (v2Prefix == null) {
					v2Prefix = "";
				}
				if (ascending) {
					return v1Prefix.toLowerCase().compareTo(v2Prefix.toLowerCase());
				}
				return v2Prefix.toLowerCase().compareTo(v1Prefix.toLowerCase());
			}
			// Reached only if no case returns, which the three cases above never allow.
			return 0;
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		IJSONSerializable json = null;

		// did the user want a list or details?
		String action = request.getParameter(Params.action.toString());
		String nsUrl = request.getParameter(Params.ns.toString());
		String name = request.getParameter(Params.name.toString());
		// The prefix is read with the key of Sort.prefix, which is the string "prefix".
		String prefix = request.getParameter(Sort.prefix.toString());

		// if we used the "Add Vocabulary" action, ensure that there are no
		// other entries that would be overwritten or conflict with this one.
		if ((action != null) && action.toLowerCase().equals("verifyadd")) {

			IVocabulary sameUrl = getVocabularyManifest().getVocabulary(nsUrl);
			IVocabulary sameName = getVocabularyByName(name);
			IVocabulary samePrefix = getVocabularyByPrefix(prefix);

			// An add is allowed only when no existing vocabulary shares the namespace, the exact
			// title or the exact prefix. An empty name or prefix never conflicts, because the
			// lookups return null for it.
			if ((sameUrl == null) && (sameName == null) && (samePrefix == null)) {
				sendOkResponse(response);
			} else {
				sendErrorResponse(409, Messages.getClientString("VocabularyServlet.duplicateEntryDetected", request),
						response);
			}
			return;

		} else if ((action != null) && action.toLowerCase().equals("verifyupdate")) {

			// verify update
			IVocabulary thisVocab = getVocabularyManifest().getVocabulary(nsUrl);
			IVocabulary sameName = getVocabularyByName(name);
			IVocabulary samePrefix = getVocabularyByPrefix(prefix);

			// An update may keep its own title and prefix: a match counts as a conflict only when
			// it belongs to a different vocabulary than the one at nsUrl. For example, renaming to
			// a title held by another vocabulary gives 409.
			if (((sameName == null) || sameName.equals(thisVocab))
					&& ((samePrefix == null) || samePrefix.equals(thisVocab))) {
				sendOkResponse(response);
			} else {
				sendErrorResponse(409, Messages.getClientString("VocabularyServlet.duplicateEntryDetected", request),
						response);
			}
			return;
		}

		if ((nsUrl != null) && !nsUrl.isEmpty()) {
			// get details of one vocabulary
			json = new JSONObject();
			IVocabularyManifest nsManifest = getVocabularyManifest();
			IVocabulary vocabulary = nsManifest.getVocabulary(nsUrl);
			if (vocabulary == null) {
				// not found, so error
				sendErrorResponse(404,
						MessageFormat.format(
								Messages.getClientString("VocabularyServlet.vocabularyNotFound", request), nsUrl),
						response);
				return;
			}

			json = getJSON(vocabulary);

		} else {

			// get a list of all vocabularies
			JSONArray jsonArray = new JSONArray();

			// sort value
			Sort sort = request.getParameterMap().containsKey(Params.sort.toString()) ? Sort.valueOf(request
					.getParameter(Params.sort.toString())) : null;

			IVocabularyManifest manifest = getVocabularyManifest();
			// A null manifest means the context attribute is not set; the 503 message differs when
			// the lqe.appState attribute equals INIT_FAILED.
			if (manifest == null) {
				// still initializing?
				Object[] arguments = { nsUrl, "Lifecycle Query Engine" };
				sendErrorResponse(503,
						Constants.AppState.INIT_FAILED.equals(getServletContext().getAttribute(
								"lqe.appState")) ? MessageFormat.format(Messages.getClientString(
								"VocabularyServlet.error.noService.initFailed", request), arguments)
								: MessageFormat.format(Messages.getClientString("VocabularyServlet.error.noService",
										request), arguments), response);
				return;
			}

			Set<IVocabulary> allVocabularies = manifest.getVocabularies();

			// construct a JSON response:
			// initial value holds the counts
			// the rest of the array is the vocabularies
			if (allVocabularies != null) {
				try {
					// find sortascending value
					boolean ascending = true;
					if (request.getParameterMap().containsKey(Params.sortascending.toString())) {
						String saString = request.getParameter(Params.sortascending.toString());
						if (saString != null) {
							// Boolean.valueOf yields true only for "true", so any other value,
							// such as "yes", sorts descending.
							ascending = Boolean.valueOf(saString.toLowerCase());
						}
					}

					// start index and size is used
					int start = getIntParam(request, Params.start.toString(), 0);
					// Size defaults to the total count, so with neither parameter the whole list
					// is returned; a non-numeric value throws NumberFormatException, which is
					// answered with 400.
					int size = getIntParam(request, Params.size.toString(), allVocabularies.size());

					// The first array element carries the counts as requested, not as delivered.
					// With 10 vocabularies, start 8 and size 5, it reports size 5 while the loop
					// adds only entries 8 and 9.
					JSONObject counts = new JSONObject();
					counts.put("totalSize", allVocabularies.size());
					counts.put("index", start);
					counts.put("size", size);
					jsonArray.add(counts);

					// The set is copied into an array so it can be sorted and indexed for paging.
					IVocabulary[] vocabulariesArray = allVocabularies.toArray(new IVocabulary[allVocabularies.size()]);
					// sort list
					Arrays.sort(vocabulariesArray, new VocabularySorter(sort, ascending));

					// only do that if not out of bounds
					if (start < vocabulariesArray.length) {
						// loop from start to end to return only requested
						// amount of vocabularies
						for (int c = start; (c < vocabulariesArray.length) && (c < (start + size)); c++) {
							jsonArray.add(getJSON(vocabulariesArray[c]));
						}
					}
				} catch (NumberFormatException e) {
					sendErrorResponse(400,
							Messages.getClientString("VocabularyServlet.invalidPagingValues", request), response);
					return;
				}
			}

			json = jsonArray;
		}

		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/json");
		// json is always set here, either to one vocabulary's object or to the list array, because
		// every other path returned earlier.
		response.getWriter().write(json.toString(false));
		response.flushBuffer();
	}

	/**
	 * Finds the first vocabulary whose title equals name exactly, with case counting, or returns
	 * null for a null or empty name. The cast assumes every manifest entry is a Vocabulary.
	 */
	protected Vocabulary getVocabularyByName(String name) {
		if ((name == null) || name.isEmpty()) {
			return null;
		}

		Set<IVocabulary> vocabularies = getVocabularyManifest().getVocabularies();
		for (IVocabulary vocab : vocabularies) {
			if ((vocab.getTitle() != null) && vocab.getTitle().equals(name)) {
				return (Vocabulary) vocab;
			}
		}

		return null;
	}

	/**
	 * Works like getVocabularyByName but on the prefix, comparing with prefix.equals so
	 * vocabularies without a prefix never match.
	 */
	protected Vocabulary getVocabularyByPrefix(String prefix) {
		if ((prefix == null) || prefix.isEmpty()) {
			return null;
		}

		Set<IVocabulary> vocabularies = getVocabularyManifest().getVocabularies();
		for (IVocabulary vocab : vocabularies) {
			Vocabulary v = (Vocabulary) vocab;
			if (prefix.equals(v.getPrefix())) {
				return v;
			}
		}

		return null;
	}

	// get the rdf namespace manifest
	private IVocabularyManifest getVocabularyManifest() {
		IVocabularyManifest manifest = (IVocabularyManifest) (getServletContext()
				.getAttribute("lqe.namespaceManifest"));
		return manifest;
	}

	/**
	 * Parses RDF either from the uploaded stream (when url is null) or by fetching url as the
	 * requesting user. It then guesses a name and namespace, stores the model in temporary storage
	 * under a fresh random UUID, and returns name, ns and rdfid as JSON.
	 */
	private JSONObject getModelInformation(String url, InputStream inputStream, HttpServletRequest request)
			throws ClientProtocolException, IOException {
		Model model = null;

		if (url == null) {
			model = readModel(inputStream);
		} else {
			model = readModel(url, request.getUserPrincipal());
		}

		if (model != null) {
			JSONObject parsedVocab = new JSONObject();
			String shortestNSName = null;
			String shortestNS = null;

			// check if the URL entered is also a namespace. If so, use it
			if (url != null) {
				// If the fetched URL is itself a resource in the model, it becomes the namespace
				// and its vocabulary title becomes the name, skipping the subject scan.
				Resource resource = model.getResource(url);
				if (resource != null) {
					shortestNSName = ModelUtil.getVocabularyTitle(model, url);
					shortestNS = url;
				}
			}

			if (shortestNS == null) {
				// Extract the shortest "namespace" from the list of subjects

				ResIterator listSubjectsItr = model.listSubjects();

				while (listSubjectsItr.hasNext()) {
					Resource firstSubject = listSubjectsItr.next();
					String ns1 = firstSubject.getURI();
					if (ns1 != null) {
						if ((shortestNS == null) || (ns1.length() < shortestNS.length())) {
							shortestNS = ns1;
							shortestNSName = ModelUtil.getVocabularyTitle(model, shortestNS);
						}
					}
				}
			}

			if (shortestNSName != null) {
				parsedVocab.put("name", shortestNSName);
			}
			if (shortestNS != null) {
				parsedVocab.put("ns", shortestNS);
			}

			// The random id is what the client sends back as rdfid in the later POST or PUT to
			// claim this parsed model.
			String guid = UUID.randomUUID().toString();
			parsedVocab.put("rdfid", guid);
			persistTempVocabulary(model, guid);

			return parsedVocab;
		}
		// A null model, such as a stream that matches no format, yields an error object rather
		// than an exception.
		JSONObject err = new JSONObject();
		err.put("error",
				Messages.getClientString("VocabularyServlet.invalidSyntaxOrEncoding", request));
		return err;
	}

	/**
	 * Fetches the URL with the HTTP client for the given principal, asking for RDF/XML first and
	 * Turtle or N-Triples at lower quality values. The response handler turns the body into the
	 * model, and URI.create throws IllegalArgumentException on a malformed URL.
	 */
	private Model readModel(String url, Principal p) throws ClientProtocolException, IOException {
		HttpClient client = HttpClientManager.getUserHttpClient(p);
		URI reqUri = URI.create(url);
		HttpUriRequest request = new HttpGet(reqUri);
		request.setHeader("Accept",
				"application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8");
		Model model = client.execute(request, new RDFModelResponseHandler(reqUri.toString()), new BasicHttpContext());

		return model;
	}

	/**
	 * Buffers the whole stream in memory first so it can be re-read for each syntax attempt.
	 * Formats are tried in the order RDF/XML, RDF/XML-ABBREV, TURTLE, N3, and the first that
	 * parses without throwing wins.
	 */
	private Model readModel(InputStream inputStream) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[10240];
		try {

			int read = inputStream.read(data);
			// read returns -1 at end of stream; chunks of up to 10240 bytes are appended as they
			// arrive.
			while (read > -1) {
				bos.write(data, 0, read);
				read = inputStream.read(data);
			}
		} catch (IOException e) {
			// use what was read so far
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}

		byte[] byteArray = bos.toByteArray();
		InputStream is = null;
		Model model = null;
		is = new ByteArrayInputStream(byteArray);
		try {
			// Each attempt uses a fresh model and a fresh stream over the same bytes, so a failed
			// partial parse does not carry triples into the next attempt.
			model = ModelUtil.createDefaultModel().read(is, null, "RDF/XML");
		} catch (Throwable e) {
			// not parseable in this format, try the next one
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// try with RDF/XML-ABBREV
		if (model == null) {
			is = new ByteArrayInputStream(byteArray);
			try {
				model = ModelUtil.createDefaultModel().read(is, null, "RDF/XML-ABBREV");
			} catch (Throwable e) {
				// not parseable in this format, try the next one
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			// try with TURTLE
			if (model == null) {
				is = new ByteArrayInputStream(byteArray);
				try {
					model = ModelUtil.createDefaultModel().read(is, null, "TURTLE");
				} catch (Throwable e) {
					// not parseable in this format, try the next one
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				// try with N3
				if (model == null) {
					is = new ByteArrayInputStream(byteArray);
					try {
						model = ModelUtil.createDefaultModel().read(is, null, "N3");
					} catch (Throwable e) {
						// no format matched, model stays null
					} finally {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		return model;
	}

	/**
	 * Serializes the model into the temporary database configuration named lqe.config.temp, under
	 * the storage key built for guid.
	 */
	private void persistTempVocabulary(Model model, String guid) {
		ServletContext sc = getServletContext();
		ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config.temp");
		setVocabulary(dbconfig, guid, model);
	}

	/**
	 * The prefix is sent as a JSON array holding zero or one element, since getPrefix yields a
	 * single string.
	 */
	private JSONObject getJSON(IVocabulary vocabulary) {
		JSONObject o = new JSONObject();
		o.put("name", vocabulary.getTitle());
		o.put("ns", vocabulary.getUri());
		JSONArray prefixArray = new JSONArray();
		if (vocabulary.getPrefix() != null) {
			prefixArray.add(vocabulary.getPrefix());
		}
		o.put("prefix", prefixArray);
		return o;
	}

	/**
	 * Returns the default only when the parameter is absent; a value that is present but not
	 * numeric, including an empty string, throws NumberFormatException.
	 */
	private static int getIntParam(HttpServletRequest request, String name, int defaultInt) {
		String value = request.getParameter(name);
		if (value != null) {
			return Integer.parseInt(value);
		}
		return defaultInt;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			FileItemFactory fileFactory;
			ServletFileUpload upload;
			boolean multiPart = false;

			// is this a multipart (file) or a simple post to create a new NS
			// persist in db
			multiPart = ServletFileUpload.isMultipartContent(request);
			if (multiPart) {
				fileFactory = new DiskFileItemFactory();
				upload = new ServletFileUpload(fileFactory);
				// Get all form elements
				List inputList = upload.parseRequest(request);
				if ((inputList != null) && (inputList.size() > 0)) {
					FileItem urlItem = null;
					FileItem fileItem = null;

					Boolean isFileUpload = null;

					for (Iterator iterator = inputList.iterator(); iterator.hasNext();) {
						Object object = iterator.next();
						if (object instanceof FileItem) {
							FileItem input = (FileItem) object;

							// A later field with the same name overwrites an earlier one; a
							// documentType value other than file or url leaves the choice unset.
							if (input.getFieldName().equals("documentType")) {
								if ("file".equals(input.getString())) {
									isFileUpload = true;
								} else if ("url".equals(input.getString())) {
									isFileUpload = false;
								}
							} else if (input.getFieldName().equals("urlInput")) {
								urlItem = input;
							} else if (input.getFieldName().equals("fileText")) {
								fileItem = input;
							}
						}
					}
					// Without a recognised documentType, the request falls through to the 400
					// invalid-request response.
					if (isFileUpload != null) {
						JSONObject responseJson = null;
						try {
							if (isFileUpload) {
								if (fileItem != null) {
									responseJson = getModelInformation(null, fileItem.getInputStream(), request);
								} else {
									responseJson = new JSONObject();
									responseJson.put("error",
											Messages.getClientString(
													"VocabularyServlet.error.noVocabularyUploaded", request));
								}
							} else {
								if (urlItem != null) {
									responseJson = getModelInformation(urlItem.getString(), null, request);
								} else {
									responseJson = new JSONObject();
									responseJson.put("error",
											Messages.getClientString("VocabularyServlet.error.noVocabularyUrl",
													request));
								}
							}
						} catch (IOException e) {
							responseJson = new JSONObject();
							responseJson
							.put("error",
									MessageFormat
									.format(Messages
											.getClientString(
													"VocabularyServlet.error.exceptionGettingContents",
													request), e.getMessage()));
							// The return still runs the finally block, which writes this error
							// object; the other catch blocks behave the same way.
							return;
						} catch (JenaException e) {
							responseJson = new JSONObject();
							responseJson
							.put("error",
									Messages.getClientString("VocabularyServlet.vocabularyInvalid", request));
							return;
						} catch (Exception e) {
							responseJson = new JSONObject();
							responseJson
							.put("error",
									MessageFormat
									.format(Messages
											.getClientString(
													"VocabularyServlet.error.exceptionProcessingContents",
													request), e.getMessage()));
							return;

						} finally {
							// Runs on success and on every caught error, so the client always
							// receives status 200 with either parsed data or an error key in the
							// JSON.
							response.setStatus(HttpServletResponse.SC_OK);
							response.setContentType("text/html");
							response.getWriter().write(getDojoIoIframeWrapped(responseJson.toString(false)));
							response.flushBuffer();
						}
						return;
					}
				}
			} else {
				// a request to create a new schema
				JSONObject trsJson = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));
				String name = (String) trsJson.get("name");
				String uri = (String) trsJson.get("ns");
				String prefixes = (String) trsJson.get("prefix");
				String rdfId = (String) trsJson.get("rdfid");

				// prefix is optional, but name, ns and rdfid are all required; otherwise the
				// request ends with 400.
				if ((name != null) && (uri != null) && (rdfId != null)) {
					// retrieve persisted schema
					Model rdfModel = getTempVocabulary(rdfId);
					if (rdfModel != null) {
						List<String> prefixList = new ArrayList<>();

						if (prefixes != null) {
							// a comma separated list of strings
							StringTokenizer st = new StringTokenizer(prefixes, ",");
							while (st.hasMoreTokens()) {
								prefixList.add(st.nextToken().trim());
							}
						}

						IVocabulary newNS = getVocabularyManifest().createVocabulary(uri, name,
								prefixList.isEmpty() ? null : prefixList.get(0));
						// The model is attached before the vocabulary is put into the manifest; on
						// failure the namespace is removed from the manifest and 500 is returned.
						try {
							newNS.updateModel(rdfModel);
							getVocabularyManifest().putVocabulary(newNS);
							response.setStatus(HttpServletResponse.SC_CREATED);
							return;
						} catch (DatasetProviderException e) {
							logger.error("Error updating model of newly created vocabulary. Backing out the changes", e);
							getVocabularyManifest().removeVocabulary(uri);
							sendErrorResponse(500,
									Messages.getClientString("VocabularyServlet.error.createVocabulary", request),
									response);
							return;
						}

					} else {
						sendErrorResponse(400,
								Messages.getClientString("VocabularyServlet.error.uploadedVocabNotFound", request),
								response);
						return;
					}
				}
			}
			// if reach here, send invalid request as error
			sendErrorResponse(400, Messages.getClientString("VocabularyServlet.error.invalidRequest", request),
					response);
		} catch (FileUploadException e) {
			sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), response);
		} catch (URISyntaxException e) {
			sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), response);
		}
	}

	/**
	 * Fetches and then deletes the temporary model for rdfId, so later calls with the same id find
	 * nothing.
	 */
	private Model getTempVocabulary(String rdfId) {
		ServletContext sc = getServletContext();
		ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config.temp");
		Model vocabulary = getVocabulary(dbconfig, rdfId);
		deleteVocabulary(dbconfig, rdfId);
		return vocabulary;
	}

	/**
	 * Escaping &, < and > keeps the JSON text inside the textarea as plain text. The ampersand
	 * must be replaced first so the entities added for < and > are not escaped again.
	 */
	private String getDojoIoIframeWrapped(String content) {
		// escape markup so the content cannot break out of the textarea
		String escaped = content == null ? null
				: content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<html><body><textarea>" + escaped + "</textarea></body></html>";
	}

	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// a request to update a schema
		JSONObject trsJson = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));
		String name = (String) trsJson.get("name");
		String uri = (String) trsJson.get("ns");
		String prefixes = (String) trsJson.get("prefix");
		String rdfId = (String) trsJson.get("rdfid");

		if ((uri != null) && ((name != null) || (rdfId != null))) {
			IVocabulary updateNS = getVocabularyManifest().getVocabulary(uri);
			if (updateNS != null) {

				if (rdfId != null) {
					// A missing temporary model stops the update with 400 before the title or
					// prefix is changed.
					Model rdfModel = getTempVocabulary(rdfId);
					if (rdfModel != null) {
						try {
							updateNS.updateModel(rdfModel);
						} catch (DatasetProviderException e) {
							logger.error("Error updating model of newly created vocabulary. Backing out the changes", e);
							// On a model update failure, the whole vocabulary is removed from the
							// manifest before the 500 is sent.
							getVocabularyManifest().removeVocabulary(uri);
							sendErrorResponse(500,
									Messages.getClientString("VocabularyServlet.error.updatingVocabulary", request),
									response);
							return;
						}
					} else {
						sendErrorResponse(400,
								Messages.getClientString("VocabularyServlet.error.uploadedVocabNotFound", request),
								response);
						return;
					}
				}

				if (name != null) {
					// a new name for this vocabulary was entered
					List<String> prefixList = new ArrayList<>();
					if (prefixes != null) {
						StringTokenizer st = new StringTokenizer(prefixes, ",");
						while (st.hasMoreTokens()) {
							prefixList.add(st.nextToken().trim());
						}
					}

					updateNS.setTitle(name);
					// When name is given without prefix, the prefix is set to null.
					updateNS.setPrefix(prefixList.isEmpty() ? null : prefixList.get(0));
				}
				// The vocabulary is written back to the manifest even when only the model changed.
				getVocabularyManifest().putVocabulary(updateNS);

				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				sendErrorResponse(404,
						MessageFormat.format(
								Messages.getClientString("VocabularyServlet.error.noVocabularyAtUrl", request), uri),
						response);
			}
		} else {
			sendErrorResponse(400, Messages.getClientString("VocabularyServlet.error.badUpdateRequest", request),
					response);
		}
	}

	@Override
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		JSONObject obj = JSONObject.parse(new InputStreamReader(request.getInputStream()));
		if (obj.containsKey("url")) {
			String ns = (String) obj.get("url");
			// delete persisted vocabulary
			getVocabularyManifest().removeVocabulary(ns);
			response.setStatus(HttpServletResponse.SC_OK);
		} else if (obj.containsKey("rdfid")) {
			// clean up any temp vocabularies
			String id = (String) obj.get("rdfid");
			if ((id != null) && (id.length() > 0)) {
				getTempVocabulary(id);
			}

			response.setStatus(HttpServletResponse.SC_OK);
		} else {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	/**
	 * Error bodies are JSON objects with a single error key, the same key the multipart responses
	 * use.
	 */
	private void sendErrorResponse(int httpCode, String message, HttpServletResponse response) throws IOException {
		response.setStatus(httpCode);
		response.setContentType("text/json");
		JSONObject errObj = new JSONObject();
		errObj.put("error", message);
		response.getWriter().write(errObj.toString(false));
		response.flushBuffer();
	}

	private void sendOkResponse(HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/json");
		JSONObject obj = new JSONObject();
		obj.put("success", "OK");
		response.getWriter().write(obj.toString(false));
		response.flushBuffer();
	}

	/**
	 * The stored value is cast to ByteArrayInputStream, the type setVocabulary writes.
	 */
	private Model getVocabulary(ILQEDatabaseConfiguration db, String id) {
		String key = generateStorageKey(id);
		ByteArrayInputStream result = (ByteArrayInputStream) db.getProperty(key);
		return ModelUtil.deserializeModel(result);
	}

	private void setVocabulary(ILQEDatabaseConfiguration db, String id, Model model) {
		String key = generateStorageKey(id);
		ByteArrayInputStream value = new ByteArrayInputStream(ModelUtil.serializeModel(model));
		db.addProperty(key, value);
	}

	private void deleteVocabulary(ILQEDatabaseConfiguration db, String id) {
		String key = generateStorageKey(id);
		db.clearProperty(key);
	}

	/**
	 * Keys are built from the fixed type "vocabulary" and a guid parameter; the LinkedHashMap
	 * keeps parameter order fixed for the key factory.
	 */
	private String generateStorageKey(String id) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("guid", id);
		return StorageKeyFactory.createStorageKey("vocabulary", params);
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET", "POST", "PUT", "DELETE" };
	}
}
