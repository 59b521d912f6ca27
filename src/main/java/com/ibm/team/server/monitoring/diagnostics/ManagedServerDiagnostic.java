/*
 * Wraps one server diagnostic, identified by id, as a managed item that can be run on demand. run
 * executes the diagnostic as admin through the OSGi execution service. It turns the result into a
 * TabularDataSupport and registers that table as a new DiagnosticTestResult bean, named after this
 * diagnostic's title.
 */
package com.ibm.team.server.monitoring.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.diagnostic.DiagnosticRegistry;
import com.ibm.team.repository.service.internal.diagnostic.IDiagnosticExecutionService;
import com.ibm.team.server.monitoring.diagnostics.transformer.DiagnosticResultsTransformerFactory;
import com.ibm.team.server.monitoring.diagnostics.transformer.TransformException;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.jmx.beans.ServerDiagnosticMBean;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;

import java.util.Date;

import javax.management.ObjectName;
import javax.management.openmbean.TabularDataSupport;

public class ManagedServerDiagnostic extends AbstractManagedItem implements ServerDiagnosticMBean
{
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String title;
    private final String description;
    
    public ManagedServerDiagnostic(String id, String title, String description)
    {
        this.id = id;
        this.title = title;
        this.description = description;
    }
    
    @Override 
    public String computeRegistrationName(String context)
    {
        if (context.equals("default")) //$NON-NLS-1$
        {
            // Produces type=Diagnostic,name= followed by the quoted title, so titles with commas
            // or colons still form a valid name key value; other contexts return null.
            return new StringBuilder("type=").append(getType()).append(",name=").append(ObjectName.quote(getTitle())).toString();  //$NON-NLS-1$//$NON-NLS-2$
        }
        return null;
    }

    @Override
    public String getType()
    {
        return "Diagnostic"; //$NON-NLS-1$
    }

    @Override
    public void run() throws TeamRepositoryException, TransformException
    {
        IDiagnosticTestResult testResult = null;
        // The diagnostic is looked up and executed inside a runnable run with admin rights; the
        // runnable's result comes back through runAsAdmin and is cast back to the test result
        // type.
        testResult = (IDiagnosticTestResult) TeamServiceContext.runAsAdmin(new ITransactionRunnable<IDiagnosticTestResult>() {
        	@Override
			public IDiagnosticTestResult run() throws TeamRepositoryException
			{
				try 
				{
		               IDiagnosticExecutionService exeSvc = (IDiagnosticExecutionService)OsgiServicesManager.INSTANCE.getServiceByClass(IDiagnosticExecutionService.class);
		               DiagnosticRegistry registry = DiagnosticRegistry.INSTANCE;
					   // ManagedServerDiagnostic.this is needed because inside the anonymous
					   // runnable a bare getId() would not refer to this wrapper.
					   IDiagnostic diagnostic = registry.getDiagnosticForId(ManagedServerDiagnostic.this.getId());
					   IDiagnosticTestResult testResult = exeSvc.execute(diagnostic);
					   return testResult;
				}
				catch (TeamServiceRegistryException ex)
				{
					// The runnable may only throw TeamRepositoryException, so a failed service
					// lookup is wrapped in one and reaches run's caller that way.
					throw new TeamRepositoryException(ex);
				}
			}
        });
        // When the transformer returns null, no result bean is created and run ends quietly.
        TabularDataSupport support = DiagnosticResultsTransformerFactory.transform(testResult, TabularDataSupport.class);
        if (support != null)
        {
            // The execution time is the moment of registration, in Date's default toString form in
            // the local time zone.
            DiagnosticTestResult result = new DiagnosticTestResult(getTitle(), new Date().toString(), support);
            SmarterServerJMX.aspectOf().registerBean(result);
        }
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}
