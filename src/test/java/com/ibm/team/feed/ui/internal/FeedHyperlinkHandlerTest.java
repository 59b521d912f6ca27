package com.ibm.team.feed.ui.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.internal.FeedCorePlugin;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A link to a feed still resolves to its subscription after the feed moved to another URL.
 */
public class FeedHyperlinkHandlerTest {

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Field initialized = InternalPlatform.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(InternalPlatform.getDefault(), true);
        new FeedCorePlugin();
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        // The manager of this test keeps its channels in a file of the temporary folder.
        Constructor<FeedManager> constructor = FeedManager.class.getDeclaredConstructor(org.eclipse.emf.common.util.URI.class);
        constructor.setAccessible(true);
        FeedManager manager = constructor.newInstance(org.eclipse.emf.common.util.URI.createFileURI(
                new File(fFolder.getRoot(), "data.xml").getAbsolutePath()));
        Method setDefault = FeedManager.class.getDeclaredMethod("setDefault", FeedManager.class);
        setDefault.setAccessible(true);
        setDefault.invoke(null, manager);
    }

    @After
    public void tearDown() {
        FeedManager.shutdown();
    }

    @Test
    public void linkToTheOldUrlOfAMovedFeedResolvesToItsChannel() throws Exception {
        Channel channel = FeedFactory.eINSTANCE.createChannel();
        channel.setUrl("https://jazz.example.invalid/ccm/feed?user={$user}");
        channel.setPreviousURL("https://old.example.invalid/jazz/feed?user={$user}");
        FeedManager.getDefault().addChannel(channel);

        FeedHyperlinkHandler handler = new FeedHyperlinkHandler();
        URI oldLink = new URI("https://old.example.invalid/jazz/feed?user=%7B%24user%7D");
        assertTrue(handler.handles(oldLink));
        assertSame(channel, handler.resolve(oldLink, null, null));
        assertSame(channel, handler.resolve(new URI("https://jazz.example.invalid/ccm/feed?user=%7B%24user%7D"), null, null));
        assertFalse(handler.handles(new URI("https://other.example.invalid/feed")));
    }
}
