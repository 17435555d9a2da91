// Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
package com.baidu.location;

/** One fix: coordinates, city and address line, and the kind of fix (locType). */
public class BDLocation {
    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made (no provider had a location). */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network (or any non-GPS) provider. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** City name from the geocoder, or null when unknown. */
    public String getCity() {
        return city;
    }

    /** Address line from the geocoder, or null when unknown. */
    public String getAddrStr() {
        return addrStr;
    }
}
