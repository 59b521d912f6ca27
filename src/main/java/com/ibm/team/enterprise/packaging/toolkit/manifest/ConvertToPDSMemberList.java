package com.ibm.team.enterprise.packaging.toolkit.manifest;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 *      Reads a package ship list, one XML element per line, and collects
 *      the fully qualified PDS member names in listOfMembers. <br>
 */
public class ConvertToPDSMemberList {

	/**
	 * Any line that contains this text anywhere is skipped, not only the root element tags.
	 */
	private final String ROOT_MARKUP = "file";
	private final String PDS_MARKUP = "sourcePDS";
	private final String PDSMEMBER_MARKUP = "sourceMember";

	private final String RESOURCE_SEPARATOR = ".";
	private final String ASTERIX_CHAR = "*";
	public List<String> listOfMembers;


	public ConvertToPDSMemberList(File packageShipList) {

		// The list stays empty when the file is missing or unreadable. Errors go to standard error
		// and nothing is thrown.
		listOfMembers = new ArrayList<String>();

		// Check that we can read the package ship list
		if (!packageShipList.exists() || !packageShipList.canRead()) {
			System.err.println(Messages.ConvertToPDSMemberList_CANNOT_READ_SHIP_LIST_FILE_ERROR_MSG);
			return;
		}

		try{
			FileInputStream fstream = new FileInputStream(packageShipList);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			// within the source ship list, we expect the current pds
			// name to be defined BEFORE pds members are defined
			boolean hasPDSMarkup = false;
			String currentPDSName = "";

			try {
				// Create a factory with the constraints we want
				DocumentBuilderFactory docBldrFactory = DocumentBuilderFactory.newInstance();
				docBldrFactory.setIgnoringElementContentWhitespace(true);
				docBldrFactory.setCoalescing(true);
				docBldrFactory.setIgnoringComments(true);
				// DOCTYPE declarations are rejected, so a line carrying one fails to parse and
				// ends the read.
				docBldrFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				docBldrFactory.setExpandEntityReferences(false);

				DocumentBuilder docBldr = docBldrFactory.newDocumentBuilder();
				while ((strLine = br.readLine()) != null) {
					// Lines containing the ROOT_MARKUP are skipped
					// so they do not produce reportable errors

					if (strLine.contains(ROOT_MARKUP))
						continue;

					String currentPDSMemberName = "";

					// Each line is parsed as a complete XML document of its own. A parse failure
					// stops the read, and members collected so far are kept.
					InputSource is = new InputSource(new StringReader(strLine));
					Document doc = docBldr.parse(is);
					Element element = doc.getDocumentElement();
					String tag = element.getNodeName();
					if (tag.equals(PDS_MARKUP)) {
						hasPDSMarkup = true;
						// Each sourcePDS line replaces the current PDS for all member lines that
						// follow it.
						currentPDSName = element.getTextContent();
						continue;
					}

					else if (tag.equals(PDSMEMBER_MARKUP)) {
						if (!hasPDSMarkup) {
							System.err.println(Messages.ConvertToPDSMemberList_INVALID_SHIP_LIST_MISSING_REF_TO_PDS_ERROR_MSG);
							continue;
						}
						currentPDSMemberName = element.getTextContent();
						// Only a member that is exactly "*" is skipped. Names such as "A*" are
						// kept.
						if (!currentPDSMemberName.equals(ASTERIX_CHAR)) {
							String member = getFullPDSMemberName(currentPDSName,
									currentPDSMemberName);

							// Duplicates are dropped by a linear contains check, keeping
							// first-seen order.
							if (!listOfMembers.contains(member)) {
								listOfMembers.add(member);
							}
						}

						continue;
					}

					else {
						System.err.println(Messages.ConvertToPDSMemberList_INVALID_TAG_IN_SHIP_LIST_FILE_ERROR_MSG);
						continue;
					} // END -- if(tag.equals(PDS_MARKUP))

				}

				in.close();
			} finally {
				br.close();
			}

		}catch(Exception e) {
			System.err.println(NLS.bind(Messages.ConvertToPDSMemberList_ERROR_CONVERTING_TO_PDS_ERROR_MSG,e.getMessage()));
			e.printStackTrace();
		}
	}

	private String getFullPDSMemberName(String pdsName, String memberName) {
		// Example: PDS "A.B" and member "C" give "A.B.C".
		return (new StringBuilder()).append(pdsName).append(RESOURCE_SEPARATOR)
				.append(memberName).toString();
	}

}
