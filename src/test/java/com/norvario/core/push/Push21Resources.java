package com.norvario.core.push;

import android.content.res.Resources;

import com.norvario.core.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The app as built with R.string.pushVersion "2.1" (it ships "3.0"): every read of that string,
 * through any Context or Resources, gives "2.1"; all other resources are the app's own.
 * Use with {@code @Config(shadows = Push21Resources.class)}.
 */
@Implements(Resources.class)
public class Push21Resources extends ShadowResources {

    /**
     * Robolectric injects the Resources instance this shadow stands for, so the reflector below
     * can reach its unshadowed methods.
     */
    @RealObject
    private Resources real;

    /**
     * Resources.getString and Context.getString both end in getText, so overriding this one method
     * covers every read of the string.
     */
    @Implementation
    protected CharSequence getText(int id) {
        if (id == R.string.pushVersion) return "2.1";
        // @Direct calls the real getText and skips this shadow; calling real.getText instead would
        // re-enter this method and never return.
        return reflector(ResourcesReflector.class, real).getText(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        CharSequence getText(int id);
    }
}
