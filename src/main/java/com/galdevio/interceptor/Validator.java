/*
 * Checks text against Android's built-in web URL pattern, treating null input as not valid.
 */
package com.galdevio.interceptor;

import android.util.Patterns;

public class Validator 
{
    public static final boolean isValidURL(CharSequence target) 
    {
    	boolean f = false;
    	try 
    	{
			f = Patterns.WEB_URL.matcher(target).matches();
		} catch (NullPointerException e) {}
    	
    	return f;
    }
}
