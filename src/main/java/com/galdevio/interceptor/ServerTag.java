/*
 * Holds the result of one tag lookup: the caller's tag string, a numeric action code, an optional
 * product number and a list of action, name and value entries. getValue and setValue search that
 * list by action and name. The title, caption and icon methods each switch on the action code to
 * choose a display string, and each returns an empty string for a code that no case matches.
 */
package com.galdevio.interceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerTag implements Serializable
{
	private int action=0;
	private String unique_chars="";
	/**
	 * May hold several entries with the same action and name; lookups use only the first.
	 */
	private List<ServerTagData> data = new ArrayList<ServerTagData>();
	private int product  = 0;
	
	public ServerTag() {}
	
	public ServerTag(String Unique_chars, int Action)
	{
		unique_chars = Unique_chars;
		action = Action;
	}
	
	public void addData(ServerTagData std)
	{
		data.add(std);
	}
	
	/**
	 * Returns the value of the first entry whose action equals Action and whose name equals Name,
	 * or an empty string when none matches. A null Name throws once an entry with that action is
	 * reached.
	 */
	public String getValue(int Action, String Name)
	{
		for(ServerTagData std : data)
		{
			if (std.getAction()==Action)
			{
				if (Name.equals(std.getName())) return std.getValue();
			}
		}
		return "";
	}

	/**
	 * Updates the first matching entry in place and returns at once, so later duplicates keep
	 * their values. With no match it appends a new entry: setValue on an empty tag adds exactly
	 * one.
	 */
	public void setValue(int Action, String Name, String Value)
	{
		for(ServerTagData std : data)
		{
			if (std.getAction()==Action)
			{
				if (Name.equals(std.getName()))
				{
					std.setValue(Value);
					return;
				}
			}			
		}
		addData(new ServerTagData(Action, Name, Value));
	}

	public void setUnique_chars(String Unique_chars)
	{
		unique_chars = Unique_chars;
	}
	
	public String getUnique_chars()
	{
		return unique_chars;
	}

	public void setAction(int Action)
	{
		action = Action;
	}
	
	public int getAction()
	{
		return action;
	}

	/**
	 * Reads the field that identifies the target for the current action, looked up under that same
	 * action code; a missing field gives an empty string.
	 */
	public String getTitle()
	{
		String ret = "";
		switch (action)
		{
			case GlobalData.ACTION_URL: ret = getValue(GlobalData.ACTION_URL, "url"); break;
			case GlobalData.ACTION_URI: ret = getValue(GlobalData.ACTION_URI, "uri"); break;
			case GlobalData.ACTION_CALL: ret = getValue(GlobalData.ACTION_CALL, "number"); break;
			case GlobalData.ACTION_SMS: ret = getValue(GlobalData.ACTION_SMS, "number"); break;
			case GlobalData.ACTION_PLAINTEXT: ret = getValue(GlobalData.ACTION_PLAINTEXT, "text"); break;
			case GlobalData.ACTION_EMAIL: ret = getValue(GlobalData.ACTION_EMAIL, "to"); break;
			case GlobalData.ACTION_CONTACT: ret = getValue(GlobalData.ACTION_CONTACT, "displayname"); break;
			// Joins name and MAC address with a space, so a tag with neither set yields a single
			// space, not an empty string.
			case GlobalData.ACTION_BLUETOOTH: ret = getValue(GlobalData.ACTION_BLUETOOTH, "name")+" "+getValue(GlobalData.ACTION_BLUETOOTH, "mac_address"); break;
			case GlobalData.ACTION_WIFI: ret = getValue(GlobalData.ACTION_WIFI, "ssid"); break;
			case GlobalData.ACTION_MARKET: ret = getValue(GlobalData.ACTION_MARKET, "ios"); break;
			case GlobalData.ACTION_FACEBOOK: ret = getValue(GlobalData.ACTION_FACEBOOK, "fbid"); break;
			case GlobalData.ACTION_FOURSQUARE: ret = getValue(GlobalData.ACTION_FOURSQUARE, "venue"); break;
			case GlobalData.ACTION_COUPON: ret = getValue(GlobalData.ACTION_COUPON, "url"); break;
			case GlobalData.ACTION_TWITTER: ret = getValue(GlobalData.ACTION_TWITTER, "name"); break;
			case GlobalData.ACTION_YOUTUBE: ret = getValue(GlobalData.ACTION_YOUTUBE, "id"); break;
		}
		return ret;
	}
	
	/**
	 * Fixed English label for the action code, independent of the stored data.
	 */
	public String getCaption()
	{
		String ret = "";
		switch (action)
		{
			case GlobalData.ACTION_URL: ret = "URL Redirect"; break;
			case GlobalData.ACTION_URI: ret = "URI"; break;
			case GlobalData.ACTION_CALL: ret = "Call Number"; break;
			case GlobalData.ACTION_SMS: ret = "SMS Message"; break;
			case GlobalData.ACTION_PLAINTEXT: ret = "Plain Text"; break;
			case GlobalData.ACTION_EMAIL: ret = "Email Message"; break;
			case GlobalData.ACTION_CONTACT: ret = "Contact Record"; break;
			case GlobalData.ACTION_BLUETOOTH: ret = "Bluetooth Pairing"; break;
			case GlobalData.ACTION_WIFI: ret = "Wifi Setting"; break;
			case GlobalData.ACTION_MARKET: ret = "Application Link"; break;
			case GlobalData.ACTION_FACEBOOK: ret = "Facebook ID"; break;
			case GlobalData.ACTION_FOURSQUARE: ret = "Foursquare Venue ID"; break;
			case GlobalData.ACTION_COUPON: ret = "Coupon"; break;
			case GlobalData.ACTION_TWITTER: ret = "Twitter Name"; break;
			case GlobalData.ACTION_YOUTUBE: ret = "Youtube Video"; break;
		}
		return ret;
	}
	
	/**
	 * Returns a name string, not a resource id.
	 */
	public String getIconName()
	{
		String ret = "";
		switch (action)
		{
			case GlobalData.ACTION_URL: ret = "ic_chrome_blue"; break;
			case GlobalData.ACTION_URI: ret = "ic_link_purple"; break;
			case GlobalData.ACTION_CALL: ret = "ic_phone_red"; break;
			case GlobalData.ACTION_SMS: ret = "ic_sms_green"; break;
			case GlobalData.ACTION_PLAINTEXT: ret = "ic_text_yellow"; break;
			case GlobalData.ACTION_EMAIL: ret = "ic_mail_purple"; break;
			case GlobalData.ACTION_CONTACT: ret = "ic_contact_purple"; break;
			case GlobalData.ACTION_BLUETOOTH: ret = "ic_bluetooth_blue"; break;
			case GlobalData.ACTION_WIFI: ret = "ic_wifi_orange"; break;
			case GlobalData.ACTION_MARKET: ret = "ic_mobile_green"; break;
			case GlobalData.ACTION_FACEBOOK: ret = "ic_fblike_blue"; break;
			case GlobalData.ACTION_FOURSQUARE: ret = "ic_foursquare_blue"; break;
			case GlobalData.ACTION_COUPON: ret = "ic_coupon_orange"; break;
			case GlobalData.ACTION_TWITTER: ret = "ic_twitter_blue"; break;
			case GlobalData.ACTION_YOUTUBE: ret = "ic_youtube2_red"; break;
		}
		return ret;
	}
	
	public void setProduct(int Product)
	{
		product = Product;
	}
	
	public int getProduct()
	{
		return product;
	}
}
