package app.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelor.pwf.hybrid.R;

import com.mikepenz.materialdrawer.holder.ColorHolder;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

import java.util.List;

/**
 * Drawer menu row with a title and an optional icon. Its type, R.id.row_title, is what makes click
 * handling treat it as a row.
 */
public class MenuRowItem extends AbstractDrawerItem<MenuRowItem, MenuRowItem.MenuItemViewHolder> {

  private int titleRes;
  private Integer iconRes;

  public Integer getIconRes() {
    return iconRes;
  }

  public int getTitleRes() {
    return titleRes;
  }

  /**
   * Scales by densityDpi / 160. For example, 20dp at 480 dpi gives 60px; callers cast the result
   * to int, which truncates.
   */
  public static float dpToPx(float dp, Context context) {
    return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }

  @Override
  public void bindView(MenuItemViewHolder holder, List<?> payloads) {
    super.bindView(holder, payloads);
    Context ctx = holder.itemView.getContext();
    //bind the view items using the holder
    Drawable drawable = null;
    // With no icon resource, or a drawable that fails to resolve, the icon is hidden and the text
    // gets 20dp/10dp padding instead.
    if (iconRes != null) {
      drawable = ContextCompat.getDrawable(ctx, iconRes);
    }
    if (drawable != null) {
      holder.icon.setImageDrawable(drawable);
    } else {
      holder.icon.setVisibility(View.GONE);
      // set the extra padding when no icon (need to align text)
      holder.title.setPadding((int) dpToPx(20, ctx), (int) dpToPx(10, ctx), (int) dpToPx(20, ctx), (int) dpToPx(10, ctx));
    }
    holder.title.setText(titleRes);

    // The selected color is set to white on every bind.
    setSelectedColor(ColorHolder.Companion.fromColorRes(R.color.color_white));
  }

  public void setIconRes(int iconRes) {
    this.iconRes = iconRes;
  }

  public void setTitleRes(int titleRes) {
    this.titleRes = titleRes;
  }

  //The unique ID for this type of menu item
  @Override
  public int getType() {
    return R.id.row_title;
  }

  //The layout to be used for this type of menu item
  @Override
  public int getLayoutRes() {
    return R.layout.menu_row;
  }

  //Creates the view holder for the given view
  @Override
  public MenuItemViewHolder getViewHolder(View v) {
    return new MenuItemViewHolder(v);
  }

  //our ViewHolder
  public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title;

    private MenuItemViewHolder(View view) {
      super(view);
      icon = view.findViewById(R.id.row_icon);
      title = view.findViewById(R.id.row_title);
    }
  }
}
