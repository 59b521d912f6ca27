package com.ibm.team.lpa.common.http;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.InMemoryFriendsConfigStorage;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.lpa.common.LpaParams;

import java.util.Arrays;

import org.apache.http.HttpHost;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.junit.Test;

public class WhitelistTest {

    private static BasicHttpContext contextFor(HttpHost target) {
        BasicHttpContext context = new BasicHttpContext();
        context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, target);
        return context;
    }

    private static BasicHttpRequest whitelisted(String uri) {
        BasicHttpRequest request = new BasicHttpRequest("GET", uri);
        LpaParams.setClientWhitelistEnabled(request.getParams(), true);
        return request;
    }

    @Test
    public void aRelativeRequestIsCheckedAgainstTheFriendsOfItsTargetHost() throws Exception {
        IFriend rm = IFriendFactory.INSTANCE.createFriend("rm", "RM", Arrays.asList("https://h:9443/rm"), null, "k", "s", false);
        FriendsConfig.getFriendsConfig(new InMemoryFriendsConfigStorage(Arrays.asList(rm)));
        HttpHost target = new HttpHost("h", 9443, "https");

        new Whitelist().process(whitelisted("/rm/resources/1"), contextFor(target));

        try {
            new Whitelist().process(whitelisted("/qm/resources/1"), contextFor(target));
            fail("a server that is no friend must be refused");
        } catch (HttpInternalServerErrorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("https://h:9443/qm/resources/1"));
        }
    }

    @Test
    public void withTheWhitelistOffAnyServerMayBeCalled() throws Exception {
        FriendsConfig.getFriendsConfig(new InMemoryFriendsConfigStorage(Arrays.<IFriend>asList()));
        new Whitelist().process(new BasicHttpRequest("GET", "https://nofriend/x"), new BasicHttpContext());
    }
}
