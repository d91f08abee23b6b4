package com.beltevia.mobilelite.listing;

final public class MoveRequest extends UriRequestBase
{
	public MoveRequest(String str)
	{
		super(str);
	}

	public final String getMethod()
	{
		return "MOVE";
	}
}
