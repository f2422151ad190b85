package pkg_graphic;

import java.util.Locale;

public class Format {
	// Locale.ROOT keeps the point, so the Market amount field parses back with Float.parseFloat.
	public static String gstr(float value) {
		return gstr((double)value);
	}

	public static String gstr(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	public static String gstr_percent(float value) {
		return gstr(value * 100.0) + "%";
	}
}
