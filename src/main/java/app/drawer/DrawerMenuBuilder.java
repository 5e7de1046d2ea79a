/*
 * Fills a drawer slider with the app's left menu: section headers, each followed by icon rows.
 * Which rows appear depends on the device type, the build configuration and the account state.
 * setup is the only public entry point. It adds the items to the slider's adapter and then hands
 * the saved-instance bundle to the slider.
 */
package app.drawer;

import android.os.Bundle;

import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.app.ApplicationVersionConfig;

import account.AccountState;

import com.mikepenz.fastadapter.adapters.ModelAdapter;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DrawerMenuBuilder {
  private final MaterialDrawerSliderView drawer;

  public DrawerMenuBuilder(MaterialDrawerSliderView drawer) {
    this.drawer = drawer;
  }

  private void buildDrawerItems() {

    ModelAdapter<IDrawerItem<?>, IDrawerItem<?>> drawerItems = drawer.getItemAdapter();

    // isTablet is a boolean resource, so its value can differ by resource qualifier. Tablets get
    // one combined entry where phones get two separate ones, here and in the about section.
    boolean isTablet = drawer.getResources().getBoolean(com.jalmelor.services.R.bool.isTablet);

    // Build the menu
    drawerItems.add(
        createSectionHeader(R.string.left_menu_section_features)
    );
    drawerItems.add(createMenuItem(R.string.left_menu_item_home, R.drawable.ic_menu_home));
    if (isTablet) {
      drawerItems.add(createMenuItem(R.string.left_menu_item_status_and_usage, R.drawable.ic_menu_usage));
    } else {
      drawerItems.add(createMenuItem(R.string.left_menu_item_status, R.drawable.ic_menu_status));
      drawerItems.add(createMenuItem(R.string.left_menu_item_usage, R.drawable.ic_menu_usage));
    }
    // The service settings row is left out of the RWF configuration.
    if (!ApplicationVersionConfig.isRWF()) {
      drawerItems.add(createMenuItem(R.string.left_menu_item_service_settings, R.drawable.ic_menu_servicesettings));
    }
    drawerItems.add(createMenuItem(R.string.left_menu_item_server_location, R.drawable.ic_menu_serverlocation));
    drawerItems.add(
        createSectionHeader(R.string.left_menu_section_your_details)
    );
    drawerItems.add(createMenuItem(R.string.left_menu_item_manage_account, R.drawable.ic_menu_manageaccount));
    // This header takes its title from the services module's app_name string, not from a local
    // one.
    drawerItems.add(createSectionHeader(com.jalmelor.services.R.string.app_name));
    if (isTablet) {
      drawerItems.add(createMenuItem(R.string.left_menu_item_about_and_share, R.drawable.ic_menu_about));
    } else {
      drawerItems.add(createMenuItem(R.string.left_menu_item_about, R.drawable.ic_menu_about));
      drawerItems.add(createMenuItem(R.string.left_menu_item_rate_and_share, R.drawable.ic_menu_rateshare));
    }
    drawerItems.add(createMenuItem(R.string.left_menu_item_help, R.drawable.ic_menu_help));
    // The close-app and logout entries read the AccountState singleton only while the items are
    // being built.
    if (AccountState.getInstance().isCloseAppEnabled()) {
      drawerItems.add(createMenuItem(R.string.left_menu_item_close_app, R.drawable.ic_menu_close));
    }
    if (AccountState.getInstance().isLoggedIn()) {
      // Logout gets its own header, which reuses the logout string as its title.
      drawerItems.add(createSectionHeader(R.string.left_menu_item_logout));
      drawerItems.add(createMenuItem(R.string.left_menu_item_logout, R.drawable.ic_menu_logout));
    }

  }

  /**
   * Rows report type row_title, which BaseDrawerActivity uses to tell them apart from headers.
   */
  private MenuRowItem createMenuItem(int titleRes, int iconRes) {
    MenuRowItem menuItem = new MenuRowItem();
    menuItem.setTitleRes(titleRes);
    menuItem.setIconRes(iconRes);
    return menuItem;
  }

  /**
   * Headers share the row layout but render disabled, on the section background color.
   */
  private SectionHeaderItem createSectionHeader(int titleRes) {
    SectionHeaderItem sectionItem = new SectionHeaderItem();
    sectionItem.setTitleRes(titleRes);
    sectionItem.setBackgroundRes(R.color.menu_section_row_bg_color);
    return sectionItem;
  }

  public void setup(Bundle savedInstanceState) {
    buildDrawerItems();
    drawer.setSavedInstance(savedInstanceState);
  }
}
