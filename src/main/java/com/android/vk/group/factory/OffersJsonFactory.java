/*
 * Gives a static entry point for turning an offers web service response into a Bundle. As shown,
 * parseResult ignores the response text and always returns a new, empty Bundle.
 */
package com.android.vk.group.factory;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.DataException;

public final class OffersJsonFactory {
    
    private static final String TAG = OffersJsonFactory.class.getSimpleName();

    private OffersJsonFactory() {}
    
    /**
     * Parse the result returned by the WS.
     * 
     * @param wsResponse The WS response.
     * @return An empty Bundle.
     * @throws DataException Declared for parsing errors.
     */
    public static Bundle parseResult(String wsResponse) throws DataException {
        // Nothing is written into this Bundle before it is returned.
        Bundle resultData = new Bundle();
        
        return resultData;
    }

}
