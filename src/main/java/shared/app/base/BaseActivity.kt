/*
 * Gives each subclass a data-bound content layout tied to the activity's lifecycle.
 */
package shared.app.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/** Sets [getLayoutId] as the content through DataBindingUtil, then calls [setupPager]. */
abstract class BaseActivity<B : ViewDataBinding> : AppCompatActivity() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun setupPager() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        // With a lifecycle owner, LiveData used in layout expressions updates the views only while
        // the activity is active.
        binding.lifecycleOwner = this
        setupPager()
    }
}
