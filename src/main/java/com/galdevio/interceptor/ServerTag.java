package com.galdevio.interceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one tag's action code and its name/value entries. Entries are keyed by action plus name,
 * and duplicate keys keep the first match.
 */
public class ServerTag implements Serializable
{
	private int action=0;
	private String unique_chars="";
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
	 * Returns "" rather than null when no entry matches. Name must be non-null, or equals throws.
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
	 * Updates the first matching entry in place. Only when nothing matches is a new entry
	 * appended, so setValue never creates duplicates.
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
	 * Only actions 0 to 14 are known. Any other value gives "" here and in getCaption and
	 * getIconName, so a new action needs a case in all three.
	 */
	public String getTitle()
	{
		String ret = "";
		switch (action)
		{
			case 0: ret = getValue(0, "url"); break;
			case 1: ret = getValue(1, "uri"); break;
			case 2: ret = getValue(2, "number"); break;
			case 3: ret = getValue(3, "number"); break;
			case 4: ret = getValue(4, "text"); break;
			case 5: ret = getValue(5, "to"); break;
			case 6: ret = getValue(6, "displayname"); break;
			// With both entries missing this yields " ", not "", because of the joining space.
			case 7: ret = getValue(7, "name")+" "+getValue(7, "mac_address"); break;
			case 8: ret = getValue(8, "ssid"); break;
			case 9: ret = getValue(9, "ios"); break;
			case 10: ret = getValue(10, "fbid"); break;
			case 11: ret = getValue(11, "venue"); break;
			case 12: ret = getValue(12, "url"); break;
			case 13: ret = getValue(13, "name"); break;
			case 14: ret = getValue(14, "id"); break;
		}
		return ret;
	}
	
	public String getCaption()
	{
		String ret = "";
		switch (action)
		{
			case 0: ret = "URL Redirect"; break;
			case 1: ret = "URI"; break;
			case 2: ret = "Call Number"; break;
			case 3: ret = "SMS Message"; break;
			case 4: ret = "Plain Text"; break;
			case 5: ret = "Email Message"; break;
			case 6: ret = "Contact Record"; break;
			case 7: ret = "Bluetooth Pairing"; break;
			case 8: ret = "Wifi Setting"; break;
			case 9: ret = "Application Link"; break;
			case 10: ret = "Facebook ID"; break;
			case 11: ret = "Foursquare Venue ID"; break;
			case 12: ret = "Coupon"; break;
			case 13: ret = "Twitter Name"; break;
			case 14: ret = "Youtube Video"; break;
		}
		return ret;
	}
	
	public String getIconName()
	{
		String ret = "";
		switch (action)
		{
			case 0: ret = "ic_chrome_blue"; break;
			case 1: ret = "ic_link_purple"; break;
			case 2: ret = "ic_phone_red"; break;
			case 3: ret = "ic_sms_green"; break;
			case 4: ret = "ic_text_yellow"; break;
			case 5: ret = "ic_mail_purple"; break;
			case 6: ret = "ic_contact_purple"; break;
			case 7: ret = "ic_bluetooth_blue"; break;
			case 8: ret = "ic_wifi_orange"; break;
			case 9: ret = "ic_mobile_green"; break;
			case 10: ret = "ic_fblike_blue"; break;
			case 11: ret = "ic_foursquare_blue"; break;
			case 12: ret = "ic_coupon_orange"; break;
			case 13: ret = "ic_twitter_blue"; break;
			case 14: ret = "ic_youtube2_red"; break;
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
