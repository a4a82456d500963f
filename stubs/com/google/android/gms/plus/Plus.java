// Stand-in for Play services' com.google.android.gms.plus.Plus: people and account data from the connected account.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final String API = "Plus.API";

    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();

    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class People {

        /** The connected account's person, named by the part of its email before '@'. */
        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getAccount();
            if (account == null) {
                return null;
            }
            String name = account.name;
            int at = name.indexOf('@');
            return new Person(at > 0 ? name.substring(0, at) : name);
        }
    }

    public static final class Accounts {

        public String getAccountName(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : account.name;
        }
    }
}
