/*
 * Builds one fixed chain of subtasks that sets up RTC, RQM and the RRC (DOORS RP) applications and
 * then links them to each other as friends. Almost every step is a pair: an anonymous ITask reads
 * the shared CALMInitializerTaskInput from the IExecutionContext and fills the input object of a
 * specific task over that same context, and the task that consumes that input comes right after
 * it. The setup tasks keep nothing themselves, so values pass only through the context. Each pair
 * therefore depends on the composite running its tasks in the order they were added. Every HTTP
 * task gets the one HttpClient handed to the constructor, and every step uses the admin HTTP
 * context from the input.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CALMInitializerTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskInput;
import com.ibm.team.lpa.common.tasks.io.DeployPredefinedProcessTemplatesTaskInput;
import com.ibm.team.lpa.common.tasks.io.DisableAdminTaskInput;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskInput;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskOutput;
import com.ibm.team.lpa.common.tasks.io.RRCConfigureJfsUrlTaskInput;
import com.ibm.team.lpa.common.tasks.io.RRCConfigureKeyAndSecretTaskInput;
import com.ibm.team.lpa.common.tasks.io.RRCConfigureSetupTaskInput;
import com.ibm.team.lpa.common.tasks.io.RRCInstallTaskInput;
import com.ibm.team.lpa.common.util.RequestUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

import org.apache.http.client.HttpClient;

/**
 * Reads its input through getTaskInput and reports no output of its own; the one step that needs
 * another step's result reads it from FullCreateFriendTaskOutput in the context.
 */
public class CALMInitializerTask extends AbstractCompositeTask {

    /* DOORS RP name constants */
    private static final String DOORS_RP = "DOORS RP";
    /**
     * Consumer and friend names for the internal friend that has the RRC foundation URL as both
     * source and target; the key and secret it yields are later handed to RRC.
     */
    private static final String DOORS_RP_FRONTING_APP = "DOORS RP Fronting App";
    private static final String DOORS_RP_JTS = "DOORS RP JTS";

    /* RTC path constants */
    private static final String PATH_DEPLOY_PROCESS_DEFS = "process/templates/predefined";

    /* RQM name constants */
    private static final String RQM = "RQM";

    /* RRC constants */
    private static final String PATH_CONFIGURE = "/configure";
    private static final String PATH_CONFIGURE_STATUS = "/configure/status";
    private static final String PATH_INSTALL = "/install";
    private static final String PATH_ROOTSERVICES = "/rootservices";
    /**
     * Set as the preauthorized user id of the internal DOORS RP friend.
     */
    private static final String RRS_DAEMON = "rrs-daemon";

    /* RTC name constants */
    private static final String RTC = "RTC";

