/*
 * Renders a progress-information object as an HTML preview. generateContentAsHTML rejects other
 * inputs, takes the object's script environment, and reads the complexity attribute of the
 * iteration plan that environment adapts to. It then builds a label provider and passes on to
 * generateContentWithLabelProvider. That method puts the shared stylesheet into the head map and
 * appends the provider's tooltip HTML to the body, after turning the project-area link markers
 * into an anchor. The head map is shared across calls, and the stylesheet is keyed by GENERAL_CSS
 * so it is added once.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;

import java.util.HashMap;

@SuppressWarnings("restriction")
public class ProgressInformationDomainAdapter extends DomainAdapter {

	/**
	 * Key of the stylesheet entry in the head map; if the key is present, generateHead treats the
	 * styles as already added.
	 */
	private static final String GENERAL_CSS = "__general__css"; //$NON-NLS-1$

	@Override
	protected Object convertToDomainObject(Object object) {
		if (object instanceof IProgressInformation) {
			return object;
		}
		return null;
	}
		
	@Override
	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		// Returns an empty job description for every input.
		return ""; //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
	protected void generateHead(HashMap sections) {
		if (sections.containsKey(GENERAL_CSS)) return;
		
		StringBuilder sb = new StringBuilder();
		Html.STYLE.open(sb, new Html.Attribute("type", "text/css")); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("body { overflow: auto; }\n"); //$NON-NLS-1$
		sb.append("table{ ").append(MarkupUtil.getFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
		sb.append("a:hover { color: #000080; text-decoration: underline; }"); //$NON-NLS-1$
		sb.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
		sb.append("span.action { cursor: pointer; }"); //$NON-NLS-1$
		sb.append("span.header { font-weight: bold; padding-bottom: 0.3em; }"); //$NON-NLS-1$
		// Warning spans show the warning image as a background at their left edge, and the 16px
		// left padding keeps their text clear of it.
		sb.append("span.warning { padding-left: 16px; background-image: url(").append(JazzResources.createURL(ImagePool.WARNING_OBJ).toString()).append("); background-position: center left; background-repeat: no-repeat; }"); //$NON-NLS-1$ //$NON-NLS-2$
		Html.STYLE.close(sb);
		
		sections.put(GENERAL_CSS, sb.toString());
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		if (! (input instanceof IProgressInformation)) return;
		
		// The input must also be an IScriptableProxy; a progress object that is not one fails here
		// with a ClassCastException.
		IScriptableProxy proxy = (IScriptableProxy) input;
		IScriptEnvironment scriptEnvironment = proxy.getScriptEnvironment();
		if (scriptEnvironment == null) return;
		
		IComplexityAttribute complexity = null;
		// Complexity stays null when the environment adapts to no iteration plan, and the label
		// provider is then built with null.
		ResolvedIterationPlan rip = (ResolvedIterationPlan) scriptEnvironment.adapt(ResolvedIterationPlan.class);
		if (rip != null) {
			complexity = rip.getComplexityAttribute();
		}
		
		IProgressLabelProvider labelProvider = ProgressIDE.newLabelProvider(scriptEnvironment, complexity);
		generateContentWithLabelProvider(head, body, input, labelProvider);
	}

	/**
	 * Can be called directly with a label provider the caller built. It does not check the input
	 * type, so the caller must pass an IProgressInformation that is also an IScriptableProxy. A
	 * null script environment leaves both head and body untouched.
	 */
	@SuppressWarnings("unchecked")
	public void generateContentWithLabelProvider(HashMap head, StringBuffer body, Object input, IProgressLabelProvider labelProvider) {
		IScriptableProxy proxy = (IScriptableProxy) input;
		IScriptEnvironment scriptEnvironment = proxy.getScriptEnvironment();
		if (scriptEnvironment == null) return;
		
		// Stays empty when no plan is adapted, and the link markers below are still replaced.
		String projectAreaLocation = ""; //$NON-NLS-1$
		ResolvedIterationPlan rip = (ResolvedIterationPlan) scriptEnvironment.adapt(ResolvedIterationPlan.class);
		if (rip != null) {
			Location projectAreaLoc = Location.itemLocation(rip.getProjectArea(), rip.getTeamRepository().getRepositoryURI());
			projectAreaLocation = projectAreaLoc.toAbsoluteUri().toString();
		}
		
		generateHead(head);
		String content = labelProvider.getTooltipText((IProgressInformation) input);
		// Every marker pair becomes an anchor to the project area, e.g.
		// "<!--INSERT(PROJECT_AREA_LINK)-->Area<!--INSERT_END-->" turns into "<a
		// href="uri">Area</a>".
		content = content.replace("<!--INSERT(PROJECT_AREA_LINK)-->", NLS.bind("<a href=\"{0}\">", projectAreaLocation)); //$NON-NLS-1$ //$NON-NLS-2$
		content = content.replace("<!--INSERT_END-->", "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		body.append(content);
	}
}
