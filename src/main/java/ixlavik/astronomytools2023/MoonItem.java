/*
 * Holds the display strings, phase bitmap and date for one cell of the moon calendar grid. The
 * full constructor describes a day. The no-argument one makes a padding cell with null image and
 * date and empty strings, and MoonActivity2 relies on that null date to ignore taps on padding
 * cells. Fields are package-visible and are also reachable through the accessors.
 */
package ixlavik.astronomytools2023;

import android.graphics.Bitmap;

import java.util.Date;

public class MoonItem {
    Bitmap image;
    String datestring;
    String rise;
    String set;
    String illum;
    Date date;

    public MoonItem(final Bitmap image, final Date date, final String datestring, final String rise, final String set, final String illum) {
        this.image = image;
        this.date = date;
        this.datestring = datestring;
        this.rise = rise;
        this.set = set;
        this.illum = illum;
    }

    public MoonItem() {
        this.image = null;
        this.date = null;
        this.datestring = "";
        this.rise = "";
        this.set = "";
        this.illum = "";
    }

    public Bitmap getImage() {
        return image;
    }
    public void setImage(Bitmap image) {
        this.image = image;
    }
    public String getDatestring() {
        return datestring;
    }
    public Date getDate() {
        return date;
    }

    public void setDatestring(String date) {
        this.datestring = date;
    }
    public String getRise() {
        return rise;
    }
    public void setRise(String rise) {
        this.rise = rise;
    }
    public String getSet() {
        return set;
    }
    public void setSet(String set) {
        this.set = set;
    }
    public String getIllum() {
        return illum;
    }
    public void setIllum(String illum) {
        this.illum = illum;
    }
}
