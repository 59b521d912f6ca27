/*
 * Its doParse ignores every XML event and its getFileName returns null, so it records nothing from
 * the document it parses.
 */
package com.ibm.team.enterprise.build.preprocess.docs.reader;

import com.ibm.team.build.common.model.IBuildResultHandle;

import javax.xml.stream.events.XMLEvent;

public class FAOperationsReader extends EntepriseBuildDocsReader {

    /* package */ FAOperationsReader(IBuildResultHandle handle) {
        super(handle);
    }

    @Override
    protected void doParse(XMLEvent evt) {
        
        
    }

    @Override
    protected String getFileName() {
        return null;
    }

}
