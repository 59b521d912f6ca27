package com.ibm.team.build.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ibm.team.build.internal.common.MicrosoftBuildItem;

public class MicrosoftBuildItemLabelProviderTest {

    @Test
    public void buildItemTableShowsEachSettingInItsColumn() {
        MicrosoftBuildItem item = new MicrosoftBuildItem("app.sln", "Release", "Rebuild", "/m", "build.log", "src"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        MicrosoftBuildItemLabelProvider provider = new MicrosoftBuildItemLabelProvider();
        assertEquals("app.sln", provider.getColumnText(item, 0)); //$NON-NLS-1$
        assertEquals("Release", provider.getColumnText(item, 1)); //$NON-NLS-1$
        assertEquals("Rebuild", provider.getColumnText(item, 2)); //$NON-NLS-1$
        assertEquals("build.log", provider.getColumnText(item, 3)); //$NON-NLS-1$
        assertEquals("/m", provider.getColumnText(item, 4)); //$NON-NLS-1$
        assertEquals("src", provider.getColumnText(item, 5)); //$NON-NLS-1$
    }

    @Test
    public void editedItemShowsItsNewValues() {
        // The input dialog changes an existing item in place; the table shows the new values.
        MicrosoftBuildItem item = new MicrosoftBuildItem("app.sln", "Debug", "Build", "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        item.setBuildConfig("Release"); //$NON-NLS-1$
        item.setWorkingDir("out"); //$NON-NLS-1$
        MicrosoftBuildItemLabelProvider provider = new MicrosoftBuildItemLabelProvider();
        assertEquals("Release", provider.getColumnText(item, 1)); //$NON-NLS-1$
        assertEquals("out", provider.getColumnText(item, 5)); //$NON-NLS-1$
    }

    @Test
    public void unknownColumnsAndOtherElements() {
        MicrosoftBuildItemLabelProvider provider = new MicrosoftBuildItemLabelProvider();
        assertNull(provider.getColumnText(new MicrosoftBuildItem("a", "b", "c", "d", "e", "f"), 6)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        assertEquals("other", provider.getColumnText("other", 0)); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(provider.getColumnImage("other", 0)); //$NON-NLS-1$
    }
}
