/*
 * Base for data-bound screens. It creates the binding with the view's lifecycle owner and runs the
 * subclass hooks. It turns the view model's navigation events into NavController calls and routes
 * system back to BackPressable screens.
 */
package app.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.branelor.hopewell.App

/**
 * Inflates [getLayoutId] through DataBindingUtil, then calls the hooks in this order:
 * initAdapter, bindViewModel, setupViews, observeViewModel, onPostBind. A screen that is
 * [BackPressable] gets system back before the navigation does.
 */
abstract class BaseFragment<B : ViewDataBinding> : Fragment() {

    /**
     * Set in onCreateView, so reading it any earlier throws.
     */
    lateinit var binding: B

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getBaseViewModel(): BaseViewModel

    open fun initAdapter() {}

    open fun bindViewModel() {}

    open fun setupViews() {}

    open fun observeViewModel() {}

    open fun onPostBind() {}

    /**
     * Casts the application to App, and throws if the application is of another class.
     */
    fun getViewModelFactory(): ViewModelProvider.Factory =
        (requireActivity().application as App).viewModelFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // Without a lifecycle owner, LiveData read by the binding would not trigger rebinds.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        bindViewModel()
        setupViews()
        observeViewModel()
        // Observed on the view lifecycle after the hooks run; EventObserver hands each Event on at
        // most once, so a recreated view does not repeat a navigation.
        getBaseViewModel().navigation.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(it)
        })
        onPostBind()
        if (this is BackPressable) {
            // Tied to viewLifecycleOwner, so the callback goes away with the view. When the screen
            // returns true, the callback disables itself and re-dispatches back so the next
            // handler runs, then re-enables itself. If it stayed enabled, it would receive its own
            // dispatch again.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                if (onBackPressed()) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }
}
