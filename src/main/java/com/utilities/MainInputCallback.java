/*
 * Implements the callback with an empty inputValue, so received values are ignored; the type and
 * message are only stored through their setters.
 */
package com.utilities;

public class MainInputCallback implements InputCallback
{	
	public int mType = 0;
	public String sMessage = null;
	
	public void setType(int type)
	{
		mType = type; 
	}
	
	public void setMessage(String message)
	{
		sMessage = message;
	}
	
	@Override
	public void inputValue(String sValue)
	{
	}
}
