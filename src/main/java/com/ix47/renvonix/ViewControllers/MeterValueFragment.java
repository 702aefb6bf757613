/*
 * Lets the user type a numeric meter reading for one test and hands the result to the host
 * activity. newInstance stores the test index, test type and current value in the arguments
 * Bundle, and onCreate reads them back. The OK and cancel buttons both hide the soft keyboard
 * first, then call okMeterValueFragment or cancel on the activity. The activity is used only when
 * it implements TestControl.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ix47.renvonix.Interfaces.TestControl;
import com.ix47.renvonix.R;

public class MeterValueFragment extends Fragment
{
	/**
	 * Bundle keys shared by newInstance and onCreate; both must use the same strings.
	 */
	private static final String TEST_INDEX = "Test Index";
	private static final String METER_VALUE = "Meter Value";
	private static final String TEST_TYPE = "Test Type";

	/**
	 * Set in onAttach only if the host implements TestControl, and left null otherwise.
	 */
	TestControl mTestControlListener;
	
	private int mTestIndex;
	private double mMeterValue;
	private int mTestType;
	private EditText mMeterValueEdit;
	
	public static MeterValueFragment newInstance(int testIndex, int testType, double meterValue) 
	{
		MeterValueFragment meterValueFragment = new MeterValueFragment();

		Bundle args = new Bundle();
		args.putInt(TEST_INDEX, testIndex);
		args.putDouble(METER_VALUE, meterValue);
		args.putInt(TEST_TYPE, testType);
		meterValueFragment.setArguments(args);

		return meterValueFragment;
	}
	
	/**
	 * The framework recreates fragments through this no-argument constructor, so state must travel
	 * in the arguments, not constructor parameters.
	 */
	public MeterValueFragment()
	{
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTestIndex = getArguments().getInt(TEST_INDEX);
		mMeterValue = getArguments().getDouble(METER_VALUE);
		mTestType = getArguments().getInt(TEST_TYPE);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		if(activity instanceof TestControl)
		{
			mTestControlListener = (TestControl) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.fragment_metervalue, container, false);

		ImageButton cancelButton = (ImageButton)fragmentView.findViewById(R.id.metervalue_cancel);
		ImageButton okButton = (ImageButton)fragmentView.findViewById(R.id.metervalue_ok);
		mMeterValueEdit = (EditText)fragmentView.findViewById(R.id.metervalue_edit);
		
		// Zero counts as no reading, so the field stays empty with its hint; a stored 12.5 appears
		// as "12.5".
		if(mMeterValue != 0)
			mMeterValueEdit.setText(Double.toString(mMeterValue));		

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes the keyboard tied to the edit field's window before the host swaps views.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mMeterValueEdit.getWindowToken(), 0);
				mTestControlListener.cancel();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mMeterValueEdit.getWindowToken(), 0);
				double meterValue;
				
				// An empty field is sent as 0, the same "no reading" value. Text that is not a
				// number, such as a lone point, is not sent and the fragment stays open.
				if(mMeterValueEdit.getText().toString().length() == 0)
				{
					meterValue = 0;
				}
				else
				{
					try
					{
						meterValue = Double.parseDouble(mMeterValueEdit.getText().toString());
					}
					catch(NumberFormatException e)
					{
						return;
					}
				}
				
				// Index and type are returned unchanged so the host can tell which test the value
				// belongs to.
				mTestControlListener.okMeterValueFragment(mTestIndex, mTestType, meterValue);
			}
		});

		return fragmentView;
	}
}
