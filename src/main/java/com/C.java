/*
 * Two constant ascending size lists with five entries each, one for country flags and one for team
 * images.
 */
package com;

/**
 * Image sizes the server renders, smallest first; F24.getServerImageSize picks one for a view.
 */
public class C {
	public static class ui {
		public static final int[] country_flag_sizes = {16, 24, 32, 48, 64};
		public static final int[] team_image_sizes = {32, 48, 64, 96, 128};
	}
}
