/*
 * One legend entry: an icon and a colour resource, a description given either as a string resource
 * id or as literal text, and a flag for icons drawn in a corner.
 */
package com.ix47.renvonix.HelpModels;

public class LegendItem {
    private int mIconResource = -1;
    private int mColorResource;
    /**
     * The constructor used decides which description is set. With text, the id stays -1; with an
     * id, the text stays null. Readers can check for these values to tell which one to use.
     */
    private int mDescriptionID = -1;
    private String mDescription;
    private boolean mIsCornerIcon = false;


    public LegendItem(int iconResource, int colorResource, int descriptionID) {
        mIconResource = iconResource;
        mColorResource = colorResource;
        mDescriptionID = descriptionID;
    }

    public LegendItem(int iconResource, int colorResource, String description) {
        mIconResource = iconResource;
        mColorResource = colorResource;
        mDescription = description;
    }

    public boolean getIsCornerIcon() {
        return mIsCornerIcon;
    }

    /**
     * The flag defaults to false. LegendData sets it only on the sexual activity entry.
     */
    public void setIsCornerIcon(boolean mIsCornerIcon) {
        this.mIsCornerIcon = mIsCornerIcon;
    }

    public int getmIconResource() {
        return mIconResource;
    }

    public int getmColorResource() {
        return mColorResource;
    }

    public String getmDescription() {
        return mDescription;
    }

    public int getDescriptionID() {
        return mDescriptionID;
    }
}
