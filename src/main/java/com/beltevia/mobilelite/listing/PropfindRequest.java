package com.beltevia.mobilelite.listing;

final public class PropfindRequest extends UriRequestBase
{
	public PropfindRequest(String str)
	{
		super(str);
	}

	public final String getMethod()
	{
		return "PROPFIND";
	}
}
