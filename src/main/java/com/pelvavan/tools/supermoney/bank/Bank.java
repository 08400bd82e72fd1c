/*
 * Plain holder for one bank: its id, resource ids for its name string and icon, its online-banking
 * client package name and its mobile web address, each with a getter and a setter.
 */
package com.pelvavan.tools.supermoney.bank;

/**
 * 银行
 */
public class Bank {
	/**银行ID*/
	private int id;
	/**银行名称的字符串资源ID*/
	private int name;
	/**银行图标的资源ID*/
	private int icon;
	/**网银客户端包名*/
	private String clientPakcageName;
	/**网银wap地址*/
	private String wapUrl;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returns a string resource id, not the text.
	 */
	public int getName() {
		return name;
	}
	public void setName(int name) {
		this.name = name;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getClientPakcageName() {
		return clientPakcageName;
	}
	public void setClientPakcageName(String clientPakcageName) {
		this.clientPakcageName = clientPakcageName;
	}
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
}
