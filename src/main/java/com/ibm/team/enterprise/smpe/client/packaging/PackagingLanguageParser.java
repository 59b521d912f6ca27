package com.ibm.team.enterprise.smpe.client.packaging;

import com.ibm.team.build.extensions.client.debug.DebuggerClient;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageDataset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads JCL from a LANGUAGE source file into steps, each holding its PARM= values and the data
 * sets of each DD.
 */
public class PackagingLanguageParser {

  /**
   * Charset to use when reading LANGUAGE source files.
   */
  public static final String Charset = "UTF8";

  /**
   * JCL lines begin with this.
   */
  public static final String JclBegin = "//";

  /**
   * JCL comment lines begin with this.
   */
  public static final String JclComment = "//*";

  /**
   * JCL parm keyword.
   */
  public static final String JclParmParens = "PARM=(";

  /**
   * JCL parm keyword.
   */
  public static final String JclParmQuoted = "PARM='";

  /**
   * JCL keyword.
   */
  public static final String JclStatementDd = "DD";

  /**
   * JCL keyword.
   */
  public static final String JclStatementExec = "EXEC";

  /**
   * Regex pattern for extracting DSN from DD card parameter.
   */
  public static final String RegexDsn = "DSN=(.*?)(?:\\(|,|$)";

  /**
   * Regex pattern for extracting PGM= from EXEC card parameter.
   */
  public static final String RegexPgm = "PGM=(.*?)(?:\\,|$)";

  /**
   * Regex pattern for extracting PARM= from EXEC card parameter.
   */
  public static final String RegexPrm = "PARM=(.*?)(?:\\,|$)";

  /**
   * Regex pattern for extracting parenthesized PARM= from EXEC card parameter.
   */
  public static final String RegexPrmParens = "PARM=\\((.*)\\)";

  /**
   * Regex pattern for extracting quoted PARM= from EXEC card parameter.
   */
  public static final String RegexPrmQuoted = "PARM='(.*?)(?:'\\,|'$)";

  /**
   * Replaces doubled single quotes in PARM= with back ticks during parsing.
   */
  public static final String ReplaceAcutes = "``";

  /**
   * Replaces back ticks in PARM= with single quotes after parsing.
   */
  public static final String ReplaceQuoted = "'";

  /**
   * Doubled single quotes in PARM= that are replaced during parsing.
   */
  public static final String ReplaceQuotes = "''";

  /**
   * Debug report text for DD card data sets.
   */
  public static final String ReportLineDsns = "    %1$-8s - %2$s";

  /**
   * Debug report text for EXEC card parameters.
   */
  public static final String ReportLineParm = "    %1$s";

  private final IDebugger dbg;
  private final String className = getClass().getSimpleName();
  /**
   * Never cleared, so one parser gathers steps over several parse calls, and each call reruns both
   * resolution passes over every stored step, adding its parameters again.
   */
  private final Map<String, Step> stepMap = new HashMap<String, Step>();

  /**
   * Parser for PDS Language source.
   *
   * Parsed details available from getDatasets(name) and getParameters(name).
   */
  public PackagingLanguageParser() {
    dbg = new DebuggerClient();
    if (dbg.isDebug()) {
      Debug.setup(dbg, className);
    }
  }

  /**
   * Does the parser have data for this step?
   *
   * @param stepname
   * @return boolean
   */
  public final boolean contains(final String stepname) {
    // Steps are keyed by the PGM= value, not the step label, so a later EXEC of the same program
    // replaces the earlier step.
    return stepMap.containsKey(stepname);
  }

  /**
   * Get the datasets of each DD name for the supplied step name.
   * @param stepname
   * @return map of DD name to list of ILanguageDataset
   */
  public final Map<String, List<ILanguageDataset>> getDatasets(
    final String stepname) {
    // An unknown name throws NullPointerException here, so callers check contains first.
    return stepMap.get(stepname).datasets;
  }

  /**
   * Get list of parameters for the supplied step name.
   * @param stepname
   * @return list of parameters
   */
  public final List<String> getParameters(final String stepname) {
    // Same precondition as getDatasets: call contains first.
    return stepMap.get(stepname).parameters;
  }

