/*
 * Produces Atom feed and entry XML by writing byte fragments and escaped values straight to an
 * output stream, with no document tree. A feed is written as a sequence of calls: buildFeedHeader,
 * optional feed-level parts such as buildFeedAuthor, buildFeedId, buildLink or
 * buildCollectionSize, then one entry per item, then buildFeedFooter. No method opens or closes an
 * element across calls, so callers must keep that order. Resource entries are assembled from
 * entryHeader or unprefixedEntryHeader, extra links, a content element and entryFooter. Revision
 * feeds walk predecessor states through the item service, from newest to oldest.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;

/*
 * Utility that builds Atom feed and entry XML, written either to a servlet output stream
 * or to a print stream.
 */
public class Atom {

	
	/**
	 * Namespace for the extension link relations: buildRevisionEntry appends "#predecessor" or
	 * "#successor" to it, and buildCollectionSizeStr binds it to the jrs prefix.
	 */
	public static final String NS_JRS_ATOM = "http://galbenia.net/xmlns/v0.6"; //$NON-NLS-1X
	public static final String NS_ATOM = "http://www.w3.org/2005/Atom"; //$NON-NLS-1X
	

	/**
	 * Closing tag written by both buildFeedFooter overloads; it ends whatever feed buildFeedHeader
	 * opened.
	 */
	private static byte[] FEED_END_TAG_BYTES = bytes("</feed>\n"); //$NON-NLS-1X
	/**
	 * Closes one entry, whether it was opened by a shared fragment or by a literal string.
	 */
	private static byte[] ENTRY_TAG_BYTES = bytes("  </entry>\n"); //$NON-NLS-1X
	/**
	 * The ENTRY_PART arrays are written in order with a value between each pair: the title after
	 * ONE, the author name after TWO, the id after THREE, the updated time after FOUR, the
	 * alternate href after FIVE and the self href after SIX.
	 */
	private static final byte[] ENTRY_PART_ONE = bytes("  <entry>\n" + "    <title>"); //$NON-NLS-1X //$NON-NLS-2X
	/**
	 * Closes the title and opens the author name; the name written after it is a user path, not a
	 * display name.
	 */
	private static final byte[] ENTRY_PART_TWO = bytes("</title>\n" + "    <author><name>"); //$NON-NLS-1X //$NON-NLS-2X
	private static final byte[] ENTRY_PART_THREE = bytes("</name></author>\n" + "    <summary></summary>\n" + //$NON-NLS-1X //$NON-NLS-2X
					"    <id>"); //$NON-NLS-1X
	/**
	 * Also reused by the role-assignment and contributor builders to close their id and open
	 * updated.
	 */
	private static final byte[] ENTRY_PART_FOUR = bytes("</id>\n" + "    <updated>"); //$NON-NLS-1X //$NON-NLS-2X
	/**
	 * Closes updated and opens the alternate link's href attribute.
	 */
	private static final byte [] ENTRY_PART_FIVE = bytes("</updated>\n" + //$NON-NLS-1X
					"    <link rel=\"alternate\" href=\""); //$NON-NLS-1X
	/**
	 * Closes the alternate link and opens the self link's href.
	 */
	private static final byte[] ENTRY_PART_SIX = bytes("\"/>\n" + //$NON-NLS-1X
					"    <link rel=\"self\" href=\""); //$NON-NLS-1X
	/**
	 * Closes any open href or src attribute together with its element; most link and content
	 * builders end with it.
	 */
	private static final byte[] ENTRY_PART_SEVEN = bytes("\"/>\n"); //$NON-NLS-1X
	/**
	 * Opens the parent link; it is written only when the resource has a parent, and
	 * ENTRY_PART_SEVEN closes it.
	 */
	private static final byte[] ENTRY_PART_EIGHT = bytes("    <link rel=\"http://galbenia.net/xmlns/v0.6#parent\" href=\"");
	/**
	 * Opens a content element that refers to its data by src; only the ServletOutputStream
	 * buildEntry uses it.
	 */
	private static final byte[] ENTRY_PART_TEN = bytes("    <content src=\""); //$NON-NLS-1X



	// Feed header	
	private static final byte[] FEED_HEADER_ONE =  bytes(JRSConstants.XML_PREAMBLE+"<feed xmlns=\"http://www.w3.org/2005/Atom\">\n" + //$NON-NLS-1X
					"  <title>");	//$NON-NLS-1X
	/**
	 * Splits the header so the escaped title and updated values can be written between the
	 * fragments.
	 */
	private static final byte[] FEED_HEADER_TWO = bytes("</title>\n  <updated>");	//$NON-NLS-1X
	/**
	 * Closes updated; the self link that follows is opened separately by FEED_HEADER_FOUR.
	 */
	private static final byte[] FEED_HEADER_THREE = bytes("</updated>\n") ;	//$NON-NLS-1X
	// Link to the atom feed self reference
	private static final byte[] FEED_HEADER_FOUR = bytes("   <link rel=\"self\" href=\"");	//$NON-NLS-1X
	/**
	 * Closes the self link with the Atom feed content type, then adds the generator element; the
	 * feed element stays open for entries.
	 */
	private static final byte[] FEED_HEADER_FIVE = bytes("\" type=\""+ContentTypes.CT_APP_ATOM_FEED+"\" />\n  <generator>Jazz Resource Services</generator>\n");	//$NON-NLS-1X


