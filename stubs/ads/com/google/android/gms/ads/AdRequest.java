/*
 * Stand-in for the ad service (not rebuilt here): an ad request that only carries what the app
 * sets on it, so the stand-in's log can show it.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Location location;
    private final int gender;

    private AdRequest(Builder builder) {
        location = builder.location;
        gender = builder.gender;
    }

    @Override
    public String toString() {
        String where = location == null ? "none" : location.getLatitude() + "," + location.getLongitude();
        return "location=" + where + " gender=" + gender;
    }

    public static class Builder {
        private Location location;
        private int gender;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