  /**
   * Parse the source without assuming any high level qualifier prefix.
   *
   * @param filename
   */
  public final void parse(final String filename) {
    parse(filename, null);
  }

  /**
   * Parse the source file. When a dataset name starts with the supplied prefix,
   * the prefix is removed and the dataset is marked as a zFolder dataset.<br/>
   * <p>
   * The prefix can be null to avoid seeking zFolder datasets.
   * </p>
   *
   * @param filename
   * @param pdslq
   *          OPTIONAL
   */
  public final void parse(final String filename, final String pdslq) {
    if (dbg.isDebug()) {
      Debug.enter(dbg, className, new MethodName() {
      }.getName());
    }

    BufferedReader br = null;
    File file = new File(filename);
    Step step = null;
    String line = null;
    String inProgress = null;
    String lastDdName = null;

    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset));

      while ((line = br.readLine()) != null) {

        // Get first 71 columns, split into words.
        String[] words = line.substring(0, Math.min(71, line.length())).trim()
          .split("\\s+");

        // Skip empty lines or anything that is a comment
        if (words.length < 2 || words[0].startsWith(JclComment)) {
          continue;
        }
        // EXEC/DD statement
        String statement = words[1];
        // Line continuations start with the second word.
        String continued = words[1];

        // EXEC line
        if (JclStatementExec.equals(statement)) {
          // Indicate we are reading an EXEC statement
          inProgress = statement;
          // No last DD name for this step
          lastDdName = null;
          // Get statements parameters
          String parameter = words[2];

          // Get PGM name
          Pattern p = Pattern.compile(RegexPgm);
          Matcher m = p.matcher(parameter);
          // An EXEC without PGM= starts no step, so the DD lines after it are added to the
          // previous step.
          if (m.find()) {
            // Step to be returned
            step = new Step();
            // Store exec parameters, maybe more follow on later lines
            step.parameterExec = new StringBuilder(parameter);
            step.parameterDds = new HashMap<String, StringBuilder>();
            // Store reference to the new step
            stepMap.put(m.group(1), step);
          }
          // DD line
        } else if (JclStatementDd.equals(statement)) {
          // Indicate we are reading a DD statement
          inProgress = statement;
          // Contains DD name and DSN
          String parameter = words[2];
          // Drop the //
          String ddName = words[0].replace(JclBegin, "");
          // A blank dd name means line continuation
          if ("".equals(ddName)) {
            // Append continuation to last DSN card
            step.parameterDds.get(lastDdName).append(",").append(parameter);
          } else {
            // Assume continuation is not the case
            lastDdName = ddName;
            // Start a new parameter buffer for this DD
            step.parameterDds.put(ddName, new StringBuilder(parameter));
          }
          // Line continuation
        } else if (JclStatementExec.equals(inProgress)) {
          // Continue adding parameters to the step
          step.parameterExec.append(continued);
        } else if (JclStatementDd.equals(inProgress)) {
          // Continued JCL lines end in a comma, so text is appended with no separator. Only the
          // second word is kept, so anything after a blank on the line is dropped. Continuation
          // lasts until the next EXEC or DD line.
          step.parameterDds.get(lastDdName).append(continued);
        } else {
          inProgress = null;
          lastDdName = null;
        }

      }
    } catch (IOException e) {
      // Read errors are only printed. The resolution passes below still run on the steps read so
      // far, and a file that cannot be opened adds no steps.
      e.printStackTrace();
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Process the parameters
    for (String key : stepMap.keySet()) {
      if (stepMap.get(key).parameterExec.toString().contains(JclParmParens)) {
        // The greedy match runs to the last closing parenthesis, so nested parentheses stay in the
        // text. PGM=IGYCRCTL,PARM=(LIB,APOST) gives LIB and APOST.
        Pattern p = Pattern.compile(RegexPrmParens);
        Matcher m = p.matcher(stepMap.get(key).parameterExec.toString());
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          sb.append(m.group(1));
        }
        stepMap.get(key).parameters.addAll(Arrays
          .asList(sb.toString().split(",")));        //$NON-NLS-1$
      } else
        if (stepMap.get(key).parameterExec.toString().contains(JclParmQuoted)) {
          Pattern p = Pattern.compile(RegexPrmQuoted);
          // Doubled quotes become back-tick pairs so the lazy match does not stop at an inner
          // quote, and they turn back into single quotes afterwards. PARM='OBJECT,SYSPARM(''Y'')'
          // gives OBJECT and SYSPARM('Y'). A back-tick pair already in the source also comes back
          // as a quote.
          Matcher m = p.matcher(stepMap.get(key).parameterExec.toString()
            .replace(ReplaceQuotes, ReplaceAcutes));
          StringBuilder sb = new StringBuilder();
          while (m.find()) {
            sb.append(m.group(1));
          }
          stepMap.get(key).parameters.addAll(Arrays
            .asList(sb.toString().replace(ReplaceAcutes, ReplaceQuoted)
              .split(",")));        //$NON-NLS-1$
        } else {
          Pattern p = Pattern.compile(RegexPrm);
          Matcher m = p.matcher(stepMap.get(key).parameterExec.toString());
          StringBuilder sb = new StringBuilder();
          while (m.find()) {
            sb.append(m.group(1));
          }
          // With no PARM= the buffer is empty, and splitting it yields one empty string, so the
          // list holds a single "" entry.
          stepMap.get(key).parameters.addAll(Arrays
            .asList(sb.toString().split(",")));        //$NON-NLS-1$
        }
    }

    // Process the datasets
    for (String key : stepMap.keySet()) {
      for (String dd : stepMap.get(key).parameterDds.keySet()) {
        Pattern p = Pattern.compile(RegexDsn);
        // Each DSN= yields one entry, cut at a member name or comma, so a concatenation gives
        // several. DSN=SYS1.MACLIB,DISP=SHR,DSN=HLQ.SRC(MEM) gives SYS1.MACLIB and HLQ.SRC.
        Matcher m = p.matcher(stepMap.get(key).parameterDds.get(dd).toString());
        List<ILanguageDataset> datasets = new ArrayList<ILanguageDataset>();
        while (m.find()) {
          String datasetName = m.group(1);
          // With prefix BLD.ZF, BLD.ZF.COBOL is stored as COBOL with zFolder set.
          boolean zFolder = false;
          // Work out if this uses the supplied high level qualifier prefix
          if (Verification.isNonBlank(pdslq) && m.group(1).startsWith(pdslq)) {
            // Remove the prefix qualifiers
            datasetName = datasetName.replaceFirst(pdslq.replace(".", "\\.") + "\\.", "");
            // Mark this as zFolder
            zFolder = true;
          }
          ILanguageDataset dataset = new LanguageDataset();
          dataset.setDataset(datasetName);
          dataset.setzFolder(zFolder);
          datasets.add(dataset);
        }
        // A DD with no DSN=, such as SYSOUT=*, gets an empty list.
        stepMap.get(key).datasets.put(dd, datasets);
      }
    }

    // Debugging
    if (dbg.isDebug()) {
      for (String key : stepMap.keySet()) {
        System.out.println(key);
        System.out.println(String.format(ReportLineParm,
          stepMap.get(key).parameters.toString()));
        for (String dd : stepMap.get(key).datasets.keySet()) {
          System.out.println(String.format(ReportLineDsns, dd, stepMap.get(key).datasets
              .get(dd).toString()));
        }
      }
    }

    if (dbg.isDebug()) {
      Debug.leave(dbg, className, new MethodName() {
      }.getName(), LogString.valueOf(stepMap.size()));
    }
  }

  /**
   * Stores parameters of an EXEC line, DD Statements and each associated set of parameters.
   * Also stores any resolved values of those parameters.
   */
  class Step {
    /**
     * Raw EXEC text including continuations. Raw DD text is kept by DD name. parse fills
     * parameters and datasets from these buffers.
     */
    protected StringBuilder parameterExec = new StringBuilder();
    protected Map<String, StringBuilder> parameterDds = new HashMap<String, StringBuilder>();
    protected List<String> parameters = new ArrayList<String>();
    protected Map<String, List<ILanguageDataset>> datasets = new HashMap<String, List<ILanguageDataset>>();
  }
}
