package com.ibm.team.workitem.shared.common.internal;

import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.AbstractScriptFeature;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.workitem.common.IAuditableCommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ProcessAttachmentScriptFeature extends AbstractScriptFeature implements IScriptTypeFeature {
    /**
     * Captures the double-quoted argument, with no spaces inside the parentheses;
     * dojo.provide("my.pkg.Type") yields my.pkg.Type, while single quotes or a space before the
     * quote give no match.
     */
    private static final Pattern DOJO_PROVIDE = Pattern.compile("dojo\\.provide\\(\\\"([^\\\"]+)\\\"\\)"); //$NON-NLS-1$
    
    private final IProcessAttachment fProcessAttachment;
    private final IAuditableCommon fAuditableCommon;
    
    /**
     * Set by loadSource; kept only for finding the provided type.
     */
    private String fSource;
    private String fProvidedType;
    
    public ProcessAttachmentScriptFeature(IProcessAttachment processAttachment, IAuditableCommon auditableCommon) {
        Assert.isNotNull(processAttachment);
        fProcessAttachment= processAttachment;
        fAuditableCommon= auditableCommon;
    }

    public void loadSource(IProgressMonitor monitor) throws IOException
    {
        // A null encoding falls back to UTF-8; an unknown encoding name makes the String
        // constructor throw UnsupportedEncodingException, which is an IOException.
        String encoding= fProcessAttachment.getContent().getCharacterEncoding();
        IContent content= fProcessAttachment.getContent();
        ByteArrayOutputStream outStream= new ByteArrayOutputStream();
        try {
            // Uses one unit of the monitor; a repository failure becomes an IOException that keeps
            // only the message.
            fAuditableCommon.retrieveContent(content, outStream, new SubProgressMonitor(monitor, 1));
        } catch (TeamRepositoryException e) {
            throw new IOException(e.getMessage());
        }
        fSource= new String(outStream.toByteArray(), encoding != null ? encoding : "UTF-8"); //$NON-NLS-1$
        // the provided type name is taken from the script's dojo.provide call
        Matcher matcher= DOJO_PROVIDE.matcher(fSource);
        // find takes the first match anywhere in the text, even inside a comment; any later
        // dojo.provide calls are ignored.
        if (matcher.find()) {
            fProvidedType= matcher.group(1);
        } else {
            // Loading fails, so ProcessAttachmentScriptTypeResolver stops and registers nothing
            // further.
            throw new IOException(String.format("Process Attachment %s does not provide a dojo type", fProcessAttachment.getPath()));
        }
    }
    
    @Override
    public void initialize(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
        //nothing more to do
    }

    @Override
    protected Reader getInputReader() throws IOException {
        String encoding= fProcessAttachment.getContent().getCharacterEncoding();
        IContent content= fProcessAttachment.getContent();
        ByteArrayOutputStream outStream= new ByteArrayOutputStream();
        try {
            // Reports no progress, since this method takes no monitor.
            fAuditableCommon.retrieveContent(content, outStream, new NullProgressMonitor());
        } catch (TeamRepositoryException e) {
            throw new IOException(e.getMessage());
        }
        // Same decoding rule as loadSource, so the text matches fSource unless the stored content
        // changed between the two downloads.
        return new InputStreamReader(new ByteArrayInputStream(outStream.toByteArray()), encoding != null ? encoding : "UTF-8"); //$NON-NLS-1$
    }
    
    @Override
    public int getLineNumber() {
        // The whole attachment is the script, so its code starts at the first line.
        return 1;
    }

    @Override
    public String getSourceName() {
        return fProcessAttachment.getName();
    }

    @Override
    public String getProvidedTypeName() {
        return fProvidedType;
    }
    
    @Override
    public String toString() {
        return String.format("Process Attached Script (provides '%s', process attachment '%s')", getProvidedTypeName(), fProcessAttachment.getName()); //$NON-NLS-1$
    }
}
