/*
 * Binds each of the four service rows to a server service id and fills them from the last services
 * reply, taken from memory or from stored preferences. Each toggle is sent as a SetServicesRequest
 * through the activity's SpiceManager. A failed or refused request flips the row back and opens an
 * error dialog; an accepted one redraws the rows. The networks dropdown writes its three choices
 * to three auto-protect flags and reads them back from the connection policy. A
 * HomeStatusController runs between onStart and onStop and is refreshed after each change.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dialog.ErrorDialogFragment;
import app.dialog.HomeStatusController;

import com.google.gson.Gson;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.prefs.PWFServicesPreferencesStorage;
import com.jalmelor.services.services.GetServicesRequest;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.SetServicesRequest;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.GetServicesResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.talbebex.jalmelor.services.ServiceCellView;
import com.talbebex.jalmelor.view.DropdownSettingView;

import java.util.Collections;

import f6.AutoConnectOptions;

import lib.base.common.data.store.local.prefs.AppPreferences;

import v5.ConnectionPolicy;

/**
 * The service settings screen: the status panel, one row per service of the account as the
 * server last reported it (a change is sent to the server, and a refused one is undone), and the
 * networks on which encryption turns on by itself.
 */
public class ServiceSettingsFragment extends Fragment implements ServiceCellView.OnCheckedChangeListener {

    /**
     * CELL_IDS and SERVICE_IDS are parallel: onCreateView binds the row CELL_IDS[i] to
     * SERVICE_IDS[i], so both arrays need the same length and order.
     */
    private static final int[] CELL_IDS = {R.id.service_settings_compression, R.id.service_settings_ad_blocking,
            R.id.service_settings_encryption, R.id.service_settings_video_optimization};
    private static final String[] SERVICE_IDS = {SetServicesRequest.COMPRESSION_SERVICE_ID,
            SetServicesRequest.AD_BLOCKING_SERVICE_ID, SetServicesRequest.ENCRYPTION_SERVICE_ID,
            SetServicesRequest.VIDEO_OPTIMIZATION_SERVICE_ID};
    /**
     * Each choice adds networks to the one before: unsecured Wi-Fi, then secured Wi-Fi, then
     * mobile data.
     */
    private static final int[] NETWORK_CHOICES = {R.string.service_settings_networks_unsecured_wifi,
            R.string.service_settings_networks_all_wifi, R.string.service_settings_networks_all};

