/*
 * Holds a named scenario and the activities added to it, together with an id the client supplies.
 * It builds registration keys for the "default" and "problem" contexts, sums problem counts across
 * its activities, and renders itself as text through a serializer chosen by content type. It also
 * lets a visitor walk the scenario first and then each activity in insertion order.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.IResourceVisitor;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.serialize.ContentType;
import com.ibm.team.server.monitoring.resources.serialize.ISerializer;
import com.ibm.team.server.monitoring.resources.serialize.SerializationException;
import com.ibm.team.server.monitoring.resources.serialize.SerializerFactory;
import com.ibm.team.server.monitoring.resources.serialize.UnknownContentTypeException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

public class UserScenario extends ActiveResource implements IUserScenario{
	private static final long serialVersionUID = 1L;
	/*
	 * The activities registered under this user scenario 
	 */
	private List<IActivity> activities = new ArrayList<IActivity>();
	
	/**
	 * Kept apart from getID(), which the registration keys use; this value is only returned by
	 * getClientDefinedID.
	 */
	private final String clientDefinedId;
	
	/**
	 *  Constructs a UserScenario using a client defined id for the scenario.
	 */
	protected UserScenario(String scenarioName, String id){
		super(scenarioName);
		this.clientDefinedId = id;
	};

	public String getType() {
		return "Scenario";
	}
	
	/**
	 * Returns a copy, so callers that change the list leave the scenario's activities untouched.
	 */
	public List<IActivity> getActivities() {
		List<IActivity> actList = new ArrayList<IActivity>();
		for (IActivity a : activities)
			actList.add(a);
		return actList;
	}
	
	public void addActivity(IActivity a) {
		activities.add(a);
	}
	
	/**
	 * For name build and getID() 7, "default" gives type=Scenario,name="build",id=7 and "problem"
	 * gives type=Problem Scenario,scenarioName="build",scenarioId=7. A null name gives null, and
	 * other contexts go to the superclass.
	 */
	public String computeRegistrationName(String context) {
		
		if (context.equals("default")) {
			if (this.getName() == null) {
				return null;
			}
			StringBuffer buff = new StringBuffer();
			String name = getName();
			buff.append("type" + '=' + this.getType() + ','); 
			if (name != null) {
				buff.append("name=");
				buff.append(ObjectName.quote(name));
				buff.append(",id=");
				buff.append(getID());
			}
			
			return buff.toString();
		} else if (context.equals("problem")) {
			if (this.getName() == null) {
				return null;
			}
			
			StringBuffer buff = new StringBuffer();
			String name = getName();
			buff.append("type=Problem " + getType() + ",");
			if (name != null) {
				buff.append("scenarioName="); 
				buff.append(ObjectName.quote(name));
				buff.append(",scenarioId=");
				buff.append(getID());
			}
			
			return buff.toString();
		}
		return super.computeRegistrationName(context);
	}
	
	public int getNumActivities() {
		return activities.size();
	}
	
	public int getProblemCount() {
		int totalProblems = 0;
		
		for (IActivity activity : getActivities()) {
			totalProblems += activity.queryProblemCount();
		}
		
		return totalProblems;
	}
	
	public String dump(String contentType, int minDurationThreshold) 
			throws UnknownContentTypeException, SerializationException {
		ISerializer serializer = null;
		try {
			// The name is upper-cased to match the enum, so "turtle" selects TURTLE; a name with
			// no constant makes valueOf throw, which is reported as UnknownContentTypeException.
			ContentType cType = ContentType.valueOf(contentType.toUpperCase());
			serializer = SerializerFactory.getSerializer(cType);
		} catch (IllegalArgumentException e) {
			throw new UnknownContentTypeException("Unknown type");
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ISerializer.Options options = new ISerializer.Options();
		options.minDurationThreshold = minDurationThreshold;
		serializer.serialize(this, out, options);
		
		// The bytes are decoded with the platform default charset.
		return new String(out.toByteArray());
	}
	public boolean isRegisteredProblem() {
		return isRegistered("problem");
	}
	
	/**
	 * The visitor sees this scenario first; if it returns false, no activity is visited. Otherwise
	 * activities are visited in order until one returns false, which then becomes the result.
	 */
	@Override
	public boolean accept(IResourceVisitor visitor) {
		boolean continueVisiting = true;
		
		continueVisiting = visitor.visit(this);
		
		if (continueVisiting) {
			for (IActivity a : getActivities()) {
				continueVisiting = a.accept(visitor);
				if (!continueVisiting) {
					break;
				}
			}
		}
		
		return continueVisiting;
	}

	@Override
	public String getClientDefinedID() {
		return clientDefinedId;
	}
}
