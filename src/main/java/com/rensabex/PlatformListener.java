/*
 * Callback that takes a type code and XML bytes and returns an integer.
 */
package com.rensabex;

public interface PlatformListener 
{
	int process_xml(int type, byte[] xml);
}
