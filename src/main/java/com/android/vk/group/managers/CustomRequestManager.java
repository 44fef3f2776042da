package com.android.vk.group.managers;

import android.content.Context;

import com.android.vk.group.services.CustomService;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * This RequestManager is specific to the {@link CustomService}.
 */
public final class CustomRequestManager extends RequestManager {

/**
     * The singleton instance of this {@link CustomRequestManager}
     */
    private static CustomRequestManager sInstance;

    /**
     * Get the singleton instance of this {@link CustomRequestManager}.
     * 
     * @param context The current context
     * @return The singleton instance of this {@link CustomRequestManager}
     */
    public static synchronized CustomRequestManager from(Context context) {
        // Synchronized so concurrent first calls create only one instance; later calls ignore
        // their context and return the first instance.
        if (sInstance == null) {
        	sInstance = new CustomRequestManager(context);
        }
        
        return sInstance;
    }

    /**
     * Private constructor to avoid direct instantiation.
     * <p>
     * See {@link #from(Context)}
     * 
     * @param context The current context
     */
    private CustomRequestManager(Context context) {
        // Requests made through this manager are executed by CustomService.
        super(context, CustomService.class);
    }

}
