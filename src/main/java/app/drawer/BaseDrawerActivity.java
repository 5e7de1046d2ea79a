/*
 * Base activity that gives subclasses a toolbar with a custom action-bar view, a sliding-up help
 * panel and a left drawer menu, and keeps the toolbar title in step with the shown fragment or the
 * panel. onCreate sets the content view first, then the toolbar, then the panel, then the drawer
 * items, since each step finds its views in that layout. Drawer row clicks reach the subclass
 * through onRowClicked with the row's title and icon resources. The help button and the back press
 * move the panel between expanded and collapsed, and the title switches between the fragment
 * title, the dictionary product name and the logo.
 */
package app.drawer;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.jalmelor.jalmelor.help.HelpManagerFragment;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.DictionaryNewResponse;

import app.account.AccountFragment;
import app.dialog.AboutAndShareFragment;
import app.dialog.AboutFragment;
import app.dialog.BaseActivity;
import app.dialog.RateAndShareFragment;

import fonts.FontUtil;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import settings.ServiceSettingsFragment;

import location.ServerLocationFragment;

import hybrid.home.HybridHomeFragment;

/**
 * Subclasses must supply onRowClicked. They may override setupNavigationButton and call
 * setupBackButton to turn the drawer toggle into a finishing back button.
 */
public abstract class BaseDrawerActivity extends BaseActivity {

  /**
   * Called from onDrawerItemClicked for menu rows only, just before the row is marked selected. It
   * receives the row's string resource and drawable resource.
   */
  protected abstract void onRowClicked(int textResource, Integer iconResource);

  /**
   * The layout is inflated with no parent, so the MATCH_PARENT params with right gravity are set
   * by hand before setupToolbar adds the view to the toolbar. The help icon toggles the panel, and
   * the left home slot is wired by the overridable setupNavigationButton.
   */
  protected View createActionBarView() {
    LayoutInflater layoutInflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View view = layoutInflator.inflate(R.layout.action_bar_view, null);
    ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    layout.gravity = Gravity.RIGHT;
    view.setLayoutParams(layout);

    LinearLayout helpIconLayout = view.findViewById(R.id.help_image_layout);
    helpIconLayout.setOnClickListener(this::onPanelToggleClicked);
    setupNavigationButton(view);
    return view;
  }

  /**
   * Status, usage and status-and-usage fragments are matched by their tag, and the others by
   * class. Null means there is no fragment title, and updateTitle turns that into the dictionary
   * product name or the logo. The home fragment yields null too, so it gets that product title.
   */
  public String currentFragmentTitle() {
    Fragment currentFragment = shownFragment();
    if (currentFragment instanceof HybridHomeFragment) {
      return null;
    } else if ("StatusFragment".equals(currentFragment.getTag())) {
      return getString(R.string.left_menu_item_status);
    } else if ("UsageFragment".equals(currentFragment.getTag())) {
      return getString(R.string.left_menu_item_usage);
    } else if ("StatusAndUsageFragment".equals(currentFragment.getTag())) {
      return getString(R.string.left_menu_item_status_and_usage);
    } else if (currentFragment instanceof ServiceSettingsFragment) {
      return getString(R.string.left_menu_item_service_settings);
    } else if (currentFragment instanceof ServerLocationFragment) {
      return getString(R.string.left_menu_item_server_location);
    } else if (currentFragment instanceof AccountFragment) {
      return getString(R.string.left_menu_item_manage_account);
    } else if (currentFragment instanceof AboutFragment) {
      return getString(R.string.left_menu_item_about);
    } else if (currentFragment instanceof AboutAndShareFragment) {
      return getString(R.string.left_menu_item_about_and_share);
    } else if (currentFragment instanceof RateAndShareFragment) {
      return getString(R.string.left_menu_item_rate_and_share);
    } else {
      return null;
    }
  }

