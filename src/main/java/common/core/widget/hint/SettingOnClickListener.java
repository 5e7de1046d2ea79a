package common.core.widget.hint;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.pwf.hybrid.R;
import com.talbebex.jalmelor.services.ServiceCellView;

import tooltip.TooltipHelper;

/**
 * The "on" icon of a service row: checks the row and tells the row's listener; on a disabled row
 * it shows the row's hint instead.
 */
public class SettingOnClickListener implements View.OnClickListener {

    private final ServiceCellView cell;

    public SettingOnClickListener(ServiceCellView cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        select(cell, true);
    }

    /**
     * The listener hears only a change.
     */
    static void select(ServiceCellView cell, boolean checked) {
        if (!cell.isEnabled()) {
            ViewGroup parent = cell.getRootView().findViewById(android.R.id.content);
            new TooltipHelper(cell.getContext()).create(cell.getContext().getString(R.string.service_hint_unavailable),
                    parent, cell.getHintLayout(), Gravity.BOTTOM).show();
            return;
        }
        if (cell.getChecked() == checked) {
            return;
        }
        cell.setChecked(checked);
        if (cell.getOnCheckedChangeListener() != null) {
            cell.getOnCheckedChangeListener().onCheckedChanged(cell, checked);
        }
    }
}
