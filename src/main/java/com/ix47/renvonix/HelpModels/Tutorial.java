/*
 * A help entry with a title and an icon. Its body is either inline text with a main image, or a
 * path to a body file. Each constructor fills one of these forms and leaves the other form's
 * fields null or 0.
 */
package com.ix47.renvonix.HelpModels;

public class Tutorial {

    private String mTitle;
    private String mBody;
    private int mMainImageResource;
    private int mIconResource;

    private String mBodyPath;

    public Tutorial(String title, String body, int mainImageResource, int iconResource) {
        mTitle = title;
        mBody = body;
        mMainImageResource = mainImageResource;
        mIconResource = iconResource;
    }

    /**
     * TutorialData uses this form with asset URLs for HTML pages. mBody stays null and
     * mMainImageResource stays 0.
     */
    public Tutorial(String title, String bodyPath, int iconResource) {
        mTitle = title;
        mBodyPath = bodyPath;
        mIconResource = iconResource;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmBody() {
        return mBody;
    }

    public int getmMainImageResource() {
        return mMainImageResource;
    }

    public int getmIconResource() {
        return mIconResource;
    }

    public String getBodyPath() {
        return mBodyPath;
    }
}
