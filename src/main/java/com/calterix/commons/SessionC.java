/*
 * Holds process-wide session state for the Android app in static fields: the logged-in student's
 * data object, the latest location and related place fields, two device identifier strings, a
 * debug flag, and references to the GPS tracking and background sync services. Because every field
 * and accessor is static, any component can read or replace a value without an instance, and
 * values last only as long as the app process. Setters store whatever they are given without
 * checks, so the last write wins.
 */
package com.calterix.commons;

import android.app.Application;
import android.location.Location;

import com.calterix.dataobject.StudentDataobject;
import com.calterix.process.SyncBackgroundService;

public class SessionC extends Application{

	/**
	 * Defaults to false until setTodebug is called; it is read through todebug() rather than a
	 * get-style accessor.
	 */
	private static boolean todebug;


	private static GPSTrackService gpsTracker;
	private static Location recentlocation;
	/**
	 * Latitude and longitude start at 0.0, so a reader cannot tell "not set yet" from a real fix
	 * at that point without checking recentlocation or gpstime.
	 */
	private static double latitude;
	private static double longitude;
	/**
	 * The text fields start as empty strings, so getters return "" rather than null until a caller
	 * stores null explicitly.
	 */
	private static String cityname="";
	private static String statename = "";
	private static String countryname = "";
	private static String regioncode = "";
	private static String zipcode = "";
	/**
	 * Boxed Long with no initial value, so getGpstime returns null until set; unboxing it into a
	 * long before then throws NullPointerException.
	 */
	private static Long gpstime;
	private static SyncBackgroundService backgroundService;

	private static String address1="";
	private static String imageDesc="";


	/**
	 * Null until a setter stores a student object, so readers must handle the not-logged-in case.
	 */
	private static StudentDataobject cuStudentDataobject;
	private static String imei1 = "";
	private static String imei2 = "";

	public static String getImei1() {
		return imei1;
	}
	public static void setImei1(String imei1) {
		SessionC.imei1 = imei1;
	}
	public static String getImei2() {
		return imei2;
	}
	public static void setImei2(String imei2) {
		SessionC.imei2 = imei2;
	}
	public static String getImageDesc() {
		return imageDesc;
	}
	public static void setImageDesc(String imageDesc) {
		SessionC.imageDesc = imageDesc;
	}

	public static GPSTrackService getGpsTracker() {
		return gpsTracker;
	}
	public static void setGpsTracker(GPSTrackService gpsTracker) {
		SessionC.gpsTracker = gpsTracker;
	}
	public static Location getRecentlocation() {
		return recentlocation;
	}
	public static void setRecentlocation(Location recentlocation) {
		SessionC.recentlocation = recentlocation;
	}

	public static double getLatitude() {
		return latitude;
	}
	public static void setLatitude(double latitude) {
		SessionC.latitude = latitude;
	}
	public static double getLongitude() {
		return longitude;
	}
	public static void setLongitude(double longitude) {
		SessionC.longitude = longitude;
	}
	public static String getCityname() {
		return cityname;
	}
	public static void setCityname(String cityname) {
		SessionC.cityname = cityname;
	}
	public static String getStatename() {
		return statename;
	}
	public static void setStatename(String statename) {
		SessionC.statename = statename;
	}
	public static String getCountryname() {
		return countryname;
	}
	public static void setCountryname(String countryname) {
		SessionC.countryname = countryname;
	}
	public static String getRegioncode() {
		return regioncode;
	}
	public static void setRegioncode(String regioncode) {
		SessionC.regioncode = regioncode;
	}
	public static String getZipcode() {
		return zipcode;
	}
	public static void setZipcode(String zipcode) {
		SessionC.zipcode = zipcode;
	}
	public static Long getGpstime() {
		return gpstime;
	}
	public static void setGpstime(Long gpstime) {
		SessionC.gpstime = gpstime;
	}
	public static String getAddress1() {
		return address1;
	}
	public static void setAddress1(String address1) {
		SessionC.address1 = address1;
	}




	/**
	 * @return the cuStudentDataobject
	 */
	public static StudentDataobject getCuStudentDataobject() {
		return cuStudentDataobject;
	}
	/**
	 * @param cuStudentDataobject the cuStudentDataobject to set
	 */
	public static void setCuStudentDataobject(
			StudentDataobject cuStudentDataobject) {
		SessionC.cuStudentDataobject = cuStudentDataobject;
	}

	/**
	 * @return the backgroundService
	 */
	public static SyncBackgroundService getBackgroundService() {
		return backgroundService;
	}
	/**
	 * @param backgroundService the backgroundService to set
	 */
	public static void setBackgroundService(SyncBackgroundService backgroundService) {
		SessionC.backgroundService = backgroundService;
	}
	/**
	 * @return the todebug
	 */
	public static boolean todebug() {
		return todebug;
	}
	/**
	 * @param todebug the todebug to set
	 */
	public static void setTodebug(boolean todebug) {
		SessionC.todebug = todebug;
	}



}
