/*
 * Friend entry that fastjson fills through its setters; the property keeps its underscore, so the
 * JSON key must be profile_image_url.
 */
package com.telrifen.android.sdk.ui.invitation;

/**
 * 可邀请的游戏好友
 */
public class Invite {

	private long id;
	private String name;
	private String profile_image_url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
