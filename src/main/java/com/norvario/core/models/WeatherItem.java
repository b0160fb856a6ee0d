/*
 * Carries one weather record of any kind (current, forecast, radar, alerts or hourly), told apart
 * by the int type field compared against the static constants. Producers fill it through setters,
 * each of which stores the value as given. toString renders a labeled multi-line dump, and copy
 * builds a new item by assigning fields one by one. No method derives one field from another, so
 * each value is only as complete as the code that filled it.
 */
package com.norvario.core.models;

public class WeatherItem extends OCVItem {
	/**
	 * Values meant for the type field; the constructor starts type at -1, which matches none of
	 * them, so an item never given a type falls outside all five checks.
	 */
	public static int CURRENT = 0;
	public static int FORECAST = 1;
	public static int RADAR = 2;
	public static int ALERTS = 3;
	public static int HOURLY = 4;


	/**
	 * Every double here starts at 0 except hiTemp and loTemp, which the constructor sets to -50.
	 */
	private double currentTemp, hiTemp, loTemp, windSpeed, pressure, dewPoint, cloudCover, humidity, latitude, longitude, feels_like, hourTemp, ozone;
	/**
	 * These ints are stored exactly as given; nothing in this class converts them to or from any
	 * other time or angle form.
	 */
	private int sunriseTime, sunsetTime, lastUpdated, windBearing;
	private int type;
	private String icon, summary;
	/**
	 * Read through getDateTime and written through setDate; the names differ, but both touch this
	 * one field.
	 */
	private long date;
	private String timezone;

	/**
	 * summary_current, units and timezone get no constructor default and stay null until set,
	 * unlike the other strings.
	 */
	private String summary_current;
	private String units;

	private double chanceOfPrecipitation;

	private String radarName, radarUrl;
	private String alertsTitle, alertsDescription, alertsDate;
	private double moonPhase;
	private double averagePrecip;
	private double maxPrecip;
	private long highestTime;
	private long lowestTime;

	/**
	 * Sets the non-zero defaults: -50 for both temperature bounds, -1 for type, and empty strings
	 * for icon, summary and the radar and alert text, so those getters return an empty string
	 * instead of null.
	 */
	public WeatherItem() {
		hiTemp = -50d;
		loTemp = -50d;
		type = -1;
		icon = "";
		summary = "";

		radarName = "";
		radarUrl = "";
		alertsTitle = "";
		alertsDescription = "";
		alertsDate = "";
	}

	public String getSummary_current() {
		return summary_current;
	}

	public void setSummary_current(String summary_current) {
		this.summary_current = summary_current;
	}

	public double getHourTemp() {
		return hourTemp;
	}

	public void setHourTemp(double hourTemp) {
		this.hourTemp = hourTemp;
	}

	public double getFeels_like() {
		return feels_like;
	}

	public void setFeels_like(double feels_like) {
		this.feels_like = feels_like;
	}

	/**
	 * Overrides the OCVItem accessor so type is read from and written to this class's own field;
	 * code holding the item as an OCVItem still sees this value.
	 */
	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public double getCurrentTemp() {
		return currentTemp;
	}

	public void setCurrentTemp(double currentTemp) {
		this.currentTemp = currentTemp;
	}

	public double getHiTemp() {
		return hiTemp;
	}

	public void setHiTemp(double hiTemp) {
		this.hiTemp = hiTemp;
	}

	public double getLoTemp() {
		return loTemp;
	}

	public void setLoTemp(double loTemp) {
		this.loTemp = loTemp;
	}

	public int getSunriseTime() {
		return sunriseTime;
	}

	public void setSunriseTime(int sunriseTime) {
		this.sunriseTime = sunriseTime;
	}

	public int getSunsetTime() {
		return sunsetTime;
	}

