/*
 * Parses the Inverse Info section, where each block's "key: value" body may be followed by
 * original-property, changed-property and remote-child sub-sections, each opened by a marker line.
 * Instead of the base loop, it runs a small state machine. Marker lines switch the current buffer
 * and map, other lines go to the current ones, and the dashed separator builds an inverse block
 * from the body IDs and collected maps and list for the visitor.
 */
package com.ibm.team.filesystem.cli.tools.dump.blockparsers;

import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.SectioningLineNumberReader;
import com.ibm.team.filesystem.cli.tools.dump.blocks.InverseMetadataBlock;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InverseMetadataDumpParser extends BlockParser {

    /**
     * Only REMOTE_CHILDREN is ever tested; the other values just record which sub-section is
     * current.
     */
    enum ParseState {BODY, ORIGINAL_PROPS, CHANGED_PROPS, REMOTE_CHILDREN};
    @Override
    public void parse(SectioningLineNumberReader reader, MetadataDumpVisitor visitor) throws IOException {
        String line;
        ParseState state = ParseState.BODY;
        Map<String,String> bodyValues = new HashMap<String, String>();
        StringBuffer buf = new StringBuffer();
        StringBuffer changedProps = null;
        StringBuffer originalProps = null;
        StringBuffer remoteChildrenBuf = null;
        Map<String,String> changedPropsMap = null;
        Map<String,String> originalPropsMap = null;
        List<InverseMetadataBlock.RemoteChild> remoteChildren = null; 
        // curBuf and curMap point at wherever the next plain line goes; each block starts at the
        // body.
        StringBuffer curBuf = buf;
        Map<String,String> curMap = bodyValues;
        while ((line = reader.readLine()) != null) {
            if ("----------------------------------------------------".equals(line)) {
                // Only body lines land in buf, since sub-section lines go to other buffers. The
                // block's text therefore holds just the body, and InverseMetadataBlock.dumpContent
                // writes the properties and children back from the maps and list.
                InverseMetadataBlock block = new InverseMetadataBlock(buf.toString(), originalPropsMap, changedPropsMap,
                                                       remoteChildren, UUID.valueOf(bodyValues.get("item ID")), 
                                                                       UUID.valueOf(bodyValues.get("component ID")),                                                                        
                                                                       UUID.valueOf(bodyValues.get("connection ID")));
                visitor.consumeInverseMetadataBlock(block);
                // start a fresh block
                state = ParseState.BODY;
                bodyValues = new HashMap<String, String>();
                buf = new StringBuffer();
                curBuf = buf;
                curMap = bodyValues;
                // Nulling these means a later block lacking a sub-section passes null for it
                // instead of the previous block's data.
                changedPropsMap = null;
                originalPropsMap = null;
                remoteChildren = null;
            } else if ("----- original properties -----".equals(line)) {
                originalProps = new StringBuffer();
                curBuf = originalProps;
                originalPropsMap = new HashMap<String, String>();
                curMap = originalPropsMap;
                state = ParseState.ORIGINAL_PROPS;
            } else if ("----- changed properties ------".equals(line)) {
                changedProps = new StringBuffer();
                curBuf = changedProps;
                changedPropsMap = new HashMap<String, String>();
                curMap = changedPropsMap;
                state = ParseState.CHANGED_PROPS;
            } else if ("----- remote children ---------".equals(line)) {
                // curMap still points at the previous map, but child lines never reach it because
                // of the state check below.
                remoteChildren = new ArrayList<InverseMetadataBlock.RemoteChild>();
                remoteChildrenBuf = new StringBuffer();
                curBuf = remoteChildrenBuf;
                state = ParseState.REMOTE_CHILDREN;
            } else {
                if (state == ParseState.REMOTE_CHILDREN) {
                    // Each child line has the form "type/id": for "file/<id>" the type is "file",
                    // and the text after the first slash is parsed as the UUID.
                    String [] rc = line.split("/", 2);
                    InverseMetadataBlock.RemoteChild remoteChild = new InverseMetadataBlock.RemoteChild(line, UUID.valueOf(rc[1].trim()), rc[0].trim()); 
                    remoteChildren.add(remoteChild);
                } else {
                    String [] pair = line.split(":", 2);
                    curMap.put(pair[0].trim(), pair[1].trim());
                }
                curBuf.append(line);
                curBuf.append("\n");
            }
        }
        
    }
    @Override
    public String getSectionHeading() {
        return "================= Inverse Info =====================";
    }

    @Override
    protected void visit(MetadataDumpVisitor visitor, StringBuffer buf, Map<String, String> values) {
        // parse is overridden and never calls this hook, so any call here signals the base loop
        // being used.
        throw new IllegalStateException("parse() should be redefined and shouldn't call this.");
    }

}
