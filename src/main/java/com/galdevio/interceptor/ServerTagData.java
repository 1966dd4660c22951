package com.galdevio.interceptor;

import java.io.Serializable;

/**
 * One name/value entry of a tag, under the action it belongs to.
 */
public class ServerTagData implements Serializable
{
	private int action;
	private String name;
	private String value;
	
	public ServerTagData(int Action, String Name, String Value)
	{
		action = Action;
		name = Name;
		value = Value;
	}
	
	public int getAction()
	{
		return action;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setValue(String Value)
	{
		value = Value;
	}
	
	public String getValue()
	{
		return value;
	}
}
