package com.ix47.renvonix.ViewControllers;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ix47.renvonix.ExtAdapters.StringListAdapter;
import com.ix47.renvonix.R;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

/**
 * Dialog listing the countries by name. A pick is sent as a "COUNTRY_PICKER_UPDATE" broadcast with
 * the name in the "TIME_PICKER_VALUE" extra, the action and key SignupActivity and
 * AboutYouActivity register their receivers for, and the dialog closes.
 */
public class CountrySelectionFragment extends DialogFragment
{
	private static final String CURRENT_COUNTRY = "Current Country";
	private static final String COUNTRY_PICKER_UPDATE = "COUNTRY_PICKER_UPDATE";
	private static final String COUNTRY_PICKER_VALUE = "TIME_PICKER_VALUE";

	private String mCurrentCountry;
	private String[] mCountries;

	/**
	 * The current country goes into the arguments bundle so it is restored when the framework
	 * recreates the fragment.
	 */
	public static CountrySelectionFragment newInstance(String currentCountry)
	{
		CountrySelectionFragment countrySelectionFragment = new CountrySelectionFragment();

		Bundle args = new Bundle();
		args.putString(CURRENT_COUNTRY, currentCountry);
		countrySelectionFragment.setArguments(args);

		return countrySelectionFragment;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, so it must stay
	 * public.
	 */
	public CountrySelectionFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mCurrentCountry = getArguments().getString(CURRENT_COUNTRY);
		mCountries = getCountryNames();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// There is a dialog only when the fragment was shown with show(); embedded, it has none.
		Dialog dialog = getDialog();
		if(dialog != null)
			dialog.setTitle(R.string.countryselection_title);

		View fragmentView = inflater.inflate(R.layout.fragment_countryselection, container, false);
		ListView countryListView = (ListView)fragmentView.findViewById(R.id.countryselection_list);

		countryListView.setAdapter(new StringListAdapter(getActivity(), mCountries));

		// The list opens at the current country when it is one of the names; an empty or unknown
		// name leaves it at the top.
		int currentIndex = Arrays.asList(mCountries).indexOf(mCurrentCountry);
		if(currentIndex >= 0)
			countryListView.setSelection(currentIndex);

		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				// The receivers are registered on the activity with registerReceiver, not with
				// LocalBroadcastManager, so the pick goes out through the context.
				Intent intent = new Intent(COUNTRY_PICKER_UPDATE);
				intent.setPackage(getActivity().getPackageName());
				intent.putExtra(COUNTRY_PICKER_VALUE, mCountries[position]);
				getActivity().sendBroadcast(intent);

				dismiss();
			}
		});

		return fragmentView;
	}

	/**
	 * Names of the ISO 3166 countries in the device language, sorted as that language sorts them.
	 */
	private String[] getCountryNames()
	{
		String[] countryCodes = Locale.getISOCountries();
		String[] countryNames = new String[countryCodes.length];

		for(int i = 0; i < countryCodes.length; i++)
		{
			countryNames[i] = new Locale("", countryCodes[i]).getDisplayCountry();
		}

		Arrays.sort(countryNames, Collator.getInstance());

		return countryNames;
	}
}
