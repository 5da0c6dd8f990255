// Stand-in for ViewBindingKTX's FragmentViewBinding (not served here): inflates the binding once through its static inflate.
package com.hi.dhl.binding.viewbind

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBinding<T : Any>(private val classes: Class<T>, private val fragment: Fragment) :
    ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = binding
        ?: classes.cast(classes.getMethod("inflate", LayoutInflater::class.java).invoke(null, fragment.layoutInflater))!!
            .also { binding = it }
}
