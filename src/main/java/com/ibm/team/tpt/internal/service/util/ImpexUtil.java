package com.ibm.team.tpt.internal.service.util;

import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ImpexUtil contains the common utilities used throughout this bundle
 */
public class ImpexUtil {

	/**
	 * Logger instance
	 */
	private static final Log fLogger = LogFactory
			.getLog(ImpexUtil.class.getName());

	/**
	 * Method which appends "." if WBS contains . and also adds count +1 to
	 * string construct immediate next WBS value example: input: 1.2.3 o/p
	 * 1.2.4
	 * 
	 * 
	 * @parameter String: wbs WBS value
	 */
	public static String buildWBSString(String wbs) {

		if (wbs.contains(".")) {

			String sufWBS = wbs.substring(wbs.lastIndexOf(".") + 1, wbs.length());

			sufWBS = new Integer(Integer.valueOf(sufWBS) + 1).toString();
			if (wbs.length() != 1) {

				String preWBS = new String("");
				int li = wbs.lastIndexOf(".");
				if (li >= 0)
					preWBS = wbs.substring(0, wbs.lastIndexOf("."));

				wbs = preWBS.concat(new StringBuilder(".").append(sufWBS)
						.toString());

			} else {
				wbs = sufWBS;
			}

		} else {
			String sufWBS = wbs.substring(0, wbs.length());
			sufWBS = new Integer(Integer.valueOf(sufWBS) + 1).toString();
			wbs = sufWBS;
		}
		return wbs;
	}

	/**
	 * Method which trims (If last digit is 0) "." . example Input: String
	 * "1.2.0" O/P : String "1.2"
	 * 
	 * 
	 * @parameter String: wbs WBS value
	 */
	public static String trim(String wbs) {
		if (wbs
				.substring(wbs.length() - 1, wbs.length())
				.compareTo("0") == 0) {
			return wbs.substring(0, wbs.lastIndexOf("."));
		}
		return wbs;
	}

