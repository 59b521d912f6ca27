package com.ibm.team.filesystem.ui.changes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.internal.FeedCorePlugin;
import com.ibm.team.feed.core.model.Channel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Registering a user's SCM history feed subscribes one channel at the repository's feed service
 * URL, named after the user; registering it again keeps that one channel.
 */
public class FeedManagerConfigurerTest {

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // As in the feed manager's own test: no framework runs, so the platform is only marked as
        // started, and the manager of this test stores its channels in a temporary folder.
        Field initialized = InternalPlatform.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(InternalPlatform.getDefault(), true);
        new FeedCorePlugin();
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        URI storage = URI.createFileURI(new File(fFolder.getRoot(), "data.xml").getAbsolutePath());
        Constructor<FeedManager> create = FeedManager.class.getDeclaredConstructor(URI.class);
        create.setAccessible(true);
        Method setDefault = FeedManager.class.getDeclaredMethod("setDefault", FeedManager.class);
        setDefault.setAccessible(true);
        setDefault.invoke(null, create.newInstance(storage));
    }

    @After
    public void tearDown() {
        FeedManager.shutdown();
    }

    @Test
    public void registersTheUserHistoryChannel() throws Exception {
        String repository = "http://127.0.0.1:1/ccm/";
        FeedManagerConfigurer.registerChannel("Jane Doe", "jdoe", repository);
        FeedManagerConfigurer.registerChannel("Jane Doe", "jdoe", repository);

        String url = "http://127.0.0.1:1/ccm/service/com.ibm.team.repository.common.internal.IFeedService"
                + "?provider=scmUserHistory&user=jdoe";
        Channel channel = FeedManager.getDefault().getChannel(url);
        assertNotNull(channel);
        assertEquals(1, FeedManager.getDefault().getChannels().length);
        assertTrue(channel.getTitle().contains("Jane Doe"));
        assertEquals("com.ibm.team.feed.core.SystemFeed", channel.getCategory());
    }
}
