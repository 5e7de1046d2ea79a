/*
 * Renders the account screen from the last stored profile response and the stored user email, and
 * wires its action cells to external web pages. onCreateView binds the cell fields and sets
 * section visibility by build variant. For each action it chooses either a URL from the stored
 * dictionary JSON or a server request for the page URL, then fills the cells through
 * updateAccountDetails. That fill routine runs again through refreshView, when the fragment
 * becomes visible, and after a purchase returns with request code 5.
 */
package app.account;

import app.base.BaseFragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jalmelor.jalmelor.BuyActivity;
import com.jalmelor.jalmelor.PressableButton;
import com.jalmelor.jalmelor.account.AccountCellView;
import com.jalmelor.services.GetAccountManagementPageUrlRequest;
import com.jalmelor.services.app.ApplicationVersionConfig;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.DictionaryNewResponse;
import com.jalmelor.services.services.pojo.GetDeviceControlPageResponse;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.ProfileStorage;

import java.util.Locale;
import java.util.Objects;

import fonts.FontUtil;
import account.AccountState;

public class AccountFragment extends BaseFragment {

    /**
     * Bound in onCreateView; updateAccountDetails dereferences all five, so it must not run before
     * the view has been created.
     */
    private AccountCellView emailCell;
    private AccountCellView authorizedCell;
    private AccountCellView registeredCell;
    private AccountCellView timeLeftCell;
    private AccountCellView typeCell;

    /**
     * Same as createRequestListener but with the generic network-connection error message; used as
     * the fallback for manage-account and manage-devices.
     */
    private View.OnClickListener createMenuListener(final String menuItem) {
        return createRequestListener(menuItem, com.jalmelor.pwf.hybrid.R.string.network_connection_error);
    }

