/*
 * Single activity that swaps fragments in R.id.container. The drawer, the toolbar badge, the
 * default-view setting and incoming intent actions all lead to showScreen, which only shows
 * screens whose drawer item is visible. hideDisabledScreens must therefore run before any screen
 * is chosen, and again on resume. Information and Board lists open their details through openItem,
 * which puts them on the back stack that showScreen clears. When MoonphasesApplication holds no
 * user, it is fetched once at creation.
 */
package net.zalralio.moon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zalralio.moon.api.APIUser;
import net.zalralio.moon.providers.CategoryProvider;
import net.zalralio.moon.providers.Category;
import net.zalralio.moon.providers.Information;
import net.zalralio.moon.providers.InformationProvider;
import net.zalralio.moon.ui.HomeFragment;
import net.zalralio.moon.ui.SettingsActivity;
import net.zalralio.moon.ui.board.BoardDetailFragment;
import net.zalralio.moon.ui.calendar.CalendarFragment;
import net.zalralio.moon.ui.community.CommunityFragment;
import net.zalralio.moon.ui.community.User;
import net.zalralio.moon.ui.informations.InformationDetailFragment;
import net.zalralio.moon.ui.photos.PhotoFragment;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.weather.WeatherFragment;
import net.zalralio.moon.util.StringUtils;

/**
 * Hosts the app's screens in one container, chosen from the navigation drawer, the default-view
 * setting or the action of the intent that opened it.
 */
