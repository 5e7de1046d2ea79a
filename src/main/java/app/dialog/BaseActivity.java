package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmelor.pwf.hybrid.R;
import com.jalmelor.services.services.ISpiceManagerProvider;
import com.jalmelor.services.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Base of the app's screens: owns the SpiceManager that runs the screen's requests while it is
 * started, and calls onInit once it is. Its default content is a fragment container.
 */
public class BaseActivity extends AppCompatActivity implements ISpiceManagerProvider {

    private final SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);

    /**
     * Locks the screen to an ActivityInfo.SCREEN_ORIENTATION_* value.
     */
    public static void applyOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
    }

    @Override
    protected void onStart() {
        // Started first, so the fragments' requests of their onStart have a running manager.
        spiceManager.start(this);
        super.onStart();
        onInit();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Called when the screen has started and its requests can run.
     */
    protected void onInit() {
    }

    @Override
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * Shows the action bar with its back arrow.
     */
    protected void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Click on a view of the action bar; the base handles it.
     */
    public void onActionClick(View v) {
        handleActionClick(v);
    }

    /**
     * The action bar's views go back.
     */
    protected void handleActionClick(View v) {
        onBackPressed();
    }
}