    /**
     * Built in onCreateView; started in onStart, stopped in onStop, and refreshed after each
     * accepted change or network choice.
     */
    private HomeStatusController statusController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_settings, container, false);
        for (int i = 0; i < CELL_IDS.length; i++) {
            ServiceCellView cell = view.findViewById(CELL_IDS[i]);
            cell.setServiceId(SERVICE_IDS[i]);
            cell.setOnCheckedChangeListener(this);
        }
        DropdownSettingView networks = view.findViewById(R.id.service_settings_networks);
        // Only the hint area of the dropdown opens the choice dialog.
        networks.getHintLayout().setOnClickListener(v -> chooseNetworks());
        statusController = new HomeStatusController(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rows are filled before the status controller starts, so the stored services show as soon
        // as the screen starts.
        refreshView();
        statusController.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        statusController.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding a fragment does not stop it, so onStart does not run again when it is shown; the
        // rows are reread here instead.
        if (!hidden) {
            refreshView();
            statusController.refresh();
        }
    }

    /**
     * Shows the services of the last reply; a row whose service the reply lacks is disabled.
     */
    void refreshView() {
        View view = getView();
        if (view == null) {
            return;
        }
        // The static in-memory reply wins, and the copy kept in preferences is the fallback. When
        // both are null, every row ends up disabled and unchecked.
        GetServicesResponse services = GetServicesRequest.mGetServicesResponse != null
                ? GetServicesRequest.mGetServicesResponse
                : PWFServicesPreferencesStorage.getInstance().loadGetServicesResponse();
        for (int id : CELL_IDS) {
            ServiceCellView cell = view.findViewById(id);
            // A row whose service id is missing from the reply gets null here, so it is disabled
            // and unchecked.
            GetServicesResponse.Service service = services == null ? null : services.getService(cell.getServiceId());
            cell.setEnabled(service != null);
            cell.setChecked(service != null && service.getActive());
        }
        DropdownSettingView networks = view.findViewById(R.id.service_settings_networks);
        // networkChoice returns 0, 1 or 2, which indexes NETWORK_CHOICES directly.
        networks.setValue(NETWORK_CHOICES[networkChoice()]);
    }

    @Override
    public void onCheckedChanged(ServiceCellView cell, boolean isChecked) {
        // One entry such as the service name followed by "=on" when checked, or "=off" when
        // unchecked.
        String service = SetServicesRequest.createServiceName(cell.getServiceId()) + "=" + (isChecked ? "on" : "off");
        ((ISpiceManagerProvider) requireActivity()).getSpiceManager().execute(
                new SetServicesRequest(Collections.singletonList(service), PWFServicesPreferencesStorage.getInstance()),
                new RequestListener<BaseResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // There is no reply on a network failure, so undo gets null and the dialog
                        // shows only the message.
                        undo(cell, isChecked, null);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        // A reply that arrives but is not ok counts as a refusal, and its JSON
                        // goes into the dialog.
                        if (response.isOk()) {
                            refreshView();
                            statusController.refresh();
                        } else {
                            undo(cell, isChecked, response);
                        }
                    }
                });
    }

    /**
     * Puts the row back and shows the server's error, or the network error when there is no reply.
     */
    private void undo(ServiceCellView cell, boolean isChecked, BaseResponse response) {
        // The row is reset before the isAdded check, so it returns to its earlier state even after
        // the screen is detached. Only the dialog needs an attached fragment.
        cell.setChecked(!isChecked);
        if (!isAdded()) {
            return;
        }
        String message = getString(R.string.network_connection_error);
        ErrorDialogFragment dialog = response == null
                ? ErrorDialogFragment.createWithMessage(message)
                : ErrorDialogFragment.createWithJsonAndMessage(new Gson().toJson(response), message);
        dialog.show(getParentFragmentManager(), "ErrorDialogFragment");
    }

    /**
     * The labels keep the NETWORK_CHOICES order, so the item index the dialog reports is the
     * choice that storeNetworkChoice expects.
     */
    private void chooseNetworks() {
        CharSequence[] labels = new CharSequence[NETWORK_CHOICES.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(NETWORK_CHOICES[i]);
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.service_settings_networks)
                .setSingleChoiceItems(labels, networkChoice(), (dialog, which) -> {
                    storeNetworkChoice(which);
                    dialog.dismiss();
                    refreshView();
                    statusController.refresh();
                })
                .show();
    }

    /**
     * Returns 0 unless both kinds of Wi-Fi are on; then 2 if mobile is on too, else 1. Example:
     * both Wi-Fi kinds on and mobile off gives 1. Mobile on with secured Wi-Fi off still gives 0.
     */
    private static int networkChoice() {
        ConnectionPolicy.NetworkSettings settings = AutoConnectOptions.getConnectionPolicy().getNetworkSettings();
        if (!settings.isSecuredWifiEnabled() || !settings.isUnsecuredWifiEnabled()) {
            return 0;
        }
        return settings.isMobileEnabled() ? 2 : 1;
    }

    /**
     * Stores the choice under the keys ConnectionPolicy reads.
     */
    private static void storeNetworkChoice(int choice) {
        // Unsecured Wi-Fi is set on for every choice. Choice 1 adds secured Wi-Fi and choice 2
        // also adds mobile, so 0, 1 and 2 write (true, false, false), (true, true, false) and
        // (true, true, true).
        AppPreferences.getPreferences().edit()
                .putBoolean("auto_protect_unsecured_wifi", true)
                .putBoolean("auto_protect_secured_wifi", choice >= 1)
                .putBoolean("auto_protect_mobile", choice == 2)
                .apply();
    }
}
