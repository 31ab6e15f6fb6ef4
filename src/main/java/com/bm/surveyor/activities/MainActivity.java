/*
 * Runs the surveyor's main screen. A side drawer holds an expandable menu, built by
 * prepareListData, and the pick made there decides which content fragment fills the frame
 * container. Each goTo method replaces that fragment, adds the transaction to the back stack,
 * shows or hides the add button and closes the drawer. The child-click handler records
 * selectedFrag and selectedChild, and the refresh icon, the add button and the back handler read
 * them later to rebuild the same screen. When a storage permission request returns, the result is
 * sent to whichever fragment in the container asked for an export.
 */
package com.bm.surveyor.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.ui.AppBarConfiguration;

import com.bm.surveyor.R;
import com.bm.surveyor.adapters.ExpandListAdapter;
import com.bm.surveyor.constants.RequestCode;
import com.bm.surveyor.fragments.ExportFragment;
import com.bm.surveyor.fragments.HomeFragment;
import com.bm.surveyor.fragments.HomeFragmentAset;
import com.bm.surveyor.fragments.HomeFragmentNasional;
import com.bm.surveyor.fragments.HomeFragmentProvinsi;
import com.bm.surveyor.fragments.RekapFragment;
import com.bm.surveyor.utils.FormatString;
import com.bm.surveyor.utils.PreferenceClass;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private AppBarConfiguration mAppBarConfiguration;
    private DrawerLayout drawer;
    private TextView mTextViewUserNama;
    public TextView subTextTilte;
    private NavigationView navigationView;
    private ExpandListAdapter listAdapter;
    private ExpandableListView expListView;
    private ArrayList<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    /**
     * Label handed to every list fragment built by the goTo methods. It is replaced with the
     * picked child's text before navigation. Its starting value matches the national-road screen
     * that onCreate opens first.
     */
    private String subtitle = "Jalan Nasional";
    private FloatingActionButton fab;
    private ImageView refresh;
    private OnBackPressedCallback callback;

    private static final String TAG = MainActivity.class.getSimpleName();
    private String jenis_aset;
    private HomeFragment homeFragment;
    private HomeFragmentNasional homeFragmentNasional;
    private HomeFragmentProvinsi homeFragmentProvinsi;
    private HomeFragmentAset homeFragmentAset;
    /**
     * Child index of the last drawer pick. For group 1 it is the UPT index, 0 to 10, passed on as
     * idupt. For group 2 it is the asset type, 0 to 2.
     */
    int selectedChild;
    /**
     * Group index of the last drawer pick. It starts at 0 to match the national-road screen shown
     * on launch, and the back handler resets it to 0.
     */
    int selectedFrag =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        init(2);
        fab = findViewById(R.id.fab);
        refresh = findViewById(R.id.ivRefresh);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // The white colour filter in SRC_IN mode keeps the icon's shape but paints every visible
        // pixel white.
        Drawable toggleIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dehaze_black_24dp, null);
        if (toggleIcon != null) {
            toggleIcon.setColorFilter(new PorterDuffColorFilter(ResourcesCompat.getColor(getResources(), android.R.color.white, null), PorterDuff.Mode.SRC_IN));
            toolbar.setNavigationIcon(toggleIcon);
        }
        else throw new AssertionError();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // The user name is shown in header view 0 of the NavigationView, not in the activity
        // layout.
        TextView navUsername = navigationView.getHeaderView(0).findViewById(R.id.textViewUserName);
        navUsername.setText(PreferenceClass.getUser_name());
        subTextTilte = findViewById(R.id.subTextTitle);

        // preparing list data
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        expListView = findViewById(R.id.left_drawer);

        // Both collections have to be filled before the adapter is built from them, so this call
        // comes first.
        prepareListData(listDataHeader, listDataChild);

        listAdapter = new ExpandListAdapter(this, listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the ExpandableListView expand or collapse the group as it
                // normally would.
                return false;
            }
        });
        // keep only one group expanded at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // The value -1 means no group has been expanded yet. For example, opening group 2
            // while group 0 is open collapses group 0 and stores 2.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Stored before the branch below, so a Logout pick also sets selectedFrag to 4.
                selectedFrag = groupPosition;
                selectedChild = childPosition;
                // Shows the header and child joined by a colon, for example "Peta Polygon Aset :
                // Bangunan".
                Toast.makeText(getApplicationContext(),
                        listDataHeader.get(groupPosition)
                                + " : "
                                + listDataChild.get(
                                listDataHeader.get(groupPosition)).get(
                                childPosition), Toast.LENGTH_SHORT)
                        .show();
                // Set before the goTo call below, because each fragment constructor takes subtitle
                // as its label.
                subtitle = (listDataChild.get(
                        listDataHeader.get(groupPosition)).get(
                        childPosition));
                // Branch order follows the headers in prepareListData: 0 is roads by type, 1 is
                // the UPT list, 2 is asset polygons, 3 is recap and export and 4 (Logout) falls to
                // the else.
                if (groupPosition == 0 && childPosition == 0) {
                    goToHomeFragmentNasional(0);
                } else if (groupPosition == 0 && childPosition == 1) {
                    goToHomeFragmentProvinsi(0);
                } else if (groupPosition == 1) {
                    goToHomeFragment(0, childPosition);
                } else if (groupPosition == 2) {
                    goToHomeFragmentAset(childPosition);
                } else if (groupPosition == 3 && childPosition == 0) {
                    goToRekapFragment();
                } else if (groupPosition == 3) {
                    goToExportFragment();
                }else {
                    PreferenceClass.setLogOut();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
                // Returning false reports the click to the list view as not consumed.
                return false;
            }
        });

        // The launch screen agrees with the default values of selectedFrag, selectedChild and
        // subtitle, so refresh and back behave correctly before any drawer pick.
        goToHomeFragmentNasional(0);

        // Rebuilds the current screen as a new fragment instance from the stored selection and the
        // current subtitle, which reloads its data.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: refresh");
                // selectedFrag is never 4 here because the Logout branch finishes the activity.
                // Any value other than 0, 1 or 3 is treated as the asset screen.
                if (selectedFrag == 0 && selectedChild == 0) {
                    goToHomeFragmentNasional(0);
                } else if (selectedFrag == 0 && selectedChild == 1) {
                    goToHomeFragmentProvinsi(0);
                } else if (selectedFrag == 1) {
                    goToHomeFragment(0, selectedChild);
                } else if (selectedFrag == 3 && selectedChild == 0) {
                    goToRekapFragment();
                } else if (selectedFrag == 3) {
                    goToExportFragment();
                } else {
                    // For example, selectedFrag 2 with selectedChild 1 reopens the asset list with
                    // type 1 ("Bangunan").
                    goToHomeFragmentAset(selectedChild);
                }

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: " + selectedFrag);
                Intent intent = null;
                // homeFragmentAset is only set by goToHomeFragmentAset and homeFragment only by
                // goToHomeFragment. The add button is hidden on the group-0 and group-3 screens,
                // so the matching fragment should already exist when it is pressed.
                if (selectedFrag==2){
                    Log.d(TAG, "onClickmasuk : " + homeFragmentAset.jenis_aset);
                    intent = new Intent(MainActivity.this, AddAsetActivity.class);
                    intent.putExtra("id_aset", String.valueOf(homeFragmentAset.jenis_aset));
                } else {
                    // A road entry gets the type from the shown list fragment, the UPT id that
                    // FormatString.getIdUpt maps from the child index, and the raw index itself.
                    intent = new Intent(MainActivity.this, AddRoadActivity.class);
                    intent.putExtra("type", homeFragment.jenis_aset);
                    intent.putExtra("id_upt", FormatString.getIdUpt(selectedChild));
                    intent.putExtra("id_kab_kota_index", selectedChild);
                }
                // The result callback runs only on RESULT_OK. It rebuilds the list so that the new
                // entry appears.
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        if (selectedFrag==2) {
                            goToHomeFragmentAset(selectedChild);
                        } else {
                            // Reuses the shown fragment's jenis_aset so the reloaded road list
                            // keeps the same type.
                            goToHomeFragment(homeFragment.jenis_aset, selectedChild);
                        }
                    }
                });
            }
        });

        mTextViewUserNama = findViewById(R.id.textViewUserName);

        // The first back press closes an open drawer. From any screen other than national roads,
        // back returns to the national-road screen and resets the selection and label. Only on
        // that screen does back call finishAffinity and close the activity's task stack.
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d(TAG, "handleOnBackPressed: " + selectedFrag);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    if (selectedFrag != 0) {
                        selectedFrag = 0;
                        selectedChild = 0;
                        subtitle="Jalan Nasional";
                        goToHomeFragmentNasional(0);
                    } else {
                        finishAffinity();
                    }

                }
            }
        };

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, callback);
        Log.d(TAG, "onCreate: 2131428354 " + PreferenceClass.getUser_name());
    }

    /**
     * Builds a new HomeFragment for a road type and UPT index. It keeps the instance in
     * homeFragment because the add button and its result callback read jenis_aset from it.
     */
    public void goToHomeFragment(int type, int idupt) {
        // event to go Fragment
        FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, homeFragment = new HomeFragment(type, idupt, subtitle));
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // The add button appears only on the UPT road lists and the asset lists, not on the
            // national, provincial, recap or export screens.
            fab.setVisibility(View.VISIBLE);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * The type is the asset child index, and homeFragmentAset keeps the instance so the add button
     * can read its jenis_aset.
     */
    public void goToHomeFragmentAset(int type) {
        // event to go Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, homeFragmentAset = new HomeFragmentAset(type, subtitle));
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fab.setVisibility(View.VISIBLE);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * The national and provincial screens keep a reference to their fragment, but nothing in this
     * class reads those references.
     */
    public void goToHomeFragmentNasional(int type) {
        // event to go Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, homeFragmentNasional = new HomeFragmentNasional(type, subtitle));
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fab.setVisibility(View.GONE);
        drawer.closeDrawer(GravityCompat.START);
    }

    public void goToHomeFragmentProvinsi(int type) {
               // event to go Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, homeFragmentProvinsi = new HomeFragmentProvinsi(type, subtitle));
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fab.setVisibility(View.GONE);
        drawer.closeDrawer(GravityCompat.START);
    }

    public void goToRekapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new RekapFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fab.setVisibility(View.GONE);
        drawer.closeDrawer(GravityCompat.START);
    }

    public void goToExportFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new ExportFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fab.setVisibility(View.GONE);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Only the grouped storage request is handled here. Other request codes are left to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult  --->: " + requestCode);
        if (requestCode == RequestCode.REQUEST_CODE_GROUP_STORAGE) {
            // Two permissions are expected. With PERMISSION_GRANTED equal to 0 and denial
            // negative, the sum is 0 only when both are granted. The export resumes on the screen
            // that asked, the one now in the container.
            if (grantResults.length > 1 && (grantResults[0] + grantResults[1]) == PackageManager.PERMISSION_GRANTED) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
                if (fragment instanceof HomeFragment) ((HomeFragment) fragment).callRequestExport();
                else if (fragment instanceof HomeFragmentAset) ((HomeFragmentAset) fragment).callRequestExport();
                else if (fragment instanceof ExportFragment) ((ExportFragment) fragment).callRequestExport();
            } else {
                // If either permission is denied, or fewer than two results come back, a warning
                // with the app name is shown instead of resuming the export.
                new_popup_alert_two_buttonPermision(MainActivity.this, "Peringatan",
                        getResources().getString(R.string.content_alert_group_storage, getString(R.string.app_name)));
            }
        }
    }

    /**
     * Header strings serve as map keys, so they must stay distinct. Their order sets the group
     * indexes that the click, refresh and back handlers compare against. Inserting a header
     * anywhere but at the end shifts every branch.
     */
    private void prepareListData(List<String> listDataHeader,
                                 Map<String, List<String>> listDataChild) {
        // Adding header data
        listDataHeader.add("Peta Jalan di Jawa Timur");
        listDataHeader.add("Peta Ruas Jalan Prov JATIM");
        listDataHeader.add("Peta Polygon Aset");
        listDataHeader.add("Rekap & Export");
        listDataHeader.add("Logout");

        // Adding child data
        List<String> listJalan = new ArrayList<>();
        listJalan.add("Jalan Nasional");
        listJalan.add("Jalan Provinsi");

        // Positions 0 to 10 are the child indexes that reach goToHomeFragment and
        // FormatString.getIdUpt, so changing this order changes which UPT id is sent.
        List<String> listUpt = new ArrayList<>();
        listUpt.add(0, "UPTPJJ Banyuwangi");
        listUpt.add(1, "UPTPJJ Bojonegoro");
        listUpt.add(2, "UPTPJJ Jember");
        listUpt.add(3, "UPTPJJ Kediri");
        listUpt.add(4, "UPTPJJ Madiun");
        listUpt.add(5, "UPTPJJ Malang");
        listUpt.add(6, "UPTPJJ Mojokerto");
        listUpt.add(7, "UPTPJJ Pacitan");
        listUpt.add(8, "UPTPJJ Pamekasan");
        listUpt.add(9, "UPTPJJ Probolinggo");
        listUpt.add(10, "UPTPJJ Surabaya");

        List<String> listAset = new ArrayList<>();
        listAset.add("Tanah / Lahan");
        listAset.add("Bangunan");
        listAset.add("Rumija");

        listDataChild.put(listDataHeader.get(0), listJalan); // Header, Child data
        listDataChild.put(listDataHeader.get(1), listUpt);
        listDataChild.put(listDataHeader.get(2), listAset);
        // Arrays.asList gives fixed-size lists. That is enough here, because the adapter only
        // reads them.
        listDataChild.put(listDataHeader.get(3), Arrays.asList("Rekapitulasi", "Export KML"));
        listDataChild.put(listDataHeader.get(4), Arrays.asList("Logout"));
    }
}
