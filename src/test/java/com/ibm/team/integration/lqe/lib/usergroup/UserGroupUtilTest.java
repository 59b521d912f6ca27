package com.ibm.team.integration.lqe.lib.usergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.wink.json4j.JSONObject;
import org.junit.Test;

public class UserGroupUtilTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Test
    public void restoresEachUserAsTheTypeItsJsonNames() throws Exception {
        String json = "[{\"type\":\"LDAP_USER\",\"id\":\"jdoe\",\"name\":\"Jane Doe\",\"dn\":\"uid=jdoe,ou=people\",\"ldapConnId\":\"c1\"},"
                + "{\"type\":\"JTS_USER\",\"id\":\"bob\",\"name\":\"bob\"},"
                + "{\"id\":\"carol\",\"name\":\"Carol\"}]";
        Set<IUser> users = UserGroupUtil.jsonBytesToUsers(json.getBytes(UTF8));
        assertEquals(3, users.size());
        for (IUser user : users) {
            if (user.getUserId().equals("jdoe")) {
                assertEquals(IResourceType.LDAP_USER, user.getResourceType());
                assertEquals("uid=jdoe,ou=people", ((ILDAPUser) user).getDN());
                assertEquals("c1", ((ILDAPUser) user).getConnectionId());
            } else if (user.getUserId().equals("bob")) {
                assertEquals(IResourceType.JTS_USER, user.getResourceType());
            } else {
                assertEquals("carol", user.getUserId());
                assertEquals(IResourceType.LOCAL_USER, user.getResourceType());
            }
        }
    }

    @Test
    public void theSameUserListedTwiceIsOneMember() throws Exception {
        String json = "[{\"type\":\"JTS_USER\",\"id\":\"bob\",\"name\":\"bob\"},{\"type\":\"JTS_USER\",\"id\":\"bob\",\"name\":\"Bob\"}]";
        assertEquals(1, UserGroupUtil.jsonBytesToUsers(json.getBytes(UTF8)).size());
    }

    @Test
    public void usersWrittenAsBytesReadBackAlike() throws Exception {
        JSONObject ldap = new JSONObject("{\"type\":\"LDAP_USER\",\"id\":\"j\u00f6rg\",\"name\":\"J\u00f6rg\",\"dn\":\"uid=j\u00f6rg\",\"ldapConnId\":\"c2\"}");
        JSONObject jts = new JSONObject("{\"type\":\"JTS_USER\",\"id\":\"ann\",\"name\":\"Ann\"}");
        List<IUser> users = new ArrayList<IUser>();
        users.add(LDAPUser.restoreExisting(ldap));
        users.add(JtsUser.restoreExisting(jts));
        Set<IUser> back = UserGroupUtil.jsonBytesToUsers(UserGroupUtil.resourcesToJsonBytes(users));
        assertEquals(2, back.size());
        assertTrue(back.containsAll(users));
        for (IUser user : back) {
            if (user instanceof ILDAPUser) {
                assertEquals("uid=j\u00f6rg", ((ILDAPUser) user).getDN());
                assertEquals("J\u00f6rg", user.getName());
            }
        }
    }
}
