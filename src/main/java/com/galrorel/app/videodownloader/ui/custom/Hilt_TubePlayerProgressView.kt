/*
 * Hilt base for a FrameLayout progress view, with the injector interface its component is cast to.
 */
package com.galrorel.app.videodownloader.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import dagger.hilt.android.internal.managers.ViewComponentManager

/**
 * Injects the view from its activity's component while it is being constructed.
 */
abstract class Hilt_TubePlayerProgressView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Runs before the subclass's own initializers, so injected fields are already set when they
     * run.
     */
    init {
        (ViewComponentManager(this, false).generatedComponent() as TubePlayerProgressView_GeneratedInjector)
            .injectTubePlayerProgressView(this as TubePlayerProgressView)
    }
}

interface TubePlayerProgressView_GeneratedInjector {
    fun injectTubePlayerProgressView(view: TubePlayerProgressView)
}
