package com.beltevia.mobilelite.listing;

final public class CopyRequest extends UriRequestBase
{
	public CopyRequest(String str)
	{
		super(str);
	}

	public final String getMethod()
	{
		return "COPY";
	}
}
