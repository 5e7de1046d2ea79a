/*
 * Draws usage from the values stored by UsageRequestUIV2 and from the usage database, and fetches
 * fresh values through the activity's SpiceManager. render only reads stored data. It reruns after
 * each successful request and when the device scope changes. load chains five requests, each
 * started from the success callback of the one before. The fetch counter ties callbacks to the
 * fetch that started them, so a newer load silences an older chain.
 */
package status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.UsageRequestUIV2;
import com.jalmelor.services.model.JalmeLorDatabaseAdapter;
import com.jalmelor.services.services.DefaultRequestListener;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.MobileService;
import com.jalmelor.services.services.UsageRequest;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.UsageSession;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.talbebex.jalmelor.status.StatusCell;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.dialog.ErrorDialogFragment;

/**
 * The usage screen: traffic, time encrypted and savings of this device or of all devices over the
 * last 7 days, 30 days and 6 months, the current session and the recent sessions. It shows what
 * is stored and fetches the usage again each time it is shown; a failure shows the error dialog.
 */
public class UsageFragment extends Fragment {

    /**
     * PERIODS, PERIOD_TITLES and PERIOD_KEYS are parallel by index: week, month, six months.
     */
    private static final int[] PERIODS = {R.id.usage_week, R.id.usage_month, R.id.usage_six_months};
    private static final int[] PERIOD_TITLES = {R.string.usage_period_week, R.string.usage_period_month,
            R.string.usage_period_six_months};
    /**
     * Per period, the keys UsageRequestUIV2 stores this device's and all devices' sessions under.
     */
    private static final String[][] PERIOD_KEYS = {
            {UsageRequestUIV2.SP_KEY_THIS_DEVICE_7_DAYS, UsageRequestUIV2.SP_KEY_ALL_DEVICES_7_DAYS},
            {UsageRequestUIV2.SP_KEY_THIS_DEVICE_30_DAYS, UsageRequestUIV2.SP_KEY_ALL_DEVICES_30_DAYS},
            {UsageRequestUIV2.SP_KEY_THIS_DEVICE_6_MONTHS, UsageRequestUIV2.SP_KEY_ALL_DEVICES_6_MONTHS}};