  /**
   * The fragment the container shows: HomeActivity hides the others rather than removing them, so
   * the container's last added fragment may be a hidden one.
   */
  private Fragment shownFragment() {
    // Fragments added without a container, such as the help manager added only by tag, have a
    // different id and are skipped here.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment.getId() == R.id.fragment_container && !fragment.isHidden()) {
        return fragment;
      }
    }
    // Null when no visible fragment sits in the container.
    return null;
  }

  /**
   * The toolbar must become the support action bar before the custom view is added to it.
   */
  protected void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.addView(createActionBarView());
  }

  protected void setupSlidingPanel(Bundle savedInstanceState) {
    SlidingUpPanelLayout slidingLayout = this.findViewById(R.id.sliding_layout);
    // The panel can be dragged only by its drag_view handle, not by its whole surface.
    slidingLayout.setDragView(R.id.drag_view);
    slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
      }

      @Override
      public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                      SlidingUpPanelLayout.PanelState newState) {
        // Only the move into COLLAPSED is acted on; slide offsets and the other states are
        // ignored.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(panel.getWindowToken(), 0); // hide the keyboard once the panel is collapsed
        }
      }

    });
    // On recreation the fragment manager restores the help manager by itself. Adding it again
    // would leave two fragments with the tag that handleBackForPanel looks up.
    if (savedInstanceState == null) {
      // Add the help fragments manager
      getSupportFragmentManager()
          .beginTransaction()
          .add(new HelpManagerFragment(), "helpFragmentsManagerFragment")
          .commit();
    }
  }

  /**
   * Overridable hook; the default makes the home slot toggle the drawer.
   */
  protected void setupNavigationButton(View view) {
    // at start we have a drawer navigation button
    setupDrawerButton(view);
  }


  @Override
  public void onBackPressed() {
    // An expanded help panel takes the back press before the normal activity back handling.
    if (handleBackForPanel()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the setup calls below, because each of them looks up views in
    // it.
    setContentView(R.layout.activity_ab_base2);

    setupToolbar();
    setupSlidingPanel(savedInstanceState);

    MaterialDrawerSliderView leftDrawer = findViewById(R.id.left_menu);
    // Builds the drawer rows, then hands the saved bundle (null on a fresh start) to the slider.
    DrawerMenuBuilder menuBuilder = new DrawerMenuBuilder(leftDrawer);
    menuBuilder.setup(savedInstanceState);

    leftDrawer.setOnDrawerItemClickListener(this::onDrawerItemClicked);
  }

  /**
   * This method is called when a drawer item is clicked.
   *
   * @param view         The view within the drawer item that was clicked.
   * @param menuItem     The drawer item which was clicked.
   * @param position The position of the clicked drawer item in the current drawer state
   * @return false for menu rows, which are handled here, true for any other item.
   */
  private Boolean onDrawerItemClicked(View view, IDrawerItem<?> menuItem, Integer position) {
    // The cast below relies on MenuRowItem reporting R.id.row_title. SectionHeaderItem reports
    // R.id.row_layout and so stops here.
    if (menuItem.getType() != R.id.row_title) {
      return true;  // not a menu row (e.g. a section header)
    }
    MenuRowItem row = (MenuRowItem) menuItem;
    onRowClicked(row.getTitleRes(), row.getIconRes());
    menuItem.setSelected(true); // mark as selected
    // In the drawer library, false means the click was not consumed, so default handling such as
    // closing the drawer still runs. Headers return true above and leave the drawer as it is.
    return false;
  }


  /**
   * This method is called when the home button is clicked
   * for back button behaviour
   *
   * @param view The clicked home button view.
   */
  private void onHomeClicked(View view) {
    // Finishing the activity is the back action for the back-button variant of the home slot.
    this.finish();
  }

  /**
   * This method is called when the help button is clicked; it expands or collapses the panel
   */
  private void onPanelToggleClicked(View view) {
    SlidingUpPanelLayout slidingLayout = this.findViewById(R.id.sliding_layout);
    SlidingUpPanelLayout.PanelState state = slidingLayout.getPanelState();

    // Example: from EXPANDED the panel collapses and the fragment title returns. From any other
    // state, whether collapsed, anchored or hidden, the panel expands and shows the dictionary
    // product title.
    if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
      slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      updateTitle();
    } else {
      slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
      updateTitleFromDictionary();
    }
  }



  /**
   * Opens or closes the start-side drawer depending on its current state; the clicked view is not
   * used.
   */
  private static void toggleDrawer(DrawerLayout drawer, View view) {
    if (drawer.isDrawerOpen(Gravity.START)) {
      drawer.closeDrawer(Gravity.START);
    } else {
      drawer.openDrawer(Gravity.START);
    }
  }

  /**
   * Returns true only while the panel is expanded, so onBackPressed stops there. A collapsed panel
   * leaves the back press to the activity.
   */
  protected boolean handleBackForPanel() {
    SlidingUpPanelLayout slidingLayout = this.findViewById(R.id.sliding_layout);
    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
      // While the panel is expanded the back press is consumed here;
      // the panel collapses only when the help fragments manager does not handle it
      HelpManagerFragment currentFragment = (HelpManagerFragment) getSupportFragmentManager().findFragmentByTag("helpFragmentsManagerFragment");
      if (!currentFragment.handleBackPressed()) {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      }
      return true;
    }
    return false;
  }

  /**
   * Entry point for code outside this class to close the panel. The title is restored before the
   * panel collapses.
   */
  public void collapsePanel() {
    updateTitle();
    SlidingUpPanelLayout slidingLayout = this.findViewById(R.id.sliding_layout);
    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
  }

  /**
   * Uses the same fallback as updateTitleFromDictionary when the shown fragment has no title of
   * its own.
   */
  protected void updateTitle() {
    String title = currentFragmentTitle();
    if (title == null) {
      Gson gson = new Gson();
      // The stored dictionary JSON is parsed again with Gson on each call; nothing is cached
      // between calls.
      DictionaryNewResponse dict = gson.fromJson(ClientProfile.getDictionary(), DictionaryNewResponse.class);
      if (dict.getValue() == null) {
        showLogoTitle();
      } else {
        showTitle(dict.getValue().getProductName());
      }
    } else {
      showTitle(title);
    }
  }

  /**
   * Turns the home slot into a back button: a click finishes the activity, and the icon and label
   * switch to the back image and text.
   */
  protected void setupBackButton(View view) {
    view.findViewById(R.id.home_image_layout).setOnClickListener(this::onHomeClicked);
    ImageView homeImage = view.findViewById(R.id.home_image_view);
    homeImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_header_back));
    TextView homeLeftButtonText = view.findViewById(R.id.home_left_button_text);
    homeLeftButtonText.setText(getString(R.string.ab_back_text));
  }

  protected void setupDrawerButton(View view) {
    DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
    // The drawer layout is found once and captured by this click lambda.
    view.findViewById(R.id.home_image_layout).setOnClickListener(v -> toggleDrawer(drawer, v));
  }


  /**
   * Title text and logo image are shown one at a time; this hides the text and shows the logo.
   */
  protected void showLogoTitle() {
    findViewById(R.id.actionBarTitleTextView).setVisibility(View.GONE);
    findViewById(R.id.actionBarTitleImageView).setVisibility(View.VISIBLE);
  }

  /**
   * Called when the help panel expands. It shows the product name from the dictionary, or the logo
   * when the dictionary has no value.
   */
  protected void updateTitleFromDictionary() {
    Gson gson = new Gson();
    DictionaryNewResponse dict = gson.fromJson(ClientProfile.getDictionary(), DictionaryNewResponse.class);
    if (dict.getValue() == null) {
      showLogoTitle();
    } else {
      showTitle(dict.getValue().getProductName());
    }
  }

  protected void showTitle(String title) {
    // A null title falls back to the logo. Otherwise the text is set, given the app font, and the
    // logo is hidden.
    if (null != title) {
      findViewById(R.id.actionBarTitleTextView).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.actionBarTitleTextView)).setText(title);
      FontUtil.applyFont(getApplicationContext(), findViewById(R.id.actionBarTitleTextView));
      findViewById(R.id.actionBarTitleImageView).setVisibility(View.GONE);
    } else {
      showLogoTitle();
    }
  }

}
