/*
 * Builds the help root screen: a list of three help categories, each held as a string resource id,
 * and a contact line showing a support address. The address comes from the client profile's
 * dictionary JSON, or from a string resource when that JSON gives none. Row clicks are not handled
 * here; itemClickForwarder passes them to the inherited itemClickListener, which
 * HelpManagerFragment sets through attachCallbacks. A click on the contact text reaches
 * supportClickListener through ClickableLinkSpan and opens a chooser for mail or a web address.
 */
package com.jalmelor.jalmelor.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.ui.help.BaseHelpFragment;
import app.core.ui.help.HelpDataSource;
import fonts.FontUtil;

import com.google.gson.Gson;
import com.jalmelor.services.app.ClientProfile;
import com.jalmelor.services.services.pojo.DictionaryNewResponse;
import com.jalmelor.pwf.hybrid.R;

import java.util.ArrayList;

public class HelpRootFragment extends BaseHelpFragment {

	/**
	 * A class implementing {@link ClickableSpan} representing a specific link for the {@link HelpRootFragment}.
	 * Instances of this representation are used to display and intercept clicks on links
	 *
	 */
	public static class ClickableLinkSpan extends ClickableSpan {

		public View.OnClickListener listener;

		public ClickableLinkSpan(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			// Delegates to the injected listener, so the span holds no click logic of its own;
			// onCreateView passes supportClickListener.
			listener.onClick(widget);
		}
	}


	public ListView rootList;
	
	public String supportEmail;
	
	/**
	 * Custom implemented adapter for the root list, with the added functionality of displaying the help root icon 
	 */
	public class HelpListAdapter extends ArrayAdapter<Integer> {

	public final Context context;

		/**
		 * VALUES holds string resource ids, not text; getView resolves each id when it draws the
		 * row.
		 */
		public HelpListAdapter(Context context, ArrayList<Integer> VALUES) {
			super(context, R.layout.cell_help, VALUES);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.cell_help, parent, false);
			ImageView imageView = rowView.findViewById(R.id.expand_button);
			imageView.setImageResource(R.drawable.ic_help_next_blue);
			TextView textView = rowView.findViewById(R.id.question_text);
			// getItem yields the Integer id, turned into text by the fragment's getString.
			// HelpManagerFragment reads the same id back through getAdapter().getItem(pos) to
			// choose which list to open.
			textView.setText(getString(getItem(position)));
			FontUtil.applyFont(getActivity(), textView);

			return rowView;
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_help_root, container, false);
		setupViews(v);
		FontUtil.applyFont(getActivity(), v.findViewById(R.id.help_root_title));
		FontUtil.applyFont(getActivity(), v.findViewById(R.id.help_contact_support_box_title));

		// Keeps an existing inherited dataSource and only creates one, from the application
		// context, when none is set.
		if (dataSource == null)
			dataSource = new HelpDataSource(getActivity()
					.getApplicationContext());
		
		// Order sets positions: troubleshooting is 0, FAQs 1 and tips 2, and the item click
		// handler receives these positions.
		ArrayList<Integer> rows = new ArrayList<Integer>();  // set array of topics using string identifiers  
		
		rows.add(R.string.help_list_troubleshooting);
		rows.add(R.string.help_list_faqs);
		rows.add(R.string.help_list_tips);

		rootList = v.findViewById(R.id.help_root_list);
		HelpListAdapter adapter = new HelpListAdapter(getActivity(), rows);
		rootList.setAdapter(adapter);
		rootList.setOnItemClickListener(itemClickForwarder);
		
		// build the link into the contact support dialog and inject listeners
		DictionaryNewResponse dictionary = new Gson().fromJson(ClientProfile.getDictionary(), DictionaryNewResponse.class);
		// Falls back to the resource string when the parsed dictionary, its value or its support
		// email is null at any level.
		if (null == dictionary || null == dictionary.getValue() || null == dictionary.getValue().getSupportEmail()) {
			supportEmail = getActivity().getString(R.string.help_contact_support_box_email);
		} else
			supportEmail = dictionary.getValue().getSupportEmail();
		TextView help_root_support_email = v.findViewById(R.id.help_root_support_email);
		String emailString = supportEmail;
		android.view.View.OnClickListener listener = supportClickListener;
		
		// inject a spannable string that redirects all clicks on it to the listener
		MovementMethod m = help_root_support_email.getMovementMethod();     // first make sure the movement method is set on the widget
		// Without a LinkMovementMethod the TextView does not send touches to the ClickableSpan. It
		// is installed only when none is present and the view allows clickable links.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			if (help_root_support_email.getLinksClickable()) {
				help_root_support_email.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		SpannableString mailtoLinkSpannable = new SpannableString(emailString);
		ClickableLinkSpan linkSpan = new ClickableLinkSpan(listener);
		// The span covers the whole text, from 0 to its length, so a tap anywhere on the address
		// triggers the listener.
		mailtoLinkSpannable.setSpan(linkSpan, 0, emailString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		help_root_support_email.setText(mailtoLinkSpannable);		
		FontUtil.applyFont(getActivity(), help_root_support_email);
		return v;
	}


	// Listeners

	public AdapterView.OnItemClickListener itemClickForwarder = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Forwards only when a listener has been attached; until then row taps do nothing.
			if (itemClickListener != null) itemClickListener.onItemClick(parent, view, position, id);
		}
	};


	/**
	 * Listener for the clicks on the support link
	 */
	public View.OnClickListener supportClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mailIntent = null;
			// An empty value, or one not starting with "http", is sent as an email recipient with
			// ACTION_SEND. A value beginning "https" also starts with "http", so it is opened with
			// ACTION_VIEW.
			if (TextUtils.isEmpty(supportEmail) || !supportEmail.startsWith("http")) {
				mailIntent = new Intent(Intent.ACTION_SEND);
				mailIntent.setType("text/plain");
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {supportEmail});
			} else {
				mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportEmail));
			}
			// The chooser lets the user pick the handling app, titled with the support box title
			// string.
			startActivity(Intent.createChooser(mailIntent, getString(R.string.help_contact_support_box_title)));
		}

	};

}
