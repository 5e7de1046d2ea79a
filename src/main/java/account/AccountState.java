package account;

import com.jalmelor.services.app.ClientProfile;

import lib.base.common.data.store.local.prefs.AppPreferences;

/**
 * What the screens offer to the account, for this build's flavour.
 */
public final class AccountState {

    private static final AccountState INSTANCE = new AccountState();

    private AccountState() {
    }

    public static AccountState getInstance() {
        return INSTANCE;
    }

    /**
     * On once the boot receiver or the user turned auto-protection on.
     */
    public boolean isAutoConnectEnabled() {
        return AppPreferences.getPreferences().getBoolean("AUTO_STATE_KEY", false);
    }

    /**
     * This flavour opens registration at once; the intro belongs to flavours that sell first.
     */
    public boolean shouldShowIntro() {
        return false;
    }

    public boolean isCloseAppEnabled() {
        return true;
    }

    public boolean isLoggedIn() {
        return ClientProfile.getStoredUserEmail() != null;
    }

    /**
     * The tips on the home screen.
     */
    public boolean isTipsEnabled() {
        return true;
    }

    public boolean isManageAccountEnabled() {
        return true;
    }
}
