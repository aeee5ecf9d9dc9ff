package com.siemens.mp.io;

/**
 * Stand-in for the phone network (com.siemens.mp.io.Connection): sends no SMS,
 * it prints the number, the port and the text it was given.
 */
public class Connection
{
	private String number;
	private String port;

	// url is "SMS:number:port"
	public Connection( String url)
	{
		number = url.substring( url.indexOf(':')+1, url.lastIndexOf(':'));
		port = url.substring( url.lastIndexOf(':')+1);
	}

	public void send( byte[] data)
	{
		System.out.println( "SMS to " + number + ", port " + port + ":\n" + new String( data));
	}
}
