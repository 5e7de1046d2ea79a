package app.drawer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelor.pwf.hybrid.R;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

import java.util.List;

/**
 * Non-interactive section header. It reuses menu_row but reports R.id.row_layout, so the drawer
 * click handler ignores it.
 */
public class SectionHeaderItem extends AbstractDrawerItem<SectionHeaderItem, SectionHeaderItem.SectionHeaderViewHolder> {
  private int titleRes;
  private int backgroundRes;
  
  public static float dpToPx(float dp, Context context){
    return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }

  @Override
  public void bindView(SectionHeaderViewHolder holder, List<?> payloads) {
    super.bindView(holder, payloads);
    Context ctx = holder.itemView.getContext();
    //bind the view items using the holder
    holder.itemView.setClickable(false);
    holder.itemView.setEnabled(false);
    // backgroundRes must be a color resource set before binding. ContextCompat.getColor throws for
    // an id that does not resolve.
    int bg = ContextCompat.getColor(ctx, backgroundRes);
    holder.itemView.setBackgroundColor(bg);
    holder.icon.setVisibility(View.GONE);
    // set the extra padding when no icon (need to align text)
    holder.title.setPadding((int) dpToPx(10,ctx), (int) dpToPx(5,ctx), (int) dpToPx(10,ctx), (int) dpToPx(5,ctx));
    holder.title.setText(titleRes);
  }
  public void setBackgroundRes(int bgRes) {
    this.backgroundRes = bgRes;
  }

  public void setTitleRes(int titleRes) {
    this.titleRes = titleRes;
  }

	//The unique ID for this type of menu item
  @Override
  public int getType() {
    return R.id.row_layout;
  }

  //The layout to be used for this type of menu item
  @Override
  public int getLayoutRes() {
    return R.layout.menu_row;
  }

  //Creates the view holder for the given view
  @Override
  public SectionHeaderViewHolder getViewHolder(View v) {
    return new SectionHeaderViewHolder(v);
  }

  //our ViewHolder
  public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title;

    private SectionHeaderViewHolder(View view) {
      super(view);
      this.icon = view.findViewById(R.id.row_icon);
      this.title = view.findViewById(R.id.row_title);
    }
  }
}
