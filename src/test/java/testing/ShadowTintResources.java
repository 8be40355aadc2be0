package testing;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.TintResources;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * appcompat 23.2.1's TintResources uses the deprecated Resources(AssetManager, DisplayMetrics,
 * Configuration) constructor, which sets Resources.mClassLoader = ClassLoader.getSystemClassLoader().
 * On a device that loader holds the framework; under Robolectric it is the JVM class path, so
 * framework drawables inflated by class name (e.g. SDK 35's AnimationScaleListDrawable used by
 * ProgressBar) are loaded outside the sandbox and fail. Point it at the sandbox loader instead.
 */
@Implements(TintResources.class)
public class ShadowTintResources extends ShadowResources {
    @RealObject private TintResources realResources;

    @Implementation
    protected void __constructor__(Context context, Resources resources) {
        Shadow.invokeConstructor(TintResources.class, realResources,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(Resources.class, resources));
        ReflectionHelpers.setField(Resources.class, realResources, "mClassLoader",
                TintResources.class.getClassLoader());
    }
}
