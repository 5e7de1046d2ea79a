package com.jalmelor.jalmelor.help;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import app.drawer.BaseDrawerActivity;
import app.core.ui.help.BaseHelpFragment;
import app.core.ui.help.HelpListFragment;
import app.core.ui.help.HelpTabletRootFragment;
import app.core.ui.help.HelpTopicFragment;

import com.jalmelor.pwf.hybrid.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HelpManagerFragment extends Fragment {

	/**
	 * A backstack representing the currently displayed fragments.
	 * The top of the stack represents the currently visible fragment.
	 */
	public static class BackStack extends Stack<BackStackItem> implements Parcelable {

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			BackStackItem[] items = new BackStackItem[size()];
			int position = 0;
			for(BackStackItem item: this) {
				items[position++] = item;
			}
			dest.writeTypedArray(items, flags);
		}

		public BackStack() {
			super();
		}

		public BackStack(Parcel in) {
			super();
			BackStackItem[] items = in.createTypedArray(BackStackItem.CREATOR);
			for(BackStackItem item: items) {
				add(item);
			}
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			@Override
			public BackStack createFromParcel(Parcel in) {
				return new BackStack(in);
			}

			@Override
			public BackStack[] newArray(int size) {
				return new BackStack[size];
			}
		};

	}

	/**
	 * A representation of a fragment in the back stack
	 *
	 */
	public static class BackStackItem implements Parcelable {
		public String fragmentClassName;
		public Bundle arguments;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(fragmentClassName);
			dest.writeBundle(arguments);		
		}

		public BackStackItem() {
		}

		public BackStackItem(Parcel in) {
			this.fragmentClassName = in.readString();
			this.arguments = in.readBundle();			
		}

		public static final Parcelable.Creator<BackStackItem> CREATOR =
				new Parcelable.Creator<BackStackItem>() {
			@Override
			public BackStackItem createFromParcel(Parcel in) {
				return new BackStackItem(in);
			}

			@Override
			public BackStackItem[] newArray(int size) {
				return new BackStackItem[size];
			}
		};
	}

	// the backstack for this fragment
	public BackStack backStack;	 
	
	// whether the FAQ list has already been opened; it is opened only once until the backstack returns to the root
	public boolean faqShown;

	// key for saving and restoring the backstack
	public String stackKey = "FRAGMENT_STACK_KEY";


	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {  // i.e. HelpManagerFragment was removed and added again to the layout
			backStack = savedInstanceState.getParcelable(stackKey);
			Fragment oldHelpFragment = getFragmentManager().findFragmentById(R.id.fragment_help_container);
			if (oldHelpFragment instanceof BaseHelpFragment) {
				attachCallbacks((BaseHelpFragment) oldHelpFragment);				
			}
			if(isTablet()) {
				// also attach the callbacks to the root fragment on the left
				Fragment f = getFragmentManager().findFragmentById(R.id.fragment_help_root);
				if(f instanceof BaseHelpFragment) {
					attachCallbacks((BaseHelpFragment) f);
				}
			}
		}
		else {   // first time running of HelpManagerFragment
			backStack = new BackStack();
			BackStackItem backStackItem = new BackStackItem();
			backStackItem.fragmentClassName = isTablet() ? HelpTabletRootFragment.class.getName() : HelpRootFragment.class.getName();
			backStack.add(backStackItem);			
			BaseHelpFragment helpFragment = isTablet() ? new HelpTabletRootFragment() : new HelpRootFragment();

			if(isTablet()) {
				HelpTabletRootFragment f = (HelpTabletRootFragment) helpFragment;
				attachCallbacks(f);
			}
			else {
				attachCallbacks(helpFragment);
			}

			getFragmentManager().beginTransaction().add(R.id.fragment_help_container, helpFragment).commit();
			if(isTablet()) {
				// attach the callbacks to the root fragment on the left (only for tablet)
				Fragment f = getFragmentManager().findFragmentById(R.id.fragment_help_root);
				if(f instanceof BaseHelpFragment) {
					attachCallbacks((BaseHelpFragment) f);
				}
			}
			


		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(stackKey, backStack);
	}

	public final boolean isTablet() {
		return getResources().getBoolean(R.bool.isTablet);
	}

	public OnItemClickListener itemClickListener = new OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			BackStackItem backStackItem = null;
			HelpListFragment frag;
			Bundle newFragmentArgs = null;
			Fragment newFragment;

			if (HelpRootFragment.class.getName().equals(backStack.lastElement().fragmentClassName)   // if the previous fragment is the root fragment for phones
					|| HelpTabletRootFragment.class.getName().equals(backStack.lastElement().fragmentClassName)         // if the previous fragment is the root fragment for tablets
					|| parent.getId() == R.id.help_root_list)    {                                            // if a cell from the root list is selected

				if (parent.getId() == R.id.help_root_list) {
					// clear backstack save for the root
					BackStack newStack = new BackStack();
					newStack.addAll(backStack.subList(0, 1));
					backStack.retainAll(newStack);
					faqShown = false;   // the backstack is back at the root
				}

				// retrieve the list type depending on the selected cell
				Integer listType = null;
				Fragment helpFragment;
				if(!isTablet()) {
					helpFragment= getFragmentManager().findFragmentById(R.id.fragment_help_container);
				} else {
					helpFragment = getFragmentManager().findFragmentById(R.id.fragment_help_root);
				}
				listType = (Integer) ((HelpRootFragment)helpFragment).rootList.getAdapter().getItem(pos);  // List type is one of R.string.help_list_troubleshooting,
																																				   //                    R.string.help_list_faqs or
																																			     //                    R.string.help_list_tips
				switch (listType) {
				case R.string.help_list_faqs: 
					if (!faqShown) { // show the FAQ list only the first time
						newFragmentArgs = HelpListFragment.createArguments(HelpListFragment.TYPE_FAQ_LIST);
						faqShown = true;
					}										
					break;

				case R.string.help_list_tips:
					newFragmentArgs = HelpListFragment.createArguments(HelpListFragment.TYPE_TIPS_LIST);
					break;

				case R.string.help_list_troubleshooting:
					newFragmentArgs = HelpListFragment.createArguments(HelpListFragment.TYPE_TROUBLE_SHOOTING_LIST);
					break;

				default:
					throw new IllegalArgumentException("Invalid help list type");
				}

				if(newFragmentArgs != null) {
					newFragment = new HelpListFragment();
					newFragment.setArguments(newFragmentArgs);
					attachCallbacks((BaseHelpFragment) newFragment);
					showFragment(HelpManagerFragment.this,newFragment);
				}
				else {
					return; // the FAQ list is already open: no fragment shown, no backstack entry
				}


				backStackItem = new BackStackItem();
				backStackItem.fragmentClassName = HelpListFragment.class.getName();
				backStackItem.arguments = newFragmentArgs;
			}

			else if (HelpListFragment.class.getName().equals(backStack.lastElement().fragmentClassName) && backStack.lastElement().arguments != null) { // if the previous fragment is the HelpListFragment
				newFragmentArgs = new Bundle();
				String previousListType = backStack.lastElement().arguments.getString(HelpListFragment.KEY_LIST_TYPE);
				frag = (HelpListFragment) getFragmentManager().findFragmentById(R.id.fragment_help_container);
				String topicTitle = frag.topics.get(pos).title;
				String topicText = frag.topics.get(pos).text;
				newFragmentArgs.putString("KEY_TOPIC_TYPE", previousListType);
				newFragmentArgs.putString("KEY_TOPIC_TITLE", topicTitle);
				newFragmentArgs.putString("KEY_TOPIC_TEXT", topicText);
				newFragment = new HelpTopicFragment();
				newFragment.setArguments(newFragmentArgs);
				attachCallbacks((BaseHelpFragment) newFragment);
				// display the new fragment
				showFragment(HelpManagerFragment.this, newFragment);
				backStackItem = new BackStackItem();
				backStackItem.fragmentClassName= HelpTopicFragment.class.getName();
				backStackItem.arguments= newFragmentArgs;
			}
			else {
				return; // nothing to open for this item
			}

			// add new backstack item for the opened fragment
			backStack.add(backStackItem);

		}
	};


	/**
	 * Listener for the Back button on the different fragments.
	 * Each such fragment gets back from the BackStack
	 */
	public OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// discard this fragment and view the previous one
			backStack.pop();
			for(View clickableView : clickableViews) {
				clickableView.setClickable(true);
			}

			if (backStack.size() <= 1) {
				faqShown = false;   // return back to default state
			} 

			// retrieve and display the previous fragment
			BackStackItem previousStackItem = backStack.lastElement();
			Fragment helpFragment = Fragment.instantiate(getActivity(), previousStackItem.fragmentClassName, previousStackItem.arguments);
			attachCallbacks((BaseHelpFragment) helpFragment);  // attach the callbacks
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// skip the animations while the device is in power save mode
			if (!((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
				transaction.setCustomAnimations(R.animator.help_slide_in_right, R.animator.help_slide_out_left);
			}
			transaction.replace(R.id.fragment_help_container, helpFragment);
			transaction.commit();
		}		
	};
	
	
	public static void showFragment(HelpManagerFragment caller, Fragment newFragment) {
		FragmentTransaction transaction = caller.getFragmentManager().beginTransaction();
		// skip the animations while the device is in power save mode
		if (!((PowerManager) caller.getActivity().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
			transaction.setCustomAnimations(R.animator.help_slide_in_left, R.animator.help_slide_out_right);
		}
		transaction.replace(R.id.fragment_help_container, newFragment);
		transaction.commit();
	}
	
	public List<View> clickableViews = new ArrayList<View>();

	/**
	 * Back goes to the previous help screen; at the root it is not taken (false), so the panel
	 * closes.
	 */
	public boolean handleBackPressed() {
		if (backStack.size() > 1) {
			backClickListener.onClick(null);
			return true;
		}
		return false;
	}

	// Attach callbacks to the fragment to register to events
	public final void attachCallbacks(BaseHelpFragment helpFragment) {
		helpFragment.setBackClickListener(this.backClickListener);
		helpFragment.itemClickListener = itemClickListener;
		helpFragment.contentListener = contentListener;
		helpFragment.collapseListener = this.collapsePanelListener;
	}

	public BaseHelpFragment.ContentListener contentListener = new BaseHelpFragment.ContentListener() {

	};


	public OnClickListener collapsePanelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BaseDrawerActivity drawerActivity = (BaseDrawerActivity) getActivity();
			drawerActivity.collapsePanel();
			SlidingUpPanelLayout slideUpPanelLayout = drawerActivity.findViewById(R.id.sliding_layout);
			slideUpPanelLayout.setPanelState(PanelState.COLLAPSED);
		}

	};



}
