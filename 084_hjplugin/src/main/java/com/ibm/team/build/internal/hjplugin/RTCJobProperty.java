/*
 * Holds, per Jenkins job, the number and UUID of the last non-personal build, with getters and
 * setters for code that reads or updates them; the nested descriptor registers this property type
 * with Jenkins.
 */
package com.ibm.team.build.internal.hjplugin;

import hudson.Extension;
import hudson.model.Job;
import hudson.model.JobProperty;
import hudson.model.JobPropertyDescriptor;

public class RTCJobProperty extends JobProperty<Job<?,?>> {
	/**
	 * Starts at -1 with a null UUID when the no-argument constructor is used, so -1 means no build
	 * has been recorded.
	 */
	private int lastNonPersonalBuildNumber = -1;
	private String lastNonPersonalBuildUUID;
	public RTCJobProperty(){
		
	}
	public RTCJobProperty(int lastNonPersonalNumber, String lastNonPersonalUUID){
		this.lastNonPersonalBuildNumber=lastNonPersonalNumber;
		this.lastNonPersonalBuildUUID=lastNonPersonalUUID;
	}
	public int getLastNonPersonalBuildNumber(){
		return this.lastNonPersonalBuildNumber;
	}
	public void setLastNonPersonalBuildNumber(int number){
		this.lastNonPersonalBuildNumber = number;
	}
	public String getLastNonPersonalBuildUUID(){
		return this.lastNonPersonalBuildUUID;
	}
	public void setLastNonPersonalBuildUUID(String number){
		this.lastNonPersonalBuildUUID = number;
	}
	@Extension
	public static class DescriptorImpl extends JobPropertyDescriptor {
		@Override
		public String getDisplayName() {
			return "RTC Last Non-Personal Build Tracker";
		}
	}
}
