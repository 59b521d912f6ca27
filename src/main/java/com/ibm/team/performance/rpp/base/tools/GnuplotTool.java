/*
 * Builds a list of gnuplot command lines in optionSet and sends them to a gnuplot process,
 * followed by one plot command. An instance starts empty, from a named preset through loadOptions,
 * or from a copied list. addOption, removeOption, bulkAddOptions and editOption then change the
 * list, whose order is kept and is the order in which gnuplot receives the lines. plotFile writes
 * every option and then the plot command to the process's standard input, echoing them to standard
 * output.
 */
package com.ibm.team.performance.rpp.base.tools;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class GnuplotTool {
	/**
	 * Ordered and allows duplicates; every edit method and plotFile work on this one list.
	 */
	ArrayList<String> optionSet = new ArrayList<String>(); 

	protected GnuplotTool(){	
	}
	
	protected GnuplotTool(String defaultsSet){
		
		loadOptions(defaultsSet);
		
	}
	
	protected GnuplotTool(ArrayList <String> runOptions){
		
		for (int i=0;i<runOptions.size();i++){
			
			addOption(runOptions.get(i));
			
		}
		
		
	}
	
	
	/**
	 * Presets are appended to whatever is already in the list, so loading twice doubles the lines;
	 * a name other than "dualAxis" or "singleAxis" adds nothing.
	 */
	public void loadOptions(String defaultsSet){
		
		if (defaultsSet.equals("dualAxis")){
			//Hard coded defaults
			optionSet.add("set terminal png size 1200,1100");	
			optionSet.add("set output 'C:/test.png'");	
			optionSet.add("set title \"whatever\"");	
			optionSet.add("set key top center");		
			optionSet.add("set auto x");	
			optionSet.add("set auto y");	
			optionSet.add("set style fill solid border -1");	
			optionSet.add("set datafile separator \"\\t\"");	//tab-delimited data
			optionSet.add("set y2tics");			
			optionSet.add("set y2range [0:1000000]");
			optionSet.add("set grid x");		
			optionSet.add("set grid y");	
			optionSet.add("set grid y2");	
			optionSet.add("set pointsize 2");		
			optionSet.add("set ylabel \"Response Time (sec)\"");		
			optionSet.add("set y2label \"Counts\"");	
			optionSet.add("set xtic offset 0,-0.25");
			optionSet.add("set xtic rotate by -90");
			optionSet.add("set offsets 0.25,0.25,0,0");
		
		}else if(defaultsSet.equals("singleAxis")){
			optionSet.add("set terminal png size 800,1200");	
			optionSet.add("set output 'C:/test.png'");	
			optionSet.add("set key top center");			
			optionSet.add("set pointsize 2");		
			optionSet.add("set xtic offset 0,-0.25");
			optionSet.add("set xtic rotate by -90");
			optionSet.add("set grid x");		
			optionSet.add("set grid y");	
			optionSet.add("set title \"whatever\"");
			optionSet.add("set ylabel \"yanything\"");
			optionSet.add("set xlabel \"xanything\"");
			optionSet.add("set auto x");	
			optionSet.add("set auto y");	
			optionSet.add("set style fill solid border -1");	
			optionSet.add("set datafile separator \"\\t\"");	//tab-delimited data
		}
		
	}
	
	public void addOption(String newOpt){
		
		optionSet.add(newOpt);
		
	}//addOption()
	
	public void reset(){
		
		optionSet.removeAll(optionSet);
		
	}//reset
	
	/**
	 * Only the first line equal to rmOpt is removed; a missing line is reported on standard output
	 * rather than thrown.
	 */
	public void removeOption(String rmOpt){
		
		if(optionSet.contains(rmOpt)){
			optionSet.remove(rmOpt);
		}else{
			
			System.out.println("The following option does not exist and cannot be removed: " + rmOpt);
			
		}//else
		
	}//removeOption()
	
	/**
	 * Removals run before additions, so a line named in both lists ends up appended at the end;
	 * the result is true in every case.
	 */
	public boolean bulkAddOptions(ArrayList <String> addOptions, ArrayList <String> rmOptions){
		
		
		if(rmOptions.size()>0){
			
			for(String opt: rmOptions){
				
				removeOption(opt);
			}//for each
			
		}//if need to remove
		
		if (addOptions.size()>0){
			
			for (String opt: addOptions){
				
				addOption(opt);
				
			}//for each
			
			return true;
			
		}//if need to add
		
		
		return true;
	}//bulkAddOptions()
	
	
	/**
	 * baseOpt is matched as a substring: with "set output 'a.png'" present, editOption("set
	 * output", "set output 'b.png'") replaces that line in place. If newOpt already exists nothing
	 * changes, two or more matches return false with no change, and no match appends newOpt.
	 */
	public boolean editOption(String baseOpt, String newOpt){
		
		int foundOpt=0, changeIdx=-1;
		
		if(optionSet.contains(newOpt)){

			return true;
			
		}else{
			
			for (int i=0;i<optionSet.size();i++){				
				if(optionSet.get(i).contains(baseOpt)){
					
					foundOpt++;
					changeIdx=i;
					
				}//if found
			}//for each
			
			if(foundOpt>1){
				System.out.println("found more than one option with base: " + baseOpt);
				return false;
			}
			
			if(foundOpt==1 && changeIdx!=-1){
				optionSet.set(changeIdx, newOpt);
			}else{
				//the base option was not found
				addOption(newOpt);
			}
				
		
		}//else, either add or modify existing entry
		
		return true;
		
		
	}//editOption()
	
	public static void main(String [] args){
		
	}//main()
	
	public void plotFile(String plotCMD){
		
		try {
			Process p = Runtime.getRuntime().exec("C:/gnuplot/binary/pgnuplot.exe");
			OutputStream outputStream = p.getOutputStream();

		    PrintWriter gp = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream)));
			
		    for(String opt: optionSet){
		    	
		    	gp.println(opt);
		    	System.out.println(opt);
		    	
		    }//for each option
		    
		    System.out.println("GNUPLOT CMD: \n" +plotCMD);
		    
		    gp.println(plotCMD);
			// Closing flushes the buffered lines to gnuplot's input; the method does not wait for
			// gnuplot to finish, and any exception, including a failed start, is only printed.
			gp.close();
			
			
		} catch (Exception e) {
			System.out.println("it faild!" + e);
		}
		
	  
		
	}//plotFile
	
}//GnuplotTool
