package com.obbero.players.myview;

import android.graphics.Bitmap;

/**
 * Implementations whose output differs must return different key strings.
 */
public interface Transformation {

    /** @return A unique key to identify this transformation from others. */
    public String key();

    /** Transforms a {@link Bitmap}.
     *
     * @param source
     *            The {@link Bitmap} instance which should be transformed.
     * @return The transformed {@link Bitmap} instance.  
     */
    public Bitmap transform(Bitmap source);
}
