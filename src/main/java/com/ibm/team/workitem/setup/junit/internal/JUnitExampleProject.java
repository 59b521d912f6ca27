/*
 * Supplies the setup framework with the steps for creating the JUnit example project area. It
 * refuses to proceed when a project area with that name already exists, provides the process
 * specification and state to build it from, returns the created artifact, and names the JUnit user
 * to log in as. The specification is read from the repository's process definition with the fixed
 * id, and predefined definitions are deployed first if that definition is missing. The state is
 * read from an XML file bundled with the plugin. Each method that receives a monitor ends by
 * calling done on it.
 */
package com.ibm.team.workitem.setup.junit.internal;

import com.ibm.team.foundation.setup.client.IProjectSetupDelegate;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.ProjectSetupException;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.setup.junit.constants.JUnitProjectArea;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.setup.junit.constants.JUnitUser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class JUnitExampleProject implements IProjectSetupDelegate
{
    /**
     * Bundle-relative path that is resolved through FileLocator to the process state document.
     */
    private static final String PROCESS_STATE_XML = "resources/configuration/process_state.xml";
    /**
     * Id of the process definition looked up in the repository.
     */
    private static final String ECLIPSE_WAY       = "scrum2.process.ibm.com";

	/**
	 * Signals refusal by throwing rather than by returning a value, so completing normally means
	 * setup may go on.
	 */
	public void canCreateProject(ISetupContext setupContext,
			IProgressMonitor monitor) throws TeamRepositoryException,
			ProjectSetupException {
		monitor.beginTask(Messages.JUnitExampleProject_CHECK_FOR_EXISTING_PROJECT, 1);
		try {
			// Query for projects.
			IProcessItemService projectAreaService = (IProcessItemService) setupContext.getClientLibrary(IProcessItemService.class);

			List<IProjectArea> projectAreas = projectAreaService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, new SubProgressMonitor(
					monitor, 1));

			// The match is an exact, case-sensitive name comparison, and the first match aborts
			// the whole check.
			for (IProjectArea projectArea : projectAreas) {
				if (projectArea.getName().equals(JUnitProjectArea.JUnit.getName())) {
					throw new ProjectSetupException(
							MessageFormat.format(Messages.JUnitExampleProject_PROJECT_ALREADY_EXISTS, projectArea.getName()));
				}
			}
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Both begin and end only close the monitor, so no state is carried between setup phases.
	 */
	public void beginProjectSetup(ISetupContext setupContext,
			IProgressMonitor monitor)
	{
		// nothing to do
		monitor.done();
	}

	public ProcessDescription getProcessSpecificationDescription(ISetupContext setupContext, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			IProcessItemService processService = (IProcessItemService) setupContext.getClientLibrary(IProcessItemService.class);
	
			IProcessDefinition processDefinition = processService.findProcessDefinition(ECLIPSE_WAY, IProcessClientService.ALL_PROPERTIES,
					new SubProgressMonitor(monitor, 1));
			// A missing definition triggers deployment of the predefined definitions, then a
			// second lookup with the same id and properties.
			if (processDefinition == null) {
				processService.deployPredefinedProcessDefinitions(null, new SubProgressMonitor(monitor, 1));
				processDefinition = processService.findProcessDefinition(ECLIPSE_WAY, IProcessClientService.ALL_PROPERTIES,
						new SubProgressMonitor(monitor, 1));
			}
	
			Map<String, IContent> processData = processDefinition.getProcessData();
	
			// Only the compiled XML entry of the process data is used as the specification text.
			IContent processSpecContent = processData.get("com.ibm.team.internal.process.40.compiled.xml");
			String processSpec = createStringFromContent(setupContext, processSpecContent, new SubProgressMonitor(monitor, 1));
	
			// The state file is loaded from this plugin's bundle, not from the repository, so it
			// ships with the code.
			Bundle bundle = Platform.getBundle(JUnitRepositorySetupPlugin.getPluginId());
			String processState = createStringFromFile(FileLocator.find(bundle, new Path(PROCESS_STATE_XML), null));

			return new ProcessDescription(processSpec, processState);
		} finally {
			monitor.done();
		}
	}

	public void endProjectSetup(ISetupContext setupContext,
			IProgressMonitor monitor)
	{
		// nothing to do
		monitor.done();
	}

	/**
	 * Returns whatever artifact the context registered for the JUnit project area.
	 */
	public Object getSetupResult(ISetupContext setupContext,
			IProgressMonitor monitor) throws TeamRepositoryException
	{
		try
		{
		    return setupContext.getArtifact(JUnitProjectArea.JUnit);
		}
		finally
		{
			monitor.done();
		}
	}

	public String getLoginUserName() {
		return JUnitUser.Markus.getName();
	}
	
	public String getLoginUserId() {
		return JUnitUser.Markus.getLogin();
	}

	public String getLoginPassword() 
	{
		return "password";
	}
	
    /**
     * Downloads the whole content into memory, then decodes it with the character encoding stored
     * on the content itself.
     */
    private String createStringFromContent(ISetupContext setupContext,
			IContent fileContent, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IContentManager contentManager = setupContext.getTeamRepository().contentManager();

		// create a output stream for the retrieved content.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		contentManager.retrieveContent(fileContent, outStream, monitor);
		try {
			return new String(outStream.toByteArray(), fileContent
					.getCharacterEncoding());
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name is rethrown as a repository exception, so callers handle
			// only one checked type.
			throw new TeamRepositoryException(e);
		}
	}

	private static String createStringFromFile(URL url)
			throws TeamRepositoryException
	{
		InputStream stream = null;
		try
		{

			URLConnection urlConnection = url.openConnection();
			stream = urlConnection.getInputStream();

			// When the connection reports no content encoding, UTF8 is used to decode the stream.
			String encoding = urlConnection.getContentEncoding();

			if (encoding == null)
			{
				encoding = "UTF8";
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(stream, encoding));

			int ch;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF8");
			// Characters are copied one at a time into a UTF8 writer. Decoding those bytes again
			// as UTF8 yields the same characters that were read, so the result equals the decoded
			// file text.
			while ((ch = in.read()) != -1)
			{
				writer.write(ch);
			}

			// Flushing before reading the buffer ensures that the writer's pending bytes reach the
			// byte array.
			writer.flush();
			writer.close();

			byte[] byteArray = os.toByteArray();
			return new String(byteArray, "UTF8");
		}
		catch (IOException e)
		{
			throw new TeamRepositoryException(e);
		}
		finally
		{
			// The stream is closed even after a read failure. A failure while closing is also
			// wrapped as a repository exception.
			try
			{
				if (stream != null)
				{
					stream.close();
				}
			}
			catch (IOException e)
			{
				throw new TeamRepositoryException(e);
			}
		}
	}
}
