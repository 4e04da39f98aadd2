package com.pellanex.goweather.data;

/**
 * A city found for the current location (by the location server, the go_city table or a city
 * search). type is the place type from the server's "type" tag or the caller (the go_city
 * lookups give 1).
 */
public class LocationCity {

	private String cityName;
	private String cityId;
	private String stateName;
	private String coutryName;
	private String zipCode;
	private String yahooCode;
	private int type;

	public LocationCity() {
	}

	public LocationCity(String cityName, String cityId, String stateName, String coutryName,
			String zipCode, String yahooCode, int type) {
		this.cityName = cityName;
		this.cityId = cityId;
		this.stateName = stateName;
		this.coutryName = coutryName;
		this.zipCode = zipCode;
		this.yahooCode = yahooCode;
		this.type = type;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getCoutryName() {
		return coutryName;
	}

	public void setCoutryName(String coutryName) {
		this.coutryName = coutryName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getYahooCode() {
		return yahooCode;
	}

	public void setYahooCode(String yahooCode) {
		this.yahooCode = yahooCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
