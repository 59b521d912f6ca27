package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.internal.AdminClient;
import com.ibm.team.workitem.web.util.async.AsyncCallback;
import com.ibm.team.workitem.web.util.async.CallArguments;
import com.ibm.team.workitem.web.util.async.IAsyncCall;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;
import com.ibm.team.workitem.web.util.async.SyncRunner;

/**
 * Builds contributors by posting them to the admin service; any field not set falls back to a
 * random UUID.
 */
public class ContributorBuilder extends AbstractArtifactBuilder<ContributorDTO>
{
    public static class Roles extends DojoObject {
        public static String JAZZ_ADMINS = "JazzAdmins";
        public static String JAZZ_DW_ADMINS = "JazzDWAdmins";
        public static String JAZZ_GUESTS = "JazzGuests";
        public static String JAZZ_USERS = "JazzUsers";
        public static String JAZZ_PROJECT_ADMINS = "JazzProjectAdmins";
    }
    
    private static final String NEW_CONTRIBUTOR = "new";
    
    protected static final ValueKey<String> NAME = new ValueKey<String>(ContributorBuilder.class.getName() + ".name");
    protected static final ValueKey<String> USER_ID = new ValueKey<String>(ContributorBuilder.class.getName() + ".userId");
    protected static final ValueKey<String> EMAIL_ADDRESS = new ValueKey<String>(ContributorBuilder.class.getName() + ".emailAddress");
    protected static final ValueKey<String[]> ROLES = new ValueKey<String[]>(ContributorBuilder.class.getName() + ".roles");
    
    public ContributorBuilder(IArtifactBuilderContext buildContext)
    {
        super(buildContext);
        // Seeds an empty roles array so role() can push onto the stored array in place without a
        // null check.
        setBuilderValue(ROLES, JSArrays.<String>create());
    }
    
    public ContributorBuilder name(String name)
    {
        setBuilderValue(NAME, name);
        return this;
    }
    
    public ContributorBuilder userId(String userId)
    {
        setBuilderValue(USER_ID, userId);
        return this;
    }
    
    public ContributorBuilder email(String emailAddress)
    {
        setBuilderValue(EMAIL_ADDRESS, emailAddress);
        return this;
    }
    
    public ContributorBuilder role(String role)
    {
        String[] roles = this.getBuilderValue(ROLES);
        
        // Adding a role that is already present leaves the list unchanged.
        if (JSArrays.indexOf(roles, role) == -1) {
            JSArrays.push(roles, role, new String[0]);
        }
        
        return this;
    }
    
    protected void doSave(BuildContext context, final IAsyncCallback<ContributorDTO> saveCallback) throws JavaScriptException
    {   
        new SyncRunner<ContributorDTO>().
         runAsync(new IAsyncCall<AdminClient.CreateContributorResultDTO>() {public void invoke(CallArguments args,
                                                                                               final IAsyncCallback<AdminClient.CreateContributorResultDTO> stepNext) {
             // A fresh UUID is made on every save. Unset userId and name become this UUID, and an
             // unset email becomes "<uuid>@none.com", so repeated saves don't reuse values.
             String contributorUuid = uuid.generateRandomUuid();
             
             AdminClient.ParmsPostContributor parms = new AdminClient.ParmsPostContributor();
             parms.itemId = NEW_CONTRIBUTOR;
             parms.userId = chooseValue4(USER_ID, contributorUuid);
             parms.name = chooseValue4(NAME, contributorUuid);
             parms.emailAddress = chooseValue4(EMAIL_ADDRESS, contributorUuid + "@none.com"); 
             
             AdminClient.postContributor(parms, AsyncCallback.serviceResponseHandler(stepNext));
         }}).
         runAsync(new IAsyncCall<ContributorDTO>() {public void invoke(CallArguments args,
                                                                       final IAsyncCallback<ContributorDTO> stepNext) {
             // The second step reads the first step's result for the new contributor id, then
             // fetches the full contributor. That fetched DTO is what reaches saveCallback and the
             // post-save hooks.
             AdminClient.CreateContributorResultDTO resultDTO = (AdminClient.CreateContributorResultDTO) args.getResult();
             
             AdminClient.ParmsUUID parms = new AdminClient.ParmsUUID();
             parms.uuid = resultDTO.contributorId;
             
             AdminClient.getContributorByUUID(parms, AsyncCallback.serviceResponseHandler(stepNext));
         }}).
         execute(saveCallback);
     }
    
    /**
     * Only save produces a contributor here; build() hands null to the hooks and returns it.
     */
    protected ContributorDTO doBuild(BuildContext context)
    {
        return null;
    }
}
