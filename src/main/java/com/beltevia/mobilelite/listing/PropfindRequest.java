/*
 * A UriRequestBase for the given url whose method is WebDAV PROPFIND.
 */
package com.beltevia.mobilelite.listing;

final public class PropfindRequest extends UriRequestBase
{
	public PropfindRequest(String url)
	{
		super(url);
	}

	public final String getMethod()
	{
		return "PROPFIND";
	}
}
