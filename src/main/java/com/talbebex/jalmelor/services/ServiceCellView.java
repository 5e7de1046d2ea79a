/*
 * A settings row that shows a service name with two icons, one for each state. The icon that
 * matches the checked flag gets a checkmark and the other gets a circle. Each constructor reads
 * the styled attributes into name, checked and enabled, and then setupView inflates the cell
 * layout, looks up the views and wires click listeners to both icons. That order means every
 * setter that touches a view can rely on those view fields being set.
 */
package com.talbebex.jalmelor.services;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fonts.FontUtil;
import app.theme.ThemeAttrs;
import common.core.widget.hint.HintLayoutProvider;
import common.core.widget.hint.SettingOffClickListener;
import common.core.widget.hint.SettingOnClickListener;

import com.jalmelor.pwf.hybrid.R;

public class ServiceCellView extends RelativeLayout implements HintLayoutProvider {

    /**
     * Callback stored by setOnCheckedChangeListener and returned by getOnCheckedChangeListener;
     * nothing in this class calls it.
     */
    public interface OnCheckedChangeListener{
        void onCheckedChanged(ServiceCellView settingCellView, boolean isChecked);
    }

    public ImageView settingOnView;
    public ImageView settingOffView;
    public TextView nameText;

    public String name;
    public boolean checked;
    public boolean enabled;
    public OnCheckedChangeListener listener;
    public String serviceId;

    public ServiceCellView(Context context) {
        super(context);
        // With no AttributeSet the defaults apply: name is null, checked is false and enabled is
        // true.
        initAttributes(null, 0);
    }

    public ServiceCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ServiceCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    public final void initAttributes(AttributeSet attrs, int defStyle){
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ThemeAttrs.ServiceCellView, defStyle, 0);
        try {
            // Index 2 holds the name, index 0 the checked state (default false) and index 1 the
            // enabled state (default true).
            this.name = typedArray.getString(2);
            this.checked = typedArray.getBoolean(0, false);
            this.enabled = typedArray.getBoolean(1, true);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            typedArray.recycle();
        }
        // Runs after the attributes are read because setupView copies name and checked into the
        // views.
        setupView(getContext());
    }


    public final void updateIcons(){
        ImageView viewToCheck;
        ImageView viewToUncheck;

        // For example, checked true gives settingOnView the checkmark and settingOffView the
        // circle; false swaps them.
        if (checked) {
            viewToCheck = settingOnView;
            viewToUncheck = settingOffView;
        } else {
            viewToCheck = settingOffView;
            viewToUncheck = settingOnView;
        }
        Context context = getContext();
        viewToCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_settings_checkmark));
        viewToUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_settings_circle));
    }

    public boolean getChecked(){
        return checked;
    }

    @Override
    public View getHintLayout() {
        return findViewById(R.id.hint_layout);
    }

    public String getName() {
        return name;
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return listener;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setChecked(boolean checked){
        // Only the icons change here; the stored listener is not called.
        this.checked = checked;
        updateIcons();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores the flag for isEnabled without calling the View version.
        this.enabled = enabled;
    }

    public void setName(String name){
        this.name = name;
        nameText.setText(name);
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setupView(Context context){
        // Attaches the inflated cell layout as children of this view, so the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(R.layout.cell_service, this, true);
        nameText = findViewById(R.id.name_text);
        settingOnView = findViewById(R.id.ivSettingOn);
        settingOffView = findViewById(R.id.ivSettingOff);

        FontUtil.applyTextFont(context, nameText);

        nameText.setText(name);
        updateIcons();

        // Both icons receive a click listener built with this cell.
        settingOnView.setOnClickListener(new SettingOnClickListener(this));

        settingOffView.setOnClickListener(new SettingOffClickListener(this));
    }
}
