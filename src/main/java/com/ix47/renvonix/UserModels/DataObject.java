/*
 * Common contract for row models: a unique id, column values and a delete flag.
 */
package com.ix47.renvonix.UserModels;

import android.content.ContentValues;

public abstract class DataObject
{
	public abstract int getUniqueId();
	public abstract ContentValues getContentValues();
        public abstract int getDeleteRow();
}
