package com.renverel.android.main.crossActivity;

import android.opengl.GLSurfaceView;

/**
 * The renderer a CrossGLSurfaceView draws with.
 */
public interface CrossRenderer extends GLSurfaceView.Renderer
{
}
