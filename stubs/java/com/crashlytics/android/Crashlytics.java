// Stand-in for the Crashlytics kit (not served): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
