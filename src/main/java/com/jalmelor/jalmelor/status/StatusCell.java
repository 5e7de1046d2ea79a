/*
 * Shows a status row, made of a name, a value and a status image, inflated from cell_status into
 * this RelativeLayout. The constructor first reads the three values from XML attributes and then
 * inflates the children and copies the values into them. Each setter updates both the stored field
 * and the matching child view, then invalidates.
 */
package com.jalmelor.jalmelor.status;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.pwf.hybrid.R;

import fonts.FontUtil;

import app.theme.ThemeAttrs;

public class StatusCell extends RelativeLayout {

    private String name;
    private String value;

    private TextView nameText;
    private TextView valueText;
    private Drawable statusDrawable;

    public StatusCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // readAttributes must run first, because setupView copies name, value and drawable from
        // the fields into the child views.
        readAttributes(context, attrs);
        setupView(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.StatusCell, 0, 0);

        // The finally block makes sure the TypedArray is recycled even if reading an attribute
        // throws.
        try {
            // The indexes follow the order of ThemeAttrs.StatusCell: 0 is the name, 1 is the
            // drawable, 2 is the value.
            name = a.getString(0);
            value = a.getString(2);
            statusDrawable = a.getDrawable(1);
        } finally {
            a.recycle();
        }
    }

    public String getName() {
        return name;
    }

    public Drawable getStatusDrawable() {
        return statusDrawable;
    }

    public String getValue() {
        return value;
    }

    /**
     * The setters use child views found in setupView; the constructor has always run it first.
     */
    public void setName(String name) {
        this.name = name;
        nameText.setText(name);
        invalidate();
    }

    public void setStatusDrawable(Drawable statusDrawable) {
        this.statusDrawable = statusDrawable;
        ImageView statusImage = findViewById(R.id.status_image);
        statusImage.setImageDrawable(statusDrawable);
        invalidate();
    }

    public void setValue(String value) {
        this.value = value;
        this.valueText.setText(value);
        invalidate();
    }

    /**
     * With attachToRoot set to true, the layout's children are added to this cell, so the
     * findViewById calls below look inside it.
     */
    public void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_status, this, true);
        nameText = findViewById(R.id.name_text);
        valueText = findViewById(R.id.value_text);

        FontUtil.applyFont(context, nameText);
        FontUtil.applyFont(context, valueText);

        nameText.setText(name);
        valueText.setText(value);

        ImageView statusImage = findViewById(R.id.status_image);
        statusImage.setImageDrawable(statusDrawable);
    }
}
