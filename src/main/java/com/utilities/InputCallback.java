/*
 * Declares one callback method that receives a string value from its caller.
 */
package com.utilities;

public interface InputCallback
{
	public void inputValue(String sValue);
}
