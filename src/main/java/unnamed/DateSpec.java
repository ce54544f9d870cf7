/*
 * Parses date-time text in source into year, month, day, hour and minute, converts either those
 * fields or a relative offset into epoch milliseconds, and formats them back to text. parseDate
 * runs before parseTime: each consumes its leading part of source and leaves the rest for the next
 * step. A number that fails to parse sets error to a localized message and leaves its field
 * unchanged, and a later failure replaces an earlier one.
 */
package unnamed;

import java.util.GregorianCalendar;
import java.util.Locale;

final class DateSpec {
   String source;
   int year;
   int month;
   int day;
   int hour;
   int minute;
   /**
    * Zero or more selects the relative form in both toMillis and format.
    */
   int offset = -1;
   char unit = ' ';
   private final GregorianCalendar calendar = new GregorianCalendar(Locale.ENGLISH);
   String error;
   String note;

   DateSpec() {
      // Lenient, so month 13 of 2024 becomes January 2025; weeks start on Monday and week one
      // needs four days.
      this.calendar.setLenient(true);
      this.calendar.setFirstDayOfWeek(2);
      this.calendar.setMinimalDaysInFirstWeek(4);
   }

   final void parseDate() {
      int pos;
      // A dot at index 0 skips the year; two-digit years get 2000 added, so "24" becomes 2024.
      if ((pos = this.source.indexOf('.')) > 0) {
         try {
            this.year = Integer.parseInt(this.source.substring(0, pos).trim());
            if (this.year < 100) {
               this.year += 2000;
            }
         } catch (Exception e) {
            this.error = Messages.getString(269);
         }
      }

      this.source = this.source.substring(pos + 1);
      int nextDot;
      String val;
      if ((nextDot = this.source.indexOf('.')) == -1) {
         if (this.source.isEmpty()) {
            return;
         }

         // One part followed by a time, e.g. "5 13:45": month is the text before the last space
         // ahead of the colon and source keeps " 13:45". Without such a space month is skipped and
         // source is left as it is.
         if ((pos = (val = this.source).indexOf(':')) != -1) {
            if ((pos = val.lastIndexOf(' ', pos)) == -1) {
               val = "";
            } else {
               val = val.substring(0, pos).trim();
               this.source = this.source.substring(pos);
            }
         }

         if (!val.isEmpty()) {
            try {
               this.month = Integer.parseInt(val);
            } catch (Exception e) {
               this.error = Messages.getString(268);
            }
         }

         return;
      } else {
         val = this.source.substring(0, nextDot).trim();
         if (nextDot > 0 && !val.isEmpty()) {
            try {
               this.month = Integer.parseInt(val);
            } catch (Exception e) {
               this.error = Messages.getString(268);
            }
         }

         this.source = this.source.substring(nextDot + 1);
         if (!this.source.isEmpty()) {
            String timeVal;
            // Trace "17 13:45": colon at 5, space at 2, day text "17", source "13:45"; "17:30"
            // splits at the colon instead, leaving ":30".
            if ((pos = (timeVal = this.source).indexOf(':')) != -1) {
               // split before the time part, at the last space ahead of the colon if there is one
               int space;
               if ((space = timeVal.lastIndexOf(' ', pos)) != -1) {
                  pos = space;
               }

               timeVal = timeVal.substring(0, pos);
               this.source = this.source.substring(pos).trim();
            }

            if (!(val = timeVal.trim()).isEmpty()) {
               try {
                  this.day = Integer.parseInt(val);
               } catch (Exception e) {
                  this.error = Messages.getString(267);
               }
            }
         }
      }
   }

   final void parseTime() {
      int pos;
      if ((pos = this.source.indexOf(':')) > 0) {
         try {
            this.hour = Integer.parseInt(this.source.substring(0, pos).trim());
         } catch (Exception e) {
            this.error = Messages.getString(266);
         }
      }

      // With no colon pos is -1, so "45" sets minute 45 only and leaves hour as it is.
      this.source = this.source.substring(pos + 1).trim();
      if (!this.source.isEmpty()) {
         try {
            this.minute = Integer.parseInt(this.source);
         } catch (Exception e) {
            this.error = Messages.getString(265);
         }
      }
   }

   public final long toMillis() {
      this.calendar.setTimeInMillis(System.currentTimeMillis());
      if (this.offset >= 0) {
         // Calendar fields 2, 5, 10, 12 and 1 are month, day of month, hour, minute and year;
         // offset 2 with 'w' goes back 14 days. Any other unit changes nothing.
         switch (this.unit) {
            case 'M':
               this.calendar.add(2, -this.offset);
               break;
            case 'd':
               this.calendar.add(5, -this.offset);
               break;
            case 'h':
               this.calendar.add(10, -this.offset);
               break;
            case 'm':
               this.calendar.add(12, -this.offset);
               break;
            case 'w':
               this.calendar.add(5, -7 * this.offset);
               break;
            case 'y':
               this.calendar.add(1, -this.offset);
         }
      } else {
         // Negative fields keep the current time's value; month is 1-based here but 0-based in the
         // calendar.
         if (this.year >= 0) {
            this.calendar.set(1, this.year);
         }

         if (this.month >= 0) {
            this.calendar.set(2, this.month - 1);
         }

         if (this.day >= 0) {
            this.calendar.set(5, this.day);
         }

         if (this.hour >= 0) {
            this.calendar.set(11, this.hour);
         }

         if (this.minute >= 0) {
            this.calendar.set(12, this.minute);
         }
      }

      // Zeroed in both branches, so every result falls on a whole minute.
      this.calendar.set(13, 0);
      this.calendar.set(14, 0);
      return this.calendar.getTimeInMillis();
   }

   public final String format() {
      StringBuilder out = new StringBuilder();
      if (this.offset >= 0) {
         return out.append(this.offset).append(this.unit).toString();
      } else {
         // Separators appear even for missing parts and numbers are unpadded: year 2024, month 5,
         // day -1, hour 9, minute 5 give "2024.5. 9:5".
         if (this.year >= 0 || this.month >= 0 || this.day >= 0) {
            if (this.year >= 0) {
               out.append(this.year);
            }

            out.append('.');
            if (this.month >= 0) {
               out.append(this.month);
            }

            out.append('.');
            if (this.day >= 0) {
               out.append(this.day);
            }
         }

         if (this.hour >= 0 || this.minute >= 0) {
            if (out.length() > 0) {
               out.append(' ');
            }

            if (this.hour >= 0) {
               out.append(this.hour);
            }

            out.append(':');
            if (this.minute >= 0) {
               out.append(this.minute);
            }
         }

         return out.toString();
      }
   }
}
