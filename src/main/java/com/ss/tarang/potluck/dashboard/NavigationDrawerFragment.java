/*
 * Provides the dashboard's drawer as a list of four fixed entries and routes each tap by its
 * position. Home is marked checked and reported to the hosting activity through
 * NavigationDrawerCallbacks. Profile, Contact Us and Logout each start an activity, and Logout
 * also clears the task and finishes the host. The host must implement the callbacks, because
 * onAttach casts it. The host must also call setUp once the views exist: setUp supplies the drawer
 * so that a selection can close it, and it selects Home straight away.
 */
package com.ss.tarang.potluck.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.user.Login;
import com.ss.tarang.potluck.user.Profile;

/**
 * The dashboard's drawer: Home is shown through the callbacks; Profile, Contact Us and Logout
 * open their screens.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * These positions must match the order of the labels given to the adapter in onCreateView,
     * where "Home" is index 0 and "Logout" is index 3.
     */
    private static final int HOME = 0, PROFILE = 1, CONTACT_US = 2, LOGOUT = 3;

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement NavigationDrawerCallbacks fails here with a
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast to ListView and returned as the fragment's whole view, so the
        // layout's root must be a ListView.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1,
                new String[]{"Home", "Profile", "Contact Us", "Logout"}));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // This returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The id is looked up in the activity, not in this fragment's view. It must name the
        // drawer's container, since closeDrawer and isDrawerOpen use that view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Selecting Home here makes the host load its Home content through the callback as soon as
        // it is set up.
        selectItem(HOME);
    }

    private void selectItem(int position) {
        // Before setUp the layout is null, so a tap skips closing the drawer but is still routed.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        switch (position) {
            case PROFILE:
                Intent launchProfile = new Intent(getActivity(), Profile.class);
                launchProfile.putExtra("isCancel", true);
                startActivity(launchProfile);
                break;
            case CONTACT_US:
                startActivity(new Intent(getActivity(), ContactUs.class));
                break;
            case LOGOUT:
                Intent doLogout = new Intent(getActivity(), Login.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from Login
                // cannot return to the dashboard.
                doLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                doLogout.putExtra("isAppExit", true);
                startActivity(doLogout);
                getActivity().finish();
                break;
            // Of the four entries only Home reaches this branch; any unmatched position is checked
            // in the list and passed to the host.
            default:
                if (mDrawerListView != null) {
                    mDrawerListView.setItemChecked(position, true);
                }
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerItemSelected(position);
                }
        }
    }
}
