/*
 * Exports process descriptions and practices from the storage service into files in a directory,
 * rewriting storage and front-side links into placeholder form as it goes. `export` dispatches by
 * type. A process-description export gathers the practices to include, records their front-side
 * URIs in `exportedResources`, and only then writes each practice, the model and its text
 * contents. `prepareRichTextForExport` rewrites a link only when its target is already in
 * `exportedResources`, so recording must come before writing. The set is never cleared, so later
 * exports on the same instance also rewrite links to resources recorded by earlier ones.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.app.util.FileUtil;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ResourceHelper;
import com.ibm.team.process.internal.authoring.app.util.ResourceTypes;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IURIConverter;
import com.ibm.team.process.internal.authoring.jfs.views.AttachmentView;
import com.ibm.team.process.internal.authoring.jfs.views.PracticeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Exporter {

	/**
	 * Names of child elements whose text `prepareForExport(Document)` leaves untouched.
	 */
	private static final Set<String> nonTextFields = new HashSet<String>(Arrays.asList("shared", "default", "nls"));
	
	private static final String NO_NAME        = "NoName";
	/**
	 * Separator between an owner URL and its attachment path; `getAttachmentOwnerUrl` cuts at its
	 * first occurrence.
	 */
	private static final String ATTACHMENT_SEGMENT = "/attachments/";
	
	private AbstractProcessAuthoringJfsClient jfsClient;
	/**
	 * Front-side URIs of every resource recorded for export so far; it decides which rich-text
	 * links and images are turned into placeholders.
	 */
	private HashSet<String> exportedResources = new HashSet<String>();
	
	public Exporter(AbstractProcessAuthoringJfsClient jfsClient) {
		this.jfsClient = jfsClient;
	}
	
	/**
	 * Returns everything after the last slash. A URI with no slash comes back whole, because
	 * `lastIndexOf` gives -1 and `substring(0)` follows; a trailing slash gives an empty id.
	 */
	public static String getResourceId(String uri) {
		return uri.substring(uri.lastIndexOf('/')+1);
	}
	
    /**
     * Scans every RDF link match, where group 2 is the URI. Only URIs under the storage base URL
     * are rewritten. Unmatched text and links outside the base are copied unchanged by the
     * following `appendReplacement` or `appendTail`.
     */
    public static final String prepareForExport(String xml, IURIConverter converter) {

        Matcher matcher = ResourceHelper.PATTERN_RDF_LINK.matcher(xml);
        
        int pathIndex = converter.getStorageBaseURL().length()-1; //the path `/xxxx` starts from this index, use it to split the URI
        
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String uri = matcher.group(2);
            if (uri.startsWith(converter.getStorageBaseURL())) {
                // The backslash makes `appendReplacement` emit a literal dollar sign instead of
                // reading a group reference. `substring(pathIndex)` keeps the base URL's last
                // character, so with a 20-character base the placeholder is followed by text from
                // index 19 onward.
                uri = "\\${storage-service-url}" + uri.substring(pathIndex);
                // Rebuilds the whole match from the original text around group 2, so only the URI
                // part changes.
                StringBuilder replacement = new StringBuilder(xml.substring(matcher.start(), matcher.start(2)))
                                                  .append(uri)
                                                  .append(xml.substring(matcher.end(2), matcher.end()));
                matcher.appendReplacement(sb, replacement.toString());
            }
        }
        matcher.appendTail(sb);
        
        return sb.toString();
    }
    
    /**
     * Unescapes the text, then makes two passes: first over links, using the first href inside
     * each, then over image references in the text the first pass produced. An href is rewritten
     * to the `process-authoring-context` placeholder only if it starts with the front-side base
     * URL or base path and its fully qualified form is in `exportedResources`.
     */
    public String prepareRichTextForExport(String text, IURIConverter converter) {
    	text = XMLHelper.unescapeXML(text);
    	
    	//replace the link field first
        Matcher matcher = ResourceHelper.PATTERN_LINK.matcher(text);

        StringBuffer sb = new StringBuffer();
        
        String frontSideBaseUrl = converter.getFrontSideBaseURL();
        // `index1` and `index2` keep the base's last character when the placeholder is prefixed,
        // while `index + 1` skips the whole base when a relative href is completed.
        int index1 = frontSideBaseUrl.length()-1; //the path starts from this index, use it to split the URI
        int index2 = converter.getFrontSideBasePath().length()-1;
        
        while (matcher.find()) {
            String link = matcher.group(2);
            
            Matcher m2 = ResourceHelper.PATTERN_HREF.matcher(link);
            
            if (m2.find()) {
            	String href = m2.group(1);
            	String fullQualifiedUrl = href;
            	
            	int index = -1;
            	if (href.startsWith(frontSideBaseUrl)) {
            		index = index1;
            	} else if (href.startsWith(converter.getFrontSideBasePath())) {
            		index = index2;
            		// A base-path href is expanded onto the base URL, so the relative and absolute
            		// forms of one resource look up the same key in `exportedResources`.
            		fullQualifiedUrl = frontSideBaseUrl+href.substring(index+1);
            	}
            	
            	// `index` stays -1 for hrefs outside both bases; those links are never rewritten,
            	// even if listed.
            	if (exportedResources.contains(fullQualifiedUrl) && index != -1) {
            		
            		href = "\\${process-authoring-context}"+href.substring(index);
            	
            		String m2Replacement = new StringBuilder(link.substring(m2.start(), m2.start(1)))
            				                      .append(href)
            				                      .append(link.substring(m2.end(1), m2.end()))
            				                      .toString();
            		
            		StringBuffer sbLink = new StringBuffer();
            		// Only the first href inside the link is replaced; `appendTail` copies the
            		// rest of the link text unchanged.
            		m2.appendReplacement(sbLink, m2Replacement);
            		m2.appendTail(sbLink);
            		
            		String replacement = new StringBuilder(text.substring(matcher.start(), matcher.start(2)))
            		                                      .append(sbLink)
            		                                      .append(text.substring(matcher.end(2), matcher.end()))
            		                                      .toString();
            		
            		// The assembled link already holds a literal `${...}` and arbitrary link text.
            		// Doubling backslashes and escaping dollars makes the outer
            		// `appendReplacement` copy it verbatim instead of reading group references.
            		replacement = replacement.replace("\\", "\\\\").replace("$", "\\$");
            		matcher.appendReplacement(sb, replacement);
            	}
            }
        }
        matcher.appendTail(sb);
        
        text = sb.toString();
        
        // Runs on the output of the link pass, so links rewritten above are not matched twice by
        // this pattern unless they are also image references.
        matcher = ResourceHelper.PATTERN_IMG_REF.matcher(text);
        
        sb = new StringBuffer();
        while (matcher.find()) {
            String href = matcher.group(2);
            
            String fullQualifiedUrl = href;
            
            int index = -1;
        	if (href.startsWith(frontSideBaseUrl)) {
        		index = index1;
        	} else if (href.startsWith(converter.getFrontSideBasePath())) {
        		index = index2;
        		fullQualifiedUrl =frontSideBaseUrl+ href.substring(index+1);
        	}
                    	
        	// An image stored under an attachment is also rewritten when only its owner was
        	// exported. For example, `<owner>/attachments/<id>` is checked both as itself and as
        	// `<owner>`.
        	String ownerUrl = getAttachmentOwnerUrl(fullQualifiedUrl);
        	
            if ((exportedResources.contains(fullQualifiedUrl) || (ownerUrl != null && exportedResources.contains(ownerUrl))) && index != -1) {
            	
            	// The backslash-dollar form makes `appendReplacement` write a literal
            	// `${process-authoring-context}`, followed by the path from the base's last
            	// character on.
            	href = "\\${process-authoring-context}"+href.substring(index);
            	
        		String replacement = new StringBuilder(text.substring(matcher.start(), matcher.start(2)))
                                 .append(href)
                                 .append(text.substring(matcher.end(2), matcher.end()))
                                 .toString();
            	
            	matcher.appendReplacement(sb, replacement);
            }
        }
        matcher.appendTail(sb);
        
        return sb.toString();
    }
    
    /**
     * Returns the URL text before the first `/attachments/`, or null when the segment is absent.
     * The caller checks for null before using the result.
     */
    private String getAttachmentOwnerUrl(String attachmentUrl) {
    	
    	int index = attachmentUrl.indexOf(ATTACHMENT_SEGMENT);
    	
    	if (index != -1) {
    		return attachmentUrl.substring(0, index);
    	}
    	
    	return null;
    }
	
    /**
     * Mutates and returns the same DOM. It rewrites the root `rdf:about` and, among direct
     * children only, the `rdf:resource` of `owner`. Every other child not in `nonTextFields` with
     * non-blank text goes through the rich-text rewriting, and `setTextContent` then replaces its
     * child nodes with a single text node. Deeper descendants are not visited.
     */
    public Document prepareForExport(Document doc, IURIConverter converter) {
    	int index = converter.getStorageBaseURL().length()-1; //the path `/xxxx` starts from this index, use it to split the URI
    	
    	// DOM returns an empty string for a missing attribute, so a root without `rdf:about` fails
    	// `startsWith` and is left alone.
    	String uri =doc.getDocumentElement().getAttribute("rdf:about");
        if (uri.startsWith(converter.getStorageBaseURL())) {
            // A plain `${` suffices here because DOM attributes are set directly, not through a
            // regex replacement.
            uri = "${storage-service-url}" + uri.substring(index);
            doc.getDocumentElement().setAttribute("rdf:about", uri);
        }
    	
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        // The length is read once. That is safe because the loop edits children in place and never
        // adds or removes any.
        int len = nodeList.getLength();
        
        
        for (int i=0; i<len; i++) {
        	Node node = nodeList.item(i);
        	
            if (node instanceof Element) {
            	Element element = (Element)node;
            	if (!nonTextFields.contains(element.getTagName())) {
            		if (element.getTagName().equals("owner")) {
            			uri = element.getAttribute("rdf:resource");
            			if (uri.startsWith(converter.getStorageBaseURL())) {
            				uri = "${storage-service-url}" + uri.substring(index);
            				element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri);
            			}
            		} else {
            			String text = element.getTextContent();
            			// Whitespace-only elements are skipped so their formatting stays as
            			// fetched.
            			if (text.trim().length() > 0) {
            				text = prepareRichTextForExport(text, converter);
            				element.setTextContent(text);
            			}
            		}
            	}
            }
        }
    
    	return doc;
    }
    
    /**
     * Rewrites the root `rdf:about` and the `owner` and `content` resource URIs in place, like the
     * method above, but leaves other text alone. It returns a view built from the URIs as they
     * were before rewriting, plus the trimmed `path` text. The caller relies on the view's
     * original content URI to fetch the attachment body.
     */
    public static AttachmentView prepareAttachmentForExport(Document doc, IURIConverter converter) {
    	int index = converter.getStorageBaseURL().length()-1; //the path `/xxxx` starts from this index, use it to split the URI
    	
    	String uri =doc.getDocumentElement().getAttribute("rdf:about");
        if (uri.startsWith(converter.getStorageBaseURL())) {
            uri = "${storage-service-url}" + uri.substring(index);
            doc.getDocumentElement().setAttribute("rdf:about", uri);
        }
    	
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        int len = nodeList.getLength();
        
        
        AttachmentView view = new AttachmentView();
        for (int i=0; i<len; i++) {
        	Node node = nodeList.item(i);
        	
            if (node instanceof Element) {
            	Element element = (Element)node;
            	
        		boolean isContentUrl = false;
        		boolean isOwnerUrl = false;
        		
            	// Short-circuit evaluation leaves `isContentUrl` false whenever the tag is
            	// `owner`; the flags choose which view setter receives the unrewritten URI.
            	if ((isOwnerUrl = element.getTagName().equals("owner")) || (isContentUrl = element.getTagName().equals("content"))) {
            		uri = element.getAttribute("rdf:resource");
            		
            		if (isContentUrl) {
                		view.setContentURI(uri);
            		} else if (isOwnerUrl){
            			view.setOwnerURI(uri);
            		}
            		
        			if (uri.startsWith(converter.getStorageBaseURL())) {
        				uri = "${storage-service-url}" + uri.substring(index);
        				element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri);
        			}
            	} else if (element.getTagName().equals("path")) {
            		view.setPath(element.getTextContent().trim());
            	}
            }
        }
    
    	return view;
    }

    /**
     * Wraps any failure from the client's existence check so callers see only
     * `ProcessAuthoringException`.
     */
    private boolean exists(String url) throws ProcessAuthoringException {
    	try {
    		return jfsClient.exists(url);
    	} catch (Exception e) {
    		throw new ProcessAuthoringException(e);
    	}
    }
    
	/**
	 * Per the existing comments, type 1 exports a practice and type 3 a process description; every
	 * other type returns null without exporting anything.
	 */
	public String export(String resourceId, int resourceType, File exportDir) throws ProcessAuthoringException {
		switch(resourceType) {
		case 1: // practice
			return exportPractice(resourceId, exportDir);		
		case 3: // process description
			return exportProcessDescription(resourceId, exportDir);
		}
		
		return null;
	}
    
    /**
     * Converts an HTTP status failure into a `ServiceException` carrying the status code, and
     * other I/O, URI or HTTP failures into `ProcessAuthoringException`.
     */
    public String exportProcessDescription(String resourceId, File exportDir) throws ProcessAuthoringException {
    	try {
    		return doExportProcessDescription(resourceId, exportDir);
    	} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		}
    }
    
    /**
     * Fetches the model and collects practice ids from the process's private practices and from
     * the model's `practice` references. It records all their storage URIs, writes each practice,
     * writes the model file, then writes each text content of the model. It returns the title part
     * used in the file names.
     */
    private String doExportProcessDescription(String resourceId, File exportDir) throws ProcessAuthoringException, IOException, URISyntaxException, HttpException {

        String storageUrl = jfsClient.getProcessDescriptionStorageURL()+'/'+resourceId;

        HttpResponse getResponse = jfsClient.getResponse(storageUrl);
        // Uses the client's strict check, so a missing model aborts the export, unlike the lenient
        // `checkResponse` used for child resources.
        jfsClient.checkResponse(getResponse);
        String modelXml = jfsClient.getResponseString(getResponse);
        
        HashSet<String> exportedPracticeIds = new HashSet<String>(); //the resource ids of the practices that will be exported
        HashMap<String,List<String>> exportedPracticeMap = new HashMap<String,List<String>>(); // Map< resourceId, List<storageURL>>
        
        // The model's own front-side URI is recorded first, so rich text linking back to the
        // process description is rewritten as well.
        addExportedResources(Collections.singletonList(storageUrl));
        
        //by default, export all the private practices owned by this process
        List<? extends PracticeView> list;
		try {
			list = QueryHelper.getPrivatePractices(storageUrl, "en", jfsClient, null, -1);
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
        
        for (PracticeView view : list) {
        	String practiceId = getResourceId(view.getUri());
        	exportedPracticeIds.add(practiceId);
        }
        
        Document doc = XMLHelper.constructDocument(modelXml);
        // `setModified` mutates `doc` in place, so the `practice` lookup below reads the same
        // parsed model.
        modelXml = XMLHelper.toXML(setModified(doc, isModified(storageUrl)));
        
        //automatically include the practices referenced from the model
        List<? extends Node> nodeList = XmlUtil.getNodes(doc.getDocumentElement().getChildNodes(), "practice", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
        for (Node node : nodeList) {
        	if (node instanceof Element) {
        		String url = ((Element)node).getAttribute("rdf:resource");
        		if (url.length() != 0) {
        			// Only referenced practices that still exist are added. The set merges them
        			// with the private practices, so a practice found both ways is exported once.
        			if (exists(url)) {
            			String practiceId = getResourceId(url);
            			exportedPracticeIds.add(practiceId);
        			}
        		}
        	}
        }
        
        // Every practice's URIs are recorded before any practice is written, so cross-links
        // between practices are rewritten whatever order the map iterates in.
        for (String practiceId : exportedPracticeIds) {
        	List<String> uriList = QueryHelper.getAllStorageResourceURLsOfPractice(practiceId, jfsClient);
        	exportedPracticeMap.put(practiceId, uriList);
        	addExportedResources(uriList);
        }
        
        for (String practiceId : exportedPracticeMap.keySet()) {
        	doExportPractice(practiceId, exportDir, exportedPracticeMap.get(practiceId));
        }
        
        File file;
        Map<String, String> uriToTitleMap = new HashMap<String, String>();
        try {
			QueryHelper.fetchTitles(Collections.singletonList(storageUrl), jfsClient.getProcessDescriptionStorageURL(), null, uriToTitleMap, jfsClient);
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
        String title = getTitlePartInFileName(storageUrl, uriToTitleMap);
        
        // For example, a title part T and id R give `ProcessDescription.T.R.xml`, and each text
        // content becomes `ProcessDescription.T.R.<lang>.<contentId>.xml`.
        String modelFileName = "ProcessDescription."+title+'.'+resourceId;
        file = new File(exportDir, modelFileName+".xml");
        
        // The model gets only the string-level RDF link rewriting; its `modified` flag was already
        // set at parse time above.
        modelXml = prepareForExport(modelXml, jfsClient.getURIConverter());
        writeToFile(modelXml, file);
        
        
        List<String> textContentURIs;
		try {
			textContentURIs = QueryHelper.getAllTextContentResourceURLs(storageUrl, jfsClient);
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
    	for (String uri : textContentURIs) {
            getResponse = jfsClient.getResponse(uri);
            // Text contents answering 404 or 410 are skipped without writing a file.
            int ret = checkResponse(getResponse);
            if (ret == 0) {
                String contentXml = jfsClient.getResponseString(getResponse);
                doc = XMLHelper.constructDocument(contentXml);
                Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "dc:language");
                String lang = element.getTextContent();
                element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "owner");
                String contentUuid = getResourceId(uri);
                file = new File(exportDir, modelFileName+'.'+lang+'.'+contentUuid+".xml");
                prepareForExport(doc, jfsClient.getURIConverter());
                doc = setModified(doc, isModified(uri));
                writeToFile(XMLHelper.toXML(doc), file);
            }
    	}
    	
    	return title;
    }
    
    /**
     * Records front-side URIs only for storage resources of types 1, 2, 3 and 6. Links to
     * resources of other types are never rewritten into placeholders.
     */
    private void addExportedResources(List<String> uriList) {
    	for (String uri : uriList) {
    		int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
    		
            switch (resourceType) {
            case 1:
            case 2:
            case 3:
            case 6:
            	exportedResources.add(jfsClient.getURIConverter().toFrontSideURI(uri));
            }
    	}
    }

    /**
     * A missing or blank title gives `NoName`; otherwise the trimmed title is passed through
     * `FileUtil.toFileName`.
     */
    private static String getTitlePartInFileName(String uri, Map<String, String> uriToTitleMap) {
    	String title = uriToTitleMap.get(uri);
    	if (title == null || (title=title.trim()).length() == 0) {
    		return NO_NAME;
    	}
    	
    	return FileUtil.toFileName(title);
    }

    private boolean isModified(String uri) throws ProcessAuthoringException {
    	return jfsClient.isModified(uri);
    }
    
	/**
	 * Parses the XML, sets or clears the `modified` flag from the client's state for the URI, and
	 * serialises it back.
	 */
	private String addModified(String xml, String uri) throws ProcessAuthoringException {
    	
    	Document doc = XMLHelper.constructDocument(xml);
    	xml = XMLHelper.toXML(setModified(doc, isModified(uri)));
    	
    	return xml;
	}

	/**
	 * When modified, it reuses the namespaced `modified` child or appends a new one named
	 * `modified`, and sets its text to `true`. When not modified, it removes any existing one. It
	 * returns the same document.
	 */
	private Document setModified(Document doc, boolean modified) {
		
    	
    	Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "modified", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
    	if (modified) {
    		
    		if (element == null) {
    			element = doc.createElement("modified");
    			doc.getDocumentElement().appendChild(element);
    		}
    		
    		element.setTextContent(Boolean.TRUE.toString());
    	} else {
    		if (element != null) {
    			element.getParentNode().removeChild(element);
    		}
    	}
		
		return doc;
	}

	/**
	 * Records the practice's URIs before writing it, so its internal links are rewritten; error
	 * mapping matches `exportProcessDescription`.
	 */
	public String exportPractice(String practiceId, File exportDir) throws ProcessAuthoringException {
    	try {
    		List<String> uriList = QueryHelper.getAllStorageResourceURLsOfPractice(practiceId, jfsClient);
    		addExportedResources(uriList);
    		
    		return doExportPractice(practiceId, exportDir, uriList);
    	} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (HttpException e) {
			throw new ProcessAuthoringException(e);
		}
    }
    
    /**
     * Returns 0 on success and the status code for 404 or 410. Callers treat any non-zero value as
     * "skip this resource"; every other status is rethrown.
     */
    private int checkResponse(HttpResponse response) throws HttpResponseException {
    	try {
    		jfsClient.checkResponse(response);
    		return 0;
    	} catch (HttpResponseException e) {
    		// missing or deleted resources are reported by their status code instead of failing the export
    		if (e.getStatusCode() == HttpStatus.SC_NOT_FOUND ||
    			e.getStatusCode() == HttpStatus.SC_GONE) {
    			return e.getStatusCode();
    		} {
    			throw e;
    		}
    	}
    }
	
    /**
     * Writes every model and text-content resource of the practice into `exportDir`. Attachments
     * and their bodies go into a per-practice subfolder, which is created only when the practice
     * has type-5 or type-6 resources. It returns the practice's title part.
     */
    private String doExportPractice(String practiceId, File exportDir, List<String> uriList) throws ProcessAuthoringException, IOException, URISyntaxException, HttpException {
    	// sort the practice resources by their type
    	List<String> modelURIs = new ArrayList<String>();
    	List<String> textContentURIs = new ArrayList<String>();
    	List<String> attachmentURIs = new ArrayList<String>();
    	List<String> contentURIs = new ArrayList<String>();
    	for (String uri : uriList) {
    		int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
            switch (resourceType) {
            // Storage types 0 to 3 are written as models, 4 as text contents, 5 as attachments and
            // 6 as contents; other types are ignored.
            case 0:
            case 1:
            case 2:
            case 3:
            	modelURIs.add(uri);
            	break;
            case 4:
            	textContentURIs.add(uri);
            	break;
            case 5:
            	attachmentURIs.add(uri);
            	break;
            case 6:
            	contentURIs.add(uri);
            	break;
            }
    	}
    	
        File file;
        HttpResponse getResponse;
        Map<String, String> uriToTitleMap = new HashMap<String, String>();
        try {
			// Titles are fetched for model URIs only; text contents and the practice folder name
			// look up their titles in this same map.
			QueryHelper.fetchTitles(modelURIs, null, null, uriToTitleMap, jfsClient);
		} catch (ProcessAuthoringException e1) {
			throw new ProcessAuthoringException(e1);
		}
    	
    	for (String uri : modelURIs) {
            getResponse = jfsClient.getResponse(uri);
            int ret = checkResponse(getResponse);
            if (ret == 0) {
                String modelXml = jfsClient.getResponseString(getResponse);
                modelXml = prepareForExport(modelXml, jfsClient.getURIConverter());
                modelXml = addModified(modelXml, uri);
                String title = getTitlePartInFileName(uri, uriToTitleMap);
                int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
                String resourceTypeStr = ResourceTypes.getResourceTypeString(resourceType);
                String uuid = getResourceId(uri);
                // For example, type string S, title part T and id U give `S.T.U.xml`.
                file = new File(exportDir, resourceTypeStr+'.'+title+'.'+uuid+".xml");
                writeToFile(modelXml, file);              
            }
    	}
    	
    	for (String uri : textContentURIs) {
            getResponse = jfsClient.getResponse(uri);
            int ret = checkResponse(getResponse);
            if (ret == 0) {
                String contentXml = jfsClient.getResponseString(getResponse);
                Document doc = XMLHelper.constructDocument(contentXml);
                Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "dc:language");
                String lang = element.getTextContent();
                element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "owner");
                String ownerUri = element.getAttribute("rdf:resource");
                // The file name uses the owner's title, type and id. An owner outside `modelURIs`
                // has no entry in the map and gets `NoName`.
                String title = getTitlePartInFileName(ownerUri, uriToTitleMap);
                int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(ownerUri);
                String resourceTypeStr = ResourceTypes.getResourceTypeString(resourceType);
                String uuid = getResourceId(ownerUri);
                String contentUuid = getResourceId(uri);
                // For example, owner parts S, T and U with language L and content id C give
                // `S.T.U.L.C.xml`, so the file sorts next to its owner's.
                file = new File(exportDir, resourceTypeStr+'.'+title+'.'+uuid+'.'+lang+'.'+contentUuid+".xml");
                prepareForExport(doc, jfsClient.getURIConverter());
                doc = setModified(doc, isModified(uri));
                writeToFile(XMLHelper.toXML(doc), file);
            }
    	}
    	
    	String url = jfsClient.getPracticeStorageURL()+'/'+practiceId;
    	// The title comes from the map only if the practice's own storage URL was among the
    	// fetched model URIs; otherwise it is `NoName`.
    	String title = getTitlePartInFileName(url, uriToTitleMap);
    	
    	// Returns before creating a folder when there is nothing to put in it.
    	if (attachmentURIs.isEmpty() &&
    		contentURIs.isEmpty()) {
    		return title;
    	}
    	
    	File folder = new File(exportDir, "Practice."+title+'.'+practiceId);
    	folder.mkdir();
    	
    	// Content URIs only decide whether the folder is made; each body is fetched through its
    	// attachment's `content` link below.
    	for (String uri : attachmentURIs) {
    		getResponse = jfsClient.getResponse(uri);
            int ret = checkResponse(getResponse);
            if (ret != 0) {
            	continue;
            }
            String xml = jfsClient.getResponseString(getResponse);
            Document doc = XMLHelper.constructDocument(xml);
            
            // The name prefers a non-blank `dc:title`, then a non-blank namespaced `path`, and
            // otherwise falls back to `NoName`.
            Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "dc:title");
            String name = null;
            
            if (element != null) {
            	name = element.getTextContent().trim();
            }
            
            if (name == null || name.length() == 0) {
                element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "path", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
                if (element != null) {
                	name = element.getTextContent().trim();
                }
            }
            
            if (name != null && name.length() != 0) {
                name = FileUtil.toFileName(name);
            } else {
            	name = NO_NAME;
            }
            
            String attachmentId = getResourceId(uri);
            file = new File(folder, "Attachment."+name+'.'+attachmentId+".xml");

            // Must run before the XML is serialised, because it rewrites the document in place;
            // the view keeps the original content URI for the fetch below.
            AttachmentView view = prepareAttachmentForExport(doc, jfsClient.getURIConverter());
            
            writeToFile(XMLHelper.toXML(doc), file);
            
            // `xxx` stays when there is no path, no dot, or a trailing dot. For example,
            // `report.pdf` has its dot at 6 < 9 and gives `pdf`, while `notes.` keeps `xxx`.
            String ext = "xxx";
            if (view.getPath() != null) {
                int dotIndex = view.getPath().lastIndexOf('.');
                if (dotIndex != -1 && dotIndex < view.getPath().length()-1) {
                    ext = view.getPath().substring(dotIndex+1);
                    ext = FileUtil.toFileName(ext);
                }
            }

            getResponse = jfsClient.getResponse(view.getContentURI(), "*/*");
            ret = checkResponse(getResponse);
            if (ret != 0) {
            	continue;
            }
            
            String contentId = getResourceId(view.getContentURI());
            file = new File(folder, "Attachment."+name+'.'+attachmentId+".content."+contentId+'.'+ext);
            
            HttpEntity entity = getResponse.getEntity();
            Header contentTypeHeader = entity.getContentType();
            boolean isText = false;
            if (contentTypeHeader != null) {
            	String contentType = contentTypeHeader.getValue();
            	if (contentType != null) {
                	contentType = contentType.trim().toLowerCase();
                	if (contentType.startsWith("text/") || contentType.endsWith("/xml")) {
                		isText = true;
                	}
            	}
            }

            String charSet = EntityUtils.getContentCharSet(entity);
            // Text with a declared charset is decoded and re-encoded in that same charset;
            // everything else is copied byte for byte.
            if (isText && charSet != null) {
                writeToFile(entity, file);
            } else {
            	// Both streams are closed in `finally`, and close failures are ignored so they
            	// cannot hide a copy failure.
            	FileOutputStream fileOut = null;
            	InputStream in = null;
    			try {
    				in = entity.getContent();
    				fileOut = new FileOutputStream(file);
    				IOUtils.copy(in, fileOut);
    			} catch (Exception e) {
    				throw new ProcessAuthoringException(e);
    			} finally {
    				if (in != null) {
    					try { in.close(); } catch(Exception e) {}
    				}
    				
    				if (fileOut != null) {
    					try { fileOut.close(); } catch(Exception e) {}
    				}
    			}
            }
    	}
    	
    	return title;
    }
    
    /**
     * A null entity raises `IllegalArgumentException` outside the `try`, so it is not wrapped. A
     * null content stream returns before any file is created.
     */
    static void writeToFile(HttpEntity entity, File file) throws ProcessAuthoringException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        try {
	        InputStream input = entity.getContent();
	        if (input == null) {
	            return;
	        }

	        // Without a declared charset, UTF-8 is used both to decode the body and to encode the
	        // file.
	        String charset = EntityUtils.getContentCharSet(entity);
	        if (charset == null) {
	            charset = "UTF-8";
	        }
	        
	        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), charset);
	        Reader reader = new InputStreamReader(input, charset);
	
            try {
                 char[] buffer = new char[1024];
                int l;
                while ((l = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, l);
                }
            } finally {
                // The nested `finally` closes the writer even when closing the reader fails, so
                // the file handle is released and buffered output flushed.
                try {
                    reader.close();
                } finally {
                    writer.close();
                }
            }
    	} catch (Exception e) {
    		throw new ProcessAuthoringException(e);
    	}
    }
    
    /**
     * Delegates to `FileUtil` and wraps its `IOException` in `ProcessAuthoringException`.
     */
    static void writeToFile(String content, File file) throws ProcessAuthoringException {
    	try {
    		FileUtil.writeToFile(content, file);
    	} catch (IOException e) {
    		throw new ProcessAuthoringException(e);
    	}
    }
}