    /**
     * Each click shows the spinner and builds a page-URL request for the given menu item. The
     * failure callback shows an error dialog with errorMessageId, and the success callback opens
     * the URL derived from the response. Both hide the spinner first.
     */
    private View.OnClickListener createRequestListener(final String menuItem,
                                                       final int errorMessageId) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress();
                // The activity is cast to ISpiceManagerProvider, so a host activity that does not
                // implement it makes the click throw ClassCastException.
                GetAccountManagementPageUrlRequest request = new GetAccountManagementPageUrlRequest((ISpiceManagerProvider) getActivity(), menuItem) {
                    @Override
                    public void onRequestFailure(BaseResponse baseResponse) {
                        hideProgress();
                        showDefaultErrorDialog(AccountFragment.this.getActivity(), baseResponse, errorMessageId);
                    }

                    @Override
                    public void onRequestStatusSuccess(GetDeviceControlPageResponse getDeviceControlPageResponse) {
                        hideProgress();
                        String url = generatePageUrl(getDeviceControlPageResponse);
                        AccountFragment.this.openUrl(url);
                    }
                };
            }
        };
    }

    private void updateAccountDetails(View fragmentView) {
        ProfileResponse profile = ProfileStorage.getLastProfileResponse();
        // A null status means no usable profile is stored yet, so the cells keep their current
        // values and a refresh is requested instead. The email cell is filled in either case.
        if (profile.getStatus() != null) {
            typeCell.setValue(profile.getTariff_name());
            Double daysLeft = profile.getLeft_days();
            // Integer.valueOf(1).equals(...) avoids unboxing a null trial flag; null or any value
            // other than 1 takes the non-trial branch.
            if (Integer.valueOf(1).equals(profile.getTrial())) {
                // trial account
                timeLeftCell.setName(getString(com.jalmelor.pwf.hybrid.R.string.account_cell_time_left_trial));
                // The "%.0f" format rounds to whole days in the device locale, e.g. 2.6 days shows
                // as 3.
                timeLeftCell.setValue(getString(com.jalmelor.pwf.hybrid.R.string.account_cell_days_left,
                                                String.format(Locale.getDefault(), "%.0f", daysLeft)));
                showBuyButton(fragmentView);
            } else {
                // Hides the buy button for non-trial accounts, which matters on reruns, since an
                // earlier trial render may have shown it.
                fragmentView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_action_button_layout).setVisibility(View.GONE);

                // Account type 0 shows remaining data in MB, parsed and formatted by
                // ProfileRequestHelper; a null type falls through to the subscription branch.
                if (Integer.valueOf(0).equals(profile.getAccount_type())) {
                    // mb account
                    timeLeftCell.setName(getString(com.jalmelor.pwf.hybrid.R.string.account_cell_data_left));
                    timeLeftCell.setValue(ProfileRequestHelper.formatDataUsageValue(profile, ProfileRequestHelper.parseDataUsageValue(profile)) + " " + getString(com.jalmelor.pwf.hybrid.R.string.account_cell_mb));
                } else {
                    // The boundary is inclusive: 365 days is shown, while 366 or a null value
                    // hides the cell. Nothing here makes it visible again; onCreateView does that
                    // before its first call.
                    if (daysLeft != null && daysLeft <= 365) {
                        // up to 1 year
                        timeLeftCell.setName(getString(com.jalmelor.pwf.hybrid.R.string.account_cell_time_left_subscription));
                        timeLeftCell.setValue(getString(com.jalmelor.pwf.hybrid.R.string.account_cell_days_left,
                                                        String.format(Locale.getDefault(), "%.0f", daysLeft)));
                    } else {
                        // more than 1 year, or not known (a refused profile)
                        timeLeftCell.setVisibility(View.GONE);
                    }
                }
            }

            Integer allowed = profile.getUser_device_limit();
            // A trial that reports a limit of exactly 1000 devices is displayed as 5; any other
            // limit is shown unchanged.
            if (Integer.valueOf(1).equals(profile.getTrial()) && allowed == 1000) {
                allowed = 5;
            }
            // Objects.toString with "" turns a missing count into an empty cell instead of the
            // text "null".
            authorizedCell.setValue(Objects.toString(allowed, ""));
            registeredCell.setValue(Objects.toString(profile.getExisting_device_count(), ""));
        } else {
            refreshProfile();
        }
        emailCell.setValue(ClientProfile.getStoredUserEmail());
    }

    /**
     * Picks one of two string-resource URLs depending on isAolAcc and opens it with ACTION_VIEW.
     */
    private void openAolAccountPage(final View v) {
        Activity activity = getActivity();
        Uri uri;
        String url;
        if(ApplicationVersionConfig.isAolAcc()) {
            url = getString(com.jalmelor.pwf.hybrid.R.string.account_aol_manage_account_acc);
        } else {
            url = getString(com.jalmelor.pwf.hybrid.R.string.account_aol_manage_account_lif);
        }

        uri = Uri.parse(url);

        Intent accountOnIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(accountOnIntent);
    }

    /**
     * Only attached when the dictionary, its value and its account management URL are non-null, so
     * no null check is needed here.
     */
    private void openAccountManagementPage(DictionaryNewResponse dictionary, final View v) {
        Activity activity = getActivity();
        Uri uri = Uri.parse(dictionary.getValue().getAccountManagementUrl() +
                                      "?email=" + ClientProfile.getStoredUserEmail() +
                                      "&encrypted_password=" + ClientProfile.getStoredEncryptedPassword());
        Intent accountOnIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(accountOnIntent);
    }

    /**
     * Counterpart of openAccountManagementPage for the device management URL, under the same
     * non-null precondition.
     */
    private void openDeviceManagementPage(DictionaryNewResponse dictionary, final View v) {
        Activity activity = getActivity();
        Uri uri = Uri.parse(dictionary.getValue().getDeviceManagementUrl() +
                                      "?email=" + ClientProfile.getStoredUserEmail() +
                                      "&encrypted_password=" + ClientProfile.getStoredEncryptedPassword());
        Intent accountOnIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(accountOnIntent);
    }

    /**
     * Shows the action button labelled buy-now; its click starts BuyActivity for a result with
     * request code 5, which onActivityResult matches.
     */
    private void showBuyButton(View fragmentView) {
        View buyButtonLayout = fragmentView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_action_button_layout);
        buyButtonLayout.setVisibility(View.VISIBLE);
        PressableButton button = fragmentView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_action_button);
        button.setText(com.jalmelor.pwf.hybrid.R.string.account_cell_buy_now);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buyIntent = new Intent(getActivity(), BuyActivity.class);
                // request code 5 is handled in onActivityResult
                startActivityForResult(buyIntent, 5);
            }
        });
    }

    /**
     * Both progress helpers do nothing when the fragment view is gone, since request callbacks can
     * arrive after it is destroyed.
     */
    private void showProgress() {
        View mView = getView();
        if (mView != null) {
            mView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_progressBar).setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        View mView = getView();
        if (mView != null) {
            mView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_progressBar).setVisibility(View.GONE);
        }
    }

    protected void openUrl(String url) {
        Activity activity = getActivity();
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from BuyActivity redraws the cells from the stored profile;
        // every other result goes to the base class.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            View mView = getView();
            if (mView != null) {
                updateAccountDetails(mView);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.jalmelor.pwf.hybrid.R.layout.fragment_account, container, false);
        FontUtil.applyFonts(getActivity(), rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_section_your_details));
        FontUtil.applyFonts(getActivity(), rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_section_device_details));
        FontUtil.applyFonts(getActivity(), rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_section_account_details));

        emailCell = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_cell_email);
        typeCell = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_cell_type);
        timeLeftCell = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_cell_time_left);

        AccountCellView manageAccountCell = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.status_cell_manage_account);

        AccountState accountState = AccountState.getInstance();
        // Hides the manage-account cell when AccountState disables it or the stored profile's
        // account type is "HSN". The listener set below is still attached to the hidden cell.
        if (!accountState.isManageAccountEnabled() || "HSN".equals(ProfileStorage.getLastProfileResponse().getThreattrack_account_type())) {
            manageAccountCell.setVisibility(View.GONE);
        }

        authorizedCell = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_cell_authorized);
        registeredCell = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_cell_registered);

        Gson gson = new Gson();
        // The dictionary comes from stored JSON and can be null, so each use below checks it and
        // the needed URL before choosing the direct page over the server request.
        final DictionaryNewResponse dictionary = gson.fromJson(ClientProfile.getDictionary(), DictionaryNewResponse.class);

        // AOL builds hide the time-left cell and send manage-account to a fixed page. Visibility
        // is set before updateAccountDetails because that method can only hide the cell, never
        // show it.
        if (ApplicationVersionConfig.isAOL()){
            timeLeftCell.setVisibility(View.GONE);
            manageAccountCell.setOnClickListener((v) -> openAolAccountPage(v));
        } else {
            timeLeftCell.setVisibility(View.VISIBLE);
            if(dictionary != null && dictionary.getValue() != null && dictionary.getValue().getAccountManagementUrl() != null) {
                manageAccountCell.setOnClickListener((v) -> openAccountManagementPage(dictionary, v));
            } else {
                // The fallback asks the server for the page URL and passes the menu item string
                // through as a query fragment.
                manageAccountCell.setOnClickListener(createMenuListener("&menu_item=manage_account"));
            }
        }

        //updates the account fields
        updateAccountDetails(rootView);

        View changePassword = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.status_cell_change_password);
        if (ApplicationVersionConfig.isAOL()){
            changePassword.setVisibility(View.GONE);
        } else {
            changePassword.setVisibility(View.VISIBLE);
            // Change password uses the same request flow but shows its own failure text.
            changePassword.setOnClickListener(createRequestListener("&menu_item=change_password", com.jalmelor.pwf.hybrid.R.string.reset_password_request_failed_alert_text));
        }

        View sectionDevices = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_section_device_details);
        View manageDevices = rootView.findViewById(com.jalmelor.pwf.hybrid.R.id.account_cell_manage_devices);

        // Account AOL builds drop the whole device section. Other builds pick the device page from
        // the dictionary or fall back to the server request, as manage-account does.
        if (ApplicationVersionConfig.isAolAcc()) {
            sectionDevices.setVisibility(View.GONE);
            authorizedCell.setVisibility(View.GONE);
            registeredCell.setVisibility(View.GONE);
            manageDevices.setVisibility(View.GONE);

        } else {
            sectionDevices.setVisibility(View.VISIBLE);
            authorizedCell.setVisibility(View.VISIBLE);
            registeredCell.setVisibility(View.VISIBLE);
            manageDevices.setVisibility(View.VISIBLE);

            if(dictionary != null && dictionary.getValue() != null && dictionary.getValue().getDeviceManagementUrl() != null) {
                manageDevices.setOnClickListener((v) -> openDeviceManagementPage(dictionary, v));
            } else {
                manageDevices.setOnClickListener(createMenuListener("&menu_item=manage_devices"));
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a spinner that may still be showing from a request started before the fragment
        // was left.
        hideProgress();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests a fresh profile each time the fragment starts.
        refreshProfile();
    }

    /**
     * The profile has arrived: the account fields show it.
     */
    @Override
    public void refreshView() {
        View mView = getView();
        if (mView != null) {
            updateAccountDetails(mView);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean showing) {
        // The isAdded check skips redraws for a fragment that is not attached to its activity.
        if (showing && isAdded()) {
            updateAccountDetails(getView());
        }
    }
}
