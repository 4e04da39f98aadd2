package com.pellanex.goweather.data;

/**
 * One entry of the server's notice_info list shown in the main screen's notice bar: its text
 * (title), advert id, last_time stamp and the link opened on a click.
 */
public class AoYunInfo {

	private String info;
	private String advId;
	private String timestamp;
	private String link;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
