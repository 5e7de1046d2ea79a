package common.core.widget.hint;

import android.view.View;

import com.talbebex.jalmelor.services.ServiceCellView;

/**
 * The "off" icon of a service row: unchecks the row and tells the row's listener; on a disabled
 * row it shows the row's hint instead.
 */
public class SettingOffClickListener implements View.OnClickListener {

    private final ServiceCellView cell;

    public SettingOffClickListener(ServiceCellView cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        SettingOnClickListener.select(cell, false);
    }
}
