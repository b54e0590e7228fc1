/*
 * Holds a GPS position as latitude and longitude text, a height and a format label, with a
 * comma-separated text form that parse reads back. Every constructor goes through setPars, which
 * rejects null values and values containing commas, so the four fields written by toString can be
 * split apart again. Height defaults to 0 and format to "UTM".
 */
package com.ixberex.esb.connector;

import java.io.Serializable;

/**
 * Classe para definir parametros do  tipo GPS.
 *
 */
public class Gps implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String latitude,longitude;
	private double height;
	/**
	 * setPars overwrites this in every constructor.
	 */
	private String format=defformat;
	private static final String defformat="UTM";

	public Gps(String lat,String longi) throws Exception
	{
		setPars(lat, longi, 0, defformat);
	}
	public Gps(String lat,String longi,double hei) throws Exception
	{
		setPars(lat, longi, hei, defformat);
	}
	public Gps(String lat,String longi,String format) throws Exception
	{
		setPars(lat, longi, 0, format);
	}
	public Gps(String lat,String longi,double hei,String format) throws Exception
	{
		setPars(lat, longi, hei, format);
	}
	
	@Override
	public String toString()
	{
		// For example, latitude "23.4", longitude "-33.89", height 45.8 and format UTM give
		// "23.4,-33.89,45.8,UTM".
		return latitude+","+longitude+","+height+","+format;
	}
	
	public static Gps parse(String s) throws Exception
	{
		if (s==null) throw new Exception("Invalid Empty String");
		// The text must split into exactly four parts. split drops trailing empty parts, so
		// "1,2,3.0," yields three parts and is rejected. A non-numeric height throws
		// NumberFormatException from parseDouble.
		String []ss=s.split(",");
		if (ss.length!=4) throw new Exception("Invalid Gps String");
		return new Gps(ss[0], ss[1], Double.parseDouble(ss[2]), ss[3]);
	}
	
	private void setPars(String lat,String longi,double hei,String form) throws Exception
	{
		// Only null and commas are refused; an empty string passes.
		if (lat==null || lat.indexOf(",")>=0)
			throw new Exception("Latitude shouldn't be empty or have commas");
		if (longi==null || longi.indexOf(",")>=0)
			throw new Exception("Longitude shouldn't be empty or have commas");
		if (form==null || form.indexOf(",")>=0)
			throw new Exception("Format shouldn't be empty or have commas");
		
		latitude=lat;
		longitude=longi;
		height=hei;
		format=form;
	}
	
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
}
