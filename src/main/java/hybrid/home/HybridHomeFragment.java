/*
 * Renders the home screen's protection status from the last cached profile response, the
 * connection state and the current network type. updateStatus picks one of the show* methods,
 * which set the status icon, texts, action button or bottom buttons, the footer, the ad-block
 * frame and the tips panel. Refreshes come from onResume, from the connection listener callback
 * (registered between onResume and onPause) and from a local broadcast receiver (registered
 * between onStart and onStop). onCreate builds the helpers, onCreateView inflates and lays out
 * tips or the legacy layout, and onViewCreated creates the tooltip helper. The tip views and
 * dataUsage are fields shared across these steps.
 */
package hybrid.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;

import adblock.AdBlockController;
import adblock.AdBlockState;
import adblock.AdBlockStatus;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.jalmelor.app.JalmeLorApplication;
import com.jalmelor.jalmelor.BuyActivity;
import com.jalmelor.jalmelor.Footer;
import com.jalmelor.jalmelor.PressableButton;
import com.jalmelor.jalmelor.help.TipsProvider;
import com.jalmelor.jalmelor.registration.NonFocusingScrollView;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.GetDeviceControlPageRequest;
import com.jalmelor.services.app.ApplicationVersionConfig;
import com.jalmelor.services.prefs.PWFServicesPreferencesStorage;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.ProfileRequestHelper;
import com.jalmelor.services.services.UpdateRequest;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.utilities.NetworkUtilities;
import com.jalmelor.services.utilities.ProfileStorage;

import fonts.FontUtil;

import f6.AutoConnectOptions;

import tooltip.TooltipHelper;

import java.util.Locale;
import java.util.Random;

import k5.ConnectionStateManager;

import account.AccountState;

import app.dialog.BaseActivity;
import app.dialog.PasswordChangeController;
import app.dialog.ErrorDialogFragment;

/**
 * Acts as a ConnectionStateManager listener only while resumed, so onVpnStateChanged refreshes
 * only a visible screen.
 */
public class HybridHomeFragment extends BaseFragment implements ConnectionStateManager.ConnectionStateListener {

    /**
     * Created in onViewCreated, so showAdbTooltip needs the view to have been created first.
     */
    private TooltipHelper adbTooltip;
    private TipsProvider tipsProvider;
    /**
     * Created and attached in onCreate and given the destroy callbacks before the superclass runs
     * its own.
     */
    private HomeLifecycleHelper lifecycleHelper;
    private EncryptionButtonActions encryptionButtonActions;
    /**
     * Whole-number text of the data usage, set by storeDataUsage; showPaygoFooter does nothing
     * while it is still null.
     */
    private String dataUsage;
    /**
     * These tip views are assigned only by setupTips, i.e. only when tips were enabled as the view
     * was created.
     */
    private View tipsLayout;
    private TextView tipText;
    /**
     * Looked up only on phones; showRandomTip touches it only on phones as well.
     */
    private LinearLayout tipContent;
    private ImageView tipImage;
    private Random random;

    private PasswordChangeController passwordHelper;

    /**
     * Built once in the constructor, so every call to showExceededButtons attaches the same
     * listener instance.
     */
    private View.OnClickListener manageClickListener;

    public HybridHomeFragment() {
        manageClickListener = this::requestDeviceControlPage;
    }

    @Override
    public void onDestroy() {
        // The helper is torn down before the superclass, while the fragment's state is still
        // intact.
        lifecycleHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleHelper.onDestroyView();
        super.onDestroyView();
    }

    /**
     * Clears the status slot for states that offer bottom buttons instead: the single action
     * button, the password editor and the ad-block frame.
     */
    private void hideStatusViews(View view) {
        view.findViewById(R.id.hybrid_home_status_action_button).setVisibility(View.GONE);
        view.findViewById(R.id.hybrid_home_password_change_edit).setVisibility(View.GONE);
        view.findViewById(R.id.hybrid_home_adb_frame).setVisibility(View.GONE);
    }

    /**
     * Tips are hidden with the footer because both belong to the bottom area that the button rows
     * replace.
     */
    private void hideFooter(View view) {
        hideTipsLayout();
        view.findViewById(R.id.hybrid_home_footer).setVisibility(View.GONE);
    }