	/**
	 * Shared opening for role-assignment and contributor entries; the entry carries its own Atom
	 * xmlns so it is also valid when written without a feed.
	 */
	private static final byte[] ROLE_ASSIGNMENT_PART_ONE = bytes("  <entry xmlns=\"http://www.w3.org/2005/Atom\">\n" + //$NON-NLS-1X
					"    <title>"); //$NON-NLS-1X
	/**
	 * Fixes the author name as System and opens id; ENTRY_PART_FOUR then closes id and opens
	 * updated.
	 */
	private static final byte[] ROLE_ASSIGNMENT_PART_TWO = bytes("</title>\n" + "    <author><name>System</name></author>\n" + //$NON-NLS-1X //$NON-NLS-2X
					"    <id>"); //$NON-NLS-1X
	/**
	 * Closes updated, which ENTRY_PART_FOUR opened, and adds a role-assignment category with empty
	 * content and summary.
	 */
	private static final byte[] ROLE_ASSIGNMENT_PART_THREE = bytes("</updated>\n" + //$NON-NLS-1X
					"    <category term=\"role-assignment\" scheme=\"http://galbenia.net/xmlns/project/v0.6\" />\n" + //$NON-NLS-1X 
					"    <content />\n" + //$NON-NLS-1X 
					"    <summary />\n");  //$NON-NLS-1X
	/**
	 * Self and alternate link openers; both are followed by the same href value and closed by
	 * ENTRY_PART_SEVEN.
	 */
	private static final byte[] ROLE_ASSIGNMENT_PART_FOUR = bytes("    <link rel=\"self\" href=\""); //$NON-NLS-1X
	private static final byte[] ROLE_ASSIGNMENT_PART_FIVE = bytes("    <link rel=\"alternate\" href=\""); //$NON-NLS-1X
	/**
	 * Opens the user link href; ROLE_ASSIGNMENT_PART_SEVEN then ends href and opens title, and
	 * ENTRY_PART_SEVEN closes title.
	 */
	private static final byte[] ROLE_ASSIGNMENT_PART_SIX = bytes("    <link rel=\"http://galbenia.net/xmlns/project/v0.6#user\" type=\"application/xml\" href=\""); //$NON-NLS-1X
	/**
	 * Ends an href and opens a title attribute; several link kinds reuse it.
	 */
	private static final byte[] ROLE_ASSIGNMENT_PART_SEVEN = bytes("\" title=\""); //$NON-NLS-1X
	/**
	 * Role link opener, used in the same href, title, close pattern as the user link.
	 */
	private static final byte[] ROLE_ASSIGNMENT_PART_EIGHT = bytes("    <link rel=\"http://galbenia.net/xmlns/project/v0.6#role\" type=\"application/xml\" href=\""); //$NON-NLS-1X

	/**
	 * Same layout as ROLE_ASSIGNMENT_PART_THREE, but the category term is user.
	 */
	private static final byte[] CONTRIBUTOR_PART_ONE = bytes("</updated>\n" + //$NON-NLS-1X
					"    <category term=\"user\" scheme=\"http://galbenia.net/xmlns/project/v0.6\" />\n" + //$NON-NLS-1X 
					"    <content />\n" + //$NON-NLS-1X 
					"    <summary />\n"); //$NON-NLS-1X
	/**
	 * Email link; the address follows the mailto: prefix already in the fragment.
	 */
	private static final byte[] CONTRIBUOR_PART_TWO = bytes("    <link rel=\"http://galbenia.net/xmlns/project/v0.6#email\" type=\"application/xml\" href=\"mailto:"); //$NON-NLS-1X
	/**
	 * Photo link is written in three steps: its type value, then CONTIRBUTOR_PART_FOUR with the
	 * href value, then CONTRIBUTOR_PART_FIVE with a fixed title.
	 */
	private static final byte[] CONTRIBUTOR_PART_THREE = bytes("    <link rel=\"http://galbenia.net/xmlns/project/v0.6#photo\" type=\""); //$NON-NLS-1X
	private static final byte[] CONTIRBUTOR_PART_FOUR = bytes("\" href=\""); //$NON-NLS-1X
	private static final byte[] CONTRIBUTOR_PART_FIVE = bytes("\" title=\"User Photo\"/>\n"); //$NON-NLS-1X
	/**
	 * Project and team link openers that buildProcessAreaLinks picks for each process area.
	 */
	private static final byte[] CONTRIBUTOR_PART_SIX = bytes("    <link rel=\"http://galbenia.net/xmlns/project/v0.6#project\" type=\"application/atom+xml;type=entry\" href=\""); //$NON-NLS-1X
	private static final byte[] CONTRIBUTOR_PART_SEVEN = bytes("    <link rel=\"http://galbenia.net/xmlns/project/v0.6#team\" type=\"application/atom+xml;type=entry\" href=\""); //$NON-NLS-1X

	/**
	 * Content element with type and src; writeContentLink writes the values between these and
	 * closes with ENTRY_PART_SEVEN.
	 */
	private static final byte[] CONTENT_PART_ONE = bytes("    <content type=\""); //$NON-NLS-1X
	private static final byte[] CONTENT_PART_TWO = bytes("\" src=\""); //$NON-NLS-1X

	/**
	 * Helper to normalize a string into bytes using the default JRS encoding.
	 * @param content
	 * @return byte[] the encoded bytes, or an empty array if the encoding is unsupported
	 */
	public static byte[] bytes(String content) {
		try {
			// Every static fragment is produced by this call during class initialisation, so its
			// encoding is fixed when the class loads.
			return content.getBytes(JRSConstants.DEFAULT_ENCODING);
		}
		catch(UnsupportedEncodingException e){
			return new byte[0];
		}
	}

	
	
