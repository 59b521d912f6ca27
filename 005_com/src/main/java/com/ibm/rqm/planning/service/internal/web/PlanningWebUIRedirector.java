/*
 * Turns a repository Location that points at a quality-management planning item into the query
 * part of a web UI link. getWebUIURI hands the location to the inherited getConfigAwareWebUIURI,
 * and the two protected overrides supply the item-specific text. getItemWebUIURI fetches the item
 * and picks an action and identifier by item type, while getWebUIURIWhenItemNotFound builds a link
 * from the location alone. Each builder first lets appendProjectArea write the project area prefix
 * into a fresh buffer, then appends an action name such as viewTestCase and its parameters.
 * hasWebUI answers whether a location's type is one of the ten types getItemWebUIURI handles.
 */
package com.ibm.rqm.planning.service.internal.web;

import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.IRemoteExecutionScript;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IWebUIRedirectService;

import java.io.UnsupportedEncodingException;

/**
 * Web UI redirector for Planning items
 */
public class PlanningWebUIRedirector extends AbstractQMWebUIRedirectService implements IWebUIRedirectService {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.IWebUIRedirectService#getWebUIURI(com.ibm.team.repository.common.Location)
	 */
	@Override
	public String getWebUIURI(Location loc) throws TeamRepositoryException {
		// No item-specific logic lives here; the dispatch by type is in getItemWebUIURI.
		return getConfigAwareWebUIURI(loc);
	}
	
