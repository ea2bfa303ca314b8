/*
 * Turns integer colour codes into packed RGB values using a lookup table of "#RRGGBB" strings. The
 * first getColor call builds both tables lazily. getColor reads only the table keyed by "k" plus
 * the code, parses each two-digit hex pair and packs the three channels with ByteUtil.packRgb.
 */
package com.calralix.core.jcore.util;

import app.text.ByteUtil;

import java.util.HashMap;

public abstract class ColorPalette {
	
	/**
	 * Keys run "k1" to "k23", and values are seven-character "#RRGGBB" strings.
	 */
	private static HashMap colorByKey;
	/**
	 * Keyed by plain numeric strings "1" to "26" and filled together with colorByKey.
	 */
	private static HashMap colorById;


	private static void initIdColors()
	{
		colorById = new HashMap();

		colorById.put("1", "#000000"); // Black
		colorById.put("2", "#0000FF"); // Blue
		colorById.put("3", "#00FFFF"); // Cyan
		colorById.put("4", "#494949"); // Darker Gray
		colorById.put("5", "#696969"); // Gray
		colorById.put("6", "#00FF00"); // Green
		colorById.put("7", "#C3C3C3"); // Light Gray
		colorById.put("8", "#800080"); // Purple
		colorById.put("9", "#FF8000"); // Orange
		colorById.put("10", "#FF00FF"); // Magenta
		colorById.put("11", "#FF0000"); // Red
		colorById.put("12", "#FFFFFF"); // White
		colorById.put("13", "#FF9933"); // Yellow Orange
		colorById.put("14", "#FFFFFF");
		colorById.put("15", "#F0F0F0");
		
		colorById.put("16", "#B76E89");
		colorById.put("17", "#B76E89");
		colorById.put("18", "#B76E89");
		colorById.put("19", "#B76E89");
		colorById.put("20", "#B76E89");
		colorById.put("21", "#B76E89");
		colorById.put("22", "#B76E89");
		colorById.put("23", "#B76E89");
		colorById.put("24", "#B76E89");
		colorById.put("25", "#B76E89");
		colorById.put("26", "#B76E89");

	}

	
	 /**
	  * For example, iCode 15 finds "#ECE9D8", which parses to red 236, green 233 and blue 216. The
	  * substring offsets assume the exact "#RRGGBB" format.
	  */
	 public static long getColor(int iCode) {

					 
			ensureColorsInit();

			String color = (String)colorByKey.get("k" + iCode);

			int red = Integer.parseInt(color.substring(1, 3), 16);
			int green = Integer.parseInt(color.substring(3, 5), 16);
			int blue = Integer.parseInt(color.substring(5, 7), 16);
	
			return ByteUtil.packRgb(red, green, blue);

	} 

	
	
	 /**
	  * Checks only colorByKey, so both tables are built together on the first call and never
	  * rebuilt.
	  */
	 private static void ensureColorsInit()
	{
		if(colorByKey == null)
		{
			initKeyColors();
			initIdColors();
		}
	}



	
	private static void initKeyColors()
	{
		colorByKey = new HashMap();

		colorByKey.put("k1", "#316AC5");
		colorByKey.put("k2", "#316AC5");
		colorByKey.put("k3", "#316AC5");
		colorByKey.put("k4", "#316AC5");
		colorByKey.put("k5", "#316AC5");
		colorByKey.put("k6", "#316AC5");
		colorByKey.put("k7", "#316AC5");
		colorByKey.put("k8", "#316AC5");
		colorByKey.put("k9", "#316AC5");
		colorByKey.put("k10", "#316AC5");
		colorByKey.put("k11", "#316AC5");
		colorByKey.put("k12", "#316AC5");
		colorByKey.put("k13", "#316AC5");
		colorByKey.put("k14", "#FFFFFF");
		colorByKey.put("k15", "#ECE9D8");
		colorByKey.put("k16", "#ACA899");
		colorByKey.put("k17", "#316AC5");
		colorByKey.put("k18", "#316AC5");
		colorByKey.put("k19", "#316AC5");
		colorByKey.put("k20", "#FFFFFF");
		colorByKey.put("k21", "#ECE9D8");
		colorByKey.put("k22", "#316AC5");
		colorByKey.put("k23", "#316AC5");
	}
	
	
	
}
