/*
 * Scans build and promotion report contributions for build map links and queues the linked build
 * maps for deletion before the contribution itself is deleted. The report content is streamed
 * through a pipe: the content service writes it on the calling thread while a second thread parses
 * it with a ReportHandler. After the parser thread finishes, each collected link is either parsed
 * as an item URI or has a build definition UUID cut out of it. Each resulting build map goes to
 * the build map maintenance service's queue.
 */
package com.ibm.team.enterprise.build.buildmap.compatability.maintenance;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.service.delete.participants.AbstractBuildContributionDeleteParticipant;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

public class BuildMapBuildResultDeleteParticipant extends AbstractBuildContributionDeleteParticipant{

	public static Log logger = LogFactory.getLog(BuildMapBuildResultDeleteParticipant.class);
	@Override
	protected void doDelete(IBuildResultContribution buildResultContribution) throws TeamRepositoryException {
		// Only contributions whose file name is one of the two report names are scanned; any other
		// contribution goes straight to the base deletion below.
		String fileName = (String) buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);

        if ("buildReport.xml".equals(fileName) || "promotionReport.xml".equals(fileName)) {
          IContent content = buildResultContribution.getExtendedContributionData();

          if (logger.isDebugEnabled()) {
            logger.debug("Beginning parse of " + fileName + " with content of " + content.getContentId().getUuidValue());
          }
          // The content service writes into the output end on this thread while the parser thread
          // reads the input end; doing both on one thread would block once the pipe's buffer
          // filled.
          PipedOutputStream outputStream = new PipedOutputStream();
          PipedInputStream inputStream;
          try {
            inputStream = new PipedInputStream(outputStream);
          } catch (IOException e1) {
            throw new TeamRepositoryException(e1);
          }

          final InputSource source;
          final ReportHandler reportHandler = new ReportHandler();
          // Content with no recorded character encoding is read as UTF-8.
          String encoding = content.getCharacterEncoding();
          if (encoding == null) {
            encoding = "UTF-8"; //$NON-NLS-1$
          }
          source = new InputSource(inputStream);
          source.setEncoding(encoding);

          // The parser thread runs under a copy of the caller's service context, and the finally
          // block puts back whatever context that thread had before.
          final TeamServiceContext tc = TeamServiceContext.duplicateContext();
          Thread t = new Thread(new Runnable() {
            public void run() {
              TeamServiceContext savedContext = TeamServiceContext.setCurrent(tc);
              try {
                SAXParserFactory fac = SAXParserFactory.newInstance();
                fac.setNamespaceAware(true);
                // Turning off external general and parameter entities stops the parser from
                // loading outside resources that the report refers to.
                fac.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                SAXParser parser = fac.newSAXParser();
                parser.parse(source, reportHandler);
              } catch (Exception e) {
                logger.warn("Caught exception attempting to parse contents of build or promotion report for cleanup", e);
              } finally {
                TeamServiceContext.setCurrent(savedContext);
              }
            }
          });
          // The parser must be running before retrieveContent starts writing, so that something is
          // draining the pipe.
          t.start();

          (getService(IContentService.class)).retrieveContent(content, outputStream);

          try {
            // Joining ensures the parser thread has finished filling the handler's set before it
            // is read below.
            t.join();
          } catch (InterruptedException e1) {
            // Interrupted while waiting for the parser; some buildmaps may be missed.
          }

          IBuildMapMaintenanceService service = getService(IBuildMapMaintenanceService.class);
          if (logger.isDebugEnabled()) {
            logger.debug("Found " + reportHandler.getBuildMaps().size() + " possible buildmap links");
          }
          for (String s : reportHandler.getBuildMaps()) {
            // Null entries come from file elements that have no buildMap attribute.
            if (s == null)
              continue;

            int idx = s.indexOf("itemOid");
            if (idx < 0) {
              idx = s.indexOf("_buildDefinitionUUID=");
              // The number 21 is the length of "_buildDefinitionUUID=", and the 23 characters
              // after it are parsed as the UUID; for example, a match at index 10 needs a string
              // of at least 54 characters.
              if (idx < 0 || s.length() < idx + 21 + 23) {
                logger.warn("unrecognized buildmap link format: "+ s);
                continue;                
              }
              UUID buildDef = UUID.valueOf(s.substring(idx + 21, idx + 21 + 23));
              // A new build map item carries only the build definition handle, which is the only
              // information this link format provides.
              IBuildMap buildMap = (IBuildMap)IBuildMap.ITEM_TYPE.createItem();
              buildMap.setBuildDefinition((IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(buildDef, null));
              service.queueBuildMapForDeletion(buildMap);
            } else {
              // Any text before "itemOid" is dropped, so "x/itemOid/..." becomes "itemOid/..."; a
              // match at index 0 leaves the string unchanged.
              if (idx > 0)
                s = s.substring(idx);

              try {
                IBuildMapHandle handle = (IBuildMapHandle)Location.location(new URI(s)).getItemHandle();
                service.queueBuildMapForDeletion(handle);
              } catch (URISyntaxException e1) {
                logger.warn("unable to queue buildmap" + s +" for deletion because of malformed URI");
              }
            }
          }
        }

		// The base deletion runs only when the contribution has an extended contribution, and it
		// runs after the report has been read.
		if (buildResultContribution.getExtendedContribution() != null) {
			super.doDelete(buildResultContribution);
		} 
	}
	
	@Override
	public void delete(IBuildResultContribution[] buildResultContributions) throws TeamRepositoryException {
		// Contributions are handled one at a time, in order; an exception from one stops the rest.
		for (IBuildResultContribution buildResultContribution : buildResultContributions) {
			doDelete(buildResultContribution);
		}
	}

	@Override
	public String[] getContributionTypeIdsOfInterest() {
		// Only extended artifact contributions reach this participant.
		return new String[]{IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID};
	}

}
