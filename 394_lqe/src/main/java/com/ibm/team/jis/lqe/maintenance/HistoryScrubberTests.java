/*
 * Checks that a HistoryScrubber deletes string-store entries matching the pattern registered
 * through addStore, leaves non-matching entries alone, and removes matching entries again when
 * they reappear later. The test depends on real wall-clock sleeps of 6, 1 and 7 seconds, so
 * changes to the scrubber's timing arguments or its scheduling can make it fail.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.impl.AbstractConfigTest;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class HistoryScrubberTests extends AbstractConfigTest {

    @Test
    public void testScrub() throws InterruptedException {
        stringconfig.addProperty("resourcecount;url=http://server/abc/trs1;timestamp=12345566",
                "{resourcecount=50;timestamp=12345566}");
        stringconfig.addProperty("resourcecount;url=http://server/abc/trs1;timestamp=12345900",
                "{resourcecount=75;timestamp=12345900}");
        stringconfig.addProperty("resourcecount;url=http://server/abc/trs1;timestamp=12346000",
                "{resourcecount=100;timestamp=12346000}");
        stringconfig.addProperty("resourcecount;url=http://server/abc/trs2;timestamp=98765432",
                "{resourcecount=5;timestamp=98765432}");

        HistoryScrubber scrubber = new HistoryScrubber(1000);
        scrubber.addStore("testTarget", stringconfig, "resourcecount;url=http://server/abc/trs1%", 5000, -1);
        scrubber.start();
        // After six seconds only the trs2 entry may remain: 4 added minus the 3 matching trs1 keys
        // leaves 1.
        Thread.sleep(6000);
        Map matchedKeys = stringconfig.find("resourcecount%");
        Assert.assertTrue(matchedKeys.size() == 1);
        Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs2;timestamp=98765432"));
        // Re-adding the same three keys checks that the scrubber keeps running after its first
        // removal.
        stringconfig.addProperty("resourcecount;url=http://server/abc/trs1;timestamp=12345566",
                "{resourcecount=50;timestamp=12345566}");
        stringconfig.addProperty("resourcecount;url=http://server/abc/trs1;timestamp=12345900",
                "{resourcecount=75;timestamp=12345900}");
        stringconfig.addProperty("resourcecount;url=http://server/abc/trs1;timestamp=12346000",
                "{resourcecount=100;timestamp=12346000}");
        Thread.sleep(1000);
        matchedKeys = stringconfig.find("resourcecount%");
        // One second later the re-added entries must still be present (3 + 1 = 4), so the scrubber
        // must not remove them within that second.
        Assert.assertTrue(matchedKeys.size() == 4);
        Thread.sleep(7000);
        matchedKeys = stringconfig.find("resourcecount%");
        // After seven more seconds the trs1 entries must be gone again.
        Assert.assertTrue(matchedKeys.size() == 1);
        Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs2;timestamp=98765432"));
        scrubber.shutdown();
    }
}