	/**
	 * Fetches the item named by the location and dispatches on the location's item type. Plain
	 * items link by their numeric id. Versioned items link by id when they are current, and by the
	 * underlying item's UUID plus revision when isSnapshot is true; the underlying item is fetched
	 * through its handle first. For example, a test case with id 42 adds viewTestCase&id=42 after
	 * the project area prefix. Returns null for any other type.
	 */
	@Override
	protected String getItemWebUIURI(Location loc) throws TeamRepositoryException {
		StringBuffer buf = new StringBuffer(128);
		IItem item = null;
		// A missing item propagates as ItemNotFoundException unchanged; the catch only rethrows
		// it.
		try {
			item = getItem(loc);
		} catch (ItemNotFoundException e) {
			//  expected query terms = &versionableItemId=<versioned items fullActivity.itemId>
			throw e;
		}
		try {
			// Dispatch uses the location's type, not item.getItemType(), so the casts below rely
			// on getItem returning an item of that type.
			IItemType type = loc.getItemType();
			if (type.equals(ITestPlan.ITEM_TYPE)) {
				IProcessAreaHandle processAreaHandle = ((ITestPlan) item).getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestPlan");
				buf.append("&id=");
				buf.append(Integer.toString(((ITestPlan) item).getId()));				
			} else if (type.equals(IVersionedTestPlan.ITEM_TYPE)) {
				// The versioned record carries the project area and snapshot state, while the id
				// and UUID come from the plan it points to, so that plan is fetched before
				// anything is appended.
				IVersionedTestPlan vPlan = (IVersionedTestPlan) item;
				ITestPlan plan = (ITestPlan) getItemForHandle(vPlan.getTestPlan());
				
				IProcessAreaHandle processAreaHandle = vPlan.getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestPlan");
				// A snapshot appends viewTestPlan&uid=<plan UUID>&revision=<revision>; a
				// non-snapshot appends the plan's numeric id instead.
				if (vPlan.isSnapshot()) {
					buf.append("&uid=");
					buf.append(plan.getItemId().getUuidValue());
					buf.append("&revision=");
					buf.append(vPlan.getRevision());
				} else {
					buf.append("&id=");
					buf.append(Integer.toString(plan.getId()));					
				}
			} else if (type.equals(ITestCase.ITEM_TYPE)) {
				IProcessAreaHandle processAreaHandle = ((ITestCase) item).getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestCase");
				buf.append("&id=");
				buf.append(Integer.toString(((ITestCase) item).getId()));			
			} else if (type.equals(IVersionedTestCase.ITEM_TYPE)) {
				IVersionedTestCase vCase = (IVersionedTestCase) item;
				ITestCase testCase = (ITestCase) getItemForHandle(((IVersionedTestCase) item).getTestCase());
				
				IProcessAreaHandle processAreaHandle = vCase.getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestCase");
				if (vCase.isSnapshot()) {
					buf.append("&uid=");
					buf.append(testCase.getItemId().getUuidValue());
					buf.append("&revision=");
					buf.append(vCase.getRevision());
				} else {
					buf.append("&id=");
					buf.append(Integer.toString(testCase.getId()));					
				}
			} else if(type.equals(IManualExecutionScript.ITEM_TYPE) || type.equals(IRemoteExecutionScript.ITEM_TYPE)) {
				IProcessAreaHandle processAreaHandle = ((IExecutionScript)item).getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestScript");
				buf.append("&id=");
				buf.append(Integer.toString(((IExecutionScript)item).getId()));
			} else if(type.equals(IVersionedExecutionScript.ITEM_TYPE)) {
				IVersionedExecutionScript vScript = (IVersionedExecutionScript)item;
				
				IProcessAreaHandle processAreaHandle = vScript.getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestScript");
				// Unlike plans, cases and suites, a script snapshot also carries its name,
				// URL-encoded by LocationUtil.encode. The UUID is read straight from the handle,
				// so no fetch is needed on this path.
				if (vScript.isSnapshot()) {
					buf.append("&uid=");
					buf.append(vScript.getExecutionScript().getItemId().getUuidValue());
					buf.append("&revision=");
					buf.append(vScript.getRevision());
					buf.append("&snapshotName=");
					buf.append(LocationUtil.encode(vScript.getName()));
				} else {
					// Only the current-version path fetches the script; its concrete type decides
					// which cast supplies the numeric id.
					buf.append("&id=");
					IItem script = getItemForHandle(((IVersionedExecutionScript)item).getExecutionScript());
					if(IManualExecutionScript.ITEM_TYPE == script.getItemType()){
						buf.append(Integer.toString(((IManualExecutionScript) script).getId()));
					} else if(IRemoteExecutionScript.ITEM_TYPE == script.getItemType()){
						buf.append(Integer.toString(((IRemoteExecutionScript) script).getId()));
					}						
				}
			} else if(type.equals(IExecutionElement2.ITEM_TYPE)) {
				//  Action step or Expected result step
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				// A step is linked through its script, going from element to versioned script to
				// manual script, with each fetched COMPLETE. The cast to
				// IManualExecutionScriptHandle requires the step's script to be manual. The result
				// names the script id and adds the step's UUID, e.g.
				// viewTestScript&id=7&stepUUID=<step UUID>.
				IExecutionElement2 executionElement2 = (IExecutionElement2)item;
				IVersionedExecutionScriptHandle vscriptHandle = executionElement2.getVExecutionScript();
				IVersionedExecutionScript vscript = (IVersionedExecutionScript) itemService.fetchItem(vscriptHandle, IRepositoryItemService.COMPLETE);
				IManualExecutionScriptHandle scriptHandle = (IManualExecutionScriptHandle) vscript.getExecutionScript();
				IManualExecutionScript script = (IManualExecutionScript) itemService.fetchItem(scriptHandle, IRepositoryItemService.COMPLETE);
				// Steps expose a project area handle rather than a process area handle, so
				// getProjectAreaName is given that handle instead.
				IProjectAreaHandle projectAreaHandle = executionElement2.getProjectArea();
				String projectArea = getProjectAreaName(projectAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				buf.append("viewTestScript");
				buf.append("&id=");				
				buf.append(Integer.toString(script.getId()));
				buf.append("&stepUUID=");				
				buf.append(executionElement2.getItemId().getUuidValue());
			} else if (type.equals(ITestSuite.ITEM_TYPE)) { 
				IProcessAreaHandle processAreaHandle = ((ITestSuite) item).getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestSuite");
				buf.append("&id=");
				buf.append(Integer.toString(((ITestSuite) item).getId()));
			} else if (type.equals(IVersionedTestSuite.ITEM_TYPE)) {
				IVersionedTestSuite vSuite = (IVersionedTestSuite) item;
				ITestSuite testSuite = (ITestSuite) getItemForHandle(((IVersionedTestSuite) item).getTestSuite());
				
				IProcessAreaHandle processAreaHandle = vSuite.getProcessArea();
				String projectArea = getProjectAreaName(processAreaHandle);
				appendProjectArea(buf, loc, projectArea);
				
				buf.append("viewTestSuite");
				if (vSuite.isSnapshot()) {
					buf.append("&uid=");
					buf.append(testSuite.getItemId().getUuidValue());
					buf.append("&revision=");
					buf.append(vSuite.getRevision());
				} else {
					buf.append("&id=");
					buf.append(Integer.toString(testSuite.getId()));					
				}
			} else {
				// Unsupported types yield null, and the partly filled buffer is discarded.
				return null;	 			
			}
		} catch (UnsupportedEncodingException e) {
			// Wraps the checked encoding exception so callers only see TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		return buf.toString();
	}
	
	/**
	 * Fallback link for when the item can't be fetched. It uses only the location's type and item
	 * id, passing that id as versionableItemId, e.g. viewTestCase&versionableItemId=<UUID>. Only
	 * versioned plans, cases and scripts are covered; every other type, versioned suites included,
	 * returns null.
	 */
	@Override
	protected String getWebUIURIWhenItemNotFound( Location loc, String projectAreaName ) throws TeamRepositoryException {
		StringBuffer buf = new StringBuffer(128);
		try
		{
			appendProjectArea( buf, loc, projectAreaName );
			//see if this is a standard planning item, for versioned plans
			IItemHandle itemHandle = loc.getItemHandle();
			IItemType type = loc.getItemType();
			{
				if( type.equals( IVersionedTestPlan.ITEM_TYPE ) ) 
				{
					buf.append( "viewTestPlan" );
				} 
				else if( type.equals( IVersionedTestCase.ITEM_TYPE ) ) 
				{
					buf.append( "viewTestCase" );
				}
				else if( type.equals( IVersionedExecutionScript.ITEM_TYPE ) )
				{
					buf.append( "viewTestScript" );
				}					
				else 
				{
					return null;
				}
			}
			buf.append( "&versionableItemId=" );
			buf.append( itemHandle.getItemId().getUuidValue() );
		}
		catch( UnsupportedEncodingException e )
		{
			throw new TeamRepositoryException( e );
		}
		return buf.toString();
	}

	/**
	 * A null type returns false; otherwise the result is true for exactly the types that
	 * getItemWebUIURI builds a link for.
	 */
	@Override
	public boolean hasWebUI(Location loc) {
		IItemType type = loc.getItemType();
		if ( 
				(type != null) &&
				(
			 		type.equals(ITestPlan.ITEM_TYPE) ||
					type.equals(IVersionedTestPlan.ITEM_TYPE) ||
					type.equals(ITestCase.ITEM_TYPE) ||
					type.equals(IVersionedTestCase.ITEM_TYPE) ||
					type.equals(IManualExecutionScript.ITEM_TYPE) ||
					type.equals(IRemoteExecutionScript.ITEM_TYPE) ||
					type.equals(IVersionedExecutionScript.ITEM_TYPE) ||
					type.equals(ITestSuite.ITEM_TYPE) ||
					type.equals(IVersionedTestSuite.ITEM_TYPE) ||
					type.equals(IExecutionElement2.ITEM_TYPE)
				)
			) {
						return true;
		} else {
			return false;
		}
	}
}
