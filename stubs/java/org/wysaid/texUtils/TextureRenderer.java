// Stand-in for org.wysaid.texUtils.TextureRenderer (android-gpuimage-plus), of which only the
// Viewport type is used: the rectangle, in view pixels, where the image is drawn.
package org.wysaid.texUtils;

public class TextureRenderer {
    public static class Viewport {
        public int x, y, width, height;
    }
}
