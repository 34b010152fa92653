package com.lantefen.helpdroid.datetime;

import java.util.Date;
import java.util.Locale;

/**
 usage ShamsiCalendar.getCurrentDate();
 **/
public class ShamsiCalendar {
  private int year;
  private int month;
  private int day;

  /**
   * Converts today's local Gregorian date to year, month and day. Every year divisible by four is
   * treated as leap.
   */
  private ShamsiCalendar() {
    Date date = new Date();
    int gy, gm, gd, gDayNo, jd, sal_a;
    gy = date.getYear() + 1900;
    gm = date.getMonth() + 1;
    gd = date.getDate();
    // These are days before each month's first day. jdm adds February 29.
    int[] gdm = new int[]{0,31,59,90,120,151,181,212,243,273,304,334};
    int[] jdm = new int[]{0,31,60,91,121,152,182,213,244,274,305,335};
    if ((gy % 4) == 0) {
      // it is leap-year
      gDayNo = jdm[gm - 1] + gd;
      sal_a = gy < 1996 ? 80 : 79;
    } else {
      // it is not leap-year
      gDayNo = gdm[gm - 1] + gd;
      sal_a = 79;
    }
    if (gDayNo <= sal_a) {
      // days before the Persian new year belong to the last three months of the previous Persian year
      gDayNo += ((gy % 4) == 1 && gy > 1996) ? 11 : 10;
      if (gDayNo % 30 == 0) {
        this.month = (gDayNo / 30) + 9;
        this.day = 30;
      } else {
        this.month = (gDayNo / 30) + 10;
        this.day = gDayNo % 30;
      }
      this.year = gy - 622;
    } else {
      //in one chunk of year from 21 Mar until the end of that year
      gDayNo = gDayNo - sal_a;
      if (gDayNo <= 186) {
        // this chunk of year consists of six months of thirty-one days
        if (gDayNo % 31 == 0) {
          this.month = (gDayNo / 31);
          jd = 31;
        } else {
          this.month = (gDayNo / 31) + 1;
          jd = gDayNo % 31;
        }
      } else {
        // this chunk of year consists of six months of thirty days
        gDayNo = gDayNo - 186;
        if (gDayNo % 30 == 0) {
          this.month = (gDayNo / 30) + 6;
          jd = 30;
        } else {
          this.month = (gDayNo / 30) + 7;
          jd = gDayNo % 30;
        }
      }
      this.day = jd;
      this.year = gy - 621;
    }
  }

  public static String getCurrentDate(){
    Locale locale = new Locale("en_US");
    ShamsiCalendar shamsiCalendar  = new ShamsiCalendar();
    // Month and day are zero-padded, e.g. "1402/01/01".
    return String.valueOf(shamsiCalendar.year) + "/" + String.format(locale, "%02d", shamsiCalendar.month) + "/" + String.format(locale, "%02d", shamsiCalendar.day);
  }
}
