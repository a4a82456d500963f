// Stand-in for Play services' com.google.android.gms.plus.model.people.Person: a name only, no photo or birthday.
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Image {

        public String getUrl() {
            // Always null here; the SDK returns the photo URL when present.
            return null;
        }
    }

    private final String mDisplayName;

    public Person(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Image getImage() {
        return new Image();
    }

    public String getCurrentLocation() {
        return null;
    }

    public boolean hasBirthday() {
        return false;
    }

    public String getBirthday() {
        return null;
    }
}
