/*
 * Hosts the dashboard: the activity wires a navigation drawer whose selection swaps in a
 * HomeFragment, and it restores the action bar title when the drawer is closed. The fragment, each
 * time it starts, posts the same device JSON to two web services. One response fills the counters
 * behind the Custom Deals and Book Your Table labels. The other stores hour limits in shared
 * preferences. Tile clicks open a booking screen or a restaurant list, depending on those
 * counters, when the last dashboard call succeeded. Otherwise a click repeats both calls and
 * leaves navigation to the dashboard callback, keyed by a type tag.
 */
package com.ss.tarang.potluck.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.bookmytable.BookMyTableBooking;
import com.ss.tarang.potluck.bookmytable.BookMyTableRestaurants;
import com.ss.tarang.potluck.customdeals.CustomDealsBooking;
import com.ss.tarang.potluck.customdeals.CustomDealsRestaurants;
import com.ss.tarang.potluck.exclusiveoffers.ExclusiveRestaurants;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private static final String LOG_TAG = Dashboard.class.getSimpleName();

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	private HomeFragment mHomeFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		// The drawer fragment is declared in the layout, so it exists once setContentView has
		// returned and can be set up against the drawer layout.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		mHomeFragment = HomeFragment.newInstance(position + 1);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, mHomeFragment)
				.commit();
	}

	public void onSectionAttached(int number) {
		// Only section 1 changes the title; any other number leaves mTitle at its previous value,
		// at first the activity title.
		switch (number) {
			case 1:
				mTitle = getString(R.string.title_activity_dashboard);
				break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public void onBackPressed() {
		// finish() after the default back handling makes sure the dashboard is closed even when
		// the default handling does not close it.
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isSuccess;
		// The dashboard menu and title are applied only while the drawer is closed; while it is
		// open the superclass builds the menu instead.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.dashboard, menu);
			restoreActionBar();
			isSuccess = true;
		} else {
			isSuccess = super.onCreateOptionsMenu(menu);
		}
		return isSuccess;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccess;

		if (item.getItemId() == R.id.notification) {
			Intent launchNotification = new Intent(this, LocalNotification.class);
			startActivity(launchNotification);
			isSuccess = true;
		} else {
			isSuccess = super.onOptionsItemSelected(item);
		}
		return isSuccess;
	}

	/**
	 * Dashboard tiles plus the network calls behind them; allowNavigation records whether the last
	 * dashboard call succeeded and decides whether a click navigates at once or first retries the
	 * calls.
	 */
	public static class HomeFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Holds the OS version details.
		 */
		private String osVersion = "Android " + Build.VERSION.RELEASE;

		private WebServiceCall service;
		/**
		 * cDReq and bTreq choose between the booking screen and the restaurant list, while
		 * cDResponse and bTConfirm feed the two labels; all start at 0 and keep their last parsed
		 * value when the server sends an empty string.
		 */
		private int cDResponse = 0;
		private int bTresponse = 0;
		private int bTConfirm = 0;
		private int cDReq = 0;
		private int bTreq = 0;

		/**
		 * Starts true, so a tile tapped before the first dashboard response navigates with zero
		 * counts, which opens the restaurant lists.
		 */
		private boolean allowNavigation = true;

		TextView tv_cdResponse;
		TextView tv_btResponse;

		LinearLayout cdlayout;
		LinearLayout btLayout;
		LinearLayout eoLayout;

		/**
		 * Assigned in onStart before the requests go out, so the config callback always has an
		 * opened preferences file to write into.
		 */
		public SharedPreferences mPref;
		private AlertDialog dialog;

		private RecyclerView rv_dashboard;
		private List<DashboardMenu> menuList;
		private com.ss.tarang.potluck.adapters.MenuRvAdapter adapter;

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static HomeFragment newInstance(int sectionNumber) {
			HomeFragment fragment = new HomeFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

			tv_cdResponse = (TextView) rootView.findViewById(R.id.cdNewResponses);
			tv_btResponse = (TextView) rootView.findViewById(R.id.btNewResponses);

			cdlayout = (LinearLayout) rootView.findViewById(R.id.cdlayout);
			btLayout = (LinearLayout) rootView.findViewById(R.id.btLayout);
			eoLayout = (LinearLayout) rootView.findViewById(R.id.eoLayout);

			cdlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With no connectivity only the dialog is shown; neither navigation nor the
					// retry happens.
					if (Utils.hasInternetConnectivity(getActivity())) {

						if (allowNavigation == false) {

							// The "CD" tag makes the dashboard callback perform this tile's
							// navigation once a successful response arrives.
							requestForDashboarddetails(inputForDashboardDetails(), "CD");
							requestForGettingConfigValues(inputForGettingConfigValues());

						} else {

							Intent launch = null;

							// A positive request count, for example "2" from the server, opens the
							// bookings; 0 opens the restaurant list.
							if (cDReq > 0) {
								launch = new Intent(getActivity(), CustomDealsBooking.class);
							} else {

								launch = new Intent(getActivity(), CustomDealsRestaurants.class);
							}

							launch.putExtra("navigationMode", "dashboard");
							if (launch != null) {
								startActivity(launch);
							}
						}
					} else {
						dialog = Utils.getAlertDialog(getActivity(), "No internet connection", getString(R.string.network_msg));
						dialog.show();
					}

				}
			});

			btLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Utils.hasInternetConnectivity(getActivity())) {

						if (allowNavigation == false) {

							// Same retry path as the Custom Deals tile, tagged "BT" so the
							// callback opens a Book Your Table screen.
							requestForDashboarddetails(inputForDashboardDetails(), "BT");
							requestForGettingConfigValues(inputForGettingConfigValues());

						} else {

							Intent launch = null;

							if (bTreq > 0) {
								launch = new Intent(getActivity(), BookMyTableBooking.class);
							} else {
								launch = new Intent(getActivity(), BookMyTableRestaurants.class);
							}

							launch.putExtra("navigationMode", "dashboard");
							if (launch != null) {
								startActivity(launch);
							}
						}
					} else {
						dialog = Utils.getAlertDialog(getActivity(), "No internet connection", getString(R.string.network_msg));
						dialog.show();
					}

				}
			});

			eoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.hasInternetConnectivity(getActivity())) {

						if (allowNavigation == false) {

							// Tagged "EO"; on success the callback opens the exclusive restaurant
							// list without checking any counter.
							requestForDashboarddetails(inputForDashboardDetails(), "EO");
							requestForGettingConfigValues(inputForGettingConfigValues());

						} else {

							Intent launch = new Intent(getActivity(), ExclusiveRestaurants.class);

							if (launch != null) {
								startActivity(launch);
							}
						}
					} else {
						dialog = Utils.getAlertDialog(getActivity(), "No internet connection", getString(R.string.network_msg));
						dialog.show();
					}
				}
			});

			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((Dashboard) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER));
			// The web service client is created once per fragment instance and reused across
			// reattachments.
			if (service == null) {
				service = new WebServiceCall(activity);
			}
		}

		@Override
		public void onStart() {
			super.onStart();

			mPref = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

			// The empty type refreshes the counters and labels without navigating anywhere.
			requestForDashboarddetails(inputForDashboardDetails(), "");
			requestForGettingConfigValues(inputForGettingConfigValues());
		}

		/**
		 * This method creates input data for getting config values.
		 */
		public String inputForGettingConfigValues() {
			// Returns null if building the JSON throws; on success the body is
			// {"RequestData":{"BaseData":{"IMEI","OsVersion","AppVersion"}}}.
			String input = null;
			try {
				JSONObject requestpacket = new JSONObject();
				JSONObject requestData = new JSONObject();

				// creating the base data json object
				JSONObject baseData = new JSONObject();

				/**
				 * puttiing base data values
				 */
				baseData.put("IMEI", Utils.getIMEI(getActivity()));
				baseData.put("OsVersion", osVersion);
				baseData.put("AppVersion", getString(R.string.app_version));

				// holding base data in request param.
				requestData.put("BaseData", baseData);

				requestpacket.put("RequestData", requestData);

				input = requestpacket.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return input;
		}

		/**
		 * This method requests the service call for getting config values.
		 */
		public void requestForGettingConfigValues(String input) {
			String url = WebServiceUrl.GETTING_CONFIG_VALUES;
			service.triggerWebServiceCall(url, input,
					new ServiceCallback() {

						@Override
						public void SuccessCallbak(String resp) {
							if (resp != null) {
								try {
									JSONObject responsePacket = new JSONObject(resp);
									// Only the code 11111 counts as success; any other code is
									// just logged and the stored limits are left unchanged.
									if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {

										JSONArray configData = responsePacket.getJSONObject("ResponseData").getJSONArray("ConfigData");
										if (configData.length() > 0) {

											for (int i = 0; i < configData.length(); i++) {

												JSONObject perConfig = configData.getJSONObject(i);

												SharedPreferences.Editor editor = mPref.edit();

												// Each key is read only at its fixed position: index
												// 0 holds BTMINHOURS, 1 CDMINHOURS, 2 CDMAXHOURS, 3
												// BTMAXHOURS; entries past index 3 are ignored. For
												// example, an entry 0 of {"BTMINHOURS":"4"} stores
												// the int 4. An empty string keeps the old value,
												// and a missing key or non-numeric text throws and
												// is logged.
												if (i == 0 && !perConfig.getString("BTMINHOURS").equalsIgnoreCase("")) {
													editor.putInt("BTMINHOURS", Integer.parseInt(perConfig.getString("BTMINHOURS")));
												} else if (i == 1 && !perConfig.getString("CDMINHOURS").equalsIgnoreCase("")) {
													editor.putInt("CDMINHOURS", Integer.parseInt(perConfig.getString("CDMINHOURS")));
												} else if (i == 2 && !perConfig.getString("CDMAXHOURS").equalsIgnoreCase("")) {
													editor.putInt("CDMAXHOURS", Integer.parseInt(perConfig.getString("CDMAXHOURS")));
												} else if (i == 3 && !perConfig.getString("BTMAXHOURS").equalsIgnoreCase("")) {
													editor.putInt("BTMAXHOURS", Integer.parseInt(perConfig.getString("BTMAXHOURS")));
												}
												// apply() runs once per entry, so values stored
												// before a failing entry remain saved.
												editor.apply();
											}
										}
									} else {

										Log.e(LOG_TAG, "Config data problem");

									}

								} catch (Exception e) {
									e.printStackTrace();

									Log.e(LOG_TAG, "Config data problem");

								}
							}
						}


						@Override
						public void ErrorCallbak(String resp) {
						}

						@Override
						public void loginInToContinue() {
							// On a session that needs a fresh login, Splash is restarted in a new
							// cleared task with isAppExit set, and this activity is finished.
							Intent doLogout = new Intent(getActivity(), Splash.class);
							doLogout.putExtra("isAppExit", true);
							doLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(doLogout);
							getActivity().finish();
						}
					}, "", true);
		}

		/**
		 * Builds exactly the same body as inputForGettingConfigValues and also returns null if
		 * building fails.
		 */
		public String inputForDashboardDetails() {
			String input = null;

			try {

				JSONObject requestPacket = new JSONObject();
				JSONObject requestData = new JSONObject();

				// creating the base data json object
				JSONObject baseData = new JSONObject();

				/**
				 * puttiing base data values
				 */
				baseData.put("IMEI", Utils.getIMEI(getActivity()));
				baseData.put("OsVersion", osVersion);
				baseData.put("AppVersion", getString(R.string.app_version));

				// holding base data in request param.
				requestData.put("BaseData", baseData);

				requestPacket.put("RequestData", requestData);

				input = requestPacket.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return input;
		}

		public void requestForDashboarddetails(String input, final String type) {

			String url = WebServiceUrl.DASHBOARD_DETAILS;
			service.triggerWebServiceCall(url, input,
					new ServiceCallback() {

						@Override
						public void SuccessCallbak(String resp) {
							if (resp != null) {
								try {

									JSONObject responsePacket = new JSONObject(resp);
									if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {

										// Set before the counts are parsed, so it remains true
										// even when a later parse throws into the timeout dialog.
										allowNavigation = true;

										// All four values live under
										// ResponseData.DashboardData.DashboardDetails, in the CD
										// and BT objects; a missing key throws a JSONException and
										// leads to the timeout dialog.
										String cDResponse_str = responsePacket.getJSONObject("ResponseData").getJSONObject("DashboardData")
												.getJSONObject("DashboardDetails").getJSONObject("CD").getString("Response");

										String bTConfirm_str = responsePacket.getJSONObject("ResponseData").getJSONObject("DashboardData")
												.getJSONObject("DashboardDetails").getJSONObject("BT").getString("Confirm");

										String cdReq_str = responsePacket.getJSONObject("ResponseData").getJSONObject("DashboardData")
												.getJSONObject("DashboardDetails").getJSONObject("CD").getString("Request");

										String btReq_str = responsePacket.getJSONObject("ResponseData").getJSONObject("DashboardData")
												.getJSONObject("DashboardDetails").getJSONObject("BT").getString("Request");

										// Each request count is parsed when it is given; a
										// non-numeric value throws, skips the counter and label
										// updates below and shows the timeout dialog.
										if (cdReq_str != null || btReq_str != null) {

											if (!cdReq_str.equalsIgnoreCase("")) {
												cDReq = Integer.parseInt(cdReq_str);
											}
											if (!btReq_str.equalsIgnoreCase("")) {
												bTreq = Integer.parseInt(btReq_str);
											}
										}

										if (cDResponse_str != null) {

											if (!cDResponse_str.equalsIgnoreCase("")) {
												cDResponse = Integer.parseInt(cDResponse_str);
											}

											if (!bTConfirm_str.equalsIgnoreCase("")) {
												bTConfirm = Integer.parseInt(bTConfirm_str);

											}
										}

										// For example, cDResponse 3 gives "(3)New Responses".
										tv_cdResponse.setText("(" + cDResponse + ")" + "New Responses");
										tv_btResponse.setText("(" + bTConfirm + ")" + "New Responses");

										// The type tag selects the navigation: "CD" and "BT"
										// choose between bookings and restaurants using the counts
										// just parsed, "EO" opens exclusive offers, and the empty
										// tag from onStart does nothing more.
										if (type.equalsIgnoreCase("CD")) {

											Intent launch = null;

											if (cDReq > 0) {
												launch = new Intent(getActivity(), CustomDealsBooking.class);
											} else {

												launch = new Intent(getActivity(), CustomDealsRestaurants.class);
											}

											launch.putExtra("navigationMode", "dashboard");
											if (launch != null) {
												startActivity(launch);
											}

										} else if (type.equalsIgnoreCase("BT")) {

											Intent launch = null;

											if (bTreq > 0) {
												launch = new Intent(getActivity(), BookMyTableBooking.class);
											} else {
												launch = new Intent(getActivity(), BookMyTableRestaurants.class);
											}

											launch.putExtra("navigationMode", "dashboard");
											if (launch != null) {
												startActivity(launch);
											}

										} else if (type.equalsIgnoreCase("EO")) {

											Intent launch = new Intent(getActivity(), ExclusiveRestaurants.class);
											if (launch != null) {
												startActivity(launch);
											}
										}
									} else {

										// A non-success code blocks direct navigation, so the next
										// tile click retries; the server's ResponseText is shown
										// as the message.
										allowNavigation = false;
										dialog = Utils.getAlertDialog(getActivity(), "Dashboard Error", responsePacket.getString("ResponseText"));
										dialog.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									dialog = Utils.getAlertDialog(getActivity(),
											getString(R.string.server_timeout_header),
											getString(R.string.server_timeout_msg));
									dialog.show();
								}
							} else {
								// A null response is handled like a failure: direct navigation is
								// blocked and the timeout dialog is shown.
								allowNavigation = false;
								dialog = Utils.getAlertDialog(getActivity(),
										getString(R.string.server_timeout_header),
										getString(R.string.server_timeout_msg));
								dialog.show();
							}
						}


						@Override
						public void ErrorCallbak(String resp) {
							try {
								allowNavigation = false;
								// Uses the variant of the alert dialog that takes the extra false
								// argument, unlike the other failure paths here.
								dialog = Utils.getAlertDialogWithFinish(getActivity(),
										getString(R.string.server_timeout_header),
										getString(R.string.server_timeout_msg),
										false);
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void loginInToContinue() {
							Intent doLogout = new Intent(getActivity(), Splash.class);
							doLogout.putExtra("isAppExit", true);
							doLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(doLogout);
							getActivity().finish();
						}
					}, "", false);
		}

		private void initializeData() {
			// Builds three rows: Custom Deals, Book Your Table and Dine-In Offers, the first two
			// with a team size range and a zero response label.
			menuList = new ArrayList<>();
			menuList.add(new DashboardMenu("Custom Deals", "Minimum Team Size(20 and above)", R.drawable.custom_deals_icon, "(0)New Responses"));
			menuList.add(new DashboardMenu("Book Your Table", "Minimum Team Size(5 - 19)", R.drawable.book_your_table_icon, "(0)New Responses"));
			menuList.add(new DashboardMenu("Dine-In Offers", "", R.drawable.exclusive_offers_icon, ""));
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// A dialog still showing after the fragment leaves its activity would leak its window,
			// so it is dismissed here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * A non-static inner class, so each instance keeps a reference to its HomeFragment; it
		 * holds the display text and icon resource for one dashboard row.
		 */
		public class DashboardMenu {
			public String menuName;
			public int menuIcon;
			public String teamSize;
			public String responses;

			DashboardMenu(String menuName, String teamSize, int menuIcon, String responses) {
				this.menuName = menuName;
				this.teamSize = teamSize;
				this.menuIcon = menuIcon;
				this.responses = responses;
			}
		}
	}
}
