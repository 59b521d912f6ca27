/*
 * Supplies the IBM i behaviour to the shared language definition task: new definitions are created
 * from the IBM i language definition item type. The hooks that would add a default scanner,
 * default dependency types or a language extension all do nothing, and isDefaultScanner returns
 * false, matching the empty scanner hook.
 */
package team.ant.task;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractLangDefTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

public class LangDefTask extends AbstractLangDefTask
{

    @Override
    protected ILanguageDefinition createLanguageDefinition()
    {
    	return (ILanguageDefinition) IIBMiLanguageDefinition.ITEM_TYPE.createItem();
    }
 
	@Override
	protected void addDefaultScanner( ILanguageDefinition langDef  )
	{
		/* No default scanner is added */						
	}   
 	
	@Override
	protected void addDefaultDependencyTypes(ILanguageDefinition langDef,
			ITeamRepository repository)
	{
		/* No default dependency types are added */
		
	}

	@Override
	protected void addLanguageExtension( ILanguageDefinition langDef, ILanguageExtensionType languageExtensionType ) throws TeamRepositoryException
	{
		/* No language extension is added */
	}

	@Override
	public boolean isDefaultScanner()
	{
		return false;
	}
}
