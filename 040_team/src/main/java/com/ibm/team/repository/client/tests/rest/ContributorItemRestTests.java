/*
 * Tests the contributor REST service of a repository by sending raw HTTP requests. The single test
 * empties the contributor collection and creates two contributors by POSTing XML. It then turns on
 * item queries through a config client, GETs the collection as JSON and checks that both new items
 * are in the result. Creation reads the stored item back from the Location header. Helpers choose
 * a JSON serializer or a MarshalFactory marshaller from the media type, and both collection and
 * item locations are built from the stored service name.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contributor REST tests
 *
 */
@SuppressWarnings("unused")
public class ContributorItemRestTests extends RestTest {
	private static final String itemServiceName = IItemRestService.class.getName();
	
	/**
	 * Service name given to the constructor, used to build both collection and item locations, so
	 * a subclass passing another name runs the same steps against that service.
	 */
	private final String SERVICENAME;
	
	/**
	 * Defaults the service name to the IItemRestService class name.
	 */
	public ContributorItemRestTests(String name) throws URISyntaxException {
		this(name, itemServiceName);
	}

	public ContributorItemRestTests(String name, String serviceName) throws URISyntaxException {
		super(name, serviceName);
		SERVICENAME = serviceName;
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testEnabledItemQuery() throws Exception {
		//delete all contributors so that query will not match other contributors
		deleteAllContributors();	
		
		IContributor contrib1 = createContributor();
		IContributor contrib2 = createContributor();
		
		// Item queries are switched on in the repository config before the collection GET below is
		// sent.
		enableItemQueries(true);
			
		String uri = contributorCollectionRoot();
		HttpURLConnection conn = openConnection(HttpMethod.GET, uri);
		conn.addRequestProperty("Accept", MediaType.JSON.toString());
		conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
		conn.setDoInput(true);
		conn.connect();
		assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
		// The query response must carry neither an ETag nor a Cache-Control header.
		assertNull(conn.getHeaderField("ETag"));
		assertNull(conn.getHeaderField("Cache-Control"));

		List<IContributor> contribs = null;
		try {
			// Any failure while reading or parsing the JSON list becomes a test failure carrying
			// the exception message, not an error.
			contribs = (List<IContributor>)unmarshallItems(MediaType.JSON, CharsetEncoding.UTF8, conn.getInputStream());
		}
		catch (Exception e) {
			fail(String.format("Error querying contributors: %s", e.getMessage()));
		}
		// Only membership of both items is checked, so extra contributors in the result do not
		// fail the test.
		assertTrue(ItemUtil.itemInCollection(contrib1,contribs));
		assertTrue(ItemUtil.itemInCollection(contrib2,contribs));
	}

	/**
	 * POSTs a new contributor as UTF-8 XML and expects 201 Created, then follows the Location
	 * header with a JSON GET, so the returned item is the server's stored copy rather than the
	 * local object.
	 */
	private IContributor createContributor() throws Exception {
		String uri = contributorCollectionRoot();
		IContributor contrib = newContributor(); 
		HttpURLConnection conn = openConnection(HttpMethod.POST, uri);
        conn.addRequestProperty("Accept", MediaType.XML.toString());
        conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
        conn.addRequestProperty("Content-Type", HttpUtil.contentTypeHeader(MediaType.XML.toString(), CharsetEncoding.UTF8.toString()));

        // Output must be enabled before getOutputStream is called, and the body is written before
        // the status is read.
        conn.setDoOutput(true);
        marshallItem(contrib, MediaType.XML, CharsetEncoding.UTF8, conn.getOutputStream());
        
        conn.connect();

        assertResponseStatus(conn, HttpURLConnection.HTTP_CREATED);
        // The Location header must be present; new URI(null) throws NullPointerException.
        Location loc = Location.location(new URI(conn.getHeaderField("Location")));
        conn.disconnect();
		return getContributor(loc, MediaType.JSON);
	}
	
	/**
	 * Sends DELETE and reads the response code only to complete the exchange; the status is not
	 * checked, so a failed delete does not stop the caller.
	 */
	private void deleteContributor(Location loc) throws Exception {
		HttpURLConnection conn = openConnection(HttpMethod.DELETE,loc.toAbsoluteUri().toString());
		conn.setDoOutput(true);
		conn.connect();
		conn.getResponseCode();	
		conn.disconnect();
	}

	/**
	 * Deletes each contributor from the collection GET, rebuilding each item location from the
	 * repository URI and SERVICENAME; an empty collection deletes nothing.
	 */
	private void deleteAllContributors() throws Exception {
		List<IContributor> contribs = fetchAllContributors();
		for (Iterator iterator = contribs.iterator(); iterator.hasNext();) {
			IContributor contrib = (IContributor) iterator.next();
			Location loc = Location.itemLocation(contrib, getRepositoryURI(), null, SERVICENAME);
			deleteContributor(loc);
		}
	}

	@SuppressWarnings("unchecked")
	private List<IContributor> fetchAllContributors() throws Exception {
		String uri = contributorCollectionRoot();
		HttpURLConnection conn = openConnection(HttpMethod.GET, uri);
		conn.addRequestProperty("Accept", MediaType.JSON.toString());
		conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
		conn.setDoInput(true);
		conn.connect();
		assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
		List<IContributor> contribs = (List<IContributor>)unmarshallItems(MediaType.JSON, CharsetEncoding.UTF8, conn.getInputStream());
		conn.disconnect();
		return contribs;
	}
	
	/**
	 * A null media type falls back to XML, and the same type drives both the Accept header and the
	 * unmarshalling branch, so the two always match.
	 */
	private IContributor getContributor(Location loc, MediaType mediaType) throws Exception {
		if (mediaType == null)
			mediaType = MediaType.XML;
		HttpURLConnection conn = openConnection(HttpMethod.GET, loc.toAbsoluteUri().toString());
		conn.addRequestProperty("Accept", mediaType.toString());
		conn.addRequestProperty("Accept-Charset", CharsetEncoding.UTF8.toString());
		conn.setDoInput(true);
        conn.connect();
        assertResponseStatus(conn, HttpURLConnection.HTTP_OK);
        IContributor contrib = (IContributor)unmarshallItem(mediaType, CharsetEncoding.UTF8, conn.getInputStream());
        conn.disconnect();
		return contrib;
	}

	/**
	 * Absolute URI of the contributor collection under the repository URI for SERVICENAME, shared
	 * by the create, fetch and query requests.
	 */
	private String contributorCollectionRoot() {
		Location loc = Location.collectionLocation(IContributor.ITEM_TYPE, getRepositoryURI(), null, SERVICENAME);
		return loc.toAbsoluteUri().toString();
	}
	
	private IContributor newContributor() {
		// User id and name get distinct prefixes through uniqueName; the e-mail address is the
		// same for every contributor.
		IContributor contrib = (IContributor)IContributor.ITEM_TYPE.createItem(); 
		contrib.setUserId(uniqueName("ContributorUserId "));
		contrib.setName(uniqueName("ContributorName-"));
		contrib.setEmailAddress("ContributorEmail@localhost.com");
		return contrib;
	}


	/**
	 * JSON goes through ISerializer2 with a charset writer; every other type goes through
	 * getMarshallerType, which throws IllegalArgumentException for unsupported types.
	 */
	private void marshallItem(IItem item, MediaType mimeType, CharsetEncoding charset, OutputStream output) throws MarshallingException, UnsupportedEncodingException, TeamRepositoryException, IOException {
		if (mimeType == MediaType.JSON) {
			ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType, true, null);
			serializer.serialize(item, HttpUtil.createWriter(output, charset));
		}
		else {
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			marshaller.marshalObjectToOutputStream(item, output, charset.toCharset());
		}
	}

