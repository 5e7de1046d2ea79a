/*
 * Unchecked exception meaning no services response is stored. isAdBlocking catches it and answers
 * false.
 */
package com.jalmelor.services.prefs;

public class ServicesResponseNotFound extends RuntimeException
{
	public ServicesResponseNotFound ()
	{
		super();
	}

	public ServicesResponseNotFound (String detailMessage)
	{
		super(detailMessage);
	}

	public ServicesResponseNotFound (String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
