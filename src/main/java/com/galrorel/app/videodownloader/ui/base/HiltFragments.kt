/*
 * Rebuilds Hilt's generated fragment bases by hand for three fragment kinds. Each base owns a
 * HiltFragmentHelper and forwards onAttach, getContext, the layout inflater, the component lookup
 * and the default view-model factory to it. The helper makes one context wrapper, injects through
 * the subclass's inject on the first attach, and wraps inflaters and factories. Subclasses only
 * implement inject, casting the component to their own injector interface.
 */
package com.galrorel.app.videodownloader.ui.base

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * What Hilt's generated fragment bases do: inject once on attach, give the fragment and its views
 * a context wrapper, and serve Hilt view models. Each Hilt_X base says how X is injected.
 */
class HiltFragmentHelper(private val fragment: Fragment, private val inject: (Any) -> Unit) {

    /**
     * Created on first use, so nothing is looked up while the fragment is being constructed.
     */
    private val componentManager by lazy { FragmentComponentManager(fragment) }
    /**
     * Built from the first non-null base and returned for every later call, so the fragment keeps
     * one wrapper.
     */
    private var componentContext: ContextWrapper? = null
    private var injected = false

    /**
     * Null when the fragment has no base context, as before attach.
     */
    fun context(base: Context?): Context? = base?.let {
        componentContext ?: FragmentComponentManager.createContextWrapper(it, fragment).also { componentContext = it }
    }

    /**
     * The wrapper exists before injection; injected stops a second attach of the same instance
     * from injecting again.
     */
    fun attach(base: Context) {
        context(base)
        if (!injected) {
            injected = true
            inject(generatedComponent())
        }
    }

    /**
     * Each call wraps the given inflater, so views inflated through it get the component context.
     */
    fun inflater(inflater: LayoutInflater): LayoutInflater =
        LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, fragment))

    /**
     * Wraps the fragment's own factory so Hilt view models resolve; other view models go to the
     * base factory.
     */
    fun factory(base: ViewModelProvider.Factory) = DefaultViewModelFactories.getFragmentFactory(fragment, base)

    fun generatedComponent(): Any = componentManager.generatedComponent()
}

abstract class HiltAppFragment(@LayoutRes layout: Int) : AppFragment(layout), GeneratedComponentManager<Any> {
    private val hilt = HiltFragmentHelper(this) { inject(it) }
    abstract fun inject(component: Any)
    /**
     * Injection runs after the base onAttach returns and before onCreate, so injected fields are
     * usable from onCreate on.
     */
    override fun onAttach(context: Context) = super.onAttach(context).also { hilt.attach(context) }
    override fun getContext() = hilt.context(super.getContext())
    override fun onGetLayoutInflater(savedInstanceState: Bundle?) = hilt.inflater(super.onGetLayoutInflater(savedInstanceState))
    override fun generatedComponent() = hilt.generatedComponent()
    override val defaultViewModelProviderFactory get() = hilt.factory(super.defaultViewModelProviderFactory)
}

/**
 * The bottom sheet base is built without a layout here, so the layout is kept and inflated in
 * onCreateView.
 */
abstract class HiltSheetFragment(@LayoutRes private val layout: Int) : BottomSheetDialogFragment(),
    GeneratedComponentManager<Any> {
    private val hilt = HiltFragmentHelper(this) { inject(it) }
    abstract fun inject(component: Any)
    override fun onAttach(context: Context) = super.onAttach(context).also { hilt.attach(context) }
    override fun getContext() = hilt.context(super.getContext())
    override fun onGetLayoutInflater(savedInstanceState: Bundle?) = hilt.inflater(super.onGetLayoutInflater(savedInstanceState))
    override fun generatedComponent() = hilt.generatedComponent()
    override val defaultViewModelProviderFactory get() = hilt.factory(super.defaultViewModelProviderFactory)
    /**
     * inflate does not attach the view; the returned view is placed by the fragment itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)
}

/**
 * The layout goes straight to AppCompatDialogFragment, which inflates it.
 */
abstract class HiltDialogFragment(@LayoutRes layout: Int) : AppCompatDialogFragment(layout), GeneratedComponentManager<Any> {
    private val hilt = HiltFragmentHelper(this) { inject(it) }
    abstract fun inject(component: Any)
    override fun onAttach(context: Context) = super.onAttach(context).also { hilt.attach(context) }
    override fun getContext() = hilt.context(super.getContext())
    override fun onGetLayoutInflater(savedInstanceState: Bundle?) = hilt.inflater(super.onGetLayoutInflater(savedInstanceState))
    override fun generatedComponent() = hilt.generatedComponent()
    override val defaultViewModelProviderFactory get() = hilt.factory(super.defaultViewModelProviderFactory)
}
