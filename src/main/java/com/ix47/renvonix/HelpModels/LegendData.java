/*
 * Holds the calendar legend entries by category, built from parallel arrays of icon, colour and
 * description resource ids. The constructor zips each category's three arrays index by index into
 * LegendItem lists through generateLegendData. The getters return those lists. A shared instance
 * is available through get, although the public constructor can also create separate ones.
 */
package com.ix47.renvonix.HelpModels;

import com.ix47.renvonix.R;

import java.util.ArrayList;

public class LegendData {

    /**
     * Entries at the same index across the day-type colour, icon and description arrays form one
     * legend item.
     */
    private int[] mDayColors = {
            R.color.grey,
            R.color.fertility_color,
            R.color.pregnancy_color,
            R.color.period_color
    };

    /**
     * -1 marks day types that have no icon, the same value LegendItem uses by default.
     */
    private int[] mDayIcons = {
            -1,
            -1,
            -1,
            -1
    };

    private int[] mDayDescriptions = {
            R.string.legend_daytype_rest,
            R.string.legend_daytype_fertility,
            R.string.legend_daytype_pregnancy,
            R.string.legend_daytype_period
    };

    /**
     * Period and spotting reuse the same three drop drawables. Only their colours and descriptions
     * tell them apart.
     */
    private int[] mPeriodIcons = {
            R.drawable.drop_1,
            R.drawable.drop_2,
            R.drawable.drop_3
    };

    private int[] mPeriodColors = {
            R.color.pink,
            R.color.pink,
            R.color.pink
    };

    private int[] mPeriodDescriptions = {
            R.string.legend_period_drop1,
            R.string.legend_period_drop2,
            R.string.legend_period_drop3
    };

    private int[] mSpottingIcons = {
            R.drawable.drop_1,
            R.drawable.drop_2,
            R.drawable.drop_3
    };

    private int[] mSpottingColors = {
            R.color.grey,
            R.color.grey,
            R.color.grey
    };

    private int[] mSpottingDescriptions = {
            R.string.legend_spotting_drop1,
            R.string.legend_spotting_drop2,
            R.string.legend_spotting_drop3
    };

    /**
     * Fertility and pregnancy use the same three icons in the same order and differ only in colour
     * and description.
     */
    private int[] mFertilityIcons = {
            R.drawable.kit2,
            R.drawable.small_plus,
            R.drawable.small_minus
    };

    private int[] mFertilityColors = {
            R.color.fertility_color,
            R.color.fertility_color,
            R.color.fertility_color
    };

    private int[] mFertilityDescriptions = {
            R.string.legend_fertility_test,
            R.string.legend_fertility_positive,
            R.string.legend_fertility_negative
    };

    /**
     * The ovulation arrays hold two entries each, so this category gets a two-item list.
     */
    private int[] mOvulationIcons = {
            R.drawable.ovulation,
            R.drawable.plus_ovulation
    };

    private int[] mOvulationColors = {
            R.color.fertility_color,
            R.color.fertility_color
    };

    private int[] mOvulationDescriptions = {
            R.string.legend_ovulation_predicted,
            R.string.legend_ovulation_actual
    };

    private int[] mPregnancyIcons = {
            R.drawable.kit2,
            R.drawable.small_plus,
            R.drawable.small_minus
    };

    private int[] mPregnancyColors = {
            R.color.pregnancy_color,
            R.color.pregnancy_color,
            R.color.pregnancy_color
    };

    private int[] mPregnancyDescriptions = {
            R.string.legend_pregnancy_test,
            R.string.legend_pregnancy_positive,
            R.string.legend_pregnancy_negative
    };

    private int[] mSexualActivityIcons = {
            R.drawable.activity1_white
    };

    private int[] mSexualActivityColors = {
            R.color.grey
    };

    private int[] mSexualActivityDescriptions = {
            R.string.legend_sex_icon
    };

