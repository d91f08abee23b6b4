package com.beltevia.mobilelite.listing;

final public class MkcolRequest extends UriRequestBase
{
    public MkcolRequest(String str)
    {
        super(str);
    }

    public final String getMethod()
    {
        return "MKCOL";
    }
}