	/**
	 *  Atom entry tag
	 *    <entry>
	 *     <title>title</title> 
	 *     <author><name>name</name></author>
	 *     <summary></summary>
	 *     <id>uri</id>
	 *     <updated>value</updated>
	 *     <link rel="alternate" href="uri"/> 
	 *     <link rel="self" href="uri"/>	 
	 * 	   <content src="uri"/>
	 *    </entry>
	 *  
	 * @param os
	 * @param item
	 * @param author
	 * @param title
	 * @param uri
	 * @throws IOException 
	 */
	public static void buildEntry(ServletOutputStream os, IItem item, IContributor author, String title, String uri) throws IOException {
		// The escaped URI is encoded once and reused four times, as id, alternate href, self href
		// and content src.
		uri = XmlUtil.xmlSafe(uri);
		byte[] urib = bytes(uri);
		os.write(ENTRY_PART_ONE);
		os.write(bytes(XmlUtil.xmlSafe(title)));	
		os.write(ENTRY_PART_TWO);	
		// The author name written is the path "/jazz/users/" plus the user id.
		os.write(bytes(XmlUtil.xmlSafe("/jazz/users/"+author.getUserId())));
		os.write(ENTRY_PART_THREE);
		os.write(urib);
		os.write(ENTRY_PART_FOUR);
		// The item's modified() value is cast to Date before formatting, so it must be a Date or a
		// subtype.
		os.write(bytes(Formatter.toXmlString((Date) item.modified())));
		os.write(ENTRY_PART_FIVE);
		os.write(urib);
		os.write(ENTRY_PART_SIX);
		os.write(urib);
		os.write(ENTRY_PART_SEVEN);
		// The content src is opened only after ENTRY_PART_SEVEN has closed the self link, and
		// ENTRY_PART_SEVEN is written again to close the content element.
		os.write(ENTRY_PART_TEN);
		os.write(urib);
		os.write(ENTRY_PART_SEVEN);
		os.write(ENTRY_TAG_BYTES);
	}

	/**
	 * Builds the same entry as one string with a single write, except that it has no summary
	 * element.
	 */
	public static void buildEntry(PrintStream os, IItem item, IContributor author, String title, String uri) throws IOException {
		uri = XmlUtil.xmlSafe(uri);
		os.write(bytes("  <entry>\n" + "    <title>" +
			   XmlUtil.xmlSafe(title) +
		"</title>\n" + "    <author><name>" + XmlUtil.xmlSafe("/jazz/users/"+author.getUserId()) + 
				"</name></author>\n" +
				"    <id>"+uri+"</id>\n    <updated>"+Formatter.toXmlString((Date) item.modified()) +
				"</updated>\n    <link rel=\"alternate\" href=\""+uri+"\"/>\n    <link rel=\"self\" href=\""+
				uri+"\"/>\n    <content src=\""+uri+"\"/>\n"  +
		"  </entry>\n"));
	}
	
	/**
	 * Build an entry for a resource revision in a feed, with a link to its predecessor
	 * revision and, if given, to its successor revision.
	 * @param os
	 * @param itemService
	 * @param resource
	 * @param successor the next newer revision, or null
	 * 
	 */
	public static void buildEntry(ServletOutputStream os, IRepositoryItemService itemService, Resource resource,
			Resource successor ) throws IOException, TeamRepositoryException {
		// Delegates with the predecessor link turned on.
		buildRevisionEntry(os,itemService,resource,successor, true);
	}
	
	/**
	 * Writes the revision header, an optional predecessor link, an optional successor link, then
	 * either a content src or an empty content element, and closes the entry.
	 */
	public static void buildRevisionEntry(ServletOutputStream os, IRepositoryItemService itemService, Resource resource,Resource successor, boolean includePredecessorLink) throws IOException, TeamRepositoryException {
		entryHeader(os,itemService,resource);
		if ( includePredecessorLink && resource.getPredecessorState() != null ) {
			// Each call that reaches here reads one predecessor state from the repository to learn
			// whether it is archived and what its content type is.
			IResource pred = (IResource) itemService.fetchState(resource.getPredecessorState(), IRepositoryItemService.COMPLETE);
			if ( ! pred.isArchived() ) {	// no link to archived predecessors
				// For resource URI "a/b.xml" and predecessor state id X, the href is
				// "/jazz/resources/a/b.xml?revision=X", with the type taken from the predecessor.
				os.write(bytes("    <link rel=\""+NS_JRS_ATOM+"#predecessor\" type=\"" + 
						XmlUtil.xmlSafe(pred.getContentType())+"\"" + " href=\"" + 
				XmlUtil.xmlSafe("/jazz/resources/"+resource.getUri() +"?revision=" +
				resource.getPredecessorState().getStateId().getUuidValue())+ "\"/>\n"));
			}
		}

		// write a link to the successor (if any)
		if (!resource.isArchived()&& successor != null && !successor.isArchived() ) {
			// Written only when this revision and its successor are both unarchived; the href uses
			// this resource's URI with the successor's state id.
			os.write(bytes("    <link rel=\""+NS_JRS_ATOM+"#successor\" type=\"" + 
					XmlUtil.xmlSafe(successor.getContentType())+"\"" + " href=\"" + 
			XmlUtil.xmlSafe("/jazz/resources/"+resource.getUri() +"?revision=" +
			successor.getStateId().getUuidValue())+ "\"/>\n"));
		}
		
		if ( ! resource.isArchived() ) {   // no content for archived revisions	
			// The src points at this exact revision, so a client can fetch the content of a
			// superseded state.
			os.write(bytes("<content type=\""+XmlUtil.xmlSafe(resource.getContentType())+
					"\" src=\""+XmlUtil.xmlSafe("/jazz/resources/"+resource.getUri() +"?revision=" +
					resource.getStateId().getUuidValue())+ "\"/>\n"));
		}
		else {
			// Archived revisions still get a content element, but with no src, so every entry
			// keeps a content child.
			os.write(bytes("<content />\n"));
		}
		
		// Both branches finish the entry the same way, so the entry is always closed.
		entryFooter(os);
	}

	
	
