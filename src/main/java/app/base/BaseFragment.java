package app.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.pojo.ProfileResponse;

/**
 * Base of the screens that show the account: fetches the profile (kept in ProfileStorage) and
 * renders again when it arrives or when the screen is shown again. Its host activity must be an
 * ISpiceManagerProvider.
 */
public class BaseFragment extends Fragment {

    /**
     * Buys the product of the price view that was clicked.
     */
    protected View.OnClickListener purchaseClickListener = new PurchaseClickListener(this);

    /**
     * Renders the screen from the stored profile.
     */
    public void refreshView() {
    }

    /**
     * Renders again; withForceUpdate fetches the profile first.
     */
    protected void onRefreshRequested(boolean withForceUpdate) {
        if (withForceUpdate) {
            refreshProfile();
        } else {
            refreshView();
        }
    }

    /**
     * What every start of the screen does: the profile is fetched again.
     */
    protected void prepareOnStart() {
        refreshProfile();
    }

    protected void onProfileMissing() {
        refreshProfile();
    }

    /**
     * Fetches the profile; the screen renders again when it has arrived.
     */
    protected void refreshProfile() {
        ((ISpiceManagerProvider) requireActivity()).getSpiceManager().execute(
                new ProfileRequestHelper.ProfileRequest(false),
                new ProfileRequestHelper.ProfilePendingRequestListener() {
                    @Override
                    public void onRequestSuccess(ProfileResponse profileResponse) {
                        if (isAdded()) {
                            onRefreshRequested(false);
                        }
                    }
                });
    }

    /**
     * The screen was shown or hidden in its container.
     */
    protected void onVisibilityChanged(boolean showing) {
        if (showing) {
            refreshView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }
}