    /**
     * Adds three groups in sequence: setup for each application (RTC, then RQM, then RRC), then
     * six friend links. The same httpClient instance is passed to every task that sends requests.
     */
    public CALMInitializerTask(final HttpClient httpClient) {

        /* RTC */
        addTask(new SetupCreateUserTask() {
            // Chooses the server that the contributor POST goes to; for this first user step it is
            // the RTC base URL.
            @Override
            protected String getBaseUrl(final IExecutionContext context) {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                return input.getRTCBaseUrl();
            }

            // The license set assigned to the new RTC user; the three user setups differ only in
            // this set and in the base URL.
            @Override
            protected Set<String> getLicenses(final IExecutionContext context) {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                return input.getRTCLicenses();
            }
        });
        // Sends the request using the CreateUserTaskInput that the setup task just before it
        // filled in the context.
        addTask(new CreateUserTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final DisableAdminTaskInput taskInput = new DisableAdminTaskInput(context);
                // Targets the same RTC base URL that the user was just created on, so
                // DisableAdminTask turns off admin access and removes admin roles on that server
                // only after the user exists.
                taskInput.setAdminHttpContext(input.getAdminHttpContext());
                taskInput.setBaseUri(input.getRTCBaseUrl());
            }
        });
        addTask(new DisableAdminTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final DeployPredefinedProcessTemplatesTaskInput taskInput = new DeployPredefinedProcessTemplatesTaskInput(
                        context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                try {
                    taskInput.setDeployPredefinedProcessDefsUri(new URI(RequestUtil.ensureTrailingSlash(input
                            .getRTCBaseUrl()) + PATH_DEPLOY_PROCESS_DEFS));
                } catch (final URISyntaxException e) {
                    // run may only throw TaskException, so the checked URISyntaxException from a
                    // malformed base URL is wrapped; the same pattern recurs in every step that
                    // builds a URI.
                    throw new TaskException(e);
                }
            }
        });
        // Only RTC gets predefined process templates; the RQM and RRC groups have no such step.
        addTask(new DeployPredefinedProcessTemplatesTask(httpClient));

        /* RQM */
        addTask(new SetupCreateUserTask() {
            // RQM repeats the RTC user creation and admin disabling with the RQM base URL and RQM
            // licenses, but deploys no templates.
            @Override
            protected String getBaseUrl(final IExecutionContext context) {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                return input.getRQMBaseUrl();
            }

            @Override
            protected Set<String> getLicenses(final IExecutionContext context) {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                return input.getRQMLicenses();
            }
        });
        addTask(new CreateUserTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final DisableAdminTaskInput taskInput = new DisableAdminTaskInput(context);
                taskInput.setAdminHttpContext(input.getAdminHttpContext());
                taskInput.setBaseUri(input.getRQMBaseUrl());
            }
        });
        addTask(new DisableAdminTask(httpClient));

        /* RRC */
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final RRCInstallTaskInput taskInput = new RRCInstallTaskInput(context);
                taskInput.setAdminHttpContext(input.getAdminHttpContext());
                try {
                    taskInput.setInstallUri(new URI(input.getRRCBaseUrl() + PATH_INSTALL));
                } catch (final URISyntaxException e) {
                    throw new TaskException(e);
                }
            }
        });
        // Install comes first in the RRC group; the configure calls and the user creation on the
        // foundation server follow it.
        addTask(new RRCInstallTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final RRCConfigureJfsUrlTaskInput taskInput = new RRCConfigureJfsUrlTaskInput(context);
                taskInput.setAdminHttpContext(input.getAdminHttpContext());
                // Tells RRC its foundation server. The later RRC user, admin and friend steps go
                // to this foundation URL, while install, configure and rootservices use
                // getRRCBaseUrl.
                taskInput.setJfsBaseUrl(input.getRRCFoundationBaseUrl());
                try {
                    taskInput.setConfigureUri(new URI(input.getRRCBaseUrl() + PATH_CONFIGURE));
                } catch (final URISyntaxException e) {
                    throw new TaskException(e);
                }
            }
        });
        addTask(new RRCConfigureJfsUrlTask(httpClient));
        // The RRC user is created on the foundation server rather than on the RRC base URL, and
        // gets the RRC licenses.
        addTask(new SetupCreateUserTask() {
            @Override
            protected String getBaseUrl(final IExecutionContext context) {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                return input.getRRCFoundationBaseUrl();
            }

            @Override
            protected Set<String> getLicenses(final IExecutionContext context) {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                return input.getRRCLicenses();
            }
        });
        addTask(new CreateUserTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final DisableAdminTaskInput taskInput = new DisableAdminTaskInput(context);
                taskInput.setAdminHttpContext(input.getAdminHttpContext());
                taskInput.setBaseUri(input.getRRCFoundationBaseUrl());
            }
        });
        addTask(new DisableAdminTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                // Registers an internal friend whose source and target are both the foundation
                // URL, while its rootservices document is read from the RRC base URL; rrs-daemon
                // is its preauthorized user.
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final FullCreateFriendTaskInput taskInput = new FullCreateFriendTaskInput(context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                taskInput.setConsumerName(DOORS_RP_FRONTING_APP);
                taskInput.setFriendName(DOORS_RP_JTS);
                taskInput.setInternal(true);
                taskInput.setPreauthorizedUserId(RRS_DAEMON);
                taskInput.setSourceBaseUrl(input.getRRCFoundationBaseUrl());
                taskInput.setTargetBaseUrl(input.getRRCFoundationBaseUrl());
                taskInput.setFriendRootServices(input.getRRCBaseUrl() + PATH_ROOTSERVICES);
            }
        });
        addTask(new FullCreateFriendTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                // Reads the consumer key and secret produced by the FullCreateFriendTask added
                // just before, so this step has to stay after that task and before any other
                // friend task.
                final FullCreateFriendTaskOutput friendTaskOutput = new FullCreateFriendTaskOutput(
                        context);
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final RRCConfigureKeyAndSecretTaskInput taskInput = new RRCConfigureKeyAndSecretTaskInput(context);
                taskInput.setAdminHttpContext(input.getAdminHttpContext());
                // The key and secret are posted to the same /configure URI that the JFS URL step
                // used.
                taskInput.setKey(friendTaskOutput.getConsumerKey());
                taskInput.setSecret(friendTaskOutput.getConsumerSecret());
                try {
                    taskInput.setConfigureUri(new URI(input.getRRCBaseUrl() + PATH_CONFIGURE));
                } catch (final URISyntaxException e) {
                    throw new TaskException(e);
                }
            }
        });
        addTask(new RRCConfigureKeyAndSecretTask(httpClient));
        addTask(new ITask() {
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final RRCConfigureSetupTaskInput taskInput = new RRCConfigureSetupTaskInput(context);
                taskInput.setAdminHttpContext(input.getAdminHttpContext());
                try {
                    taskInput.setConfigureUri(new URI(input.getRRCBaseUrl() + PATH_CONFIGURE));
                    taskInput.setConfigureStatusUri(new URI(input.getRRCBaseUrl() + PATH_CONFIGURE_STATUS));
                } catch (final URISyntaxException e) {
                    throw new TaskException(e);
                }
            }
        });
        addTask(new RRCConfigureSetupTask(httpClient));

        /* Create friends */
        addTask(new ITask() { /* RTC with RQM as friend */
            // Each of the six friend steps names the source application as consumer and the target
            // as friend, with internal false. Every ordered pair of RTC, RQM and DOORS RP appears
            // once, so each link is registered in both directions.
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final FullCreateFriendTaskInput taskInput = new FullCreateFriendTaskInput(context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                taskInput.setConsumerName(RTC);
                taskInput.setFriendName(RQM);
                taskInput.setInternal(false);
                taskInput.setSourceBaseUrl(input.getRTCBaseUrl());
                taskInput.setTargetBaseUrl(input.getRQMBaseUrl());
                taskInput.setFriendRootServices(input.getRQMBaseUrl() + PATH_ROOTSERVICES);
            }
        });
        addTask(new FullCreateFriendTask(httpClient));
        addTask(new ITask() { /* RTC with DOORS RP as friend */
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final FullCreateFriendTaskInput taskInput = new FullCreateFriendTaskInput(context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                taskInput.setConsumerName(RTC);
                taskInput.setFriendName(DOORS_RP);
                taskInput.setInternal(false);
                taskInput.setSourceBaseUrl(input.getRTCBaseUrl());
                // When DOORS RP is the target, the target base is the foundation URL but
                // rootservices comes from the RRC base URL, the same split as in the internal
                // friend above.
                taskInput.setTargetBaseUrl(input.getRRCFoundationBaseUrl());
                taskInput.setFriendRootServices(input.getRRCBaseUrl() + PATH_ROOTSERVICES);
            }
        });
        addTask(new FullCreateFriendTask(httpClient));
        addTask(new ITask() { /* RQM with RTC as friend */
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final FullCreateFriendTaskInput taskInput = new FullCreateFriendTaskInput(context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                taskInput.setConsumerName(RQM);
                taskInput.setFriendName(RTC);
                taskInput.setInternal(false);
                taskInput.setSourceBaseUrl(input.getRQMBaseUrl());
                taskInput.setTargetBaseUrl(input.getRTCBaseUrl());
                taskInput.setFriendRootServices(input.getRTCBaseUrl() + PATH_ROOTSERVICES);
            }
        });
        addTask(new FullCreateFriendTask(httpClient));
        addTask(new ITask() { /* RQM with DOORS RP as friend */
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final FullCreateFriendTaskInput taskInput = new FullCreateFriendTaskInput(context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                taskInput.setConsumerName(RQM);
                taskInput.setFriendName(DOORS_RP);
                taskInput.setInternal(false);
                taskInput.setSourceBaseUrl(input.getRQMBaseUrl());
                taskInput.setTargetBaseUrl(input.getRRCFoundationBaseUrl());
                taskInput.setFriendRootServices(input.getRRCBaseUrl() + PATH_ROOTSERVICES);
            }
        });
        addTask(new FullCreateFriendTask(httpClient));
        addTask(new ITask() { /* DOORS RP with RTC as friend */
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final FullCreateFriendTaskInput taskInput = new FullCreateFriendTaskInput(context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                taskInput.setConsumerName(DOORS_RP);
                taskInput.setFriendName(RTC);
                taskInput.setInternal(false);
                // When DOORS RP is the source, the foundation URL is used, so these friends are
                // registered on the same server where the RRC user was created.
                taskInput.setSourceBaseUrl(input.getRRCFoundationBaseUrl());
                taskInput.setTargetBaseUrl(input.getRTCBaseUrl());
                taskInput.setFriendRootServices(input.getRTCBaseUrl() + PATH_ROOTSERVICES);
            }
        });
        addTask(new FullCreateFriendTask(httpClient));
        addTask(new ITask() { /* DOORS RP with RQM as friend */
            @Override
            public void run(final IExecutionContext context) throws TaskException {
                final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
                final FullCreateFriendTaskInput taskInput = new FullCreateFriendTaskInput(context);
                taskInput.setHttpContext(input.getAdminHttpContext());
                taskInput.setConsumerName(DOORS_RP);
                taskInput.setFriendName(RQM);
                taskInput.setInternal(false);
                taskInput.setSourceBaseUrl(input.getRRCFoundationBaseUrl());
                taskInput.setTargetBaseUrl(input.getRQMBaseUrl());
                taskInput.setFriendRootServices(input.getRQMBaseUrl() + PATH_ROOTSERVICES);
            }
        });
        addTask(new FullCreateFriendTask(httpClient));
    }

    /**
     * Shared setup for the three CreateUserTask steps. User id, name, mail, password and roles
     * come from the same input for every application; each subclass supplies only the server base
     * URL and the license set.
     */
    private abstract class SetupCreateUserTask implements ITask {

        private static final String PATH_CONTRIBUTOR_SERVICE = "/service/com.ibm.team.repository.service.internal.IAdminRestService/contributor";

        @Override
        public void run(final IExecutionContext context) throws TaskException {
            final CALMInitializerTaskInput input = new CALMInitializerTaskInput(context);
            final CreateUserTaskInput taskInput = new CreateUserTaskInput(context);
            taskInput.setHttpContext(input.getAdminHttpContext());
            taskInput.setUserId(input.getUserId());
            taskInput.setName(input.getUserName());
            taskInput.setMail(input.getUserMail());
            final String password = input.getUserPassword();
            if (password != null) {
                taskInput.setPassword(password);
            }
            // With a null password the user is marked repo-only and no password is set; any
            // non-null password is passed on and makes repoOnly false.
            taskInput.setRepoOnly(password == null);
            taskInput.setRoles(input.getUserRoles());
            taskInput.setLicenses(getLicenses(context));
            try {
                taskInput.setPostContributorUri(new URI(getBaseUrl(context) + PATH_CONTRIBUTOR_SERVICE));
            } catch (final URISyntaxException e) {
                throw new TaskException(e);
            }
        }

        protected abstract String getBaseUrl(final IExecutionContext context);

        protected abstract Set<String> getLicenses(final IExecutionContext context);
    }

    /**
     * The input this composite works from is a CALMInitializerTaskInput over the given context,
     * the same type every setup step here builds.
     */
    @Override
    protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
        return new CALMInitializerTaskInput(context);
    }

    /**
     * No output object; results of the subtasks stay in their own task IO objects in the context,
     * such as the FullCreateFriendTaskOutput read by the RRC key step.
     */
    @Override
    protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
        return null;
    }

}
