/*
 * Serializable holder for one advertisement: a stored id, four image URLs of increasing size
 * (three for phones, one for pads), the link opened on click, and two integer codes, client and
 * advertisementType. It has no logic. The full constructor or the setters fill the fields, and the
 * getters read them back.
 */
package com.syterio.cityexpress.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Advertisement implements Serializable{
	
	@Id
	private String id;
	
	/**
	 * 智能手机上广告图的小图url
	 */
	private String minImageURL;
	
	
	/**
	 * 智能手机上广告图的中图url
	 */
	private String middleImageURL;
	
	
	/**
	 * 智能手机上广告图的大图url
	 */
	private String bigImageURL;
	
	
	/**
	 * pad上广告图url
	 */
	private String superBigImageURL;
	
	
	/**
	 * 广告点击后跳转的链接
	 */
	private String clickURL;
	
	/**
	 * Stays 0 for objects built with the no-argument constructor; the full constructor overwrites
	 * it with its client argument.
	 */
	private int client=0;
	
	
	private int advertisementType;
	


	public Advertisement() {
		super();
	}



	public Advertisement(String minImageURL, String middleImageURL,
			String bigImageURL, String superBigImageURL, String clickURL,int client,int advertisementType) {
		super();
		this.minImageURL = minImageURL;
		this.middleImageURL = middleImageURL;
		this.bigImageURL = bigImageURL;
		this.superBigImageURL = superBigImageURL;
		this.clickURL = clickURL;
		this.client=client;
		this.advertisementType=advertisementType;
	}






	public String getId() {
		return id;
	}






	public void setId(String id) {
		this.id = id;
	}






	public String getMinImageURL() {
		return minImageURL;
	}



	public void setMinImageURL(String minImageURL) {
		this.minImageURL = minImageURL;
	}



	public String getMiddleImageURL() {
		return middleImageURL;
	}



	public void setMiddleImageURL(String middleImageURL) {
		this.middleImageURL = middleImageURL;
	}



	public String getBigImageURL() {
		return bigImageURL;
	}



	public void setBigImageURL(String bigImageURL) {
		this.bigImageURL = bigImageURL;
	}



	public String getSuperBigImageURL() {
		return superBigImageURL;
	}



	public void setSuperBigImageURL(String superBigImageURL) {
		this.superBigImageURL = superBigImageURL;
	}



	public String getClickURL() {
		return clickURL;
	}



	public void setClickURL(String clickURL) {
		this.clickURL = clickURL;
	}






	public int getClient() {
		return client;
	}






	public void setClient(int client) {
		this.client = client;
	}






	public int getAdvertisementType() {
		return advertisementType;
	}






	public void setAdvertisementType(int advertisementType) {
		this.advertisementType = advertisementType;
	}
	
	
}