	public static void writeContentLink(ServletOutputStream os, String contentType, String srcUrl) throws IOException {
		// Type and URL are both escaped; ENTRY_PART_SEVEN closes the src attribute and the
		// element.
		byte[] contentTypeBytes = bytes(XmlUtil.xmlSafe(contentType));
		byte[] b = bytes(XmlUtil.xmlSafe(srcUrl));
		os.write(CONTENT_PART_ONE);
		os.write(contentTypeBytes);
		os.write(CONTENT_PART_TWO);
		os.write(b);
		os.write(ENTRY_PART_SEVEN);
	}
	
	/**
	 * Builds an entry for a resource without the JRS atom namespace
	 * @param os
	 * @param itemService
	 * @param resource
	 * @param mixinContent - extra XML written into the entry before the content link (if not null)
	 * @param uri
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * 
	 */
	public static void buildUnprefixedEntry(ServletOutputStream os, IRepositoryItemService itemService, Resource resource,String mixinContent,String uri) throws IOException, TeamRepositoryException {
		// Writes in fixed order: header, mixin, content link, footer, so any mixin markup lands
		// between the links and the content element.
		unprefixedEntryHeader(os,itemService,resource,uri);
		// The mixin string is written verbatim and must already be well-formed markup.
		if ( mixinContent != null ) os.write(bytes(mixinContent));
		writeContentLink(os, resource.getContentType(), uri);
		entryFooter(os);
	}

	
	public static void buildRoleAssignmentEntry(ServletOutputStream os, String projectName, String teamName, Date modified, String userId, String userName, String roleId, String roleName) throws IOException {
		// Project and team names are made path-safe first, so the title and every href below use
		// the encoded forms.
		projectName = uriSafe(projectName);
		teamName = uriSafe(teamName);
		// For userId "j doe" and roleId "admin", id becomes "j%20doe%2Badmin".
		String id = uriSafe(userId)+"%2B"+roleId;	// plus sign is encoded within the id
		// The Atom id joins the encoded project, the raw user id and the role with literal plus
		// signs, for example "My%20Proj+j doe+admin".
		String childId = projectName+"+"+userId+"+"+roleId;
		String title = projectName + " " + userName + " " + roleName;
		byte[] uri = null;
		os.write(ROLE_ASSIGNMENT_PART_ONE);
		os.write(bytes(XmlUtil.xmlSafe(title)));	
		os.write(ROLE_ASSIGNMENT_PART_TWO);	
		os.write(bytes(XmlUtil.xmlSafe(childId)));
		// ENTRY_PART_FOUR closes id and opens updated; ROLE_ASSIGNMENT_PART_THREE closes it.
		os.write(ENTRY_PART_FOUR);
		os.write(bytes(Formatter.toXmlString(modified)));
		os.write(ROLE_ASSIGNMENT_PART_THREE);
		// uriSafe returns null for null, so a missing team still reaches the project-level branch
		// after conversion.
		if ( teamName != null ) {
			// Team-scoped path, for example
			// "/jazz/projects/P/teams/T/role-assignments/j%20doe%2Badmin".
			uri = bytes(XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/"+"teams/"+teamName+"/role-assignments/"+id));
		}
		else {
			uri = bytes(XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/role-assignments/"+id));
		}
		// The same URI serves as both self and alternate href.
		os.write(ROLE_ASSIGNMENT_PART_FOUR);
		os.write(uri);
		os.write(ENTRY_PART_SEVEN);
		os.write(ROLE_ASSIGNMENT_PART_FIVE);
		os.write(uri);
		os.write(ENTRY_PART_SEVEN);
		os.write(ROLE_ASSIGNMENT_PART_SIX);
		// The user link uses the raw user id in its path, and its title is the user's display
		// name.
		os.write(bytes(XmlUtil.xmlSafe("/jazz/users/"+userId)));
		os.write(ROLE_ASSIGNMENT_PART_SEVEN);
		os.write(bytes(XmlUtil.xmlSafe(userName)));
		os.write(ENTRY_PART_SEVEN);
		os.write(ROLE_ASSIGNMENT_PART_EIGHT);
		// The role link path ends in the raw role id, and its title is the role's name.
		os.write(bytes(XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/roles/"+roleId)));
		os.write(ROLE_ASSIGNMENT_PART_SEVEN);
		os.write(bytes(XmlUtil.xmlSafe(roleName)));
		os.write(ENTRY_PART_SEVEN);   
		os.write(ENTRY_TAG_BYTES);
	}
	

	

	/* Builds an entry whose content is written inline
	 * 
	 */
	public static void buildSimpleContentEntry(ServletOutputStream os, String title, String id, Date modified, String content, String type) throws IOException {
		// Title, id and type are escaped, but content is placed as is between the content tags and
		// must already be valid for that type.
		os.write(bytes("  <entry>\n" + "    <title>" + XmlUtil.xmlSafe(title) + 
		"</title>\n" + "    <author><name>" + "System" + "</name></author>\n" +
		"    <id>" + XmlUtil.xmlSafe(id)+ "</id>\n" + 
		"    <updated>" + Formatter.toXmlString(modified) + "</updated>\n" +
		"    <content type=\""+XmlUtil.xmlSafe(type)+"\">\n    "+content+"    </content>\n" +
		"  </entry>\n"));
	}
	
	public static void buildContributorEntry(ServletOutputStream os, Timestamp modified, String userId, String userName, String email, String photoURL, String photoContentType, List<IProcessArea> processAreas, IRepositoryItemService itemService) throws IOException, TeamRepositoryException {
		// The title is escaped from the original user name, before uriSafe changes it.
		String title = XmlUtil.xmlSafe(userName);
		userName = uriSafe(userName);
		os.write(ROLE_ASSIGNMENT_PART_ONE);
		os.write(bytes(title));	
		os.write(ROLE_ASSIGNMENT_PART_TWO);	
		// The escaped user id serves as the Atom id.
		os.write(bytes(XmlUtil.xmlSafe(userId)));
		os.write(ENTRY_PART_FOUR);
		os.write(bytes(Formatter.toXmlString(modified)));
		os.write(CONTRIBUTOR_PART_ONE);
		// Self and alternate both point to "/jazz/users/" plus the user id.
		byte[] uri = bytes(XmlUtil.xmlSafe("/jazz/users/"+userId));
		os.write(ROLE_ASSIGNMENT_PART_FOUR);
		os.write(uri);
		os.write(ENTRY_PART_SEVEN);
		os.write(ROLE_ASSIGNMENT_PART_FIVE);
		os.write(uri);
		os.write(ENTRY_PART_SEVEN);
		os.write(CONTRIBUOR_PART_TWO);
		// The escaped email is encoded once and written twice, as the mailto href and as the link
		// title.
		byte[] eb = bytes(XmlUtil.xmlSafe(email));
		os.write(eb);
		os.write(ROLE_ASSIGNMENT_PART_SEVEN);
		os.write(eb);
		os.write(ENTRY_PART_SEVEN);
		os.write(CONTRIBUTOR_PART_THREE);
		os.write(bytes(XmlUtil.xmlSafe(photoContentType)));
		os.write(CONTIRBUTOR_PART_FOUR);
		os.write(bytes(XmlUtil.xmlSafe(photoURL)));
		os.write(CONTRIBUTOR_PART_FIVE);
		// Process-area links are added before the entry closes, one per list element.
		buildProcessAreaLinks(itemService,processAreas,os);
		os.write(ENTRY_TAG_BYTES);
	}
	
	/**
	 * Writes one project or team link per process area, in list order; an empty list adds nothing.
	 */
	private static void buildProcessAreaLinks(IRepositoryItemService itemService,
			List<IProcessArea> processAreas, ServletOutputStream os) throws TeamRepositoryException, IOException {
		Iterator<IProcessArea> iterator = processAreas.iterator();
		while(iterator.hasNext()) {
			IProcessArea item = iterator.next();
			byte[] title = bytes(XmlUtil.xmlSafe(item.getName()));
			// An area counts as a project area when its project-area handle has the same item id
			// as the area itself.
			boolean isProjectArea = item.getProjectArea().sameItemId(item);
			byte[] href = null;
			if(isProjectArea) {
				href = bytes(XmlUtil.xmlSafe("/jazz/projects/"+item.getName()));
				os.write(CONTRIBUTOR_PART_SIX);
			} else {
				// A team area needs its project's name for the path, so each team costs one
				// repository fetch.
				IProjectArea projectArea = (IProjectArea) itemService.fetchItem(item.getProjectArea(), IRepositoryItemService.COMPLETE);
				href = bytes(XmlUtil.xmlSafe("/jazz/projects/"+projectArea.getName() + "/teams/" + item.getName()));
				os.write(CONTRIBUTOR_PART_SEVEN);
			}
			// The href is written after the link opener that the branch above chose, then the
			// title and the closing fragment.
			os.write(href);
			os.write(ROLE_ASSIGNMENT_PART_SEVEN);
			os.write(title);
			os.write(ENTRY_PART_SEVEN);
		}
	}

	public static void buildProjectEntry(ServletOutputStream os, Timestamp modified, String projectName) throws IOException {
		// Title and id use the escaped raw name, while all hrefs use the uriSafe form; "My Proj"
		// gives hrefs like "/jazz/projects/My%20Proj/roles/".
		String title = XmlUtil.xmlSafe(projectName);
		projectName = uriSafe(projectName);
		
		// Writes a complete project entry in one call, with a project category and links to its
		// roles, assignments, members, teams, events, subscriptions, search, query and resource
		// root.
		os.write(bytes("  <entry xmlns=\"http://www.w3.org/2005/Atom\">\n" + 
				"    <title>" + title + "</title>\n" + "    <author><name>" + "System" + 
				"</name></author>\n" + "    <id>" + title + "</id>\n" +
				"    <updated>" + Formatter.toXmlString(modified) + "</updated>\n" + 
				"    <category term=\"project\" scheme=\"http://galbenia.net/xmlns/project/v0.6\" />\n" +
				"    <content />\n" +
				"    <summary />\n" +
				"    <link rel=\"self\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName)+"\"/>\n"+
				"    <link rel=\"alternate\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName)+"\"/>\n"+
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#roles\" type=\"application/atom+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/roles/")+"\"/>\n" + 
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#role-assignments\" type=\"application/atom+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/role-assignments/")+"\"/>\n" + 
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#members\" type=\"application/xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/members/")+"\"/>\n" +
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#teams\" type=\"application/atom+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/teams/")+"\"/>\n" +
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#change-events\" type=\"application/atom+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/change-events/")+"\"/>\n" +
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#subscriptions\" type=\"application/atom+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/subscriptions/")+"\"/>\n" + 
				"    <link rel=\"search\" type=\"application/opensearchdescription+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName)+"/search\" />\n" +
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#query\" type=\"application/opensearchdescription+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName)+"/query\" />\n" +
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#resource-root\" type=\"application/xml\" href=\""+XmlUtil.xmlSafe("/jazz/resources/"+projectName)+"\"/>\n" + 
				"  </entry>\n"));
	}
	

	
	public static void buildTeamEntry(ServletOutputStream os, Date modified, String projectName, String teamName) throws IOException {
		// Both names are made path-safe for the hrefs, but the title and id use the escaped raw
		// team name.
		projectName = uriSafe(projectName);
		String title = XmlUtil.xmlSafe(teamName);
		teamName = uriSafe(teamName);
		
		// Every href sits under "/jazz/projects/{project}/teams/{team}", and the entry has fewer
		// links than a project entry.
		os.write(bytes("  <entry xmlns=\"http://www.w3.org/2005/Atom\">\n" + 
				"    <title>" + title + "</title>\n" + "    <author><name>" + "System" + 
				"</name></author>\n" + "    <id>" + title + "</id>\n" +
				"    <updated>" + Formatter.toXmlString(modified) + "</updated>\n" + 
				"    <category term=\"team\" scheme=\"http://galbenia.net/xmlns/project/v0.6\" />\n" +
				"    <content />\n" +
				"    <summary />\n" +
				"    <link rel=\"self\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/"+"teams/"+teamName)+"\"/>\n"+
				"    <link rel=\"alternate\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/"+"teams/"+teamName)+"\"/>\n"+
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#roles\" type=\"application/atom+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/"+"teams/"+teamName+"/roles/")+"\"/>\n" + 
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#role-assignments\" type=\"application/atom+xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/"+"teams/"+teamName+"/role-assignments/")+"\"/>\n" + 
				"    <link rel=\"http://galbenia.net/xmlns/project/v0.6#members\" type=\"application/xml\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/"+"teams/"+teamName+"/members/")+"\"/>\n" + 
				"  </entry>\n"));
	}
	
	public static void buildRoleEntry(ServletOutputStream os, String projectName, Date modified, String roleId, String roleDescription) throws IOException {
		// Id joins project and role with a literal plus; these names are used in the hrefs without
		// uriSafe.
		String id = projectName+"+"+roleId;
		String title = projectName + " " + roleId;
		// The role description is escaped into summary, and self and alternate both point to the
		// role path.
		os.write(bytes("  <entry xmlns=\"http://www.w3.org/2005/Atom\">\n" + 
				"    <title>" + XmlUtil.xmlSafe(title) + "</title>\n" + "    <author><name>" + "System" + 
				"</name></author>\n" + "    <id>" + XmlUtil.xmlSafe(id) + "</id>\n" +
				"    <updated>" + Formatter.toXmlString(modified) + "</updated>\n" + 
				"    <category term=\"role\" scheme=\"http://galbenia.net/xmlns/project/v0.6\" />\n" +
				"    <content />\n" +
				"    <summary>"+XmlUtil.xmlSafe(roleDescription)+"</summary>\n" +
				"    <link rel=\"self\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/roles/"+roleId)+"\"/>\n"+
				"    <link rel=\"alternate\" href=\""+XmlUtil.xmlSafe("/jazz/projects/"+projectName+"/roles/"+roleId)+"\"/>\n"+
				"  </entry>\n"));
	}
		
	
	
	
	
