package com.pellanex.goweather.data;

/**
 * One entry of the add-city lists: a search result, a cached or popular city, a browse row or
 * the "more results" row. The list code reads the public fields directly.
 *
 * iPlaceType: 1 China city, 2 international city, 3 browse row (browse mode, letter, region;
 * label only), 4 country, 6 "more results" row (url holds the next page), 7 China district.
 */
public class PlaceInfo {

	/** Separator between the fields of one R.array.cached_city / hot_location entry. */
	private static final String FIELD_SEPARATOR = "\\|";

	public int iPlaceType;
	/** Text shown in the list: "name, rest" as built by combineName, or the given label. */
	public String label;
	public String url;
	public String cityName;
	public String areaName;
	public String stateName;
	public String yahooCode;
	/** Browse rows: the level below this row is split by initial letter. */
	public boolean hasLetterIndex;
	/** Browse letter grid: some entry of the current list starts with this letter. */
	public boolean matched;
	private String countryName;
	private String countyName;
	private String zipCode;

	public PlaceInfo(int type) {
		this(type, "");
	}

	public PlaceInfo(int type, String label) {
		this.iPlaceType = type;
		this.label = label;
	}

	public void setYahooCode(String yahooCode) {
		this.yahooCode = yahooCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * Builds label as "name, rest" for the given place type and returns it:
	 * 1 (China city): "cityName, stateName";
	 * 7 (China district): "areaName, cityName, stateName";
	 * 2 (international): "cityName, stateName, countryName";
	 * any other type: cityName alone.
	 * Empty parts, and a part equal to the one before it, are left out. The searched name always
	 * comes first, so the text after the first ", " is the place's surroundings.
	 */
	public String combineName(int type) {
		String[] parts;
		switch (type) {
		case 1:
			parts = new String[] { cityName, stateName };
			break;
		case 7:
			parts = new String[] { areaName, cityName, stateName };
			break;
		case 2:
			parts = new String[] { cityName, stateName, countryName };
			break;
		default:
			parts = new String[] { cityName };
			break;
		}
		StringBuilder sb = new StringBuilder();
		String last = null;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i] == null ? "" : parts[i].trim();
			if (part.length() == 0 || part.equalsIgnoreCase(last)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(part);
			last = part;
		}
		label = sb.toString();
		return label;
	}

	/**
	 * Parses one entry of R.array.cached_city or R.array.hot_location.
	 *
	 * Entry format: fields separated by '|', surrounding spaces ignored, trailing fields optional:
	 *     cityName|yahooCode|stateName|countryName
	 * e.g. "New York|2459115|New York|United States" or, for type 1, "北京".
	 *
	 * type 1 (China popular city): cityName is a "parent" value of the go_city table, and the label
	 * is exactly that name (the popular-city grid looks up "parent like label%"); yahooCode is
	 * optional.
	 * type 2 (international city): yahooCode is required; the label is combineName(2).
	 *
	 * Returns null for an empty entry, an entry without a name, or a type 2 entry without a code.
	 */
	public static PlaceInfo parse(String entry, int type) {
		if (entry == null || entry.trim().length() == 0) {
			return null;
		}
		String[] fields = entry.split(FIELD_SEPARATOR, -1);
		String name = field(fields, 0);
		if (name.length() == 0) {
			return null;
		}
		PlaceInfo place = new PlaceInfo(type);
		place.cityName = name;
		place.yahooCode = field(fields, 1);
		place.stateName = field(fields, 2);
		place.countryName = field(fields, 3);
		if (type == 1) {
			place.label = name;
		} else {
			if (place.yahooCode.length() == 0) {
				return null;
			}
			place.combineName(type);
		}
		return place;
	}

	private static String field(String[] fields, int index) {
		return index < fields.length ? fields[index].trim() : "";
	}
}