    /**
     * Counts the fetches begun; answers of an earlier one are dropped.
     */
    private int fetch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usage, container, false);
        // Each period block uses the same inner ids, so the title is looked up inside its block.
        for (int i = 0; i < PERIODS.length; i++) {
            ((TextView) view.findViewById(PERIODS[i]).findViewById(R.id.usage_period_title)).setText(PERIOD_TITLES[i]);
        }
        ((RadioGroup) view.findViewById(R.id.usage_scope)).setOnCheckedChangeListener((group, checkedId) -> render());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored values are drawn first, so the screen is not empty while the fetch runs.
        render();
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment is not restarted, so showing it again starts a new fetch here.
        if (!hidden) {
            load();
        }
    }

    /**
     * Fetches the usage one request after another: the active session and each period through
     * UsageRequestUIV2, then the recent sessions into the usage database through UsageRequest.
     * The first failure ends the fetch.
     */
    void load() {
        // The list is built again on each load, with the active session first and the database
        // request last.
        List<RetrofitSpiceRequest<BaseResponse, MobileService>> requests = Arrays.asList(
                new UsageRequestUIV2(UsageRequestUIV2.REQUEST_TYPE_ACTIVE),
                new UsageRequestUIV2(UsageRequestUIV2.REQUEST_TYPE_WEEK),
                new UsageRequestUIV2(UsageRequestUIV2.REQUEST_TYPE_MONTH),
                new UsageRequestUIV2(UsageRequestUIV2.REQUEST_TYPE_6MONTH),
                new UsageRequest(requireContext().getApplicationContext()));
        // The pre-increment makes this fetch current before any callback runs. Example: a second
        // load while the first chain waits on its third request sets fetch to 2. The first chain's
        // callbacks carry 1, so they return without drawing or continuing.
        execute(requests, 0, ++fetch);
    }

    private void execute(List<RetrofitSpiceRequest<BaseResponse, MobileService>> requests, int index, int current) {
        ((ISpiceManagerProvider) requireActivity()).getSpiceManager().execute(requests.get(index),
                new DefaultRequestListener<BaseResponse>() {
                    @Override
                    public void onRequestStatusSuccess(BaseResponse response) {
                        // Returning here also ends the chain, because only this callback starts
                        // the next request.
                        if (current != fetch || !isAdded()) {
                            return;
                        }
                        render();
                        // After the fifth request, index + 1 equals 5, the list size, so no
                        // further request starts.
                        if (index + 1 < requests.size()) {
                            execute(requests, index + 1, current);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        // A failure ends the chain, since nothing starts the next request. No
                        // dialog is shown for a stale fetch, a detached fragment, or a result
                        // whose status is "canceled".
                        if (current == fetch && isAdded() && !"canceled".equals(result.getStatus())) {
                            ErrorDialogFragment.createWithJsonAndMessage(new Gson().toJson(result),
                                    getString(R.string.network_connection_error))
                                    .show(getParentFragmentManager(), "ErrorDialogFragment");
                        }
                    }
                });
    }

    /**
     * Shows the stored usage of the chosen devices.
     */
    void render() {
        View view = getView();
        if (view == null) {
            return;
        }
        // Any checked button other than the all-devices one means this device. The flag then picks
        // column 1 of PERIOD_KEYS for all devices, or column 0 for this device.
        boolean allDevices = ((RadioGroup) view.findViewById(R.id.usage_scope)).getCheckedRadioButtonId() == R.id.usage_scope_all_devices;
        for (int i = 0; i < PERIODS.length; i++) {
            showTotals(view.findViewById(PERIODS[i]), UsageRequestUIV2.getStoredUsageSessions(PERIOD_KEYS[i][allDevices ? 1 : 0]));
        }

        // The active session is this device's.
        UsageSession active = UsageRequestUIV2.getStoredActiveSession();
        StatusCell current = view.findViewById(R.id.usage_current_session);
        // The row is shown only for this device's scope with an active session. Its value is still
        // set while it is hidden.
        current.setVisibility(active != null && !allDevices ? View.VISIBLE : View.GONE);
        if (active != null) {
            current.setValue(sessionText(active));
        }

        // The serial chosen for the scope decides which stored sessions are listed.
        showSessions(view, allDevices ? UsageRequest.SERIAL_ALL_DEVICES : UsageRequest.SERIAL_THIS_DEVICE);
    }

    private void showTotals(View period, List<UsageSession> sessions) {
        // An empty session list gives zero traffic, zero duration and zero savings.
        double traffic = 0;
        double savings = 0;
        long duration = 0;
        for (UsageSession session : sessions) {
            traffic += session.getTraffic();
            savings += session.getSavings();
            duration += session.getDuration();
        }
        ((StatusCell) period.findViewById(R.id.usage_traffic)).setValue(megabytes(traffic));
        ((StatusCell) period.findViewById(R.id.usage_duration)).setValue(duration(duration));
        ((StatusCell) period.findViewById(R.id.usage_savings)).setValue(megabytes(savings));
    }

    /**
     * The sessions UsageRequest stored in the usage database, newest first.
     */
    private void showSessions(View view, String serial) {
        LinearLayout list = view.findViewById(R.id.usage_sessions);
        // The rows are rebuilt on every render, so the old ones are removed first.
        list.removeAllViews();
        JalmeLorDatabaseAdapter adapter = new JalmeLorDatabaseAdapter(requireContext().getApplicationContext());
        // If open returns null, no rows are added and the no-sessions text shows.
        if (adapter.open() != null) {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            for (UsageSession session : adapter.fetchUsageSessionBySerialOrdered(serial)) {
                StatusCell row = new StatusCell(requireContext(), null);
                row.setName(format.format(new Date(session.getDate())));
                row.setValue(sessionText(session));
                list.addView(row);
            }
            adapter.close();
        }
        // The count covers both an empty result and a database that could not be opened.
        view.findViewById(R.id.usage_no_sessions).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private String sessionText(UsageSession session) {
        return getString(R.string.usage_value_session, duration(session.getDuration()), megabytes(session.getTraffic()));
    }

    private String megabytes(double megabytes) {
        // The number is passed unchanged; rounding is left to the format resource.
        return getString(R.string.usage_value_megabytes, megabytes);
    }

    private String duration(long seconds) {
        // Whole hours and the remaining minutes; leftover seconds are dropped. Example: 3725 gives
        // 3725 / 3600 = 1 hour, and 3725 / 60 = 62, 62 % 60 = 2 minutes.
        return getString(R.string.usage_value_duration, seconds / 3600, seconds / 60 % 60);
    }
}