	/**
	 * Build the beginning portion of the versioned atom entry for the current
	 * revision of a resource.
	 * <entry>
	 * <title></title> 
	 * <author><name></name></author>
	 * <summary></summary>
	 * <id></id>
	 * <updated></updated>
	 * <link rel="alternate" href=""/>	
	 * <link rel="self" href=""/>	
	 * <link rel="jrs#parent" href=""/>	(optional)
	 * 
	 * @param os
	 * @param itemService
	 * @param resource
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */	
	public static void entryHeader(ServletOutputStream os, IRepositoryItemService itemService, Resource resource ) throws IOException, TeamRepositoryException {
		// Appends the state id so the entry addresses this revision; URI "a/b.xml" with state S
		// gives "a/b.xml?revision=S".
		entryHeader(os,itemService,resource,resource.getUri() +"?revision=" +
				resource.getStateId().getUuidValue());
	}

	/**
	 * Build the beginning portion of the versioned atom entry 
	 * <entry>
	 * <title></title> 
	 * <author><name></name></author>
	 * <summary></summary>
	 * <id></id>
	 * <updated></updated>
	 * <link rel="alternate" href=""/>	
	 * <link rel="self" href=""/>	
	 * <link rel="jrs#parent" href=""/>	(optional)
	 * 
	 * @param os
	 * @param itemService
	 * @param resource
	 * @param uri
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public static void entryHeader(ServletOutputStream os, IRepositoryItemService itemService, Resource resource, String uri ) throws IOException, TeamRepositoryException {
		// The author is read from the repository on every call through getAuthor, and the author
		// name uses the user id.
		IContributor author = getAuthor(resource,itemService);
		String name = author.getUserId();
		byte [] uriB = bytes(XmlUtil.xmlSafe(uri));
		// Links use the "/jazz/resources/" path, while the title carries the bare URI.
		byte[] sl = bytes(XmlUtil.xmlSafe("/jazz/resources/"+uri));
		os.write(ENTRY_PART_ONE);
		os.write(uriB);
		os.write(ENTRY_PART_TWO);
		os.write(bytes(XmlUtil.xmlSafe("/jazz/users/"+name)));
		os.write(ENTRY_PART_THREE);
		// The Atom id is the resource's item UUID, not the revision URI.
		os.write(bytes(XmlUtil.xmlSafe(resource.getItemId().getUuidValue())));
		os.write(ENTRY_PART_FOUR);
		os.write(bytes(Formatter.toXmlString(resource.getModified())));
		os.write(ENTRY_PART_FIVE);
				
		os.write(sl);
		os.write(ENTRY_PART_SIX);
		os.write(sl);
		os.write(ENTRY_PART_SEVEN);
		// The parent link needs both the set flag and a non-null value.
		if ( resource.isSetParent() && resource.getParent() != null ) {
			os.write(ENTRY_PART_EIGHT);
			os.write(bytes(XmlUtil.xmlSafe(resource.getParent())));
			os.write(ENTRY_PART_SEVEN);
		}
	}
	

	
	/**
	 * Build unversioned entry header - no JRS prefixed elements, no revision against stored resource. 
	 * <entry>
	 * <title></title> 
	 * <author><name></name></author>
	 * <summary></summary>
	 * <id></id>
	 * <updated></updated>
	 * <link rel="alternate" href=""/>	
	 * <link rel="self" href=""/>	
	 * <link rel="jrs#parent" href=""/>	(optional)
	 * 
	 * 
	 * @param os
	 * @param itemService
	 * @param resource
	 * @param uri
	 */
	public static void unprefixedEntryHeader(ServletOutputStream os,IRepositoryItemService itemService, Resource resource, String uri) throws IOException, TeamRepositoryException {
		// Unlike entryHeader, links use the given URI without a prefix, and the author path is
		// built from the contributor's name instead of the user id.
		IContributor author = getAuthor(resource,itemService);
		String name = author.getName();
		byte [] uriB = bytes(XmlUtil.xmlSafe(uri));
		os.write(ENTRY_PART_ONE);
		os.write(uriB);
		os.write(ENTRY_PART_TWO);
		os.write(bytes(XmlUtil.xmlSafe("/jazz/users/"+name)));
		os.write(ENTRY_PART_THREE);
		os.write(bytes(XmlUtil.xmlSafe(resource.getItemId().getUuidValue())));
		os.write(ENTRY_PART_FOUR);
		os.write(bytes(Formatter.toXmlString(resource.getModified())));
		os.write(ENTRY_PART_FIVE);
		os.write(uriB);
		os.write(ENTRY_PART_SIX);
		os.write(uriB);
		os.write(ENTRY_PART_SEVEN);
		// Only the set flag is checked here, not whether the parent value is null.
		if ( resource.isSetParent() ) {
			os.write(ENTRY_PART_EIGHT);
			os.write(bytes(XmlUtil.xmlSafe(resource.getParent())));
			os.write(ENTRY_PART_SEVEN);
		}		
	}
	
