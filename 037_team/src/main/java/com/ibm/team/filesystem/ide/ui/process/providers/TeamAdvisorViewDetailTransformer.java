/*
 * Builds the HTML detail text that the advisor view shows for an advisor or report entry, reusing
 * one instance per entry through a weakly keyed static map. The text is assembled as preamble,
 * translated description, quick fixes (advisor entries only) and postamble. The description comes
 * from running the entry's markup through an HtmlTranslator whose tag handlers are loaded from the
 * advisor_tag extension point. Each piece is cached under cacheLock, and the description is kept
 * in two forms: a short-op one built without a progress monitor and a long-op one built with a
 * monitor. appendDescription prefers the long form once it exists.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.common.internal.util.LoggingUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;

import java.io.IOException;
import java.util.Arrays;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Transforms the XML in the data field of the advisor into an HTML
 * description
 */
public class TeamAdvisorViewDetailTransformer extends AdviceElementDetailProvider
    implements TagDetailHandler.ILinkWriter
{
    /**
     * Element and attribute names read from advisor_tag contributions in configureTranslator.
     */
    private static final String TAG_TAG = "tag";
    private static final String ATTR_CLASS = "class";
    private static final String ATTR_MATCH = "match";
    
    // cache transformers so selection on the view doesn't result in many long-running ops 
    private static WeakHashMap<IReportInfo, TeamAdvisorViewDetailTransformer> transformerMap = null;

    /**
     * Creates the shared map on first use; synchronized so two threads cannot each create one.
     */
    private static synchronized WeakHashMap<IReportInfo, TeamAdvisorViewDetailTransformer> getMap() {
        if (transformerMap == null)
            transformerMap = new WeakHashMap<IReportInfo, TeamAdvisorViewDetailTransformer>();
        return transformerMap;
    }

    /**
     * Guards the four cached strings below; each is written only while still null and is then
     * reused for every later call.
     */
    private final Object cacheLock = new Object();
    private String cachedPreamble;
    private String cachedPostamble;
    private String cachedShortOpDescriptionBuffer;
    private String cachedLongOpDescriptionBuffer;
    
    /**
     * Returns the transformer already mapped to this entry, or creates and maps a new one; because
     * keys are weak, the mapping goes away once the report info is no longer referenced.
     */
    public static TeamAdvisorViewDetailTransformer newInstanceFor(IReportInfo info) {
        WeakHashMap<IReportInfo, TeamAdvisorViewDetailTransformer> map = getMap();
        TeamAdvisorViewDetailTransformer trans = map.get(info);
        if (trans == null) {
            trans = new TeamAdvisorViewDetailTransformer(info);
            map.put(info, trans);
        }
        
        return trans;
    }
	
	private TeamAdvisorViewDetailTransformer(Object element) {
		super(element);
	}
	
	/**
	 * Built from the severity given on the first call and reused afterwards, so a later call with
	 * another severity still gets the first call's table start and title colour.
	 */
	private void appendPreamble(int severity, StringBuffer target) {
	    synchronized (cacheLock) {
	        if (cachedPreamble == null) {
	            StringBuffer preamble = new StringBuffer(100);
	            appendBodyAndTableStart(preamble, severity);
	            String problemTitle = com.ibm.team.filesystem.ide.ui.process.Messages.AbstractFileAdvisorDetailProvider_1;
	            preamble.append("<b><font color=\"")
	                    .append(getTitleFontColor())
	                    .append(NLS.bind("\">{0}</font></b><br>", problemTitle));
	            cachedPreamble = preamble.toString();
	        }
	        target.append(cachedPreamble);
	    }
    }
	
	/**
	 * Built once from the first IAdvisorInfo passed in: a non-empty description of a
	 * participant-report parent goes under a reason title, then the explain-operation link, then
	 * the closing tags.
	 */
	private void appendPostamble(IAdvisorInfo info, StringBuffer buffer) {
	    synchronized (cacheLock) {
	        if (cachedPostamble == null) {
                StringBuffer buf = new StringBuffer();
                IProcessReport parentReport = info.getProcessReport();
                if (parentReport instanceof IParticipantReport) {
                    String parentDescription = parentReport.getDescription();
                    if (parentDescription != null && parentDescription.length() > 0) {
                        String reasonTitle = com.ibm.team.filesystem.ide.ui.process.Messages.AbstractFileAdvisorDetailProvider_2;
                        buf.append("<br><br><b><font color=\"")
                                .append(getTitleFontColor())
                                .append(NLS.bind("\">{0}</font></b><br>", reasonTitle));
                        buf.append(convertToHtml(parentDescription));
                    }
                }

                appendExplainOperationLink(info, buf);
                
                computePostable(buf);
                cachedPostamble = buf.toString();
	        }
            buffer.append(cachedPostamble);
	    }
	}
	
	/**
	 * Closes the cell, row, table and body in that order; both advisor and report text end with
	 * this.
	 */
	private void computePostable(StringBuffer buf) {
		buf.append("</td></tr></table></body>");
	}
	
    /**
     * Returns false and leaves buf unchanged when the exception carries no markup or translation
     * throws, so the caller can fall back to the exception message; output goes to a separate
     * buffer first so a partial translation never reaches buf.
     */
    private boolean appendProblem(VersionablePermissionDeniedException exception, StringBuffer buf, IProgressMonitor progress) {
        String xml = exception.getAml();
        if (xml == null || xml.length() == 0)
            return false;

        StringBuffer procBuf = new StringBuffer(xml.length());
        HtmlTranslator translator = new HtmlTranslator(procBuf, this, SubMonitor.convert(progress));

        configureTranslator(translator);

        try {
            translator.translate(xml);
        } catch (SAXException e) {
            StatusUtil.log(UiPlugin.getDefault(), e);
            return false;
        } catch (IOException e) {
            StatusUtil.log(UiPlugin.getDefault(), e);
            return false;
        }

        buf.append(procBuf);
        return true;
    }

    private void configureTranslator(HtmlTranslator translator) {
        IExtensionRegistry extReg = RegistryFactory.getRegistry();
        
        // Each contribution named tag binds one handler instance to every whitespace-separated
        // name in its match attribute, e.g. match "a b" registers the same handler for a and b; a
        // handler class that cannot be created is logged and its names stay unregistered.
        for (IConfigurationElement child : extReg.getConfigurationElementsFor("com.ibm.team.filesystem.ide.ui", "advisor_tag")) {
            if (!TAG_TAG.equals(child.getName()))
                continue;
            
            // A leading space gives an empty first name: " a b" splits into "", "a" and "b".
            String[] matches = child.getAttribute(ATTR_MATCH).split("\\s+");

            TagDetailHandler handler;
            try {
                handler = (TagDetailHandler) child.createExecutableExtension(ATTR_CLASS);
            } catch (CoreException e) {
                StatusUtil.log("com.ibm.team.filesystem.ide.ui", NLS.bind(com.ibm.team.filesystem.ide.ui.process.Messages.TeamAdvisorViewDetailTransformer_COULD_NOT_CREATE_EXTENSION,
                                child.getAttribute(ATTR_CLASS), Arrays.toString(matches)), e);
                continue;
            }

            for (String match : matches)
                translator.addTagHandler(match, handler);
        }
    }

    /**
     * Runs the build without a monitor, which caches the short text; true means the translator
     * reported needing a long-running operation, or, once cached, that no long text exists yet.
     */
    @Override
    public boolean requiresLongOp() {
        return buildDescription(null);
    }

	/**
	 * With no monitor the long-op text is never stored, so the short text is what gets shown.
	 */
	protected String createDetailText() {
	    return createDetailText(null);
	}
	
	protected String createDetailText(IProgressMonitor progress) {
		if (fElement instanceof IAdvisorInfo) {
			IAdvisorInfo info= (IAdvisorInfo) fElement;
			StringBuffer buffer= new StringBuffer();
			appendPreamble(info.getSeverity(), buffer);
			buildDescription(progress == null ? null : SubMonitor.convert(progress));
            // buildDescription only fills the caches; this reads them, so the build must come
            // first.
            appendDescription(buffer, null);
			appendQuickFixes(info, buffer);
			appendPostamble(info, buffer);
			
			final String shortOpText = buffer.toString();
			if (UiPlugin.TRACE_AML_MARKUP) {
			    System.out.println("Full text:");
			    System.out.println(LoggingUtil.indent(shortOpText));
			}
			return shortOpText;
		} else if (fElement instanceof IReportInfo) {
			StringBuffer buffer= new StringBuffer();
			appendPreamble(IStatus.ERROR, buffer);
            buildDescription(progress == null ? null : SubMonitor.convert(progress));
			appendDescription(buffer, null);
			computePostable(buffer);
			return buffer.toString();
		}
		return null;
	}
	
	private static void printMarkup(String message, String multiline) {
	    System.out.println(message);
	    System.out.println(LoggingUtil.indent(multiline));
	}

    /**
     * Returns early when the needed form is cached: without a monitor, a cached short text returns
     * true only while the long text is missing; with a monitor, a cached long text returns false.
     * Otherwise the text is rebuilt outside the lock and stored afterwards.
     */
    private boolean buildDescription(SubMonitor monitor) {
        synchronized (cacheLock) {
            if (monitor == null) {
                if (cachedShortOpDescriptionBuffer != null)
                    return cachedLongOpDescriptionBuffer == null;
            } else {
                if (cachedLongOpDescriptionBuffer != null)
                    return false;
            }
        }

        if (fElement instanceof IAdvisorInfo) {
            IAdvisorInfo info= (IAdvisorInfo) fElement;
            HtmlTranslator translator = null;
            StringBuffer descBuffer = new StringBuffer();

            if (UiPlugin.TRACE_AML_MARKUP && info.getData() != null)
                printMarkup("Source markup", info.getData());

            Exception exception = null;
            try {
                // Null when the advisor has no data string, in which case no translator is
                // created.
                AdvisorDataMarshaller.AdvisorData unified = extractUnifiedDescription(info);
                if (unified != null && unified.text != null) {
                    descBuffer.ensureCapacity(unified.text.length());
                    translator = new HtmlTranslator(descBuffer, this, monitor);
                    configureTranslator(translator);
                    translator.translate(unified.text);
                }
            } catch (IOException e) {
                exception = e;
            } catch (SAXException e) {
                exception = e;
            } catch (AdvisorDataMarshaller.MarshallerException e) {
                exception = e;
            }

            // A parse or marshalling failure is wrapped with the advisor's identifier and logged;
            // any text the translator wrote before failing is kept.
            if (exception != null) {
                exception = new TeamRepositoryException("AML parse failed for " + info.getIdentifier(), exception); //$NON-NLS-1$
                StatusUtil.log(UiPlugin.getDefault(), exception);
            }

            // With no translated text at all, the advisor's plain description is shown with its
            // whitespace preserved.
            if (descBuffer.length() == 0)
                descBuffer.append("<div style=\"white-space: pre\">" + info.getDescription() + "</div>");

            final String s = descBuffer.toString();

            // Two threads may both reach this point; the first to store a value keeps it. The long
            // form is stored only when a monitor was given and a translator actually ran, so
            // advisors without markup keep the short text.
            synchronized (cacheLock) {
                if (cachedShortOpDescriptionBuffer == null)
                    cachedShortOpDescriptionBuffer = s;
                
                if (cachedLongOpDescriptionBuffer == null && translator != null && monitor != null)
                    cachedLongOpDescriptionBuffer = s;
            }
            
            // Checked after caching, so the short text is stored even when a long-running
            // operation is needed.
            if (translator != null && translator.requiresLongOp())
                return true;
        } else if (fElement instanceof IReportInfo) {
            IReportInfo info= (IReportInfo) fElement;
            StringBuffer buffer = new StringBuffer();
            Object problemObject = info.getProblemObject();
            boolean wroteAml = false;
            // The exception's markup is translated without a monitor; if it is empty or fails, any
            // Throwable problem falls back to its message below.
            if (problemObject instanceof VersionablePermissionDeniedException) {
                VersionablePermissionDeniedException vpde = (VersionablePermissionDeniedException) problemObject;
                    wroteAml = appendProblem(vpde, buffer, null);
            } 

            if (!wroteAml && problemObject instanceof Throwable) {     
                Throwable t = (Throwable) problemObject; 
                buffer.append(t.getMessage()); 
            }
            final String s = buffer.toString();
            synchronized (cacheLock) {
                if (cachedShortOpDescriptionBuffer == null)
                    cachedShortOpDescriptionBuffer = s;
                
                // This branch never reports a long-running operation, so any build with a monitor
                // fills the long form as well.
                if (cachedLongOpDescriptionBuffer == null && monitor != null)
                    cachedLongOpDescriptionBuffer = s;
            }
        }
        return false;
    }
    
    /**
     * Before any build both caches are null, and StringBuffer appends the text "null".
     */
    private void appendDescription(StringBuffer buffer, SubMonitor monitor) {
        synchronized (cacheLock) {
            if (cachedLongOpDescriptionBuffer == null)
                buffer.append(cachedShortOpDescriptionBuffer);
            else
                buffer.append(cachedLongOpDescriptionBuffer);
        }
    }

    /**
     * Skips the registry entirely when the advisor has no data string.
     */
    private AdvisorDataMarshaller.AdvisorData extractUnifiedDescription(IAdvisorInfo info) throws AdvisorDataMarshaller.MarshallerException {
        String data = info.getData();
        if (data == null)
            return null;
        
        return ParsedUnifiedDescriptionRegistry.getInstance().parse(info);
    }

    /**
     * Translators write hyperlinks through this method, which hands them to the base provider's
     * appendHyperlink.
     */
    public void writeHyperlink(String linkText, String tooltipText, StringBuffer buffer,
            Runnable hyperlinkRunnable) {
       appendHyperlink(linkText, tooltipText, buffer, hyperlinkRunnable);
     }

}
