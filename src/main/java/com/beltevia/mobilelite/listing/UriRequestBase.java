/*
 * Base for body-capable requests: parses the URL, sets it as the target and writes Host, adding
 * the port only when one is given.
 */
package com.beltevia.mobilelite.listing;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public abstract class UriRequestBase extends HttpEntityEnclosingRequestBase
{
	public UriRequestBase(String url)
	{
		URI uri = URI.create(url);
		setURI(uri);
		if (uri.getPort() > 0)
			setHeader("Host", uri.getHost() + ":" + uri.getPort());
		else
			setHeader("Host", uri.getHost());
	}
}
