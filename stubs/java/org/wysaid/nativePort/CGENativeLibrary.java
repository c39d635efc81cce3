// Stand-in for org.wysaid.nativePort.CGENativeLibrary (android-gpuimage-plus, a GPU filter
// library). Filter rules are not rendered here.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {
    /** Loads the textures a rule names (its @blend files). */
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    /** Would apply the rule to the bitmap in place; with no renderer the bitmap stays as it is. */
    public static void filterImage_MultipleEffectsWriteBack(Bitmap bmp, String config, float intensity) {
    }
}