	public static void entryFooter(ServletOutputStream os) throws IOException{
		os.write(ENTRY_TAG_BYTES);
	}
	

	
	/**
	 * Builds an Atom Feed of all revisions of a resource, newest first
	 * @param os
	 * @param itemService
	 * @param currentStateOfResource
	 * @param url
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public static void buildFeed(ServletOutputStream os, IRepositoryItemService itemService, Resource currentStateOfResource,String url) throws IOException, TeamRepositoryException {
		// The URL serves as both the feed title and the self link, and updated is the current
		// time.
		buildFeedHeader(os,url,Formatter.toXmlString(new Date(System.currentTimeMillis())),url); //$NON-NLS-1X
		Resource res = currentStateOfResource, prev;
		// The newest state has no successor; each loop step then writes the predecessor with the
		// newer state as its successor. For C to B to A, the entries are C, B with successor C,
		// then A with successor B.
		buildEntry(os,itemService,res,null);
		while (  res.getPredecessorState() != null ) {
			// One state fetch per older revision; the walk stops at the first state that has no
			// predecessor.
			prev = (Resource) itemService.fetchState(res.getPredecessorState(),IRepositoryItemService.COMPLETE);
			buildEntry(os,itemService,prev,res);
			res = prev;
		}
		// The footer closes the feed only after every revision has been written.
		buildFeedFooter(os);		
	}

	

	/**
	 * Add the author for a Feed (if is null, an empty author ref will be added)
	 * 
	 * @param os
	 * @param contributor
	 * @throws IOException 
	 */
	public static void buildFeedAuthor(ServletOutputStream os, IContributor contributor) throws IOException {
		// With a null contributor the name becomes "/jazz/users/" with nothing after it.
		String id = ""; //$NON-NLS-1X
		if ( contributor != null ) id = contributor.getUserId();
		// The user id is made path-safe and then escaped for XML.
		os.write(bytes("  <author><name>"+ //$NON-NLS-1X
				XmlUtil.xmlSafe("/jazz/users/"+uriSafe(id))+"</name></author>\n"));  //$NON-NLS-1X
	}
	
