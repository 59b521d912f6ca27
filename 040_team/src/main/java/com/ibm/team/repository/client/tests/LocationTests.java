/*
 * Tests for Location, the type that addresses repository resources. A location can be built three
 * ways: with a factory method (named, path, virtual, item, state, collection, service), by parsing
 * a java.net.URI with Location.location, or by rebasing a relative location onto a repository with
 * Location.location(loc, repoUri, null). Most tests check every accessor and kind predicate,
 * serialize with toAbsoluteUri or toRelativeUri, parse the result and check the same values again.
 * The resolve and create tests pass a location to repo.itemManager().fetchCompleteItem through
 * resolveContributor, so they need a live repository. setUp creates a fresh contributor before
 * each test and tearDown deletes it; pathEquals and namedIdentifierPropValue are helpers shared by
 * the assertions.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.internal.tests.LogEvent;
import com.ibm.team.repository.tests.common.ILogRecord;
import com.ibm.team.repository.tests.common.ILogRecord2;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.net.URI;
import java.util.Map;

/**
 * Every test, including the pure string-parsing ones, runs after setUp has created a contributor
 * through the inherited repo field. Tests that only build or parse locations use repo just for its
 * URI string. The resolve and create tests fetch from the server it points at.
 */
public class LocationTests extends AbstractAutoLoginClientTest {
	
	/**
	 * Contributor created fresh in setUp and deleted in tearDown, so each test sees a saved item
	 * with an item id, a state id and a user id. Named-location tests expect getNamedId() to equal
	 * its user id, and item and state tests compare handles against its ids.
	 */
	private IContributor _testContrib;
	
	/**
	 * Path prefix for hand-built relative URIs that the parser must read as an item-id location
	 * without a state. testRelativeCurrentStateLocation03 and 04 build prefix/type/itemId?query
	 * and expect isItemOid() with the contributor's item id.
	 */
	private static final String CURR_STATE_URI_PREFIX_NS = "repo/csid";  //$NON-NLS-1$
	
	/**
	 * Path prefix for hand-built relative URIs that carry both an item id and a state id. The
	 * item-state tests build prefix/type/itemId/stateId?query and expect the parsed handle to
	 * match both ids of the contributor.
	 */
	private static final String ITEM_STATE_URI_PREFIX_NS = "repo/sid";  //$NON-NLS-1$

	/**
	 * JUnit 3 style constructor: the name is handed to the superclass and selects which test
	 * method runs.
	 */
	public LocationTests(String name) {
		super(name);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The name comes from Helper.uniqueName with a fixed prefix. No test in this class reads
		// the name back; they use the user id, the item id, the state id and the item type
		// instead.
		_testContrib = Helper.createContributor(repo, Helper.uniqueName("contrib Name-")); //$NON-NLS-1$
	}
	
	@Override
	protected void tearDown() throws Exception {
		Helper.delete(_testContrib);
		super.tearDown();
	}
	
