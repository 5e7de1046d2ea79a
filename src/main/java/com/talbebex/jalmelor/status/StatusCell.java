/*
 * A row that displays a name, a value and a status image, all first taken from XML attributes. The
 * constructors read the attributes into fields before setupView inflates the layout and copies
 * them into the views. The setters later update the field and the view together and request a
 * redraw.
 */
package com.talbebex.jalmelor.status;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fonts.FontUtil;
import app.theme.ThemeAttrs;

import com.jalmelor.pwf.hybrid.R;

public class StatusCell extends RelativeLayout {

    public TextView nameView;
    public TextView valueView;
    public Drawable statusDrawable;

    public String name;
    public String value;

    /**
     * There is no Context-only constructor, so the cell is built from XML or with an explicit
     * AttributeSet.
     */
    public StatusCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        setupView(context);
    }

    public StatusCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        setupView(context);
    }

    public final void readAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                ThemeAttrs.StatusCell,
                0, 0);

        try {
            // Index 0 is the name, index 2 the value and index 1 the status drawable; any
            // attribute left undefined leaves its field null.
            name = typedArray.getString(0);
            value = typedArray.getString(2);
            statusDrawable = typedArray.getDrawable(1);
        } finally {
            typedArray.recycle();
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

    public void setName(String name){
        this.name = name;
        nameView.setText(name);
        invalidate();
    }

    public void setStatusDrawable(Drawable drawable) {
        statusDrawable = drawable;
        // The image view isn't kept in a field, so it is looked up again each time.
        ImageView imageStatus = findViewById(R.id.status_image);
        imageStatus.setImageDrawable(drawable);
        invalidate();
    }

    public void setValue(String value) {
        this.value = value;
        valueView.setText(value);
        invalidate();
    }

    public void setupView(Context context){
        // nameView and valueView are assigned only here, so setName and setValue need this to have
        // run, which both constructors ensure.
        LayoutInflater.from(context).inflate(R.layout.cell_status, this, true);
        nameView = findViewById(R.id.name_text);
        valueView = findViewById(R.id.value_text);

        FontUtil.applyTextFont(context, nameView);
        FontUtil.applyTextFont(context, valueView);
        nameView.setText(name);
        valueView.setText(value);

        ImageView imageStatus = findViewById(R.id.status_image);
        imageStatus.setImageDrawable(statusDrawable);

    }

}