	public static void buildFeedFooter(ServletOutputStream os) throws IOException{
		os.write(FEED_END_TAG_BYTES);
	}
	
	public static void buildFeedFooter(PrintStream os) throws IOException{
		// Same closing tag as the ServletOutputStream overload, for callers that write to a
		// PrintStream.
		os.write(FEED_END_TAG_BYTES);
	}
	

	/**
	 * Leaves the feed element open; entries follow, and buildFeedFooter closes it.
	 */
	public static void buildFeedHeader(ServletOutputStream os, String title, String modified, String url ) throws IOException {
		os.write(FEED_HEADER_ONE);
		os.write(bytes(XmlUtil.xmlSafe(title)));
		os.write(FEED_HEADER_TWO);
		// The modified value arrives already formatted and is only escaped here.
		os.write(bytes(XmlUtil.xmlSafe(modified)));
		os.write(FEED_HEADER_THREE);
 		os.write(FEED_HEADER_FOUR);
 		os.write(bytes(XmlUtil.xmlSafe(url)));
 		os.write(FEED_HEADER_FIVE);
	}
	
	/**
	 * Builds the header through buildLinkStr, so the self link differs slightly in attribute
	 * layout from the byte-fragment version.
	 */
	public static void buildFeedHeader(PrintStream os, String title, String modified, String url ) throws IOException {
		StringBuffer entry = new StringBuffer();
	    entry.append(JRSConstants.XML_PREAMBLE+"<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");  //$NON-NLS-1X
	
	    entry.append("  <title>").append(XmlUtil.xmlSafe(title)).append("</title>\n");	 //$NON-NLS-1X
	    
	    entry.append("  <updated>").append(XmlUtil.xmlSafe(modified)).append("</updated>\n"); //$NON-NLS-1X
	    entry.append(buildLinkStr("self", url, ContentTypes.CT_APP_ATOM_FEED)).append("\n");  //$NON-NLS-1X
	    
	    entry.append("  <generator>Jazz Resource Services</generator>\n");	    //$NON-NLS-1X
	    // Here an unsupported encoding is thrown to the caller as an IOException, instead of
	    // turning into an empty array as in bytes().
	    os.write(entry.toString().getBytes(JRSConstants.DEFAULT_ENCODING));
	}
	

