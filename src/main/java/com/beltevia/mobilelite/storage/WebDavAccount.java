/*
 * Serializable settings for one WebDAV account: private connection fields behind getters and
 * setters, plus public display fields. host is never null, since the constructor starts it empty
 * and setHost maps null to an empty string.
 */
package com.beltevia.mobilelite.storage;

import java.io.Serializable;

public final class WebDavAccount
    implements Serializable
{

    public WebDavAccount()
    {
        host = "";
        displayName = "";
        protocol = 1;
    }

    public final String getUsername()
    {
        return username;
    }

    public final void setPort(int i)
    {
        port = i;
    }

    public final void setUsername(String s)
    {
        username = s;
    }

    public final String getPassword()
    {
        return password;
    }

    public final void setPath(String s)
    {
        path = s;
    }

    public final String getRootPath()
    {
        return rootPath;
    }

    public final void setUrl(String s)
    {
        url = s;
    }

    public final String getPath()
    {
        return path;
    }

    public final void setHost(String s)
    {
        String value;
        if(s == null)
            value = "";
        else
            value = s;
        host = value;
    }

    public final String getUrl()
    {
        return url;
    }

    /**
     * Accounts are equal when their hosts match; the argument must be a WebDavAccount, since it is
     * cast directly.
     */
    public final boolean equals(Object obj)
    {
        return ((WebDavAccount)obj).host.equals(host);
    }

    public final String getHost()
    {
        return host;
    }

    public String description;
    public long lastUsed;
    public String displayName;
    public int protocol;
    private String username;
    private String password;
    private int port;
    private String host;
    private String path;
    private String rootPath;
    private String url;
}
