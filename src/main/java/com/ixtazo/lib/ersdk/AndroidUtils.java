package com.ixtazo.lib.ersdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class AndroidUtils
{
  private AndroidUtils()
  {
  }

  /**
   * Formats a date as ISO-8601 text in UTC, for example 2026-12-10T20:48:05.000Z.
   *
   * @param date the date
   * @return the text
   */
  public static String formatDate(Date date)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }
}
