// Stand-in for the Facebook SDK's com.facebook.Profile; the app only names it in ProfileTracker.
package com.facebook;

public class Profile {
}
