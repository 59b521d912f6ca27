package com.ibm.team.jfs.app.friendsconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.jfs.app.friendsconfig.internal.InMemoryFriendsConfigStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FriendsConfigTest {

	private static FriendsConfig config(IFriend... friends) {
		return FriendsConfig.getFriendsConfig(new InMemoryFriendsConfigStorage(Arrays.asList(friends)));
	}

	@Test
	public void privateDocumentReadsBackWithSecrets() throws Exception {
		IFriend jts = IFriendFactoryEx.FACTORY.createFriend("jts-id", "JTS", Arrays.asList("https://h/jts"),
				URI.create("https://h/jts/rootservices"), URI.create("https://h/jts/scr"), "key", "secret", false,
				"hostKey", true);
		IFriend internal = IFriendFactory.INSTANCE.createFriend("ccm-id", "CCM", Arrays.asList("https://h/ccm/"),
				URI.create("https://h/ccm/rootservices"), "ccmKey", "ccmSecret", true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config(jts, internal).emitPrivateDocument(out);

		FriendsConfig read = FriendsConfig.getFriendsConfig(new ByteArrayInputStream(out.toByteArray()));
		assertSame(read, FriendsConfig.getFriendsConfig());
		assertEquals(1, read.getFriends().size());
		assertEquals(2, read.getFriends(true).size());
		IFriend friend = read.getFriendById("jts-id");
		assertEquals("JTS", friend.getTitle());
		assertEquals("key", friend.getOauthConsumerKey());
		assertEquals("secret", friend.getOauthConsumerSecret());
		assertTrue(friend.isTrustedConsumer());
		assertEquals(URI.create("https://h/jts/scr"), ((IFriendEx) friend).getScrLocation());
		assertEquals("hostKey", ((IFriendEx) friend).getHostConsumerKey());
		assertTrue(read.getFriendMatchForTitle("CCM").isInternal());
	}

	@Test
	public void oauthDomainMatchTakesLongestDomainAndNotAPrefixOfAName() {
		IFriend jts = IFriendFactory.INSTANCE.createFriend("a", "A", Arrays.asList("https://h"), null, "k", "s", false);
		IFriend rm = IFriendFactory.INSTANCE.createFriend("b", "B", Arrays.asList("https://h/rm"), null, "k", "s", false);
		FriendsConfig config = config(jts, rm);
		assertSame(rm, config.getFriendMatchForOauthDomain("https://h/rm/resources/1"));
		assertSame(rm, config.getFriendMatchForOauthDomain(URI.create("https://h/rm")));
		assertSame(jts, config.getFriendMatchForOauthDomain("https://h/rmx"));
		assertNull(config.getFriendMatchForOauthDomain("https://other/rm"));
	}

	@Test
	public void changesRunTheUpdateNotificationAndUpdateReplacesById() {
		IFriend old = IFriendFactory.INSTANCE.createFriend("id", "Old", null, URI.create("https://h/a/rootservices"),
				"k", "s", false);
		FriendsConfig config = config(old);
		final int[] runs = { 0 };
		config.setUpdateNotification(new Runnable() {
			public void run() {
				runs[0]++;
			}
		});
		config.applyUpdatesToFriend(IFriendFactory.INSTANCE.createFriend("id", "New", null,
				URI.create("https://h/a/rootservices"), "k", "s", false));
		assertEquals(1, config.getFriends().size());
		assertEquals("New", config.getFriendMatchForRootServicesLocation(URI.create("https://h/a/./rootservices")).getTitle());
		config.removeFriend(config.getFriendById("id"));
		assertTrue(config.getFriends(true).isEmpty());
		assertEquals(2, runs[0]);
	}

	@Test
	public void sharedConfigIsRefreshedInPlace() throws Exception {
		ByteArrayOutputStream one = new ByteArrayOutputStream();
		config(IFriendFactory.INSTANCE.createFriend("1", "One", null, null, "k", "s", false)).emitPrivateDocument(one);
		ByteArrayOutputStream two = new ByteArrayOutputStream();
		config(IFriendFactory.INSTANCE.createFriend("2", "Two", null, null, "k", "s", false)).emitPrivateDocument(two);

		FriendsConfig first = FriendsConfig.getFriendsConfig(new ByteArrayInputStream(one.toByteArray()), "test.shared");
		FriendsConfig second = FriendsConfig.getFriendsConfig(new ByteArrayInputStream(two.toByteArray()), "test.shared");
		assertSame(first, second);
		assertNull(first.getFriendById("1"));
		assertNotNull(first.getFriendById("2"));
	}

	@Test
	public void storageTagChangesWithTheFriends() {
		InMemoryFriendsConfigStorage storage = new InMemoryFriendsConfigStorage(new ArrayList<IFriend>());
		String empty = storage.getETag();
		storage.addNewFriend(IFriendFactory.INSTANCE.createFriend("1", "One", Collections.<String>emptyList(), null,
				"k", "s", false));
		assertFalse(empty.equals(storage.getETag()));
	}
}