	private IItem unmarshallItem(MediaType mimeType, CharsetEncoding charset,InputStream stream) throws MarshallingException, SerializeException {
		IItem deserializedItem = null;
		if (mimeType == MediaType.JSON) {
			IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, null);
			deserializedItem = (IItem) deserializer.deserializeItem(HttpUtil.createReader(stream, charset));
		}
		else {
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			deserializedItem = (IItem)marshaller.demarshalInputStreamToObject(stream, charset.toCharset()); 
		}
		
		return deserializedItem;
	}
	
	/**
	 * For JSON the deserializer's list is returned as is and the preallocated list is not used;
	 * any other type is demarshalled as one object and wrapped in a one-element list.
	 */
	private List<? extends IItem> unmarshallItems(MediaType mimeType, CharsetEncoding charset,InputStream stream) throws MarshallingException, SerializeException {
		ArrayList<IItem> items = new ArrayList<IItem>(16);
		if (mimeType == MediaType.JSON) {
			IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, null);
			return deserializer.deserializeItems(HttpUtil.createReader(stream, charset));
		}
		else {
			IItem deserializedItem = null;
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			deserializedItem = (IItem)marshaller.demarshalInputStreamToObject(stream, charset.toCharset()); 
			items.add(deserializedItem);
		}		
		return items;
	}
	
	/**
	 * JSON maps to JSON_LITERAL, and XML, TEXT and ANY map to EOBJECT_LITERAL, so
	 * getMarshallerType(MediaType.TEXT) returns EOBJECT_LITERAL; null or any other type throws
	 * IllegalArgumentException.
	 */
	private MarshallerType getMarshallerType(MediaType mimeType) {
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null"); 
		}
		MarshallerType marshallerType = null;
		if (mimeType == MediaType.JSON) {
			marshallerType = MarshallerType.JSON_LITERAL;
		}
		else if (mimeType == MediaType.XML || mimeType == MediaType.TEXT || mimeType == MediaType.ANY) {
			marshallerType = MarshallerType.EOBJECT_LITERAL;
		}
		else {
			throw new IllegalArgumentException(String.format("MimeType '%s' not supported", mimeType)); 			
		}
		return marshallerType;
	}	

	/**
	 * Uses the repository's raw REST client to set the item-query flag through
	 * RepositoryCrudConfigClient.
	 */
	private void enableItemQueries(boolean val) throws Exception {
		ITeamRawRestServiceClient client = repo.getRawRestServiceClient();
		RepositoryCrudConfigClient configClient = new RepositoryCrudConfigClient(client, getRepositoryURI());
		configClient.enableItemQueries(val);
	}
	
}
