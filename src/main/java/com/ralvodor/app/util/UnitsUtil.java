package com.ralvodor.app.util;

import android.content.Context;

import com.ralvodor.app.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Utility class for working with different unit systems
 */
public class UnitsUtil {
    public static final double MI_TO_M = 1609.344;
    public static final double M_TO_FT = 3.2808399;
    public static final double KM_TO_MI = 0.621371192;
    /**
     * The same ratio as KM_TO_MI, written with more digits.
     */
    public static final double KMH_TO_MPH = 0.6213711931818182;
    public static final double MI_TO_FEET = 5280;
    /**
     * Equals pi / 180, so degrees times this gives radians.
     */
    public static final double TO_RADIANS = 0.01745329251994329576923690768489;

    /**
     * Convert a weight value to kilograms
     *
     * @param context   parent context, used to determine user's preferred weight units
     * @param weight    weight value in user's preferred units
     * @return          weight value converted to kilograms
     */
    public static float convertWeightToKilograms(Context context, int weight) {
        SettingsHelper prefs = SettingsHelper.getInstance(context);
        final int weightScaleCode = prefs.getWeightUnitsValue(context);
        // Codes follow the SettingsHelper entry order. 2.2 pounds per kilogram is an
        // approximation, e.g. 220 lb gives 100 kg.
        if (weightScaleCode == 0) {
            return weight / 2.2f;
        }
        else if (weightScaleCode == 1) {
            return weight;
        }
        else {
            // Any other code gives 0 instead of throwing.
            return 0.0f;
        }
    }

    /**
     * Convert a distance value to meters
     *
     * @param context   parent context, used to determine user's preferred distance units
     * @param distance  distance value in user's preferred units
     * @param isShortDist    true if short distance - one which can do in a workout, such distance interval
     * @return          distance value converted to meters
     */
    public static float convertDistanceToMeters(Context context, boolean isShortDist,
                                                float distance) {
        if (isShortDist) {
            SettingsHelper prefs = SettingsHelper.getInstance(context);
            final int distScaleCode = prefs.getShortDistUnitsValue(context);
            if (distScaleCode == 0) {
                // 0.9144 meters per yard, e.g. 100 yd gives 91.44 m.
                return 0.9144f * distance;
            }
            else if (distScaleCode == 1) {
                return distance;
            }
            else {
                return 0.0f;
            }
        }
        else {
            SettingsHelper prefs = SettingsHelper.getInstance(context);
            final int distScaleCode = prefs.getDistUnitsValue(context);
            if (distScaleCode == 0) {
                // The same factor as MI_TO_M, e.g. 5 mi gives 8046.72 m.
                return 1609.344f * distance;
            }
            else if (distScaleCode == 1) {
                return distance * 1000;
            }
            else {
                return 0.0f;
            }
        }
    }

    /**
     * Convert a a distance value from meters to the user's preferred units
     *
     * @param context   parent context, used to determine user's preferred distance units
     * @param meters    distance value in meters
     * @param isShortDist  if true, use short distance option, i.e., a distance you might do in a workout, not a running course
     * @return          distance value in user's preferred units
     */
    public static float convertMetersToPreferredDistance(Context context, boolean isShortDist,
                                                float meters) {
        if (isShortDist) {
            SettingsHelper prefs = SettingsHelper.getInstance(context);
            final int distScaleCode = prefs.getShortDistUnitsValue(context);
            if (distScaleCode == 0) {
                // 1.0936133 yards per meter, the inverse of 0.9144, e.g. 91.44 m gives about 100
                // yd.
                return 1.0936133f * meters;
            }
            else if (distScaleCode == 1) {
                return meters;
            }
            else {
                return 0.0f;
            }
        }
        else {
            SettingsHelper prefs = SettingsHelper.getInstance(context);
            final int distScaleCode = prefs.getDistUnitsValue(context);
            if (distScaleCode == 0) {
                // The inverse of convertDistanceToMeters, e.g. 8046.72 m gives 5 mi.
                return meters / 1609.344f;
            }
            else if (distScaleCode == 1) {
                return meters/1000;
            }
            else {
                return 0.0f;
            }
        }
    }

    /**
     * Get a string representation of a distance in meters displayed with two decimal places
     *
     * @param context     parent context, used to determine user's preferred distance units
     * @param isShortDist if true, use the short distance units
     * @param meters      distance in meters to convert to a display string in user's preferred
     *                    distance units
     * @return            string representation of distance to display to user in measurement system
     *                    of their preference. Note will only create two decimal places, so will
     *                    possibly round up/down
     */
    public static String distanceStringFromMeters(Context context, boolean isShortDist,
                                                  float meters, Locale locale) {
        float distance = convertMetersToPreferredDistance(context, isShortDist, meters);
        return floatRoundedToTwo(locale, distance);
    }

