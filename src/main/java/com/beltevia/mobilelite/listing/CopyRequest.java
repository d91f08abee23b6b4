/*
 * Sends a WebDAV COPY to a URL; the base class sets URI and Host.
 */
package com.beltevia.mobilelite.listing;

final public class CopyRequest extends UriRequestBase
{
	public CopyRequest(String url)
	{
		super(url);
	}

	public final String getMethod()
	{
		return "COPY";
	}
}
