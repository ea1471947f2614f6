package info.androidhive.doctorec.helpers;

/**
 * Helpers shared by the screens.
 */
public class Utils {

    /**
     * Turns null, "null", "NULL" and "" into the empty literal "", so callers may compare the
     * result with "" by reference; any other value is returned as it is.
     */
    public static String fixStringData(String dataString) {
        if (dataString == null || "null".equals(dataString) || "NULL".equals(dataString) || "".equals(dataString)) {
            return "";
        }

        return dataString;
    }
}
