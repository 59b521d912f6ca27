/*
 * Holds a generated SQL string with its parameter types and output shape, and expands a caller's
 * parameters into the full ordered list the SQL needs. inputArgMap lists each placeholder in
 * order: an InputArg takes the caller's parameter and type by its 1-based number, a context
 * SqlInputArg takes a read-access context value, and any other SqlInputArg supplies its own value
 * and type.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlQuery 
{	
	
	private String fSqlQuery;	
	private int[] fParmTypes;	
	private List fOutputShape;		
	private InputArgPositionMap fInputArgMap;
	private Object[] fUserSuppliedContextInfo;
	
	
	
	
	public String query()
	{
		return fSqlQuery;
	}
	
	
	
	public void query(String sqlQuery)
	{
		fSqlQuery = sqlQuery;
	}
	
	
	
	
	public int[] parmTypes()
	{
		if (fParmTypes == null)
		{
			fParmTypes = new int[0];
		}
		return fParmTypes;
	}
	
	
	
	
	
	/**
	 * Requires inputArgMap to be set; its size fixes the array length, one type per placeholder.
	 */
	public int[] expandedParmTypes()
	{				
		int[] types = new int[inputArgMap().size()];
		int i = 0;
		for (Iterator iter = inputArgMap().iterator(); iter.hasNext();)
		{
			Object each = iter.next();
			if (each instanceof InputArg)
			{
				types[i++] = parmTypes()[((InputArg)each).getNum() - 1];
				
			}
			else
			{
				types[i++] = ((SqlInputArg)each).getType();
			}
		}
		return types;
	}
	
	
	public Object[] expandedParms(Object[] parms)
	{
		
		Object[] expanded = new Object[inputArgMap().size()];
		int i = 0;
		Object[] contextInfo = (Object[])null;
		for (Iterator iter = inputArgMap().iterator(); iter.hasNext();)
		{
			Object each = iter.next();
			if (each instanceof InputArg)
			{
				expanded[i++] = parms[((InputArg)each).getNum() - 1];
			}
			else
			{
				SqlInputArg sqlInputArg = (SqlInputArg)each;
				if (sqlInputArg.isContextArg())
				{
					if (contextInfo == null)
					{
						contextInfo = readAccessContextInfo();
					}				
					// Context numbers wrap around the context array. With 2 identities it is
					// [PUBLIC, id1, id2, PUBLIC, id1, id2], so number 7 maps to index 0, PUBLIC.
					// The array is built at most once per call.
					expanded[i++] = contextInfo[(sqlInputArg.getNumber() - 1) % contextInfo.length]; 
				}
				else
				{
					expanded[i++] = sqlInputArg.getValue();
				}

			}
		}
		return expanded;
	}
	
	
	
	
	
	public Object[] userSuppliedContextInfo()
	{
		return fUserSuppliedContextInfo;
	}
	
	
	public void userSuppliedContextInfo(Object[] uuids)
	{
		fUserSuppliedContextInfo = uuids;
	}
	

	
	
	public List outputShape()
	{
		if (fOutputShape == null)
		{
			fOutputShape = new ArrayList();
		}
		return fOutputShape;
	}
	
	

	public InputArgPositionMap inputArgMap()
	{
		return fInputArgMap;
	}



	public void inputArgMap(InputArgPositionMap aMap)
	{
		fInputArgMap = aMap;
		
	}
	
	
	public void parmTypes(int[] types)
	{
		fParmTypes = types;
	}




	public void outputShape(List out)
	{
		fOutputShape = out;
		
	}



	/**
	 * Maps each DataType in the shape to its query value; an unset shape gives an empty array
	 * without creating a list.
	 */
	public int[] toQueryTypeOutputShape()
	{
		if (fOutputShape == null)
		{
			return new int[0];
		}
		final int n = outputShape().size();
		int[] out = new int[n];
		for (int i = 0; i < n; i++)
		{
			out[i] = ((DataType)outputShape().get(i)).queryValue(); 
		}
		return out;
	}
	
	
	
	
	
	
	// Public context followed by the user's identities, repeated twice.
	private Object[] readAccessContextInfo()
	{
		// Caller-supplied context values are returned as given, without the public context added.
		if ( userSuppliedContextInfo() != null )
			return userSuppliedContextInfo();
		
		UUID[] userIdentities = TeamServiceContext.getCurrent()
				.getContributorIdentities();
		
		// Holds 2n+2 entries for n identities, with the public context at index 0 and n+1.
		Object[] contextInfo = new Object[userIdentities.length * 2 + 2]; 
		contextInfo[0] =  IContext.PUBLIC;
		System.arraycopy(userIdentities, 0, contextInfo, 1, userIdentities.length);
		contextInfo[userIdentities.length + 1] = IContext.PUBLIC;
		System.arraycopy(userIdentities, 0, contextInfo, userIdentities.length + 2, userIdentities.length);
		return contextInfo;
		
	}
}
