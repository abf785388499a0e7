// Stand-in for the Google Analytics tracker (not served): records nothing.
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
