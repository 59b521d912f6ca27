/*
 * Parses IBM i search paths by letting the shared search path parser fill in an empty
 * IBMiSearchPath created here.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.parsers;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.parsers.AbstractSearchPathParser;

/**
 * Parser for IBMi Search Path 
 * 
 *
 */
public class IBMiSearchPathParser extends AbstractSearchPathParser
{
     protected ISearchPath newSearchPath()
   {
       return new IBMiSearchPath();
   }
}