	public void setSunsetTime(int sunsetTime) {
		this.sunsetTime = sunsetTime;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	public int getWindBearing() {
		return windBearing;
	}

	public void setWindBearing(int windBearing) {
		this.windBearing = windBearing;
	}

	public double getPressure() {
		return pressure;
	}

	public void setPressure(double pressure) {
		this.pressure = pressure;
	}

	public long getDateTime() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public double getChanceOfPrecipitation() {
		return chanceOfPrecipitation;
	}

	public void setChanceOfPrecipitation(double chanceOfPrecipitation) {
		this.chanceOfPrecipitation = chanceOfPrecipitation;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public double getDewPoint() {
		return dewPoint;
	}

	public void setDewPoint(double dewPoint) {
		this.dewPoint = dewPoint;
	}

	public double getCloudCover() {
		return cloudCover;
	}

	public void setCloudCover(double cloudCover) {
		this.cloudCover = cloudCover;
	}

	public double getHumidity() {
		return humidity;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}

	public int getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(int lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getRadarName() {
		return radarName;
	}

	public void setRadarName(String radarName) {
		this.radarName = radarName;
	}

	public String getRadarUrl() {
		return radarUrl;
	}

	public void setRadarUrl(String radarUrl) {
		this.radarUrl = radarUrl;
	}

	public String getAlertsTitle() {
		return alertsTitle;
	}

	public void setAlertsTitle(String alertsTitle) {
		this.alertsTitle = alertsTitle;
	}

	public String getAlertsDescription() {
		return alertsDescription;
	}

	public void setAlertsDescription(String alertsDescription) {
		this.alertsDescription = alertsDescription;
	}

	public String getAlertsDate() {
		return alertsDate;
	}

	public void setAlertsDate(String alertsDate) {
		this.alertsDate = alertsDate;
	}

	/**
	 * Builds one "Label: value" line per field, each ending in a newline; a null string field
	 * prints as the text null through string concatenation. Feels-like, hourly temperature, ozone,
	 * moon phase, the precipitation figures, highest and lowest times and units are not printed.
	 */
	@Override
	public String toString() {
		String s = "";

		s += "Type: " + this.type + "\n";
		s += "Icon: " + this.icon + "\n";
		s += "Current Temp: " + this.currentTemp + "\n";
		s += "Hi Temp: " + this.hiTemp + "\n";
		s += "Lo Temp: " + this.loTemp + "\n";
		s += "Sunrise Time: " + this.sunriseTime + "\n";
		s += "Sunset Time: " + this.sunsetTime + "\n";
		s += "Wind Speed: " + this.windSpeed + "\n";
		s += "Wind Bearing: " + this.windBearing + "\n";
		s += "Pressure: " + this.pressure + "\n";
		s += "Date: " + this.date + "\n";
		s += "Chance of Precipitation: " + this.chanceOfPrecipitation + "\n";
		s += "Summary: " + this.summary + "\n";
		s += "Dew Point: " + this.dewPoint + "\n";
		s += "Cloud Cover: " + this.cloudCover + "\n";
		s += "Humidity: " + this.humidity + "\n";
		s += "Last Updated: " + this.lastUpdated + "\n";
		s += "Latitude: " + this.latitude + "\n";
		s += "Longitude: " + this.longitude + "\n";
		s += "Timezone: " + this.timezone + "\n";
		s += "Radar Name: " + this.radarName + "\n";
		s += "Radar URL: " + this.radarUrl + "\n";
		s += "Alerts Title: " + this.alertsTitle + "\n";
		s += "Alerts Description: " + this.alertsDescription + "\n";
		s += "Alerts Date: " + this.alertsDate + "\n";

		return s;
	}

	/**
	 * Returns a new item with each field below assigned from this one, with strings shared by
	 * reference. Any field not assigned here keeps the constructor default in the copy, so a new
	 * field needs its own line to carry over.
	 */
	public WeatherItem copy() {
		WeatherItem wi = new WeatherItem();

		wi.type = this.type;
		wi.icon = this.icon;
		wi.currentTemp = this.currentTemp;
		wi.hiTemp = this.hiTemp;
		wi.loTemp = this.loTemp;
		wi.sunriseTime = this.sunriseTime;
		wi.sunsetTime = this.sunsetTime;
		wi.windSpeed = this.windSpeed;
		wi.windBearing = this.windBearing;
		wi.pressure = this.pressure;
		wi.date = this.date;
		wi.chanceOfPrecipitation = this.chanceOfPrecipitation;
		wi.summary = this.summary;
		wi.dewPoint = this.dewPoint;
		wi.cloudCover = this.cloudCover;
		wi.humidity = this.humidity;
		wi.lastUpdated = this.lastUpdated;
		wi.latitude = this.latitude;
		wi.longitude = this.longitude;
		wi.timezone = this.timezone;
		wi.radarName = this.radarName;
		wi.radarUrl = this.radarUrl;
		wi.alertsTitle = this.alertsTitle;
		wi.alertsDescription = this.alertsDescription;
		wi.alertsDate = this.alertsDate;

		return wi;
	}

	public double getMoonPhase() {
		return moonPhase;
	}

	public double getAveragePrecip() {
		return averagePrecip;
	}

	public double getMaxPrecip() {
		return maxPrecip;
	}

	public long getLowestTime() {
		return lowestTime;
	}

	public long getHighestTime() {
		return highestTime;
	}

	public double getOzone() {
		return ozone;
	}

	public void setOzone(double ozone) {
		this.ozone = ozone;
	}

	/**
	 * Stores into averagePrecip, which is read back through getAveragePrecip.
	 */
	public void setAvgPrecip(double precip) {
		this.averagePrecip = precip;
	}

	public void setMaxPrecip(double precip) {
		this.maxPrecip = precip;
	}

	public void setMoonPhase(double moonPhase) {
		this.moonPhase = moonPhase;
	}

	public void setHighestTime(long time) {
		this.highestTime = time;
	}

	public void setLowestTime(long time) {
		this.lowestTime = time;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getUnits() {
		return units;
	}
}
