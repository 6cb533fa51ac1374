// Hand-written stand-in for the kotlin-android-extensions synthetic views of R.layout.fragment_dpmc
// (that Gradle plugin does not run here): one lookup per id, null while the fragment has no view.
package kotlinx.android.synthetic.main.fragment_dpmc

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.eldatia.activity.R

/**
 * Each property runs findViewById on the fragment's current view at every read, with no caching,
 * so reading it in a loop repeats the lookup. Before the view exists or after it is destroyed,
 * view?. yields null and Class.cast returns null for null, so callers get null rather than an
 * exception.
 */
val Fragment.recycler_qd get() = RecyclerView::class.java.cast(view?.findViewById<View>(R.id.recycler_qd))
val Fragment.tv_settime get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_settime))
val Fragment.tv_countdown get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_countdown))
val Fragment.tv_start get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_start))
val Fragment.tv_connect get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_connect))
/**
 * Class.cast throws ClassCastException when the view found under the id is not an ImageView; the
 * same holds for each typed lookup here.
 */
val Fragment.v_ms1 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.v_ms1))
val Fragment.v_ms2 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.v_ms2))
val Fragment.v_ms3 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.v_ms3))
val Fragment.img_ms1 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.img_ms1))
val Fragment.img_ms2 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.img_ms2))
val Fragment.img_ms3 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.img_ms3))
/**
 * If the fragment's current layout holds no view with this id, findViewById returns null and the
 * property reads null.
 */
val Fragment.tv_ms1 get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_ms1))
val Fragment.tv_ms2 get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_ms2))
val Fragment.tv_ms3 get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_ms3))
/**
 * Cast to View, which accepts any found view, so this lookup only yields null or the view.
 */
val Fragment.power_left get() = View::class.java.cast(view?.findViewById<View>(R.id.power_left))
val Fragment.power_right get() = View::class.java.cast(view?.findViewById<View>(R.id.power_right))
val Fragment.point get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.point))
val Fragment.tv_power get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_power))
val Fragment.tv1 get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv1))
val Fragment.tv2 get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv2))
val Fragment.barrier get() = View::class.java.cast(view?.findViewById<View>(R.id.barrier))
val Fragment.barrier2 get() = View::class.java.cast(view?.findViewById<View>(R.id.barrier2))
/**
 * Typed as View like power_left, so callers need their own cast for any narrower methods.
 */
val Fragment.img_ble get() = View::class.java.cast(view?.findViewById<View>(R.id.img_ble))
val Fragment.tv_dianliang get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_dianliang))
