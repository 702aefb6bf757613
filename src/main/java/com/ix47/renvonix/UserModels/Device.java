/*
 * Holds a device's id, type id, category id, screen size and name. Every field is set once by the
 * constructor and there are no setters, so an instance keeps its values for life.
 */
package com.ix47.renvonix.UserModels;

public class Device {
    private int mDeviceId;
    private int mDeviceTypeId;
    private int mDeviceCategoryId;
    private String mScreenSize;
    private String mDeviceName;

    public Device(int deviceId, int deviceTypeId, int deviceCategoryId, String screenSize, String deviceName) {
        mDeviceId = deviceId;
        mDeviceTypeId = deviceTypeId;
        mDeviceCategoryId = deviceCategoryId;
        mScreenSize = screenSize;
        mDeviceName = deviceName;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public int getmDeviceTypeId()
    {return mDeviceTypeId;}

    public int getmDeviceCategoryId() {
        return mDeviceCategoryId;
    }

    public String getmScreenSize()
    {return mScreenSize;}

    public String getmDeviceName()
    {return mDeviceName;}
}
