/*
 * Provides an activity that loads one image from a file path and lets the user filter, crop or
 * rotate it before saving it to storage. mBitmap holds the committed image, and every change that
 * is kept passes through setBitmapWithHistory, which also feeds RedoUndoController. Each panel
 * shows its preview on image_edit and leaves the pending output in resultBitmap, which the confirm
 * button commits and the cancel button drops. Filter, crop and rotate work runs on plain
 * background threads and hands its result back through runOnUiThread. modeIndex tracks the open
 * panel, and back presses depend on it.
 */
package com.weltevex.bzyq.activty

import android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.ioqt.jiaoao.R
import com.qmuiteam.qmui.widget.dialog.b
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase
import com.weltevex.bzyq.ad.BaseActivity
import com.weltevex.bzyq.adapter.CropRatioAdapter
import com.weltevex.bzyq.adapter.FilterAdapter
import com.weltevex.bzyq.adapter.ToolTabAdapter
import com.weltevex.bzyq.entity.FilterModel
import com.weltevex.bzyq.util.ImageSaver
import com.weltevex.bzyq.util.PermissionHelper
import com.weltevex.bzyq.view.RedoUndoController

import g.c.a.p.e_2
import g.c.a.p.f_2
import g.c.a.p.n

import kotlinx.android.synthetic.main.activity_edit_image.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread
import kotlin.math.roundToInt

@SuppressLint("InflateParams")
class EditImageActivity : BaseActivity() {
    companion object {
        /**
         * Passes the path and mode under the extras that init and setupTabs read back. A null
         * context makes the call do nothing. A modeIndex of 1 to 3 opens that panel on launch, and
         * any other value opens none.
         */
        fun start(context: Context?, path: String, modeIndex: Int) {
            context?.startActivity<EditImageActivity>(
                "file_path" to path,
                "mode_index" to modeIndex
            )
        }
    }

    /**
     * 0 means no panel is open, and 1, 2 and 3 mean filter, crop and rotate. Tab taps set it to
     * position + 1, and hidePanelAnimated resets it to 0.
     */
    private var modeIndex = 0
    private lateinit var mPath: String
    /**
     * This is the committed image. Previews only change what image_edit shows, and the save writes
     * this bitmap.
     */
    private lateinit var mBitmap: Bitmap
    private lateinit var mRedoUndoController: RedoUndoController
    /**
     * Holds the uncommitted output of the open panel. It is cleared each time a panel opens, and
     * null means there is nothing to commit.
     */
    private var resultBitmap: Bitmap? = null
    override fun getContentViewId() = R.layout.activity_edit_image

    /**
     * A missing or empty path finishes at once, before any field is set. mBitmap has to exist
     * before the history is seeded, and before setupTabs, because its deferred switchMode can read
     * it.
     */
    override fun init() {
        val path = intent.getStringExtra("file_path")
        if (path.isNullOrEmpty())
            finish()
        else {
            mPath = path
            setupTopBar()
            // load a sampled bitmap at half the screen size
            setEditBitmap(g.d.a.b.a.a.b(mPath, f_2.h(this) / 2, f_2.g(this) / 2))
            mRedoUndoController = RedoUndoController(this, redo_undo_panel)
            // The original image becomes the first history entry, so undo can return to it.
            mRedoUndoController.addBitmap(mBitmap)
            setupTabs()
            showBannerAd(bannerView, bannerView2)
        }
    }

    private fun setupPanels() {
        setupFilterPanel()
        setupCropPanel()
        setupRotatePanel()
    }

