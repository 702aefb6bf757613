/*
 * Shows a legend screen built from six grids: period, spotting, fertility, pregnancy, sexual
 * activity and day colour. Each grid uses a LegendGridAdapter over one LegendData list and has
 * this fragment as its renderer, so onLegendGetView draws every cell. Tapping a cell looks up the
 * same list by position and fills a banner with that item's colour, icon and description. The
 * banner slides in and is dismissed 4000 ms later by a runnable posted on mHandler. The tips and
 * close buttons forward to the host activity, which onAttach requires to implement
 * LegendFragmentInterface.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ix47.renvonix.ExtAdapters.LegendGridAdapter;
import com.ix47.renvonix.ExtViews.NonScrollableGridView;
import com.ix47.renvonix.HelpModels.LegendData;
import com.ix47.renvonix.HelpModels.LegendItem;
import com.ix47.renvonix.R;

public class LegendFragment extends Fragment implements LegendGridAdapter.ILegendGridViewRenderer {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host activity; the two button listeners call it.
     */
    private LegendFragmentInterface mListener;
    private NonScrollableGridView mPeriodGrid;
    private LegendGridAdapter mPeriodGridAdapter;
    private NonScrollableGridView mSpottingGrid;
    private LegendGridAdapter mSpottingGridAdapter;
    private NonScrollableGridView mFertilityGrid;
    private LegendGridAdapter mFertilityGridAdapter;
    private NonScrollableGridView mPregnancyGrid;
    private LegendGridAdapter mPregnancyGridAdapter;
    private NonScrollableGridView mSexualActivityGrid;
    private LegendGridAdapter mSexualActivityGridAdapter;
    private NonScrollableGridView mDayGrid;
    private LegendGridAdapter mDayAdapter;
    private Button mTipsAndIssuesButton;
    private Button mCloseButton;
    private LinearLayout mDescriptionLayout;
    private LinearLayout mIconBackground;
    private ImageView mIconOne;
    private ImageView mIconTwo;
    private TextView mDescriptionText;
    /**
     * Fetched in onCreateView. Each click handler calls the same getter that fed its adapter, so
     * the clicked position maps to the item the grid shows at that position.
     */
    private LegendData mLegendData;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. showDescription and onDetach both use it to manage the one pending
     * dismissal.
     */
    private Handler mHandler = new Handler();

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment LegendFragment.
     */
    public static LegendFragment newInstance() {
        // Sets no arguments bundle; the fragment needs no input.
        return new LegendFragment();
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public LegendFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_legend, container, false);

        mLegendData = LegendData.get();

        mTipsAndIssuesButton = (Button) view.findViewById(R.id.legend_tipsandissues);
        mCloseButton = (Button) view.findViewById(R.id.legend_close);

        mDescriptionLayout = (LinearLayout) view.findViewById(R.id.legend_description);
        mIconBackground = (LinearLayout) view.findViewById(R.id.legenddescription_item_background);
        mIconOne = (ImageView) view.findViewById(R.id.legenddescription_item_iconone);
        mIconTwo = (ImageView) view.findViewById(R.id.legenddescription_item_icontwo);
        mDescriptionText = (TextView) view.findViewById(R.id.legenddescription_item_text);

        mPeriodGrid = (NonScrollableGridView) view.findViewById(R.id.legend_periodgrid);
        // Passes this fragment as the ILegendGridViewRenderer; every grid below does the same, so
        // all cells come from renderDayCell.
        mPeriodGridAdapter = new LegendGridAdapter(
                getActivity(),
                this,
                getString(R.string.PERIOD),
                mLegendData.getmPeriodLegendItems(),
                LegendGridAdapter.ItemDisplayType.External);

        mPeriodGrid.setExpanded(true);
        mPeriodGrid.setAdapter(mPeriodGridAdapter);
        mPeriodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                LegendItem legendItem = mLegendData.getmPeriodLegendItems().get(position);
                showDescription(legendItem, false);
            }
        });

        mSpottingGrid = (NonScrollableGridView) view.findViewById(R.id.legend_spottinggrid);
        mSpottingGridAdapter = new LegendGridAdapter(
                getActivity(),
                this,
                getString(R.string.SPOTTING),
                mLegendData.getmSpottingLegendItems(),
                LegendGridAdapter.ItemDisplayType.External);

        mSpottingGrid.setExpanded(true);
        mSpottingGrid.setAdapter(mSpottingGridAdapter);
        mSpottingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                LegendItem legendItem = mLegendData.getmSpottingLegendItems().get(position);
                showDescription(legendItem, false);
            }
        });

        mFertilityGrid = (NonScrollableGridView) view.findViewById(R.id.legend_fertilitygrid);
        mFertilityGridAdapter = new LegendGridAdapter(
                getActivity(),
                this,
                getString(R.string.FERTILITY),
                mLegendData.getmFertilityLegendItems(),
                LegendGridAdapter.ItemDisplayType.External);

        mFertilityGrid.setExpanded(true);
        mFertilityGrid.setAdapter(mFertilityGridAdapter);
        mFertilityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                LegendItem legendItem = mLegendData.getmFertilityLegendItems().get(position);
                showDescription(legendItem, false);
            }
        });

        mPregnancyGrid = (NonScrollableGridView) view.findViewById(R.id.legend_pregnancygrid);
        mPregnancyGridAdapter = new LegendGridAdapter(
                getActivity(),
                this,
                getString(R.string.PREGNANCY),
                mLegendData.getmPregnancyLegendItems(),
                LegendGridAdapter.ItemDisplayType.External);

        mPregnancyGrid.setExpanded(true);
        mPregnancyGrid.setAdapter(mPregnancyGridAdapter);
        mPregnancyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                LegendItem legendItem = mLegendData.getmPregnancyLegendItems().get(position);
                showDescription(legendItem, false);
            }
        });


        mSexualActivityGrid = (NonScrollableGridView) view.findViewById(R.id.legend_sexualactivitygrid);
        mSexualActivityGridAdapter = new LegendGridAdapter(
                getActivity(),
                this,
                getString(R.string.SEXUAL),
                mLegendData.getmSexualActivityLegendItems(),
                LegendGridAdapter.ItemDisplayType.External);

        mSexualActivityGrid.setExpanded(true);
        mSexualActivityGrid.setAdapter(mSexualActivityGridAdapter);
        mSexualActivityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                LegendItem legendItem = mLegendData.getmSexualActivityLegendItems().get(position);
                // Only the sexual activity grid passes true, which puts the icon in mIconTwo
                // instead of mIconOne.
                showDescription(legendItem, true);
            }
        });

        mDayGrid = (NonScrollableGridView) view.findViewById(R.id.legend_daycolourgrid);
        mDayAdapter = new LegendGridAdapter(
                getActivity(),
                this,
                getString(R.string.DAY),
                mLegendData.getDayTypeLegendItems(),
                LegendGridAdapter.ItemDisplayType.External);

        mDayGrid.setExpanded(true);
        mDayGrid.setAdapter(mDayAdapter);
        mDayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The day colour list comes from getDayTypeLegendItems, matching the adapter built
                // just above.
                LegendItem legendItem = mLegendData.getDayTypeLegendItems().get(position);
                showDescription(legendItem, false);
            }
        });

        mTipsAndIssuesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.tipsandissues();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.close();
            }
        });

        return view;
    }


    /**
     * Fills the banner for one tapped item and shows it. isSexualActivity picks which of the two
     * ImageViews holds the icon and hides the other. A description ID of -1 selects the item's own
     * description string; any other value is read as a string resource. Each call also restarts
     * the 4000 ms dismissal timer.
     */
    public void showDescription(LegendItem legendItem, boolean isSexualActivity)
    {
        // Reads the colour through the Resources of the attached activity, so this must run while
        // the fragment is attached.
        mIconBackground.setBackgroundColor(getActivity().getResources().getColor(legendItem.getmColorResource()));

        if(isSexualActivity)
        {
            mIconTwo.setVisibility(View.VISIBLE);
            mIconTwo.setImageResource(legendItem.getmIconResource());
            mIconOne.setVisibility(View.GONE);
        }
        else{
            mIconOne.setVisibility(View.VISIBLE);
            // -1 means no icon (the day colour rows); 0 leaves the view empty.
            mIconOne.setImageResource(legendItem.getmIconResource() != -1 ? legendItem.getmIconResource() : 0);
            mIconTwo.setVisibility(View.GONE);
        }

        if(legendItem.getDescriptionID() == -1) { //Check if it is custom string
            mDescriptionText.setText(legendItem.getmDescription());
        }
        else{
            mDescriptionText.setText(getString(legendItem.getDescriptionID()));
        }


        //Show
        Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.abc_slide_in_top);
        // The slide-in is attached before the visibility change, so it plays when the banner is
        // next drawn.
        mDescriptionLayout.setAnimation(slideInAnimation);
        // Each tap replaces an earlier tap's pending dismissal, so the banner stays 4000 ms after
        // the last tap.
        mDescriptionLayout.setVisibility(View.VISIBLE);

        //Add timer
        mHandler.removeCallbacks(dismissDescription);
        mHandler.postDelayed(dismissDescription, 4000);
    }

    /**
     * Runs on mHandler's thread and calls getActivity(); onDetach removes it, so it runs only
     * while the fragment is attached.
     */
    private Runnable dismissDescription = new Runnable() {

        @Override
        public void run() {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.abc_slide_out_top);
            mDescriptionLayout.setAnimation(slideOutAnimation);
            mDescriptionLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Every grid is rendered through this one callback, whatever its category.
     */
    @Override
    public View onLegendGetView(LegendGridAdapter adapter, int position, View convertView, ViewGroup parent) {
        return renderDayCell(adapter, position, convertView, parent);
    }

    /**
     * Reuses convertView when the grid passes one and otherwise inflates grid_legend_block_item.
     * getContext() is cast to Activity to reach its inflater. An icon resource of -1 leaves both
     * icon views untouched. Otherwise getIsCornerIcon chooses between the corner ImageView and the
     * central one. The background colour comes from the item's colour resource via ContextCompat.
     */
    public View renderDayCell(LegendGridAdapter adapter, int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = ((Activity)getContext()).getLayoutInflater()
                    .inflate(R.layout.grid_legend_block_item, parent, false);
        }

        LinearLayout itemBackground = (LinearLayout) convertView.findViewById(
                R.id.legend_item_background);
        ImageView icon = (ImageView) convertView.findViewById(R.id.legend_item_icon);
        ImageView iconStatic = (ImageView) convertView.findViewById(
                R.id.legend_item_corner_icon);
        TextView iconText = (TextView) convertView.findViewById(R.id.legend_item_icontext);

        LegendItem legendItem = adapter.getItem(position);

        itemBackground.setBackgroundColor(ContextCompat.getColor(getContext(), legendItem.getmColorResource()));

        if(legendItem.getmIconResource() != -1) {

            if (legendItem.getIsCornerIcon()) {
                iconStatic.setImageResource(legendItem.getmIconResource());
            } else {
                icon.setImageResource(legendItem.getmIconResource());
            }
        }
        // The label text is always read from the item's description resource ID.
        iconText.setText(legendItem.getDescriptionID());

        return convertView;
    }

    /**
     * Throws ClassCastException at attach time if the host does not implement
     * LegendFragmentInterface, so the button listeners can call mListener without a type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (LegendFragmentInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.removeCallbacks(dismissDescription);
    }

    /**
     * Implemented by the host activity. close and tipsandissues are called only by the close and
     * tips-and-issues buttons.
     */
    public interface LegendFragmentInterface {
        void close();
        void tipsandissues();
    }
}
