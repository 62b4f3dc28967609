package com.telrelix.gamecenter.sdk.offline.models;

import org.json.JSONObject;

public class ExitApp {
	/**
	 * 应用索引
	 */
	private int index;

	private int appId;

	private String pkName;

	private String image;

	private String marketName;

	private int small;

	/**
	 * Each key is optional and a missing key leaves the field at its default; a bad value stops
	 * parsing at that key and keeps the fields set before it.
	 */
	public ExitApp(JSONObject obj) {
		try {
			if (obj.has("app_id")) {
				appId = obj.getInt("app_id");
			}
			if (obj.has("appstore")) {
				marketName = obj.getString("appstore");
			}
			if (obj.has("pkname")) {
				pkName = obj.getString("pkname");
			}
			if (obj.has("image")) {
				image = obj.getString("image");
			}

			if (obj.has("small")) {
				small = obj.getInt("small");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return app_id
	 */
	public int getAppId() {
		return appId;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * get the app index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return appstore
	 */
	public String getMarketName() {
		return marketName;
	}

	/**
	 * @return pkname
	 */
	public String getPkName() {
		return pkName;
	}

	/**
	 * @return small
	 */
	public int getSmall() {
		return small;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(int appId) {
		this.appId = appId;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * set the app index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param marketName
	 *            the marketName to set
	 */
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	/**
	 * @param pkName
	 *            the pkName to set
	 */
	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	/**
	 * @param small
	 *            the small to set
	 */
	public void setSmall(int small) {
		this.small = small;
	}

}
