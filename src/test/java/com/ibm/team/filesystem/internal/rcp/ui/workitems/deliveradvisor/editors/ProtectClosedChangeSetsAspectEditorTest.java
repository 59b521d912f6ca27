package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;

import java.io.StringReader;

import org.junit.Test;

/**
 * The editor of the closed change set protection reads the "restrict to the same project area"
 * flag from its configuration and writes it back; a configuration without it saves the flag off.
 */
public class ProtectClosedChangeSetsAspectEditorTest {

    private static String saved(ProtectClosedChangeSetsAspectEditor editor) {
        XMLMemento out = XMLMemento.createWriteRoot("precondition");
        assertTrue(editor.saveState(out));
        IMemento properties = out.getChild("properties");
        return properties.getString("restrictToSameProject");
    }

    @Test
    public void keepsTheSameProjectFlag() throws Exception {
        ProtectClosedChangeSetsAspectEditor editor = new ProtectClosedChangeSetsAspectEditor();
        editor.restoreState(XMLMemento.createReadRoot(new StringReader(
                "<precondition><properties restrictToSameProject=\"true\"/></precondition>")));
        assertEquals("true", saved(editor));

        editor.restoreState(XMLMemento.createReadRoot(new StringReader("<precondition/>")));
        assertEquals("false", saved(editor));
    }
}
