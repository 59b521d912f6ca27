/*
 * Builds and saves a project area through a fluent API: each setter stores a value under a private
 * ValueKey in the builder's value store, and members and administrators collect in maps the
 * constructor creates. doArtifactSave first calls doArtifactBuild to fill the item. For a new area
 * it then finds or deploys the chosen process definition, saves the area and runs project area
 * initialization. Development line and team area builders are attached as children, and
 * contributeToContext publishes the area as the PROJECT_AREA property for them. postSaveChildren
 * sets the development line captured by a post-save hook, and postSave runs the extension builders
 * one after another, each receiving the previous one's result.
 */
package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.IPostSaveHook;
import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class ProjectAreaBuilder extends AbstractProcessBuilder<IProjectArea> {

    /**
     * Process id used when no process was chosen; doArtifactSave compares against it to decide
     * whether to build the definition from bundled XML files.
     */
    public static final String DEFAULT_PROCESS                = "default.builder.process.ibm.com"; //$NON-NLS-1$
    public static final String DEFAULT_PROCESS_NAME           = "Default Project Area Builder Process"; //$NON-NLS-1$
    public static final String DEFAULT_PROCESS_SUMMARY        = "This is a sample default builder which is automatically created when using the Project Area Builder"; //$NON-NLS-1$
    public static final String DEFAULT_PROCESS_CONTENT_PATH   = "http://localhost/testProcessContent"; //$NON-NLS-1$
    /**
     * Charset name used both as the fallback for decoding when a connection reports no content
     * encoding and as the encoding of the stored XML bytes.
     */
    public static final String DEFAULT_ENCODING               = "UTF8";  //$NON-NLS-1$
    
    
    private static final ValueKey<String>                            NAME_KEY = new ValueKey<String>(ProjectAreaBuilder.class.getName()+".name"); //$NON-NLS-1$
    private static final ValueKey<Object>                            ORIGIN_KEY = new ValueKey<Object>(ProjectAreaBuilder.class.getName()+".origin"); //$NON-NLS-1$
    private static final ValueKey<String>                            SUMMARY_KEY = new ValueKey<String>(ProjectAreaBuilder.class.getName()+".summary"); //$NON-NLS-1$
    private static final ValueKey<String>                            LOCALE_KEY = new ValueKey<String>(ProjectAreaBuilder.class.getName()+".locale"); //$NON-NLS-1$
    /**
     * process and customProcessId both write this key, so the later of the two calls wins.
     */
    private static final ValueKey<Processes>                         DEFINITION_ID_KEY = new ValueKey<Processes>(ProjectAreaBuilder.class.getName()+".definition"); //$NON-NLS-1$
    private static final ValueKey<Map<IContributorHandle, IRole[]>>  MEMBERS_KEY = new ValueKey<Map<IContributorHandle, IRole[]>>(ProjectAreaBuilder.class.getName()+".member"); //$NON-NLS-1$
    private static final ValueKey<Map<IContributorHandle, IRole[]>>  ADMINS_KEY = new ValueKey<Map<IContributorHandle, IRole[]>>(ProjectAreaBuilder.class.getName()+".admin"); //$NON-NLS-1$
    /**
     * Written only by the hook that projectDevelopmentLine installs, and read in postSaveChildren.
     */
    private static final ValueKey<IDevelopmentLineHandle>            DEVELOMPMENT_LINE_KEY = new ValueKey<IDevelopmentLineHandle>(ProjectAreaBuilder.class.getName()+".developmentLine"); //$NON-NLS-1$

    /**
     * Extension builders are not children; they run only from postSave, in the order they were
     * added.
     */
    private List<IArtifactBuilder<IProjectArea>> fExtensionBuilders = new ArrayList<IArtifactBuilder<IProjectArea>>();
    
    public ProjectAreaBuilder(IProcessBuilderContext buildContext) {
        super(buildContext);
        // The maps are created here so that member and admin can put entries into them directly.
        setBuilderValue(MEMBERS_KEY, new HashMap<IContributorHandle, IRole[]>());
        setBuilderValue(ADMINS_KEY, new HashMap<IContributorHandle, IRole[]>());
    }

    public ProjectAreaBuilder name(String name) {
        setBuilderValue(NAME_KEY, name);
        return this;
    }

    public ProjectAreaBuilder summary(String summary) {
        setBuilderValue(SUMMARY_KEY, summary);
        return this;
    }

    public ProjectAreaBuilder origin(Object origin) {
        setBuilderValue(ORIGIN_KEY, origin);
        return this;
    }

    public ProjectAreaBuilder process(Processes process) {
        setBuilderValue(DEFINITION_ID_KEY, process);
        return this;
    }
    
    public ProjectAreaBuilder customProcessId(String id) {
        setBuilderValue(DEFINITION_ID_KEY, Processes.fromId(id));
        return this;
    }

    public ProjectAreaBuilder locale(String locale) {
        setBuilderValue(LOCALE_KEY, locale);
        return this;
    }
    
    public ProjectAreaBuilder member(IContributorHandle contributor, IRole...roles) {
        // The map is keyed by contributor, so calling member again for the same contributor
        // replaces the earlier roles instead of adding to them.
        getBuilderValue(MEMBERS_KEY).put(contributor, roles);
        return this;
    }

    public ProjectAreaBuilder admin(IContributorHandle contributor, IRole...roles) {
        // As with member, a repeated contributor replaces the earlier roles.
        getBuilderValue(ADMINS_KEY).put(contributor, roles);
        return this;
    }

    public ProjectAreaBuilder developmentLine(DevelopmentLineBuilder line) {
        // Only adds the line as a child; unlike projectDevelopmentLine, it does not make it the
        // project's development line.
        addChildBuilder(line);
        return this;
    }
    
    public ProjectAreaBuilder projectDevelopmentLine(DevelopmentLineBuilder line) {
        addChildBuilder(line);
        // When the line is saved, the hook stores it under DEVELOMPMENT_LINE_KEY, and
        // postSaveChildren later copies it onto the project area.
        line.addPostSaveHook(new IPostSaveHook<IDevelopmentLine>() {

            @Override
            public void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<IDevelopmentLine> saveEvent) {
                setBuilderValue(DEVELOMPMENT_LINE_KEY, saveEvent.fArtifact);
            }
            
        });
        return this;
    }
    
    public ProjectAreaBuilder teamArea(TeamAreaBuilder teamArea) {
        addChildBuilder(teamArea);
        return this;
    }
    
    public ProjectAreaBuilder extension(IArtifactBuilder<IProjectArea> builder) {
        fExtensionBuilders.add(builder);
        return this;
    }
    
    @Override
    protected BuildContext contributeToContext(IProjectArea artifact, BuildContext context) {
        BuildContext result = super.contributeToContext(artifact, context);
        // Child builders such as TeamAreaBuilder read this property to find their project area.
        result.setProperty(BuildContext.PROJECT_AREA, artifact);
        return result;
    }

    @Override
    protected IProjectArea doArtifactBuild(BuildContext context) {
        ProjectArea projectArea = (ProjectArea) artifact(IProjectArea.ITEM_TYPE);
        
        // If no origin was given, the item's current origin is kept.
        projectArea.setOrigin(getBuilderValue(ORIGIN_KEY, projectArea.getOrigin()));
        // The third argument is the fallback, a freshly generated UUID string, so unnamed areas
        // get distinct names.
        projectArea.setName(chooseValue(NAME_KEY, projectArea.getName(), UUID.generate().getUuidValue()));
        projectArea.setProcessSummary(chooseValue(SUMMARY_KEY, projectArea.getProcessSummary(), "")); //$NON-NLS-1$
        // The locale falls back to the string form of Locale.US, which is "en_US".
        projectArea.setLocale(chooseValue(LOCALE_KEY, projectArea.getLocale(), Locale.US.toString()));
        projectArea.setContextId(projectArea.getItemId());

        // Every build sets these process fields to the fixed defaults.
        projectArea.setProcessContentPath(DEFAULT_PROCESS_CONTENT_PATH);
        projectArea.setProcessName(DEFAULT_PROCESS_NAME);
        projectArea.setProcessSummary(DEFAULT_PROCESS_SUMMARY);
        // The handle has a newly generated id; for a new area, doArtifactSave later sets the
        // definition it finds.
        projectArea.setProcessDefinition((IProcessDefinitionHandle) IProcessDefinition.ITEM_TYPE.createItemHandle(UUID.generate(),null));
                
        // Each recorded member is added and then given its roles; HashMap iteration gives no fixed
        // order.
        for (Map.Entry<IContributorHandle, IRole[]> member : getBuilderValue(MEMBERS_KEY).entrySet()) {
            projectArea.addMember(member.getKey());
            projectArea.addRoleAssignments(member.getKey(), member.getValue());
        }
        
        // Administrators go through the same two steps as members, but are added as
        // administrators.
        for (Map.Entry<IContributorHandle, IRole[]> admin : getBuilderValue(ADMINS_KEY).entrySet()) {
            projectArea.addAdministrator(admin.getKey());
            projectArea.addRoleAssignments(admin.getKey(), admin.getValue());
        }
        
        return projectArea;
    }

    @Override
    protected void postSaveChildren(BuildContext saveContext, IProjectArea projectArea) throws TeamRepositoryException {
        // Takes the latest version of the area known to the save context and makes a working copy
        // that can be changed.
        projectArea = (IProjectArea) saveContext.getUpdatedItem(projectArea).getWorkingCopy();
        // If no project development line was captured, the area's current one is kept.
        projectArea.setProjectDevelopmentLine(getBuilderValue(DEVELOMPMENT_LINE_KEY, projectArea.getProjectDevelopmentLine()));
        saveContext.updateItem(projectArea);
    }

    @Override
    protected IProjectArea postSave(IProjectArea artifact, BuildContext saveContext) throws TeamRepositoryException {
        for (IArtifactBuilder<IProjectArea> builder : fExtensionBuilders) {
            // Each extension gets a new BuildContext copied from saveContext with PROJECT_AREA set
            // to the latest area, and the area it returns feeds the next; with two extensions, the
            // second sees the area the first returned.
            artifact = builder.save(new BuildContext(saveContext).setProperty(BuildContext.PROJECT_AREA, artifact));
        }
        return artifact;
    }

    @Override
    protected IProjectArea doArtifactSave(BuildContext context) throws TeamRepositoryException {
        // The item is built first; for an existing area there is no definition lookup or
        // initialization, and the built copy is returned.
        IProjectArea projectArea = doArtifactBuild(context);

        IProcessService processService = (IProcessService) getContext().getLibrary(IProcessService.class);

        if (!artifactExists()) {
            // Without a chosen process, the default builder process id is used.
            Processes process = getBuilderValue(DEFINITION_ID_KEY, Processes.fromId(DEFAULT_PROCESS));
            
            // A null result means no definition with this process id is deployed yet.
            IProcessDefinition definition = processService.findProcessDefinition(process.getId(), null, null);
            if (definition == null) {
                // in standalone, the deployment of default process doesn't work correctly
                if (process.getId().equals(DEFAULT_PROCESS)) {
                    // The default id gets a definition built from the bundled XML files.
                    deployDefaultProcessService(processService);
                } else {
                    if (process.isPredefined()) {
                        // Deploys the predefined process definitions, after which the lookup below
                        // is repeated.
                        processService.deployPredefinedProcessDefinitions(null, null);
                    } else {
                        // Any other process saves itself through the builder context.
                        process.save(getContext());
                    }
                }
                // Second lookup after deployment; if it still finds nothing, definition stays null
                // and is set on the area as is.
                definition = processService.findProcessDefinition(process.getId(), null, null);
            }
            
            projectArea.setProcessDefinition(definition);
            // The area is saved before initialization, which is then run on this saved area.
            processService.saveProcessItem(projectArea);

            // If the project area is a new one, initialize the project area.
            projectArea = (IProjectArea) processService.initializeProjectArea((IProjectArea)projectArea, null).getClientItems()[0];
            // The first client item of the initialization result is taken as the area, and a
            // working copy is returned so later steps can still change it.
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
        }
        
        return projectArea;
    }

    protected void deployDefaultProcessService(IProcessService processService)
            throws TeamRepositoryException {
        // Fails with an IllegalStateException outside a running OSGi platform, because the
        // definition's content is loaded from bundle resources.
        if (!Platform.isRunning())
            throw new IllegalStateException("Default process template can only be used in OSGI environments. Use standard process instead, e.g., Processes.SCRUM."); //$NON-NLS-1$
        
        IProcessDefinition result = (IProcessDefinition) IProcessDefinition.ITEM_TYPE.createItem();
        result.setName(DEFAULT_PROCESS_NAME);
        result.getDescription().setSummary(DEFAULT_PROCESS_SUMMARY);
        result.setContextId(IContext.PUBLIC);
        result.setProcessId(DEFAULT_PROCESS);
        result.setProcessContentPath(DEFAULT_PROCESS_CONTENT_PATH);
        // Both XML files are resolved inside the common setup bundle.
        URL processSpecUrl = FileLocator.find("com.ibm.team.rtc.common", new Path("/resources/builderProcess/process_specification.xml")); //$NON-NLS-1$ //$NON-NLS-2$
        URL processStateUrl = FileLocator.find("com.ibm.team.rtc.common", new Path("/resources/builderProcess/process_state.xml")); //$NON-NLS-1$ //$NON-NLS-2$
        Map<String, IContent> definitionData = result.getProcessData();
        IContent specification = createXMLContentFromFile(processSpecUrl);
        // The specification and state contents go into the definition's process data map under
        // fixed keys before the definition is saved.
        definitionData.put("com.ibm.team.internal.process.40.compiled.xml", specification); //$NON-NLS-1$
        IContent state = createXMLContentFromFile(processStateUrl);
        definitionData.put("com.ibm.team.internal.process.state.xml", state); //$NON-NLS-1$
        processService.saveProcessItem(result);
    }

    /**
     * Reads the URL's text using the connection's reported encoding, or DEFAULT_ENCODING if none
     * is reported, re-encodes it as DEFAULT_ENCODING bytes and stores them as text/xml content
     * through the builder context; any IOException, including one on close, becomes a
     * TeamRepositoryException.
     */
    private IContent createXMLContentFromFile(URL url) throws TeamRepositoryException {
        InputStream input = null;
        try {
            URLConnection connection = url.openConnection();
            input = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            if (contentEncoding == null)
                contentEncoding = DEFAULT_ENCODING;
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, contentEncoding));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(output, DEFAULT_ENCODING);
            // Copies one character at a time until read returns -1 at the end of the stream.
            int ch = reader.read();
            while (ch != -1) {
                writer.write(ch);
                ch = reader.read();
            }
            // Flushing and closing pushes the encoder's buffered bytes into the byte array before
            // toByteArray reads it.
            writer.flush();
            writer.close();
            return getContext().storeContent("text/xml", DEFAULT_ENCODING, output.toByteArray()); //$NON-NLS-1$
        } catch (IOException x) {
            throw new TeamRepositoryException(x);
        } finally {
            try {
                // The input is closed even when reading fails; if openConnection threw, input is
                // still null and there is nothing to close.
                if (input != null)
                    input.close();
            } catch (IOException x) {
                throw new TeamRepositoryException(x);
            }
        }
    }

}
