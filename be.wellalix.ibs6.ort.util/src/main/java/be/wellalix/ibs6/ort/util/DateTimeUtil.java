/*
 * Formats the current local time as year-month-day_hour.minute.second, reading each field from one
 * Calendar instance and zero-padding it to two digits in getCode.
 */
package be.wellalix.ibs6.ort.util;

import java.util.Calendar;

public class DateTimeUtil {

  public static String getTimeStamp() {
    Calendar c = Calendar.getInstance();
    StringBuilder sb = new StringBuilder();
    sb.append(getCode(c, Calendar.YEAR)).append("-");
    sb.append(getCode(c, Calendar.MONTH)).append("-");
    sb.append(getCode(c, Calendar.DAY_OF_MONTH)).append("_");
    sb.append(getCode(c, Calendar.HOUR_OF_DAY)).append(".");
    sb.append(getCode(c, Calendar.MINUTE)).append(".");
    sb.append(getCode(c, Calendar.SECOND));
    return sb.toString();
  }

  private static String getCode(Calendar c, int field) {
    String code = null;
    if (field ==  Calendar.MONTH) {
      // Calendar months start at zero, so March reads 2, becomes 3 here and "03" after padding.
      code = String.valueOf(c.get(field) + 1);
    } else {
      code = String.valueOf(c.get(field));
    }
    if (code.length() < 2) {
      code = "0" + code;
    }
    return code;
  }
}