    private void hideTipsLayout() {
        // tipsLayout exists only when tips were set up, and getView() is still null during
        // onCreateView, so both guards turn the call into a no-op in those cases.
        if(getView() == null) return;
        if(!isTipsEnabled()) return;
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * Field order matters: showRandomTip at the end reads random, tipsProvider, tipText and, on
     * phones, tipContent and tipImage, so they must all be assigned first.
     */
    private void setupTips(View view) {
        tipsLayout = view.findViewById(R.id.hybrid_home_tips_layout);
        tipsLayout.setOnClickListener(this::onTipsClicked);
        random = new Random();
        tipsProvider = new TipsProvider(view.getContext());
        tipText = view.findViewById(R.id.hybrid_home_tip_text);
        FontUtil.applyTextFont(getActivity().getApplicationContext(), tipText);
        FontUtil.applyTitleFont(getActivity().getApplicationContext(),view.findViewById(R.id.hybrid_home_tip_title));
        tipImage = view.findViewById(R.id.hybrid_home_wolf_tip);
        if(!isTablet()){
            tipContent = view.findViewById(R.id.hybrid_home_tip_content_layout);
        }
        showRandomTip();
    }

    private boolean isTablet() {
        return getResources().getBoolean(com.jalmelor.services.R.bool.isTablet);
    }

    private boolean isTipsEnabled(){
        return AccountState.getInstance().isTipsEnabled();
    }

    /**
     * Each tap picks a fresh random tip; the same tip can come up again, since the choice is not
     * compared with the current one.
     */
    private void onTipsClicked(View view){
        if(tipsLayout.getVisibility() == View.VISIBLE){
            showRandomTip();
        }
    }

    /**
     * The activity must implement ISpiceManagerProvider, or the cast throws ClassCastException. On
     * failure the default error dialog is shown with network_connection_error as its message
     * resource.
     */
    private void requestDeviceControlPage(View view) {
        new GetDeviceControlPageRequest(false, getActivity(), (ISpiceManagerProvider) getActivity()){

            @Override
            public void onRequestFailure(BaseResponse result) {
                showDefaultErrorDialog(HybridHomeFragment.this.getActivity(), result , R.string.network_connection_error);
            }
        };
    }

    /**
     * The four buy handlers all open the same screen; they exist as separate method references so
     * each button keeps its own listener.
     */
    private void onUpgradeClicked(View view){
        openBuyActivity();
    }

    private void onBuyTrialClicked(View view){
        openBuyActivity();
    }

    private void onBuyPaygoClicked(View view){
        openBuyActivity();
    }

    private void onUpgradeExpiredClicked(View view){
        openBuyActivity();
    }

    /**
     * getActivity() is used for both the intent and the launch, so this is valid only while the
     * fragment is attached.
     */
    private void openBuyActivity() {
        Intent intent = new Intent(getActivity(), BuyActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Without tips, tablets drop the whole left column. Phones re-anchor the scroll view from the
     * top to the centre of its parent and hide the tips container.
     */
    private void setupLegacyLayout(View view) {
        if(isTablet()){
            view.findViewById(R.id.hybrid_home_left_container).setVisibility(View.GONE);
        }
        else {
            NonFocusingScrollView sv = view.findViewById(R.id.hybrid_home_scrollview);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
            // CENTER_IN_PARENT is added and ALIGN_PARENT_TOP removed, because keeping both would
            // still pin the view to the top.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Setting the params again makes the RelativeLayout apply the changed rules.
            sv.setLayoutParams(params);
            view.findViewById(R.id.hybrid_home_tips_container).setVisibility(View.GONE);
        }
    }

    /**
     * The text is parsed as HTML and a link movement method is installed, so anchors in the string
     * resources render as tappable links.
     */
    private void setFooterText(View view, String text) {
        final TextView txtFooterText = ((Footer)view.findViewById(R.id.hybrid_home_footer)).getFooterTextView();
        txtFooterText.setText(Html.fromHtml(text));
        txtFooterText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The password editor and this button share one slot, so the editor is hidden before the
     * button is shown.
     */
    private void showStatusButton(View view, int textId, View.OnClickListener onClickListener) {
        view.findViewById(R.id.hybrid_home_password_change_edit).setVisibility(View.GONE);
        Button button = view.findViewById(R.id.hybrid_home_status_action_button);
        button.setVisibility(View.VISIBLE);
        button.setText(textId);
        button.setOnClickListener(onClickListener);
    }

    /**
     * Nothing is shown until storeDataUsage has run, as in the disconnected branch of updateStatus
     * before any profile status was parsed.
     */
    private void showPaygoFooter(View view) {
        if (dataUsage == null) return;

        setFooterText(view, getString(R.string.footer_paygo, dataUsage));
        ((Footer)view.findViewById(R.id.hybrid_home_footer)).setFooterButton(getString(R.string.footer_buy_now), this::onBuyPaygoClicked);
    }

    /**
     * Phones hide the footer, together with the tips, and tablets keep it. showTwoButtons repeats
     * the same footer and button-row choice and then fills both buttons.
     */
    private void showExceededButtons(View view) {
        if(!isTablet()){
            hideFooter(view);
            showExpiredButtons(view);
        }
        else {
            showFooter(view);
            showExpiredButtons(view);
        }
        showTwoButtons(view, R.string.home_manage_button, R.string.home_upgrade_button, manageClickListener, this::onUpgradeExpiredClicked);
    }

    private void showExpiredButtons(View view) {
        view.findViewById(R.id.hybrid_home_password_change_buttons).setVisibility(View.GONE);
        view.findViewById(R.id.hybrid_home_expired_buttons).setVisibility(View.VISIBLE);
    }

    /**
     * Used for time-based accounts; the footer shows a timer instead of a buy button.
     */
    private void showTimeFooter(View view) {
        setFooterText(view, getString(R.string.footer_time));
        ((Footer)view.findViewById(R.id.hybrid_home_footer)).showTimer();
    }

    /**
     * Worked cases: daysLeft 0 or -2 gives the expired text, 0.4 gives "ends today", and 2.6 is
     * formatted by %.0f with half-up rounding to "3", as is 3.4.
     */
    private void showTrialFooter(View view, Double daysLeft) {
        String footerText;

        if (daysLeft <= 0) {
            footerText = getString(R.string.footer_trial_expired);
        } else if (daysLeft < 1) {
            footerText = getString(R.string.footer_trial_ends_today);
        } else {
            footerText = getString(R.string.footer_trial_ends, String.format("%.0f", daysLeft));
        }

        setFooterText(view, footerText);
        ((Footer)view.findViewById(R.id.hybrid_home_footer)).setFooterButton(getString(R.string.footer_buy_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuyActivity();
            }
        });
    }

    private void showRandomTip() {
        // Random.nextInt needs a positive bound, so the provider must return at least one tip.
        int index = random.nextInt(tipsProvider.getTips().size());
        String tip = tipsProvider.getTips().get(index).getText();
        tipText.setText(tip);
        if(!isTablet()){
            // Tips longer than 250 characters are centred and the image is hidden to give the text
            // the full width. Shorter ones are start-aligned next to the image, and both branches
            // set every property, so the previous tip's layout never carries over.
            if(tip.length() > 250){
                tipContent.setGravity(Gravity.CENTER_HORIZONTAL);
                tipText.setGravity(Gravity.CENTER_HORIZONTAL);
                tipImage.setVisibility(View.GONE);
            }
            else {
                tipContent.setGravity(Gravity.START);
                tipText.setGravity(Gravity.START);
                tipImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows one wide upgrade or buy button on the left with the right button hidden. Phones hide
     * the footer and tablets keep it, as in showTwoButtons.
     */
    private void showExpiredUpgradeButton(View view, int textId, View.OnClickListener onClickListener) {
        if(!isTablet()){
            hideFooter(view);
            showExpiredButtons(view);
        }
        else {
            showFooter(view);
            showExpiredButtons(view);
        }
        PressableButton rightButton = view.findViewById(R.id.hybrid_home_right_expired_button);
        rightButton.setVisibility(View.GONE);
        PressableButton leftButton = view.findViewById(R.id.hybrid_home_left_expired_button);
        leftButton.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).weight = 2f;
        leftButton.setText(textId);
        leftButton.setOnClickListener(onClickListener);
    }

    /**
     * The password buttons replace the expired buttons in the same bottom area, so the footer and
     * the expired row are hidden first.
     */
    private void showPasswordButtons(View view) {
        hideFooter(view);
        view.findViewById(R.id.hybrid_home_expired_buttons).setVisibility(View.GONE);
        view.findViewById(R.id.hybrid_home_password_change_buttons).setVisibility(View.VISIBLE);
    }

    private void showPasswordEdit(View view) {
        view.findViewById(R.id.hybrid_home_status_action_button).setVisibility(View.GONE);
        view.findViewById(R.id.hybrid_home_password_change_edit).setVisibility(View.VISIBLE);
    }

    /**
     * Used by the connection states: the footer comes back and both bottom button rows are hidden;
     * tips visibility is left to the caller.
     */
    private void showFooterOnly(View view) {
        view.findViewById(R.id.hybrid_home_footer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.hybrid_home_expired_buttons).setVisibility(View.GONE);
        view.findViewById(R.id.hybrid_home_password_change_buttons).setVisibility(View.GONE);
    }

    private void showFooter(View view) {
        view.findViewById(R.id.hybrid_home_footer).setVisibility(View.VISIBLE);
    }

    private void showTipsLayout(){
        if(getView() == null) return;
        if(!isTipsEnabled()) return;
        tipsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The left weight is reset to 1 because showExpiredUpgradeButton may have left it at 2; with
     * both buttons visible they then split the row evenly.
     */
    private void showTwoButtons(View view, int textId1, int textId2,
                                View.OnClickListener onClickListener1, View.OnClickListener onClickListener2) {
        if(!isTablet()){
            hideFooter(view);
        }
        else {
            showFooter(view);
        }
        showExpiredButtons(view);
        PressableButton leftButton = view.findViewById(R.id.hybrid_home_left_expired_button);
        PressableButton rightButton = view.findViewById(R.id.hybrid_home_right_expired_button);
        leftButton.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) leftButton.getLayoutParams()).weight = 1f;
        leftButton.setText(textId1);
        leftButton.setOnClickListener(onClickListener1);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(textId2);
        rightButton.setOnClickListener(onClickListener2);
    }

    /**
     * Example: a parsed value of 1234.6 becomes "1235", formatted with the default locale's
     * digits.
     */
    private void storeDataUsage(ProfileResponse currentState) {
        float dataUsageValue = ProfileRequestHelper.parseDataUsageValue(currentState);
        dataUsage = String.format(Locale.getDefault(), "%.0f", dataUsageValue);
    }

    /**
     * Precedence, first match wins: no cached status (network state only), saved password-change
     * bundle, device limit exceeded, expired trial or subscription, then the connection-state
     * screens with the account footer.
     */
    private void updateStatus(View view) {
        // A detached fragment has no resources or activity to work with, so the update is skipped.
        if(getActivity() == null){
            return;
        }
        ProfileResponse lastProfileResponse = ProfileStorage.getLastProfileResponse();
        // With no status in the cached profile, only the network situation can be shown; the
        // account-dependent screens below are skipped.
        if (lastProfileResponse.getStatus() == null) {
            NetworkUtilities.NetworkSecurityDescription description = NetworkUtilities.getNetworkSecurityType(JalmeLorApplication.getAppContext());
            switch (ConnectionStateManager.getState()){
                // While connecting or connected without a profile status, the screen is left
                // unchanged.
                case RESTARTING:
                case CONNECTING:
                case CONNECTED:
                case REQUEST_CONFIG: {
                    break;
                }
                case DISCONNECTING:
                case DISABLED: {
                    if(description.securityType == NetworkUtilities.SecurityType.IS_NOT_CONNECTED){
                        showNoConnection(view);
                    }
                    else if(description.securityType == NetworkUtilities.SecurityType.IS_UNSECURED_WIFI
                          || description.securityType == NetworkUtilities.SecurityType.IS_OTHER_CONNECTION){
                        showAtRisk(view);
                    }
                    else if(description.securityType == NetworkUtilities.SecurityType.IS_SECURED_WIFI){
                        showSecureWifi(view);
                    }
                    else if(description.securityType == NetworkUtilities.SecurityType.IS_MOBILE_CONNECTION){
                        showCellular(view);
                    }
                    else if(description.securityType == NetworkUtilities.SecurityType.LOCATION_SERVICE_UNAVAILABLE){
                        showLocationUnavailable(view);
                    }
                    // Account type 0 takes the data-usage footer; it appears only if dataUsage was
                    // stored by an earlier pass.
                    if (Integer.valueOf(0).equals(lastProfileResponse.getAccount_type())) {
                        showPaygoFooter(view);
                    }
                    hideAdbFrame();
                    showTipsLayout();
                    break;
                }
            }
            return;
        }

        // The main content is made visible only once a profile status exists.
        view.findViewById(R.id.hybrid_home_content).setVisibility(View.VISIBLE);

        // A bundle left by the password change flow takes priority over every other state until it
        // is cleared.
        BaseBundle bundle = PasswordChangeController.savedBundle;

        if(bundle != null)
        {
            showPasswordChanged(view);

            // A change date fills the "password changed" message; otherwise the incorrect-password
            // title is used. If neither key exists, the screen keeps the generic password-changed
            // status.
            if(bundle.containsKey("BUNDLE_KEY_CHANGED_DATE")){
                String date = bundle.getString("BUNDLE_KEY_CHANGED_DATE");
                passwordHelper.bindView(view, getString(R.string.home_status_description_password_changed, date));
            }
            else if(bundle.containsKey("BUNDLE_KEY_INCORRECT_PASSWORD")){
                passwordHelper.bindView(view, getString(R.string.incorrect_password_title));
            }

            return;
        }
        // A device limit overrun blocks every other screen, including the connection status.
        if(ProfileRequestHelper.isDeviceLimitExceeded(true)) {
            showExceededSubscription(view);
            return;
        }
        if (Integer.valueOf(1).equals(lastProfileResponse.getTrial())) {
            // The trial footer is still shown under the expired-trial buttons, so the days-left
            // text stays visible.
            if ("0712".equals(lastProfileResponse.getCode())) {
                showExpiredTrial(view);
                showTrialFooter(view, lastProfileResponse.getLeft_days());
                return;
            }
            showTrialFooter(view, lastProfileResponse.getLeft_days());
        } else {
            // Account type 0 stores its data usage before showing the footer, because
            // showPaygoFooter reads the field that storeDataUsage fills.
            if (Integer.valueOf(0).equals(lastProfileResponse.getAccount_type())) {
                storeDataUsage(lastProfileResponse);
                showPaygoFooter(view);
            } else {
                // The same code value that marks an expired trial ends a time-based subscription
                // here, with the timer footer kept.
                if ("0712".equals(lastProfileResponse.getCode())) {
                    showExpiredSubscription(view);
                    showTimeFooter(view);
                    return;
                }

                showTimeFooter(view);
            }
        }


        // Reached only for active, non-blocked accounts; the status now follows the connection
        // state and the network type.
        NetworkUtilities.NetworkSecurityDescription description = NetworkUtilities.getNetworkSecurityType(JalmeLorApplication.getAppContext());

        switch (ConnectionStateManager.getState()) {
            case RESTARTING:
            case CONNECTED:
            case CONNECTING:
            case REQUEST_CONFIG: {
                // This flag selects the compression variants of the connected screens.
                boolean autoConnectEnabled = AutoConnectOptions.isCompressionEnabled();

                if(description.securityType == NetworkUtilities.SecurityType.IS_MOBILE_CONNECTION)
                {
                    // Mobile connections show the compression screen only when the flag is set and
                    // the account type is not "HSN".
                    if(autoConnectEnabled && !"HSN".equals(ProfileStorage.getLastProfileResponse().getThreattrack_account_type())){
                        showDataCompression(view);
                    }else {
                        showCellularCompression(view);
                    }
                }
                else if(description.securityType == NetworkUtilities.SecurityType.IS_SECURED_WIFI)
                {
                    if(autoConnectEnabled && !"HSN".equals(ProfileStorage.getLastProfileResponse().getThreattrack_account_type())){
                        showWifiCompression(view);
                    }
                    else {
                        showWifi(view);
                    }
                }
                else if(description.securityType == NetworkUtilities.SecurityType.IS_UNSECURED_WIFI)
                {
                    // Unlike secured Wi-Fi, unsecured Wi-Fi checks only the flag, so "HSN"
                    // accounts can also get the compression screen here.
                    if(autoConnectEnabled){
                        showWifiCompression(view);
                    }
                    else {
                        showWifi(view);
                    }
                }
                // Ad-block status and tips share the screen area, so exactly one of them is made
                // visible, except the frame of a suspended ad blocking, which HomeLifecycleHelper keeps.
                if (PWFServicesPreferencesStorage.getInstance().isAdBlocking()) {
                    showAdbStatus();
                    hideTipsLayout();
                }else {
                    if (AdBlockController.getState().getStatus() != AdBlockStatus.SUSPENDED) {
                        hideAdbFrame();
                    }
                    showTipsLayout();
                }
                // Replaces whichever footer text the account branches above set, so every
                // connected state ends with the timer footer.
                showTimeFooter(view);
                break;
            }
            case DISCONNECTING:
            case DISABLED: {

                // Same network-type mapping as the no-status branch; the ad-block frame is always
                // hidden and tips shown while disconnected.
                if(description.securityType == NetworkUtilities.SecurityType.IS_NOT_CONNECTED){
                    showNoConnection(view);
                }
                else if(description.securityType == NetworkUtilities.SecurityType.IS_UNSECURED_WIFI
                        || description.securityType == NetworkUtilities.SecurityType.IS_OTHER_CONNECTION){
                    showAtRisk(view);
                }
                else if(description.securityType == NetworkUtilities.SecurityType.IS_SECURED_WIFI){
                    showSecureWifi(view);
                }
                else if(description.securityType == NetworkUtilities.SecurityType.IS_MOBILE_CONNECTION){
                    showCellular(view);
                }
                else if(description.securityType == NetworkUtilities.SecurityType.LOCATION_SERVICE_UNAVAILABLE){
                    showLocationUnavailable(view);
                }
                if (Integer.valueOf(0).equals(lastProfileResponse.getAccount_type())) {
                    showPaygoFooter(view);
                }
                hideAdbFrame();
                showTipsLayout();
            }
        }
    }

    /**
     * Description text defaults to 18sp; only the location-unavailable screen passes a smaller
     * size.
     */
    public void showStatus(View view, int statusIconResId, int headerMessageResId, int descriptionResId) {
        showStatusWithSize(view, statusIconResId, headerMessageResId, descriptionResId, 18);
    }

    public void showStatusWithSize(View view, int statusIconResId, int headerMessageResId, int descriptionResId, int descriptionSize) {
        ((ImageView) view.findViewById(R.id.hybrid_home_status_icon)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), statusIconResId, null));
        ((TextView) view.findViewById(R.id.hybrid_home_status_header)).setText(headerMessageResId);
        TextView descriptionHeader = view.findViewById(R.id.hybrid_home_status_description_header);
        descriptionHeader.setText(descriptionResId);
        // The size is in scaled pixels, so it follows the user's font-size setting.
        descriptionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionSize);
    }

    /**
     * Reads getView() rather than taking a view, so helpers can call it; after the view is
     * destroyed, or during onCreateView, it does nothing.
     */
    void hideAdbFrame() {
        final View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.hybrid_home_adb_frame).setVisibility(View.GONE);
    }