public class MoonphasesActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The screens in the order of the default-view setting.
     */
    private static final int[] SCREENS = {R.id.nav_home, R.id.nav_calendar, R.id.nav_weather,
            R.id.nav_information, R.id.nav_community, R.id.nav_gallery, R.id.nav_board};

    /**
     * Kept so that closing the drawer, back handling and the snackbar anchor all use the layout
     * found in onCreate.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Its menu decides which screens can be shown and marks the one that is checked.
     */
    private NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // Brings the toggle icon in line with the drawer's current open or closed state.
        toggle.syncState();
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Must come before the screen choice below, because getDefaultScreen and showScreen read
        // item visibility.
        hideDisabledScreens(mNavigationView.getMenu());

        // On recreation the fragment manager restores the shown screen, so neither the screen nor
        // the start messages are repeated.
        if (savedInstanceState == null) {
            if (!showScreenForAction(getIntent().getAction()))
                showScreen(getDefaultScreen());
            showStartMessages();
        }
        // Checked on every creation, recreations included, while no user is held.
        if (MoonphasesApplication.getUser_2() == null)
            restoreUser();
    }

    /**
     * Looks the user up by the device's token and sets it, as the profile does after a save; an
     * answer with no user changes nothing. A process that already holds the user asks nothing.
     */
    private void restoreUser() {
        APIUser.instance().getUser(MoonphasesApplication.getToken(), new APIUser.APIUserCallback() {
            @Override
            public void onSuccess(int code, User user) {
                if (user != null)
                    MoonphasesApplication.setUser(user);
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    /**
     * Settings may have switched screens or the unread badge on or off meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideDisabledScreens(mNavigationView.getMenu());
        invalidateOptionsMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent; an action that names no screen leaves
        // the current one in place.
        setIntent(intent);
        showScreenForAction(intent.getAction());
    }

    /**
     * A banned device or user gets no Community, Gallery or Board.
     */
    private void hideDisabledScreens(Menu menu) {
        boolean enabled = MoonphasesApplication.isUserEnabled();
        // Weather follows only its own switch; the other three screens also need the user to be
        // enabled.
        menu.findItem(R.id.nav_weather).setVisible(MoonphasesApplication.isWeatherEnabled());
        menu.findItem(R.id.nav_community).setVisible(enabled && MoonphasesApplication.shouldShowCommunity());
        menu.findItem(R.id.nav_gallery).setVisible(enabled && MoonphasesApplication.shouldShowGallery());
        menu.findItem(R.id.nav_board).setVisible(enabled && MoonphasesApplication.shouldShowContributions());
    }

    private int getDefaultScreen() {
        int view = MoonphasesApplication.getDefaultView();
        // Setting 2 gives Weather, but Home if Weather is hidden; a setting outside 0..6 also
        // gives Home.
        if (view < 0 || view >= SCREENS.length || !mNavigationView.getMenu().findItem(SCREENS[view]).isVisible())
            return R.id.nav_home;
        return SCREENS[view];
    }

    /**
     * Shows the screen that an alert, notification or the policy flow asked for; false when the
     * action names none.
     */
    private boolean showScreenForAction(String action) {
        // Also false when the named screen is hidden, since showScreen refuses it; onCreate then
        // falls back to the default screen.
        if (action == null)
            return false;
        switch (action) {
            case "PHASE_CHANGE_EVENT":
            case "MOON_EVENT_EVENT":
                return showScreen(R.id.nav_home);
            case "_SHOW_COMMUNITY_KEY":
            case "MESSAGE_SENT_EVENT":
                return showScreen(R.id.nav_community);
            case "BOARD_POST_EVENT":
                return showScreen(R.id.nav_board);
            case "PHOTO_NEW_EVENT":
            case "PHOTO_MESSAGE_SENT_EVENT":
                return showScreen(R.id.nav_gallery);
            default:
                return false;
        }
    }

    /**
     * Replaces the container with the screen of a drawer entry; false when that screen is switched
     * off.
     */
    private boolean showScreen(int id) {
        MenuItem item = mNavigationView.getMenu().findItem(id);
        if (!item.isVisible())
            return false;
        item.setChecked(true);
        setTitle(item.getTitle());
        // Pops every stacked detail, so that Back after switching screens cannot return to a
        // detail of the previous screen.
        getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, createScreen(id)).commit();
        return true;
    }

    private Fragment createScreen(int id) {
        // Information and Board share ItemListFragment, told apart by the id; any other id, Home
        // included, gives HomeFragment.
        switch (id) {
            case R.id.nav_calendar:
                return CalendarFragment.instance();
            case R.id.nav_weather:
                return WeatherFragment.instance();
            case R.id.nav_community:
                return CommunityFragment.instance();
            case R.id.nav_gallery:
                return PhotoFragment.instance();
            case R.id.nav_information:
            case R.id.nav_board:
                return ItemListFragment.createInstance(id);
            default:
                return HomeFragment.instance();
        }
    }

    /**
     * Shows Home for the day PhaseUtils holds. The view is inflated anew, as the crowd-view
     * setting picks its layout.
     */
    public void showDailyView() {
        Fragment home = HomeFragment.instance();
        // Detaching and attaching an added fragment rebuilds its view. commitAllowingStateLoss
        // lets this run even after the state was saved, at the cost of the change not being
        // restored.
        if (home.isAdded()) {
            getSupportFragmentManager().beginTransaction().detach(home).attach(home).commitAllowingStateLoss();
        } else {
            showScreen(R.id.nav_home);
        }
    }

    private void showStartMessages() {
        // Each start message is decided on its own, so several may appear together.
        if (MoonphasesApplication.mustShowLatestChanges())
            DialogBuilder.showLatestChangesDialog(this);
        String message = MoonphasesApplication.getCustomMessage();
        if (!StringUtils.isEmpty(message))
            DialogBuilder.showTooltipDialog(this, message);
        if (MoonphasesApplication.shouldUpdateApp(this)) {
            // The indefinite snackbar stays shown until it is dismissed; its action opens the
            // store page.
            Snackbar.make(mDrawerLayout, R.string.dialog_message_update, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dialog_option_update, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogBuilder.openAndroidMarketForThisApp(MoonphasesActivity.this);
                        }
                    }).show();
        }
    }

    /**
     * The badge counts the community's unread messages; the screens that show them hide it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Read anew whenever the menu is rebuilt, as after invalidateOptionsMenu in onResume; 0
        // unread hides the badge.
        long unread = MoonphasesApplication.getUnreadMessages();
        MenuItem badge = menu.findItem(R.id.badge);
        badge.setTitle(String.valueOf(unread));
        badge.setVisible(MoonphasesApplication.isCommentsIndicatorEnabled() && unread > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false when Community is hidden, so the click is not reported as handled.
        if (item.getItemId() == R.id.badge)
            return showScreen(R.id.nav_community);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // Entries that open something else return false, so the drawer keeps its current checked
        // screen. Screen entries return the result of showScreen, which checks the item when it is
        // shown.
        switch (item.getItemId()) {
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.nav_about:
                DialogBuilder.showAboutAppDialog(this);
                break;
            case R.id.nav_share:
                DialogBuilder.showSharedThisDialog(this);
                break;
            case R.id.nav_rate:
                DialogBuilder.openAndroidMarketForThisApp(this);
                break;
            case R.id.nav_more_apps:
                DialogBuilder.openAndroidMarket(this);
                break;
            case R.id.nav_policies:
                DialogBuilder.showPoliciesAppDialog(this);
                break;
            case R.id.nav_changes:
                DialogBuilder.showLatestChangesDialog(this);
                break;
            case R.id.nav_contact:
                DialogBuilder.openEmailApp(this, MoonphasesApplication.getAppVendorEMail(), getString(R.string.app_name));
                break;
            case R.id.nav_exit:
                exit();
                break;
            default:
                return showScreen(item.getItemId());
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The drawer closes first, then a stacked detail is popped; only at a base screen does
        // Back lead to exit.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.onBackPressed();
        else
            exit();
    }

    private void exit() {
        // The exit setting chooses between a confirmation dialog and finishing at once.
        if (MoonphasesApplication.isShowExitEnabled())
            DialogBuilder.showExitDialog(this);
        else
            finish();
    }

    /**
     * Opens an entry of the Information or Board list over the list.
     */
    void openItem(int screen, int position) {
        // The position indexes the same provider order that ItemListFragment listed, so the two
        // must stay aligned.
        Fragment detail = screen == R.id.nav_board
                ? BoardDetailFragment.createInstance(CategoryProvider.getCategory(position))
                : InformationDetailFragment.createInstance(InformationProvider.getInformations().get(position));
        // Added to the back stack so Back returns to the list; showScreen removes it when the
        // screen changes.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, detail).addToBackStack(null).commit();
    }

    /**
     * The plain list of the Information articles or the Board categories.
     */
    public static class ItemListFragment extends ListFragment {

        /**
         * The screen id travels in the arguments, which the framework keeps when it recreates the
         * fragment.
         */
        static ItemListFragment createInstance(int screen) {
            ItemListFragment fragment = new ItemListFragment();
            Bundle args = new Bundle();
            args.putInt("screen", screen);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            List<String> names = new ArrayList<>();
            // Names are listed in provider order; openItem resolves a click by this same position,
            // and the cast below requires a MoonphasesActivity host.
            if (getArguments().getInt("screen") == R.id.nav_board) {
                for (Category category : CategoryProvider.getCATEGORIES())
                    names.add(getString(category.nameId));
            } else {
                for (Information information : InformationProvider.getInformations())
                    names.add(getString(information.nameId));
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            ((MoonphasesActivity) getActivity()).openItem(getArguments().getInt("screen"), position);
        }
    }
}
