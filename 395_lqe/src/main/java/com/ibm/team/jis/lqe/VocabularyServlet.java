/*
 * Serves the vocabulary registry over HTTP, keeping vocabulary metadata and RDF models in a
 * key-value store. GET lists or looks up vocabulary metadata and also answers duplicate checks
 * before an add or update. POST works in two steps. First, a multipart upload or URL fetch is
 * parsed into an RDF model, parked in the temporary store under a random id, and described back to
 * the client. Then a JSON POST carrying that id commits the model and its metadata under the
 * namespace URL. PUT replaces the model, the metadata or both of an existing vocabulary; DELETE
 * drops a committed vocabulary or discards a parked model; all three write methods first answer
 * 409 while a backup is running.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.backup.BackupUtils;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadata;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadataKey;
import com.ibm.team.jis.lqe.vocab.VocabularyModelKey;
import com.ibm.team.jis.lqe.vocab.VocabularyUtil;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import org.apache.http.Consts;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.jena.riot.Lang;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Keeps no instance fields besides the static logger and serial id; all state lives in the
 * key-value stores, which are looked up from the servlet context on each call.
 */
public class VocabularyServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * The possible kinds of parameters to transmit with requests the the
	 * service.
	 */
	private enum Params {
		/**
		 * Each constant's name is the wire name of a request parameter, read through toString(),
		 * so renaming a constant changes what clients must send.
		 */
		action, name, ns, start, size, sort, parse, sortascending;
	}

	/**
	 * Possible sort values.
	 */
	private enum Sort {
		/**
		 * Values come from Sort.valueOf on the raw sort parameter, so a client must send exactly
		 * name, ns or prefix, case included; the prefix constant also names the prefix parameter
		 * of the verify actions in doGet.
		 */
		name, ns, prefix;
	}

	/**
	 * Sorting algorithm for queries.
	 */
	private static class VocabularySorter implements Comparator<VocabularyMetadata> {
		/**
		 * Falls back to name when the request has no sort parameter.
		 */
		private Sort sort;
		private final boolean ascending;
		/**
		 * Needed only for the ns sort, because the metadata holds no URL of its own; the URL is
		 * the manifest key.
		 */
		private final Map<String, VocabularyMetadata> manifest;
		
		public VocabularySorter(Sort sort, boolean ascending, Map<String, VocabularyMetadata> manifest) {
			this.ascending = ascending;
			this.sort = sort == null ? Sort.name : sort;
			this.manifest = manifest;
		}
		
		/**
		 * Scans the whole manifest for the first key whose entry has the same prefix as v, so an
		 * ns sort costs a full scan per comparison; no match throws IllegalArgumentException,
		 * which ends the surrounding Arrays.sort.
		 */
		private String getUrl(VocabularyMetadata v) {
			// we need to do a reverse lookup to get the URL from the prefix
			for (String url : manifest.keySet()) {
				VocabularyMetadata vocab = manifest.get(url);
				// Matching is by prefix, not identity, so entries sharing a prefix all resolve to
				// the first key the map iteration yields.
				if (v.getPrefix().equals(vocab.getPrefix())) {
					return url;
				}				
			}
			throw new IllegalArgumentException("can not determine url for prefix");
		}
		
		@Override
		public int compare(VocabularyMetadata v1, VocabularyMetadata v2) {
			// Every case lowercases both sides; descending order swaps the operands instead of
			// negating the result. Example: titles "beta" and "Alpha" ascending compare "beta" to
			// "alpha", which is positive, so Alpha sorts first.
			switch (sort) {
			case name:
				// A missing title counts as the empty string, so untitled vocabularies come before
				// all titled ones in ascending order.
				String v1title = v1.getTitle(), v2title = v2.getTitle();
				if (v1title == null) {
					v1title = "";
				}
				if (v2title == null) {
					v2title = "";
				}
				if (ascending)
					return v1title.toLowerCase().compareTo(v2title.toLowerCase());
				else
					return v2title.toLowerCase().compareTo(v1title.toLowerCase());
			// Sorts by the namespace URL recovered through the prefix reverse lookup.
			case ns:
				if (ascending)
					return getUrl(v1).toLowerCase().compareTo(getUrl(v2).toLowerCase());
				else
					return getUrl(v2).toLowerCase().compareTo(getUrl(v1).toLowerCase());
			case prefix:
				String v1Prefix = v1.getPrefix();
				String v2Prefix = v2.getPrefix();
				// A missing prefix counts as the empty string, as with titles.
				if (v1Prefix == null) {
					v1Prefix = "";
				}
				if (v2Prefix == null) {
					v2Prefix = "";
				}
				if (ascending)
					return v1Prefix.toLowerCase().compareTo(v2Prefix.toLowerCase());
				else
					return v2Prefix.toLowerCase().compareTo(v1Prefix.toLowerCase());
			// Needed so the method returns on every path, since the compiler does not treat an
			// enum switch as exhaustive.
			default:
				return 0;
			}
		}

	}

	private final static Log logger = LogFactory.getLog(VocabularyServlet.class);

	/**
	 * doGet returns the list of vocabularies in JSON format.
	 *
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Get the servlet parameters, if any, and execute the requested action

		final String action = request.getParameter(Params.action.toString());
		final String nsUrl = request.getParameter(Params.ns.toString());
		final String name = request.getParameter(Params.name.toString());
		// The parameter name comes from the Sort enum, whose constant prints as prefix; only the
		// verify actions read it.
		final String prefix = request.getParameter(Sort.prefix.toString());
		try {
			// Loaded before dispatch, so every branch, the verify actions included, fails with an
			// internal-server-error exception when no manifest is stored.
			final Map<String, VocabularyMetadata> manifest = getVocabularyManifest();
			// verifyadd, in any letter case, answers 409 if any one of namespace URL, title or
			// prefix is already taken, else a JSON success object; an absent or empty name or
			// prefix never matches.
			if (action != null && action.toLowerCase().equals("verifyadd")) {
				final VocabularyMetadata sameUrl = manifest.get(nsUrl);
				final VocabularyMetadata sameName = getVocabularyByName(manifest, name);
				final VocabularyMetadata samePrefix = getVocabularyByPrefix(manifest, prefix);
				if (sameUrl != null || sameName != null || samePrefix != null) {
					sendErrorResponse(HttpServletResponse.SC_CONFLICT,
							Messages.getClientString("VocabularyServlet.duplicateEntryDetected", request), //$NON-NLS-1$
							response);
				} else {
					sendOkResponse(response);
				}
				return;
			} else if (action != null && action.toLowerCase().equals("verifyupdate")) {
				final VocabularyMetadata thisVocab = manifest.get(nsUrl);
				final VocabularyMetadata sameName = getVocabularyByName(manifest, name);
				final VocabularyMetadata samePrefix = getVocabularyByPrefix(manifest, prefix);
				if ((sameName != null && !sameName.equals(thisVocab)) || (samePrefix != null && !samePrefix.equals(thisVocab))) {
					sendErrorResponse(HttpServletResponse.SC_CONFLICT,
						Messages.getClientString("VocabularyServlet.duplicateEntryDetected", request), //$NON-NLS-1$
						response);
				} else {
					sendOkResponse(response);
				}
				return;
			}
			JSONArtifact json;
			// A non-empty ns selects single-object mode, answering with one JSON object instead of
			// the paged array.
			if (nsUrl != null && !nsUrl.isEmpty()) {
				// We were provided with an ns URL, so we will only return data
				// for that specific vocabulary
				json = new JSONObject();
				final VocabularyMetadata vocabulary = manifest.get(nsUrl);
				if (vocabulary == null) {
					sendErrorResponse(HttpServletResponse.SC_NOT_FOUND, MessageFormat.format(
							Messages.getClientString("VocabularyServlet.vocabularyNotFound", request), nsUrl), response); //$NON-NLS-1$
					return;
				}
				json = getJSON(nsUrl, vocabulary);
			} else {
				// We get back *all* the vocabularies in the Manifest.
				json = new JSONArray();
				// An absent sort parameter yields null, which VocabularySorter turns into name.
				Sort sort = request.getParameterMap().containsKey(Params.sort.toString())
					? Sort.valueOf(request.getParameter(Params.sort.toString())) : null;
				boolean ascending = true;
				if (manifest == null) {
					final Object[] arguments = { nsUrl, "Lifecycle Query Engine" };
					sendErrorResponse(
							HttpServletResponse.SC_SERVICE_UNAVAILABLE,
							Constants.AppState.INIT_FAILED.equals(getServletContext().getAttribute("lqe.appState"))
									? MessageFormat.format(Messages.getClientString("VocabularyServlet.error.noService.initFailed",request), arguments) //$NON-NLS-1$ //$NON-NLS-2$
									: MessageFormat.format(Messages.getClientString("VocabularyServlet.error.noService", request), arguments), response); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				try {
					if (request.getParameterMap().containsKey(Params.sortascending.toString())) {
						String saString = request.getParameter(Params.sortascending.toString());
						if (saString != null) {
							// Boolean.valueOf is true only for the text true, so any other value,
							// such as yes, sorts descending.
							ascending = Boolean.valueOf(saString.toLowerCase());
						}
					}
					// Both paging values throw NumberFormatException on non-numeric text, caught
					// below as 400; size defaults to the manifest size, so omitting it returns
					// every entry from start onward.
					int start = getIntParam(request, Params.start.toString(), 0);
					int size = getIntParam(request, Params.size.toString(), manifest.size());
					// The first array element is this counts header, not a vocabulary, so clients
					// must skip it; totalSize is the whole manifest, while index and size echo the
					// requested window rather than the number of entries actually returned.
					JSONObject counts = new JSONObject();
					counts.put("totalSize", manifest.size());
					counts.put("index", start);
					counts.put("size", size);
					((JSONArray) json).add(counts);
					// Copies the manifest values into an array so they can be sorted without
					// touching the map.
					VocabularyMetadata[] vocabulariesArray = manifest.values().toArray(new VocabularyMetadata[manifest.size()]);
					Arrays.sort(vocabulariesArray, new VocabularySorter(sort, ascending, manifest));
					// Returns entries start to start+size-1 of the sorted array, clipped at its
					// end. Example: with 7 vocabularies, start=5 and size=10 return indexes 5 and
					// 6, and start=9 returns only the counts header.
					if (start < vocabulariesArray.length) {
						for(int c = start; c < vocabulariesArray.length && c < start+size; c++){
							((JSONArray)json).add(getJSON(getUrl(manifest, vocabulariesArray[c]), vocabulariesArray[c]));
						}
					}

				} catch (final NumberFormatException e) {
					sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
							Messages.getClientString("VocabularyServlet.invalidPagingValues", request), //$NON-NLS-1$
							response);
					return;
				} catch (final JSONException e) {
					throw new IOException(e);
				}

			}

			// Success. Generate the JSON response

			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			json.write(response.getWriter());
		} catch (final JSONException e) {
			throw new IOException(e);
		}
		// Reached only on the success path; error branches flush inside sendErrorResponse and
		// return early.
		response.flushBuffer();
	}


	/**
	 * Same reverse lookup as VocabularySorter.getUrl: the first manifest key whose entry shares
	 * v's prefix, or IllegalArgumentException when none does.
	 */
	private String getUrl(Map<String, VocabularyMetadata> manifest, VocabularyMetadata v) {
		// we need to do a reverse lookup to get the URL from the prefix
		for (String url : manifest.keySet()) {
			VocabularyMetadata vocab = manifest.get(url);
			if (v.getPrefix().equals(vocab.getPrefix())) {
				return url;
			}				
		}
		throw new IllegalArgumentException("can not determine url for prefix");
	}
	
	/**
	 * Performs a look up of vocabulary metadata by unique vocabulary title
	 * @param manifest The manifest to use.
	 * @param name The vocabulary title to look for.
	 * @return The matching VocabularyMetadata, or null if not found.
	 */
	private VocabularyMetadata getVocabularyByName(Map<String, VocabularyMetadata> manifest, String name) {
		// Matching is exact and case-sensitive, unlike the case-folded title sort.
		if (name == null || name.isEmpty()) {
			return null;
		}
		for(final VocabularyMetadata vocab : manifest.values()) {
			if (vocab.getTitle() != null && vocab.getTitle().equals(name)) {
				return vocab;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first entry whose prefix equals the given one exactly; a null or empty prefix
	 * never matches, and entries without a prefix are skipped because equals(null) is false.
	 */
	private VocabularyMetadata getVocabularyByPrefix(Map<String, VocabularyMetadata> manifest, String prefix) {
		if (prefix == null || prefix.isEmpty()) {
			return null;
		}
		for(final VocabularyMetadata vocab : manifest.values()) {
			if (prefix.equals(vocab.getPrefix())) {
				return vocab;
			}
		}
		return null;
	}

	/**
	 * Reads the vocabulary manifest from the vocabulary store.
	 * 
	 * @return the vocabularies keyed by their namespace URL
	 * @throws HttpInternalServerErrorException
	 *             If no manifest is stored
	 */
	private Map<String, VocabularyMetadata> getVocabularyManifest() throws IOException, JSONException {
		// The store is looked up from the servlet context on every call.
		final IKeyValueStore<VocabStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Vocab);
		final Map<String, VocabularyMetadata> map = VocabularyUtil.getVocabsFromStorage(store);
		if (map == null) {
			throw new HttpInternalServerErrorException(Messages.getServerString("VocabularyServlet.error.manifestNotFound"));
		}
		return map;
	}
	
	/**
	 * Upserts the metadata under the key derived from the namespace URL. It adds the entry when
	 * the get finds nothing, and otherwise sets it at the version just read, so the store can
	 * reject a write if the entry changed between the read and the write; these store errors reach
	 * the HTTP handlers as the declared exceptions.
	 */
	private void putVocabulary(String url, VocabularyMetadata vocab) throws IOException, KeyAlreadyExistsException,
			KeyNotFoundException, VersionMismatchException {
		final IKeyValueStore<VocabStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Vocab);
		final VocabularyMetadataKey key = new VocabularyMetadataKey(url);
		KeyValuePair kvp = null;
		try {
			kvp = store.get(key.toString());
		} catch (KeyNotFoundException e) {
			// a missing entry is added below
		}
		if (kvp == null) {
			try {
				store.add(key.toString(), vocab.toBytes());
			} catch (JSONException e) {
				throw new IOException("An error occured serializing internal metadata for the vocabulary manifest.", e);
			}
		} else {
			try {
				store.set(key.toString(), vocab.toBytes(), kvp.version);
			} catch (JSONException e) {
				throw new IOException("An error occured serializing internal metadata for the vocabulary manifest.", e);
			}
		}
	}

	/**
	 * Deletes the metadata entry at its current version; an absent entry returns quietly, so
	 * deleting an unknown URL is not an error.
	 */
	private void removeVocabulary(String uri) throws IOException, KeyNotFoundException, VersionMismatchException {
		final IKeyValueStore<VocabStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Vocab);
		final VocabularyMetadataKey key = new VocabularyMetadataKey(uri);
		KeyValuePair kvp = null;
		try {
			kvp = store.get(key.toString());
		} catch (KeyNotFoundException e) {
			return;
		}
		store.delete(key.toString(), kvp.version);
	}

	/**
	 * Builds the model from the uploaded stream when url is null, otherwise by fetching url with
	 * the caller's credentials. On success it works out a namespace and title, parks the model in
	 * the temporary store under a fresh random id, and returns name, ns and rdfid; when no model
	 * is built it returns an object holding only an error message.
	 */
	private JSONObject getModelInformation(String url, InputStream inputStream, HttpServletRequest request) throws ClientProtocolException, IOException, JSONException {		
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
			// A fetched vocabulary uses its own URL as the namespace and takes the title the model
			// gives for it.
			if (url != null) {
				final Resource resource = model.getResource(url);
				if (resource != null) {
					shortestNSName = ModelUtil.getVocabularyTitle(model, url);
					shortestNS = url;
				}
			}
			// Otherwise the namespace is the shortest subject URI in the model. Example: subjects
			// urn:v and urn:v#Term give urn:v. Blank-node subjects have no URI and are skipped,
			// and on a tie the first one seen is kept.
			if (shortestNS == null) {
				final ResIterator listSubjectsItr = model.listSubjects();
				while (listSubjectsItr.hasNext()) {
					final Resource firstSubject = listSubjectsItr.next();
					final String nsCandidate = firstSubject.getURI();
					if (nsCandidate!=null && (shortestNS==null || nsCandidate.length()<shortestNS.length())) {
						shortestNS = nsCandidate;
						shortestNSName = ModelUtil.getVocabularyTitle(model, shortestNS);
					}
				}
			}
			
			// Keys are left out rather than set to null when nothing was found; a model with only
			// blank-node subjects, for instance, yields neither name nor ns.
			if (shortestNSName != null) {
				parsedVocab.put("name", shortestNSName);	
			}
			if (shortestNS != null) {
				parsedVocab.put("ns", shortestNS);
			}
			
			// temporarily store the model on the server so we can use it later when user delete or save 
			String guid = UUID.randomUUID().toString();
			// This id is the handle the client sends back as rdfid in the commit POST, in a PUT,
			// or in a DELETE that discards the upload.
			parsedVocab.put("rdfid", guid);
			persistTempVocabulary(model, guid);
			return parsedVocab;
		}

		// Reached when no model could be built, such as an upload that matches none of the tried
		// syntaxes.
		final JSONObject err = new JSONObject();
		err.put("error", Messages.getClientString("VocabularyServlet.invalidSyntaxOrEncoding", request));
		return err;
		
	}
	
	/*
	 * The following methods download the item to an input stream and validate it is parsable to an rdf model.
	 * This model is temporarily stored on the server so we can add or delete it when the user makes the request
	 * to save the vocabulary.
	 */
		
	/**
	 * Given a URL for a vocabulary, download the contents and parse them into a
	 * model.
	 * 
	 * @param url
	 *            The vocab namespace/url/uri to download
	 * @param p Principal
	 * @return a Model with the downloaded stuff in it
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private Model readModel(String url, Principal p) throws ClientProtocolException, IOException {
		// use the user's credentials to do the download
		final HttpClient client = HttpClientManager.getUserHttpClient(p);
		// URI.create throws IllegalArgumentException on a malformed URL, which the catch-all in
		// doPost turns into an error message.
		final URI reqUri = URI.create(url);
		final HttpUriRequest request = new HttpGet(reqUri);
		// Asks for RDF/XML first, Turtle variants at q=0.9 and N-Triples at q=0.8; JSON-LD carries
		// no q value and so ranks at the default of 1.
		request.setHeader("Accept",
				"application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8,application/ld+json");

		// The handler, given the request URI, turns the response into a Model; a new context is
		// made per call, so nothing is shared between downloads through it.
		final Model model = client.execute(request, new RDFModelResponseHandler(reqUri.toString()), new BasicHttpContext());
		return model;
	}
	
	/**
	 * Given a content that can be serialized as a {@link Model}, build a model.
	 * 
	 * @param inputStream
	 *            The {@link InputStream} of the content.
	 * @return Model a model reconstructed from the given stream, or NULL if any
	 *         error occurs while parsing the graph.
	 */
	private Model readModel(final InputStream inputStream) {
		// Download the stream to an ByteArrayOutputStream....
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Copies the whole stream into memory in 10240-byte chunks, so the upload must fit in the
		// heap; it is read once so that each parser attempt below can replay the same bytes.
		final byte[] data = new byte[10240];
		try {
			// A read error ends the copy early and the bytes gathered so far are still parsed, so
			// a cut-off upload either fails every parser or yields only part of a model.
			int read = inputStream.read(data);
			while (read > -1) {
				bos.write(data, 0, read);
				read = inputStream.read(data);
			}
		} catch (final IOException e) {
			// Ignore if we get an error here we want to close the stream and
			// just parse the bytes we have received.
		} finally {
			try {
				// The caller's stream is closed here, whatever the outcome.
				inputStream.close();
			} catch (final IOException e) {
			}
		}

		final byte[] byteArray = bos.toByteArray();
		Model model = null;

		// Try all RDF formats to get an RDF model instance

		// 1. RDF_XML_FORMAT
		ByteArrayInputStream is = new ByteArrayInputStream(byteArray);
		try {
			model = ModelUtil.createDefaultModel().read(is,null, "RDF/XML");
		} catch (final Throwable e) {
			// Ignore the exception, we'll try the other formats
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
			}
		}
		// 2. RDF_XML_ABBREV_FORMAT
		if (model == null) {
			is = new ByteArrayInputStream(byteArray);
			try {
				model = ModelUtil.createDefaultModel().read(is,null, "RDF/XML-ABBREV");
			} catch (final Throwable e) {
				// Ignore the exception, we'll try the other formats
			} finally {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}
		// 3. TURTLE_FORMAT
		if (model == null) {
			is = new ByteArrayInputStream(byteArray);
			try {
				model = ModelUtil.createDefaultModel().read(is,null, "TURTLE");
			} catch (final Throwable e) {
				// Ignore the exception, we'll try the other formats
			} finally {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}
		// 4. N3
		if (model == null) {
			is = new ByteArrayInputStream(byteArray);
			try {
				model = ModelUtil.createDefaultModel().read(is,null, "N3");
			} catch (final Throwable e) {
				// Ignore the exception, we'll try the other formats
			} finally {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}
		// 5. JSON-LD
		if (model == null) {
			is = new ByteArrayInputStream(byteArray);
			try {
				 // Lang.JSONLD.getName() supplies the JSON-LD language name that Model.read takes.
				 model = ModelUtil.createDefaultModel().read(is, null, Lang.JSONLD.getName());
			} catch (final Throwable e) {
				// Ignore the exception, no format could be parsed
			} finally {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		} 

		
		// Null here means every syntax failed; getModelInformation turns that into an error
		// object.
		return model;
	}
	
	/**
	 * Serializes the model into the temporary store under the key built from the guid, through
	 * forceAdd and with no version read first, unlike the writes to the vocabulary store.
	 */
	private void persistTempVocabulary(Model model, String guid) throws IOException {
		final ServletContext sc = getServletContext();
		final IKeyValueStore<TempStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
		setVocabulary(store, guid, model);
	}
	
	/**
	 * Shapes one vocabulary for clients; prefix is always an array, empty when the metadata has
	 * none and otherwise holding its single prefix.
	 */
	private JSONObject getJSON(String uri, VocabularyMetadata vocabulary) throws JSONException {
		final JSONObject o = new JSONObject();
		o.put("name", vocabulary.getTitle());
		o.put("ns", uri);
		JSONArray prefixArray = new JSONArray();
		if (vocabulary.getPrefix() != null) {
			prefixArray.add(vocabulary.getPrefix());
		}
		o.put("prefix", prefixArray);
		return o;
	}

	/**
	 * Gets a single integer-valued parameter of the URI.
	 *
	 * @param request
	 *            The HttpServletRequest instance
	 * @param name
	 *            The name of the parameter
	 * @param defaultInt
	 *            A default value to return if the parameter is missing or null
	 *
	 * @return The value of the parameter, or the default value, if missing or
	 *         null
	 */
	private static int getIntParam(HttpServletRequest request, String name, int defaultInt) {
		// An empty value is not treated as missing: Integer.parseInt("") throws
		// NumberFormatException, which doGet answers with 400.
		final String value = request.getParameter(name);

		if (value != null) {
			return Integer.parseInt(value);
		}

		return defaultInt;
	}

	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Refuses with 409 while the backup state kept in the config store reports running, before
		// anything is read from the request.
		final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
		if (BackupUtils.getState(store).isRunning()) {
			try {
				sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.backup", request), response);
				return;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		
		try {

			// Multipart requests are the first step, which parses and parks an upload; any other
			// request is read as the JSON commit of the second step.
			if (ServletFileUpload.isMultipartContent(request)) {
				// this is a flat-file upload or URL download, from the Add
				// Vocabulary UI
				final FileItemFactory factory = new DiskFileItemFactory();
				final ServletFileUpload upload = new ServletFileUpload(factory);
				final List<?> inputList = upload.parseRequest(request);

				if (inputList != null) {
					if (inputList.size() > 0) {
						FileItem urlItem = null;
						FileItem fileItem = null;
						Boolean isFileUpload = null;

						// Only three form fields matter: documentType picks file or url mode,
						// urlInput holds the URL and fileText the uploaded content. Other fields
						// are ignored, and a repeated field keeps its last occurrence.
						for (final Object object : inputList) {
							if (object instanceof FileItem) {
								final FileItem input = (FileItem) object;

								if (input.getFieldName().equals("documentType")) {
									if ("file".equals(input.getString())) {
										isFileUpload = Boolean.TRUE;
									} else if ("url".equals(input.getString())) {
										isFileUpload = Boolean.FALSE;
									}
								} else if (input.getFieldName().equals("urlInput")) {
									urlItem = input;
								} else if (input.getFieldName().equals("fileText")) {
									fileItem = input;
								}

							}
						}

						// Without a documentType of exactly file or url, the request falls through
						// to the generic 400 further down.
						if (isFileUpload != null) {
							JSONObject responseJson = null;

							// Every outcome, failures included, is answered with status 200 and an
							// HTML page; an error travels inside the JSON under an error key.
							try {
								if (isFileUpload) {
									if (fileItem != null) {
										responseJson = getModelInformation(null, fileItem.getInputStream(), request);
									} else {
										responseJson = new JSONObject();
										responseJson.put("error", Messages.getClientString("VocabularyServlet.error.noVocabularyUploaded", request));
									}
								} else if (urlItem != null) {
									responseJson = getModelInformation(urlItem.getString(), null, request);
								} else {
									responseJson = new JSONObject();
									responseJson.put("error", Messages.getClientString("VocabularyServlet.error.noVocabularyUrl", request));
								}
							} catch (final IOException e) {
								// Includes the exception text, such as a failed download's
								// message, in the error.
								responseJson = new JSONObject();
								try {
									responseJson.put("error", MessageFormat.format(Messages.getClientString("VocabularyServlet.error.exceptionGettingContents", request),
											e.getMessage())); //$NON-NLS-1$
								} catch (final JSONException e1) {
									// the response is still written below
								}
							} catch (final JenaException e) {
								// A Jena error becomes the generic invalid-vocabulary message,
								// without the exception text.
								responseJson = new JSONObject();
								try {
									responseJson.put("error", Messages.getClientString("VocabularyServlet.vocabularyInvalid", request)); //$NON-NLS-1$ //$NON-NLS-2$
								} catch (final JSONException e1) {
									// the response is still written below
								}
							} catch (final Exception e) {
								// The catch-all also covers runtime errors, such as a malformed
								// URL rejected by URI.create.
								responseJson = new JSONObject();
								try {
									responseJson.put("error", MessageFormat.format(Messages.getClientString("VocabularyServlet.error.exceptionProcessingContents", request),
											e.getMessage())); //$NON-NLS-1$
								} catch (final JSONException e1) {
									// the response is still written below
								}
							} finally {
								// The finally block writes the reply even when a catch branch
								// failed to put its message, in which case the object goes out
								// with no error key.
								response.setStatus(HttpServletResponse.SC_OK);
								response.setContentType("text/html");
								// The compact JSON is escaped into a textarea inside an HTML page,
								// matching the text/html type set above.
								response.getWriter().write(getDojoIoIframeWrapped(responseJson.toString(false)));
								response.flushBuffer();
							}
							return;
						}
					}
				}
			} else {

			try {
				// Read the json as a byte array.
				final JSONObject trsJson = new JSONObject(new InputStreamReader(request.getInputStream(), Consts.UTF_8));


				// prefix arrives as one comma-separated string, which is split further down.
				final String name = trsJson.getString("name");
				final String uri = trsJson.getString("ns");
				final String prefixes = trsJson.getString("prefix");
				final String rdfId = trsJson.getString("rdfid");
				// All four fields must be non-empty; otherwise the request falls to the generic
				// 400 at the bottom.
				if (name != null && !name.isEmpty() && uri != null && !uri.isEmpty() && rdfId != null && !rdfId.isEmpty() && prefixes != null && !prefixes.isEmpty()) {
					// Get the model, if null return error
					Model rdfModel = getTempVocabulary(rdfId);
					// getTempVocabulary also deletes the parked model, so an id can be committed
					// only once; after any failure below, the client must upload again to retry.
					if (rdfModel != null) {
						List<String> prefixList = new ArrayList<String>();
						// Tokens are trimmed, and only the first becomes the stored prefix.
						// Example: "foo, bar" stores foo and drops bar.
						StringTokenizer st = new StringTokenizer(prefixes, ",");
						while (st.hasMoreTokens()) {
							prefixList.add(st.nextToken().trim());
						}
						// A new vocabulary has a null local path; PUT instead keeps the stored
						// one.
						final VocabularyMetadata newNS = new VocabularyMetadata(name, null, prefixList.isEmpty() ? null : prefixList.get(0));
					
						try {
							// validate the URI
							validateNamespaceUri(uri, request);
							// The URI is checked before anything is written. The model is then
							// stored before the metadata, so when the metadata write fails, the
							// handlers below delete the model key for this URI again.
							updateModel(rdfModel, uri);
							putVocabulary(uri, newNS);
							// Answers 201 with no body.
							response.setStatus(HttpServletResponse.SC_CREATED);
						} catch(URISyntaxException ex) {
							// An invalid or relative ns reuses the uploaded-vocabulary-not-found
							// message, and the parked model is already consumed.
							sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
									Messages.getClientString("VocabularyServlet.error.uploadedVocabNotFound", request),
									response);

						} catch (KeyAlreadyExistsException e) {
							logger.error("", e);
							sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.exists", request), response);
							try {
								removeModel(uri);
							} catch (Exception ex) {
								logger.error("", ex);
							}
						} catch (KeyNotFoundException e) {
							logger.error("", e);
							sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.notfound", request), response);
							try {
								removeModel(uri);
							} catch (Exception ex) {
								logger.error("", ex);
							}
						} catch (VersionMismatchException e) {
							logger.error("", e);
							sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.version", request), response);
							try {
								removeModel(uri);
							} catch (Exception ex) {
								logger.error("", ex);
							}
						}
						
						return;
					} else {
						// The rdfid is unknown or was already used.
						sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
								Messages.getClientString("VocabularyServlet.error.uploadedVocabNotFound", request),
								response);

						return;
					}
				}

			} catch (final JSONException e) {
				throw new IOException(e);
			}
			}
			// If we got to here, the request is invalid
			try {
				// Reached for a multipart request without a usable documentType, an empty
				// multipart list, or a JSON body with any required field empty.
				sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
						Messages.getClientString("VocabularyServlet.error.invalidRequest", request),
						response);
			} catch (final JSONException e) {
				throw new IOException(e);
			}
		} catch (final FileUploadException e) {
			try {
				// A malformed multipart body answers 400 with the library's own message text.
				sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), response);
			} catch (final JSONException e2) {
				throw new IOException(e2);
			}

		}
	}

	/**
	 * Adds to the given model one triple naming the provider of the namespace resource, so the
	 * stored model carries this triple for the namespace. It then upserts the serialized model
	 * under the model key for uri, reading the version before setting it as putVocabulary does.
	 */
	private void updateModel(Model model, String uri)
			throws KeyValueStoreException, JenaException, KeyNotFoundException, VersionMismatchException, KeyAlreadyExistsException {
		// The RDF model doesn't contain the tracked resource url or vocabulary url.
		// Instead of requiring the user to enter it, set it here

			model.add(model.createResource(uri),
					model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"),
					Constants.LQE_VOCAB_PROVIDER);

		// Uses the model key for uri, separate from the metadata key that putVocabulary writes.
		final VocabularyModelKey key = new VocabularyModelKey(uri);
		final IKeyValueStore<VocabStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Vocab);
		KeyValuePair kvp = null;
		try {
			kvp = store.get(key.toString());
		} catch (KeyNotFoundException e) {
			// No stored model means a new vocabulary: add it and return, skipping the versioned
			// set.
			store.add(key.toString(), ModelUtil.serializeModel(model));
			return;
		}
		store.set(key.toString(), ModelUtil.serializeModel(model), kvp.version);
	}

	/**
	 * Deletes the stored model for uri at its current version and does nothing when none is
	 * stored; DELETE uses it, and so do the error paths that undo a model write after a failed
	 * metadata write.
	 */
	private void removeModel(String uri)
			throws KeyValueStoreException, KeyNotFoundException, VersionMismatchException {
		final IKeyValueStore<VocabStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Vocab);
		final VocabularyModelKey key = new VocabularyModelKey(uri);
		KeyValuePair kvp = null;
		try {
			kvp = store.get(key.toString());
		} catch (KeyNotFoundException e) {
			return;
		}
		store.delete(key.toString(), kvp.version);
	}
	
	/**
	 * Reads and removes a temporarily stored model.
	 * 
	 * @return the model, or null if none is stored under the id
	 */
	private Model getTempVocabulary(String rdfId) throws KeyValueStoreException {
		// Reads, then deletes, so each parked model can be fetched once; an id with no entry gives
		// null instead of an exception. Example: a commit with rdfid X consumes it, and a second
		// commit with X gets 400.
		final ServletContext sc = getServletContext();
		final IKeyValueStore<TempStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
		Model vocabulary;
		try {
			vocabulary = getVocabulary(store, rdfId);
		} catch (KeyNotFoundException e) {
			return null;
		}
		deleteVocabulary(store, rdfId);
		return vocabulary;
	}
	
	/**
	 * Escapes &, < and > in that order; & has to go first, or the & in the inserted &lt; and &gt;
	 * would be escaped again. Example: a<b becomes a&lt;b, not a&amp;lt;b.
	 */
	private String getDojoIoIframeWrapped(String content) {
		// escape markup so the content cannot close the textarea
		final String escaped = content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return new StringBuilder("<html><body><textarea>")
				.append(escaped)
				.append("</textarea></body></html>")
				.toString();
	}
	
	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Same backup guard as doPost: writes are refused with 409 while a backup runs.
		final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
		if (BackupUtils.getState(store).isRunning()) {
			try {
				sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.backup", request), response);
				return;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		try {
			// Parse out the JSON
			JSONObject trsJson = new JSONObject(new InputStreamReader(request.getInputStream(), "UTF-8"));
				
			// Unlike the commit POST, fields are optional here: a PUT may replace only the model
			// (rdfid), only the metadata (name and prefix), or both.
			final String name = trsJson.optString("name");
			final String uri = trsJson.optString("ns");
			final String prefixes = trsJson.optString("prefix");
			final String rdfId = trsJson.optString("rdfid");

			// Fail if the URI or the data to update is missing
			if (uri != null && (name != null || rdfId != null)) {
				final Map<String, VocabularyMetadata> manifest = getVocabularyManifest();
				// Only a vocabulary already in the manifest can be updated; an unknown ns gives
				// 404, and nothing is written.
				VocabularyMetadata updateNS  = manifest.get(uri);
				if (updateNS != null) {

					// A failure in this model step sends an error response but does not return, so
					// the metadata step below still runs afterwards.
					if (rdfId != null) {
						// Get the model, if null return error
						Model rdfModel = getTempVocabulary(rdfId);
						if (rdfModel != null) {
							try {
								// Overwrites the existing model at its current version, first
								// adding the provider triple.
								updateModel(rdfModel, uri);
							} catch(JenaException ex) {
								sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
										Messages.getClientString("VocabularyServlet.error.badUpdateRequest", request),
										response);
								try {
									removeModel(uri);
								} catch (Exception e) {
									logger.error("", e);
								}
							} catch (KeyNotFoundException e) {
								logger.error("", e);
								sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.notfound", request), response);
								try {
									removeModel(uri);
								} catch (Exception ex) {
									logger.error("", ex);
								}
							} catch (VersionMismatchException e) {
								logger.error("", e);
								sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.version", request), response);
								try {
									removeModel(uri);
								} catch (Exception ex) {
									logger.error("", ex);
								}
							} catch (KeyAlreadyExistsException e) {
								sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.exists", request), response);
								try {
									removeModel(uri);
								} catch (Exception ex) {
									logger.error("", ex);
								}
							}
						} else {
							sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
									Messages.getClientString("VocabularyServlet.error.uploadedVocabNotFound", request),
									response);
						}
					}

					// Rebuilds the metadata from the new name and the first prefix while keeping
					// the stored local path; an absent or empty prefix leaves the new metadata
					// with no prefix. When name is absent, the stored metadata is written back
					// unchanged.
					if (name != null) {
						List<String> prefixList = new ArrayList<String>();
						if (prefixes != null) {
							StringTokenizer st = new StringTokenizer(prefixes, ",");
							while (st.hasMoreTokens()) {
								prefixList.add(st.nextToken().trim());
							}
						}
						updateNS = new VocabularyMetadata(name, updateNS.getLocalPath(), prefixList.isEmpty() ? null : prefixList.get(0));
					}
					
					try {
						// validate the URI
						validateNamespaceUri(uri, request);
						
						// The metadata key already exists here, so putVocabulary takes its
						// versioned set path.
						putVocabulary(uri, updateNS);
						// Once an error response has been flushed, the servlet container ignores
						// this status change.
						response.setStatus(HttpServletResponse.SC_OK);
					} catch (KeyAlreadyExistsException e) {
						logger.error("", e);
						sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.exists", request), response);
						try {
							removeModel(uri);
						} catch (Exception ex) {
							logger.error("", ex);
						}
					} catch (KeyNotFoundException e) {
						logger.error("", e);
						sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.notfound", request), response);
						try {
							removeModel(uri);
						} catch (Exception ex) {
							logger.error("", ex);
						}
					} catch (VersionMismatchException e) {
						logger.error("", e);
						sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.createVocabulary.version", request), response);
						try {
							removeModel(uri);
						} catch (Exception ex) {
							logger.error("", ex);
						}
					} catch(URISyntaxException ex) {
						// An invalid or relative ns gives 400.
						sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
								Messages.getClientString("VocabularyServlet.error.badUpdateRequest", request),
								response);
					}
				} else {
					sendErrorResponse(HttpServletResponse.SC_NOT_FOUND, MessageFormat.format(
							Messages.getClientString("VocabularyServlet.error.noVocabularyAtUrl", request), uri), response); //$NON-NLS-1$
				}

			} else {
				sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
						Messages.getClientString("VocabularyServlet.error.badUpdateRequest", request),
						response);
			}
				
			return;
		} catch (final JSONException e) {
			throw new IOException(e);
		}
	}
	
	@Override
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Same backup guard as doPost and doPut.
		final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
		if (BackupUtils.getState(store).isRunning()) {
			try {
				sendErrorResponse(HttpServletResponse.SC_CONFLICT, Messages.getClientString("VocabularyServlet.error.backup", request), response);
				return;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		try {
			// Reads the JSON body with the platform default charset; url takes precedence over
			// rdfid when both are present.
			final JSONObject obj = new JSONObject(new InputStreamReader(request.getInputStream()));
			if (obj.containsKey("url")) {
				final String ns = obj.getString("url");
				try {
					// Metadata is removed before the model; both removals ignore absent keys, so
					// deleting an unknown url still answers 200.
					removeVocabulary(ns);
					removeModel(ns);
					response.setStatus(HttpServletResponse.SC_OK);
					
				} catch (KeyNotFoundException e) {
					// The store reported a missing key or a changed version during the delete; the
					// answer is 409 with no body.
					logger.error(e);
					response.setStatus(HttpServletResponse.SC_CONFLICT);
				} catch (VersionMismatchException e) {
					logger.error(e);
					response.setStatus(HttpServletResponse.SC_CONFLICT);
				}
			} else if (obj.containsKey("rdfid")) {
				final String id = obj.getString("rdfid");
				if (id != null && id.length() > 0) {
					// reading the temporary model also removes it
					getTempVocabulary(id);
				}	
				
				// Discarding a parked upload always answers 200, even when the id was unknown or
				// empty.
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				// With neither url nor rdfid, the answer is 400 with no body.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
			
		} catch (final JSONException e) {
			throw new IOException(e);
		}

		return;
	}
	
	/**
	 * Sends an error response.
	 * 
	 * @param httpCode
	 *            The HTTP response code returned from the request
	 * @param message
	 *            The error message
	 * @param response
	 *            The response object to write to
	 * @throws IOException
	 * @throws JSONException
	 */
	private void sendErrorResponse(int httpCode, String message, HttpServletResponse response) throws IOException, JSONException {
		// Writes a compact JSON object with a single error key and flushes, which commits the
		// response, so later status changes by the caller no longer reach the client.
		response.setStatus(httpCode);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		final JSONObject errObj = new JSONObject();
		errObj.put("error", message);
		response.getWriter().write(errObj.toString(false));
		response.flushBuffer();
	}

	private void sendOkResponse(HttpServletResponse response) throws IOException, JSONException {
		// The success body that the verify actions answer with.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		final JSONObject obj = new JSONObject();
		obj.put("success", "OK");
		response.getWriter().write(obj.toString(false));
		response.flushBuffer();
	}

	/**
	 * Reads the parked model's bytes under the guid key and deserializes them;
	 * KeyNotFoundException passes through so that getTempVocabulary can map a missing id to null.
	 */
	private Model getVocabulary(IKeyValueStore<TempStoreId> store, String id) throws KeyValueStoreException,
			KeyNotFoundException {
		final String key = generateStorageKey(id);
		final ByteArrayInputStream result = new ByteArrayInputStream(store.get(key).value);
		return ModelUtil.deserializeModel(result);
	}

	private void setVocabulary(IKeyValueStore<TempStoreId> store, String id, Model model) throws KeyValueStoreException {
		final String key = generateStorageKey(id);
		store.forceAdd(key, ModelUtil.serializeModel(model));
	}

	private void deleteVocabulary(IKeyValueStore<TempStoreId> store, String id) throws KeyValueStoreException {
		final String key = generateStorageKey(id);
		store.forceDelete(key);
	}

	/**
	 * Every temporary-store read, write and delete in this servlet builds its key here, from the
	 * fixed type name vocabulary and one guid parameter, so the three agree on the key for an id.
	 */
	private String generateStorageKey(String id) {
		final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("guid", id);
		return StorageKeyFactory.createStorageKey("vocabulary", params);
	}

	/**
	 * The methods that are allowed from this servlet
	 */
	@Override
	protected String[] getAllowedMethods() {
		// Lists the four verbs whose handlers this servlet overrides.
		return new String[] { "GET", "POST", "PUT", "DELETE" };
	}
	
	/**
	 * Check that a string is a valid URI, and that it is an absolute URI.
	 * 
	 * @param uriString
	 *            The URI string to validate.
	 * @param request
	 *            The request used to localize the error message
	 * @throws URISyntaxException
	 *             If the URI given is invalid
	 */
	public static void validateNamespaceUri(String uriString, HttpServletRequest request) throws URISyntaxException {
		// new URI throws URISyntaxException for malformed text, and a reference that parses but
		// has no scheme, such as vocab#, is rejected as well. Example: urn:x passes.
		final URI uri = new URI(uriString);
		if (!uri.isAbsolute()) {
			throw new URISyntaxException(uriString, Messages.getClientString("VocabularyServlet.absoluteUriError", request));
		}
	}

}