    void hideProgressBar() {
        final View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.hybrid_home_progress_bar).setVisibility(View.GONE);
    }

    public void showAtRisk(View view) {
        showStatus(view, R.drawable.ic_home_status_atrisk, R.string.home_status_at_risk, R.string.home_status_description_at_risk);
        showStatusButton(view, R.string.home_status_activate_encryption_button_title, encryptionButtonActions.activateListener());
        showFooterOnly(view);
    }

    public void showCellular(View view) {
        // The build-flavour checks or the "HSN" account type select the description text without
        // compression; the action button is identical in both branches.
        if(ApplicationVersionConfig.isAolAcc() || ApplicationVersionConfig.isPrivsy() || ApplicationVersionConfig.isRWF() || ApplicationVersionConfig.isIOLO() || "HSN".equals(ProfileStorage.getLastProfileResponse().getThreattrack_account_type())) {
            showStatus(view, R.drawable.ic_home_status_cellularconnection, R.string.home_status_cellular_connection, R.string.home_status_description_cellular_connection_no_compression_available);
            showStatusButton(view, R.string.home_status_activate_encryption_button_title, encryptionButtonActions.activateListener());

        }
        else {
            showStatus(view, R.drawable.ic_home_status_cellularconnection, R.string.home_status_cellular_connection, R.string.home_status_description_cellular_connection);
            showStatusButton(view, R.string.home_status_activate_encryption_button_title, encryptionButtonActions.activateListener());
        }
        showFooterOnly(view);
    }

    public void showCellularCompression(View view) {
        showStatus(view, R.drawable.ic_home_status_datacompression, R.string.home_status_cellular, R.string.home_status_description_cellular);
        showStatusButton(view, R.string.home_status_deactivate_encryption_button_title, encryptionButtonActions.deactivateListener());
        showFooterOnly(view);
    }

    /**
     * showPasswordButtons hides the footer, so tablets bring it back afterwards.
     */
    public void showPasswordChanged(View view) {
        showStatus(view, R.drawable.ic_home_status_atrisk, R.string.home_status_password_changed, R.string.home_status_description_password_incorrect);
        showPasswordEdit(view);
        showPasswordButtons(view);
        if(isTablet()){
            showFooter(view);
        }
    }

    public void showDataCompression(View view) {
        showStatus(view, R.drawable.ic_home_status_datacompression, R.string.home_status_data_compression, R.string.home_status_description_data_compression);
        showStatusButton(view, R.string.home_status_deactivate_encryption_button_title, encryptionButtonActions.deactivateListener());
        showFooterOnly(view);
    }

    /**
     * The status text is set first, then the single-slot views are cleared, then the manage and
     * upgrade buttons are filled.
     */
    public void showExceededSubscription(View view) {
        showStatus(view, R.drawable.ic_home_status_atrisk, R.string.home_status_exceeded_subscription, R.string.home_status_description_exceeded_subscription);
        hideStatusViews(view);
        showExceededButtons(view);
    }

    /**
     * An expired subscription offers one upgrade button; an expired trial offers one buy button,
     * each opening the buy screen.
     */
    public void showExpiredSubscription(View view) {
        showStatus(view, R.drawable.ic_home_status_atrisk, R.string.home_status_expired_subscription, R.string.home_status_description_expired_subscription);
        hideStatusViews(view);
        showExpiredUpgradeButton(view, R.string.home_upgrade_button, this::onUpgradeClicked);
    }

    public void showExpiredTrial(View view) {
        showStatus(view, R.drawable.ic_home_status_atrisk, R.string.home_status_expired_trial, R.string.home_status_description_expired_trial);
        hideStatusViews(view);
        showExpiredUpgradeButton(view, R.string.home_buy_now_button, this::onBuyTrialClicked);
    }


    @Override
    public void refreshView() {
        // getView() is null before onCreateView returns and after the view is destroyed, so
        // refreshes then do nothing.
        final View view = getView();
        if(view != null) {
            updateStatus(view);
        }
    }

    @Override
    protected void onRefreshRequested(boolean withForceUpdate) {
        refreshView();
    }

    @Override
    public void onVpnStateChanged() {
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectionStateManager.removeListener(this);
    }

    @Override
    public void onResume() {
        // Refreshes first, then starts listening; onPause stops listening, so only a resumed
        // fragment reacts to connection callbacks.
        super.onResume();
        onRefreshRequested(false);
        ConnectionStateManager.addListener(this);
        refreshView();
    }

    @Override
    public void onStart() {
        // The activity is cast to BaseActivity to reach its spice manager, so hosting this
        // fragment in any other activity type throws ClassCastException.
        super.onStart();
        prepareOnStart();
        // check for new application version
        UpdateRequest.checkForVersionUpdate(((BaseActivity) getActivity()).getSpiceManager());
        // Connection-state broadcasts trigger a refresh only between this registration and the
        // matching unregister in onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter(ConnectionStateManager.ACTION_STATE_CHANGED));
    }


    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers are created before any view exists, because onCreateView's first updateStatus
        // already uses passwordHelper and encryptionButtonActions; requireActivity throws if the
        // fragment is not attached.
        passwordHelper = new PasswordChangeController(this);
        lifecycleHelper = new HomeLifecycleHelper();
        lifecycleHelper.attach(this);
        encryptionButtonActions = new EncryptionButtonActions(requireActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hybrid_home, container, false);

        // Tips or the legacy layout is chosen once per view; a later change of the tips setting
        // takes effect only when the view is recreated.
        if(isTipsEnabled()) {
            setupTips(view);
        }
        else {
            setupLegacyLayout(view);
        }

        // Runs on the freshly inflated view while getView() is still null, so tips and ad-block
        // visibility are skipped here and set by the refresh in onResume.
        updateStatus(view);
        return view;
    }

    /**
     * Like hideProgressBar, a no-op when the view does not exist.
     */
    void showProgressBar() {
        final View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.hybrid_home_progress_bar).setVisibility(View.VISIBLE);
    }

    public void showLocationUnavailable(View view){
        // This description is drawn at 12sp instead of the default 18sp.
        showStatusWithSize(view, R.drawable.ic_home_status_atrisk, R.string.home_status_at_risk, R.string.home_status_description_location_service_unavailable, 12);
        showStatusButton(view, R.string.home_status_activate_encryption_button_title, encryptionButtonActions.activateListener());
        showFooterOnly(view);
    }

    /**
     * No action button is offered, since there is no network to protect.
     */
    public void showNoConnection(View view) {
        showStatus(view, R.drawable.ic_home_status_noconnection, R.string.home_status_no_connection, R.string.home_status_description_no_connection);
        hideStatusViews(view);
        showFooterOnly(view);
    }

    public void showSecureWifi(View view) {
        showStatus(view, R.drawable.ic_home_status_securewifi, R.string.home_status_secure_wifi, R.string.home_status_description_secure_wifi);
        showStatusButton(view, R.string.home_status_activate_encryption_anyway_button_title, encryptionButtonActions.activateListener());
        showFooterOnly(view);
    }

    public void showWifiCompression(View view) {
        showStatus(view, R.drawable.ic_home_status_datacompression, R.string.home_status_wifi_compression, R.string.home_status_description_wifi_compression);
        showStatusButton(view, R.string.home_status_deactivate_encryption_button_title, encryptionButtonActions.deactivateListener());
        showFooterOnly(view);
    }

    public void showWifi(View view) {
        showStatus(view, R.drawable.ic_home_status_wifiencryption, R.string.home_status_wifi, R.string.home_status_description_wifi);
        showStatusButton(view, R.string.home_status_deactivate_encryption_button_title, encryptionButtonActions.deactivateListener());
        showFooterOnly(view);
    }

    /**
     * Returns early without a view. ACTIVE and SETTINGS_DEFINED count as activated; every other
     * status shows the suspended text with the restore control.
     */
    void showAdbStatus() {
        final View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.hybrid_home_adb_frame).setVisibility(View.VISIBLE);
        final TextView adbStatus = view.findViewById(R.id.hybrid_home_adb_status);
        final TextView adbControl = view.findViewById(R.id.hybrid_home_adb_suspender);

        AdBlockState adbState = AdBlockController.getState();

        if (adbState.getStatus() == AdBlockStatus.ACTIVE
                || adbState.getStatus() == AdBlockStatus.SETTINGS_DEFINED) {
            adbStatus.setText(R.string.adb_activated);
            adbControl.setText(R.string.suspend_adb);
        } else {
            adbStatus.setText(R.string.adb_suspended);
            adbControl.setText(R.string.restore_adb);
        }
    }

    void showErrorDialog(BaseResponse result) {
        // Showing a dialog needs an attached fragment and its fragment manager, so the call is
        // dropped otherwise.
        if(!isAdded()) {
            return;
        }
        // The whole response is serialized to JSON with Gson and passed to the dialog along with
        // the generic network error message.
        ErrorDialogFragment dialog = ErrorDialogFragment.createWithJsonAndMessage(new Gson().toJson(result),
                getString(R.string.network_connection_error));

        dialog.show(getFragmentManager(), "ErrorDialogFragment");
    }

    void showAdbTooltip() {
        final View view = getView();
        if (view == null) {
            return;
        }
        // The tooltip is anchored to the hint parent, uses the hint area as its clickable target
        // and opens above it.
        adbTooltip.create(getString(R.string.adb_tooltip),
                view.findViewById(R.id.adb_hint_parent),
                view.findViewById(R.id.hintClickableArea),
                Gravity.TOP).show();
    }

    /**
     * Created with the fragment, so the same receiver instance is registered in onStart and
     * unregistered in onStop.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper is notified after the superclass, once the view exists; the tooltip helper is
        // created afterwards with the required context.
        lifecycleHelper.onViewCreated();
        adbTooltip = new TooltipHelper(requireContext());
    }
}
