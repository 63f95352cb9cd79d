/* Stand-in for the portal framework's Device: what a kind of handset can show, read from the
   attributes of its configuration item ("true" turns a capability on; "width" in pixels). An
   absent attribute means the capability is off, or a width of 0. */
package com.daldetix.portal.device;

import com.daldetix.portal.parser.bean.Item;

public class Device {

	public static final String MP3_ATTRIBUTE = "mp3";
	public static final String POLYPHONIC_ATTRIBUTE = "polyphonic";
	public static final String MONOPHONIC_ATTRIBUTE = "monophonic";
	public static final String ANIMATED_GIF_ATTRIBUTE = "animatedGif";
	public static final String WALLPAPERS_ATTRIBUTE = "wallpapers";
	public static final String VIDEO_ATTRIBUTE = "video";
	public static final String THREE_GPP_ATTRIBUTE = "3gpp";
	public static final String MPEG4_ATTRIBUTE = "mpeg4";
	public static final String WIDTH_ATTRIBUTE = "width";

	private final boolean supportsMP3;
	private final boolean supportsPolyphonic;
	private final boolean supportsMonophonic;
	private final boolean supportsAnimatedGif;
	private final boolean supportsWallpapers;
	private final boolean supportsVideo;
	private final boolean supports3GPP;
	private final boolean supportsMPEG4;
	private final int width;

	/** A width that is not a whole number throws NumberFormatException. */
	public Device(Item item) {
		supportsMP3 = flag(item, MP3_ATTRIBUTE);
		supportsPolyphonic = flag(item, POLYPHONIC_ATTRIBUTE);
		supportsMonophonic = flag(item, MONOPHONIC_ATTRIBUTE);
		supportsAnimatedGif = flag(item, ANIMATED_GIF_ATTRIBUTE);
		supportsWallpapers = flag(item, WALLPAPERS_ATTRIBUTE);
		supportsVideo = flag(item, VIDEO_ATTRIBUTE);
		supports3GPP = flag(item, THREE_GPP_ATTRIBUTE);
		supportsMPEG4 = flag(item, MPEG4_ATTRIBUTE);
		String widthValue = item.getAttributeSimpleValue(WIDTH_ATTRIBUTE);
		width = widthValue == null ? 0 : Integer.parseInt(widthValue.trim());
	}

	private static boolean flag(Item item, String attribute) {
		return Boolean.parseBoolean(item.getAttributeSimpleValue(attribute));
	}

	public boolean isSupportsMP3() {
		return supportsMP3;
	}

	public boolean isSupportsPolyphonic() {
		return supportsPolyphonic;
	}

	public boolean isSupportsMonophonic() {
		return supportsMonophonic;
	}

	public boolean isSupportsAnimatedGif() {
		return supportsAnimatedGif;
	}

	public boolean isSupportsWallpapers() {
		return supportsWallpapers;
	}

	public boolean isSupportsVideo() {
		return supportsVideo;
	}

	public boolean isSupports3GPP() {
		return supports3GPP;
	}

	public boolean isSupportsMPEG4() {
		return supportsMPEG4;
	}

	/** Screen width in pixels. */
	public int getWidth() {
		return width;
	}
}