	public static void buildFeedHeader(ServletOutputStream os, String title, Date modified, String url ) throws IOException {
		// Formats the date, then delegates to the String overload.
		buildFeedHeader(os,title,Formatter.toXmlString(modified),url);
	}

	public static void buildFeedId(ServletOutputStream os, Resource resource ) throws IOException {
		String id = ""; //$NON-NLS-1X
		// A null resource yields an empty id element.
		if ( resource != null ) id= resource.getItemId().getUuidValue();
		os.write(bytes("  <id>"+XmlUtil.xmlSafe(id)+"</id>\n")); //$NON-NLS-1X
	}
	
	public static void buildLink(ServletOutputStream os, String rel, String url, String type) throws IOException {
		// Adds a newline after the link string, which buildLinkStr does not end with.
		os.write(bytes(buildLinkStr(rel,url,type)+"\n"));

	}
	
	public static String buildLinkStr(String rel, String url, String type) {
		// All three attribute values are escaped, and the result has no trailing newline.
		return "   <link rel=\""+XmlUtil.xmlSafe(rel)+"\" href=\""+XmlUtil.xmlSafe(url)+"\" type=\""+XmlUtil.xmlSafe(type)+"\" />"; //$NON-NLS-1X
	}
	
	public static void buildCollectionSize(ServletOutputStream os, int size ) throws IOException {
		// buildCollectionSizeStr already ends with a newline, so this call adds a second one.
		os.write(bytes(buildCollectionSizeStr(size)+"\n"));
	}
	

	public static String buildCollectionSizeStr(int size) {
		// The jrs prefix is declared on the element itself, so it stays valid without a
		// declaration on the feed.
		return "   <jrs:collectionSize xmlns:jrs=\""+NS_JRS_ATOM+"\">"+size+"</jrs:collectionSize>\n";			 //$NON-NLS-1X
	}
	
	public static String getJazzIdIRI(UUID id) {
		// Prefixes the UUID's string value with "urn:jazzid:".
		return "urn:jazzid:"+id.getUuidValue(); //$NON-NLS-1X
	}
	
	public static IContributor getAuthor(IItem item, IRepositoryItemService itemService) throws IOException, TeamRepositoryException {
		IContributorHandle userHdl = item.getModifiedBy();
		// Fully fetches the contributor from the item's modifiedBy handle, one repository read per
		// call.
		IContributor contributor =  ((IContributor)itemService.fetchItem(userHdl, IRepositoryItemService.COMPLETE));
		return contributor;
	}
	
	/**
	 * Encodes only spaces and plus signs, and returns null for null; "a b+c" becomes "a%20b%2Bc".
	 * Other reserved characters pass through unchanged.
	 */
	public static String uriSafe(String val) {
		if(val == null)
			return val;
		val = val.replace(" ", "%20");
		val = val.replace("+", "%2B");
		return val;
	}
	
	public static String buildPropertiesQueryParameters(String [] propertiesParm) {
		// Null input gives null, an empty array gives just "properties", and only the first
		// element is used.
		String query = null;
		if (propertiesParm != null) {
			query = "properties";
			if (propertiesParm.length > 0) {
				query += "=" + propertiesParm[0];
			}
			// The '#' is percent-encoded, so {"dc#title"} gives "properties=dc%23title".
			query = query.replace("#", "%23");
		}
		
		return query;
	}

	public static String addPageSizeParameter(String queryString, int pageSize) {
		// With "a=1" and 50 the result is "a=1&pageSize=50"; with null it is "pageSize=50". An
		// empty string gives "&pageSize=50".
		if (queryString != null) {
			queryString += "&";
		} else {
			queryString = "";
		}
		queryString += "pageSize" + "=" + pageSize;
		return queryString;
	}
}
