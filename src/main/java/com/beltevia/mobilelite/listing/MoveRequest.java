/*
 * Sends a WebDAV MOVE to a URL; the base class sets URI and Host.
 */
package com.beltevia.mobilelite.listing;

final public class MoveRequest extends UriRequestBase
{
	public MoveRequest(String url)
	{
		super(url);
	}

	public final String getMethod()
	{
		return "MOVE";
	}
}