	/**
	 * Method which creates a Transformer for a given XSL filename as
	 * Fileinputstream
	 * 
	 * @parameter InputStream: fis Fileinputstream
	 */
	public static Transformer createTransformer(InputStream fis) {

		Source xsl = new StreamSource(fis);
		javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory
				.newInstance();
		Transformer transformer;
		try {
			transformer = factory.newTransformer(xsl);
			if (transformer != null) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			}

			return transformer;
		} catch (TransformerConfigurationException e) {
			fLogger.error(
					"TransformerConfigurationException in createTransformer method",
					e);
			return null;
		}
	}

	/**
	 * Method to perform given transformation on doc passed by invoking
	 * transform method of transformer class
	 * 
	 * @parameter Document: doc XML document to be transformed.
	 * @parameter Transformer transformer Transformer instance to be used for
	 *            the transformation.
	 */
	public static void transformDoc(Document doc, Transformer transformer) {

		try {
			if (transformer != null && doc != null) {
				DOMSource source = new DOMSource(doc.getFirstChild()); 
				DOMResult result = new DOMResult(); 
				transformer.transform(source, result); 
				Node tmpNode = doc.importNode(result.getNode()
						.getFirstChild(), true);
				doc.replaceChild(tmpNode, doc.getFirstChild());
			}
		} catch (TransformerException e) {
			fLogger.error(
					"TransformerException in transformDoc method",
					e);
		}
	}

	/**
	 * Method to strip all invalid portions of the xml.
	 * 
	 * @parameter Document: indoc XML document to be simplified.
	 */
	public static void createSimpleDoc(Document indoc) {

		Map<String, List<String>> scopeMap = new HashMap<String, List<String>>();

		//Level 1
		List<String> projectList = new ArrayList<String>();
		projectList.add("Tasks");
		projectList.add("Assignments");
		projectList.add("Resources");
		
		scopeMap.put("Project", projectList);

		//Level 2 -- Tasks
		List<String> TasksList = new ArrayList<String>();
		TasksList.add("Task");

		scopeMap.put("Tasks", TasksList);
		
		//Level 3
		List<String> TaskList = new ArrayList<String>();
		TaskList.add("PredecessorLink");
		TaskList.add("ExtendedAttribute");

		scopeMap.put("Task", TaskList);
		
		//Level 2 -- Assignments
		List<String> AssignmentsList = new ArrayList<String>();
		AssignmentsList.add("Assignment");

		scopeMap.put("Assignments", AssignmentsList);
		
		//Level 2 -- Resources
		List<String> ResourcesList = new ArrayList<String>();
		ResourcesList.add("Resource");
		
		scopeMap.put("Resources", ResourcesList);
	
		//Level 3
		List<String> ResourceList = new ArrayList<String>();
		ResourceList.add("Rates");

		scopeMap.put("Resource", ResourceList);
		
		//Level 4
		List<String> RatesList = new ArrayList<String>();
		RatesList.add("Rate");
		
		scopeMap.put("Rates", RatesList);
		
		if (indoc != null) {
			retainOneLevelChildren(indoc.getFirstChild(), scopeMap);		
		}	
	}

	
	/**
	 * Retain all the valid elements from the MSP.xml
	 *
	 * @param Node node whose invalid children are replaced with empty ones.
	 * @param Map valid Nodes in the form of map.
	 */
	private static void retainOneLevelChildren(Node node,Map<String, List<String>> scopeMap){

		NodeList nodeList = node.getChildNodes();
		List<String> scope = scopeMap.get(node.getNodeName());		
	
			for (int count = 0; count < nodeList.getLength(); count++) {

				if (nodeList.item(count).getChildNodes().getLength() > 1) {
					if ((scope != null) 					
							&& (isExist(nodeList.item(count).getNodeName(), scope))) {
						retainOneLevelChildren(nodeList.item(count), scopeMap);
					} else {
						Node tmpNode = nodeList.item(count).cloneNode(false); // clone 	
						node.replaceChild(tmpNode, nodeList.item(count));
					}
				}
			}
	}

	
	/**
	 * Method to check the element or node exists in the list or not.
	 *
	 * @param name name of the node.
	 * @param list list of valid nodes.
	 * 
	 * @return true if exists otherwise false.
	 */
	private static boolean isExist(String name,List<String> list){
		for (int count = 0; count < list.size(); count++) {
			if (list.get(count).equals(name)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Method to evaluate an XPath query on the node as a string.
	 * 
	 * @param Node node : root node object
	 * @param String queryString : XPath query
	 */
	public static String retrieveData(Node node, String queryString) {
		try {
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression xPathExp = xpath.compile(queryString);
		String result = (String) xPathExp.evaluate(node, XPathConstants.STRING);

		return result;
	} catch (XPathExpressionException e) {
		fLogger.error(
				"XPathExpressionException in retrieveData method",
				e);
		return null;
	}
  }

	/**
	 * Method to create Error node of type Message
	 * 
	 * @param String message
	 * @return Error XML document
	 */
	public static Document createErrorNode(String message) {

		try {
			// Create DOM Document Object
			DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document projectReportDoc = db.newDocument();
			
			// Create root element "Message"
			Element root = projectReportDoc.createElement("Message");			
			Node errorNode = projectReportDoc.createElement("ERRORCODE");
			
			message = message.replaceAll("<", "");
			message = message.replaceAll(">", "");
			message = message.replaceAll("/", "");
			
			errorNode.setTextContent(message);
			root.appendChild(errorNode);
			projectReportDoc.appendChild(root);
			return projectReportDoc;
		} catch (ParserConfigurationException e) {
			fLogger.error(
					"ParserConfigurationException in createErrorNode method",
					e);
			return null;
		}
	}

	/**
	 * Method to validate the document.
	 * 
	 * @param Document doc
	 * @return "Valid(true)/Invalid(false)" document
	 */
	public static Boolean validateDocument(Document doc) {

		NodeList nodeList = doc.getElementsByTagName("ERRORCODE");
		
		if (nodeList.getLength() > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Method to Shift date as per offset.
	 * 
	 * @param String date : date to shift
	 * @param int numberOfDays : offset 
	 * @return date string 
	 */
	public static String shiftDate(String date, int numberOfDays){
		try {
			date = date.replace("", " ");

		Calendar calendar = DateUtil.convertToCalendarWithTime(date);
 		calendar.add(Calendar.DATE, numberOfDays);
 		
		return DateUtil.convertToStringWithTime(calendar);
		} catch (ParseException e) {
			fLogger.error(
					"ParseException in shiftDate method",
					e);
			return null;
		}
	}
	
	/**
	 * Method to create Document from InputStream
	 * 
	 * @param InputStream instream
	 * @return XML Document
	 */
	public static Document buildDocFromStream(InputStream in) {
		
		try {
		/** Local variables */
		byte[] buffer = null; // -- Buffer to hold data read from the stream
		int bufferLengthOfBytesRead = 0; // -- Actual Number of bytes
		byte[] totalBytesRead = new byte[0]; // -- Total bytes of the requested
		// file
		int totalLengthOfBytesRead = 0; // -- Total size of the requested file
		
		/** Local Object */
		Document doc;

		BufferedInputStream iStream = new BufferedInputStream(in);
		int bufferSize = 8192 > (iStream.available() / 3) ? 8192 : (iStream.available() / 3);
		buffer = new byte[bufferSize];
		while ((bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
			totalLengthOfBytesRead += bufferLengthOfBytesRead;
			byte[] prevBytesRead = totalBytesRead;
			totalBytesRead = new byte[totalLengthOfBytesRead];
			System.arraycopy(prevBytesRead, 0, totalBytesRead, 0, prevBytesRead.length);
			System.arraycopy(buffer, 0, totalBytesRead, prevBytesRead.length, bufferLengthOfBytesRead);
		}
		
		String inputString = new String(totalBytesRead,"UTF-8");
		inputString =  inputString.substring(inputString.indexOf("<?xml"),inputString.indexOf("</Project>")+10);
		inputString= inputString.replaceFirst("", "");

		// Creating DocumentBuilder from DocumentBuilderFactory
		DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);

		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			String message = "ParserConfigurationException in buildDocFromStream method while invoking newDocumentBuilder";
			fLogger.error(message, e);
			return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT") + " " +  NLS.bind(Messages.getString("EXCEPTION"), e));
		}
		
		try {
			// Creating a document from the ProjectReport Document and returning
			// it.
			doc = db.parse(new ByteArrayInputStream(inputString.getBytes("UTF-8")));
			return doc;
		} catch (SAXException e) {
			String message = "SAXException in buildDocFromStream method while invoking ByteArrayInputStream: " + e;
			fLogger.error(message, e);
			return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT") + " " +  NLS.bind(Messages.getString("EXCEPTION"), e));
		}
		} catch(Exception e) { 
			String message = "Exception in buildDocFromStream method while invoking ByteArrayInputStream";
			fLogger.error(message, e);
			return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT") + " " +  NLS.bind(Messages.getString("EXCEPTION"), e));
		}


		
	}

	/**
	 * Method to create a Document obtained from zipstream provided. If the Zip
	 * holds more than one file an ERROR Node is created
	 * 
	 * @param InputStream
	 *            in - ZipStream to be processed
	 * @return XML Document
	 */

	public static Document getDocFromZipStream(InputStream in) {

		/** Local variables */
		byte[] buffer = null; // -- Buffer to hold data read from the zip
		int bufferLengthOfBytesRead = 0; // -- Actual Number of bytes
		byte[] totalBytesRead = new byte[0]; // -- Total bytes of the requested
												// file
		int totalLengthOfBytesRead = 0; // -- Total size of the requested file

		/** Local Object */
		Document doc = null;
		ZipFile zipFile = null;
		File file = null;

		try {

			BufferedInputStream iStream = new BufferedInputStream(in);
			int bufferSize = 8192 > (iStream.available() / 3) ? 8192 : (iStream.available() / 3);
			buffer = new byte[bufferSize];
			while ((bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
				totalLengthOfBytesRead += bufferLengthOfBytesRead;
				byte[] prevBytesRead = totalBytesRead;
				totalBytesRead = new byte[totalLengthOfBytesRead];
				System.arraycopy(prevBytesRead, 0, totalBytesRead, 0,
						prevBytesRead.length);
				System.arraycopy(buffer, 0, totalBytesRead,
						prevBytesRead.length, bufferLengthOfBytesRead);
			}

			file = new File(UUID.generate().getUuidValue() + "output.zip");

			try {
				// write contents of 'in' to 'out'
				OutputStream out = new FileOutputStream(file);

				out.write(totalBytesRead, 0, totalBytesRead.length);
				out.close();

			} catch (FileNotFoundException e) {
				String message = "FileNotFoundException in getDocFromZipStream method: ";
				fLogger.error(message + e);
				return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT") + " " +  NLS.bind(Messages.getString("EXCEPTION"), e));
			}

			zipFile = new ZipFile(file);
			Enumeration<?> entries = zipFile.entries();
			

			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {
					 
					continue;
				}
				
				if (entries.hasMoreElements()){
					fLogger.error(Messages.getString("MORE_THAN_ONE_FILE_FOR_IMPORT"));
					return createErrorNode(Messages.getString("MORE_THAN_ONE_FILE_FOR_IMPORT"));
				}

				InputStream fileDoc = zipFile.getInputStream(entry);


				doc = buildDocFromStream(fileDoc);
				break;
			}
			zipFile.close();
			file.delete();

		} catch (IOException e) {
			fLogger.error("IOException in getDocFromZipStream method",
					e);
			return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT") + " " +  NLS.bind(Messages.getString("EXCEPTION"), e));
		}
		if (doc == null) {
			fLogger.error("doc is null in getDocFromZipStream method");
			return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT"));
		}
		return doc;
	}

	/**
	 * Method to return the stream of the first file inside the ZipStream
	 * 
	 * @param InputStream
	 *            in - ZipStream to be processed
	 * @return InputStream
	 */
	public static InputStream getFileStreamFromZipStream(InputStream in) {

		/** Local variables */
		byte[] buffer = null; // -- Buffer to hold data read from the zip
		int bufferLengthOfBytesRead = 0; // -- Actual Number of bytes
		byte[] totalBytesRead = new byte[0]; // -- Total bytes of the requested
												// file
		int totalLengthOfBytesRead = 0; // -- Total size of the requested file
		InputStream doc = null;
		File file = null;

		try {

			BufferedInputStream iStream = new BufferedInputStream(in);
			int bufferSize = 8192 > (iStream.available() / 3) ? 8192 : (iStream.available() / 3);
			buffer = new byte[bufferSize];
			while ((bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
				totalLengthOfBytesRead += bufferLengthOfBytesRead;
				byte[] prevBytesRead = totalBytesRead;
				totalBytesRead = new byte[totalLengthOfBytesRead];
				System.arraycopy(prevBytesRead, 0, totalBytesRead, 0,
						prevBytesRead.length);
				System.arraycopy(buffer, 0, totalBytesRead,
						prevBytesRead.length, bufferLengthOfBytesRead);
			}

			file = new File(UUID.generate().getUuidValue() + "output.zip");
			try {
				// write contents of 'in' to 'out'
				OutputStream out = new FileOutputStream(file);

				out.write(totalBytesRead, 0, totalBytesRead.length);
				out.close();

			} catch (FileNotFoundException e) {
				fLogger.error(
						"FileNotFoundException in getFileStreamFromZipStream method",
						e);
			}
			ZipFile zipFile = new ZipFile(file);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {

					continue;
				}
				doc = zipFile.getInputStream(entry);
				break;
			}
			file.delete();
			
			return doc;

		} catch (IOException e) {
			fLogger.error(
					"IOException in getFileStreamFromZipStream method", e);

		}
		return doc;
	}

	/**
	 * Method to create Document from InputStream contained inside Request
	 * 
	 * @param HttpServletRequest
	 *            request
	 * @return XML Document
	 */
	public static Document getDocumentFromInputStream(HttpServletRequest request) {

		Document returnStream = null;
		try {
			if (request.getContentType().equals("")) {
				return ImpexUtil.buildDocFromStream(request.getInputStream());
			}

			ServletFileUpload upload = new ServletFileUpload();

			try {
				FileItemIterator iter = upload.getItemIterator(request);

				while (iter.hasNext()) {
					FileItemStream item = iter.next();
					if (item.isFormField()) {
						continue;
					}

					if (item.getContentType().startsWith("text/xml")) {
						returnStream = ImpexUtil.buildDocFromStream(item
								.openStream());
					} else {

						returnStream = ImpexUtil.getDocFromZipStream(item
								.openStream());
					}
					break;
				}

			} catch (FileUploadException e) {
				fLogger.error(
						"FileUploadException in getDocumentFromInputStream method",
						e);
				return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT") + " " +  NLS.bind(Messages.getString("EXCEPTION"), e));
			}
		} catch (IOException e) {
			fLogger.error(
					"IOException in getDocumentFromInputStream method", e);
			return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT") + " " +  NLS.bind(Messages.getString("EXCEPTION"), e));
		}

		if (returnStream == null) {
			fLogger.error("returnStream is null in getDocumentFromInputStream method");
			return createErrorNode(Messages.getString("INVALID_MSP_FILE_FOR_IMPORT"));
		}
		return returnStream;
	}

	/**
	 * Method to return InputStream from HttpServletRequest
	 * 
	 * @param HttpServletRequest
	 *            request
	 * @return InputStream
	 */
	public static InputStream getFileInputStream(HttpServletRequest request) {

		InputStream returnStream = null;
		try {
			if (request.getContentType().equals("")) {

				return request.getInputStream();
			} else {

				ServletFileUpload upload = new ServletFileUpload();

				try {
					FileItemIterator iter = upload.getItemIterator(request);

					while (iter.hasNext()) {
						FileItemStream item = iter.next();
						if (item.isFormField()) {
							continue;
						}

						if (item.getContentType().startsWith("text/xml")) {

							returnStream = item.openStream();
							return returnStream;
						} else {

							returnStream = ImpexUtil
									.getFileStreamFromZipStream(item
											.openStream());
						}
						break;

					}

				} catch (FileUploadException e) {
					fLogger.error(
							"FileUploadException in getFileInputStream method",
							e);
				}
			}

		} catch (IOException e) {
			fLogger.error("IOException in getFileInputStream method", e);
		}
		return returnStream;
	}

	/**
	 * Method to create a Document with a single root element
	 * 
	 * @param tag
	 *            name of the root element
	 * @param value
	 *            text content of the root element, may be null
	 * @return XML Document
	 */
	public static Document createDoc(String tag, String value)
			throws ParserConfigurationException {

		DocumentBuilderFactory documentBuilderFactory = SecureDocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		Document document = documentBuilder.newDocument();
		Element rootElement = document.createElement(tag);
		if (value != null) {
			rootElement.appendChild(document.createTextNode(value));
		}
		document.appendChild(rootElement);
		return document;
	}

	public static void mergeNodes(Document destDoc, Node tmpNode,
			String destParent) {
		if ((destDoc != null) && (tmpNode != null) && (destParent != null)) {
			if (destParent.contains("/")) {
				NodeList tmpNodeList = ImpexUtil.retrieveDataList(destDoc,
						destParent);

				if (tmpNodeList != null && tmpNodeList.getLength() > 0) {
					Node destParentNode = tmpNodeList.item(0);
					if (destParentNode != null) {
						destParentNode.appendChild(tmpNode);
					}
				}

			} else {
				destDoc.getElementsByTagName(destParent).item(0)
						.appendChild(tmpNode);
			}
		}
	}

	public static NodeList retrieveDataList(Node node, String queryString) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xPathExp = xpath.compile(queryString);
			NodeList nodeList = (NodeList) xPathExp.evaluate(node,
					XPathConstants.NODESET);
			return nodeList;
		} catch (XPathExpressionException e) {
			fLogger.error(
					"XPathExpressionException in retrieveDataList method", e);
			return null;
		}
	}

	public static Document buildDocument(InputStream is, boolean nsAware)
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(nsAware);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(is);
		return doc;

	}
	
	public static String getXMLSafeString (String source)
	{
		if (source == null ) return "";
	
		String result = removeXMLrestrictedChars(source);
		
		result = result.replace("&", "");
		result = result.replace("<", "");
		result = result.replace(">", "");
		
		return result;
	}
	

	 public static final String removeXMLrestrictedChars(String mkSafe) {
	      if (mkSafe == null || mkSafe.length() == 0) {
	         return "";
	      }
	 
	      return mkSafe.replaceAll("", "");
	 }
	 
	

		public static String saveDocumentinTempLocation(Document document) throws IOException, TransformerException {
			if (isDirectoryExists(""))
			{		
				File dir = new File(System.getProperty("java.io.tmpdir") + "");
				File tempFile = File.createTempFile("", ".xml", dir);
				FileOutputStream fout = new FileOutputStream(tempFile);
				
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				DOMSource source = new DOMSource(document);
				StreamResult streamResult = new StreamResult(fout);
				
				transformer.transform(source, streamResult);
				fout.close();
				
				doCleanUp(dir);
				
				return tempFile.getName();
			}
    		else
    		{
    			return "";
    		}
			
		}
		
		public static Document getDocumentFromTempLocation(String fileName, boolean bDelete) throws IOException {
			
			File baseDir = new File(System.getProperty("java.io.tmpdir") + "" + "/" + "" + "/");
			File temp = new File(System.getProperty("java.io.tmpdir") + "" + "/" + "" + "/" + fileName);
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!temp.getCanonicalPath().startsWith(basePath)) {
				throw new FileNotFoundException(fileName);
			}
			FileInputStream fin = new FileInputStream(temp);
			Document doc = ImpexUtil.buildDocFromStream(fin); 
			fin.close();
			
			if (bDelete)
			{
				temp.delete();
			}
			
			return doc;
		}
		
		public static String getStringFromDocument(Document document) throws TransformerException {
	        DOMSource domSource = new DOMSource(document);
	        StringWriter writer = new StringWriter();
	        StreamResult streamResult = new StreamResult(writer);
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();        
	        transformer.transform(domSource, streamResult);
	        return writer.toString();
	    }
		
		private static boolean isDirectoryExists(String directory)
		{
			boolean exist = false;
			File temp = new File(System.getProperty("java.io.tmpdir") + directory);
    		if (!temp.exists())
    		{
    			if (temp.mkdir())
    			{
    				exist = true;
    			}
    		}
    		else
    		{
    			exist = true;
    		}
			
			return exist;
		}
		
		private static void doCleanUp(File dir)
		{
			String[] files = dir.list();
			
			for (int count=0; count < files.length; count++)
    		{
    			File temp = new File(dir.getPath() + "/" + "" + "/" + files[count]);
    			if (temp.isFile())
				{
    				//Delete files that are one day old
    				if (temp.lastModified() < (System.currentTimeMillis() - (1000 * 60 * 60 * 24)))
    				{
    					temp.delete();
    				}
				}
    		}
		}


}
