package unnamed;

import android.opengl.GLSurfaceView;

/**
 * The renderer a CrossGLSurfaceView draws with.
 */
public interface CrossRenderer extends GLSurfaceView.Renderer
{
}