    private fun setupCropPanel() {
        val adapter = CropRatioAdapter()
        // The crop frame is reshaped only when checkItem returns true for the tapped position. The
        // chosen ratio is applied against the bitmap bounds shown on screen.
        adapter.setOnItemClickListener { _, _, p ->
            if (adapter.checkItem(p)) crop_panel.f(
                image_edit.bitmapRect,
                adapter.getItem(p).ratio
            )
        }
        recycler_crop.layoutManager = GridLayoutManager(this, 5)
        recycler_crop.adapter = adapter
        (recycler_crop.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Cancel shows the committed bitmap again and discards any preview.
        qib_crop_cancel.setOnClickListener {
            image_edit.setImageBitmap(mBitmap)
            hideCropPanel(adapter)
        }
        qib_crop_sure.setOnClickListener {
            cropWithProgress(adapter)
        }
    }

    /**
     * The crop frame is in view coordinates. Its rectangle is mapped through a matrix built from
     * the nine values of image_edit's display matrix, and the mapped rectangle is then used as
     * pixel offsets into mBitmap. Each edge is rounded separately. For example, a left of 10.4
     * becomes 10 and a width of 99.6 becomes 100.
     */
    private fun cropWithProgress(adapter: CropRatioAdapter) {
        showLoading("")
        thread {
            val rect = crop_panel.cropRect
            val values = FloatArray(9)
            image_edit.imageViewMatrix.getValues(values)
            val inverseMatrix = g.d.a.b.a.b(values).c()
            val matrix = Matrix()
            matrix.setValues(inverseMatrix.b())
            matrix.mapRect(rect)
            resultBitmap = Bitmap.createBitmap(
                mBitmap,
                rect.left.roundToInt(),
                rect.top.roundToInt(),
                rect.width().roundToInt(),
                rect.height().roundToInt()
            )
            // Views may only be touched on the main thread, so the result is handed back here.
            runOnUiThread {
                hideLoading()
                setBitmapWithHistory(resultBitmap, true)
                hideCropPanel(adapter)
            }
        }
    }

    /**
     * Builds a new bitmap the size of rotate_panel.imageNewRect, rotates the canvas about its
     * centre by rotateAngle, and draws mBitmap at its original size inside it. toInt truncates a
     * fractional width or height.
     */
    private fun rotateImage() {
        showLoading("")
        thread {
            val rect = rotate_panel.imageNewRect
            val newBmp = Bitmap.createBitmap(
                rect.width().toInt(), rect.height().toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(newBmp)
            // draw the source bitmap centered in the rotated bounds
            val translateX = (mBitmap.width shr 1)
            val translateY = (mBitmap.height shr 1)
            // For a 400x200 bitmap in a 447x447 rect, translateX is 200 and translateY is 100.
            // paddingX is then 223.5 - 200 = 23.5 and paddingY is 123.5, so dstRect is (23.5,
            // 123.5, 423.5, 323.5).
            val paddingX = rect.width() / 2 - translateX
            val paddingY = rect.height() / 2 - translateY
            val dstRect =
                RectF(
                    paddingX,
                    paddingY,
                    mBitmap.width.toFloat() + paddingX,
                    mBitmap.height.toFloat() + paddingY
                )
            // save and restore keep the rotation limited to this one draw.
            canvas.save()
            canvas.rotate(
                rotate_panel.rotateAngle,
                rect.width() / 2,
                rect.height() / 2
            )
            canvas.drawBitmap(mBitmap, Rect(0, 0, mBitmap.width, mBitmap.height), dstRect, null)
            canvas.restore()
            resultBitmap = newBmp
            runOnUiThread {
                hideLoading()
                setBitmapWithHistory(resultBitmap, true)
                hideRotatePanel()
            }
        }
    }

    /**
     * Passes the bitmap through Bitmap.createBitmap, stores the result as mBitmap, shows it and
     * resets the view to fit the screen.
     */
    private fun setEditBitmap(bitmap: Bitmap) {
        mBitmap = Bitmap.createBitmap(bitmap)
        image_edit.setImageBitmap(mBitmap)
        image_edit.setDisplayType(ImageViewTouchBase.d_2.FIT_TO_SCREEN)
    }

    private fun setupTopBar() {
        topBar.w("图片编辑").setTextColor(
            Color.WHITE
        )
        // Routing through onBackPressed means the toolbar arrow gets the same panel and
        // unsaved-change handling as the system back key.
        topBar.p().setOnClickListener { onBackPressed() }
        topBar.t(R.mipmap.ic_complete, R.id.topbar_right_btn).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The save does not start here. Once the permission is granted an ad is shown, and the
            // save runs in onAdClosed.
            setOnClickListener {
                PermissionHelper.requestPermission(
                    this@EditImageActivity,
                    object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            showAd()
                        }
                    },
                    MANAGE_EXTERNAL_STORAGE
                )
            }
        }
    }

    private fun setupTabs() {
        val adapter = ToolTabAdapter(
            listOf(
                R.mipmap.ic_edit_image_filter,
                R.mipmap.ic_edit_image_crop,
                R.mipmap.ic_edit_image_rotate
            )
        )
        adapter.setOnItemClickListener { _, _, p ->
            modeIndex = p + 1
            switchMode(modeIndex)
        }
        recycler_edit_image_tab.layoutManager = GridLayoutManager(this, 3)
        recycler_edit_image_tab.adapter = adapter
        // The panels are wired before the initial mode opens, so its buttons already work.
        setupPanels()
        modeIndex = intent.getIntExtra("mode_index", 0)
        // Posting waits until image_edit has been laid out, because switchMode reads its
        // bitmapRect.
        image_edit.post { switchMode(modeIndex) }
    }

    private fun setupRotatePanel() {
        seekbar_rotate.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded. Setting the progress back to 0 in hideRotatePanel
                // therefore never reaches rotate_panel.
                if (fromUser) rotate_panel.e(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

        })
        qib_rotate_cancel.setOnClickListener {
            image_edit.setImageBitmap(mBitmap)
            hideRotatePanel()
        }
        qib_rotate_sure.setOnClickListener {
            // A progress of 0 or 360 means no net rotation, so confirming acts like cancel and no
            // new bitmap is drawn.
            if (seekbar_rotate.progress == 0 || seekbar_rotate.progress == 360) {
                qib_rotate_cancel.performClick()
            } else {
                rotateImage()
            }
        }
    }

    private fun setupFilterPanel() {
        val adapter = FilterAdapter(FilterModel.getImageModel())
        // Position 0 stands for the original image. Other positions run PhotoProcessing.a, with
        // the position as its argument, on a mutable ARGB_8888 copy off the main thread. The
        // result is only previewed until qib_filter_sure is pressed.
        adapter.setOnItemClickListener { _, _, p ->
            if (adapter.checkItem(p)) {
                if (p == 0) {
                    resultBitmap = null
                    image_edit.setImageBitmap(mBitmap)
                } else {
                    showLoading("")
                    thread {
                        val tmp =
                            Bitmap.createBitmap(mBitmap.copy(Bitmap.Config.ARGB_8888, true))
                        resultBitmap = PhotoProcessing.a(tmp, p)
                        runOnUiThread {
                            hideLoading()
                            image_edit.setImageBitmap(resultBitmap)
                        }
                    }
                }
            }
        }
        recycler_filter.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_filter.adapter = adapter
        (recycler_filter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        qib_filter_cancel.setOnClickListener {
            image_edit.setImageBitmap(mBitmap)
            hideFilterPanel(adapter)
        }
        qib_filter_sure.setOnClickListener {
            // If no filter was applied, resultBitmap is null and this commit is ignored.
            setBitmapWithHistory(resultBitmap, true)
            hideFilterPanel(adapter)
        }
    }

    /**
     * Indexes other than 1 to 3, such as the default 0 from the intent, leave every panel closed.
     */
    private fun switchMode(index: Int) {
        when (index) {
            1 -> {
                showPanelAnimated(cl_filter)
            }
            2 -> {
                crop_panel.visibility = View.VISIBLE
                crop_panel.setCropRect(image_edit.bitmapRect)
                showPanelAnimated(cl_crop)
            }
            3 -> {
                // image_edit is hidden while rotate_panel draws the bitmap itself.
                image_edit.visibility = View.INVISIBLE
                rotate_panel.a(
                    mBitmap,
                    image_edit.bitmapRect
                )
                rotate_panel.visibility = View.VISIBLE
                showPanelAnimated(cl_rotate)
            }
        }
    }

    /**
     * Null, or the instance already committed, changes nothing. With recordToHistory false, the
     * image is swapped without adding a history entry.
     */
    fun setBitmapWithHistory(bitmap: Bitmap?, recordToHistory: Boolean) {
        if (bitmap == null) return
        if (mBitmap == bitmap) return
        if (recordToHistory)
            mRedoUndoController.addBitmap(bitmap)
        setEditBitmap(bitmap)
    }

    /**
     * Each panel starts from the committed image with no stale result. Zooming and the redo/undo
     * controls stay off while it is open.
     */
    private fun showPanelAnimated(view: View) {
        resultBitmap = null
        image_edit.setImageBitmap(mBitmap)
        image_edit.setScaleEnabled(false)
        mRedoUndoController.setVisible(false)
        n.i(view, 200, null, true, e_2.BOTTOM_TO_TOP)
    }

    /**
     * Resetting modeIndex to 0 makes the next back press leave the editor instead of cancelling a
     * panel.
     */
    private fun hidePanelAnimated(view: View) {
        modeIndex = 0
        image_edit.visibility = View.VISIBLE
        image_edit.setScaleEnabled(true)
        mRedoUndoController.setVisible(true)
        n.j(view, 200, null, true, e_2.TOP_TO_BOTTOM)
    }

    private fun hideCropPanel(adapter: CropRatioAdapter) {
        hidePanelAnimated(cl_crop)
        adapter.checkItem(0)
        crop_panel.visibility = View.GONE
        crop_panel.f(image_edit.bitmapRect, -1f)
    }

    private fun hideRotatePanel() {
        hidePanelAnimated(cl_rotate)
        rotate_panel.visibility = View.GONE
        rotate_panel.d()
        seekbar_rotate.progress = 0
    }

    private fun hideFilterPanel(adapter: FilterAdapter) {
        hidePanelAnimated(cl_filter)
        adapter.checkItem(0)
        recycler_filter.scrollToPosition(0)
    }

    /**
     * The save writes mBitmap, so any uncommitted preview is not included. The saving happens on a
     * worker thread, and the activity then shows a toast and finishes.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        topBar.post {
            showLoading("正在保存...")
            thread {
                ImageSaver.saveBitmap(this@EditImageActivity, mBitmap)
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(
                        this@EditImageActivity,
                        "保存成功！可在系统相册查看~",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // init can finish before the controller exists when the path is empty, so the check avoids
        // touching an uninitialised lateinit.
        if (::mRedoUndoController.isInitialized) mRedoUndoController.destroy()
        super.onDestroy()
    }

    /**
     * With a panel open, a back press clicks that panel's cancel. With none open, a visible undo
     * or redo button is taken as unsaved work and brings up a confirm dialog whose confirm option
     * exits. Otherwise the activity goes back as normal.
     */
    override fun doOnBackPressed() {
        if (modeIndex == 0) {
            if (undo_btn.visibility == View.VISIBLE || redo_btn.visibility == View.VISIBLE) {
                b.a(this).apply {
                    A("编辑的图片还未保存,确认退出吗？")
                    c("取消", com.qmuiteam.qmui.widget.dialog.c.b { dialog, _ -> dialog.dismiss() })
                    c("确定", object : com.qmuiteam.qmui.widget.dialog.c.b {
                        override fun a(helper: b, index: Int) {
                            helper.dismiss()
                            super@EditImageActivity.doOnBackPressed()
                        }
                    })
                    u()
                }
            } else super.doOnBackPressed()
        } else {
            when (modeIndex) {
                1 -> qib_filter_cancel.performClick()
                2 -> qib_crop_cancel.performClick()
                3 -> qib_rotate_cancel.performClick()
                else -> return
            }
        }
    }
}
