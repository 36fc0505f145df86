/*
 * Mutable longitude and latitude pair. Both read 0.0 until set, and LocationService overwrites
 * them in place on every fix.
 */
package cn.com.melvono.hiayi.vo;

public class Location {
    private double mLongitude;
    private double mLatitude;

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }
}