    /**
     * Get a string representation of a double displayed with two decimal places
     *
     * @param locale  locale used to determine decimal format
     * @param d       value to round to two places
     * @return     string representation of double rounded to two decimal places
     */
    public static String floatRoundedToTwo(Locale locale, double d) {
        // The pattern always prints two decimals, and DecimalFormat rounds half-even by default.
        // The locale picks the separator, e.g. 3.14159 prints "3,14" under a German locale.
        DecimalFormat twoDec = new DecimalFormat("0.00", new DecimalFormatSymbols(locale));
        return twoDec.format(d);
    }

    /**
     * Parse a locale specific string as a float
     *
     * @param locale   locale used to determine decimal format
     * @param str      float value
     * @return         float represented by string
     */
    public static float parseFloatInLocale(Locale locale, String str) {
        float f = 0;
        // Text that cannot be read from its start returns 0. Trailing characters after a number
        // are ignored, e.g. "1.5km" gives 1.5.
        DecimalFormat twoDec = new DecimalFormat("0.00", new DecimalFormatSymbols(locale));
        try {
            f = twoDec.parse(str).floatValue();
        } catch (ParseException pe) {
            // ignore
        }
        return f;
    }

    /**
     * Get string to display to user for time (in a workout, alloted time, ...) in seconds
     *
     * @param seconds   seconds to display
     * @return          string to display for secs in format 00:00 or 00:00:00
     */
    public static String timeDisplayFromSeconds(int seconds) {
        // e.g. 3725 gives "1:02:05" and 125 gives "2:05". Minutes are padded only when hours are
        // shown.
        final int hours =  seconds / 3600;
        final int minutes = (seconds % 3600) / 60;
        final int secs = seconds%60;
        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
            if (minutes < 10) { sb.append("0"); }
        }
        sb.append(minutes);
        sb.append(":");
        if (secs < 10) { sb.append("0"); }
        sb.append(secs);
        return sb.toString();
    }

    /**
     * Get a string display of average pace for a run/walk
     *
     * @param context         parent context
     * @param durationSeconds duration of run/walk in seconds
     * @param distanceMeters  distance of run/walk in meters
     * @return                string showing pace in user's preferred distance units
     */
    public static String averagePaceDisplay(Context context, long durationSeconds, float distanceMeters) {
        int avgPace = 0;
        // Zero distance or duration skips the division and shows "---".
        if (distanceMeters != 0 && durationSeconds != 0) {
            if (SettingsHelper.getInstance(context).getDistUnitsValue(context) == 0) {
                // Seconds per mile, e.g. 1800 s over 8046.72 m is 5 mi, giving 360 s, shown as
                // "6:00". A pace that truncates to 0 also shows "---".
                avgPace = (int) ((float) durationSeconds / (distanceMeters / MI_TO_M));
            } else {
                // Seconds per kilometer, e.g. 1800 s over 5000 m gives 360 s.
                avgPace = (int) ((float) durationSeconds / (distanceMeters / 1000.0));
            }
        }
        return avgPace == 0 ? "---" : UnitsUtil.timeDisplayFromSeconds(avgPace);
    }

    /**
     * Get elevation display
     *
     * @param context parent context
     * @param elevation elevation in meters
     * @return string showing elevation based on user's preferred distance units
     */
    public static String elevationDisplay(Context context, double elevation) {
        final String value;
        // An elevation of exactly 0 shows "---" rather than "0".
        if (elevation == 0) {
            value = "---";
        } else {
            if (SettingsHelper.getInstance(context).getDistUnitsValue(context) == 0) {
                // Truncates toward zero, e.g. 100 m gives 328 ft.
                value = String.valueOf( (int) (elevation*UnitsUtil.M_TO_FT)) + context.getString(R.string.ls__1_ft_);
            } else {
                value = String.valueOf( (int) elevation) + context.getString(R.string.ls__1_m_);
            }
        }
        return value;
    }

    /**
     * Get speed display
     *
     * @param context parent context
     * @param metersPerSecond speed in meters per second
     * @return string showing speed based on user's preferred distance units
     */
    public static String speedDisplay(Context context, float metersPerSecond) {
        final String value;
        if (metersPerSecond == 0) {
            value = "---";
        } else {
            if (SettingsHelper.getInstance(context).getDistUnitsValue(context) == 0) {
                // Multiply by 2.23693629 for mph or 3.6 for km/h, e.g. 10 m/s gives "36.00" km/h.
                // Formatting uses the default locale, not one passed in.
                value = floatRoundedToTwo(Locale.getDefault(), metersPerSecond * 2.23693629) + context.getString(R.string.ls_mph);
            } else {
                value = floatRoundedToTwo(Locale.getDefault(), metersPerSecond * 3.6) + context.getString(R.string.ls_kmph);
            }
        }
        return value;
    }
}