	/**
	 * Checks LocationUtil.parseQueryParameters on a single key. The result maps each key to a
	 * String[] of its values in input order, so every lookup is cast. A missing '=' and an empty
	 * right-hand side both produce one empty-string value, never a null or an empty array.
	 */
	public void testQueryParser01() throws Exception {
    	String query = "foo=1"; //$NON-NLS-1$
    	// Plain case: foo=1 becomes foo mapped to a one-element array holding "1".
    	Map parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	String[] values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	
		// Note leading ampersand
    	query = "&foo=1"; //$NON-NLS-1$
    	// The leading '&' gives an empty first segment. It must not disturb parsing: the result is
    	// still exactly foo mapped to ["1"], the same as for foo=1.
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	
		// Empty value string
    	query = "foo="; //$NON-NLS-1$
    	// A key followed by '=' and nothing else keeps the key, with one value that is the empty
    	// string, rather than dropping the key or mapping it to an empty array.
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("", values[0]); //$NON-NLS-1$
    	
		// Leading ampersand and empty value
    	query = "&foo"; //$NON-NLS-1$
    	// No '=' at all is treated like foo=: the key is present with a single empty-string value,
    	// even after a leading '&'.
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("", values[0]); //$NON-NLS-1$
    	
		// Multiple values for same key
    	query = "&foo=1&foo=2"; //$NON-NLS-1$
    	// Repeated keys accumulate in the order they appear: &foo=1&foo=2 gives foo mapped to
    	// ["1", "2"]. A parser that let a later value replace an earlier one would fail here at
    	// length 2.
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(2, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	assertEquals("2", values[1]); //$NON-NLS-1$
    	
		// Multiple values for same key, the first is the empty string
    	query = "foo=&foo=1"; //$NON-NLS-1$
    	// An empty value counts as a real entry when more values for the same key follow.
    	// foo=&foo=1 gives ["", "1"], with the empty string kept in first position.
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(2, values.length);
    	assertEquals("", values[0]); //$NON-NLS-1$
    	assertEquals("1", values[1]); //$NON-NLS-1$
	}
	
	/**
	 * The same parser with two distinct keys. Values for one key must never leak into the other,
	 * and repeats of either key are collected in order even when another key sits between them.
	 */
	public void testQueryParser02() throws Exception {
    	String query = "foo=1&bar=2"; //$NON-NLS-1$
    	Map parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	String[] values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	assertNotNull(parms.get("bar")); //$NON-NLS-1$
    	values = (String[])parms.get("bar"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("2", values[0]); //$NON-NLS-1$
    	
    	// Multiple values for the second key 
    	query = "foo=1&bar=2&bar=3"; //$NON-NLS-1$
    	// Second key repeated: foo=1&bar=2&bar=3 gives foo mapped to ["1"] and bar mapped to ["2",
    	// "3"].
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	assertNotNull(parms.get("bar")); //$NON-NLS-1$
    	values = (String[])parms.get("bar"); //$NON-NLS-1$
    	assertEquals(2, values.length);
    	assertEquals("2", values[0]); //$NON-NLS-1$
    	assertEquals("3", values[1]); //$NON-NLS-1$
    	
    	// Multiple values for the first key 
    	query = "foo=1&bar=2&foo=3"; //$NON-NLS-1$
    	// Repeats of the first key separated by another key still merge. foo=1&bar=2&foo=3 gives
    	// foo mapped to ["1", "3"], while bar keeps ["2"].
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(2, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	assertEquals("3", values[1]); //$NON-NLS-1$
    	assertNotNull(parms.get("bar")); //$NON-NLS-1$
    	values = (String[])parms.get("bar"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("2", values[0]); //$NON-NLS-1$

    	// Empty middle key
    	query = "foo=1&bar&foo=3"; //$NON-NLS-1$
    	// A bare key between two values of another key yields bar mapped to [""]. It must not
    	// break the grouping of foo as ["1", "3"].
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(2, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	assertEquals("3", values[1]); //$NON-NLS-1$
    	assertNotNull(parms.get("bar")); //$NON-NLS-1$
    	values = (String[])parms.get("bar"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("", values[0]); //$NON-NLS-1$

    	// Empty middle key
    	query = "foo=1&bar=&foo=3"; //$NON-NLS-1$
    	// Same layout with bar= instead of a bare bar; both spellings must produce the same single
    	// empty-string value.
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(2, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$
    	assertEquals("3", values[1]); //$NON-NLS-1$
    	assertNotNull(parms.get("bar")); //$NON-NLS-1$
    	values = (String[])parms.get("bar"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("", values[0]); //$NON-NLS-1$

    	// First empty value
    	query = "foo=&bar=1"; //$NON-NLS-1$
    	// Empty value on the first key followed by a second key gives foo mapped to [""] and bar
    	// mapped to ["1"], so the empty value does not swallow the next pair.
    	parms = LocationUtil.parseQueryParameters(query);
    	assertNotNull(parms.get("foo")); //$NON-NLS-1$
    	values = (String[])parms.get("foo"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("", values[0]); //$NON-NLS-1$
    	assertNotNull(parms.get("bar")); //$NON-NLS-1$
    	values = (String[])parms.get("bar"); //$NON-NLS-1$
    	assertEquals(1, values.length);
    	assertEquals("1", values[0]); //$NON-NLS-1$

	}

	/**
	 * Query parsing through Location instead of LocationUtil. Location.location parses an absolute
	 * URI, and getQueryParms() must apply the same empty-value rules as the direct parser.
	 */
	public void testQueryParser03() throws Exception {
		// The query ends in component= with nothing after it. The parsed map must still contain
		// component, with a one-element array.
		URI uri = new URI("https://localhost:9443/jazz/resource/virtual/build/compile/_cgf3Ihi3Ed6Z54AoyQsJ9A/packages?component="); //$NON-NLS-1$
		Location loc = Location.location(uri);
		Map parms = loc.getQueryParms();
		assertNotNull(parms.get("component")); //$NON-NLS-1$
		String[] values = (String[])parms.get("component"); //$NON-NLS-1$
		assertEquals(1, values.length);
		// An empty value followed by a real one for the same key keeps both, in order: ["",
		// "Filesystem"].
		uri = new URI("https://localhost:9443/jazz/resource/virtual/build/compile/_cgf3Ihi3Ed6Z54AoyQsJ9A/packages?component=&component=Filesystem"); //$NON-NLS-1$
		loc = Location.location(uri);
		parms = loc.getQueryParms();
		assertNotNull(parms.get("component")); //$NON-NLS-1$
		values = (String[])parms.get("component"); //$NON-NLS-1$
		assertEquals(2, values.length);
		assertEquals("", values[0]); //$NON-NLS-1$
		assertEquals("Filesystem", values[1]); //$NON-NLS-1$
}

	/**
	 * null and the empty string are both accepted and yield an empty map rather than null, so
	 * callers can test isEmpty() without a null check.
	 */
	public void testQueryParser04() throws Exception {
		Map map = LocationUtil.parseQueryParameters(null);
		assertTrue(map.isEmpty());
		map = LocationUtil.parseQueryParameters(""); //$NON-NLS-1$
		assertTrue(map.isEmpty());		
	}

	/**
	 * Absolute named location built from the contributor, the repository URI and the query
	 * foo=1&bar=2, with a null service name. It is checked directly and again after a round trip
	 * through toAbsoluteUri.
	 */
	public void testAbsoluteNamedLocation01() throws Exception {
		Location loc = Location.namedLocation(_testContrib, repo.getRepositoryURI(),
				"foo=1&bar=2", null); //$NON-NLS-1$
		
		// Creating direct named location
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		// A location built from an item keeps a handle whose item id and state id both match the
		// contributor.
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertTrue(loc.getItemHandle().sameStateId(_testContrib));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		// getNamedId() must equal the contributor's user id. That is the same value
		// namedIdentifierPropValue reads for this type in the tests that build named URIs by hand.
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		// With no property path given, getPropertyPath() is the empty string rather than null, and
		// hasPropertyPath() is false. The query string is returned exactly as it was passed in.
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		// With a repository URI and a null service name, the service name defaults to the literal
		// {default}. The relative variants below report an empty string instead.
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		// Only the named kind applies. isItemOid, isItemPath and the virtual and collection
		// predicates are all false even though isItem() is true and the location holds a full
		// handle.
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
				
		// These four shape checks keep URI.resolve usable: no leading or trailing slash on the
		// relative part, no trailing slash on the repository URI, and a trailing slash on the base
		// URI. Together they make base.resolve(relative) append rather than replace the last path
		// segment, which testBaseUri01 depends on.
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$

		// Round trip the named location through a URI
		loc = Location.location(loc.toAbsoluteUri());
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		// After parsing, the handle is null because the URI carries the type and the user id but
		// no item id. The named fields, the query and every kind predicate survive the round trip
		// unchanged.
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * A null repository URI makes the location relative, which changes three results from the
	 * absolute case. getRepoUri() is "" rather than null, toBaseUri() is null, and
	 * getServiceName() is "" rather than {default}.
	 */
	public void testRelativeNamedLocation01() throws Exception {
		Location loc = Location.namedLocation(_testContrib, null,
				"foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertTrue(loc.getItemHandle().sameStateId(_testContrib));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		// Round trip the named location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		
		// The relative URI parses back to a named location with the same type, user id and query.
		// As in the absolute case, the handle is lost because the URI holds no item id.
		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Parses a hand-built relative named URI of the form
	 * /namespace/itemName/type/namedValue?query, which starts with a slash. The parser must accept
	 * the slash and the namespace and still return a relative location. toRelativeUri() must not
	 * reproduce the leading slash.
	 */
	public void testRelativeNamedLocation02() throws Exception {
		StringBuffer buf = new StringBuffer("/"); //$NON-NLS-1$
		buf.append("com.ibm.team.repository" + "/" + "itemName"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		// The named value comes from the contributor's named-identifier property and is appended
		// through StringBuffer.append(Object).
		buf.append(namedIdentifierPropValue(_testContrib));
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		// The whole string goes through LocationUtil.encode before new URI. The parser must undo
		// that encoding, because getNamedId() is compared with the raw user id.
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		// A named URI carries no item id, so the handle is null even though the type and the name
		// are both known.
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Shortest named form: just type/namedValue?query, with no namespace and no itemName keyword.
	 * The parser must still recognise a named location from the type segment alone.
	 */
	public void testRelativeNamedLocation03() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(namedIdentifierPropValue(_testContrib));
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Like the previous test, but the type segment comes from ItemUtil.typeToName instead of
	 * IItemType.getName(). The parser must map both spellings to the same item type.
	 */
	public void testRelativeNamedLocation04() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append(ItemUtil.typeToName(_testContrib.getItemType()));
		buf.append("/"); //$NON-NLS-1$
		buf.append(namedIdentifierPropValue(_testContrib));
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * itemName keyword without the namespace prefix, followed by the ItemUtil.typeToName form of
	 * the type. Every field must come out as it does for the fully prefixed form.
	 */
	public void testRelativeNamedLocation05() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append("itemName"); //$NON-NLS-1$
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(_testContrib.getItemType()));
		buf.append("/"); //$NON-NLS-1$
		buf.append(namedIdentifierPropValue(_testContrib));
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), "");//$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals(loc.getNamedId(), _testContrib.getUserId());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * pathLocation with an item type yields an item-path location. Its segments are joined with
	 * '/', so {"foo", "bar"} reads back as "foo/bar" from getItemPath().
	 */
	public void testAbsoluteItemPathLocation01() throws Exception {
		String[] path = { "foo", "bar" }; //$NON-NLS-1$ //$NON-NLS-2$
		Location loc = Location.pathLocation(IContributor.ITEM_TYPE,
				repo.getRepositoryURI(), path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		// A path location identifies the item by path only, so it has no handle even before
		// serialization, and isNamed() and isItemOid() are false.
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$

		// The absolute round trip keeps path, type, query, service name and flags. Unlike a named
		// location, nothing is lost, because this location never held a handle.
		loc = Location.location(loc.toAbsoluteUri());
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
	}

	/**
	 * A null path array is accepted. getPath() is still non-null and getItemPath() is the empty
	 * string, and the empty path survives the absolute round trip with isItemPath() still true.
	 */
	public void testAbsoluteItemPathLocation02() throws Exception {
		String[] path = (String[]) null;
		Location loc = Location.pathLocation(IContributor.ITEM_TYPE,
				repo.getRepositoryURI(), path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "");//$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}");//$NON-NLS-1$		
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toAbsoluteUri());
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), ""); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$	
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Relative item path with a single segment: getItemPath() is the segment itself with no
	 * separator added, and the relative defaults for repository URI, base URI and service name
	 * apply.
	 */
	public void testRelativePathLocation01() throws Exception {
		String[] path = { "foo" }; //$NON-NLS-1$
		Location loc = Location.pathLocation(IContributor.ITEM_TYPE, null,
				path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		// Round trip the path location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		// The relative URI parses back to the same item path location. The type comes from the
		// type segment of the URI, since no other input names it.
		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Three segments join as "foo/bar/zotz". The relative URI must round-trip without gaining a
	 * leading or trailing slash.
	 */
	public void testRelativePathLocation02() throws Exception {
		String[] path = { "foo", "bar", "zotz" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Location loc = Location.pathLocation(IContributor.ITEM_TYPE, null,
				path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		// Round trip the path location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Parses itemPath/type/foo/bar/zotz?query without a namespace. Every segment after the type
	 * must belong to the path, so the three-segment path is not mistaken for an item id followed
	 * by a state id.
	 */
	public void testRelativePathLocation03() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append("itemPath"); //$NON-NLS-1$
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(IContributor.ITEM_TYPE));
		buf.append("/"); //$NON-NLS-1$
		String pathStr = "foo/bar/zotz"; //$NON-NLS-1$
		buf.append(pathStr);
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		// Round trip the path location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Same URI as the previous test, with the namespace prefix in front of itemPath; the results
	 * must be identical.
	 */
	public void testRelativePathLocation04() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "itemPath");  //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(IContributor.ITEM_TYPE));
		buf.append("/"); //$NON-NLS-1$
		String pathStr = "foo/bar/zotz"; //$NON-NLS-1$
		buf.append(pathStr);
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * An empty path array behaves like a null one: the path object is present but getItemPath() is
	 * "", both before and after the relative round trip.
	 */
	public void testRelativePathLocation05() throws Exception {
		String[] path = new String[0];
		Location loc = Location.pathLocation(IContributor.ITEM_TYPE, null,
				path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), ""); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		// Round trip the path location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getItemType(), IContributor.ITEM_TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getItemPath(), ""); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * pathLocation given a virtual type builds a virtual path location instead. getItemType() is
	 * null, getVirtualType() holds the type, isVirtualPath() and isVirtual() are true, and all
	 * item predicates are false.
	 */
	public void testAbsoluteVirtualPathLocation01() throws Exception {
		String[] path = { "foo", "bar" }; //$NON-NLS-1$ //$NON-NLS-2$
		Location loc = Location.pathLocation(ILogRecord.TYPE, repo.getRepositoryURI(), path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), "foo/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$

		// The absolute round trip must recover the virtual type from the URI, together with the
		// joined path "foo/bar".
		loc = Location.location(loc.toAbsoluteUri());
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), "foo/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Relative virtual path with one segment. The virtual type must survive toRelativeUri and
	 * parsing even though no repository is attached.
	 */
	public void testRelativeVirtualPathLocation01() throws Exception {
		String[] path = { "foo" }; //$NON-NLS-1$
		Location loc = Location.pathLocation(ILogRecord.TYPE, null, path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), "foo"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		// Round trip the path location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), "foo"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Three-segment relative virtual path joined as "foo/bar/zotz", checked before and after the
	 * relative round trip.
	 */
	public void testRelativeVirtualPathLocation02() throws Exception {
		String[] path = { "foo", "bar", "zotz" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Location loc = Location.pathLocation(ILogRecord.TYPE, null, path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		// Round trip the path location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Parses namespace/virtualPath/type/foo/bar/zotz?query. The parser must map the type segment,
	 * spelled here by ItemUtil.typeToName, back to ILogRecord.TYPE and keep every later segment in
	 * the path.
	 */
	public void testRelativeVirtualPathLocation03() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "virtualPath");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(ILogRecord.TYPE));
		buf.append("/"); //$NON-NLS-1$
		String pathStr = "foo/bar/zotz"; //$NON-NLS-1$
		buf.append(pathStr);
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualPath(), "foo/bar/zotz"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * An empty path array for a virtual type gives getVirtualPath() "" and survives the relative
	 * round trip.
	 */
	public void testRelativeVirtualPathLocation04() throws Exception {
		String[] path = new String[0];
		Location loc = Location.pathLocation(ILogRecord.TYPE, null, path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), ""); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		// Round trip the path location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord.TYPE);
		assertEquals(loc.getVirtualPath(), ""); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * virtualPath keyword without a namespace, the type spelled with getName(), and a generated
	 * UUID string as the only path segment. The string reaches new URI without
	 * LocationUtil.encode, and getVirtualPath() must return that segment exactly.
	 */
	public void testRelativeVirtualPathLocation05() throws Exception {
		String pathStr = UUID.generate().getUuidValue();
		StringBuffer buf = new StringBuffer(32);
		buf.append("virtualPath"); //$NON-NLS-1$
		buf.append("/"); //$NON-NLS-1$
		buf.append(ILogRecord2.TYPE.getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(pathStr);
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(buf.toString()));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertEquals(loc.getVirtualType(), ILogRecord2.TYPE);
		assertEquals(loc.getVirtualPath(), pathStr);
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * virtualLocation takes no type. Even though the path {"logs", "LogRecord", "bar"} contains a
	 * segment that looks like a type name, getVirtualType() stays null and the whole array is
	 * joined into "logs/LogRecord/bar".
	 */
	public void testAbsoluteVirtualLocation01() throws Exception {
		String[] path = { "logs", "LogRecord", "bar" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Location loc = Location.virtualLocation(repo.getRepositoryURI(), path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		// getPath() is non-null while getVirtualType() is null. This is the combination that
		// separates virtualLocation from pathLocation with a virtual type.
		assertNull(loc.getVirtualType());
		assertEquals(loc.getVirtualPath(), "logs/LogRecord/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$

		// The absolute round trip must not derive a virtual type from the path segments either.
		loc = Location.location(loc.toAbsoluteUri());
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertNull(loc.getVirtualType());
		assertEquals(loc.getVirtualPath(), "logs/LogRecord/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Parses virtual/logs/typeName/uuid?query. Everything after the virtual keyword becomes the
	 * virtual path, so getVirtualPath() equals pathStr. No virtual type is derived, even though a
	 * real type name is one of the segments.
	 */
	public void testRelativeVirtualLocation01() throws Exception {
		StringBuffer buf = new StringBuffer(32);
		// String.format builds the three-segment path: a fixed first segment, ILogRecord2's type
		// name, and a fresh UUID string.
		String pathStr = String.format("logs/%s/%s", ILogRecord2.TYPE.getName(), UUID.generate().getUuidValue()); //$NON-NLS-1$
		buf.append("virtual"); //$NON-NLS-1$
		buf.append("/"); //$NON-NLS-1$
		buf.append(pathStr);
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(buf.toString()));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertNull(loc.getVirtualType());
		assertEquals(loc.getVirtualPath(), pathStr);
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Relative virtualLocation with a round trip through toRelativeUri; the virtual type must stay
	 * null after parsing.
	 */
	public void testRelativeVirtualLocation02() throws Exception {
		String[] path = { "logs", "LogRecord", "bar" };  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		Location loc = Location.virtualLocation(null, path, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertNull(loc.getVirtualType());
		assertEquals(loc.getVirtualPath(), "logs/LogRecord/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		// Round trip the virtual location through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toRelativeUri());
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertNotNull(loc.getPath());
		assertNull(loc.getVirtualType());
		assertEquals(loc.getVirtualPath(), "logs/LogRecord/bar"); //$NON-NLS-1$
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertTrue(loc.isVirtual());
		assertTrue(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Absolute location from itemLocation. The handle keeps the contributor's item id but its
	 * state id is null, so the location names the item without naming a particular state.
	 */
	public void testAbsoluteCurrentStateLocation01() throws Exception {
		Location loc = Location.itemLocation(_testContrib, repo.getRepositoryURI(), "foo=1&bar=2", null); //$NON-NLS-1$
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertNull(loc.getItemHandle().getStateId());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse( loc.isItemCollection());
		assertFalse( loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
		
		// Round trip: the parsed handle still has the contributor's item id, and isItemOid() stays
		// true while isNamed() stays false.
		loc = Location.location(loc.toAbsoluteUri());
		assertTrue(pathEquals(loc.getRepoUri().toString(), repo.getRepositoryURI()));
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertFalse(loc.isNamed());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Relative itemLocation. Only the repository URI and the service name change from the absolute
	 * case; the handle still has no state id.
	 */
	public void testRelativeCurrentStateLocation01() throws Exception {
		Location loc = Location.itemLocation(_testContrib, null, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertNull(loc.getItemHandle().getStateId());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		// Round-trip through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		
		// The parsed relative URI yields a handle with the contributor's item id and the same
		// type.
		loc = Location.location(loc.toRelativeUri());
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * Parses namespace/itemOid/type/itemId?query. With only one id after the type, the handle has
	 * just the item id, and isItemOid() is true.
	 */
	public void testRelativeCurrentStateLocation02() throws Exception {
		StringBuffer buf = new StringBuffer("com.ibm.team.repository" + "/" + "itemOid");  //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(_testContrib.getItemHandle().sameItemId(loc.getItemHandle()));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

	}

	/**
	 * The repo/csid prefix is accepted in place of namespace/itemOid and yields the same item-id
	 * location.
	 */
	public void testRelativeCurrentStateLocation03() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append(CURR_STATE_URI_PREFIX_NS);
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(_testContrib.getItemHandle().sameItemId(loc.getItemHandle()));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}

	/**
	 * repo/csid prefix combined with the ItemUtil.typeToName form of the type.
	 */
	public void testRelativeCurrentStateLocation04() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append(CURR_STATE_URI_PREFIX_NS);
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(_testContrib.getItemType()));
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(_testContrib.getItemHandle().sameItemId(loc.getItemHandle()));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Built with itemLocation like testAbsoluteCurrentStateLocation01, so the expectations match:
	 * item id kept and state id null, before and after the absolute round trip.
	 */
	public void testAbsoluteItemStateLocation01() throws Exception {
		Location loc = Location.itemLocation(_testContrib, repo.getRepositoryURI(), "foo=1&bar=2", null); //$NON-NLS-1$
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertNull(loc.getItemHandle().getStateId());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse( loc.isItemCollection());
		assertFalse( loc.isVirtualCollection());
		
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$

		loc = Location.location(loc.toAbsoluteUri());
		assertTrue(pathEquals(loc.getRepoUri(), repo.getRepositoryURI()));
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertNull(loc.getItemHandle().getStateId());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(loc.getServiceName(), "{default}"); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertTrue(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		assertFalse(loc.getRepoUri().endsWith("/")); //$NON-NLS-1$
		assertTrue(loc.toBaseUri().toString().endsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Relative itemLocation round trip. The state id is still null after parsing, so the URI form
	 * of an item location carries no state id.
	 */
	public void testRelativeItemStateLocation01() throws Exception {
		Location loc = Location.itemLocation(_testContrib, null, "foo=1&bar=2", null); //$NON-NLS-1$
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertNull(loc.getItemHandle().getStateId());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		// Round-trip through a URI
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
		
		loc = Location.location(loc.toRelativeUri());
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(loc.getItemHandle().sameItemId(_testContrib));
		assertNull(loc.getItemHandle().getStateId());
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Adds the state id as a fourth segment after type and item id. The parsed handle must then
	 * match both the contributor's item id and its state id.
	 */
	public void testRelativeItemStateLocation02() throws Exception {
		StringBuffer buf = new StringBuffer("com.ibm.team.repository" + "/" + "itemOid"); //$NON-NLS-1$//$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getStateId().getUuidValue());
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(_testContrib.sameItemId(loc.getItemHandle()));
		assertTrue(_testContrib.sameStateId(loc.getItemHandle()));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());

		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * The repo/sid prefix in place of namespace/itemOid, again with itemId/stateId; the handle
	 * must carry both ids.
	 */
	public void testRelativeItemStateLocation03() throws Exception {
		StringBuffer buf = new StringBuffer(ITEM_STATE_URI_PREFIX_NS);
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getStateId().getUuidValue());
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(_testContrib.sameItemId(loc.getItemHandle()));
		assertTrue(_testContrib.sameStateId(loc.getItemHandle()));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$

	}
	
	/**
	 * repo/sid prefix combined with the ItemUtil.typeToName form of the type.
	 */
	public void testRelativeItemStateLocation04() throws Exception {
		StringBuffer buf = new StringBuffer(ITEM_STATE_URI_PREFIX_NS);
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(_testContrib.getItemType()));
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getStateId().getUuidValue());
		buf.append("?"); //$NON-NLS-1$
		buf.append("foo=1&bar=2"); //$NON-NLS-1$
		Location loc = Location.location(new URI(LocationUtil.encode(buf
				.toString())));
		assertEquals(loc.getRepoUri(), ""); //$NON-NLS-1$
		assertTrue(_testContrib.sameItemId(loc.getItemHandle()));
		assertTrue(_testContrib.sameStateId(loc.getItemHandle()));
		assertEquals(loc.getItemType(), _testContrib.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.hasPropertyPath());
		assertTrue(loc.hasQueryParms());
		assertFalse(loc.isAbsolute());
		assertTrue(loc.isItem());
		assertTrue(loc.isItemOid());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.toRelativeUri().toString().endsWith("/")); //$NON-NLS-1$
		assertFalse(loc.toRelativeUri().toString().startsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * stateLocation must reject a LogEvent obtained from the log service with
	 * IllegalArgumentException. The test fails if the call returns, and any other throwable fails
	 * it with its class name and message.
	 */
	public void testStateLocationNeg01() throws Exception{
		try {
			// The log service is reached by casting repo to IClientLibraryContext and asking for
			// the ILogService interface. The event is created with a fresh UUID string as its
			// argument.
			ILogService logService = (ILogService) ((IClientLibraryContext)repo).getServiceInterface(ILogService.class);
			LogEvent event = logService.createLogEvent(UUID.generate().getUuidValue());
			Location.stateLocation(event, null);
			fail("Unexpected success creating stateLocation for ChangeEvent"); //$NON-NLS-1$
		}catch (IllegalArgumentException e) {
			// expected
		} catch (Throwable t) {
			fail(String.format("Unexpected exception '%s' thrown: message: '%s'", t.getClass().getName(), t.getMessage())); //$NON-NLS-1$
		}
	}
	
	/**
	 * Resolution by item id: fetchCompleteItem on an absolute itemLocation must return the
	 * contributor created in setUp, compared by item id.
	 */
	public void testResolve01() throws Exception {
		Location loc = Location.itemLocation(_testContrib, repo.getRepositoryURI(), null, null);
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameItemId(contrib));
	}
	
	/**
	 * Resolving a stateLocation must return the exact state setUp received, so the comparison is
	 * by state id.
	 */
	public void testResolve02() throws Exception {
		Location loc = Location.stateLocation(_testContrib, repo.getRepositoryURI(), null, null);
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameStateId(contrib));
	}

	public void testResolve03() throws Exception {
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		} else {
			repoUri += "/"; //$NON-NLS-1$
		}
		Location loc = Location.stateLocation(_testContrib, repoUri, null, null);
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameItemId(contrib));
	}

	/**
	 * The absolute round trip leaves a named location with no handle, so resolution goes by type
	 * and user id. sameStateId holds because nothing modifies the contributor between setUp and
	 * this fetch.
	 */
	public void testResolve04() throws Exception {
		Location loc = Location.namedLocation(_testContrib, repo.getRepositoryURI(), null, null);
		loc = Location.location(loc.toAbsoluteUri());
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameStateId(contrib));
	}
	
	/**
	 * Resolves a named location parsed back from its absolute URI; the fetched contributor must
	 * carry the state id setUp received.
	 */
	public void testResolve05() throws Exception {
		Location loc = Location.namedLocation(_testContrib, repo.getRepositoryURI(), null, null);
		loc = Location.location(loc.toAbsoluteUri());
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameStateId(contrib));
	}

	/**
	 * A contributor built locally with createItem and never saved. Fetching it through an
	 * itemLocation must end in ItemNotFoundException, and any other exception fails the test with
	 * its class and message.
	 */
	public void testResolveNeg01() throws Exception {
		IContributor contrib = (IContributor)IContributor.ITEM_TYPE.createItem();
		String attrString = UUID.generate().getUuidValue();
		contrib.setName(attrString);
		contrib.setUserId(attrString);
		contrib.setEmailAddress(attrString);
		// The two-argument itemLocation overload is used, with the repository URI and no query or
		// service name.
		Location loc = Location.itemLocation(contrib, repo.getRepositoryURI());
		try {
			repo.itemManager().fetchCompleteItem(loc, 0, null);
		} catch (ItemNotFoundException e) {
			// expected 
		} catch (Exception e) {
			String msg = String.format(
				"Unexpected exception %s thrown with message %s", //$NON-NLS-1$
				e.getClass(), e.getMessage()
			);
			fail(msg);
		}
	}
	
	/**
	 * Each block builds an absolute location of one kind, parses its toAbsoluteUri() back, and
	 * requires equals() to hold and every shared accessor to agree. Serialization must therefore
	 * keep every field that equals() compares.
	 */
	public void testEquals01() throws Exception {
		Location loc1 = Location.namedLocation(_testContrib, repo.getRepositoryURI(), null, null);
		assertTrue(loc1.isAbsolute());
		assertTrue(loc1.isNamed());
		assertNotNull(loc1.getNamedId());
		
		// The parsed named location has no item handle (see testAbsoluteNamedLocation01), yet it
		// must equal the original. Equality for named locations therefore cannot depend on the
		// handle.
		Location loc2 = Location.location(loc1.toAbsoluteUri());
		assertTrue(loc2.isAbsolute());
		assertTrue(loc2.isNamed());
		assertNotNull(loc2.getNamedId());
		
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getNamedId(), loc2.getNamedId());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
		
		// Path location with two segments; getPath() must be present on both sides and
		// getItemPath() must match.
		loc1 = Location.pathLocation(IContributor.ITEM_TYPE, repo.getRepositoryURI(), new String[]{"foo", "bar"}, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		loc2 = Location.location(loc1.toAbsoluteUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
		assertNotNull(loc1.getPath());
		assertNotNull(loc2.getPath());
		assertEquals(loc1.getItemPath(), loc2.getItemPath());
		
		// For state and item locations the handles are compared with sameItemId and sameStateId,
		// not with equals on the handle objects.
		loc1 = Location.stateLocation(_testContrib, repo.getRepositoryURI(), null, null);
		loc2 = Location.location(loc1.toAbsoluteUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertTrue(loc1.getItemHandle().sameItemId(loc2.getItemHandle()));
		assertTrue(loc1.getItemHandle().sameStateId(loc2.getItemHandle()));
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());

		loc1 = Location.itemLocation(_testContrib, repo.getRepositoryURI(), null, null);
		loc2 = Location.location(loc1.toAbsoluteUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertTrue(loc1.getItemHandle().sameItemId(loc2.getItemHandle()));
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
		
		// Service and collection locations carry no handle, so both getItemHandle() results are
		// null and assertEquals compares null with null.
		loc1 = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
		loc2 = Location.location(loc1.toAbsoluteUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertEquals(loc1.getItemHandle(), loc2.getItemHandle());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
		
		loc1 = Location.collectionLocation(_testContrib.getItemType(), repo.getRepositoryURI(), null, null);
		loc2 = Location.location(loc1.toAbsoluteUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertEquals(loc1.getItemHandle(), loc2.getItemHandle());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
	}
	
	/**
	 * Relative counterparts: each location is built with a null repository URI and parsed back
	 * from toRelativeUri(). Equality and the accessors must agree just as in the absolute case.
	 */
	public void testEquals02() throws Exception {
		Location loc1 = Location.namedLocation(_testContrib, null, null, null);
		Location loc2 = Location.location(loc1.toRelativeUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
		
		loc1 = Location.pathLocation(IContributor.ITEM_TYPE, null, new String[]{"foo", "bar"}, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		loc2 = Location.location(loc1.toRelativeUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
		assertNotNull(loc1.getPath());
		assertNotNull(loc2.getPath());
		assertEquals(loc1.getItemPath(), loc2.getItemPath());
		
		// For the relative state location only the item id is compared after parsing, through
		// sameItemId on the two handles.
		loc1 = Location.stateLocation(_testContrib, null, null, null);
		loc2 = Location.location(loc1.toRelativeUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertTrue(loc1.getItemHandle().sameItemId(loc2.getItemHandle()));
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
		
		loc1 = Location.itemLocation(_testContrib, null, null, null);
		loc2 = Location.location(loc1.toRelativeUri());
		assertEquals(loc1, loc2);
		assertEquals(loc1.getRepoUri(), loc2.getRepoUri());
		assertEquals(loc1.toBaseUri(), loc2.toBaseUri());
		assertTrue(loc1.getItemHandle().sameItemId(loc2.getItemHandle()));
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals(loc1.getServiceName(), loc2.getServiceName());
	}
	
	public void testRepoUri01() throws Exception {
		// The repository object obtained here is used only for its URI string; nothing is fetched
		// from it.
		ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository("http://foo.example:8080/jazz"); //$NON-NLS-1$
		Location location1 = Location.itemLocation(_testContrib, teamRepository.getRepositoryURI(), null, null);
		Location location2 = Location.location(location1.toAbsoluteUri());
		// The repository URI must survive the absolute round trip exactly, compared with
		// assertEquals rather than pathEquals.
		assertEquals(location1.getRepoUri(), location2.getRepoUri());
	}
	
	public void testBaseUri01() throws Exception {
		Location loc = Location.namedLocation(_testContrib, repo.getRepositoryURI());
		URI base = loc.toBaseUri();
		URI rel = loc.toRelativeUri();
		URI newAbs = base.resolve(rel);
		assertEquals(loc.toAbsoluteUri(), newAbs);

		// The same base-plus-relative identity must hold for an item location from the
		// two-argument itemLocation overload.
		loc = Location.itemLocation(_testContrib, repo.getRepositoryURI());
		base = loc.toBaseUri();
		rel = loc.toRelativeUri();
		newAbs = base.resolve(rel);
		assertEquals(loc.toAbsoluteUri(), newAbs);

		loc = Location.stateLocation(_testContrib, repo.getRepositoryURI());
		base = loc.toBaseUri();
		rel = loc.toRelativeUri();
		newAbs = base.resolve(rel);
		assertEquals(loc.toAbsoluteUri(), newAbs);

		// Collection locations follow the same rule, built here with null query and service.
		loc = Location.collectionLocation(_testContrib.getItemType(), repo.getRepositoryURI(), null, null);
		base = loc.toBaseUri();
		rel = loc.toRelativeUri();
		newAbs = base.resolve(rel);
		assertEquals(loc.toAbsoluteUri(), newAbs);

		loc = Location.serviceLocation(repo.getRepositoryURI(), null);
		base = loc.toBaseUri();
		rel = loc.toRelativeUri();
		newAbs = base.resolve(rel);
	}

	/**
	 * Builds namespace/itemName/type/userId by hand, encoding only the user id segment, and parses
	 * it into a relative location. It is then rebased with Location.location(loc, repoUri, null)
	 * so it can be fetched, and resolution by name must reach the contributor.
	 */
	public void testCreateNamedLocation01() throws Exception {
		StringBuffer buf = new StringBuffer(64);
		buf.append("com.ibm.team.repository" + "/" + "itemName"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(LocationUtil.encode(_testContrib.getUserId()));

		// Create a relative location with no URI
		Location loc = Location.location(new URI(buf.toString()));
		
		// Rebase onto our repository
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameItemId(contrib));
	}
	
	/**
	 * Builds the relative named URI, rebases it onto the repository and resolves it, expecting the
	 * contributor from setUp by item id.
	 */
	public void testCreateNamedLocation02() throws Exception {
		StringBuffer buf = new StringBuffer(64);
		buf.append("com.ibm.team.repository" + "/" + "itemName"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(LocationUtil.encode(_testContrib.getUserId()));

		// Create a relative location with no URI
		Location loc = Location.location(new URI(buf.toString()));
		
		// Rebase onto our repository
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameItemId(contrib));
	}

	/**
	 * Relative item-id URI built from the type's getName() and the item id, with no query. It is
	 * rebased onto the repository and resolved, and the fetched item must have the contributor's
	 * item id.
	 */
	public void testCreateItemLocation01() throws Exception {
		StringBuffer buf = new StringBuffer(64);
		buf.append("com.ibm.team.repository" + "/" + "itemOid");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());

		// Create a relative location with no URI
		Location loc = Location.location(new URI(buf.toString()));
		
		// Rebase onto our repository
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameItemId(contrib));
	}
	
	/**
	 * As above, with the type spelled by ItemUtil.typeToName.
	 */
	public void testCreateItemLocation02() throws Exception {
		StringBuffer buf = new StringBuffer(64);
		buf.append("com.ibm.team.repository" + "/" + "itemOid");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(_testContrib.getItemType()));
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());

		// Create a relative location with no URI
		Location loc = Location.location(new URI(buf.toString()));
		
		// Rebase onto our repository
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameItemId(contrib));
	}

	/**
	 * With the state id appended, the rebased location resolves to that exact state, so the
	 * comparison is by state id.
	 */
	public void testCreateStateLocation01() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "itemOid");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemType().getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getStateId().getUuidValue());

		// Create a relative location with no URI
		Location loc = Location.location(new URI(buf.toString()));
		
		// Rebase onto our repository
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameStateId(contrib));
	}
	
	/**
	 * State-id variant with the type spelled by ItemUtil.typeToName.
	 */
	public void testCreateStateLocation02() throws Exception {
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "itemOid");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(ItemUtil.typeToName(_testContrib.getItemType()));
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getItemId().getUuidValue());
		buf.append("/"); //$NON-NLS-1$
		buf.append(_testContrib.getStateId().getUuidValue());

		// Create a relative location with no URI
		Location loc = Location.location(new URI(buf.toString()));
		
		// Rebase onto our repository
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		
		IContributor contrib = resolveContributor(loc);
		assertTrue(_testContrib.sameStateId(contrib));
	}
	
	/**
	 * Parses namespace/itemCol/type into an item collection location. The type is set, there is no
	 * handle and no query, and the location is relative with service name "" until rebased.
	 */
	public void testCollectionLocation01() throws Exception {
		IItemType itemType = IContributor.ITEM_TYPE;
		String itemTypeName = itemType.getName();
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "itemCol");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(itemTypeName);
		String itemCollection = buf.toString();
		Location loc = Location.location(new URI(itemCollection));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertNull(loc.getVirtualType());		
		assertEquals(itemType, loc.getItemType());
		assertFalse(loc.isNamed());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isItem());
		assertTrue(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtual());

		// Rebasing the relative collection onto the repository makes it absolute and sets the
		// service name to {default}. The kind, type and empty query stay as they were.
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		}
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getVirtualType());		
		assertEquals(itemType, loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isItem());
		assertTrue(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtual());
	}

	/**
	 * collectionLocation with an item type builds the same item collection directly, first
	 * relative with a null repository URI, then absolute.
	 */
	public void testCollectionLocation02() throws Exception {
		IItemType itemType = IContributor.ITEM_TYPE;
		Location loc = Location.collectionLocation(itemType, null, null, null);
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertNull(loc.getVirtualType());		
		assertEquals(itemType, loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isItem());
		assertTrue(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());		
		assertFalse(loc.isVirtualPath());

		loc = Location.collectionLocation(itemType, repo.getRepositoryURI(), null, null);
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		}
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getVirtualType());		
		assertEquals(itemType, loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isItem());
		assertTrue(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());

		// Rebasing an already absolute collection onto the same repository leaves every value
		// unchanged.
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getVirtualType());		
		assertEquals(itemType, loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isItem());
		assertTrue(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
	}
	
	/**
	 * The relative URI of an absolute collection parses back to a separate, relative collection.
	 * Type, property path and query match, but the repository URI, base URI and service name take
	 * the relative defaults.
	 */
	public void testCollectionLocation03() throws Exception {
		Location loc1 = Location.collectionLocation(_testContrib.getItemType(), repo.getRepositoryURI(), null, null);
		Location loc2 = Location.location(loc1.toRelativeUri());
		assertTrue(loc1.isItemCollection());
		assertFalse(loc1.isVirtualCollection());
		assertTrue(loc2.isItemCollection());
		assertFalse(loc2.isVirtualCollection());
		assertNotSame(loc1, loc2);		
		assertEquals("", loc2.getRepoUri()); //$NON-NLS-1$
		assertNull(loc2.toBaseUri());
		assertNull(loc2.getItemHandle());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals("", loc2.getServiceName()); //$NON-NLS-1$
	}

	/**
	 * Item-collection parsing with the type spelled by ItemUtil.typeToName, then rebased; the
	 * results must match testCollectionLocation01.
	 */
	public void testCollectionLocation04() throws Exception {
		IItemType itemType = IContributor.ITEM_TYPE;
		String itemTypeName = ItemUtil.typeToName(itemType);
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "itemCol");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(itemTypeName);
		String itemCollection = buf.toString();
		Location loc = Location.location(new URI(itemCollection));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertNull(loc.getVirtualType());		
		assertEquals(itemType, loc.getItemType());
		assertFalse(loc.isNamed());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isItem());
		assertTrue(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());

		loc = Location.location(loc, repo.getRepositoryURI(), null);
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		}
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getVirtualType());		
		assertEquals(itemType, loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isItem());
		assertTrue(loc.isItemCollection());
		assertFalse(loc.isVirtualCollection());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isVirtualPath());
	}

	/**
	 * namespace/virtualCol/type parses into a virtual collection. getItemType() is null, the
	 * virtual type is set, isVirtual() and isVirtualCollection() are true, and the item predicates
	 * are false.
	 */
	public void testVirtualCollectionLocation01() throws Exception {
		IVirtualType type = ILogRecord.TYPE;
		String typeName = type.getName();
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "virtualCol");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(typeName);
		String virtualCollection = buf.toString();
		Location loc = Location.location(new URI(virtualCollection));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());		
		assertEquals(type, loc.getVirtualType());
		assertFalse(loc.isNamed());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.isItem());
		assertFalse(loc.isItemCollection());
		assertTrue(loc.isVirtualCollection());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertTrue(loc.isVirtual());

		// Rebasing keeps the virtual collection kind and type while adding the repository URI,
		// without its trailing slash, and the {default} service name.
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		}
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());		
		assertEquals(type, loc.getVirtualType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.isItem());
		assertFalse(loc.isItemCollection());
		assertTrue(loc.isVirtualCollection());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertTrue(loc.isVirtual());
	}

	/**
	 * collectionLocation also accepts a virtual type and then yields a virtual collection,
	 * relative with a null repository URI and absolute with the test repository.
	 */
	public void testVirtualCollectionLocation02() throws Exception {
		IVirtualType type = ILogRecord.TYPE;
		Location loc = Location.collectionLocation(type, null, null, null);
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());		
		assertEquals(type, loc.getVirtualType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.isItem());
		assertFalse(loc.isItemCollection());
		assertTrue(loc.isVirtualCollection());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertTrue(loc.isVirtual());

		loc = Location.collectionLocation(type, repo.getRepositoryURI(), null, null);
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		}
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());		
		assertEquals(type, loc.getVirtualType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertTrue(loc.isVirtual());

		// Rebasing the absolute virtual collection onto the same repository changes nothing.
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());		
		assertEquals(type, loc.getVirtualType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertTrue(loc.isVirtual());
	}
	
	/**
	 * The relative URI of an absolute virtual collection parses back to a relative virtual
	 * collection with the relative defaults for repository URI, base URI and service name.
	 */
	public void testVirtualCollectionLocation03() throws Exception {
		Location loc1 = Location.collectionLocation(ILogRecord.TYPE, repo.getRepositoryURI(), null, null);
		Location loc2 = Location.location(loc1.toRelativeUri());
		assertFalse(loc1.isItemCollection());
		assertFalse(loc2.isItemCollection());
		assertTrue(loc1.isVirtualCollection());
		assertTrue(loc2.isVirtualCollection());
		assertNotSame(loc1, loc2);		
		assertEquals("", loc2.getRepoUri()); //$NON-NLS-1$
		assertNull(loc2.toBaseUri());
		assertNull(loc2.getItemHandle());
		assertEquals(loc1.getItemType(), loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals("", loc2.getServiceName()); //$NON-NLS-1$
	}
	
	/**
	 * Virtual-collection parsing with the type spelled by ItemUtil.typeToName, then rebased.
	 */
	public void testVirtualCollectionLocation04() throws Exception {
		IVirtualType type = ILogRecord.TYPE;
		String typeName = ItemUtil.typeToName(type);
		StringBuffer buf = new StringBuffer(128);
		buf.append("com.ibm.team.repository" + "/" + "virtualCol");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("/"); //$NON-NLS-1$
		buf.append(typeName);
		String virtualCollection = buf.toString();
		Location loc = Location.location(new URI(virtualCollection));
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());		
		assertEquals(type, loc.getVirtualType());
		assertFalse(loc.isNamed());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.isItem());
		assertFalse(loc.isItemCollection());
		assertTrue(loc.isVirtualCollection());
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertTrue(loc.isVirtual());

		loc = Location.location(loc, repo.getRepositoryURI(), null);
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		}
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());		
		assertEquals(type, loc.getVirtualType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.isItem());
		assertFalse(loc.isItemCollection());
		assertTrue(loc.isVirtualCollection());
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertTrue(loc.isVirtual());
	}
	
	public void testCreateAnonymousLocation01() throws Exception {
		// Create an anonymous relative location with no URI
		Location loc = Location.location(new URI("foo/bar"));
		// A relative URI that matches no location form still parses. Every kind predicate is
		// false, the query map is empty, and the service name is "".
		assertEquals("", loc.getRepoUri()); //$NON-NLS-1$
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());

		// toRelativeUri() returns the original text unchanged for such a location.
		assertEquals("foo/bar", loc.toRelativeUri().toString()); //$NON-NLS-1$
		
		// Rebase onto our repository
		loc = Location.location(loc, repo.getRepositoryURI(), null);
		
		// Rebasing gives it the repository URI without a trailing slash and the {default} service
		// name, while the relative text stays "foo/bar".
		String repoUri = repo.getRepositoryURI();
		if (repoUri.endsWith("/")) { //$NON-NLS-1$
			repoUri = repoUri.substring(0, repoUri.length() - 1);
		}
		assertEquals(repoUri, loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());
		
		assertEquals("foo/bar", loc.toRelativeUri().toString()); //$NON-NLS-1$
	}
	
	/**
	 * serviceLocation with a service interface names the service by its fully qualified class
	 * name. With no path or query the relative URI is empty, and toAbsoluteUri() must not end in
	 * '/'.
	 */
	public void testServiceLocation01() throws Exception {
		Location loc = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
		assertTrue(pathEquals(repo.getRepositoryURI(), loc.getRepoUri()));
		assertNotNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(IFeedService.class.getName(), loc.getServiceName());		
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());	

		assertEquals("", loc.toRelativeUri().toString()); //$NON-NLS-1$
		assertFalse(loc.toAbsoluteUri().toString().endsWith("/")); //$NON-NLS-1$
	}
	
	/**
	 * Query only: the relative URI is just the query with its '?', "?foo=1&bar=2", and the
	 * parameters parse as usual.
	 */
	public void testServiceLocation02() throws Exception {
		Location loc = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class, null, "foo=1&bar=2"); //$NON-NLS-1$
		assertTrue(pathEquals(repo.getRepositoryURI(), loc.getRepoUri()));
		assertNotNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(IFeedService.class.getName(), loc.getServiceName());	
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());	

		assertEquals("?foo=1&bar=2", loc.toRelativeUri().toString()); //$NON-NLS-1$
	}
	
	/**
	 * A service path containing a space is encoded in the relative URI; LocationUtil.decode must
	 * turn it back into "workspace/My Projects".
	 */
	public void testServiceLocation03() throws Exception {
		Location loc = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class, "workspace/My Projects", null); //$NON-NLS-1$
		assertTrue(pathEquals(repo.getRepositoryURI(), loc.getRepoUri()));
		assertNotNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(IFeedService.class.getName(), loc.getServiceName());	
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());	

		assertEquals("workspace/My Projects", LocationUtil.decode(loc.toRelativeUri().toString())); //$NON-NLS-1$
	}
	
	/**
	 * Path and query together: after decoding, the relative URI is the path, a '?', and the query
	 * in that order.
	 */
	public void testServiceLocation04() throws Exception {
		Location loc = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class, "workspace/My Projects", "foo=1&bar=2"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(pathEquals(repo.getRepositoryURI(), loc.getRepoUri()));
		assertNotNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertEquals("foo=1&bar=2", loc.getQueryString()); //$NON-NLS-1$
		assertEquals(new String("1"), ((String[])loc.getQueryParms().get("foo"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(new String("2"), ((String[])loc.getQueryParms().get("bar"))[0]); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(IFeedService.class.getName(), loc.getServiceName());	
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());	

		assertEquals("workspace/My Projects?foo=1&bar=2", LocationUtil.decode(loc.toRelativeUri().toString())); //$NON-NLS-1$
	}
	
	/**
	 * The relative URI of a service location parses back into a location with no service name and
	 * no repository, so the relative form does not keep the service identity.
	 */
	public void testServiceLocation05() throws Exception {
		Location loc1 = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
		Location loc2 = Location.location(loc1.toRelativeUri());
		assertNotSame(loc1, loc2);
		assertEquals("", loc2.getRepoUri()); //$NON-NLS-1$
		assertNull(loc2.toBaseUri());
		assertNull(loc2.getItemHandle());
		assertNull(loc2.getItemType());
		assertEquals(loc1.getPropertyPath(), loc2.getPropertyPath());
		assertEquals(loc1.getQueryString(), loc2.getQueryString());
		assertEquals("", loc2.getServiceName()); //$NON-NLS-1$
	}
	
	/**
	 * A null service class falls back to {default}, the same name other absolute locations get
	 * without a service.
	 */
	public void testServiceLocation06() throws Exception {
		Location loc = Location.serviceLocation(repo.getRepositoryURI(), null);
		assertTrue(pathEquals(repo.getRepositoryURI(), loc.getRepoUri()));
		assertNotNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName());		 //$NON-NLS-1$
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());	
	}

	public void testAbsoluteURI() throws Exception {
		// An absolute URI of another scheme that matches no location form is accepted whole.
		// getRepoUri() returns the entire string and every kind predicate is false.
		Location loc = Location.location(new URI("about:blank"));
		assertNotNull(loc.getRepoUri());
		assertEquals("about:blank", loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());
	}
	
	public void testAbsoluteURI02() throws Exception {
		// The contributor is built locally and never saved; this test only builds and rebases
		// locations and fetches nothing.
		IContributor contrib = (IContributor)IContributor.ITEM_TYPE.createItem();
		String attrString = UUID.generate().getUuidValue();
		contrib.setName(attrString);
		contrib.setUserId(attrString);
		contrib.setEmailAddress(attrString);
		String serviceName = "foo";
		// Create an absolute location with a service name
		Location loc = Location.itemLocation(contrib, repo.getRepositoryURI(), null, serviceName);
		// Captured before rebasing so that the relative part can be compared afterwards.
		URI relativeUri = loc.toRelativeUri();
			
		String repoName = "http://foo/jazz"; //$NON-NLS-1$
		// Rebasing an absolute item location onto a different repository string replaces only the
		// repository. The relative URI and a non-default service name carry over unchanged, and
		// the location stays absolute.
		loc = Location.location(loc, repoName, null);
		assertTrue(loc.isAbsolute());
		assertEquals(repoName, loc.getRepoUri());
		assertEquals(relativeUri, loc.toRelativeUri());
		assertEquals(serviceName, loc.getServiceName());

		// Create an absolute location without a service name
		loc = Location.itemLocation(contrib, repo.getRepositoryURI(), null, null);
		// Same check without a service name: the repository is replaced and the relative URI is
		// kept.
		relativeUri = loc.toRelativeUri();
			
		loc = Location.location(loc, repoName, null);
		assertTrue(loc.isAbsolute());
		assertEquals(repoName, loc.getRepoUri());
		assertEquals(relativeUri, loc.toRelativeUri());
	}

	public void testAbsoluteURI03() throws Exception {
		String urlString = "mailto:someone@mail.example?subject=Regarding%20defect%20171?body=https%3A%2F%2Flocalhost%3A9443%2Fjazz%2Fresource%2FitemOid%2Fcom.ibm.team.workitem.WorkItem%2F_Nz3dgBzmEd2xVthPwm2pAg%0A"; //$NON-NLS-1$
		// An opaque URI, whose text after the scheme does not start with '/', has no query
		// component in java.net.URI. The '?' parts inside it are not parsed, so the query map is
		// empty and the query string is "".
		Location loc = Location.location(new URI(urlString));
		assertNotNull(loc.getRepoUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());
	}

	public void testShortnameCollision01() throws Exception {
		StringBuffer buf = new StringBuffer(64);
		// itemOid/type/uuid without the namespace prefix must still resolve the type segment to
		// IContributor.ITEM_TYPE. Only the type is checked; the id is random and never fetched.
		buf.append("itemOid"); //$NON-NLS-1$
		buf.append("/"); //$NON-NLS-1$
		buf.append(IContributor.ITEM_TYPE.getName());
		buf.append("/"); //$NON-NLS-1$
		buf.append(UUID.generate().getUuidValue());
		Location loc = Location.location(new URI(buf.toString()));
		assertEquals(IContributor.ITEM_TYPE, loc.getItemType());
	}
	
	public void testNonLocationSyntax01() throws Exception {
		// Create a non-location absolute URI
		Location loc = Location.location(new URI("foo:bar"));
		// foo:bar is kept whole as the repository URI, but toBaseUri() is null. isContent() and
		// isContentCollection() are also false.
		assertTrue(pathEquals("foo:bar", loc.getRepoUri())); //$NON-NLS-1$
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("{default}", loc.getServiceName()); //$NON-NLS-1$
		assertTrue(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isContent());
		assertFalse(loc.isContentCollection());
	}
	
	public void testNonLocationSyntax02() throws Exception {
		// Create a non-location relative URI
		Location loc = Location.location(new URI("../../../ntopic/com.ibm.team.connector.scm.cc.doc/topics/t_sync_builder_config.html"));
		// A relative path with parent segments matches no form. The result is relative, with the
		// empty service name and every kind predicate false, including the content predicates.
		assertNull(loc.toBaseUri());
		assertNull(loc.getItemHandle());
		assertNull(loc.getItemType());
		assertEquals("", loc.getPropertyPath()); //$NON-NLS-1$
		assertTrue(loc.getQueryParms().isEmpty());
		assertEquals("", loc.getQueryString()); //$NON-NLS-1$
		assertEquals("", loc.getServiceName()); //$NON-NLS-1$
		assertFalse(loc.isAbsolute());
		assertFalse(loc.isItem());
		assertFalse(loc.isNamed());
		assertFalse(loc.isItemOid());
		assertFalse(loc.isItemPath());
		assertFalse(loc.isItemCollection());
		assertFalse(loc.isVirtualPath());
		assertFalse(loc.isVirtualCollection());
		assertFalse(loc.isVirtual());
		assertFalse(loc.isContent());
		assertFalse(loc.isContentCollection());
	}
	
	public void testResourceServiceCollision() throws Exception {
		try {
			// A URI whose path contains resource/service must be rejected with
			// IllegalArgumentException; if the call returns, the test fails.
			Location.location(new URI("http://foo/resource/service/bar")); //$NON-NLS-1$
			fail("Unexpected success when creating Location from a resource/service URI"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			// Expected
		}			
	}

	private boolean pathEquals(String lhs, String rhs) {
		if (lhs == null && rhs == null) {
			return true;
		}
		if (lhs == null || rhs == null) {
			return false;
		}
		if (lhs.endsWith("/")) { //$NON-NLS-1$
			lhs = lhs.substring(0, lhs.length() - 1);
		}
		if (rhs.endsWith("/")) { //$NON-NLS-1$
			rhs = rhs.substring(0, rhs.length() - 1);
		}
		return lhs.equals(rhs);
	}
		
	/**
	 * Reads the value of the property that the item's type declares as its named identifier; the
	 * hand-built named URIs place this value after the type segment. The casts assume the ItemType
	 * and Item model classes, and a type without such a property throws IllegalStateException. The
	 * value is returned as Object and appended to the URI text by StringBuffer.append(Object).
	 */
	private static Object namedIdentifierPropValue(IItem item) {
		if (item == null) {
			throw new IllegalArgumentException(
					"item must not be null"); //$NON-NLS-1$
		}
		String namedProperty = ((ItemType) item.getItemType()).idPropertyName();
		if (namedProperty == null) {
			throw new IllegalStateException(
					"Specified itemType contains no named identifier annotation"); //$NON-NLS-1$
		}
		Item i = (Item)item;
		return i.getPropertyValue(namedProperty);
	}
	
	/**
	 * Fetches the complete item a location points at through the repository's item manager and
	 * casts the result to IContributor. Server errors propagate as TeamRepositoryException, and a
	 * location resolving to another item type would fail the cast with ClassCastException.
	 */
	private IContributor resolveContributor(Location loc) throws TeamRepositoryException {
		return (IContributor) repo.itemManager().fetchCompleteItem(loc, 0, null); 
	}
}
