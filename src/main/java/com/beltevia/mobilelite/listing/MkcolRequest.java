/*
 * WebDAV MKCOL request, which creates a collection at the given URL.
 */
package com.beltevia.mobilelite.listing;

final public class MkcolRequest extends UriRequestBase
{
    public MkcolRequest(String url)
    {
        super(url);
    }

    public final String getMethod()
    {
        return "MKCOL";
    }
}