    /**
     * The shared instance is created on first call to get. The lists are returned directly, so a
     * caller that edits one changes it for every other user of that instance.
     */
    private static LegendData sLegendData;
    private ArrayList<LegendItem> mPeriodLegendItems;
    private ArrayList<LegendItem> mSpottingLegendItems;
    private ArrayList<LegendItem> mFertilityLegendItems;
    private ArrayList<LegendItem> mOvulationLegendItems;
    private ArrayList<LegendItem> mPregnancyLegendItems;
    private ArrayList<LegendItem> mSexualActivityLegendItems;
    private ArrayList<LegendItem> mDayTypeLegendItems;

    public static LegendData get() {
        if(sLegendData == null) {
            sLegendData = new LegendData();
        }
        return sLegendData;
    }

    /**
     * Each category's colour and description arrays must be at least as long as its icon array, or
     * generateLegendData throws ArrayIndexOutOfBoundsException.
     */
    public LegendData() {

        mPeriodLegendItems = generateLegendData(mPeriodIcons,
                                                mPeriodColors,
                                                mPeriodDescriptions);

        mSpottingLegendItems = generateLegendData(mSpottingIcons,
                                                  mSpottingColors,
                                                  mSpottingDescriptions);

        mFertilityLegendItems = generateLegendData(mFertilityIcons,
                                                   mFertilityColors,
                                                   mFertilityDescriptions);

        mOvulationLegendItems = generateLegendData(mOvulationIcons,
                                                   mOvulationColors,
                                                   mOvulationDescriptions);

        mPregnancyLegendItems = generateLegendData(mPregnancyIcons,
                                                   mPregnancyColors,
                                                   mPregnancyDescriptions);

        mSexualActivityLegendItems = generateLegendData(mSexualActivityIcons,
                                                        mSexualActivityColors,
                                                        mSexualActivityDescriptions);

        // Only the sexual activity entry is marked as a corner icon. This needs that list to have
        // an element, which its one-entry arrays provide.
        mSexualActivityLegendItems.get(0).setIsCornerIcon(true);

        mDayTypeLegendItems = generateLegendData(mDayIcons,
                                             mDayColors,
                                             mDayDescriptions);

    }

    /**
     * The length comes from the icon array. Colours and descriptions must be at least that long,
     * and any extra entries in them are ignored. For example, 3 icons with 2 colours throws at
     * index 2.
     */
    public ArrayList<LegendItem> generateLegendData(int[] iconsArray, int[] colorsArray, int[] descriptionsArray) {
        int length = iconsArray.length;
        ArrayList<LegendItem> temp = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
                temp.add(new LegendItem(iconsArray[i],
                        colorsArray[i],
                        descriptionsArray[i]
                ));
        }
        return temp;
    }

    /**
     * The same zip, but with literal description strings. These items keep a description id of -1
     * and carry the text instead.
     */
    public ArrayList<LegendItem> generateLegendData(int[] iconsArray, int[] colorsArray, String[] descriptionsArray) {
        int length = iconsArray.length;
        ArrayList<LegendItem> temp = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            temp.add(new LegendItem(iconsArray[i],
                    colorsArray[i],
                    descriptionsArray[i]
            ));
        }
        return temp;
    }

    public ArrayList<LegendItem> getDayTypeLegendItems() {
        return mDayTypeLegendItems;
    }

    public ArrayList<LegendItem> getmPeriodLegendItems() {
        return mPeriodLegendItems;
    }

    public ArrayList<LegendItem> getmSpottingLegendItems() {
        return mSpottingLegendItems;
    }

    public ArrayList<LegendItem> getmFertilityLegendItems() {
        return mFertilityLegendItems;
    }

    public ArrayList<LegendItem> getmOvulationLegendItems() {
        return mOvulationLegendItems;
    }

    public ArrayList<LegendItem> getmPregnancyLegendItems() {
        return mPregnancyLegendItems;
    }

    public ArrayList<LegendItem> getmSexualActivityLegendItems() {
        return mSexualActivityLegendItems;
    }
}
