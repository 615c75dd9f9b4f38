/*
 * Serializable together with its ImageData, so the whole entry can be stored or passed as one
 * object.
 */
package com.android.objects;

import java.io.Serializable;

/**
 * An image waiting to be downloaded, and what to do with it once saved.
 */
public class MyQueue implements Serializable {

    public ImageData photo;

    public int share_type;
}
