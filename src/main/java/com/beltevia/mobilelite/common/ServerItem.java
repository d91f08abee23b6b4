package com.beltevia.mobilelite.common;

/**
 * One storage box (or the phone's own storage, ServerType.Local) that the old screens browse.
 * name is the host part of its webdav:// addresses, host the base URL of its WebDAV server
 * ("http://ip:port"), title the name shown in lists.
 */
public class ServerItem {
	public enum ServerType {
		Local
	}

	private String name;
	private String title;
	private String ip;
	private String host;
	private String username;
	private String password;
	private ServerType serverType;

	public ServerItem() {
	}

	public ServerItem(String name, String title, String ip, String host) {
		this.name = name;
		this.title = title;
		this.ip = ip;
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public String getIp() {
		return ip;
	}

	public String getHost() {
		return host;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public ServerType getServerType() {
		return serverType;
	}

	public void setServerType(ServerType serverType) {
		this.serverType = serverType;
	}
}
